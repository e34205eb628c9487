/*
 * Static helpers that set up a screen's action bar from the screen's place in the dashboard list.
 * getThemeId finds that place by matching the activity's class name, getAppTitle turns it into a
 * title, and applyTheme or applyActionBarTheme put that title on the bar. handleOptionsItem routes
 * the home and About menu items, and getParentName reads the parent that the manifest declares for
 * the activity.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the dashboard and the audio screens. A screen's theme id is its
 * position in R.array.activity_000_classes, which also picks its title in
 * R.array.activity_000_titles; -1 means the screen is not on the dashboard.
 */
final class ActionBarHelper
{
	/**
	 * Compares the runtime class's fully qualified name with each entry, so a subclass or a name
	 * without its package never matches. The first match wins. Example: a class listed at index 2
	 * returns 2, and a class not listed returns -1.
	 */
	static int getThemeId(Context context)
	{
		String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
		String name = context.getClass().getName();
		for (int i = 0; i < classes.length; i++) {
			if (name.equals(classes[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The screen's dashboard title, or the app name for a screen that has none.
	 */
	static String getAppTitle(Context context, int themeId)
	{
		String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		// Checks both ends, so -1 or an index past the end of the titles array falls back to the
		// app name.
		if (themeId >= 0 && themeId < titles.length) {
			return titles[themeId];
		}
		return context.getString(R.string.app_name);
	}

	static void setupHomeButton(ActionBar actionBar, boolean showHome, boolean homeAsUp)
	{
		// The home icon shows whenever up navigation is on, even if showHome is false. Only
		// homeAsUp makes it clickable.
		actionBar.setDisplayShowHomeEnabled(showHome || homeAsUp);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		actionBar.setHomeButtonEnabled(homeAsUp);
	}

	static void setTitle(ActionBar actionBar, String title)
	{
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(title);
	}

	static void applyTheme(Activity activity, ActionBar actionBar, int themeId)
	{
		// A screen that is not on the dashboard keeps the title it already has.
		if (themeId >= 0) {
			setTitle(actionBar, getAppTitle(activity, themeId));
		}
	}

	/**
	 * Applies the theme again when a screen comes back to the front.
	 */
	static void applyActionBarTheme(ActionBar actionBar, int themeId)
	{
		if (actionBar != null && themeId >= 0) {
			setTitle(actionBar, getAppTitle(actionBar.getThemedContext(), themeId));
		}
	}

	/**
	 * Home goes up to the dashboard and About shows dialog 0, which every screen builds as the
	 * About dialog.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item)
	{
		switch (item.getItemId()) {
		case android.R.id.home:
			activity.startActivity(Dashboard_000.createIntent(activity));
			return true;
		case R.id.about:
			activity.showDialog(0);
			return true;
		default:
			return false;
		}
	}

	/**
	 * The parent activity named in the manifest, or null.
	 */
	static String getParentName(Activity activity)
	{
		try {
			return activity.getPackageManager().getActivityInfo(
					new ComponentName(activity, activity.getClass()), 0).parentActivityName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
