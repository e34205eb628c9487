/*
 * Exercises AudioCacheService with a local HTTP server and real files on the mounted external
 * storage. Because Robolectric does not run started services, runStarted builds the next one and
 * gives it a start command, and until() polls while the worker threads and the main looper finish.
 * Every test first loads the cache index through AudioCacheLoader. The first test then downloads,
 * saves the index through AudioCacheSaver on destroy, reloads it into a fresh service and deletes
 * the file. The second expects two bad replies to end in ERROR without leaving a file.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * The body served as the song. It is compared byte for byte with the saved file, so it need
	 * not be playable audio.
	 */
	private static final byte[] SONG = "ID3 not really a song".getBytes();
	private HttpServer server;
	private Application app;
	private String base;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Marks external storage as mounted so the service has a cache path to write to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system pick a free port. The base URL is then built from the port
		// actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean song = exchange.getRequestURI().getPath().equals("/files/song.mp3");
			boolean page = exchange.getRequestURI().getPath().equals("/login.html");
			byte[] body = song ? SONG : "<html></html>".getBytes();
			exchange.getResponseHeaders().set("Content-Type", song ? "audio/mpeg" : "text/html");
			// Only the song path and the login page answer 200: the song as audio/mpeg, the page
			// as text/html. Every other path gets a 404 with an HTML body.
			exchange.sendResponseHeaders(song || page ? 200 : 404, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Runs the next service started, through its start path, as the system would. */
	private Service runStarted(Class<? extends Service> cls) {
		// Takes the oldest start request the app has made. The assertion fails if it is for a
		// different service, so the order of starts matters.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
	}

	/** Lets the worker threads and the main looper run until done holds. */
	private void until(Callable<Boolean> done) throws Exception {
		// Polls every 10 ms for at most 5000 ms, idling the main looper on each pass so results
		// posted by worker threads reach the service.
		for (long end = System.currentTimeMillis() + 5000; !done.call(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private AudioCacheService loadedService() throws Exception {
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		// Loading runs in AudioCacheLoader. The service's pendingSaveFile taking the file's name
		// is what marks the load as finished here.
		service.requestLoad("Audio63963_cache.dat");
		runStarted(AudioCacheLoader.class);
		until(() -> "Audio63963_cache.dat".equals(service.pendingSaveFile));
		return service;
	}

	@Test
	public void downloadsSavesLoadsAndDeletesAFile() throws Exception {
		String url = base + "/files/song.mp3";
		AudioCacheService service = loadedService();
		// A download is only queued. The FileDownloader it starts must be run before the status
		// can move from QUEUED to DOWNLOADED.
		assertTrue(service.download(url, false, false));
		assertEquals(CacheState.QUEUED, service.getStatus(url));
		runStarted(FileDownloader.class);
		until(() -> service.getStatus(url) == CacheState.DOWNLOADED);
		assertTrue(service.isCached(url));
		File file = new File(service.getPath(url));
		// The file must sit directly in the cache directory.
		assertEquals(new File(service.getCachePath()), file.getParentFile());
		assertArrayEquals(SONG, Files.readAllBytes(file.toPath()));

		// Destroying the service starts AudioCacheSaver to write the index, and the saver stopping
		// itself means the write is done.
		service.onDestroy();
		Service saver = runStarted(AudioCacheSaver.class);
		until(() -> shadowOf(saver).isStoppedBySelf());
		// A fresh service loading the saved index must know the URL as cached at the same path.
		AudioCacheService reloaded = loadedService();
		assertTrue(reloaded.isCached(url));
		assertEquals(file.getPath(), reloaded.getPath(url));

		// Deletion returns true at once, but the status only returns to READY later, and the file
		// is gone after that.
		assertTrue(reloaded.deleteItem(url));
		until(() -> reloaded.getStatus(url) == CacheState.READY);
		assertFalse(reloaded.isCached(url));
		assertFalse(file.exists());
	}

	@Test
	public void aFailedDownloadLeavesNoFileAndSetsError() throws Exception {
		AudioCacheService service = loadedService();
		// The first URL gets a 200 reply with an HTML body, the second a 404. Both must end in
		// ERROR, with no file at the path the service would use.
		for (String url : new String[] { base + "/login.html", base + "/files/gone.mp3" }) {
			service.download(url, false, false);
			runStarted(FileDownloader.class);
			until(() -> service.getStatus(url) == CacheState.ERROR);
			assertFalse(service.isCached(url));
			assertFalse(new File(service.getPath(url)).exists());
		}
	}
}
