/*
 * Stand-in for Cling 1.0 (UPnP), which no registry serves: only what this app calls. It is
 * this project's own small replacement, not Cling's code.
 */
package org.teleal.cling.controlpoint;

import android.util.Log;

import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.registry.Registry;
import org.w3c.dom.Document;

import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Searches the network with SSDP: sends an M-SEARCH, reads each answer's LOCATION, fetches and
 * parses that device description and adds the device to the registry. The search goes to the
 * SSDP multicast group, or to the "host:port" of the system property cling.ssdp.address.
 */
public class ControlPoint {

	public static final String SSDP_ADDRESS = "cling.ssdp.address";
	private static final String TAG = "ControlPoint";
	private static final int MX = 3;

	private final Registry registry;
	private final Set<DatagramSocket> sockets = new HashSet<DatagramSocket>();

	public ControlPoint(Registry registry) {
		this.registry = registry;
	}

	/** Starts a search in the background; devices reach the registry as they answer */
	public void search() {
		new Thread(new Runnable() {
			public void run() {
				String[] target = System.getProperty(SSDP_ADDRESS, "239.255.255.250:1900").split(":");
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					synchronized (sockets) {
						sockets.add(socket);
					}
					String request = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\n"
							+ "MAN: \"ssdp:discover\"\r\nMX: " + MX + "\r\nST: ssdp:all\r\n\r\n";
					byte[] bytes = request.getBytes(StandardCharsets.US_ASCII);
					socket.send(new DatagramPacket(bytes, bytes.length,
							new InetSocketAddress(target[0], Integer.parseInt(target[1]))));
					long end = System.currentTimeMillis() + MX * 1000;
					Set<String> locations = new HashSet<String>();
					// Only answers within MX seconds of the search are read; Cling also keeps
					// listening for NOTIFY advertisements and registers those devices.
					while (System.currentTimeMillis() < end) {
						socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
						DatagramPacket answer = new DatagramPacket(new byte[2048], 2048);
						try {
							socket.receive(answer);
						} catch (SocketTimeoutException e) {
							break;
						}
						String location = header(new String(answer.getData(), 0, answer.getLength(),
								StandardCharsets.US_ASCII), "LOCATION");
						if (location != null && locations.add(location)) {
							addDevice(location);
						}
					}
				} catch (Exception e) {
					Log.w(TAG, "search: " + e);
				} finally {
					if (socket != null) {
						socket.close();
						synchronized (sockets) {
							sockets.remove(socket);
						}
					}
				}
			}
		}).start();
	}

	/** Closes the searches under way */
	public void shutdown() {
		synchronized (sockets) {
			for (DatagramSocket socket : sockets) {
				socket.close();
			}
		}
	}

	static String header(String message, String name) {
		for (String line : message.split("\r\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return null;
	}

	private void addDevice(String location) {
		try {
			URL url = new URL(location);
			Document description;
			try (InputStream in = url.openStream()) {
				description = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			}
			registry.addDevice(new RemoteDevice(new RemoteDeviceIdentity(url), new DeviceDetails(
					text(description, "friendlyName"), text(description, "manufacturer"),
					text(description, "modelDescription"))));
		} catch (Exception e) {
			// A failed description is only logged here; Cling would tell listeners through
			// remoteDeviceDiscoveryFailed.
			Log.w(TAG, "description " + location + ": " + e);
		}
	}

	private static String text(Document document, String tag) {
		return document.getElementsByTagName(tag).getLength() == 0 ? null
				: document.getElementsByTagName(tag).item(0).getTextContent().trim();
	}
}
