/*
 * Robolectric tests for the Audio63963 screen opened from dashboard cell 0 through BoundServices,
 * whose audio field is the playback service the assertions read. Each action, a row tap, a view
 * click or a menu item, is followed by services.run() so the service's work reaches the screen.
 * The main looper is advanced in fake time to drive the periodic time labels. The tests cover the
 * list, playback controls, seeking, the options and row context menus, the track-info dialog,
 * ringtones, sharing, and receiver registration across stop, restart and recreate.
 */
package com.Za.Dev.music.maroc.arabe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Audio63963Test {
	private BoundServices services;
	private ActivityController<Audio63963> controller;
	private Audio63963 activity;
	private ListView list;

	@Before
	public void openFromTheDashboard() throws Exception {
		// A fresh set of services for every test, so playback state never carries over.
		services = BoundServices.start();
		controller = services.open(0, Audio63963.class);
		activity = controller.get();
		list = activity.getListView();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks a visible row by index and then lets the service run; getChildAt counts only visible
	 * children, so the row must be on screen.
	 */
	private void play(int row) throws Exception {
		list.performItemClick(list.getChildAt(row), row, row);
		services.run();
	}

	private void click(int id) throws Exception {
		activity.findViewById(id).performClick();
		services.run();
	}

	/**
	 * The resource id that Robolectric records the ImageView's drawable as created from, so
	 * indicator icons can be compared by id.
	 */
	private int drawable(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void opensWithItsTitleBackgroundAndRows() {
		assertEquals("Chaabi", activity.getSupportActionBar().getTitle());
		assertEquals(R.drawable.audio63963_background_image, drawable(R.id.background_image));
		assertEquals(3, list.getCount());
		// Row 2's two text lines hold the item's title and its description.
		View row = list.getChildAt(2);
		assertEquals("Chaabi three", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Chaabi three, a bundled track", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void aRowPlaysThroughTheServiceAndTheControlsFollow() throws Exception {
		play(1);
		assertEquals("Chaabi two", services.audio.getCurrentItem().getTitle());
		assertTrue(services.audio.isPlaying());
		assertEquals("Chaabi two", text(R.id.track_title));
		// The bundled track lasts 3000 ms, so the total reads "0:03" and the seek bar's max is
		// 3000, one step per millisecond.
		assertEquals("0:03", text(R.id.time_total));
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		assertEquals(3000, seekBar.getMax());
		// Only the playing row shows its icon; the others are INVISIBLE, which keeps their layout.
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(android.R.id.icon).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(android.R.id.icon).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());

		// 1100 ms of fake time lets the periodic update pass one second, so the current time reads
		// "0:01" and progress is at least 1000.
		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
		assertEquals("0:01", text(R.id.time_current));
		assertTrue(seekBar.getProgress() >= 1000);

		click(R.id.pause);
		assertTrue(services.audio.isPaused());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		// After 600 ms paused, the current-time label is expected to be hidden.
		shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.time_current).getVisibility());
		click(R.id.play);
		assertTrue(services.audio.isPlaying());
		// Next moves from row 1 to row 2 and previous goes back, checked through the title label
		// and through the service.
		click(R.id.next);
		assertEquals("Chaabi three", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Chaabi two", services.audio.getCurrentItem().getTitle());
		// Stopping from the menu resets the current time to "0:00".
		shadowOf(activity).clickMenuItem(R.id.stop);
		services.run();
		assertTrue(services.audio.isStopped());
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void aRowTappedWhileAnotherTrackIsPausedPlaysTheTappedTrack() throws Exception {
		// Tapping another row while one is paused starts the tapped track. Tapping the paused
		// current row resumes it, so after 1100 ms of play its position stays at or above 1000.
		play(0);
		click(R.id.pause);
		play(1);
		assertEquals("Chaabi two", services.audio.getCurrentItem().getTitle());
		assertTrue(services.audio.isPlaying());
		assertEquals("Chaabi two", text(R.id.track_title));

		shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
		click(R.id.pause);
		play(1);
		assertTrue(services.audio.isPlaying());
		assertTrue(services.audio.getPosition() >= 1000);
	}

	@Test
	public void draggingTheSeekBarSeeks() throws Exception {
		play(0);
		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		// Calls the listener as a user drag would, with fromUser true. The label changes at once,
		// but the service's position is 2000 only after the looper idles.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		assertEquals("0:02", text(R.id.time_current));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2000, services.audio.getPosition());
	}

	@Test
	public void optionsMenuTogglesModesGoesToTheTrackSharesAndShowsAbout() throws Exception {
		// With nothing played yet, going to the current track only shows the no_current_track
		// toast.
		shadowOf(activity).clickMenuItem(R.id.goto_current_track);
		assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		play(2);
		click(R.id.indicator_shuffle_box);
		assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_shuffle_on, drawable(R.id.indicator_shuffle));
		assertEquals(PlayOrder.SHUFFLE, services.audio.getPlayOrder());
		// The first press of the repeat box gives ONE_TRACK, and the mode is stored as its name
		// under REPEAT_MODE in the AudioActivity preferences.
		click(R.id.indicator_repeat_box);
		assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_indicator_repeat_one, drawable(R.id.indicator_repeat));
		assertEquals(RepeatMode.ONE_TRACK, services.audio.getRepeatMode());
		assertEquals("ONE_TRACK", activity.getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", 0)
				.getString("REPEAT_MODE", null));
		// The menu item turns shuffle off on the playlist, and the indicator icon follows.
		shadowOf(activity).clickMenuItem(R.id.shuffle_mode_off);
		assertEquals(PlayOrder.SEQUENTIAL, activity.playlist.getPlayOrder());
		assertEquals(R.drawable.ic_indicator_shuffle_off, drawable(R.id.indicator_shuffle));

		// Reset so the count sees only what this click shows: with a track current, no toast
		// appears and the list selects row 2.
		ShadowToast.reset();
		shadowOf(activity).clickMenuItem(R.id.goto_current_track);
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals(2, list.getSelectedItemPosition());

		shadowOf(activity).clickMenuItem(R.id.share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		// The share text ends with the current track's title.
		assertEquals("Listening to Chaabi three", share.getStringExtra(Intent.EXTRA_TEXT));
		shadowOf(activity).clickMenuItem(R.id.about);
		assertEquals("About Music Maroc Arabe", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	/**
	 * Opens a row's context menu, which Robolectric shows as an AlertDialog, and clicks an item by
	 * index. These tests use 0 for track info, 1 for the ringtone and 4 for sharing.
	 */
	private void contextItem(int row, int item) {
		list.showContextMenuForChild(list.getChildAt(row));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
	}

	@Test
	public void rowContextMenuShowsTrackInfoSetsARingtoneAndShares() throws Exception {
		contextItem(0, 0);
		// Track info first shows a ProgressDialog. The test waits up to 10 s on the activity's
		// loadTask, then idles the looper so the posted result opens the info dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		((AsyncTask<?, ?, ?>) activity.loadTask).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Chaabi one", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
		assertEquals("Chaabi", ((TextView) info.findViewById(R.id.album_text)).getText().toString());
		assertEquals("Music Maroc Arabe", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
		assertEquals("2015", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
		assertEquals("Chaabi one, a bundled track", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
		info.dismiss();

		contextItem(1, 1);
		// Without mounted external storage, the ringtone item only shows this toast. Once storage
		// is mounted, services.run() completes the copy and a default ringtone URI exists.
		assertEquals("No external storage to copy the ringtone to", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		contextItem(1, 1);
		services.run();
		assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
		contextItem(1, 4);
		assertEquals("Listening to Chaabi two", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Counts only registered receivers whose class is nested in Audio63963, found by the
	 * Audio63963$ name prefix, so receivers from other classes are ignored.
	 */
	private int receivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(services.app).getRegisteredReceivers()) {
			if (wrapper.getBroadcastReceiver().getClass().getName().startsWith(Audio63963.class.getName() + "$")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void leavingAndComingBackKeepsTheTrackAndTheDialog() throws Exception {
		play(1);
		contextItem(0, 0);
		((AsyncTask<?, ?, ?>) activity.loadTask).get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, receivers());
		controller.pause().stop();
		assertEquals(0, receivers());
		controller.restart().resume();
		services.run();
		assertEquals(3, receivers());

		activity = controller.recreate().get();
		services.run();
		assertEquals(3, receivers());
		assertEquals(1, activity.playlist.getCurrentIndex());
		assertEquals("Chaabi two", text(R.id.track_title));
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info.isShowing());
		assertEquals("Chaabi one", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
	}
}
