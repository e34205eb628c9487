/*
 * Immutable value holding the numbers a stream server reports and its current song. It is built
 * once through the constructor and read only through getters. One shared EMPTY instance stands for
 * an unreadable status. Callers compare against it by identity, as StreamInfoCallback does with
 * !=, so a fresh all-zero instance would not be treated as empty.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * A live stream's status as its server reports it: online or not, the listeners now (all and
 * unique), their peak, the server's maximum, the bitrate in kbit/s and the song playing.
 */
final class StreamMetadata
{
	/**
	 * Every count is zero and both strings are empty, so it reads as offline with no song.
	 */
	private static final StreamMetadata EMPTY = new StreamMetadata("", 0, 0, 0, 0, 0, 0, "");

	private final String url;
	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	/**
	 * Parameters follow the comma-separated status line. For example, 5,1,9,32,4,128,Ya rayah
	 * gives 5 current listeners, status 1, peak 9, max 32, 4 unique listeners, 128 kbit/s and the
	 * song "Ya rayah".
	 */
	StreamMetadata(String url, int currentListeners, int status, int peakListeners,
			int maxListeners, int uniqueListeners, int bitrate, String songTitle)
	{
		this.url = url;
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle;
	}

	/**
	 * The shared metadata of a stream whose status could not be read.
	 */
	static StreamMetadata empty()
	{
		return EMPTY;
	}

	/** The stream's URL. */
	String getUrl()
	{
		return url;
	}

	/** 1 when the stream is on the air, 0 when not. */
	int getStatus()
	{
		return status;
	}

	boolean isOnline()
	{
		return status != 0;
	}

	int getCurrentListeners()
	{
		return currentListeners;
	}

	int getUniqueListeners()
	{
		return uniqueListeners;
	}

	int getPeakListeners()
	{
		return peakListeners;
	}

	int getMaxListeners()
	{
		return maxListeners;
	}

	int getBitrate()
	{
		return bitrate;
	}

	/** Never null; "" when none is playing. */
	String getSongTitle()
	{
		return songTitle;
	}
}
