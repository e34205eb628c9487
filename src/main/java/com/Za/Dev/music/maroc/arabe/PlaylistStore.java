/*
 * Reads and writes one playlist as JSON through the app's openFileInput and openFileOutput. A
 * store made with no playlist is for reading: load parses the file and keeps the JSON and its
 * timestamp, and getPlaylist then turns that JSON into a Playlist. A store made with a playlist is
 * for save. The volatile state field is what other threads share with it: one may write CANCELLED,
 * which load checks between reads, and callers learn the outcome through the is methods.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist's file in the app's private storage: JSON with the time it was saved, the
 * playlist's id, name, description and owner, and its tracks. A load or save that is cancelled
 * while it runs stops without throwing; a file that can't be parsed fails the load.
 */
final class PlaylistStore
{
	/**
	 * Package-visible and volatile, so another thread can write CANCELLED here and load sees it
	 * between buffer reads.
	 */
	volatile JobState state = JobState.PENDING;

	/** When the file was saved, in milliseconds. */
	long timestamp;

	/**
	 * Set only by the one-argument constructor; save needs it and load does not touch it.
	 */
	private Playlist playlist;
	/**
	 * Null until load parses the file, then kept for getPlaylist to read the tracks from.
	 */
	private JSONObject json;

	PlaylistStore()
	{
	}

	PlaylistStore(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 * @throws java.io.FileNotFoundException when there is no such file
	 */
	void load(Context context, String fileName) throws IOException
	{
		// RUNNING overwrites whatever state was there, so a cancel counts only once this load has
		// started.
		state = JobState.RUNNING;
		FileInputStream in = context.openFileInput(fileName);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// A read of 0 ends the loop as well as end of stream at -1.
			for (int n = in.read(buffer); n > 0 && !isCancelled(); n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
			// A cancelled load leaves json null and the state CANCELLED, so getPlaylist returns
			// null.
			if (isCancelled()) {
				return;
			}
			json = new JSONObject(bytes.toString("UTF-8"));
			// A file with no timestamp throws here and marks the load FAILED, like unparsable
			// JSON.
			timestamp = json.getLong("timestamp");
			state = JobState.FINISHED;
		} catch (JSONException e) {
			state = JobState.FAILED;
		} finally {
			// The stream is closed whatever happens; an IOException from a read reaches the caller
			// with the state still RUNNING.
			in.close();
		}
	}

	/**
	 * The playlist that load read, or null when it read none.
	 */
	Playlist getPlaylist(Context context)
	{
		if (json == null) {
			return null;
		}
		// Every key is required: a missing one makes the whole read fail, marks the store FAILED
		// and returns null.
		try {
			JSONArray tracks = json.getJSONArray("tracks");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				AudioItemBuilder builder = new AudioItemBuilder();
				builder.id = track.getString("id");
				builder.url = track.getString("url");
				builder.title = track.getString("title");
				// The source type is stored by enum name, as save writes it; an unknown name makes
				// valueOf throw IllegalArgumentException, which is not caught here.
				builder.sourceType = SourceType.valueOf(track.getString("sourceType"));
				// The stored description becomes the item's subtitle and the type its tag,
				// mirroring the keys save writes.
				builder.subtitle = track.getString("description");
				builder.tag = track.getString("type");
				items.add(builder.build());
			}
			return new Playlist(json.getString("id"), json.getString("name"),
					json.getString("description"), json.getString("owner"), items);
		} catch (JSONException e) {
			state = JobState.FAILED;
			return null;
		}
	}

	void save(Context context, String fileName) throws IOException
	{
		state = JobState.RUNNING;
		String text;
		try {
			JSONArray tracks = new JSONArray();
			// Needs the playlist given to the constructor.
			for (AudioItem item : playlist.items) {
				tracks.put(new JSONObject()
						.put("id", item.id)
						.put("url", item.url)
						.put("title", item.title)
						.put("sourceType", item.sourceType.name())
						.put("description", item.subtitle)
						.put("type", item.tag));
			}
			// The timestamp is the time of saving, which load later reads back into timestamp.
			text = new JSONObject()
					.put("timestamp", System.currentTimeMillis())
					.put("id", playlist.id)
					.put("name", playlist.name)
					.put("description", playlist.description)
					.put("owner", playlist.ownerClassName)
					.put("tracks", tracks)
					.toString();
		} catch (JSONException e) {
			// A JSON error fails the save before the file is opened, so any earlier file of this
			// name stays as it was.
			state = JobState.FAILED;
			throw new IOException(e);
		}
		// MODE_PRIVATE replaces any earlier file of this name.
		FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		// FINISHED is set only after the bytes are written and the stream closed; a write error
		// leaves the state RUNNING.
		state = JobState.FINISHED;
	}

	boolean isPending()
	{
		return state == JobState.PENDING;
	}

	boolean isRunning()
	{
		return state == JobState.RUNNING;
	}

	boolean isCancelled()
	{
		return state == JobState.CANCELLED;
	}

	boolean isFailed()
	{
		return state == JobState.FAILED;
	}
}
