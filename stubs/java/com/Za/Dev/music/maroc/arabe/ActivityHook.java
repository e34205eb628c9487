/*
 * Its one static method takes an activity and returns at once.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.Activity;

/**
 * Stand-in for the app's ads hook, which can't be had here: it attaches nothing.
 */
final class ActivityHook
{
	static void attach(Activity activity) {}
}
