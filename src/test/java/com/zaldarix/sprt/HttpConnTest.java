/*
 * Robolectric tests of SprtActivity's URL connection calls against a local HTTP server made for
 * each test. OpenURLConnection returns an id that the request, read, header and close calls take.
 * The server records the method, X-Game header and body of the last request, answers hello with an
 * X-Reply header, and answers 404 for /missing. The tests cover GET, both POST forms, gzip bodies,
 * error codes, unknown ids and closing before the body is read.
 */
package com.zaldarix.sprt;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HttpConnTest {
	private HttpServer server;
	private String base;
	private String received;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes any free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			received = x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("X-Game") + " "
					+ new String(x.getRequestBody().readAllBytes());
			byte[] body = "hello".getBytes();
			x.getResponseHeaders().add("X-Reply", "yes");
			// The body is always the 5 bytes of hello; only /missing gets 404.
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
			try (OutputStream o = x.getResponseBody()) { o.write(body); }
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void getPostGzipAndHeaders() throws IOException {
		// Extra headers are given as name:value text.
		int id = SprtActivity.OpenURLConnection(base + "/a", "X-Game:popup", 5);
		assertEquals(200, SprtActivity.RequestURLConnection(id, null, null));
		assertTrue(received.startsWith("GET popup"));
		// The header text shows each name with its values in brackets, compared in lower case.
		assertTrue(SprtActivity.ReadURLConnectionHeader(id).toLowerCase().contains("x-reply[yes]"));
		assertEquals("hello", new String(SprtActivity.ReadURLConnection(id)));
		// After the 5 bytes, the next read gives an empty array and the one after that null.
		assertEquals(0, SprtActivity.ReadURLConnection(id).length);
		assertNull(SprtActivity.ReadURLConnection(id));
		SprtActivity.CloseURLConnection(id);

		id = SprtActivity.OpenURLConnection(base + "/p", "", 5);
		// A non-null form string makes a POST with that string as its body; no X-Game header was
		// given, so it shows as null.
		assertEquals(200, SprtActivity.RequestURLConnection(id, "a=1&b=2", null));
		assertEquals("POST null a=1&b=2", received);
		SprtActivity.CloseURLConnection(id);
		id = SprtActivity.OpenURLConnection(base + "/p", "", 5);
		// An empty form string with bytes still makes a POST, whose body is the bytes.
		assertEquals(200, SprtActivity.RequestURLConnection(id, "", "raw".getBytes()));
		assertEquals("POST null raw", received);
		SprtActivity.CloseURLConnection(id);

		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream o = new GZIPOutputStream(gz)) { o.write("zipped".getBytes()); }
		// The JDK's server writes "Content-encoding"; a phone's connection reads header names in any case.
		ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Answers one request by hand so the header can be spelled Content-Encoding.
		new Thread(() -> {
			try (Socket s = raw.accept()) {
				BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
				// Skips the request up to the blank line that ends its headers.
				while (!r.readLine().isEmpty()) { }
				s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Encoding: gzip\r\nContent-Length: "
						+ gz.size() + "\r\n\r\n").getBytes());
				gz.writeTo(s.getOutputStream());
			} catch (IOException e) { }
		}).start();
		id = SprtActivity.OpenURLConnection("http://127.0.0.1:" + raw.getLocalPort() + "/", "", 5);
		assertEquals(200, SprtActivity.RequestURLConnection(id, null, null));
		// The read returns the decoded body, not the gzip bytes.
		assertEquals("zipped", new String(SprtActivity.ReadURLConnection(id)));
		SprtActivity.CloseURLConnection(id);
		raw.close();
	}

	@Test
	public void errorsAndClose() {
		int id = SprtActivity.OpenURLConnection(base + "/missing", "", 5);
		// A 404 from the server is reported as 902.
		assertEquals(902, SprtActivity.RequestURLConnection(id, null, null));
		SprtActivity.CloseURLConnection(id);
		server.stop(0);
		id = SprtActivity.OpenURLConnection(base + "/a", "", 5);
		// With the server stopped the request can't connect and reports 903.
		assertEquals(903, SprtActivity.RequestURLConnection(id, null, null));
		SprtActivity.CloseURLConnection(id);
		// An unknown id gives -1 here, null from the read and an empty string from the header
		// call.
		assertEquals(-1, SprtActivity.RequestURLConnection(12345, null, null));
		assertNull(SprtActivity.ReadURLConnection(12345));
		assertEquals("", SprtActivity.ReadURLConnectionHeader(12345));
		// A string with no scheme can't be opened, so the id is -1.
		assertEquals(-1, SprtActivity.OpenURLConnection("nourl", "", 5));
	}

	@Test
	public void closeBeforeTheEnd() {
		int id = SprtActivity.OpenURLConnection(base + "/a", "", 5);
		assertEquals(200, SprtActivity.RequestURLConnection(id, null, null));
		// Open connections are held by id in the static map s_conn, read by reflection.
		Map<Integer, HttpConn> open = ReflectionHelpers.getStaticField(SprtActivity.class, "s_conn");
		HttpConn conn = open.get(id);
		SprtActivity.CloseURLConnection(id);
		// Closing before the body is read disconnects and drops the stream, and a later read of
		// the id gives null.
		assertFalse(conn.IsConnect());
		assertNull(conn.m_stream);
		assertNull(SprtActivity.ReadURLConnection(id));
	}
}
