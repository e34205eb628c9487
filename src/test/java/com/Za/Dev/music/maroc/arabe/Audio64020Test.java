/*
 * Drives the screen behind dashboard cell 7, whose list merges a bundled track with entries
 * fetched from a local HTTP server. The mutable list field is what the server returns, so a test
 * can change the remote list between refreshes. open() goes through BoundServices so the screen's
 * playlist manager runs before any assertion. The tests cover playing a merged row, refreshing
 * with and without a reachable server while watching the refresh item's spinner, and the
 * track-info lookup surviving a recreation of the activity.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio64020Test {
	private HttpServer server;
	/**
	 * Read by the server's handler thread on every request and appended to by the test thread, so
	 * it is volatile. One #EXTINF entry gives one remote row, titled "Song A".
	 */
	private volatile String list = "#EXTM3U\n#EXTINF:3,Song A\n/files/a.mp3\n";
	private BoundServices services;
	private ActivityController<Audio64020> controller;
	private Audio64020 screen;

	@Before
	public void setUp() throws Exception {
		// The port is fixed because the test never hands the screen a URL. The screen itself must
		// reach this address for "Song A" to appear.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/list.m3u", exchange -> {
			byte[] body = list.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// Created after the server starts, so that the playlist manager that open() runs can
		// already fetch the list.
		services = BoundServices.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Opens the screen from its dashboard cell and lets its manager load or expand the list. */
	private ListView open() throws Exception {
		// Keeps the controller so a test can recreate the activity later, and keeps the screen so
		// other helpers and assertions can reach it.
		controller = services.open(7, Audio64020.class);
		screen = controller.get();
		return screen.getListView();
	}

	private String rowTitle(ListView rows, int position) {
		// Passing no convertView makes the adapter inflate a new row for any position, even one
		// that is not laid out.
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void opensFromItsCellExpandsTheRemoteListAndPlaysARow() throws Exception {
		ListView rows = open();
		assertEquals("Oud", screen.getSupportActionBar().getTitle());
		// Two rows: the bundled "Oud one" first, then the remote "Song A" expanded from the served
		// list.
		assertEquals(2, rows.getCount());
		assertEquals("Oud one", rowTitle(rows, 0));
		assertEquals("Song A", rowTitle(rows, 1));
		// getChildAt needs the list laid out, which the activity's setup in open() has done.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		services.run();
		assertEquals(PlaybackState.Playing, services.audio.getState());
		assertEquals("Oud one", services.audio.getCurrentItem().getTitle());
		assertEquals("Oud one", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		// Every track is reported as lasting 3000 ms by BoundServices, so the total time reads
		// "0:03".
		assertEquals("0:03", ((TextView) screen.findViewById(R.id.time_total)).getText().toString());
	}

	@Test
	public void refreshReloadsThroughTheManagerWithASpinner() throws Exception {
		ListView rows = open();
		// The screen keeps its refresh item, the one ActionBarSherlock shows, in a private field.
		Field item = Audio64020.class.getDeclaredField("refreshMenuItem");
		item.setAccessible(true);
		com.actionbarsherlock.view.MenuItem refresh = (com.actionbarsherlock.view.MenuItem) item.get(screen);
		// With no refresh running, the item has no action view. While a reload is in progress, it
		// carries the spinner as its action view.
		assertNull(refresh.getActionView());
		// Adds a third entry to what the server returns, so after the reload the count goes from 2
		// to 3, with "Live" at position 2.
		list += "#EXTINF:-1,Live\n/stream\n";
		shadowOf(screen).clickMenuItem(R.id.refresh);
		// The spinner appears at once on the click, before the manager has run; services.run()
		// then carries out the reload and must remove it.
		assertNotNull(refresh.getActionView());
		services.run();
		assertNull(refresh.getActionView());
		assertEquals(3, rows.getCount());
		assertEquals("Live", rowTitle(rows, 2));

		// An unreachable list: the spinner goes and the rows stay.
		server.stop(0);
		// Same refresh, but the request now fails. The assertions below require the spinner to
		// clear and the three earlier rows to remain.
		shadowOf(screen).clickMenuItem(R.id.refresh);
		assertNotNull(refresh.getActionView());
		services.run();
		assertNull(refresh.getActionView());
		assertEquals(3, rows.getCount());
	}

	@Test
	public void trackInfoOfABundledTrackComesBackBeforeTheListHasReloaded() throws Exception {
		ListView rows = open();
		// A long press on the bundled row opens the context menu dialog, and position 0 of that
		// menu asks for the track's info.
		rows.getChildAt(0).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		// Recreating replaces the activity, so the screen field is pointed at the new instance,
		// whose list has not been reloaded yet.
		screen = controller.recreate().get();
		// The platform restores the lookup's dialog as Activity.restoreManagedDialogs does, which
		// Robolectric's dialog shadow leaves out; the manager has not reloaded the list yet.
		screen.onPrepareDialog(3, screen.onCreateDialog(3));
		((AsyncTask<?, ?, ?>) screen.trackInfoLoader).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// Title and album must come from the bundled track's data even though the recreated
		// screen's rows are not loaded yet.
		assertEquals("Oud one", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Oud", ((TextView) info.findViewById(R.id.album_text)).getText().toString());
	}
}
