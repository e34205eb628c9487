package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio63980Test {
	private BoundServices services;

	/** Opens the screen from its dashboard cell, as a user does. */
	private Audio63980 open() throws Exception {
		services = BoundServices.start();
		Audio63980 screen = services.open(3, Audio63980.class).get();
		return screen;
	}

	/**
	 * Gets the row view from the adapter rather than from getChildAt, so the click works even when
	 * that row has not been laid out.
	 */
	private static void tap(ListView list, int row) {
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private static String label(Audio63980 screen) {
		return ((TextView) screen.findViewById(R.id.track_title)).getText().toString();
	}

	@Test
	public void opensFromItsCellListsItsTracksAndPlaysOne() throws Exception {
		Audio63980 screen = open();
		assertEquals("Andalusian", screen.getSupportActionBar().getTitle());
		ListView list = screen.getListView();
		assertEquals(3, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Andalusian two", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Andalusian two, a bundled track", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

		tap(list, 1);
		services.run();
		assertEquals(PlaybackState.Playing, services.audio.getState());
		assertEquals("Andalusian two", services.audio.getCurrentItem().getTitle());
		assertEquals("Andalusian two", label(screen));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
	}

	@Test
	public void itsLiveStreamPlaysOnceResolvedAndTheControlsShowIt() throws Exception {
		// Port 8765 is fixed and must be free, since the stream item's URI points there.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		// Answers with an audio/mpeg content type and closes straight away; a length of 0 in
		// sendResponseHeaders means a chunked body, and here that body is empty.
		server.createContext("/stream", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			exchange.sendResponseHeaders(200, 0);
			exchange.close();
		});
		server.createContext("/7.html", exchange -> {
			// The status line's last field, "Nuba", is the song joined to the title as "Andalusian
			// radio - Nuba".
			byte[] body = "<body>3,1,5,32,4,32,Nuba</body>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			Audio63980 screen = open();
			tap(screen.getListView(), 2);
			services.run();
			// Polls for up to 10 s, sleeping 20 ms and idling the main looper each time, because
			// the status arrives from another thread and is posted to the main looper.
			long end = System.currentTimeMillis() + 10000;
			while (!"Andalusian radio - Nuba".equals(label(screen)) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(PlaybackState.Playing, services.audio.getState());
			assertEquals("http://127.0.0.1:8765/stream", services.audio.getCurrentItem().getUri());
			assertEquals("Andalusian radio - Nuba", label(screen));
			shadowOf(screen).clickMenuItem(R.id.share);
			// For a stream, the share text adds the stream's URL after the title.
			assertEquals("Listening to Andalusian radio - Nuba http://127.0.0.1:8765/stream",
					shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
