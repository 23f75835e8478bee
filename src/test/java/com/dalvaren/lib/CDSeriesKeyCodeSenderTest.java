package com.dalvaren.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalvaren.start.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The network remote's packets, with this test playing the TV on 127.0.0.3:55000 */
@RunWith(AppRunner.class)
public class CDSeriesKeyCodeSenderTest {

	private ServerSocket tv;
	private final ExecutorService pool = Executors.newSingleThreadExecutor();
	private KeyCodeSender sender;

	@Before
	public void setUp() throws IOException {
		tv = new ServerSocket();
		// Set before bind so each test can bind port 55000 again while the previous test's socket
		// is still closing.
		tv.setReuseAddress(true);
		tv.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.3"), 55000));
		sender = SenderFactory.createKeyCodeSender(RuntimeEnvironment.getApplication(), SenderFactory.TYPE.CDSERIES, "127.0.0.3");
	}

	@After
	public void tearDown() throws IOException {
		sender.uninitialize();
		tv.close();
		pool.shutdownNow();
	}

	/**
	 * The header is byte 0 and a two-byte name length of zero, then the payload length's low byte
	 * in byte 3 with byte 4 as its high byte; packet(0x0A, 0) gives 0,0,0,2,0,0x0A,0.
	 */
	static byte[] packet(byte... payload) {
		byte[] p = new byte[5 + payload.length];
		p[3] = (byte) payload.length;
		System.arraycopy(payload, 0, p, 5, payload.length);
		return p;
	}

	/** Reads one packet checking its type and name; returns its payload */
	static byte[] read(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		assertEquals(0, in.read());
		// Lengths are little-endian: Java runs the left read first, so that byte is the low one.
		byte[] name = new byte[in.read() | in.read() << 8];
		in.readFully(name);
		assertEquals("com.dalvaren.view", new String(name, StandardCharsets.UTF_8));
		byte[] payload = new byte[in.read() | in.read() << 8];
		in.readFully(payload);
		return payload;
	}

	/**
	 * Reads a field at at[0]: two little-endian length bytes, then that many Base64 characters
	 * decoded as UTF-8. at[0] then moves past the field, by 10 for a length of 8, so the caller's
	 * next call reads the following field.
	 */
	static String string(byte[] payload, int[] at) {
		int length = (payload[at[0]] & 0xFF) | (payload[at[0] + 1] & 0xFF) << 8;
		String s = new String(Base64.getDecoder().decode(Arrays.copyOfRange(payload, at[0] + 2, at[0] + 2 + length)),
				StandardCharsets.UTF_8);
		at[0] += 2 + length;
		return s;
	}

	private Future<Socket> tvAnswers(final byte[]... answers) {
		return pool.submit(new Callable<Socket>() {
			public Socket call() throws Exception {
				Socket remote = tv.accept();
				// The payload must be 0x64, 0x00 and then exactly three strings: the sender's
				// address as this socket sees it, a non-empty string, and the fixed remote name.
				byte[] auth = read(remote.getInputStream());
				assertEquals(0x64, auth[0]);
				assertEquals(0x00, auth[1]);
				int[] at = { 2 };
				assertEquals(remote.getInetAddress().getHostAddress(), string(auth, at));
				assertFalse(string(auth, at).isEmpty());
				assertEquals("Télécommande Samsung", string(auth, at));
				assertEquals(auth.length, at[0]);
				for (byte[] answer : answers) {
					remote.getOutputStream().write(answer);
				}
				return remote;
			}
		});
	}

	@Test
	public void asksForAccessWaitsForTheUserThenSendsKeyNames() throws Exception {
		// With the answers 0x0A 0 and then 0x64 0 1 0, initialize must return with the sender
		// initialized; get then rethrows any failed check before the socket is closed.
		Future<Socket> remote = tvAnswers(packet((byte) 0x0A, (byte) 0), packet((byte) 0x64, (byte) 0, (byte) 1, (byte) 0));
		sender.initialize();
		assertTrue(sender.isInitialized());
		remote.get().close();
	}

	@Test
	public void aRefusalOrATimeOutOrNoTvFails() throws Exception {
		// The answers 0x64 0 0 0 and 0x65 0 must each make initialize throw IOException and leave
		// the sender uninitialized.
		for (byte[] answer : new byte[][] { packet((byte) 0x64, (byte) 0, (byte) 0, (byte) 0), packet((byte) 0x65, (byte) 0) }) {
			Future<Socket> remote = tvAnswers(answer);
			try {
				sender.initialize();
				fail("access was not granted");
			} catch (IOException e) {
				assertFalse(sender.isInitialized());
			}
			remote.get().close();
		}
		// Closing the server makes the connection itself fail, which must surface the same way.
		tv.close();
		try {
			sender.initialize();
			fail("no TV there");
		} catch (IOException e) {
			assertFalse(sender.isInitialized());
		}
	}
}
