/*
 * Handles each request on IntentService's worker thread, one at a time. The intent carries the
 * AudioItem, the ringtone type and, for a bundled track, its asset folder, all under keys that
 * start with PREFIX. The steps run in order: open the track, insert a media store row with the
 * type's flags and folder, copy the bytes into that row, make it the default, then broadcast the
 * result. Any IOException leaves the result at ERROR, and the broadcast is sent either way.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the ringtone, notification or alarm sound: copies it through the media store
 * into the shared external storage folder of its type and makes it the default sound of that
 * type, then broadcasts RINGTONE_SET, or ERROR when the track could not be read or copied.
 */
public class SetRingtoneService extends IntentService
{
	/**
	 * Prefix for the intent extra keys and for the result actions, e.g. PREFIX + "RINGTONE_SET".
	 */
	private static final String PREFIX = "com.Za.Dev.music.maroc.arabe.SetRingtoneService.";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		// With no type extra, the track becomes the phone ringtone.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		// Stays ERROR unless the copy and the default setting both finish.
		String result = "ERROR";
		try {
			// A bundled track lies in the playlist's asset folder, a file on this device at its
			// path, and any other track is fetched from its URL.
			InputStream in = item.isAsset()
					? getAssets().open(intent.getStringExtra(PREFIX + "AUDIO_FOLDER") + "/" + item.getUri())
					: item.getSourceType().isLocal() ? new FileInputStream(item.getUri())
					: new URL(item.getUri()).openStream();
			try {
				ContentValues values = new ContentValues();
				// The display name always ends in .mp3 and the MIME type is audio/mpeg, whatever
				// the source's format.
				values.put(MediaStore.MediaColumns.DISPLAY_NAME, item.getTitle() + ".mp3");
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
				// Alarms and notifications get their own folders; a ringtone, or any other type,
				// goes to the ringtones folder.
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, type == RingtoneManager.TYPE_ALARM
						? Environment.DIRECTORY_ALARMS : type == RingtoneManager.TYPE_NOTIFICATION
						? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
				// Only the flag matching the type is true, so the system lists the sound under
				// that one kind.
				values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
				values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
				values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
				Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				// A null uri from insert skips the copy and the default setting, so the broadcast
				// reports ERROR.
				if (uri != null) {
					OutputStream out = getContentResolver().openOutputStream(uri);
					try {
						byte[] buffer = new byte[8192];
						// Copies in 8 KB chunks until the input reports end of stream.
						for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
							out.write(buffer, 0, n);
						}
					} finally {
						out.close();
					}
					// The default changes only after the file is fully written and closed.
					RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
					result = "RINGTONE_SET";
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// Failures are only logged; the caller learns of them through the ERROR broadcast.
			e.printStackTrace();
		}
		Intent broadcast = new Intent(PREFIX + result);
		// A receiver's filter must list CATEGORY_DEFAULT as well as the action, since every
		// category on the intent has to appear in the filter.
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}
}
