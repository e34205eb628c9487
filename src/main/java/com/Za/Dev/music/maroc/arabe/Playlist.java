/*
 * Holds a screen's tracks, a current index and the playback settings. order maps each position in
 * play to an item index: the constructor and SEQUENTIAL make it the identity, and shuffle redraws
 * it around the current track. moveToNext and moveToPrevious step through it by position rather
 * than by row, wrapping as the repeat mode says. The identity checks tell versions of one playlist
 * apart by their id.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks, with the current track and how the list plays. The rows keep their
 * order; shuffling changes only the order in which the tracks play.
 */
public final class Playlist
{
	/**
	 * Shared by every playlist for shuffling.
	 */
	private static final Random random = new Random();

	final String id;
	final String name;
	final String description;
	final String ownerClassName;
	final List<AudioItem> items;
	/** Play order: the track indexes in the order they play. */
	int[] order;
	/**
	 * -1 means there is no current track.
	 */
	private int currentIndex = -1;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlaybackState playbackState = PlaybackState.Stopped;

	Playlist(String id, String name, String description, String ownerClassName, List<AudioItem> items)
	{
		this.id = id;
		this.name = name;
		this.description = description;
		this.ownerClassName = ownerClassName;
		this.items = items;
		// order's length is fixed to the item count here.
		order = new int[items.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
	}

	/**
	 * True when the screen's track types name a remote list, which its playlist manager must
	 * expand before the tracks are known.
	 */
	static boolean isExpandable(Context context, int trackTypesResId, int trackFilesResId)
	{
		Resources res = context.getResources();
		String[] types = res.getStringArray(trackTypesResId);
		String[] files = res.getStringArray(trackFilesResId);
		// Types and files are paired by index, stopping at the shorter array; spaces around a type
		// are ignored.
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (AudioItemPlayerType.PLAYLIST.equals(types[i].trim())) {
				return true;
			}
		}
		return false;
	}

	String getId()
	{
		return id;
	}

	String getName()
	{
		return name;
	}

	String getDescription()
	{
		return description;
	}

	/**
	 * The asset folder that holds the playlist's bundled tracks: its path, which is its id.
	 */
	String getFolder()
	{
		return id;
	}

	int size()
	{
		return items.size();
	}

	AudioItem getItem(int index)
	{
		return items.get(index);
	}

	/**
	 * The key under which the cache keeps the track at index.
	 */
	String getTrackKey(int index)
	{
		// The item's URI is the key, so two rows with one URI share a cached entry.
		return items.get(index).getUri();
	}

	boolean isValidIndex(int index)
	{
		return index >= 0 && index < items.size();
	}

	int getCurrentIndex()
	{
		return currentIndex;
	}

	void setCurrentIndex(int index)
	{
		currentIndex = index;
	}

	boolean isCurrentIndex(int index)
	{
		// -1 never counts as current, even while currentIndex is -1.
		return index != -1 && index == currentIndex;
	}

	AudioItem getCurrentItem()
	{
		return isValidIndex(currentIndex) ? items.get(currentIndex) : null;
	}

	int indexOf(AudioItem item)
	{
		for (int i = 0; i < items.size(); i++) {
			// Matches with AudioItem.isSame and returns the first match, or -1.
			if (AudioItem.isSame(items.get(i), item)) {
				return i;
			}
		}
		return -1;
	}

	int indexOfUri(String uri)
	{
		for (int i = 0; i < items.size(); i++) {
			// The first exact URI match, or -1 when none matches.
			if (items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	PlayOrder getPlayOrder()
	{
		return playOrder;
	}

	/**
	 * SEQUENTIAL puts the play order back to the rows' order; SHUFFLE keeps the order until
	 * shuffle() is called.
	 */
	void setPlayOrder(PlayOrder playOrder)
	{
		this.playOrder = playOrder;
		if (playOrder == PlayOrder.SEQUENTIAL) {
			for (int i = 0; i < order.length; i++) {
				order[i] = i;
			}
		}
	}

	RepeatMode getRepeatMode()
	{
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
	}

	PlaybackState getPlaybackState()
	{
		return playbackState;
	}

	void setPlaybackState(PlaybackState playbackState)
	{
		this.playbackState = playbackState;
	}

	/**
	 * Draws a new play order. The current track comes first, so it keeps playing and the others
	 * follow it in random order.
	 */
	void shuffle()
	{
		// Every index but the current one; with no valid current track, all of them.
		List<Integer> rest = new ArrayList<Integer>();
		for (int i = 0; i < items.size(); i++) {
			if (i != currentIndex) {
				rest.add(i);
			}
		}
		Collections.shuffle(rest, random);
		int next = 0;
		// With 4 items and current 2, order becomes 2 followed by 0, 1 and 3 in random order.
		if (isValidIndex(currentIndex)) {
			order[next++] = currentIndex;
		}
		for (int index : rest) {
			order[next++] = index;
		}
	}

	boolean hasSameOrder(Playlist other)
	{
		// Compares the arrays element by element, so two different playlists with equal orders
		// also match.
		return other != null && java.util.Arrays.equals(order, other.order);
	}

	/**
	 * Moves to the track that plays after the current one. At the end of a track ONE_TRACK
	 * repeats it; after the last track the list starts again when the user asks or with
	 * ALL_TRACKS, and otherwise it has ended.
	 *
	 * @return false when the list has ended; the current track is then left as it was
	 */
	boolean moveToNext(AdvanceReason reason)
	{
		if (items.isEmpty()) {
			return false;
		}
		// ONE_TRACK repeats only on an automatic advance; any other reason moves on.
		if (reason == AdvanceReason.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
				&& isValidIndex(currentIndex)) {
			return true;
		}
		// With no current track positionOf gives -1, so the next position is 0 and play starts at
		// the first track in the play order.
		int position = positionOf(currentIndex) + 1;
		if (position == order.length) {
			// With 3 tracks at position 2, an automatic advance under OFF returns false; under
			// ALL_TRACKS, or for any other reason, it wraps to position 0.
			if (reason == AdvanceReason.AUTOMATIC && repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = order[position];
		return true;
	}

	/**
	 * Moves to the track that plays before the current one, from the first to the last.
	 */
	void moveToPrevious()
	{
		if (items.isEmpty()) {
			return;
		}
		// No current track gives -2, which wraps to the last track, as stepping back from the
		// first does.
		int position = positionOf(currentIndex) - 1;
		if (position < 0) {
			position = order.length - 1;
		}
		currentIndex = order[position];
	}

	/** Where index stands in the play order, -1 for none. */
	private int positionOf(int index)
	{
		// A linear search through the play order.
		for (int i = 0; i < order.length; i++) {
			if (order[i] == index) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The same playlist, in this or another version (the seed, the expanded or a reloaded list):
	 * versions keep their playlist's id.
	 */
	boolean isSamePlaylist(Playlist other)
	{
		return other != null && id.equals(other.id);
	}

	boolean isSameInstance(Playlist other)
	{
		// Object identity, unlike isSamePlaylist, which compares ids.
		return this == other;
	}

	/**
	 * Another version of this same playlist, which a screen adopts from the service.
	 */
	boolean differsFrom(Playlist other)
	{
		// False for the very same object and for a playlist with another id.
		return isSamePlaylist(other) && this != other;
	}
}
