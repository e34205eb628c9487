/*
 * Returns false once finish() has been called on the activity, so callers skip the animation.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.Activity;

final class AnimationHelper
{
	/**
	 * A banner slides only while its activity is still running.
	 */
	static boolean canAnimate(Activity activity)
	{
		return !activity.isFinishing();
	}
}
