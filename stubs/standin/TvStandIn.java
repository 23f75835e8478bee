/*
 * Stand-in for a Samsung TV (a device, so not rebuilt): it accepts the remote on TCP 55000,
 * grants access, prints each key it receives, and answers SSDP searches with the description
 * of a Samsung TV served by its own small HTTP server. Loopback only: the TV's address is
 * 127.0.0.2 unless given (127.0.0.1 is the phone's own).
 * Run: java stubs/standin/TvStandIn.java [ssdpPort [address]]   (default 1901 127.0.0.2)
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TvStandIn {

	public static final int REMOTE_PORT = 55000;
	private static final String DESCRIPTION = "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
			+ "<device><deviceType>urn:samsung.com:device:RemoteControlReceiver:1</deviceType>"
			+ "<friendlyName>[TV] Salon</friendlyName><manufacturer>Samsung Electronics</manufacturer>"
			+ "<modelDescription>Samsung TV RCR</modelDescription><modelName>UE40D5000</modelName>"
			+ "<UDN>uuid:standin-tv</UDN></device></root>";

	/** Key names received, in order */
	public final List<String> keys = new CopyOnWriteArrayList<String>();
	private final List<Socket> remotes = new CopyOnWriteArrayList<Socket>();
	private final InetAddress address;
	private ServerSocket remote;
	private DatagramSocket ssdp;
	private HttpServer http;

	public TvStandIn(String address) throws IOException {
		this.address = InetAddress.getByName(address);
	}

	public static void main(String[] args) throws Exception {
		String address = args.length > 1 ? args[1] : "127.0.0.2";
		new TvStandIn(address).start(args.length > 0 ? Integer.parseInt(args[0]) : 1901, true);
		System.out.println("TV stand-in: remote on " + address + ":" + REMOTE_PORT + ", SSDP on " + address + ":"
				+ (args.length > 0 ? args[0] : "1901"));
		Thread.currentThread().join();
	}

	/** Starts the remote server, and the SSDP answer when ssdpPort is not 0 */
	public TvStandIn start(int ssdpPort, final boolean print) throws IOException {
		remote = new ServerSocket();
		remote.setReuseAddress(true);
		remote.bind(new InetSocketAddress(address, REMOTE_PORT));
		thread(new Runnable() {
			public void run() {
				while (!remote.isClosed()) {
					try {
						final Socket client = remote.accept();
						remotes.add(client);
						thread(new Runnable() {
							public void run() {
								serve(client, print);
							}
						});
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		if (ssdpPort != 0) {
			http = HttpServer.create(new InetSocketAddress(address, 0), 0);
			http.createContext("/description.xml", exchange -> {
				byte[] body = DESCRIPTION.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "text/xml");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			http.start();
			ssdp = new DatagramSocket(new InetSocketAddress(address, ssdpPort));
			thread(new Runnable() {
				public void run() {
					answerSearches();
				}
			});
		}
		return this;
	}

	/** The TV goes away: it closes its server and the remotes' connections */
	public void stop() throws IOException {
		if (remote == null) {
			return;
		}
		remote.close();
		for (Socket client : remotes) {
			client.close();
		}
		if (ssdp != null) {
			ssdp.close();
			http.stop(0);
		}
	}

	private void answerSearches() {
		byte[] buffer = new byte[2048];
		while (!ssdp.isClosed()) {
			try {
				DatagramPacket search = new DatagramPacket(buffer, buffer.length);
				ssdp.receive(search);
				// Any M-SEARCH gets an answer at once, whatever its ST, and the reply always says
				// ST: upnp:rootdevice. Under UPnP a device answers only a matching ST, echoes that
				// ST, and waits a random delay within MX.
				if (!new String(search.getData(), 0, search.getLength(), StandardCharsets.US_ASCII).startsWith("M-SEARCH")) {
					continue;
				}
				byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: upnp:rootdevice\r\n"
						+ "USN: uuid:standin-tv::upnp:rootdevice\r\nLOCATION: http://" + address.getHostAddress() + ":"
						+ http.getAddress().getPort() + "/description.xml\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
				ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One remote: the first packet asks for access, each next one presses a key */
	private void serve(Socket client, boolean print) {
		try (Socket s = client) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			readPacket(in);
			out.write(packet(new byte[] { 0x64, 0, 1, 0 }));
			while (true) {
				byte[] payload = readPacket(in);
				int length = (payload[3] & 0xFF) | (payload[4] & 0xFF) << 8;
				String key = new String(Base64.getDecoder().decode(new String(payload, 5, length, StandardCharsets.US_ASCII)),
						StandardCharsets.UTF_8);
				keys.add(key);
				if (print) {
					System.out.println("TV received " + key);
				}
				out.write(packet(new byte[] { 0, 0, 0, 0 }));
			}
		} catch (IOException e) {
			// the remote went away
		}
	}

	static byte[] readPacket(DataInputStream in) throws IOException {
		in.readUnsignedByte();
		in.skipBytes(in.readUnsignedByte() | in.readUnsignedByte() << 8);
		byte[] payload = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
		in.readFully(payload);
		return payload;
	}

	static byte[] packet(byte[] payload) {
		byte[] name = "standin.tv".getBytes(StandardCharsets.US_ASCII);
		byte[] p = new byte[5 + name.length + payload.length];
		p[1] = (byte) name.length;
		System.arraycopy(name, 0, p, 3, name.length);
		p[3 + name.length] = (byte) payload.length;
		System.arraycopy(payload, 0, p, 5 + name.length, payload.length);
		return p;
	}

	private static void thread(Runnable run) {
		Thread t = new Thread(run);
		t.setDaemon(true);
		t.start();
	}
}
