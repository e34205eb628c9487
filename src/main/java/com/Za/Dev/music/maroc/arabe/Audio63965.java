/*
 * Shows one playlist of tracks as a list screen and drives a bound audio service through intents,
 * mirroring its state in play/pause buttons, a seek bar, a title and time labels. The playlist is
 * either built straight from string-array resources or, when those arrays make it expandable,
 * loaded, expanded and saved by a playlist manager service. The receivers registered in onStart
 * react to the manager's broadcasts by installing the playlist, syncing it with the audio service
 * and refreshing the list. Shuffle and repeat modes are kept in shared preferences and pushed to
 * both the local playlist and the service. onStart binds the service and registers three
 * receivers, and onStop saves, unbinds and unregisters, so code touching audioService checks it
 * for null first.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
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

import java.io.File;
import java.io.IOException;

public class Audio63965 extends SherlockListActivity implements View.OnClickListener {
	
    /**
     * Static and shared by every instance of this screen; onCreate asks it, with the key
     * "gallery", whether the action bar home button acts as Up.
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

    static boolean autoPlayEnabled = true;

    // Constants
	private static final String PLAYLIST_FILENAME = "Audio63965_playlist.json";

	/**
	 * Folder given to every playlist builder here; onPrepareDialog also uses it as the prefix for
	 * asset track paths when no playlist is loaded yet.
	 */
	private static final String PLAYLIST_FOLDER   = "Audio63965/playlist_472152_503402_63965";

	/**
	 * Dialog ids for showDialog and onCreateDialog. The progress dialog starts the metadata fetch
	 * in onPrepareDialog, and the info dialog displays the trackInfo fields.
	 */
	private static final int AUDIO_ABOUT_DIALOG = 0;
	private static final int AUDIO_TRACK_INFO_DIALOG = 2;
	private static final int AUDIO_TRACK_INFO_PROGRESS_DIALOG = 3;

	// Context menu group ids
	private static final int CONTEXT_GROUP_RINGTONE = 1;
	/**
	 * Group ids tag context menu items, and onContextItemSelected switches on the group while the
	 * item id carries the row position. onCreateContextMenu adds only the track info, ringtone,
	 * notification, alarm and share groups; the remaining groups are still handled when such items
	 * are selected.
	 */
	private static final int CONTEXT_GROUP_NOTIFICATION = 2;
	private static final int CONTEXT_GROUP_ALARM = 3;
	private static final int CONTEXT_GROUP_SHARE = 4;
	private static final int CONTEXT_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_GROUP_DOWNLOAD = 12;
	private static final int CONTEXT_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_GROUP_PLAY_PAUSE = 14;
	private static final int CONTEXT_GROUP_PLAY_NOW = 15;
	private static final int CONTEXT_GROUP_PAUSE_PLAYBACK = 16;
	private static final int CONTEXT_GROUP_STOP_PLAYBACK = 17;
	private static final int CONTEXT_GROUP_CLEAR_BOOKMARK = 18;
	private static final int CONTEXT_GROUP_DELETE = 19;

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId, and it is then
	 * passed to the theme and app-title helpers.
	 */
	int themeMode = -1;
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Drives the blink runnable for the current-time label: the service receiver starts it on
	 * Paused and stops it on Preparing, Playing and Stopped, making timeCurrent visible again each
	 * time it stops.
	 */
	ProgressTicker2       progressTicker = new ProgressTicker2( new BlinkRunnable(Audio63965.this) );  

	// Private instance variables
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and set to null in onStop, so at most one registration of each is live while
	 * the screen is started.
	 */
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Display rotation recorded at the end of onCreate; stays -1 if no display is returned.
	 */
	private int lastRotation = -1;
	/**
	 * Reused by showToast so a new message replaces the text of the one toast instead of stacking
	 * several.
	 */
	private Toast statusToast = null;
	private ImageView backgroundImage;
	/**
	 * View references looked up lazily: each setter finds its view again while the field is null.
	 * onStop clears trackTitle and seekBar so a restarted screen does not keep views from an
	 * earlier layout.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitle;
	TextView timeCurrent;
	private TextView timeTotal;
	/**
	 * serviceBound marks a live binding and bindingStarted marks that bindService was already
	 * called; onStart binds only when both are false, playTrack binds when serviceBound is false,
	 * and onStop resets both.
	 */
	boolean serviceBound = false;
	private boolean bindingStarted = false;
	boolean cacheServiceBound = false;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, then cleared so it is
	 * applied once.
	 */
	private Parcelable listState;
	/**
	 * Added to a list row position to get a playlist index, and subtracted again when selecting a
	 * row from a playlist index.
	 */
	private int listOffset;
	/**
	 * Set in onCreateOptionsMenu only when the refresh action is kept, and null otherwise, so the
	 * progress methods check it before use.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when progress was requested before the menu existed; onCreateOptionsMenu replays it,
	 * and it is saved in the instance state so it survives recreation.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists and
	 * saved with the instance state.
	 */
	private boolean needRefreshAction;
	private boolean retainingConfig;
	/**
	 * Computed from the track type and file arrays; when true the playlist goes through the
	 * playlist manager (load, expand, save), otherwise it is built directly from resources.
	 */
	private boolean playlistExpandable;
	/**
	 * Created on the thread that creates the activity, the main thread; used to post the track
	 * info fallbacks so they run after dialog preparation returns.
	 */
	private final Handler mainHandler = new Handler();
	
	// Private instance variables to set ringtones:
	private boolean ringtoneEnabled = true;
	/**
	 * With ringtoneEnabled above, these switches are fixed to true here and gate both adding each
	 * context menu item and acting on its selection.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;

	/**
	 * shareEnabled gates the per-row share item and its action; shareMenuEnabled keeps or removes
	 * the share action in the options menu.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	// Package-visible instance variables
	AudioService audioService;
	/**
	 * Either service reference can be null; the download and delete actions then fall back to
	 * starting AudioCacheService with an intent, while cancel download and clear bookmark need the
	 * bound cache service.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Playlist shown in the list. It can be a different object from the service's playlist;
	 * isSamePlaylist decides whether the service is playing this screen's playlist.
	 */
	Playlist playlist;
	/**
	 * Last text given to setTrackTitle; saved across recreation and compared with the no-track
	 * string to decide whether a stopped player blanks the title.
	 */
	String statusText;	
	/**
	 * When true, refreshList starts track 0 once the service is available; onCreate sets it to
	 * false.
	 */
	boolean pendingPlaylistSync;
	AudioCache cacheHandle;
	boolean blinkOn = false;
	/**
	 * Item whose metadata the progress dialog is fetching; saved as a Parcelable so a recreated
	 * screen can resume the request, and cleared on an asset open failure and in onDestroy.
	 */
	AudioItem trackInfoItem;
	/**
	 * Read by onPrepareDialog before filling the info view; saved and restored with the other
	 * trackInfo values.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState and read back from the
	 * bundle with a default of 0.
	 */
	int trackInfoScrollY;
	String trackInfoDescription;
	SeekBar seekBar;
	/**
	 * The running metadata task; onDestroy cancels it with interruption allowed.
	 */
	LoadTask infoTask;
	String trackInfoYear;
	String trackInfoShoutcast;

	/**
	 * Posted on the seek bar one second after updateSeekBar whenever the service reports it is
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(Audio63965.this);

	/**
	 * Kept in fields so bindService and unbindService receive the same connection object, which
	 * unbinding requires.
	 */
	private ServiceConnection audioCacheConnection = new CacheServiceConnection2(Audio63965.this);
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(Audio63965.this);

	private View trackInfoView;

	/**
	 * Cancelled with interruption allowed and cleared in onStop when set.
	 */
	private AsyncTask<?, ?, ?> loadTask;

	// ***************************************
	// Private methods
	// ***************************************

	private String describeItem(AudioItem item) {
		// Builds the "listening to" text: the title, then the non-empty values among album, year
		// and artist in that order, joined by ", " inside parentheses, then the URI when the item
		// shows it. Without a title the URI stands alone and the metadata is skipped; a null item
		// yields an empty string passed to the format. Example: title "Song", album "A", no year,
		// artist "B" gives "Song (A, B)".
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if ((description == null || description.length() == 0)) {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					// Fall back to the path when there is no title
					description = item.getUri();					
				} else {
					description = "";
				}
			} else {
				String album = item.getAlbum();
				String year = item.getYear();
				String artist = item.getArtist();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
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
		description = getString(R.string.listening_to, description);
		return description;
	}

	private void setAsRingtone(int position, int type) {
		// Checks run in order: external storage mounted, playlist present, valid index with an
		// item, not a live stream, then telephony for the ringtone type only. The first failed
		// check shows a long toast and no request is sent; on success the item, the playlist
		// folder and the type go to SetRingtoneService.
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (!item.getTrackType().isLiveStream()) {

						boolean telephonyAvailable = isTelephonyAvailable();
						// Notification and alarm sounds are allowed without telephony; only the
						// ringtone type needs a phone.
						if (!telephonyAvailable && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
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
		// Asks the playlist manager to load this screen's saved file, passing maxAge in
		// milliseconds. PlaylistManagerReceiver handles the loaded broadcast by installing the
		// playlist, and the not-loaded broadcast by expanding from resources instead.
		Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.action.LOAD", null, this, Audio63965_PlaylistManager.class);
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);		
	}

	private void refreshList(ListView list) {

		// Does nothing for a null list. The first call creates the adapter; later calls swap the
		// playlist into the existing adapter.
		if (list != null) {
			if (getListAdapter() == null) {
				final int layoutId = R.layout.audio_list_row_audio63965;
				PlaylistAdapter adapter = new PlaylistAdapter(Audio63965.this, playlist, layoutId);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Reapplies the row and pixel offset stored by savePosition, defaulting to row 0 at
			// offset 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int position = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, top);
			}

			// A pending sync is cleared only once the service is available, so a later refresh
			// retries it. Track 0 starts when the service has played nothing yet, or when it is
			// stopped on another playlist.
			if (pendingPlaylistSync && playlist != null) {

				if (audioService != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (audioService.isIdle() || (audioService.isStopped() && !isCurrentPlaylist)) {
						playTrack(0);
					}

					pendingPlaylistSync = false;
				}

			}
		}

	}

	void updateShuffleIndicator(PlayOrder newMode) {

		ImageView shuffle = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {

			// Any order other than SHUFFLE shows the off icon.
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

		// Applies the order to the local playlist and to the service's own playlist, updates the
		// icon, persists the mode under PLAYLIST_MODE, then toasts only when a message is given;
		// the options menu passes null and gets no toast.
		if (playlist != null) {
			playlist.setPlayOrder(newMode);

			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				// The service list is reshuffled only when hasSameOrder reports it differs from
				// the local list, or when there is no local playlist.
				boolean differentLists = true;
				if (playlist != null) {
					differentLists = !serviceList.hasSameOrder(playlist);
				}
				if (differentLists) {
					serviceList.shuffle();					
				}
			}				
		}

		updateShuffleIndicator(newMode);

		// Modes live in this named preferences file, separate from the per-activity getPreferences
		// file that holds the list position; commit writes synchronously before the toast.
		SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}

	}

	void updateRepeatIndicator(RepeatMode newMode) {

		ImageView repeat = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeat != null) {

			// Any value not matched shows the off icon.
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

		// Unlike setShuffleMode, the mode goes to the service itself rather than to the service's
		// playlist, then to the local playlist, and is persisted under REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}

		updateRepeatIndicator(newMode);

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

	private void showToast(String toastMessage) {

		if (toastMessage != null && toastMessage.length() > 0) {
			// Created once with empty text; later calls only change its text before showing it.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(toastMessage);
				statusToast.show();
			}
		}

	}

	private void updatePlayPauseButtons(boolean playing) {

		// Exactly one of play and pause is visible. Pause shows only when the caller reports
		// playing and the service holds this screen's playlist, so playback of another playlist
		// still leaves play visible here.
		boolean showingPause = playing && isPlayingThisPlaylist();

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

		// Marks the index current, hands the local playlist to the service and sends the play
		// action with TRACK_INDEX. Requires the list adapter to be set, since getListAdapter is
		// dereferenced directly; nothing is sent without a service or when the adapter has no item
		// at that position.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem audio = (AudioItem)getListAdapter().getItem(position);
		if (audio != null) {

			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", position);
				startService(playIntent);

				// Clearing the cached title view makes the next updateSeekBar pass rewrite the
				// now-playing text.
				trackTitle = null;

				// Binds through the play intent when no binding is live; with one live, the seek
				// bar is refreshed at once.
				if (!serviceBound) {
					bindingStarted = true;
					bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}

			}

		}

	}

	private void setTimeTotal(String totalTime) {

		if (timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(totalTime);
		}

	}

	private String ringtoneTypeName(int type) {

		// Maps the three RingtoneManager types to display names; any other value throws
		// IllegalArgumentException, so callers must pass one of those three.
		String name = null;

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

	void setTimeCurrent(String currentTime) {

		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(currentTime);
		}

	}

	final void setTrackTitle(String titleText) {

		// statusText is updated even when the title view is missing, so the text still reaches the
		// saved instance state.
		statusText = titleText;
		if (trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(titleText);
		}

	}

	final void expandPlaylist() {

		// Asks the playlist manager to rebuild the playlist from the track arrays, starting from a
		// seed built without those arrays but with the saved order and repeat mode, and to save
		// the result afterwards.
		Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio63965_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist seedPlaylist = builder
				.setPath(PLAYLIST_FOLDER)
				.setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(getClass().getName())
				.build();
		// The seed is handed over through the manager's static current playlist before the intent
		// is sent. The spinner started here stops on PLAYLIST_EXPANDED or an ERROR_EXPANDING
		// error.
		if (seedPlaylist != null) {
			Audio63965_PlaylistManager.setCurrentPlaylist(seedPlaylist);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63965_track_files);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63965_track_titles);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63965_track_descriptions);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63965_track_types);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// Without a seed, the list is refreshed with whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}

	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// The preference defaults to OFF, so with preferences available the fallback chain
			// below runs only if getSharedPreferences returned null. valueOf throws
			// IllegalArgumentException if the stored name is not a RepeatMode constant.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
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

	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// Same pattern as getRepeatMode, defaulting to SEQUENTIAL; a stored name that is not a
			// PlayOrder constant throws IllegalArgumentException.
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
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

	private void savePosition() {

		// Stores the first visible row and its pixel offset from the top, 0 when no row is laid
		// out, plus the playlist's playback state and current index, in the per-activity
		// preferences. Example: row 12 scrolled 40 pixels past the top is saved as listIndex 12,
		// listTop -40, and refreshList restores exactly that.
		int idx  = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top  = 0;
		if (v == null) {
			top = 0;
		} else {
			top = v.getTop();
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", idx);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}

	}

	final boolean isPlayingThisPlaylist() {
		// True only with both a service and a local playlist that isSamePlaylist matches; the
		// button state, seek bar, navigation and broadcast handling all depend on it.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isTelephonyAvailable() {
		// A missing TelephonyManager counts as available; otherwise any phone type other than NONE
		// counts. Used to hide and refuse the ringtone action on devices without a phone.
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

	// Whether the cache service holds a local copy of the given path
	private boolean isCached(String path) {
		return audioCacheService != null && path != null && path.length() > 0 && new File(audioCacheService.getPath(path)).exists();
	}

	private Intent buildShareIntent() {

		String text = "";

		// Share text is chosen in order: the service's now-playing text when the service is
		// prepared and the text is not the no-track string, followed by the current item's URI if
		// it shows one; else the local current item through describeItem; else the app title. A
		// prepared service skips the local playlist even when its text comes out empty.
		if (audioService != null && audioService.isPrepared()) {

			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track))) {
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
			text = describeItem(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeMode));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	private void showRefreshProgress() {
		// Swaps the refresh item's view for an indeterminate progress layout until
		// hideRefreshProgress clears it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			// The refresh item is not there yet; start the progress once the menu is created
			progressPending = true;
		}
	}

	// Hands a freshly loaded playlist to the audio service, keeping the current track where possible
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Needs both a service and a new playlist. When the service has no playlist the new one is
		// simply handed over.
		if (audioService != null && newPlaylist != null) {

			Playlist live = audioService.getPlaylist();
			if (live != null) {


				// When the service already holds the screen's current playlist object, no track
				// matching is needed.
				if (!live.isSameInstance(playlist)) {

					// A different playlist in the service is left untouched, and the method
					// returns without handing anything over.
					if (!live.isSamePlaylist(newPlaylist)) {
						return;
					}

					int trackNumber = live.getCurrentIndex();
					// The live list's current index is kept only if it still holds the item the
					// service reports. Example: live index 3 holds the playing item, so index 3 is
					// reused; if it now holds another item, the playing item is searched in the
					// new list, then by its URI.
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
					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if (newPlaylist.isValidIndex(trackNumber)) {
						newPlaylist.setCurrentIndex(trackNumber);
					}

				}

				// The service's playback state is copied onto the new list before the service
				// takes it.
				newPlaylist.setPlaybackState(audioService.getState());

			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();

		}
	}

	// ***************************************
	// Inner classes
	// ***************************************

	private class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * Handles the audio service's state, position, now-playing text, track and error
		 * broadcasts; each is ignored unless the service is playing this screen's playlist.
		 */
		final Audio63965 activity;

		public AudioServiceReceiver(Audio63965 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (activity.isPlayingThisPlaylist()) {

				if ("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.STATE");

					// valueOf throws for a missing or unknown state name, so the STATE extra must
					// name a PlaybackState constant.
					switch (PlaybackState.valueOf(stateName)) {

					// A new track is loading: show its title, show pause, stop the blink and reset
					// the position to 0:00.
					case Preparing:

						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());    				
						}				
						activity.updatePlayPauseButtons(true);
						if (progressTicker != null && timeCurrent != null) {
							progressTicker.stop();
							timeCurrent.setVisibility(View.VISIBLE);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);    					
						}
						setTimeCurrent("0:00");
						break;

					// The seek bar is looked up again because onStop may have cleared it. The
					// title is blanked unless it already shows the no-track text.
					case Stopped:
						if (seekBar == null) {
							seekBar = (SeekBar) findViewById(R.id.seekbar);
						}
						if (seekBar != null) {
							seekBar.setProgress(0);
						}
						setTimeCurrent("0:00");
						updatePlayPauseButtons(false);    				
						if (progressTicker != null && timeCurrent != null) {
							progressTicker.stop();
							timeCurrent.setVisibility(View.VISIBLE);
						}
						if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
							setTrackTitle("");    					
						}    					    				
						break;

					// updateSeekBar reloads duration and position and posts the progress updater.
					case Playing:
						updateSeekBar();
						updatePlayPauseButtons(true);
						if (progressTicker != null && timeCurrent != null) {
							progressTicker.stop();
							timeCurrent.setVisibility(View.VISIBLE);
						}
						break;

					// The blink ticker runs only while paused; every other handled state stops it.
					case Paused:
						updatePlayPauseButtons(false);
						if (progressTicker != null) {
							progressTicker.start();
						}
						break;

					default:
						break;

					}

					// Every state change redraws the rows so per-row state follows the service.
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}				

				} else if ("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED".equals(action)) {
					if (seekBar != null) {
						// The position is in the same unit as the seek bar's max, which
						// updateSeekBar takes from getDuration; TimeFormatter turns it into the
						// label.
						int value = intent.getIntExtra("com.Za.Dev.music.maroc.arabe.extra.SEEK_POSITION", 0);
						seekBar.setProgress(value);
						setTimeCurrent( TimeFormatter.format(value));
					}

				} else if ("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String status = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.NOW_PLAYING_TEXT");
					// An empty text shows the no-track string. A non-empty text arriving while the
					// service is stopped blanks the title, unless the title already shows the
					// no-track text, in which case the new text is shown.
					if (status == null || status.length() == 0) {
						status = getString(R.string.no_track);
					} else {
						if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
							if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
								status = "";
							}
						}
					}					
					setTrackTitle(status);

				} else if ("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED".equals(action)) {
					// Track changes need no handling here

				} else if ("com.Za.Dev.music.maroc.arabe.broadcast.ERROR".equals(action)) {
					// A missing message leaves the title unchanged.
					String message = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}

				}

			}

		}

	}
	
	private class SetRingtoneReceiver extends BroadcastReceiver {

		/**
		 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR actions.
		 */
		final Audio63965 activity;

		public SetRingtoneReceiver(Audio63965 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR".equals(action)) {

			}

		}

	}

	private static class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio63965 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Cache events need no handling here
		}

	}

	private class PlaylistManagerReceiver extends BroadcastReceiver {

		/**
		 * Reacts to the playlist manager's broadcasts by installing the manager's static current
		 * playlist into the activity.
		 */
		final Audio63965 activity;

		public PlaylistManagerReceiver(Audio63965 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

				// Decided before the playlist is replaced: hand the new list to the service only
				// if the service has no playlist or holds the same playlist as the old local one.
				boolean syncWithService = activity.audioService != null && ( activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

				// Modes come from preferences and override whatever the loaded file held.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getShuffleMode();
				Playlist playlist = Audio63965_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);

					activity.syncServicePlaylist(activity.playlist);

					activity.refreshList(activity.getListView());
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					// The freshly loaded list is saved again through the manager with the
					// preference modes applied.
					activity.savePlaylist();
					if (syncWithService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}				
					activity.updateSeekBar();

					// A paused session on this playlist restarts the blink here as well as in the
					// Paused state handler.
					if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {					
						if (activity.progressTicker != null) {						
							activity.progressTicker.start();
						}    			
					}

				}

			} else if ("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No usable saved file: rebuild the playlist from the resource arrays instead.
				activity.expandPlaylist();
			} else if ("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

				// Same install steps as a load, without the save here, since the expand request
				// already asked the manager to save afterwards.
				boolean syncWithService = activity.audioService != null && ( activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getShuffleMode();
				Playlist playlist = Audio63965_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);

					activity.syncServicePlaylist(activity.playlist);

					activity.refreshList(activity.getListView());
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					if (syncWithService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}				

				}    		
				// Runs even when no playlist came back, so an expand reply always stops the
				// spinner.
				activity.hideRefreshProgress();
			} else if ("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			} else if ("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.broadcast.ERROR".equals(action)) {

				String name = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS");
				if (name != null) {

					// valueOf throws for a name that is not a PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(name);

					switch (status) {

					// Only an expansion error stops the spinner; other errors leave the screen as
					// it is.
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;

					default:
						break;    					

					}

				}

			}
		}

	}

	// ***************************************
	// Package-visible methods
	// ***************************************

	final void hideRefreshProgress() {
		// Clearing progressPending as well keeps a later onCreateOptionsMenu from restarting the
		// spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	final void updateSeekBar() {
		// Looks the seek bar up on every call and disables it unless the service is playing this
		// screen's playlist. With a prepared service the max becomes the duration, and progress
		// and labels follow the service position, with -1 shown as 0:00.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);    			
			} else {
				seekBar.setEnabled(true);    				
				if (audioService.isPrepared()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					if (trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());    					
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);    					
						setTimeCurrent("0:00");    					
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));    					
					} else {
						setTimeTotal("0:00");    					
					}
					if (audioService.isPlaying()) {
						// Schedules the next progress refresh one second later only while playing.
						seekBar.postDelayed(progressUpdater, 1000);    			
					}
				} else {
					seekBar.setProgress(0);    					
				}
				// A new listener is attached on each enabled pass, and the play/pause buttons
				// follow isPlaying.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));    						
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	final void savePlaylist() {
		// Sends a SAVE for this screen's file; the playlist travels through the manager's static
		// current playlist, which is set before the intent goes out.
		Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.action.SAVE", null, this, Audio63965_PlaylistManager.class);
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio63965_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// ***************************************
	// Public methods
	// ***************************************

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker is notified before the default back handling runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {

		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands the screen's playlist to the service and starts from its current
					// index, or 0 without a playlist; PLAYER_TYPE is sent as 0 here and in
					// onStart.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());						
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());						
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());						
					startService(intent);
				}				
			} else if (id == R.id.prev) {
				// Prev and Next go to the service when it plays this playlist; otherwise they only
				// move the local current index and redraw the rows, without starting playback.
				if (isPlayingThisPlaylist()) {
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
				// Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
				if ( getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));					
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));					
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for
				// each step.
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
		boolean result = false;
		int index = item.getItemId();
		// Item ids hold the row position set in onCreateContextMenu, so adding listOffset gives
		// the playlist index; an id of -1 or an unknown group goes to the superclass.
		if (index != -1) {
			result = true;
			index += listOffset;
			switch (item.getGroupId()) {

			case CONTEXT_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				} 
				break;

			case CONTEXT_GROUP_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				} 
				break;

			case CONTEXT_GROUP_ALARM:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				} 
				break;

			case CONTEXT_GROUP_SHARE:
				if (shareEnabled) {
					Intent share = null;
					if (playlist != null) {
						// Shares the row's description, or the app title when that description is
						// empty.
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String text = describeItem(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(Audio63965.this, themeMode));
							}								
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}		    		    
					if (share != null) {
						startActivity(share);		    			
					}
				}
				break;

			case CONTEXT_GROUP_TRACK_INFO:
				// Stores the item and opens the progress dialog; onPrepareDialog then starts the
				// fetch for it.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(AUDIO_TRACK_INFO_PROGRESS_DIALOG);
					}
				}
				break;

			case CONTEXT_GROUP_PLAY_PAUSE:
			// Both groups start the selected track through playTrack.
			case CONTEXT_GROUP_PLAY_NOW:					
				playTrack(index);
				break;

			case CONTEXT_GROUP_PAUSE_PLAYBACK:
				if (audioService != null && playlist != null) {
					// Pause, stop and clear bookmark act only when this row is the current track
					// of the playlist the service holds.
					boolean playingThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (playingThisTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());						
						startService(intent);					
					}
				}
				break;

			case CONTEXT_GROUP_STOP_PLAYBACK:
				if (audioService != null && playlist != null) {
					boolean playingThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (playingThisTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());						
						startService(intent);					
					}
				}
				break;

			case CONTEXT_GROUP_CLEAR_BOOKMARK:
				if (audioService != null && playlist != null) {
					// Clearing a bookmark sets the saved progress for the track key to 0, and for
					// the playing track also seeks to the start; rows redraw only when something
					// changed.
					boolean needPlaylistUpdate = false;
					boolean playingThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (playingThisTrack) {
						needPlaylistUpdate = true;
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getTrackKey(index), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getTrackKey(index), 0);						
						needPlaylistUpdate = true;
					}
					if (needPlaylistUpdate) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case CONTEXT_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {					
					AudioItem audioItem = playlist.getItem(index);
					// Non-cacheable items and live streams are skipped. With the cache service
					// bound the download is requested from it directly, otherwise the service is
					// started with FROM_URI and AUTOPLAY extras; this group differs from plain
					// download only in passing true.
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getTrackType().isLiveStream()) {						
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, true);				
							} else {
								Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", true);
								startService(intent);
							}
						}						
					}
				}
				break;

			case CONTEXT_GROUP_DOWNLOAD:
				if (playlist != null) {					
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(audioItem.getUri(), false, false);				
							} else {
								Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", false);
								startService(intent);
							}
						}						
					}
				}
				break;

			case CONTEXT_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null) {					
					// Cancelling needs the bound cache service; no intent is sent when it is null.
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;

			case CONTEXT_GROUP_DELETE:
				if (playlist != null) {					
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Deleting falls back to a DELETE intent to AudioCacheService when the
						// cache service is not bound.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());						
						} else {
							Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				result = super.onContextItemSelected(item);
				break;		    		    
			}
		} else {
			result = super.onContextItemSelected(item);						
		}		    		
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen: inflates the controls, wires the buttons to onClick, applies theme
		// and background, restores saved track info and refresh state, then obtains the playlist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID makes the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(View.NO_ID);
			// A null result hides the stub; otherwise the title text gets a fixed gray color.
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView)controlsView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// A color the parser rejects leaves the default text color.
						int color = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(color);
					} catch (IllegalArgumentException e) {}
				}
			}
		}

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

		if (themeMode == -1) {
			themeMode = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The home button acts as Up only when homeUpPolicy allows it for the key "gallery".
			ActionBarHelper.setupHomeButton(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeMode);			
		}
		
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);		
 		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio63965_background_image);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			// ARGB color with alpha 0x7F, about half opacity, over gray 0x333333.
			background.setBackgroundColor(0x7F333333);
		}

		boolean restoredTrackInfo = false;

		if (savedInstanceState != null) {

			// Track info state is restored so a dialog that was open or loading comes back after
			// recreation.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				restoredTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// The refresh flags are restored so the menu and spinner match their state before
			// recreation.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

		}

		// Reset on each create, so refreshList does not start a track on its own.
		pendingPlaylistSync = false;

		// With the manager idle, an expandable playlist is loaded from its saved file with a
		// one-day max age, or 0 when track info is showing or being restored; otherwise the
		// playlist is built from the resource arrays and shown at once.
		if (!Audio63965_PlaylistManager.isLoadingOrExpanding(this)) {

			playlistExpandable = Playlist.isExpandable(this, R.array.Audio63965_track_types, R.array.Audio63965_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 0;
				if (!showingTrackInfo && !restoredTrackInfo) {
					maxAge = 1000 * 60 * 60 * 24; // One day
				}
				loadPlaylistFromFile(maxAge);
			} else {

				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
						.setPath(PLAYLIST_FOLDER)
						.setTracks(this, R.array.Audio63965_track_files, R.array.Audio63965_track_titles, R.array.Audio63965_track_descriptions, R.array.Audio63965_track_types)
						.setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClassName(getClass().getName())
						.build();

				refreshList(listView);

			}

		} else {

			// While the manager is busy no new request is sent; a fresh start still computes
			// expandability, and a running expansion shows the spinner.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio63965_track_types, R.array.Audio63965_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio63965_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}

		}
		
		// Hardware volume keys adjust the music stream while this screen is shown.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityHook.attach(this);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// getDefaultDisplay can return null, in which case lastRotation keeps -1.
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

	}

	/**
	 * Creates the context menu for a playlist row, with the track title as header.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Item ids carry the raw row position, and onContextItemSelected adds listOffset again.
		// Track info appears only when the item exists, and the ringtone entry also needs
		// telephony.
		final int index = info.position + listOffset;

		if (playlist != null) {

			if (playlist.isValidIndex(index)) {

				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);			
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);			
				}

				if (ringtoneEnabled && isTelephonyAvailable()) {
					menu.add(CONTEXT_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
				}

				if (notificationEnabled) {
					menu.add(CONTEXT_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
				}

				if (alarmEnabled) {
					menu.add(CONTEXT_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}

				if (shareEnabled) {
					menu.add(CONTEXT_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
				}

			}

		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		// showDialog builds each id once here; the info view is kept in trackInfoView so
		// onPrepareDialog can fill it on each show.
		switch (id) {

		case AUDIO_ABOUT_DIALOG:
			dialog = AboutDialogs.createAboutDialog(Audio63965.this);
			break;

		case AUDIO_TRACK_INFO_DIALOG:
			// Inflated without a parent because the dialog supplies its own container.
			trackInfoView  = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Audio63965.this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ResetTrackInfoOnClickAltListener(this))
			.setOnCancelListener(new ResetTrackInfoOnCancelAltListener(this))
			.create();
			break;

		case AUDIO_TRACK_INFO_PROGRESS_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(Audio63965.this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog is routed to CancelTrackInfoListener.
			progressDialog.setOnCancelListener(new CancelTrackInfoListener(this));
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

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets its intent once, at menu creation, from buildShareIntent;
		// selecting the share item in onOptionsItemSelected builds a fresh intent instead.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Inflate the default menu
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only when needRefreshAction is set, and a progress request made
		// before the menu existed is replayed now.
		if (needRefreshAction) {

			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();
			}

		} else {

			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		// Cancels the metadata task and drops the item, service and background drawable
		// references.
		if (infoTask != null) {
			infoTask.cancel(true);			
			infoTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Call the service to start playing the selected track
		int track = position + listOffset;
		// Negative playlist indexes are ignored.
		if (track >= 0) {
			playTrack(track);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		// Items left with result false go to ActionBarHelper, then the superclass. The shuffle
		// items leave it false, so they pass through both after the mode changes, and the repeat
		// items do so when there is no playlist.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());						
				startService(intent);
			}			
			result = true;
			break;

		case R.id.refresh:
			// The scroll position is saved before the list is rebuilt, so refreshList can restore
			// it.
			savePosition();
			expandPlaylist();
			result = true;
			break;

		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;	    	

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;    	
			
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

			// Scrolls to the current track only when the service plays this playlist and the index
			// is valid; otherwise a toast reports no current track.
			boolean found = false;

			if (playlist != null && audioService != null) {
				int index = playlist.getCurrentIndex();
				if (isPlayingThisPlaylist() && playlist.isValidIndex(index)) {
					getListView().setSelection(index - listOffset);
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

		// Each pause stores the list position and playback state in preferences.
		savePosition();
		retainingConfig = false;

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == AUDIO_TRACK_INFO_DIALOG) {
			// Runs on every show. Each optional field (artist, album, year, shoutcast,
			// description) shows its heading, divider and text when non-empty and hides all three
			// otherwise; the title falls back to a no-title string.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll runnable is posted rather than run now, so it runs after the
						// pending layout pass.
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollRunnable(Audio63965.this, sv));
						}
					}	
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}					
				}

			}

		} else if (id == AUDIO_TRACK_INFO_PROGRESS_DIALOG) {

			// Starts the fetch for trackInfoItem: assets through an asset file descriptor, other
			// files by URI, and live streams through a fetch task with its own handler.
			final AudioItem info = trackInfoItem;

			if (info != null) {

				if (!info.getTrackType().isLiveStream()) {

					Audio63965TrackInfoListener listener = new Audio63965TrackInfoListener(Audio63965.this, info);

					if (info.isAsset()) {				

						AssetInfoTask assetTask = new AssetInfoTask(listener);
						infoTask = assetTask;
						try {
							String basePath = info.getUri();
							// A dialog restored before the list reloads uses the screen's own folder.
							String folderPath = playlist != null ? playlist.getFolder() : PLAYLIST_FOLDER;
							String fullPath = basePath;
							// Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a null
							// or empty folder opens the URI as given.
							if (folderPath != null && !"".equals(folderPath)) {
								fullPath = folderPath + "/" + basePath;
							}
							AssetFileDescriptor d = getAssets().openFd(fullPath);  

							assetTask.execute(d);

						} catch (IOException e) {
							// An asset that cannot be opened clears the task and item and posts
							// the fallback display instead.
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new ShowTrackInfoAltRunnable(Audio63965.this, info));
							}
						}    		

					} else {			
						FileInfoTask task = new FileInfoTask(listener);
						infoTask = task;
						task.execute(info.getUri());				
					}

				} else {
					MetadataLoadedHandler listener = new MetadataLoadedHandler(Audio63965.this, info);
					FetchTask task = new FetchTask(listener);
					infoTask = task;
					task.execute(info.getUri());
				}

			} else {
				// Without an item, an error toast is posted.
				if (mainHandler != null) {
					mainHandler.post(new ToastTrackInfoErrorAltRunnable(this));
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
				// Checks the submenu items matching the saved shuffle and repeat modes each time
				// the menu is shown; any order other than SEQUENTIAL checks shuffle on.
				int shuffleResId = R.id.shuffle_mode_off;
				PlayOrder shuffleMode = getShuffleMode();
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

		// Only for expandable playlists: re-expand when the manager's last status was EXPANDED,
		// reload a saved file up to one day old when SAVED, and otherwise do nothing.
		if (playlistExpandable) {

			ActivityTracker.onRestart();

			PlaylistStatus status = Audio63965_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistFromFile(DateUtils.DAY_IN_MILLIS);
			}

		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Kept until onResume, which applies it once the list exists.
		listState = savedInstanceState.getParcelable("listState");

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// Applied once, then cleared so later resumes keep the current scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);

	}	

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining state; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys written here must match the ones read in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is captured only while the info dialog is showing and its view exists.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);

	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeMode);

		playerType = PodcastPreferences.getPlayerType(Audio63965.this);
		// Binds with the START action and PLAYER_TYPE 0; BIND_AUTO_CREATE creates the service if
		// it is not running.
		if (!serviceBound && !bindingStarted) {
			bindingStarted = true;
			Intent i = new Intent("com.Za.Dev.music.maroc.arabe.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// The default category is added to each filter to match intents carrying that
			// category.
			IntentFilter iF = new IntentFilter("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.broadcast.ERROR");
			iF.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, iF);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter iF = new IntentFilter("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET");
			iF.addAction("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR");
			iF.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, iF);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter iF = new IntentFilter("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iF.addAction("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.broadcast.PLAYLIST_EXPANDED");    		
			iF.addAction("com.Za.Dev.music.maroc.arabe.Audio63965.PlaylistManager.broadcast.ERROR");
			iF.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, iF);
			}
		}

		// Refreshes the seek bar with the current service state; before binding it only disables
		// the bar.
		updateSeekBar();

	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Saves an expandable playlist unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio63965_PlaylistManager.isSavingOrExpanding(this)) {		
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinding is tied to bindingStarted, so a bind that has not connected yet is released
		// too.
		if (bindingStarted) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindingStarted = false;
		}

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

		// Reset the cached references to the StatusText and SeekBar views so that the next time the activity starts
		// it will not refer to the previous instances of the views (which might not even exist at that time)
		trackTitle = null;
		seekBar = null;

		// Any spinner is cleared since the menu is rebuilt before it shows again.
		hideRefreshProgress();

		ActivityTracker.onStop(this);

	}

	@Override
	protected void onUserLeaveHint() {
	}

}
