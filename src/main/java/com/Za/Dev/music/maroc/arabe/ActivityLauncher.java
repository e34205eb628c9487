/*
 * Starts an activity by class name. A bare name is given the app's package as a prefix, and the
 * display name travels as the EXTRA_TITLE extra.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.Activity;
import android.content.Intent;

final class ActivityLauncher
{
	/**
	 * Starts the named activity; a simple class name is taken from this package.
	 */
	static void launch(Activity activity, String className, String displayName)
	{
		if (className.indexOf('.') < 0) {
			className = activity.getPackageName() + "." + className;
		}
		Intent intent = new Intent();
		intent.setClassName(activity, className);
		intent.putExtra(Intent.EXTRA_TITLE, displayName);
		activity.startActivity(intent);
	}
}
