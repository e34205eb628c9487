/*
 * Robolectric harness that resolves the package's launcher intent, builds that activity and idles
 * the main looper. It then reads the action bar and the grid, and renders the decor view into an
 * ARGB bitmap saved as PNG. The optional tap property clicks one grid position and reports the
 * next started activity that the shadow recorded.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as its launcher would, under Robolectric: mvn -q test -Dtest=AppLauncher
 * [-Dtap=N]. Prints the screen and writes target/screen.png. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		// The class comes from the manifest's launcher entry, so the harness follows whichever
		// activity that entry names.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.Za.Dev.music.maroc.arabe");
		// setup() drives the activity through create, start and resume before get() returns it.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Runs work posted during startup so the grid is filled before it is read.
		ShadowLooper.idleMainLooper();
		// Assumes the launcher activity is a SherlockActivity; the cast throws otherwise.
		System.out.println("Started " + activity.getClass().getSimpleName() + ": "
				+ ((com.actionbarsherlock.app.SherlockActivity) activity).getSupportActionBar().getTitle());
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getCount(); i++) {
			System.out.println("  [" + i + "] " + grid.getItemAtPosition(i));
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/screen.png");
		String tap = System.getProperty("tap");
		if (tap != null) {
			int position = Integer.parseInt(tap);
			// getChildAt takes an index among the visible children, so the first visible position
			// is subtracted; for example, tap=5 with first visible position 2 clicks child 3.
			grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
			// Null when the click started no activity, which prints "nothing".
			Intent started = shadowOf(activity).getNextStartedActivity();
			System.out.println("Tapped [" + position + "]: started "
					+ (started == null ? "nothing" : started.getComponent().getClassName()
					+ " with title " + started.getStringExtra(Intent.EXTRA_TITLE)));
		}
	}
}
