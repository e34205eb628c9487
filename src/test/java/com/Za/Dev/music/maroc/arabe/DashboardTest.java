/*
 * Checks the dashboard screen: its grid of titles and the intent a tap starts, the about dialog,
 * and the intent its share item carries. The grid's titles and target classes come from two
 * parallel string arrays, so a cell's position selects both its label and the screen it opens. The
 * share intent is read by reflection from ActionBarSherlock's chooser model.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
	private Dashboard_000 start() {
		// setup() runs the activity through resume, and idling the main looper then runs anything
		// the dashboard posted while starting.
		Dashboard_000 dashboard = Robolectric.buildActivity(Dashboard_000.class).setup().get();
		ShadowLooper.idleMainLooper();
		return dashboard;
	}

	@Test
	public void gridShowsEveryTitleAndATapStartsItsScreen() {
		Dashboard_000 dashboard = start();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
		String[] classes = dashboard.getResources().getStringArray(R.array.activity_000_classes);
		// Eleven cells, and titles[i] must be the item at position i.
		assertEquals(11, grid.getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], grid.getItemAtPosition(i));
		}
		// Tapping cell 3 must start the class named classes[3] and pass titles[3] as the intent's
		// title extra, the same pairing BoundServices.open relies on.
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(classes[3], started.getComponent().getClassName());
		assertEquals(titles[3], started.getStringExtra(Intent.EXTRA_TITLE));
	}

	@Test
	public void aboutItemShowsTheAppNameAndVersion() {
		Dashboard_000 dashboard = start();
		shadowOf(dashboard).clickMenuItem(R.id.about);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About Music Maroc Arabe", shadowOf(dialog).getTitle().toString());
		// Both the dialog's title and the version line are built from the app's name and version.
		assertEquals("Version 4.5.1", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
	}

	@Test
	public void shareItemCarriesTheAppShareIntent() throws Exception {
		start();
		// The share provider keeps its intent in ActionBarSherlock's chooser model for its history
		// file; that model is package-private.
		Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
				.getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		// The model is looked up by the name of its history file, "share_history.xml". It must be
		// the one the dashboard's share provider set up, or getIntent would not return the share
		// intent asserted below.
		Object model = get.invoke(null, RuntimeEnvironment.getApplication(), "share_history.xml");
		Method getIntent = model.getClass().getMethod("getIntent");
		getIntent.setAccessible(true);
		Intent intent = (Intent) getIntent.invoke(model);
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("Listening to Music Maroc Arabe", intent.getStringExtra(Intent.EXTRA_TEXT));
	}
}
