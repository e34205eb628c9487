/*
 * Robolectric tests for Audio63983 opened from dashboard cell 5. One plays a bundled row. The
 * other uses the live stream row's context menu. It reads the server status from a local
 * HttpServer into the track-info dialog, then tries to set the stream as the ringtone, which is
 * refused.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Audio63983Test {
	private BoundServices services;
	private Audio63983 screen;
	private ListView list;

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Before
	public void openFromItsCell() throws Exception {
		// A fresh screen and services before each test, so nothing carries over between them.
		services = BoundServices.start();
		screen = services.open(5, Audio63983.class).get();
		list = screen.getListView();
	}

	@Test
	public void listsItsTracksAndPlaysOne() throws Exception {
		assertEquals("Melhoun", screen.getSupportActionBar().getTitle());
		assertEquals(3, list.getCount());
		assertEquals("Melhoun radio", text(list.getChildAt(2).findViewById(android.R.id.text1)));
		assertEquals("Melhoun radio, live", text(list.getChildAt(2).findViewById(android.R.id.text2)));

		list.performItemClick(list.getChildAt(1), 1, 1);
		services.run();
		assertEquals(PlaybackState.Playing, services.audio.getState());
		assertEquals("Melhoun two", services.audio.getCurrentItem().getTitle());
		assertEquals("Melhoun two", text(screen.findViewById(R.id.track_title)));
		assertEquals("0:03", text(screen.findViewById(R.id.time_total)));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(android.R.id.icon).getVisibility());
	}

	/**
	 * Opens a row's context menu, shown by Robolectric as an AlertDialog, and clicks an item by
	 * index: 0 for track info and 1 for the ringtone.
	 */
	private void contextItem(int row, int item) {
		list.showContextMenuForChild(list.getChildAt(row));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	@Test
	public void theLiveStreamShowsItsServersStatusAndIsNoRingtone() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		// Only the status page is served, since track info reads that page and does not play the
		// stream.
		server.createContext("/7.html", exchange -> {
			// The fields give 5 current listeners, status 1 (online), peak 9, max 32, 4 unique
			// listeners and 128 kbit/s, and the song "Ya rayah"; the HTML tags around them are
			// also sent.
			byte[] body = "<html><body>5,1,9,32,4,128,Ya rayah</body></html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			contextItem(2, 0);
			assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
			((AsyncTask<?, ?, ?>) screen.trackInfoTask).get(10, TimeUnit.SECONDS);
		} finally {
			server.stop(0);
		}
		// Idling runs the posted result that replaces the progress dialog with the info dialog.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		// The same separator StreamInfoCallback uses, so the expected multi-line texts match on
		// any platform.
		String n = System.lineSeparator();
		assertEquals("Melhoun radio" + n + n + "Ya rayah", text(info.findViewById(R.id.title_text)));
		assertEquals("The stream is online" + n + "Listeners: 5 (4 unique)" + n + "Peak listeners: 9" + n
				+ "Max listeners: 32" + n + "Bitrate: 128 kbit/s", text(info.findViewById(R.id.shoutcast_text)));
		assertEquals("Melhoun radio, live", text(info.findViewById(R.id.description_text)));
		info.dismiss();

		// Storage is mounted so that the refusal comes from the item being a stream and not from
		// missing storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		contextItem(2, 1);
		assertEquals("A live stream can't be set as the ringtone", ShadowToast.getTextOfLatestToast());
		// No service is started, so no ringtone copy is attempted for the stream.
		assertEquals(null, shadowOf(services.app).getNextStartedService());
	}
}
