/*
 * Collects tracks from four parallel string arrays into AudioItem objects, then build wraps them
 * with the chosen id, name, description, owner, order and repeat mode in a Playlist. A volatile
 * JobState is shared by the thread running addTracks and any thread calling cancel: addTracks
 * moves PENDING to RUNNING, its loops stop once the state leaves RUNNING, and build returns null
 * after CANCELLED or FAILED and otherwise marks FINISHED. Callers run the setters first, then
 * setTracks or addTracks, then build.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a playlist from a screen's four track arrays. A screen builds its list at once when no
 * track is a remote list; otherwise its playlist manager builds it on a worker thread, fetching
 * each remote list (an M3U file) and adding its entries as tracks. That expansion may be
 * cancelled.
 */
final class PlaylistBuilder
{
	/**
	 * These stay empty strings unless setPath, a setter or the two-argument constructor changes
	 * them.
	 */
	private String id = "";
	private String name = "";
	private String description = "";
	private String ownerClassName = "";
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private final List<AudioItem> items = new ArrayList<AudioItem>();
	/**
	 * Volatile, so a cancel from another thread is seen by the loops in addTracks and
	 * addRemoteList at their next check.
	 */
	private volatile JobState state = JobState.PENDING;

	/**
	 * The context is not kept; every field keeps its default.
	 */
	PlaylistBuilder(Context context)
	{
	}

	PlaylistBuilder(String id, String name)
	{
		this.id = id;
		this.name = name;
	}

	/**
	 * The playlist's path, e.g. "Audio63963/playlist_472152_503402_63963": its id, and the asset
	 * folder of its bundled tracks.
	 */
	PlaylistBuilder setPath(String path)
	{
		id = path;
		// The name is the part after the last slash, e.g.
		// "Audio63963/playlist_472152_503402_63963" gives "playlist_472152_503402_63963"; a path
		// with no slash is used whole, since lastIndexOf gives -1.
		name = path.substring(path.lastIndexOf('/') + 1);
		return this;
	}

	PlaylistBuilder setDescription(String description)
	{
		this.description = description;
		return this;
	}

	PlaylistBuilder setOwnerClassName(String ownerClassName)
	{
		this.ownerClassName = ownerClassName;
		return this;
	}

	PlaylistBuilder setLoadPolicy(PlaylistLoadPolicy loadPolicy)
	{
		return this;
	}

	PlaylistBuilder setPlayOrder(PlayOrder playOrder)
	{
		this.playOrder = playOrder;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId,
			int descriptionsResId, int trackTypesResId)
	{
		Resources res = context.getResources();
		// Every array is indexed up to the length of the files array, so the other three must be
		// at least that long.
		return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId));
	}

	/**
	 * Adds one track for each entry of the four parallel arrays. An entry of type "playlist" is
	 * fetched and adds the tracks it lists.
	 */
	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes)
	{
		// Only a PENDING builder becomes RUNNING, so after a cancel or a failure the loop below
		// never starts, and a later call adds tracks only while the state is still RUNNING.
		if (isPending()) {
			state = JobState.RUNNING;
		}
		for (int i = 0; i < files.length && isRunning(); i++) {
			// Types are trimmed before matching, so whitespace around a type in the resource still
			// picks the right kind.
			String type = trackTypes[i].trim();
			if (AudioItemPlayerType.PLAYLIST.equals(type)) {
				addRemoteList(files[i], descriptions[i]);
			} else {
				items.add(createItem(files[i], titles[i], descriptions[i], AudioItemPlayerType.parse(type)));
			}
		}
		return this;
	}

	private static AudioItem createItem(String file, String title, String description, AudioItemPlayerType type)
	{
		AudioItemBuilder builder = new AudioItemBuilder();
		// The file string serves as both id and URL, and the type's name goes into the tag.
		builder.id = file;
		builder.url = file;
		builder.title = title;
		builder.subtitle = description;
		builder.tag = type.name();
		// Assets get ASSET and anything without "://" counts as a local FILE; a URL with a scheme
		// keeps the builder's default source type.
		if (type == AudioItemPlayerType.ASSET) {
			builder.sourceType = SourceType.ASSET;
		} else if (file.indexOf("://") < 0) {
			builder.sourceType = SourceType.FILE;
		}
		return builder.build();
	}

	/**
	 * Reads an M3U list: each "#EXTINF:seconds,title" line names the entry that follows, and a
	 * length of -1 marks a live stream. The list's description goes with each of its tracks.
	 */
	private void addRemoteList(String url, String description)
	{
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 15 seconds, so a server that doesn't answer ends in an IOException
			// instead of holding the worker thread.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				String title = "";
				AudioItemPlayerType type = AudioItemPlayerType.FILE;
				// Cancel is checked before each line, so a cancel stops reading mid-list; the
				// tracks added so far stay, but build returns null anyway.
				for (String line = reader.readLine(); line != null && !isCancelled(); line = reader.readLine()) {
					line = line.trim();
					if (line.startsWith("#EXTINF:")) {
						int comma = line.indexOf(',');
						// The length lies between the 8-character "#EXTINF:" prefix and the first
						// comma, e.g. "#EXTINF:-1,Radio" gives length "-1" and title "Radio"; with
						// no comma the whole rest is the length and the title is empty.
						String length = comma < 0 ? line.substring(8) : line.substring(8, comma);
						type = length.trim().equals("-1") ? AudioItemPlayerType.STREAM : AudioItemPlayerType.FILE;
						title = comma < 0 ? "" : line.substring(comma + 1).trim();
					} else if (line.length() > 0 && !line.startsWith("#")) {
						// Each entry is resolved against the list's own URL, so a relative entry
						// points into the list's folder and an absolute URL stays as written.
						items.add(createItem(new URL(new URL(url), line).toString(), title, description, type));
						// Title and type reset after each entry, so an entry with no #EXTINF line
						// before it gets an empty title and the FILE type.
						title = "";
						type = AudioItemPlayerType.FILE;
					}
				}
			} finally {
				// Closed in finally so that a read error still releases the reader and the
				// connection.
				reader.close();
				connection.disconnect();
			}
		} catch (IOException e) {
			// The list can't be had now, so the playlist can't be built.
			if (!isCancelled()) {
				// FAILED also ends the loop in addTracks, which runs only while RUNNING.
				state = JobState.FAILED;
			}
		}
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

	void cancel()
	{
		state = JobState.CANCELLED;
	}

	/**
	 * The playlist, or null when the build was cancelled or a remote list could not be fetched.
	 */
	Playlist build()
	{
		// A builder on which addTracks never ran is still PENDING and builds a playlist with no
		// tracks.
		if (isCancelled() || state == JobState.FAILED) {
			return null;
		}
		// FINISHED makes isRunning false, so a later addTracks adds nothing.
		state = JobState.FINISHED;
		Playlist playlist = new Playlist(id, name, description, ownerClassName, items);
		playlist.setPlayOrder(playOrder);
		playlist.setRepeatMode(repeatMode);
		return playlist;
	}
}
