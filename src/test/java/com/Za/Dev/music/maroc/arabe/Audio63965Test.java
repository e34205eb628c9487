/*
 * Robolectric test that opens Audio63965 from dashboard cell 2 and checks its "Gnawa" title, three
 * rows and row 2's title and description. It taps row 1 and runs the service. It then checks the
 * Playing state, the current item and labels, the "0:03" total, and that row 1's playing icon is
 * visible.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio63965Test {
	/**
	 * Reads any TextView's text, so a row's text1 and text2 and the screen's labels share one
	 * helper.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void opensFromItsCellListsItsTracksAndPlaysOne() throws Exception {
		BoundServices services = BoundServices.start();
		// Robolectric counts AudioService's bind of the cache as a start, which Android never sends.
		Audio63965 screen = services.open(2, Audio63965.class).get();

		assertEquals("Gnawa", screen.getSupportActionBar().getTitle());
		ListView list = screen.getListView();
		assertEquals(3, list.getCount());
		assertEquals("Gnawa three", text(list.getChildAt(2).findViewById(android.R.id.text1)));
		assertEquals("Gnawa three, a bundled track", text(list.getChildAt(2).findViewById(android.R.id.text2)));

		list.performItemClick(list.getChildAt(1), 1, 1);
		services.run();
		assertEquals(PlaybackState.Playing, services.audio.getState());
		assertEquals("Gnawa two", services.audio.getCurrentItem().getTitle());
		assertEquals("Gnawa two", text(screen.findViewById(R.id.track_title)));
		assertEquals("0:03", text(screen.findViewById(R.id.time_total)));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(android.R.id.icon).getVisibility());
	}
}
