/*
 * Checks the screen behind dashboard cell 8, a list of three station entries. It asserts the title
 * and row texts, then taps the second row, runs the services and expects "Jingle" to play with a
 * 0:03 total and a visible icon on the tapped row.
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
public class Audio64044Test {
	/**
	 * Casts the given view to a TextView and returns its text as a String.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void opensFromItsCellListsItsTracksAndPlaysOne() throws Exception {
		BoundServices services = BoundServices.start();
		Audio64044 screen = services.open(8, Audio64044.class).get();
		ListView list = screen.getListView();

		assertEquals("Live radio", screen.getSupportActionBar().getTitle());
		assertEquals(3, list.getCount());
		// getChildAt reads the rows the ListView has laid out, so rows 0 and 2 must be on screen
		// after setup.
		assertEquals("Station one", text(list.getChildAt(0).findViewById(android.R.id.text1)));
		assertEquals("Radio show, downloaded from the station", text(list.getChildAt(2).findViewById(android.R.id.text2)));

		// Position 1 is "Jingle". The play intent takes effect only after services.run() passes it
		// to the AudioService.
		list.performItemClick(list.getChildAt(1), 1, 1);
		services.run();
		assertEquals(PlaybackState.Playing, services.audio.getState());
		assertEquals("Jingle", services.audio.getCurrentItem().getTitle());
		assertEquals("Jingle", text(screen.findViewById(R.id.track_title)));
		// BoundServices gives every source 3000 ms, shown as "0:03".
		assertEquals("0:03", text(screen.findViewById(R.id.time_total)));
		// The icon on the tapped row becomes visible once its track plays.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(android.R.id.icon).getVisibility());
	}
}
