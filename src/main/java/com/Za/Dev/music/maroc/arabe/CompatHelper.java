/*
 * Answers whether an ad banner may be shown on the given activity, and the answer is always no.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.Activity;

final class CompatHelper
{
	/**
	 * The app shows no ad banner.
	 */
	static boolean canShowBanner(Activity activity)
	{
		return false;
	}
}
