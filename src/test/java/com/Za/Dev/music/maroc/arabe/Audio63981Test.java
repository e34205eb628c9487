/*
 * Robolectric test that opens Audio63981 from dashboard cell 4 and checks its "Amazigh" title,
 * three rows and row 2's texts. It taps row 1 and runs the service. It checks the Playing state,
 * the current item, the "0:03" total, the visible pause button and row 1's playing icon.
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
public class Audio63981Test {
	/**
	 * Reads any TextView's text for the row and screen assertions.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void opensFromItsCellListsItsTracksAndPlaysOne() throws Exception {
		BoundServices services = BoundServices.start();
		Audio63981 screen = services.open(4, Audio63981.class).get();

		assertEquals("Amazigh", screen.getSupportActionBar().getTitle());
		ListView list = screen.getListView();
		assertEquals(3, list.getCount());
		assertEquals("Amazigh three", text(list.getChildAt(2).findViewById(android.R.id.text1)));
		assertEquals("Amazigh three, a bundled track", text(list.getChildAt(2).findViewById(android.R.id.text2)));

		list.performItemClick(list.getChildAt(1), 1, 1);
		services.run();
		assertEquals(PlaybackState.Playing, services.audio.getState());
		assertEquals("Amazigh two", services.audio.getCurrentItem().getTitle());
		assertEquals("Amazigh two", text(screen.findViewById(R.id.track_title)));
		assertEquals("0:03", text(screen.findViewById(R.id.time_total)));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(android.R.id.icon).getVisibility());
	}
}
