/*
 * Drives the screen behind dashboard cell 10, whose list adds one remote entry, "Song A", after
 * its bundled tracks. A local server on a fixed port serves both the list and that entry's file,
 * and the file's bytes are those of a bundled asset, so tag reading has real tags to find. The
 * tests cover playing a row, the time display blinking while paused, and the track-info dialog.
 * That dialog is checked for the remote track, which shows tags plus the list's description, and
 * for a bundled track after the activity is recreated before its list reloads.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Audio64050Test {
	private HttpServer server;
	private BoundServices services;
	private ActivityController<Audio64050> controller;
	private Audio64050 screen;

	/**
	 * Registers a handler for one path that always answers 200 with the given bytes. Each call
	 * adds a separate context, so list and file are served independently.
	 */
	private void serve(String path, byte[] body) {
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
	}

	@Before
	public void setUp() throws Exception {
		// Fixed port, because the screen reaches the server without being given its address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		serve("/list.m3u", "#EXTM3U\n#EXTINF:3,Song A\n/files/a.mp3\n".getBytes("UTF-8"));
		// The downloadable track is served with a bundled track's tags.
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets()
				.open("Audio64050/playlist_472152_503402_64050/track2.mp3")) {
			// The remote entry's file is the asset's bytes. The info test later reads "Music Maroc
			// Arabe" and "2015" from it, so those come from the asset's tags.
			serve("/files/a.mp3", in.readAllBytes());
		}
		server.start();
		services = BoundServices.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Opens the screen from its dashboard cell and lets its manager expand the list. */
	private ListView open() throws Exception {
		controller = services.open(10, Audio64050.class);
		screen = controller.get();
		return screen.getListView();
	}

	private String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void opensFromItsCellListsTheExpandedTracksAndPlaysOne() throws Exception {
		ListView rows = open();
		assertEquals("Pop", screen.getSupportActionBar().getTitle());
		// Three rows: bundled tracks at 0 and 1, and the expanded "Song A" at 2.
		assertEquals(3, rows.getCount());
		assertEquals("Song A", text(rows.getAdapter().getView(2, null, rows), android.R.id.text1));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		services.run();
		assertEquals(PlaybackState.Playing, services.audio.getState());
		// The title is looked up through the window's decor view, which finds the same view as the
		// activity's findViewById.
		assertEquals("Pop two", text(screen.getWindow().getDecorView(), R.id.track_title));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		// Paused, the time blinks.
		screen.findViewById(R.id.pause).performClick();
		services.run();
		View time = screen.findViewById(R.id.time_current);
		// Two readings taken 500 ms apart on the main looper's clock must differ, so the current
		// time toggles its visibility at least once in that half second.
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		int shown = time.getVisibility();
		shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
		assertNotEquals(shown, time.getVisibility());
	}

	@Test
	public void trackInfoOfTheRemoteListsTrackShowsItsTagsAndDescription() throws Exception {
		ListView rows = open();
		rows.getChildAt(2).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The first context-menu entry is "Track info", which the click below selects.
		assertEquals("Track info", menu.getItemAtPosition(0).toString());
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		((AsyncTask<?, ?, ?>) screen.infoTask).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("Song A", text(info, R.id.title_text));
		// Artist and year come from the tags of the downloaded asset bytes. The album matches the
		// screen's title, and the description is the one the list gives this entry.
		assertEquals("Music Maroc Arabe", text(info, R.id.artist_text));
		assertEquals("Pop", text(info, R.id.album_text));
		assertEquals("2015", text(info, R.id.year_text));
		assertEquals("Pop online, the station's list", text(info, R.id.description_text));
	}

	@Test
	public void trackInfoOfABundledTrackComesBackBeforeTheListHasReloaded() throws Exception {
		ListView rows = open();
		// Row 1 is the bundled "Pop two".
		rows.getChildAt(1).performLongClick();
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		// Recreation swaps in a new activity, so the screen field must be updated to it.
		screen = controller.recreate().get();
		// Restored as Activity.restoreManagedDialogs does, before the manager reloads the list.
		screen.onPrepareDialog(3, screen.onCreateDialog(3));
		((AsyncTask<?, ?, ?>) screen.infoTask).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The bundled track's title and album are expected even though the new screen has not
		// reloaded its list.
		assertEquals("Pop two", text(info, R.id.title_text));
		assertEquals("Pop", text(info, R.id.album_text));
	}
}
