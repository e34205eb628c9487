/*
 * Runs FetchTask against a local HTTP server that answers only /7.html, wrapping the current
 * status text in an HTML body, and checks the StreamMetadata handed to the task's callback. setUp
 * points the stream URL at /stream on the server's port, so a correct result shows the task
 * derives the status page from the stream URL's host and port. fetch waits for the background
 * work, then drains the main looper so the callback has run before its result is read.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FetchTaskTest {
	private HttpServer server;
	private String status;
	private String stream;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back when the stream URL is
		// built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/7.html", exchange -> {
			// status is read on every request, so a test can change it between fetches and get a
			// new page.
			byte[] body = ("<html><head></head><body>" + status + "</body></html>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private StreamMetadata fetch() throws Exception {
		// A one-slot array, because the lambda may only capture effectively final locals.
		StreamMetadata[] told = new StreamMetadata[1];
		FetchTask task = new FetchTask(metadata -> told[0] = metadata);
		task.execute(stream);
		task.get(10, TimeUnit.SECONDS);
		// get only waits for the background part; idling the main looper runs the delivery to the
		// callback.
		shadowOf(Looper.getMainLooper()).idle();
		return told[0];
	}

	@Test
	public void readsTheStatusPageOnTheStreamsHostAndPort() throws Exception {
		// The fields are current, status, peak, max, unique, bitrate and title; the assertions
		// expect the title to keep its own comma, so only the first six commas split.
		status = "3,1,7,32,2,128,Song, live";
		StreamMetadata metadata = fetch();
		assertEquals(stream, metadata.getUrl());
		assertTrue(metadata.isOnline());
		assertEquals(3, metadata.getCurrentListeners());
		assertEquals(7, metadata.getPeakListeners());
		assertEquals(32, metadata.getMaxListeners());
		assertEquals(2, metadata.getUniqueListeners());
		assertEquals(128, metadata.getBitrate());
		assertEquals("Song, live", metadata.getSongTitle());

		// A status field of 0 is expected to read as offline, and the trailing comma to leave an
		// empty title.
		status = "0,0,7,32,0,128,";
		metadata = fetch();
		assertFalse(metadata.isOnline());
		assertEquals("", metadata.getSongTitle());
	}

	@Test
	public void reportsEmptyWhenThePageCantBeRead() throws Exception {
		status = "no status";
		assertSame(StreamMetadata.empty(), fetch());
		// With the server stopped the connection fails, and the same shared empty instance is
		// expected as for an unparsable page.
		server.stop(0);
		assertSame(StreamMetadata.empty(), fetch());
	}
}
