/*
 * The three playable track types, with parse turning a loosely written type name into a constant.
 */
package com.Za.Dev.music.maroc.arabe;

import java.util.Locale;

/**
 * A track's type, named in lower case by the R.array.AudioNNNNN_track_types entries: "asset" (a
 * file in the playlist's asset folder), "file" (a file path or an audio file's URL) or "stream"
 * (a live stream's URL). The fourth entry type, "playlist", is a remote list that
 * PlaylistBuilder expands into tracks of these types.
 */
enum AudioItemPlayerType
{
	ASSET, FILE, STREAM;

	static final String PLAYLIST = "playlist";

	static AudioItemPlayerType parse(String type)
	{
		// Example: " Stream " is trimmed and upper-cased to "STREAM"; "playlist" matches no
		// constant and throws IllegalArgumentException. Locale.US keeps the case mapping the same
		// on every device locale.
		return valueOf(type.trim().toUpperCase(Locale.US));
	}

	boolean isLiveStream()
	{
		return this == STREAM;
	}
}
