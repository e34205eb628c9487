/*
 * Drives Audio64020_PlaylistManager by calling onHandleIntent directly on a Robolectric-built
 * service, so each action runs synchronously on the test thread. Results are read from the
 * application's recorded broadcasts and from the manager's static current playlist. A local server
 * on the fixed port 8765 serves a two-entry M3U list. EXPAND needs a current playlist set first,
 * and LOAD reads back the JSON file that EXPAND saved into the app's files directory. The last
 * test loads every screen's manager class by name to check that they all report a broken file and
 * a cancelled expand the same way.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Action and broadcast names carry this per-screen prefix, while extra keys share the EXTRA
	 * prefix, which has no screen number.
	 */
	private static final String PREFIX = "com.Za.Dev.music.maroc.arabe.Audio64020.PlaylistManager.";
	private static final String EXTRA = "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.";
	private HttpServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The screen's remote list names this machine's station port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		// The list has a file entry with a relative path and an entry with duration -1, which the
		// test expects to become a live stream.
		server.createContext("/list.m3u", exchange -> {
			byte[] body = "#EXTM3U\n#EXTINF:3,Song A\n/files/a.mp3\n#EXTINF:-1,Live\n/stream\n".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void handle(String action, Intent extras) {
		// A fresh service is built for each action; create runs its onCreate before the intent is
		// handled.
		Audio64020_PlaylistManager manager = Robolectric.buildService(Audio64020_PlaylistManager.class).create().get();
		manager.onHandleIntent(extras.setAction(PREFIX + "action." + action));
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Callers rely on the action under test sending its broadcast last.
		return sent.get(sent.size() - 1);
	}

	/**
	 * The extras name the screen's four track arrays and the file to write; SAVE_AFTER_EXPANDING
	 * makes EXPAND also save and broadcast that.
	 */
	private Intent expandIntent() {
		return new Intent()
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio64020_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio64020_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio64020_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio64020_track_types)
				.putExtra(EXTRA + "FILENAME", "Audio64020_playlist.json")
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	@Test
	public void expandFetchesTheRemoteListSavesItAndLoadReadsItBack() {
		Audio64020_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
				.setPath("Audio64020/playlist_472152_503402_64020").build());
		handle("EXPAND", expandIntent());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// EXPAND sends PLAYLIST_EXPANDED and then PLAYLIST_SAVED, so the expanded notice is second
		// from last.
		assertEquals(PREFIX + "broadcast.PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
		assertEquals(PREFIX + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
		Playlist expanded = Audio64020_PlaylistManager.getCurrentPlaylist();
		assertEquals(3, expanded.size());
		assertEquals("http://127.0.0.1:8765/files/a.mp3", expanded.getItem(1).getUri());
		assertEquals("Song A", expanded.getItem(1).getTitle());
		assertTrue(expanded.getItem(2).getTrackType().isLiveStream());
		assertTrue(new File(app.getFilesDir(), "Audio64020_playlist.json").exists());

		// Clearing the static playlist first means whatever is read afterwards can only have come
		// from LOAD.
		Audio64020_PlaylistManager.setCurrentPlaylist(null);
		handle("LOAD", new Intent().putExtra(EXTRA + "FILENAME", "Audio64020_playlist.json"));
		assertEquals(PREFIX + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
		Playlist loaded = Audio64020_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.isSamePlaylist(expanded));
		assertEquals(3, loaded.size());
		for (int i = 0; i < 3; i++) {
			assertTrue(AudioItem.isSame(expanded.getItem(i), loaded.getItem(i)));
			assertEquals(expanded.getItem(i).getUri(), loaded.getItem(i).getUri());
		}
		// After a successful save and load, the stored status is expected to be FRESH.
		assertEquals(PlaylistStatus.FRESH, Audio64020_PlaylistManager.getStoredStatus(app));
	}

	@Test
	public void loadReportsAStaleFileAndAMissingOne() throws Exception {
		Audio64020_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
				.setPath("Audio64020/playlist_472152_503402_64020").build());
		handle("EXPAND", expandIntent());
		// Sleeping 20 ms makes the saved file older than the 1 ms MAX_AGE_MILLISECS given to LOAD,
		// so it is reported as STALE.
		Thread.sleep(20);
		handle("LOAD", new Intent().putExtra(EXTRA + "FILENAME", "Audio64020_playlist.json")
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
		assertEquals(PREFIX + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
		assertEquals("STALE", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		// A name that was never written gives NOT_FOUND, which is distinct from the STALE and
		// ERROR_LOADING outcomes.
		handle("LOAD", new Intent().putExtra(EXTRA + "FILENAME", "none.json"));
		assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void expandReportsAnUnreachableList() {
		// Stopping the server before EXPAND makes fetching the remote list fail.
		server.stop(0);
		Audio64020_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
				.setPath("Audio64020/playlist_472152_503402_64020").build());
		handle("EXPAND", expandIntent());
		assertEquals(PREFIX + "broadcast.ERROR", lastBroadcast().getAction());
		assertEquals("ERROR_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		// On an expand error the current playlist is expected to stay in place, not be cleared.
		assertNotNull(Audio64020_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void everyManagerReportsAnUnreadableFileAndACancelledExpandOnce() throws Exception {
		// A file cut short, as a save that was killed leaves it.
		try (FileOutputStream out = app.openFileOutput("cut.json", 0)) {
			// Only the opening of a JSON object, so the file exists but cannot be parsed: LOAD
			// must give ERROR_LOADING, not NOT_FOUND.
			out.write("{\"timestamp\":".getBytes("UTF-8"));
		}
		// Each screen's manager is its own class with its own action prefix, so each is loaded by
		// name; onHandleIntent is looked up on that class and made accessible before it is
		// invoked.
		for (String screen : new String[] { "63963", "63964", "63965", "63976", "63980", "63981",
				"63983", "63985", "64020", "64044", "64047", "64050" }) {
			String prefix = "com.Za.Dev.music.maroc.arabe.Audio" + screen + ".PlaylistManager.";
			Class<? extends IntentService> type = Class.forName("com.Za.Dev.music.maroc.arabe.Audio"
					+ screen + "_PlaylistManager").asSubclass(IntentService.class);
			Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			IntentService manager = Robolectric.buildService(type).create().get();
			handle.invoke(manager, new Intent(prefix + "action.LOAD").putExtra(EXTRA + "FILENAME", "cut.json"));
			// The screen number is the assertion message, so a failure names the manager that
			// broke.
			assertEquals(screen, prefix + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
			assertEquals(screen, "ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));

			// setCurrentPlaylist is static, so it is invoked with a null receiver.
			type.getDeclaredMethod("setCurrentPlaylist", Playlist.class).invoke(null,
					new PlaylistBuilder(app).setPath("Audio" + screen + "/list").build());
			// CANCEL is delivered through onStartCommand rather than onHandleIntent, and the test
			// expects it to cancel the next EXPAND that is handled.
			manager.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
			// Counting the broadcasts before EXPAND checks that the cancelled expand sends exactly
			// one, and that it carries CANCELLED_EXPANDING.
			int sent = shadowOf(app).getBroadcastIntents().size();
			handle.invoke(manager, new Intent(prefix + "action.EXPAND"));
			assertEquals(screen, sent + 1, shadowOf(app).getBroadcastIntents().size());
			assertEquals(screen, "CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
		}
	}
}
