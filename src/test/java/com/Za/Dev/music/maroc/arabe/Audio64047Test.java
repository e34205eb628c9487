/*
 * Checks the screen behind dashboard cell 9, a two-row list of bundled tracks. It asserts the
 * title and the second row's texts, taps that row, runs the services and expects "Sufi two" to
 * play, with its title shown, a 0:03 total and its row icon visible.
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
public class Audio64047Test {
	/**
	 * Casts the given view to a TextView and returns its text as a String.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void opensFromItsCellListsItsTracksAndPlaysOne() throws Exception {
		BoundServices services = BoundServices.start();
		Audio64047 screen = services.open(9, Audio64047.class).get();

		assertEquals("Sufi", screen.getSupportActionBar().getTitle());
		ListView list = screen.getListView();
		assertEquals(2, list.getCount());
		// Row 1 is the second and last of the two rows. getChildAt needs it laid out, which setup
		// has done.
		assertEquals("Sufi two", text(list.getChildAt(1).findViewById(android.R.id.text1)));
		assertEquals("Sufi two, a bundled track", text(list.getChildAt(1).findViewById(android.R.id.text2)));

		// The click queues a play intent; services.run() hands it to the AudioService so the state
		// below is Playing.
		list.performItemClick(list.getChildAt(1), 1, 1);
		services.run();
		assertEquals(PlaybackState.Playing, services.audio.getState());
		assertEquals("Sufi two", services.audio.getCurrentItem().getTitle());
		assertEquals("Sufi two", text(screen.findViewById(R.id.track_title)));
		// Follows from the 3000 ms duration BoundServices gives every source.
		assertEquals("0:03", text(screen.findViewById(R.id.time_total)));
		// The playing row shows its icon.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(android.R.id.icon).getVisibility());
	}
}
