/*
 * Checks the screen behind dashboard cell 6 end to end with Robolectric. BoundServices opens the
 * screen and checks its title and its three rows. It then taps the second row and, once the
 * started services have run, expects the AudioService to be playing that track and the screen to
 * show its title and a visible pause control.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio63985Test {
	/**
	 * Reads the text of the child view with the given id in a row, so a row's title (text1) and
	 * description (text2) can be compared as plain strings.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void opensFromItsCellListsItsTracksAndPlaysOne() throws Exception {
		BoundServices services = BoundServices.start();
		Audio63985 screen = services.open(6, Audio63985.class).get();

		assertEquals("Classics", screen.getSupportActionBar().getTitle());
		ListView list = screen.getListView();
		assertEquals(3, list.getCount());
		// Asking the adapter for position 2 with no recycled view builds the third row afresh,
		// independent of which rows the ListView has laid out.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("Classic three", text(row, android.R.id.text1));
		assertEquals("Classic three, a bundled track", text(row, android.R.id.text2));

		// Tapping position 1 only sends a play intent; services.run() must deliver it to the
		// AudioService before the state and the current item can be "Playing" and "Classic two".
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		services.run();
		assertEquals(PlaybackState.Playing, services.audio.getState());
		assertEquals("Classic two", services.audio.getCurrentItem().getTitle());
		assertEquals("Classic two", ((TextView) screen.findViewById(R.id.track_title)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
	}
}
