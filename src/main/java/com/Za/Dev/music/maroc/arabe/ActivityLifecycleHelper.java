/*
 * Holds no state. The constructor, resume and release all do nothing, so they can be called in any
 * order.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.Activity;

/**
 * The dashboard's lifecycle hook. The grid keeps its cells across a pause, so nothing needs
 * doing on resume or release.
 */
class ActivityLifecycleHelper
{
	ActivityLifecycleHelper(Activity activity)
	{
	}

	void resume(Activity activity)
	{
	}

	void release()
	{
	}
}
