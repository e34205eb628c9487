/*
 * Immutable, parcelable track description, built by AudioItemBuilder or rebuilt from a Parcel. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so the two
 * must change together. The track type and whether the track can be cached are worked out from the
 * tag and sourceType on each call.
 */
package com.Za.Dev.music.maroc.arabe;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The id is the track's file as the playlist names it and never
 * changes; the url is where it is played from, which AudioService may replace with a resolved
 * stream URL. The subtitle holds the track's description and the tag its type
 * (AudioItemPlayerType's name).
 */
public final class AudioItem implements Parcelable
{
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	/**
	 * Built from a builder left at its defaults; empty() always hands out this one instance.
	 */
	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	final String id;
	final String url;
	final String title;
	final SourceType sourceType;
	final String subtitle;
	final String artworkUrl;
	final String tag;
	final int duration;

	AudioItem(AudioItemBuilder builder)
	{
		id = builder.id;
		url = builder.url;
		title = builder.title;
		sourceType = builder.sourceType;
		subtitle = builder.subtitle;
		artworkUrl = builder.artworkUrl;
		tag = builder.tag;
		duration = builder.duration;
	}

	AudioItem(Parcel in)
	{
		id = in.readString();
		url = in.readString();
		title = in.readString();
		// sourceType is stored by its enum name, so renaming a SourceType constant makes valueOf
		// throw when an older parcel is read.
		sourceType = SourceType.valueOf(in.readString());
		subtitle = in.readString();
		artworkUrl = in.readString();
		tag = in.readString();
		duration = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(id);
		out.writeString(url);
		out.writeString(title);
		// sourceType must be set before writing, because its name is what is stored.
		out.writeString(sourceType.name());
		out.writeString(subtitle);
		out.writeString(artworkUrl);
		out.writeString(tag);
		out.writeInt(duration);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * A shared item that matches no track of a playlist.
	 */
	static AudioItem empty()
	{
		return EMPTY;
	}

	/**
	 * Both null, or the same track. Tracks are compared by id, because the url of a playing stream
	 * may have been resolved to another one.
	 */
	static boolean isSame(AudioItem a, AudioItem b)
	{
		if (a == null || b == null) {
			return a == b;
		}
		// Only the ids are compared: two items with different urls but the same id count as the
		// same track.
		return a.id.equals(b.id);
	}

	boolean isSame(AudioItem other)
	{
		return isSame(this, other);
	}

	String getId()
	{
		return id;
	}

	String getUri()
	{
		return url;
	}

	String getTitle()
	{
		return title;
	}

	String getDescription()
	{
		return subtitle;
	}

	/**
	 * The playlists name no artist, album or year: these details stay empty, and the labels that
	 * show them leave them out.
	 */
	String getArtist()
	{
		return "";
	}

	String getAlbum()
	{
		return "";
	}

	String getYear()
	{
		return "";
	}

	SourceType getSourceType()
	{
		return sourceType;
	}

	AudioItemPlayerType getTrackType()
	{
		// The tag must be an exact constant name such as "STREAM"; unlike parse, valueOf does no
		// trimming or case folding, and any other value throws IllegalArgumentException.
		return AudioItemPlayerType.valueOf(tag);
	}

	boolean isAsset()
	{
		return sourceType == SourceType.ASSET;
	}

	/**
	 * A track fetched from a URI may be downloaded into the cache; a live stream has no end to
	 * download.
	 */
	boolean isCacheable()
	{
		// Example: a FILE track from a non-local source is cacheable, while a STREAM track never
		// is, whatever its source.
		return !sourceType.isLocal() && !getTrackType().isLiveStream();
	}

	/**
	 * A live stream's label and share text carry its URL.
	 */
	boolean showsUri()
	{
		return getTrackType().isLiveStream();
	}
}
