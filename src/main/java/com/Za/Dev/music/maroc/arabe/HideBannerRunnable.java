/*
 * Defers starting an animation on a view until the runnable is run, for example when posted to a
 * handler.
 */
package com.Za.Dev.music.maroc.arabe;

import android.view.View;
import android.view.animation.Animation;

/**
 * Starts the banner's slide-out animation.
 */
final class HideBannerRunnable implements Runnable
{
	private final View view;
	private final Animation animation;

	HideBannerRunnable(View view, Animation animation)
	{
		this.view = view;
		this.animation = animation;
	}

	@Override
	public void run()
	{
		// Starts the animation on the view given to the constructor.
		view.startAnimation(animation);
	}
}
