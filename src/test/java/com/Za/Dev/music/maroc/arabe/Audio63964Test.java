/*
 * Robolectric test that opens Audio63964 from dashboard cell 1 and checks its "Rai" title and
 * three rows. It taps row 1 and, after services.run() lets the service act, checks that the
 * service plays "Rai two". It also checks that the screen shows that title and the 3000 ms total
 * as "0:03".
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio63964Test {
	@Test
	public void opensFromItsCellListsItsTracksAndPlaysOne() throws Exception {
		BoundServices services = BoundServices.start();
		Audio63964 activity = services.open(1, Audio63964.class).get();
		assertEquals("Rai", activity.getSupportActionBar().getTitle());
		ListView list = activity.getListView();
		assertEquals(3, list.getCount());
		assertEquals("Rai download", ((TextView) list.getChildAt(2).findViewById(android.R.id.text1)).getText().toString());

		list.performItemClick(list.getChildAt(1), 1, 1);
		services.run();
		assertTrue(services.audio.isPlaying());
		assertEquals("Rai two", services.audio.getCurrentItem().getTitle());
		assertEquals("Rai two", ((TextView) activity.findViewById(R.id.track_title)).getText().toString());
		assertEquals("0:03", ((TextView) activity.findViewById(R.id.time_total)).getText().toString());
	}
}
