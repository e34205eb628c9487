/*
 * Immutable holder of a track's tags and the source they came from, read only through getters. One
 * shared EMPTY instance, with every field "", stands for unreadable tags. TrackInfoCallback
 * receives that same instance on failure, so callers can detect it by identity.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * A track's tags, and the URL or path they were read from.
 */
final class TrackInfo
{
	private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "");

	private final String url;
	private final String artist;
	private final String album;
	private final String year;
	private final String genre;

	TrackInfo(String url, String artist, String album, String year, String genre)
	{
		this.url = url;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.genre = genre;
	}

	/**
	 * The shared info of a track whose tags could not be read.
	 */
	static TrackInfo empty()
	{
		return EMPTY;
	}

	String getUrl()
	{
		return url;
	}

	String getArtist()
	{
		return artist;
	}

	String getAlbum()
	{
		return album;
	}

	String getYear()
	{
		return year;
	}

	String getGenre()
	{
		return genre;
	}
}
