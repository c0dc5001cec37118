package com.dallelix.boardwalkbucks;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * The server for a test, on 127.0.0.1:80, where stubs/hosts sends both server names. A path
 * answers with its bytes; a path put with null drops the connection; any other path is 404. While
 * hold is set, answers wait for it.
 */
final class TestServer implements AutoCloseable {
	final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<String, byte[]>());
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * volatile, so a latch the test sets is seen on the server's handler thread.
	 */
	volatile CountDownLatch hold;
	private final HttpServer server;

	TestServer() throws IOException {
		// Binding port 80 may need privileges on some systems. A backlog of 0 lets the system pick
		// its default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// This is recorded before any wait on hold, so a test can see the request while its
			// answer is still held.
			requests.add(path);
			byte[] body = files.get(path);
			try {
				if (hold != null) {
					hold.await();
				}
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			if (body != null) {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else if (!files.containsKey(path)) {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	@Override
	public void close() {
		// Releasing hold first lets handlers that are waiting finish, and stop(0) then shuts down
		// without waiting.
		if (hold != null) {
			hold.countDown();
		}
		server.stop(0);
	}
}
