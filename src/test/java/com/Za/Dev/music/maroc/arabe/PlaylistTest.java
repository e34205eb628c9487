/*
 * Builds playlists from a screen's four resource arrays through PlaylistBuilder and checks item
 * kinds, expandability, shuffle and repeat navigation. build fixes sequential order and repeat
 * off, so each test starts from the same rules and changes only what it examines.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * The ints are resource ids of the files, titles, descriptions and track types arrays, in that
	 * order; the folder stays the 63980 one whatever arrays are passed.
	 */
	private Playlist build(int files, int titles, int descriptions, int types) {
		return new PlaylistBuilder(RuntimeEnvironment.getApplication())
				.setPath("Audio63980/playlist_472152_503402_63980")
				.setTracks(RuntimeEnvironment.getApplication(), files, titles, descriptions, types)
				.setPlayOrder(PlayOrder.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF)
				.build();
	}

	private Playlist screen63980() {
		return build(R.array.Audio63980_track_files, R.array.Audio63980_track_titles,
				R.array.Audio63980_track_descriptions, R.array.Audio63980_track_types);
	}

	@Test
	public void builderMakesAScreensPlaylistFromItsArrays() {
		Playlist playlist = screen63980();
		// Screen 63980 is expected to hold three tracks, with a bundled asset at index 0 and a
		// live stream at index 2.
		assertEquals(3, playlist.size());
		assertEquals("Audio63980/playlist_472152_503402_63980", playlist.getFolder());
		AudioItem asset = playlist.getItem(0);
		assertEquals("track1.mp3", asset.getUri());
		assertEquals("Andalusian one", asset.getTitle());
		assertTrue(asset.isAsset());
		assertFalse(asset.isCacheable());
		AudioItem stream = playlist.getItem(2);
		assertTrue(stream.getTrackType().isLiveStream());
		assertTrue(stream.showsUri());
		assertFalse(stream.isCacheable());
		// isExpandable is judged from the types and files arrays alone: 63980 has nothing to
		// expand, while 64020 does, which the EXPAND tests rely on.
		assertFalse(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
				R.array.Audio63980_track_types, R.array.Audio63980_track_files));
		assertTrue(Playlist.isExpandable(RuntimeEnvironment.getApplication(),
				R.array.Audio64020_track_types, R.array.Audio64020_track_files));
	}

	@Test
	public void aDownloadableFileIsCacheable() {
		Playlist playlist = build(R.array.Audio63964_track_files, R.array.Audio63964_track_titles,
				R.array.Audio63964_track_descriptions, R.array.Audio63964_track_types);
		// Index 2 of screen 63964 is a URI source, which is expected to be cacheable, unlike an
		// asset or a live stream.
		assertTrue(playlist.getItem(2).isCacheable());
		assertEquals(SourceType.URI, playlist.getItem(2).getSourceType());
	}

	@Test
	public void shuffleKeepsTheCurrentTrackAndPlaysEachOnce() {
		Playlist playlist = build(R.array.Audio63963_track_files, R.array.Audio63963_track_titles,
				R.array.Audio63963_track_descriptions, R.array.Audio63963_track_types);
		// The index is set before shuffling to check that shuffle keeps the current track in
		// place.
		playlist.setCurrentIndex(1);
		playlist.setPlayOrder(PlayOrder.SHUFFLE);
		playlist.shuffle();
		assertEquals(1, playlist.getCurrentIndex());
		Set<Integer> played = new HashSet<Integer>();
		played.add(playlist.getCurrentIndex());
		// With repeat off, moveToNext returns false once every track has played, which ends the
		// loop; an index visited twice makes add return false and fails the test.
		while (playlist.moveToNext(AdvanceReason.AUTOMATIC)) {
			assertTrue(played.add(playlist.getCurrentIndex()));
		}
		assertEquals(3, played.size());
	}

	@Test
	public void repeatModesDecideWhatFollowsTheEndOfATrack() {
		Playlist playlist = screen63980();
		playlist.setCurrentIndex(2);
		// With repeat off, an automatic advance from the last track returns false and leaves the
		// index unchanged.
		assertFalse(playlist.moveToNext(AdvanceReason.AUTOMATIC));
		assertEquals(2, playlist.getCurrentIndex());
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		// ONE_TRACK replays the same index on an AUTOMATIC advance.
		assertTrue(playlist.moveToNext(AdvanceReason.AUTOMATIC));
		assertEquals(2, playlist.getCurrentIndex());
		// A MANUAL advance still moves on under ONE_TRACK, wrapping from 2 to 0.
		assertTrue(playlist.moveToNext(AdvanceReason.MANUAL));
		assertEquals(0, playlist.getCurrentIndex());
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		playlist.setCurrentIndex(2);
		// ALL_TRACKS wraps from 2 to 0, and moveToPrevious wraps from 0 back to 2.
		assertTrue(playlist.moveToNext(AdvanceReason.AUTOMATIC));
		assertEquals(0, playlist.getCurrentIndex());
		playlist.moveToPrevious();
		assertEquals(2, playlist.getCurrentIndex());
	}
}
