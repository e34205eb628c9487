/*
 * Scrolls the given ScrollView to the vertical offset saved in the activity's trackInfoScrollY,
 * with the horizontal offset at zero.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable
{
	final Audio63981 activity;
	final ScrollView scrollView;
	
	ScrollToRunnable(Audio63981 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run()
	{
		scrollView.scrollTo( 0, activity.trackInfoScrollY );
	}
};
