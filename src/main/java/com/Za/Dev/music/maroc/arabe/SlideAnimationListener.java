/*
 * Animation listener that sets its view to GONE when the animation ends, so the view stops taking
 * layout space once it has slid away; start and repeat events do nothing.
 */
package com.Za.Dev.music.maroc.arabe;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the banner once it has slid out.
 */
final class SlideAnimationListener implements Animation.AnimationListener
{
	private final View view;

	SlideAnimationListener(View view)
	{
		this.view = view;
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		view.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
}
