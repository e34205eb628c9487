/*
 * Shows a list of audio tracks defined by string-array resources and drives playback through a
 * bound AudioService. The playlist is either built directly in onCreate or, when it can be
 * expanded, loaded and expanded by the Audio64047_PlaylistManager service, whose result broadcasts
 * reach a receiver registered in onStart. Playback controls send start-service intents whose
 * actions come from the service instance, and refreshSeekBar brings the seek bar, times and
 * play/pause buttons up to the service's state. Shuffle and repeat choices live in a shared
 * preferences file, while scroll position, track info and refresh-progress flags survive
 * recreation through the saved-instance bundle. onStart binds and registers receivers, and onStop
 * saves, unbinds and unregisters them again.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.IOException;

public class Audio64047 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Static, so one policy object serves every instance of this activity; onCreate asks it
	 * whether the home button acts as up, passing the key "gallery".
	 */
	private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

	static boolean autoPlayEnabled = true;

	// Constants
	private static final String PLAYLIST_FILENAME = "Audio64047_playlist.json";

	/**
	 * Asset folder of the tracks. It is the path of every playlist built here, and onPrepareDialog
	 * falls back to it when no playlist exists yet to resolve asset paths.
	 */
	private static final String PLAYLIST_FOLDER   = "Audio64047/playlist_472152_503402_64047";

	/**
	 * Ids passed to showDialog. The progress dialog is shown first and starts the track info load
	 * in onPrepareDialog, and the info dialog displays the fields that load fills in.
	 */
	private static final int AUDIO_ABOUT_DIALOG = 0;
	private static final int AUDIO_TRACK_INFO_DIALOG = 2;
	private static final int AUDIO_TRACK_INFO_PROGRESS_DIALOG = 3;

	// Context menu group ids
	private static final int CONTEXT_GROUP_RINGTONE = 1;
	private static final int CONTEXT_GROUP_NOTIFICATION = 2;
	private static final int CONTEXT_GROUP_ALARM = 3;
	private static final int CONTEXT_GROUP_SHARE = 4;
	/**
	 * The group id picks the action in onContextItemSelected, while each item's own id carries the
	 * row position.
	 */
	private static final int CONTEXT_GROUP_TRACK_INFO = 6;

	/**
	 * -1 means not yet resolved. onCreate reads the mode once.
	 */
	int themeMode = -1;

	ProgressTicker2 progressTicker = new ProgressTicker2(new BlinkRunnable4(Audio64047.this));

	// Private instance variables
	private Audio64047$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver field is non-null exactly while that receiver is registered: onStart creates
	 * and registers it, onStop unregisters it and sets the field back to null.
	 */
	private Audio64047$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio64047$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Created on first use by showToast and then reused for every later message.
	 */
	private Toast statusToast = null;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitle;
	private TextView timeTotal;
	/**
	 * True from the moment a bind is requested, in onStart or playTrack, until onStop unbinds. It
	 * stops a second bind while the first has not connected yet.
	 */
	private boolean bindingStarted = false;
	/**
	 * Filled by onRestoreInstanceState and consumed once by onResume.
	 */
	private Parcelable listState;
	/**
	 * The refresh action found in onCreateOptionsMenu. It stays null before the menu exists and
	 * whenever the refresh item is removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when showRefreshProgress runs before the refresh item exists, so the spinner can be
	 * started later; saved in the bundle under "StartProgressWhenActionReady".
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it from
	 * playlistExpandable, and the bundle carries it across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the track resources describe a playlist that can be expanded. It selects the load
	 * path in onCreate and gates saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Created with the activity on the main thread, so posted runnables run on the UI thread.
	 */
	private final Handler mainHandler = new Handler();

	// Package-visible instance variables
	AudioService audioService;
	/**
	 * Cleared in onStop together with bindingStarted; playTrack reads it to choose between binding
	 * and refreshing the seek bar.
	 */
	boolean audioServiceBound = false;
	AudioCacheService cacheService;
	boolean cacheServiceBound = false;
	AudioCache cacheHandle;
	/**
	 * The list this screen shows. It stays null until onCreate builds it or a load result provides
	 * it, so nearly every method checks it before use.
	 */
	Playlist playlist;
	/**
	 * Last title passed to setTrackTitle, saved under "StatusText" and restored into the title
	 * view by onCreate.
	 */
	String statusText;
	boolean startOnConnect;
	/**
	 * Looked up again on every refreshSeekBar call and set to null in onStop.
	 */
	SeekBar seekBar;
	TextView blinkView;
	boolean blinkOn = false;
	/**
	 * Item whose details are being loaded or shown. Set from the context menu before the progress
	 * dialog opens, saved in the bundle, and cleared when an asset cannot be opened.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info load, kept so onDestroy can cancel it.
	 */
	LoadTask trackInfoTask;
	/**
	 * Restored from the bundle; onPrepareDialog fills the info view only while it is true.
	 */
	boolean infoDialogShowing;
	String infoTitle;
	String infoArtist;
	String infoAlbum;
	String trackInfoYear;
	String infoStreamDetails;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info view's scroll view, written by onSaveInstanceState and restored in
	 * onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * Posted on the seek bar one second ahead by refreshSeekBar while audio is playing.
	 */
	Runnable progressUpdater = new ProgressTicker(Audio64047.this);

	private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(Audio64047.this);
	/**
	 * Used for every bindService and unbindService call on the audio service, so binding and
	 * unbinding always refer to the same connection object.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection3(Audio64047.this);

	/**
	 * Inflated in onCreateDialog; onPrepareDialog and onSaveInstanceState read it and check for
	 * null first.
	 */
	private View trackInfoView;

	// ***************************************
	// Private methods
	// ***************************************

	private String describeItem(AudioItem item) {
		// The text is built from the title, then a bracketed album, year and artist list, then the
		// path when the item shows it. For example, title "Song", album "A", no year and artist
		// "B" gives "Song (A, B)". A null item leaves the text empty before it is wrapped.
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if ((description == null || description.length() == 0)) {
				// Fall back to the path when there is no title
				String uri = item.getUri();
				description = uri != null ? uri : "";
			} else {
				String album = item.getAlbum();
				String year = item.getYear();
				String artist = item.getArtist();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				// Empty or null parts are left out along with their comma, so the brackets appear
				// only when at least one of the three values is present.
				if (haveAlbum || haveYear || haveArtist) {
					description += " (";
					if (haveAlbum) {
						description += album;
						if (haveYear) {
							description += ", " + year;
						}
						if (haveArtist) {
							description += ", " + artist;
						}
					} else if (haveYear) {
						description += year;
						if (haveArtist) {
							description += ", " + artist;
						}
					} else if (haveArtist) {
						description += artist;
					}
					description += ")";
				}
				if (item.showsUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			}
		}
		// The description is always wrapped in the listening_to string, so callers get the
		// finished share sentence and must not wrap it again.
		description = getString(R.string.listening_to, description);
		return description;
	}

	/**
	 * Needs mounted external storage, a valid index and an item that is not a live stream. Without
	 * telephony, only the ringtone type is refused, while notification and alarm sounds still go
	 * ahead.
	 */
	private void setAsRingtone(int position, int type) {
		// Storage is checked first; each later failure shows its own toast and stops, so the
		// service starts only when every check passes.
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams have no local file to copy, so they are refused with a message
					// that names the requested sound type.
					if (!item.getTrackType().isLiveStream()) {

						boolean telephonyAvailable = isTelephonyAvailable();
						if (!telephonyAvailable && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The item, its folder and the sound type go to SetRingtoneService as
							// extras; its RINGTONE_SET and ERROR broadcasts reach ringtoneReceiver
							// while the activity is started.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylistFromFile(long maxAge) {
		// The manager's loaded, not-loaded, expanded and error broadcasts reach
		// playlistManagerReceiver, registered in onStart. maxAge travels as MAX_AGE_MILLISECS:
		// onCreate passes 0 or one day, onRestart one day.
		Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio64047.PlaylistManager.action.LOAD", null, this, Audio64047_PlaylistManager.class);
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	void refreshList(ListView list) {

		// A null list makes the call a no-op: no adapter is created and no scroll position is
		// restored.
		if (list != null) {
			// The adapter is created once. Later refreshes only swap its playlist, which keeps the
			// list view's adapter instance stable.
			if (getListAdapter() == null) {
				final int layoutId = R.layout.audio_list_row_audio64047;
				// The adapter keeps the current playlist, which may still be null on this first
				// call.
				PlaylistAdapter adapter = new PlaylistAdapter(Audio64047.this, playlist, layoutId);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position that savePosition wrote under the same two keys into
			// the same activity-private preferences.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Both values default to 0, so without a saved position the list opens at its
				// first row with no offset.
				getListView().setSelectionFromTop(position, top);
			}
		}

	}

	void updateShuffleIndicator(PlayOrder newMode) {

		ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {

			// Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon.
			switch (newMode) {
			case SEQUENTIAL:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}

		}

	}

	private void setShuffleMode(PlayOrder newMode, String toastMessage) {

		// The activity's list takes the new order first, and is reshuffled whenever SHUFFLE is
		// chosen, even if it was already shuffled.
		if (playlist != null) {
			playlist.setPlayOrder(newMode);

			// Switching to SEQUENTIAL calls no reordering method here, so any change to the track
			// order is left to the playlist's setPlayOrder.
			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		// The service may hold a separate list. It gets the same order, but it is reshuffled only
		// when its order differs from the activity's playlist. When the orders already match, the
		// shuffle just applied stays in place.
		if (serviceList != null) {
			serviceList.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				boolean differentLists = true;
				if (playlist != null) {
					differentLists = !serviceList.hasSameOrder(playlist);
				}
				if (differentLists) {
					serviceList.shuffle();
				}
			}
		}

		// The indicator is updated even when neither list exists, so the on-screen state always
		// follows the chosen mode.
		updateShuffleIndicator(newMode);

		// The same preferences file and key are read by getShuffleMode, which makes the choice
		// outlive the activity.
		SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}

		// Menu callers pass null and so change the mode silently; the indicator taps in onClick
		// pass a message.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}

	}

	void updateRepeatIndicator(RepeatMode newMode) {

		ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeat != null) {

			switch (newMode) {
			case OFF:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ALL_TRACKS:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			case ONE_TRACK:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			default:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}

		}

	}

	private void setRepeatMode(RepeatMode newMode, String toastMessage) {

		// The service and the activity's list are set separately, and either may be missing; the
		// stored preference is written in every case.
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}

		updateRepeatIndicator(newMode);

		// The same preferences file and key are read by getRepeatMode.
		SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}

	}

	/**
	 * One Toast is reused, so a new message replaces the previous one instead of queueing behind
	 * it.
	 */
	private void showToast(String toastMessage) {

		// Null or empty messages are ignored and do not create the Toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(toastMessage);
				statusToast.show();
			}
		}

	}

	void updatePlayPauseButtons(boolean playing) {

		// The pause button appears only while the service is playing this activity's playlist.
		boolean showingPause = playing && isPlayingThisPlaylist();

		// The buttons are looked up lazily and cached, so this works even if called before
		// onCreate's lookup. Exactly one of the two is visible at a time.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showingPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showingPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	void playTrack(int position) {

		// With no playlist the index step is skipped, but the adapter is still read at this
		// position.
		if (playlist != null) {
			// The current index is set before the service gets the playlist, so the service starts
			// from the chosen track. The list adapter must already be set, because the item is
			// read from it.
			playlist.setCurrentIndex(position);
		}

		AudioItem audio = (AudioItem)getListAdapter().getItem(position);
		if (audio != null) {

			// While the service is not connected, a tap only moves the playlist's current index
			// and nothing plays.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Autoplay is switched off before the play intent, so playback starts only through
				// this explicit request for the chosen track.
				audioService.setAutoPlay(false);

				// The action and class come from the connected service instance, so the intent
				// matches whatever service class is bound.
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// The index is sent as an extra too, so the service receives the chosen track in
				// the intent as well as in the list's current index.
				playIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", position);
				startService(playIntent);

				// Clearing the cached title view makes the next refreshSeekBar refresh the
				// title from the service's now-playing text.
				trackTitle = null;

				// bindingStarted keeps onStart from binding a second time. When already bound, the
				// seek bar is refreshed at once.
				if (!audioServiceBound) {
					bindingStarted = true;
					bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}

			}

		}

	}

	private void setTimeTotal(String time) {

		// Looked up on first use and cached; a missing view makes the call a no-op.
		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}

	}

	/**
	 * Only the three RingtoneManager types are accepted. Any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {

		String name = null;

		// Used only to name the type in error toasts, so every caller passes one of these three
		// constants.
		switch (type) {

		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + type);

		}

		return name;
	}

	void setTimeCurrent(String time) {

		// blinkView is the current-time text view, looked up on first use.
		if (blinkView == null) {
			blinkView = (TextView)findViewById(R.id.time_current);
		}
		if (blinkView != null) {
			blinkView.setText(time);
		}

	}

	final void setTrackTitle(String titleText) {

		// statusText is stored even when the view is missing, so the title can still be saved and
		// restored later.
		statusText = titleText;
		if (trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(titleText);
		}

	}

	final void expandPlaylist() {

		// The application context is used for the intent, so the request is not tied to this
		// activity instance.
		Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio64047.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio64047_PlaylistManager.class);

		// The seed list is registered with the manager before the service starts, and the manager
		// saves it after expanding.
		PlaylistBuilder builder = new PlaylistBuilder(this);
		// The seed carries only the folder, load policy, stored order and repeat mode and the
		// owner class name; the track data goes to the manager as the four resource ids below.
		Playlist seedPlaylist = builder
				.setPath(PLAYLIST_FOLDER)
				.setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(getClass().getName())
				.build();
		if (seedPlaylist != null) {
			Audio64047_PlaylistManager.setCurrentPlaylist(seedPlaylist);
			// The four array ids name the same resources onCreate uses to build the non-expandable
			// list, so both paths read identical track data.
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID", R.array.Audio64047_track_files);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio64047_track_titles);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio64047_track_descriptions);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio64047_track_types);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner runs until hideRefreshProgress is called, at the latest in onStop.
			showRefreshProgress();
		} else {
			// If no seed list can be built, the current list is shown again, so the screen stays
			// usable without expansion.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}

	}

	/**
	 * Reads the mode that setRepeatMode stores as an enum name. Renaming a RepeatMode constant
	 * makes valueOf reject values already stored.
	 */
	final RepeatMode getRepeatMode() {
		// Both the stored string and the OFF default go through valueOf, so the result is never
		// null when preferences exist.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// valueOf never returns null, so this fallback runs only when no preferences object is
		// returned.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Reads the order that setShuffleMode stores as an enum name. Renaming a PlayOrder constant
	 * makes valueOf reject values already stored.
	 */
	final PlayOrder getShuffleMode() {
		// With nothing stored, the default name SEQUENTIAL is parsed, so a fresh install starts in
		// sequential order.
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		// valueOf never returns null, so this fallback runs only when no preferences object is
		// returned.
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and its top offset, which refreshList reads back. With no child
	 * view, the offset is 0.
	 */
	private void savePosition() {

		// getChildAt(0) is the first attached row, which is the row at the first visible position,
		// so its top is the offset within that row.
		int idx  = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top  = 0;
		if (v == null) {
			top = 0;
		} else {
			top = v.getTop();
		}
		// getPreferences gives a file private to this activity, separate from the shared file used
		// for the shuffle and repeat modes.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", idx);
				editor.putInt("listTop", top);
				editor.commit();
			}
		}

	}

	/**
	 * Gates most control updates: the service must hold this activity's playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		// Comparing with isSamePlaylist means a different list playing in the service counts as
		// not playing this playlist, even while audio plays.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager is treated as available. Only PHONE_TYPE_NONE counts as no
	 * telephony.
	 */
	private boolean isTelephonyAvailable() {
		// The result only decides whether ringtone setting is allowed: it hides the ringtone menu
		// entry and refuses TYPE_RINGTONE in setAsRingtone.
		boolean telephonyAvailable = false;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm == null) {
			telephonyAvailable = true;
		} else {
			int phoneType = tm.getPhoneType();
			telephonyAvailable = phoneType != TelephonyManager.PHONE_TYPE_NONE;
		}
		return telephonyAvailable;
	}

	private Intent buildShareIntent() {

		// The text starts empty, so an empty result after both branches means nothing could be
		// described and the app title is used.
		String text = "";

		// The service's now-playing text is preferred while it is prepared, unless it is the
		// no-track placeholder. Otherwise the activity's current item is described, and the app
		// title is the last fallback.
		if (audioService != null && audioService.isPrepared()) {

			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
				// For example, now-playing text "Song" gives the listening_to sentence around
				// "Song", and an item that shows its path appends a space and the path.
				text = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}

		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// A current index of -1 means no track is selected, so describeItem is only asked for
			// a real current item.
			text = describeItem(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			// themeMode is passed, so the app title follows the theme resolved in onCreate.
			text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeMode));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Plain text, so any app that accepts text can receive the share.
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	private void showRefreshProgress() {
		// Before the options menu exists, the request is remembered. onCreateOptionsMenu replays
		// it, and it is kept across recreation with the saved state.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// The refresh item is not there yet; start the progress once the menu is created
			progressPending = true;
		}
	}

	// Hands a freshly loaded playlist to the audio service, keeping the current track where possible
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens when the service is not connected or the new list is null.
		if (audioService != null && newPlaylist != null) {

			// If the service holds no list yet, it simply takes the new one, and no track index or
			// playback state is carried over.
			Playlist live = audioService.getPlaylist();
			if (live != null) {


				// When the service already holds the very list the activity shows, its position is
				// left alone. Only the playback state is copied below.
				if (!live.isSameInstance(playlist)) {

					// A different playlist is playing, so the service keeps it and is not handed
					// this one.
					if (!live.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Worked case: the service plays item X at index 3 of its old list, and X sits
					// at index 5 in the new list. If index 3 still holds X, 3 is kept; otherwise X
					// is searched in the new list and 5 is found.
					int trackNumber = live.getCurrentIndex();
					// The service's current index is trusted only while it still points at the
					// item the service is actually playing. Otherwise the item is looked up in the
					// new list, first as the same item and then by path.
					if (trackNumber == -1 || !AudioItem.isSame(live.getItem(trackNumber), audioService.getCurrentItem())) {
						AudioItem nowPlaying = audioService.getCurrentItem();
						if (nowPlaying != null) {
							trackNumber = newPlaylist.indexOf(nowPlaying);
							if (trackNumber == -1) {
								trackNumber = newPlaylist.indexOfUri(nowPlaying.getUri());
							}
						} else {
							trackNumber = -1;
						}
					}
					// A track that cannot be found stays at -1, which fails the index check, so
					// the new list keeps its own current index.
					if (newPlaylist.isValidIndex(trackNumber)) {
						newPlaylist.setCurrentIndex(trackNumber);
					}

				}

				// Copies the service's state so the new list reports the same playing, paused or
				// stopped condition as the one it replaces.
				newPlaylist.setPlaybackState(audioService.getState());

			}

			// The hand-over and refresh run in every case that did not return above, including
			// when the service had no list before.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();

		}
	}

	// ***************************************
	// Package-visible methods
	// ***************************************

	final void hideRefreshProgress() {
		// Clearing the action view brings back the plain refresh icon.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Pending progress is cleared as well, so a menu created later does not start the spinner.
		progressPending = false;
	}

	/**
	 * Brings the seek bar, the times and the play/pause buttons up to the service's state; run when
	 * the service connects, on start, on a track played and on each Playing broadcast.
	 */
	final void refreshSeekBar() {
		// The view is looked up fresh each call, since onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is only enabled while the service plays this activity's playlist. It is
			// looked up again on each call because onStop drops the cached reference.
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					// The bar's maximum is the service's duration, so progress and maximum share
					// the same units; a duration of -1 makes the maximum -1 as well.
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					// playTrack and onStop null trackTitle, so the first refresh after either one
					// takes the title from the service's now-playing text.
					if (trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position of -1 means no position is known, so the bar and the elapsed time
					// are reset to zero.
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					// Read a second time for the total-time text; -1 here shows 0:00.
					duration = audioService.getDuration();
					// A duration of -1 shows the total time as 0:00.
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					// Progress polling is scheduled one second ahead, and only while audio is
					// actually playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					// A service that is not prepared leaves the bar enabled but at zero, and the
					// times are not touched.
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on every refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
				// The buttons follow the service's actual playing flag, only for this playlist.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * The playlist is handed over through the manager's static field before the service starts,
	 * since the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio64047.PlaylistManager.action.SAVE", null, this, Audio64047_PlaylistManager.class);
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The current list, even null, is published before the save starts, so the manager saves
		// what the activity shows at this moment.
		Audio64047_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// ***************************************
	// Public methods
	// ***************************************

	@Override
	public void onBackPressed() {
		// The tracker is told before the default handling, which normally finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		// Every click goes through this one method and is told apart by the view id; views without
		// a matching id are ignored.
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Plays the activity's current track, or track 0 when there is no playlist.
				if (audioService != null) {
					// The service gets the activity's list before playing, so the play button
					// always plays this screen's playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// 0 is only the fallback without a playlist; otherwise the playlist's current
					// index is sent as it stands.
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", trackIndex);
					// Player type 0 matches the extra sent with the bind intent in onStart.
					intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Pause and stop go to the service whenever it is connected, whichever
					// playlist it holds.
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, it moves to the other track. Otherwise
				// only the activity's selection moves, and the rows are redrawn.
				if (isPlayingThisPlaylist()) {
					// isPlayingThisPlaylist has already checked audioService for null, so it can
					// be used here.
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				// Same split as for the previous track: the service advances when playing this
				// list, otherwise the local selection moves.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as shuffled, so a tap from such a mode
				// turns shuffle off.
				if ( getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The stored mode drives the cycle, so the order continues across restarts.
				RepeatMode repeatMode = getRepeatMode();
				// Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, and back to OFF.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}

		}

	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Handled groups return true; any other group is passed on to the superclass.
		boolean result = true;
		// Menu item ids hold the row position, which is the playlist index.
		int index = item.getItemId();
		switch (item.getGroupId()) {

		case CONTEXT_GROUP_RINGTONE:
			setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
			break;

		case CONTEXT_GROUP_NOTIFICATION:
			setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
			break;

		case CONTEXT_GROUP_ALARM:
			setAsRingtone(index, RingtoneManager.TYPE_ALARM);
			break;

		case CONTEXT_GROUP_SHARE:
			// Sharing a row uses describeItem, so the text matches the format of the share action
			// in the options menu.
			if (playlist != null) {
				AudioItem shared = playlist.getItem(index);
				if (shared != null) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, describeItem(shared));
					startActivity(share);
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			break;

		case CONTEXT_GROUP_TRACK_INFO:
			if (playlist != null) {
				AudioItem described = playlist.getItem(index);
				if (described != null) {
					// Stored before showDialog, because onPrepareDialog reads trackInfoItem to
					// start the load for this item.
					trackInfoItem = described;
					showDialog(AUDIO_TRACK_INFO_PROGRESS_DIALOG);
				}
			}
			break;

		default:
			result = super.onContextItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because every findViewById below depends on it.
		setContentView(R.layout.audio_list);
		// The controls are inflated from a stub; if inflation yields no view, the stub is hidden
		// and the button lookups below find nothing.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(View.NO_ID);
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A colour that fails to parse is ignored and the title keeps its layout
						// colour.
						int grey = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(grey);
					} catch (IllegalArgumentException e) {}
				}
			}
		}

		// The play and pause buttons are cached in fields for updatePlayPauseButtons; prev and
		// next only need their listener.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		// Get a reference to the Prev button and set its listener
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		// Get a reference to the Next button and set its listener
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}

		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}

		// The theme is resolved once per instance; later calls use the stored value.
		if (themeMode == -1) {
			themeMode = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The home button is set up first, and then the theme is applied with the resolved
			// mode.
			ActionBarHelper.setupHomeButton(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeMode);
		}

		ListView listView = getListView();
		// Long-pressing a row opens onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			// The background image is loaded from a drawable resource and released again in
			// onDestroy.
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio64047_background_image);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// ARGB colour with alpha 0x7F, about half opaque, so the background image shows
			// through.
			background.setBackgroundColor(0x7F333333);
		}

		boolean restoredTrackInfo = false;

		if (savedInstanceState != null) {

			// Each key here must match a key written in onSaveInstanceState. Missing keys give
			// false, null or the stated default.
			infoDialogShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				// A restored item means an info load was in progress, which later changes the
				// playlist's max age to 0.
				restoredTrackInfo = true;
			}

			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			infoStreamDetails = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// The saved title is put back at once, before the service connects.
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

		}

		// While the manager is still loading or expanding, no new load is started. The pending
		// broadcast delivers the result instead.
		if (!Audio64047_PlaylistManager.isLoadingOrExpanding(this)) {

			// Checked from the track type and file arrays, so the result depends only on the
			// resources.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio64047_track_types, R.array.Audio64047_track_files);

			if (playlistExpandable) {
				// Expandable lists get the refresh action and load the saved playlist file; the
				// list is shown once the manager's broadcast arrives.
				needRefreshAction = true;
				long maxAge = 0;
				// A one-day limit is 1000 × 60 × 60 × 24 = 86,400,000 ms. When track info is
				// showing or was restored, 0 is passed instead.
				if (!infoDialogShowing && !restoredTrackInfo) {
					maxAge = 1000 * 60 * 60 * 24; // One day
				}
				loadPlaylistFromFile(maxAge);
			} else {

				// A non-expandable list is built straight from the four resource arrays with the
				// stored modes and is shown at once.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
						.setPath(PLAYLIST_FOLDER)
						.setTracks(this, R.array.Audio64047_track_files, R.array.Audio64047_track_titles, R.array.Audio64047_track_descriptions, R.array.Audio64047_track_types)
						.setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClassName(getClass().getName())
						.build();

				refreshList(listView);

			}

		} else {

			// On a fresh start the expandable flag is computed. After recreation, the value saved
			// in the bundle is kept.
			if (savedInstanceState == null) {
				// On a fresh start the flag is recomputed, and the refresh action follows it.
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio64047_track_types, R.array.Audio64047_track_files);
				needRefreshAction = playlistExpandable;
			}
			// A running expansion shows the spinner at once; before the menu exists, it is only
			// marked pending.
			if (Audio64047_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}

		}

		// Volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityHook.attach(this);

	}

	/**
	 * Creates the context menu for a playlist row, with the track title as header.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu is built only for the list view registered in onCreate, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Each item's id is the row position, which onContextItemSelected reads as the playlist
		// index.
		final int index = info.position;

		if (playlist != null) {

			// Out-of-range rows and a missing playlist produce a menu with no entries here.
			if (playlist.isValidIndex(index)) {

				AudioItem item = playlist.getItem(index);
				// Track info is only offered for a real item. Without one, a generic header is
				// shown.
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					// Every entry uses order 0 and the row index as its id.
					menu.add(CONTEXT_GROUP_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}

				// The ringtone entry is offered only on devices with a phone radio. setAsRingtone
				// checks this again.
				if (isTelephonyAvailable()) {
					menu.add(CONTEXT_GROUP_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
				}
				menu.add(CONTEXT_GROUP_NOTIFICATION, index, 0, R.string.audio_context_menu_notification_sound);
				menu.add(CONTEXT_GROUP_ALARM, index, 0, R.string.audio_context_menu_alarm_sound);
				menu.add(CONTEXT_GROUP_SHARE, index, 0, R.string.audio_context_menu_share);

			}

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		// The platform keeps each dialog created here; later shows only call onPrepareDialog
		// again.
		switch (id) {

		case AUDIO_ABOUT_DIALOG:
			dialog = AboutDialogs.createAboutDialog(Audio64047.this);
			break;

		case AUDIO_TRACK_INFO_DIALOG:
			// The view is kept in a field so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView  = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Audio64047.this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ClickFlagListener2(this))
			.setOnCancelListener(new CancelFlagListener2(this))
			.create();
			break;

		case AUDIO_TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(Audio64047.this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog is handled by CancelTaskListener2, created with this
			// activity.
			progressDialog.setOnCancelListener(new CancelTaskListener2(this));
			dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;

		}

		return dialog;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		// The audio menu is inflated before the default menu, so its items come first.
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		MenuItem shareItem = menu.findItem(R.id.share);
		if (shareItem != null) {
			// The share text is built once, when the menu is created, and reflects the track at
			// that moment.
			ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
			if (shareProvider != null) {
				shareProvider.setShareHistoryFileName("share_history.xml");
				// The share history is kept in its own file named here.
				shareProvider.setShareIntent(buildShareIntent());
			}
		}

		// Inflate the default menu
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {

			// The refresh item exists only when the playlist can be refreshed. A progress request
			// made before the menu existed is replayed here.
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();
			}

		} else {

			// Without a refresh item, showRefreshProgress only marks the progress as pending.
			refreshMenuItem = null;
			// Removing the item keeps it from showing when the playlist cannot be refreshed.
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onDestroy() {
		// The tracker is notified before the superclass tears the activity down.
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			// Cancelled with interruption, and the field is cleared so no other code reaches the
			// task.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		// Dropping the reference means any later use of the service goes through its null checks.
		audioService = null;

		if (backgroundImage != null) {
			// The image and background are cleared so the drawables are no longer held by the
			// view.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Call the service to start playing the selected track
		playTrack(position);

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unhandled items keep result false and fall through to ActionBarHelper, then to the
		// superclass.
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;

		case R.id.refresh:
			// The position is saved first, so the list reopens where it was after the expanded
			// playlist is shown.
			savePosition();
			expandPlaylist();
			result = true;
			break;

		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;

		// The shuffle items leave result false, so after the change they still reach
		// ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		// Repeat items are handled only while a playlist exists; without one the item falls
		// through unhandled.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;

		case R.id.goto_current_track:

			boolean found = false;

			if (playlist != null && audioService != null) {
				int index = playlist.getCurrentIndex();
				// The jump happens only when the service plays this list and its index is valid;
				// otherwise a toast says there is no current track.
				if (isPlayingThisPlaylist() && playlist.isValidIndex(index)) {
					getListView().setSelection(index);
					found = true;
				}
			}

			if (!found) {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			result = true;
			break;

		}
		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Saved on every pause, so refreshList can restore the position after recreation or
		// reload.
		savePosition();

	}

	/**
	 * A track info field's heading, divider and text are shown together when the value is
	 * non-empty, and hidden together otherwise. Returns whether the field is shown.
	 */
	private boolean showTrackInfoField(int headingId, int lineId, int textId, String value) {
		// For example, artist "B" shows the artist heading, divider and text, while an empty year
		// hides all three year views.
		boolean shown = value != null && value.length() > 0;
		int visibility = shown ? View.VISIBLE : View.GONE;
		View heading = trackInfoView.findViewById(headingId);
		if (heading != null) {
			heading.setVisibility(visibility);
		}
		View line = trackInfoView.findViewById(lineId);
		if (line != null) {
			line.setVisibility(visibility);
		}
		TextView text = (TextView)trackInfoView.findViewById(textId);
		if (text != null) {
			text.setText(value);
			text.setVisibility(visibility);
		}
		return shown;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Only the info and progress dialogs need per-show setup; other ids get only the
		// superclass handling.
		if (id == AUDIO_TRACK_INFO_DIALOG) {
			// The fields are filled only when the flag is set, which happens in code outside this
			// file; otherwise the view keeps what it showed last.
			if (infoDialogShowing && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (infoTitle != null && infoTitle.length() > 0) {
						titleText.setText(infoTitle);
					} else {
						// A missing title shows a placeholder, while the other fields are hidden
						// when empty.
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				showTrackInfoField(R.id.artist_heading, R.id.artist_line, R.id.artist_text, infoArtist);
				showTrackInfoField(R.id.album_heading, R.id.album_line, R.id.album_text, infoAlbum);
				showTrackInfoField(R.id.year_heading, R.id.year_line, R.id.year_text, trackInfoYear);
				showTrackInfoField(R.id.shoutcast_heading, R.id.shoutcast_line, R.id.shoutcast_text, infoStreamDetails);
				if (showTrackInfoField(R.id.description_heading, R.id.description_line, R.id.description_text, trackInfoDescription)) {
					ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
					if (sv != null) {
						// Scrolling is posted so it runs after the description has been laid out.
						sv.post(new ScrollToPositionRunnable4(Audio64047.this, sv));
					}
				}
			}

		} else if (id == AUDIO_TRACK_INFO_PROGRESS_DIALOG) {

			// Copied to a local, because the failure path below clears the field while this item
			// is still needed.
			final AudioItem info = trackInfoItem;

			if (info != null) {

				// Files and assets are read locally, while live streams are fetched; in every
				// branch trackInfoTask holds the running task.
				if (!info.getTrackType().isLiveStream()) {

					LoadedTrackInfoListener listener = new LoadedTrackInfoListener(Audio64047.this, info);

					// Asset paths are resolved under the playlist folder. For example, folder "a"
					// and path "b.mp3" open "a/b.mp3", and an empty folder leaves the path as it
					// is.
					if (info.isAsset()) {

						AssetInfoTask assetTask = new AssetInfoTask(listener);
						trackInfoTask = assetTask;
						try {
							String basePath = info.getUri();
							// A dialog restored before the list reloads uses the screen's own folder.
							String folderPath = playlist != null ? playlist.getFolder() : PLAYLIST_FOLDER;
							String fullPath = basePath;
							if (folderPath != null && !"".equals(folderPath)) {
								fullPath = folderPath + "/" + basePath;
							}
							// openFd fails with IOException when the path is missing, which sends
							// control to the catch block below.
							AssetFileDescriptor d = getAssets().openFd(fullPath);

							assetTask.execute(d);

						} catch (IOException e) {
							e.printStackTrace();
							// The task and item are cleared, and the same loaded-info runnable
							// used for results is posted for this item, so the dialog still gets
							// an answer.
							trackInfoTask = null;
							trackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new LoadedTrackInfoRunnable(Audio64047.this, info));
							}
						}

					} else {
						FileInfoTask task = new FileInfoTask(listener);
						trackInfoTask = task;
						// Non-asset items are read from the path their URI names.
						task.execute(info.getUri());
					}

				} else {
					// Live streams read their metadata over HTTP, not from the file.
					StreamInfoListener listener = new StreamInfoListener(Audio64047.this, info);
					FetchTask task = new FetchTask(listener);
					trackInfoTask = task;
					// The same field keeps the stream fetch, so onDestroy can cancel it like the
					// file loads.
					task.execute(info.getUri());
				}

			} else {
				// With no item to describe, an error toast is posted to the main thread.
				if (mainHandler != null) {
					// Posted through the main-thread handler rather than shown during dialog
					// preparation.
					mainHandler.post(new ToastTrackInfoError2(this));
				}
			}

		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				int shuffleResId = R.id.shuffle_mode_off;
				PlayOrder shuffleMode = getShuffleMode();
				// Any order other than SEQUENTIAL checks the shuffle-on item, matching how the
				// shuffle indicator tap reads the mode.
				if (shuffleMode != PlayOrder.SEQUENTIAL) {
					shuffleResId = R.id.shuffle_mode_on;
				}
				MenuItem shuffleCheck = shuffleMenu.findItem(shuffleResId);
				if (shuffleCheck != null) {
					shuffleCheck.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				int repeatResId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				// Each repeat mode checks its own item, and any other value checks the off item.
				switch (repeatMode) {
				case OFF:
					repeatResId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatResId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatResId = R.id.repeat_mode_all;
					break;
				default:
					repeatResId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatCheck = repeatMenu.findItem(repeatResId);
				if (repeatCheck != null) {
					repeatCheck.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are reloaded on return; fixed lists were built once in
		// onCreate and are kept.
		if (playlistExpandable) {

			ActivityTracker.onRestart();

			// On return, the manager's last status decides the next step. An expanded list is
			// expanded again, and a saved one is reloaded from file.
			PlaylistStatus status = Audio64047_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// DAY_IN_MILLIS is 86,400,000 ms, the same one-day limit onCreate uses.
				loadPlaylistFromFile(DateUtils.DAY_IN_MILLIS);
			}

		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Only stored here; it is applied to the list in onResume, when the list has content
		// again.
		listState = savedInstanceState.getParcelable("listState");

	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list state is applied once and then cleared, so a later resume does not jump back to
		// it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list's own state is saved along with everything else; refreshList separately
		// restores the position saved in preferences.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// The keys written here must match those read in onCreate. The scroll offset is saved only
		// while the info view is showing.
		if (trackInfoItem != null) {
			// The item is written only when present, so onCreate reads null after recreation when
			// no info was being loaded.
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", infoDialogShowing);
		if (infoDialogShowing && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", infoStreamDetails);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// Saving progressPending lets a spinner requested before the menu existed be replayed
		// after recreation.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);

	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		// The action bar theme is applied on every start, using the theme resolved in onCreate.
		ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeMode);

		// Binds only when neither bound nor already binding. onStop clears both flags after
		// unbinding, so the next start binds again.
		if (!audioServiceBound && !bindingStarted) {
			bindingStarted = true;
			// The bind uses the service's START action and player type 0, matching the play intent
			// in onClick.
			Intent i = new Intent("com.Za.Dev.music.maroc.arabe.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null. onStop unregisters it and
		// nulls the field, so registration and unregistration stay paired across start and stop.
		if (audioServiceReceiver == null) {
			// The state, now-playing text, position and error broadcasts all go to
			// audioServiceReceiver.
			IntentFilter iF = new IntentFilter("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.broadcast.ERROR");
			iF.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio64047$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, iF);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter iF = new IntentFilter("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET");
			iF.addAction("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR");
			iF.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio64047$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, iF);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter iF = new IntentFilter("com.Za.Dev.music.maroc.arabe.Audio64047.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.Audio64047.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.Audio64047.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.Audio64047.PlaylistManager.broadcast.ERROR");
			iF.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio64047$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, iF);
			}
		}

		// The controls are refreshed at the end, when the bind may already be connected from an
		// earlier start.
		refreshSeekBar();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Skips saving while the manager is already saving or expanding, so that no second save
		// starts over a running one.
		if (playlistExpandable && !Audio64047_PlaylistManager.isSavingOrExpanding(this)) {
			// Expandable lists are saved on every stop, so onRestart can reload them from file.
			savePlaylist();
		}

		// Unbinding is tied to bindingStarted, so a bind that has not connected yet is released
		// too.
		if (bindingStarted) {
			// Unbinding only when a bind was started avoids unbinding a connection that was never
			// bound.
			unbindService(audioServiceConnection);
			audioServiceBound = false;
			bindingStarted = false;
		}

		// Receivers are unregistered in the same order they were registered in onStart, each only
		// if its field is set.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// The cached title and seek bar views are dropped, so the next start looks them up again.
		trackTitle = null;
		seekBar = null;

		// Stopping ends any refresh spinner and pending request, so a later menu does not show a
		// stale spinner.
		hideRefreshProgress();

		ActivityTracker.onStop(this);

	}

}
