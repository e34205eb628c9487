/*
 * Runs SetRingtoneService's onHandleIntent directly and reads the outcome from the action of the
 * last broadcast and from the default ringtone that Robolectric records. A bundled asset track is
 * expected to be copied out and set as the ringtone. A file path that does not exist should give
 * ERROR and leave the ringtone unset.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * The extra keys share this prefix with the RINGTONE_SET and ERROR broadcast actions.
	 */
	private static final String PREFIX = "com.Za.Dev.music.maroc.arabe.SetRingtoneService.";
	private final Application app = RuntimeEnvironment.getApplication();

	private String setRingtone(Playlist playlist) {
		// Only the playlist's first item is sent, together with the playlist folder and the
		// ringtone type.
		Intent intent = new Intent(app, SetRingtoneService.class)
				.putExtra(PREFIX + "AUDIO_ITEM", playlist.getItem(0))
				.putExtra(PREFIX + "AUDIO_FOLDER", playlist.getFolder())
				.putExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// The intent is given both to buildService and to onHandleIntent, and it is handled
		// synchronously on the test thread.
		Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1).getAction();
	}

	@Test
	public void aBundledTrackBecomesTheRingtone() throws Exception {
		// There is no default ringtone at the start, so a non-null value afterwards shows the
		// service set it.
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
		Playlist playlist = new PlaylistBuilder(app).setPath("Audio63963/playlist_472152_503402_63963")
				.setTracks(app, R.array.Audio63963_track_files, R.array.Audio63963_track_titles,
						R.array.Audio63963_track_descriptions, R.array.Audio63963_track_types).build();
		assertEquals(PREFIX + "RINGTONE_SET", setRingtone(playlist));
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
		assertNotNull(ringtone);
		try (InputStream copy = app.getContentResolver().openInputStream(ringtone)) {
			// The ringtone URI has to open onto the copied data, which is checked by its byte
			// count.
			assertEquals(4060, copy.readAllBytes().length);
		}
	}

	@Test
	public void aMissingFileIsAnError() {
		// The track type is file and the path is absolute, but nothing exists at that path.
		Playlist playlist = new PlaylistBuilder(app).setPath("files/none")
				.addTracks(new String[] { "/no/such/track.mp3" }, new String[] { "Gone" },
						new String[] { "" }, new String[] { "file" }).build();
		assertEquals(PREFIX + "ERROR", setRingtone(playlist));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
	}
}
