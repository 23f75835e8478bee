/*
 * Holds one TCP connection to the TV, opened by initialize and closed by uninitialize; every
 * public method but the constructor synchronizes on the instance because they share the socket.
 * initialize sends base64 strings and keeps the socket only if the TV's answer accepts them.
 * sendCode maps each code to its name through KEYS, sends it and reads one reply. Any IOException
 * inside the key loop, an unknown code included, closes the connection, so the caller must
 * initialize again.
 */
package com.dalvaren.lib;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Samsung network remote of the C and D series TVs, on TCP 55000. Each packet is a type byte, the
 * remote's name and a payload, both with a 2-byte little-endian length in front.
 */
public class CDSeriesKeyCodeSender implements KeyCodeSender {

	public static final int PORT = 55000;
	private static final int TIMEOUT = 5000;

	/** Samsung key codes and their key names */
	private static final SparseArray<String> KEYS = new SparseArray<String>();
	static {
		// Each entry is code:name, so "17:0" stores code 17 as KEY_0; a repeated code would keep
		// the last name.
		String[] names = { "1:SOURCE", "2:POWEROFF", "4:1", "5:2", "6:3", "8:4", "9:5", "10:6", "12:7",
				"13:8", "14:9", "17:0", "7:VOLUP", "11:VOLDOWN", "15:MUTE", "18:CHUP", "16:CHDOWN",
				"26:MENU", "31:INFO", "45:EXIT", "88:RETURN", "75:TOOLS", "79:GUIDE", "96:UP",
				"97:DOWN", "101:LEFT", "98:RIGHT", "104:ENTER", "108:RED", "20:GREEN", "21:YELLOW",
				"22:CYAN", "69:FF", "72:REWIND", "73:REC", "74:PAUSE", "71:PLAY", "70:STOP",
				"140:W_LINK" };
		for (String n : names) {
			String[] codeName = n.split(":");
			KEYS.put(Integer.parseInt(codeName[0]), "KEY_" + codeName[1]);
		}
	}

	private final String host;
	private final String appName;
	private final String remoteId;
	private final String remoteName;
	private Socket socket;

	public CDSeriesKeyCodeSender(Context context, String host) {
		this.host = host;
		appName = context.getPackageName();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null, in which case the package name is used as the remote's id.
		remoteId = androidId != null ? androidId : appName;
		remoteName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** Connects and asks the TV for access; throws when the TV is unreachable or refuses */
	@Override
	public synchronized void initialize() throws IOException {
		// Closes any earlier connection first, so calling initialize twice leaves no socket open.
		uninitialize();
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(InetAddress.getByName(host), PORT), TIMEOUT);
			// Reads wait up to 30000 ms, six times the connect timeout, which gives the user time
			// to answer the TV's prompt.
			s.setSoTimeout(TIMEOUT * 6);
			ByteArrayOutputStream auth = new ByteArrayOutputStream();
			auth.write(0x64);
			auth.write(0x00);
			// The local address of the connected socket, that is, of the interface used to reach
			// the TV.
			writeString(auth, base64(s.getLocalAddress().getHostAddress()));
			writeString(auth, base64(remoteId));
			writeString(auth, base64(remoteName));
			send(s.getOutputStream(), auth.toByteArray());
			byte[] answer;
			// 0x0A 0x00: the TV waits for its user to allow the remote
			do {
				answer = readPacket(new DataInputStream(s.getInputStream()));
			} while (answer.length >= 2 && answer[0] == 0x0A && answer[1] == 0x00);
			// Any answer other than one of at least four bytes, starting with 0x64 and with 0x01
			// as its third byte, counts as a refusal.
			if (answer.length < 4 || answer[0] != 0x64 || answer[2] != 0x01) {
				throw new IOException("TV refused the remote");
			}
			// The socket is stored only after acceptance, so isInitialized stays false whenever
			// this method throws.
			socket = s;
		} catch (IOException e) {
			s.close();
			throw e;
		}
	}

	@Override
	public synchronized void uninitialize() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	@Override
	public synchronized boolean isInitialized() {
		return socket != null;
	}

	/** Presses each key in turn; the TV answers each one, and a closed link throws */
	@Override
	public synchronized void sendCode(int[] codes) throws IOException {
		if (socket == null) {
			throw new IOException("Not connected to " + host);
		}
		try {
			for (int code : codes) {
				String name = KEYS.get(code);
				if (name == null) {
					throw new IOException("Unknown key code " + code);
				}
				ByteArrayOutputStream key = new ByteArrayOutputStream();
				key.write(new byte[] { 0, 0, 0 });
				writeString(key, base64(name));
				send(socket.getOutputStream(), key.toByteArray());
				// The reply to each key is read and dropped, so the next read starts at the next
				// packet.
				readPacket(new DataInputStream(socket.getInputStream()));
			}
		} catch (IOException e) {
			uninitialize();
			throw e;
		}
	}

	private void send(OutputStream out, byte[] payload) throws IOException {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		packet.write(0x00);
		writeString(packet, appName.getBytes("UTF-8"));
		writeString(packet, payload);
		out.write(packet.toByteArray());
		out.flush();
	}

	/** Reads a packet (type, name, payload) and returns its payload */
	static byte[] readPacket(DataInputStream in) throws IOException {
		// A -1 on the type byte means the TV closed the link; a stream that ends partway through a
		// packet throws EOFException from the reads below.
		if (in.read() < 0) {
			throw new EOFException("TV closed the connection");
		}
		// Skips the name field, whose length comes first.
		in.skipBytes(readLength(in));
		byte[] payload = new byte[readLength(in)];
		in.readFully(payload);
		return payload;
	}

	private static int readLength(DataInputStream in) throws IOException {
		int low = in.readUnsignedByte();
		// Little-endian: bytes 0x2C then 0x01 give 44 | 256 = 300.
		return low | (in.readUnsignedByte() << 8);
	}

	static void writeString(ByteArrayOutputStream out, byte[] bytes) {
		// The length is written low byte first, so 300 becomes 0x2C then 0x01, which is the order
		// readLength expects.
		out.write(bytes.length & 0xFF);
		out.write((bytes.length >> 8) & 0xFF);
		out.write(bytes, 0, bytes.length);
	}

	private static byte[] base64(String text) throws IOException {
		return Base64.encode(text.getBytes("UTF-8"), Base64.NO_WRAP);
	}
}
