/*
 * Drives AudioService directly through onStartCommand with the actions it exposes, using a
 * playlist built from the three tracks the Audio63963 resources list. The service tells the
 * screens about changes by broadcast, and the states() and last() helpers read those intents back
 * from the application's shadow. Each send idles the main looper so posted work finishes before
 * the assertions. The tests cover playing, the controls, repeat modes, a player error, a live
 * stream whose song name is fetched from a status page, and audio focus.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * Prefixes of the broadcast action names and extra keys the service uses. A name such as
	 * "STATE_CHANGED" or "TRACK_INDEX" is appended.
	 */
	private static final String BROADCAST = "com.Za.Dev.music.maroc.arabe.broadcast.";
	private static final String EXTRA = "com.Za.Dev.music.maroc.arabe.extra.";
	private Application app;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		service = BoundServices.start().audio;
		playlist = new PlaylistBuilder(app)
				.setPath("Audio63963/playlist_472152_503402_63963")
				.setTracks(app, R.array.Audio63963_track_files, R.array.Audio63963_track_titles,
						R.array.Audio63963_track_descriptions, R.array.Audio63963_track_types)
				.build();
		// refresh() must follow setPlaylist for the service to pick up the new playlist before any
		// command is sent.
		service.setPlaylist(playlist);
		service.refresh();
	}

	private void send(String action, int index) {
		Intent intent = new Intent(action);
		// A negative index leaves the track extra out, as the pause, next, previous and stop
		// commands need no track.
		if (index >= 0) {
			intent.putExtra(EXTRA + "TRACK_INDEX", index);
		}
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> states() {
		List<String> states = new ArrayList<String>();
		// Collects the state extra of every STATE_CHANGED broadcast so far, in order. A first
		// play, for example, gives "[Preparing, Playing]".
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ((BROADCAST + "STATE_CHANGED").equals(intent.getAction())) {
				states.add(intent.getStringExtra(EXTRA + "STATE"));
			}
		}
		return states;
	}

	private Intent last(String name) {
		Intent found = null;
		// Keeps overwriting, so the result is the most recent broadcast of that name, or null if
		// there was none.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if ((BROADCAST + name).equals(intent.getAction())) {
				found = intent;
			}
		}
		return found;
	}

	private void finishTrack() {
		// Simulates the end of the current track on the shadow player, then idles so the service's
		// handling of it runs.
		shadowOf(service.player).invokeCompletionListener();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playsTheChosenTrackAndTellsTheScreens() {
		send(service.getPlayAction(), 1);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals("[Preparing, Playing]", states().toString());
		assertEquals("Chaabi two", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
		assertNotNull(last("TRACK_CHANGED"));
		// The 3000 ms comes from the media info that BoundServices sets for every source.
		assertEquals(3000, service.getDuration());
		assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
	}

	@Test
	public void controlsChangeTheStateAndTheCurrentTrack() {
		send(service.getPlayAction(), 0);
		send(service.getPauseAction(), -1);
		assertEquals(PlaybackState.Paused, service.getState());
		send(service.getPlayAction(), 0);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("[Preparing, Playing, Paused, Playing]", states().toString());
		// Next from track 0 moves to track 1, "Chaabi two".
		send(service.getNextAction(), -1);
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals("Chaabi two", service.getNowPlayingText());
		send(service.getPreviousAction(), -1);
		// Previous from 1 gives 0, then previous from 0 wraps to the last track, 2.
		send(service.getPreviousAction(), -1);
		assertEquals(2, playlist.getCurrentIndex());
		send(service.getStopAction(), -1);
		assertEquals(PlaybackState.Stopped, service.getState());
		// Stopping reports a position of -1.
		assertEquals(-1, service.getPosition());
	}

	@Test
	public void theRepeatModeDecidesWhatFollowsAFinishedTrack() {
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		// With ONE_TRACK, a finished track 1 starts again at 1. Under ALL_TRACKS, finishing the
		// last track, 2, wraps to 0. With OFF, finishing 2 stops and the index stays on 2.
		send(service.getPlayAction(), 1);
		finishTrack();
		assertEquals(1, playlist.getCurrentIndex());
		assertEquals(PlaybackState.Playing, service.getState());
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service.getPlayAction(), 2);
		finishTrack();
		assertEquals(0, playlist.getCurrentIndex());
		assertEquals(PlaybackState.Playing, service.getState());
		service.setRepeatMode(RepeatMode.OFF);
		send(service.getPlayAction(), 2);
		finishTrack();
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals(2, playlist.getCurrentIndex());
	}

	@Test
	public void aTrackThatCannotBePlayedIsReported() {
		send(service.getPlayAction(), 0);
		// Firing the player's error listener must stop playback and broadcast the "error accessing
		// audio file" string as the error message.
		shadowOf(service.player).invokeErrorListener(1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals(app.getString(R.string.error_accessing_audio_file),
				last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE"));
	}

	@Test
	public void aLiveStreamPlaysOnceResolvedAndNamesItsSong() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/stream", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// Length 0 in sendResponseHeaders means a chunked reply of unknown length. Here it is
			// closed at once, with only the audio/mpeg header served.
			exchange.sendResponseHeaders(200, 0);
			exchange.close();
		});
		server.createContext("/7.html", exchange -> {
			// The status page the service fetches. Its body ends in "Song X", which the service
			// joins to the track title to give "Radio - Song X".
			byte[] body = "<body>1,1,1,32,1,128,Song X</body>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
			// A one-track playlist whose single entry is of type "stream" and points at the local
			// server.
			playlist = new PlaylistBuilder("radio", "radio")
					.addTracks(new String[] { url }, new String[] { "Radio" }, new String[] { "" }, new String[] { "stream" })
					.build();
			service.setPlaylist(playlist);
			send(service.getPlayAction(), 0);
			long end = System.currentTimeMillis() + 10000;
			// Resolving the stream and fetching the song name take place off the main thread, so
			// this polls for up to 10 s, idling the main looper every 20 ms.
			while (!"Radio - Song X".equals(service.getNowPlayingText()) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(PlaybackState.Playing, service.getState());
			assertTrue(service.isStreaming());
			assertEquals("Radio - Song X", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra(EXTRA + "NOW_PLAYING_TEXT"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void losingAudioFocusPausesAndRegainingItResumes() {
		send(service.getPlayAction(), 0);
		AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// The focus listener is taken from the last focus request the service made when it started
		// playing.
		AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
		// A transient loss pauses, and a later gain resumes. isPrepared() shows the player was
		// kept prepared rather than rebuilt.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(PlaybackState.Paused, service.getState());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlaybackState.Playing, service.getState());
		assertTrue(service.isPrepared());
	}
}
