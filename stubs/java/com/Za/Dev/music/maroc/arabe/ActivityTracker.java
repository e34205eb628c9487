/*
 * Each lifecycle hook takes its arguments and returns without effect.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the app's analytics tracker, which can't be had here: every lifecycle call is
 * taken and nothing is reported.
 */
final class ActivityTracker
{
	static void onCreate(Activity activity) {}
	static void onStart(Activity activity) {}
	static void onRestart() {}
	static void onResume(Activity activity) {}
	static void onPause(Activity activity) {}
	static void onStop(Activity activity) {}
	static void onDestroy(Activity activity) {}
	static void onBackPressed(Activity activity) {}
	static void attachToRootView(Activity activity, LinearLayout rootView) {}
}
