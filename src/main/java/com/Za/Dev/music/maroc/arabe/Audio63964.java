/*
 * Lists a playlist of tracks and plays them through a bound AudioService, mirroring playback in
 * the play and pause buttons, seek bar, time and title views. A fixed playlist is built in place
 * from resource arrays. An expandable one is loaded or expanded by Audio63964_PlaylistManager,
 * whose result broadcasts reach the playlist receiver, while service broadcasts reach the audio
 * receiver. onStart binds the service and registers the receivers; onStop saves an expandable
 * playlist, unbinds and unregisters, so the receivers act only between those calls. Shuffle and
 * repeat modes live in shared preferences and are pushed into both the screen's playlist and the
 * service.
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

public class Audio63964 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids shared by onCreateDialog and onPrepareDialog. DIALOG_WAIT is the one shown from
	 * the track info context action, and preparing it starts the metadata fetch.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_WAIT = 3;

	/**
	 * Context menu group ids. onCreateContextMenu uses the group to name the action and the item
	 * id to carry the row position, and onContextItemSelected switches on the group, so every
	 * group id must stay distinct.
	 */
	private static final int AUDIO_CONTEXT_MENU_GROUP_RINGTONE = 1;
	private static final int AUDIO_CONTEXT_MENU_GROUP_NOTIFICATION = 2;
	private static final int AUDIO_CONTEXT_MENU_GROUP_ALARM = 3;
	private static final int AUDIO_CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int AUDIO_CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int AUDIO_CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int AUDIO_CONTEXT_MENU_GROUP_DOWNLOAD = 12;
	private static final int AUDIO_CONTEXT_MENU_GROUP_UNDO_CACHE = 13;
	private static final int AUDIO_CONTEXT_MENU_GROUP_PLAY_NOW = 14;
	private static final int AUDIO_CONTEXT_MENU_GROUP_STREAM = 15;
	private static final int AUDIO_CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int AUDIO_CONTEXT_MENU_GROUP_STOP = 17;
	private static final int AUDIO_CONTEXT_MENU_GROUP_RESET = 18;
	private static final int AUDIO_CONTEXT_MENU_GROUP_DELETE_FROM_CACHE = 19;

	static boolean autoPlayEnabled = true;
	private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
	/**
	 * Theme resource id, where -1 means not resolved yet. onCreate fills it from ActionBarHelper,
	 * and onStart reapplies it to the action bar.
	 */
	int themeId = -1;
	/**
	 * Ticker started when playback pauses and stopped on the other state changes; after stopping
	 * it, callers force timeCurrent visible.
	 */
	ProgressTicker2 progressController = new ProgressTicker2(new PlaylistBlinkTask(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar whenever the service is playing.
	 */
	Runnable seekUpdater = new PlaylistProgressUpdateTask(this);
	private PlayerType playerType = PlayerType.STREAM;
	private ImageView backgroundImage;
	private View trackInfoView;
	/**
	 * True while the track info dialog is up. It is saved across a configuration change, so
	 * onPrepareDialog refills the dialog from the trackInfo fields and onCreate asks for a zero
	 * max age when loading.
	 */
	boolean showingTrackInfo;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	TextView timeCurrent;
	private TextView timeTotal;
	SeekBar seekBar;
	/**
	 * serviceConnected and bindRequested together keep bindService from running twice. onStart and
	 * playTrack set bindRequested before binding, and onStop unbinds only when it is set, then
	 * clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * Null until the service connection provides it, and again after onDestroy. Each caller here
	 * checks it, directly or through isPlayingPlaylist, before use.
	 */
	AudioService audioService;
	private Audio63964$AudioServiceReceiver audioServiceReceiver;
	private Audio63964$PlaylistManagerReceiver playlistReceiver;
	private ServiceConnection audioServiceConnection = new PlaylistServiceConnection(
			this);

	/**
	 * The screen's playlist, shared with the list adapter. It is null until built or loaded, and
	 * the playlist receiver replaces it wholesale.
	 */
	Playlist playlist;
	/**
	 * When set, refreshList starts track 0 if the service has played nothing yet, or is stopped on
	 * another playlist. The flag is cleared only once both the playlist and the service are
	 * present.
	 */
	boolean pendingSync;
	AudioCache cacheHandle;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private RefreshCacheTask cacheRefreshTask;
	/**
	 * One Toast reused by showToast, whose text is replaced before each show.
	 */
	private Toast toast = null;

	/**
	 * Refresh menu item that hosts the progress spinner as its action view. It is null before the
	 * options menu is built or when the menu has no refresh action.
	 */
	private MenuItem refreshItem;

	/**
	 * Whether the track arrays describe an expandable playlist. It chooses a manager-driven load
	 * over building the playlist in place, and it gates saving in onStop and reloading in
	 * onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * List scroll state from onRestoreInstanceState, applied once by onResume and then cleared.
	 */
	private Parcelable listState;

	/**
	 * Keeps the refresh action in the options menu. It is set whenever the playlist is expandable
	 * and is restored from instance state.
	 */
	private boolean needRefreshAction;

	/**
	 * Set when the spinner is requested before the refresh item exists, so onCreateOptionsMenu can
	 * show it later; saved across configuration changes.
	 */
	private boolean progressPending;

	/** Permit ringtone to be set */
	private boolean ringtoneEnabled = true;
	/** Permit notifcation tone to be set */
	private boolean notificationEnabled = true;
	/** Permit alarm tone to be set */
	private boolean alarmEnabled = true;
	/**
	 * Whether the share menu item should appear in the context menu for tracks
	 * in the list
	 */
	private boolean shareEnabled = true;
	/** Permit share item in menu */
	private boolean shareMenuEnabled = true;

	/** Phase of the blinking current-time view */
	boolean blinkOn = false;
	// Variables to support track info dialog
	private final Handler handler = new Handler();
	/**
	 * Track whose info is being fetched. It is set before DIALOG_WAIT is shown and read when that
	 * dialog is prepared, and it is saved so the fetch restarts after a rotation.
	 */
	AudioItem infoItem;
	/**
	 * Running metadata task, kept so onDestroy can cancel it.
	 */
	LoadTask trackInfoTask;
	/**
	 * Fetched track details shown by the track info dialog. A null or empty field hides its
	 * section, and all of them are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoDescription;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	/**
	 * Vertical scroll of the track info dialog, read from its scroll view in onSaveInstanceState
	 * and restored in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Added to a list row position to get the playlist index, and subtracted when selecting a row
	 * from a playlist index.
	 */
	private int listOffset;
	/**
	 * Display rotation recorded at the end of onCreate; it stays -1 when no display is returned.
	 */
	private int displayRotation = -1;
	/**
	 * Last text given to setTrackTitle, saved and restored so the title survives a configuration
	 * change. The receivers compare it with the no-track string.
	 */
	String statusText;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private ServiceConnection cacheServiceConnection = new PlaylistCacheServiceConnection(
			this);
	private Audio63964$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Starts the playlist manager's LOAD action for the saved JSON file, passing the max age the
	 * file may have. The outcome arrives at the playlist receiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and in the second case the receiver expands the playlist.
	 */
	private final void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.action.LOAD",
				null,
				this,
				Audio63964_PlaylistManager.class);
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME",
				"Audio63964_playlist.json");
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}
	/**
	 * Checks, in turn, for mounted external storage, a playlist, a valid index, a non-live track
	 * and, for TYPE_RINGTONE only, telephony support, with a long toast at the first failure. If
	 * all pass, the item, the playlist folder and the type go to SetRingtoneService. For example,
	 * a notification sound can be set on a device without telephony, but a ringtone cannot.
	 */
	private final void setAsRingtone(int trackIndex, int ringtoneType) {
		final String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(trackIndex)) {
				item = playlist.getItem(trackIndex);
			}
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					Toast.makeText(
							this,
							getString(
									R.string.unable_to_set_live_stream,
									getRingtoneTypeName(ringtoneType)),
									Toast.LENGTH_LONG).show();
				}
				else {
					boolean enabled = true;
					if (!isPhoneCapable()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						enabled = false;
					}
					if (!enabled) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra(
								"com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				}
			}
			else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
			.show();
		}
	}

	/**
	 * Reloads the list from the current playlist object into the ListView.
	 * 
	 * @param listView
	 *            the ListView containing the list of tracks
	 */
	final void refreshList(ListView listView) {
		if (listView == null) {
			return;
		}
		// The first call creates the adapter over the current playlist. Later calls only hand the
		// adapter the new playlist object, so the adapter must be a PlaylistAdapter.
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist,
					R.layout.audio_list_row_audio63964));
		}
		else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Restores the scroll position that saveListPosition wrote into this activity's private
		// preferences, defaulting to the top row.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			int listIndex = prefs.getInt("listIndex", 0);
			int listTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}
		if (pendingSync) {
			if (playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService
						.getPlaylist());
				// For example, an idle service starts track 0, and so does a service stopped on
				// another playlist; a service stopped on this same playlist is left alone.
				if (audioService.isIdle()
						|| (audioService.isStopped() && !isSamePlaylist)) {
					playTrack(0);
				}
				pendingSync = false;
			}
		}
	}


	/**
	 * Any play order other than SHUFFLE shows the off icon; nothing happens when the indicator
	 * view is missing.
	 */
	final void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleView != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleView.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Saves the shuffle mode and displays a toast if message is nonempty.
	 * 
	 * @param mode
	 * @param message
	 */
	private final void setShuffleMode(PlayOrder mode, String message) {
		// The updates run in this order: the screen playlist, then the service's playlist, then
		// the indicator, then the PLAYLIST_MODE preference that getShuffleMode reads back.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist svcPlaylist = (audioService != null) ? audioService
				.getPlaylist() : null;
				if (svcPlaylist != null) {
					svcPlaylist.setPlayOrder(mode);
					if (mode == PlayOrder.SHUFFLE) {
						if (playlist != null) {
							// If the orders differ, the service playlist gets its own
							// shuffle, which may differ from the one shown in the list.
							if (!svcPlaylist.hasSameOrder(playlist)) {
								svcPlaylist.shuffle();
							}
						}
						else {
							svcPlaylist.shuffle();
						}
					}
				}
				// Update the indicator
				updateShuffleIndicator(mode);
				// Save this in the preferences
				SharedPreferences prefs = getSharedPreferences(
						"com.Za.Dev.music.maroc.arabe.AudioActivity", Context.MODE_PRIVATE);
				if (prefs != null) {
					SharedPreferences.Editor editor = prefs.edit();
					if (editor != null) {
						editor.putString("PLAYLIST_MODE",
								mode.name());
						editor.commit();
					}
				}
				if (message != null && message.length() > 0) {
					showToast(message);
				}
	}


	/**
	 * Any mode without its own case falls back to the off icon.
	 */
	final void updateRepeatIndicator(RepeatMode repeatMode) {
		// Update the indicator
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatView != null) {
			switch (repeatMode) {
			case OFF:
				repeatView
				.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatView
				.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatView
				.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatView
				.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}


	/**
	 * Unlike shuffle, the repeat mode goes to the service itself rather than to its playlist. The
	 * screen playlist, the indicator and the REPEAT_MODE preference follow, and the toast shows
	 * only for a nonempty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(
				"com.Za.Dev.music.maroc.arabe.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(
						"REPEAT_MODE",
						repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Displays a toast message.
	 * 
	 * @param message
	 */
	private final void showToast(String message) {
		if (message != null && message.length() > 0) {
			// Created lazily with empty text and kept, so every message goes through the same
			// toast.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Updates the visibility of the Play and Pause buttons depending on whether
	 * audio is being played from the playlist.
	 * 
	 * @param playing
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing and when this screen's playlist is the service's. For
		// example, if the service plays some other playlist, Play stays visible even though audio
		// is playing. Both buttons are looked up lazily because the fields can be null before the
		// views are found.
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) playButton = (ImageButton)
				findViewById(R.id.play);
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton)
				findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Determines whether the track with the given URI has been cached.
	 * 
	 * @param uri
	 *            URI of the track
	 * @return <code>true</code> if the cached file exists
	 */
	boolean isTrackCached(String uri) {
		// False when the cache service is not bound or the URI is null or empty. Otherwise it
		// checks for a file at the path the cache service maps the URI to.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Returns the name of a ringtone type.
	 * @param ringtoneType type of ringtone ({@link RingtoneManager#TYPE_RINGTONE}, etc.)
	 * @return name of ringtone type
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		// Throws IllegalArgumentException for any type other than the three RingtoneManager
		// constants; the callers here pass only those three.
		String ringtoneTypeName =  "";
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * Describes a track as &lt;title&gt;, and if the album, artist,
	 * or year is nonempty, as &lt;title&gt; (&lt;album&gt;, &lt;artist&gt;,
	 * &lt;year&gt;). A track without a title is described by its URI.
	 * The description is wrapped in the "listening to" text.
	 * 
	 * @param item
	 *            an audio item
	 * @return a description of the item
	 */
	private String describeTrack(AudioItem item) {
		// Example: a title of Song, no album, an artist of Band and a year of 1999 give Song
		// (Band, 1999), plus a space and the URI when showsUri is true. An untitled item is
		// described by its URI alone, and a null item by an empty string, still wrapped in the
		// listening-to text.
		String description = "";
		if (item != null) {
			description = item.getTitle();
			if (description == null || description.length() == 0) {
				description = "";
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					description = item.getUri();
				}
			}
			else { // description has nonzero length
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					description += " (";
					if (hasAlbum) {
						description += album;
						if (hasArtist) {
							description += ", " + artist;
						}
						if (hasYear) {
							description += ", " + year;
						}
					}
					else if (hasArtist) {
						description += artist;
						if (hasYear) {
							description += ", " + year;
						}
					}
					else if (hasYear) {
						description += year;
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
		return getString(R.string.listening_to, description);
	}

	/**
	 * Plays an audio track from the list.
	 * 
	 * @param position
	 */
	void playTrack(int position) {
		// The current index is set before the row item is read, so the service receives the
		// playlist already pointing at the chosen track.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// Reads the adapter's row, so the position must be valid for the list. Nothing is played
		// without an item and a service object.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Autoplay is turned off first, then the play request goes out as a start intent
				// carrying TRACK_INDEX.
				audioService.setAutoPlay(false);
				Intent playIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				playIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", position);
				startService(playIntent);
				// Dropping the cached title view makes the next updateSeekBar fetch and set the
				// now-playing text again.
				trackTitleView = null;
				// When the connection is down but a service object is still held, the same play
				// intent is used to bind again; otherwise the seek bar is refreshed at once.
				if (!serviceConnected) {
					bindRequested = true;
					bindService(playIntent, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Merges a playlist with the playlist candidate in the service and makes the
	 * result the primary playlist in the service.
	 * @param activityPlaylist
	 */
	void mergePlaylist(Playlist activityPlaylist) {
		if (audioService == null || activityPlaylist == null) return;
		Playlist playlistCandidate = audioService.getPlaylist();
		if (playlistCandidate != null) {
			// Detect whether the activity playlist is equivalent to the playlist in
			// the service.
			boolean isSame = playlistCandidate.isSameInstance(playlist);
			if (!isSame) {
				// A service playlist with different content is left in charge: the method returns
				// without handing over the screen playlist.
				if (!playlistCandidate.isSamePlaylist(activityPlaylist)) {
					return;
				}
				// Identify which track was playing from the playlist and
				// make it the current track, whether it is playing or not.
				int current = playlistCandidate.getCurrentIndex();
				if (current == -1 || !AudioItem.isSame(playlistCandidate.getItem(current),
						audioService.getCurrentItem())) {
					AudioItem currentItem = audioService.getCurrentItem();
					if (currentItem != null) {
						current = activityPlaylist.indexOf(currentItem);
						if (current == -1) {
							// Try identifying it by URI instead.
							current = activityPlaylist.indexOfUri(currentItem.getUri());
						}
					}
					else {
						current = -1;
					}
				}
				// An index of -1, or one outside the screen playlist, leaves its current index
				// unchanged.
				if (activityPlaylist.isValidIndex(current)) {
					activityPlaylist.setCurrentIndex(current);
				}
			}
			// Set this in the new model.
			activityPlaylist.setPlaybackState(audioService.getState());
		}
		// With no playlist in the service, or after a successful match, the screen playlist
		// becomes the service's playlist.
		audioService.setPlaylist(activityPlaylist);
		audioService.refresh();
	}

	/**
	 * Sets the text in the TextView displaying the total time of the track.
	 * 
	 * @param timeStr
	 *            total time
	 */
	private void setTotalTime(String timeStr) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(timeStr);
		}
	}

	/**
	 * Sets the text in the TextView displaying the current time of the track.
	 * 
	 * @param timeStr
	 *            current time
	 */
	void setCurrentTime(String timeStr) {
		// timeCurrent is looked up lazily. The state receiver also reads it and skips visibility
		// changes while it is still null.
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(timeStr);
		}
	}

	/**
	 * Sets the title of the track.
	 * 
	 * @param title
	 */
	final void setTrackTitle(String title) {
		// statusText is stored even when no title view is found, so the text is still saved with
		// the instance state. onStop clears the cached view, so it is looked up again.
		statusText = title;
		if (trackTitleView == null) 
		trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(), 
				Audio63964_PlaylistManager.class);
		// The manager's current playlist is set to one with a path, modes and an owner but no
		// tracks set here. The manager is given the resource ids of the track arrays and is asked
		// to save the result. PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING status, hides
		// the spinner shown here.
		Playlist pl = new PlaylistBuilder(this)
		.setPath("Audio63964/playlist_472152_503402_63964")
		.setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC).setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClassName(getClass().getName()).build();
		if (pl != null) {
			Audio63964_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio63964_track_files);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio63964_track_titles);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio63964_track_descriptions);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio63964_track_types);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME",
					"Audio63964_playlist.json");
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgressIndicator();
		}
		else {
			// If the builder returns null, the list is redrawn from whatever playlist the screen
			// already has.
			Toast.makeText(this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}


	/**
	 * The stored name must match a RepeatMode constant, since valueOf throws otherwise. The
	 * playlist, service and OFF fallbacks are used only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(
					"REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}


	/**
	 * The stored name must match a PlayOrder constant, since valueOf throws otherwise. The
	 * playlist, service and SEQUENTIAL fallbacks are used only when getSharedPreferences returns
	 * null.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder order = null;
		SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			order = PlayOrder.valueOf(prefs.getString(
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				order = audioService.getPlayOrder();
			}
			else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	/**
	 * Saves the current list position.
	 */
	private void saveListPosition() {
		// Stores the first visible row and its top offset in pixels, which is negative when that
		// row is partly scrolled off. refreshList reads listIndex and listTop back from these same
		// activity preferences, and the playback state and current index are stored too when a
		// playlist exists.
		int listIndex = getListView().getFirstVisiblePosition();
		View listView = getListView().getChildAt(0);
		int listTop = (listView == null ? 0 : listView.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlaybackState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}

	}

	/**
	 * Determines whether the player is currently playing the playlist tracks
	 * (as opposed to playing a URL provided by something outside the playlist).
	 * 
	 * @return boolean <code>true</code> if playing from playlist; <code>false</code>
	 * if not
	 */
	final boolean isPlayingPlaylist() {
		// The service and the playlist must both exist, and the screen playlist must match the
		// service's playlist. The audio receiver ignores service broadcasts while this is false.
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/* package */final void hideProgressIndicator() {
		// Clearing progressPending keeps a later options menu rebuild from showing the spinner
		// again.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Updates the seek bar and the current time. The seek bar is disabled if
	 * the playlist is not being played.
	 */
	final void updateSeekBar() {
		// The seek bar is looked up on every call. Its max is set to the duration before the
		// progress, and a position or duration of -1 shows 0:00. While the service plays,
		// seekUpdater is posted for one second later. A new change listener is attached on each
		// call, and the bar is disabled whenever this playlist is not the one playing.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// Sets the title only when no title view is cached, as after playTrack, onStop
					// or a fresh start.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalDuration = audioService.getDuration();
					if (totalDuration != -1) {
						setTotalTime(TimeFormatter.format(totalDuration));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Saves the playlist.
	 */
	final void savePlaylist() {
		// The manager's current playlist is set to this screen's playlist before the SAVE action
		// starts, since the intent carries only the file name.
		Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.action.SAVE",
				null,
				this, 
				Audio63964_PlaylistManager.class);
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME",
				"Audio63964_playlist.json");
		Audio63964_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Determines whether this device supports a phone.
	 * 
	 * @return <code>true</code> if the device supports a phone; <code>false</code>
	 *          if it does not
	 */
	private boolean isPhoneCapable() {
		// A missing TelephonyManager counts as phone capable; only PHONE_TYPE_NONE rules the phone
		// out.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType()
				!= TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Returns an appropriate intent for sharing the currently playing track, if any;
	 * otherwise, an intent that shares the app.
	 * @return intent
	 */
	private Intent buildShareIntent() {
		// A prepared service wins, whichever playlist it plays. Its now-playing text is used
		// unless it is empty or the no-track string, followed by its item's URI when the item
		// shows it. Otherwise the screen playlist's current item is described, and with neither,
		// the app title fills the listening-to text.
		String shareTrack = "";
		if (audioService != null && audioService.isPrepared()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 &&
					!nowPlayingText.equals(getString(R.string.no_track))) {
				shareTrack = getString(R.string.listening_to, nowPlayingText);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (shareTrack.length() > 0) {
					shareTrack += " ";
				}
				shareTrack += currentItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareTrack = describeTrack(playlist.getCurrentItem());
		}
		// Fall back on a generic app string if nothing could be found above.
		if (shareTrack.length() == 0) {
			shareTrack = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, shareTrack);
		return sendIntent;
	}

	/**
	 * Shows the indeterminate progress indicator in the action bar, or
	 * remembers to show it once the refresh item is available.
	 */
	private void showProgressIndicator() {
		// Without a refresh item, the request is remembered in progressPending and applied later
		// by onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	@Override
	public void onBackPressed() {
		// ActivityTracker is told before the default back handling runs.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
		return;
	}

	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		int id = view.getId();
		// Play hands the screen playlist to the service and starts its current index, or 0 without
		// a playlist, with player type 0.
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				playIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", (playlist != null) 
						? playlist.getCurrentIndex() : 0);
				playIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE",
						0);
				startService(playIntent);
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(),
						null, this, audioService.getClass());
				startService(pauseIntent);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stopIntent);
			}
		}
		else if (id == R.id.prev) {
			// When the service is not playing this playlist, Previous and Next only move the
			// playlist's current index and redraw the rows; nothing starts playing.
			if (isPlayingPlaylist()) {
				Intent prevIntent = new Intent(audioService.getPreviousAction(),
						null, this, audioService.getClass());
				startService(prevIntent);
			}
			else if (playlist != null) {
				// Move the selection to the previous track without playing it
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
				.show();
			}
		}
		else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent nextIntent = new Intent(audioService.getNextAction(),
						null, this, audioService.getClass());
				startService(nextIntent);
			}
			else if (playlist != null) {
				// Move the selection to the next track without playing it
				playlist.moveToNext(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
				.show();
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			// Shuffle toggles between SEQUENTIAL and SHUFFLE, starting from the stored mode.
			PlayOrder playOrder = getShuffleMode();
			String message = null;
			if (playOrder == PlayOrder.SEQUENTIAL) {
				playOrder = PlayOrder.SHUFFLE;
				message = getString(R.string.audio_shuffle_is_on);
			}
			else {
				playOrder = PlayOrder.SEQUENTIAL;
				message = getString(R.string.audio_shuffle_is_off);
			}
			setShuffleMode(playOrder, message);
		}
		else if (id == R.id.indicator_repeat_box) {
			// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with a
			// toast; a mode without a case returns without a change.
			RepeatMode repeatMode = getRepeatMode();
			String message = null;
			switch (repeatMode) {
			case OFF:
				repeatMode = RepeatMode.ONE_TRACK;
				message = getString(R.string.repeating_current_song);
				break;
			case ONE_TRACK:
				repeatMode = RepeatMode.ALL_TRACKS;
				message = getString(R.string.repeating_all_songs);
				break;
			case ALL_TRACKS:
				repeatMode = RepeatMode.OFF;
				message = getString(R.string.repeat_is_off);
				break;
			default:
				return;
			}
			setRepeatMode(repeatMode, message);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean itemHandled = false;
		// The item id is the list row position that onCreateContextMenu put there, and adding
		// listOffset turns it into a playlist index. An id of -1 skips every group.
		int track = item.getItemId();
		if (track != -1) {
			track += listOffset; // Adjust for the list offset
			switch (item.getGroupId()) {
			// The ringtone, notification and alarm actions count as handled even when their
			// feature flag is off.
			case AUDIO_CONTEXT_MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(track, RingtoneManager.TYPE_RINGTONE);
				}
				itemHandled = true;
				break;
			case AUDIO_CONTEXT_MENU_GROUP_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
				}
				itemHandled = true;
				break;
			case AUDIO_CONTEXT_MENU_GROUP_ALARM:
				if (alarmEnabled) {
					setAsRingtone(track, RingtoneManager.TYPE_ALARM);
				}
				itemHandled = true;
				break;
			case AUDIO_CONTEXT_MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;
					// Shares the description of the chosen row, not of the playing track. A
					// missing playlist or item gives a toast and no share.
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(track);
						if (item2 != null) {
							String shareTrack = describeTrack(item2);
							if (shareTrack.length() == 0) {
								shareTrack = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareTrack);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				itemHandled = true;
				break;
			case AUDIO_CONTEXT_MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(track);
					if (item2 != null) {
						item2.getTrackType().isLiveStream();
						// Show the wait dialog while the track info is fetched
						infoItem = item2;
						showDialog(DIALOG_WAIT);
					}
				}
				itemHandled = true;
				break;
			case AUDIO_CONTEXT_MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(track);
					// Only cacheable, non-live tracks are downloaded, through the bound cache
					// service when there is one and otherwise through a DOWNLOAD intent.
					if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(),
									false,
									true);
						}
						else {
							Intent cacheIntent = new Intent(
									"com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI",
									item2.getUri());
							// This is the only difference from the DOWNLOAD branch: AUTOPLAY is
							// true here, and the third download argument is true too.
							cacheIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY",
									true);
							startService(cacheIntent);
						}
					}
				}
				itemHandled = true;
				break;
			case AUDIO_CONTEXT_MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(track);
					if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(),
									false,
									false);
						}
						else {
							Intent cacheIntent = new Intent(
									"com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI",
									item2.getUri());
							cacheIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY",
									false);
							startService(cacheIntent);
						}
					}
				}
				itemHandled = true;
				break;
			case AUDIO_CONTEXT_MENU_GROUP_UNDO_CACHE:
				itemHandled = true;
				// Cancelling needs both a playlist and a bound cache service; there is no intent
				// fallback.
				if (playlist == null || audioCacheService == null) {
					break;
				}
				AudioItem currentItem = playlist.getItem(track);
				if (currentItem != null) {
					audioCacheService.cancelDownload(currentItem.getUri());
				}
				break;
			case AUDIO_CONTEXT_MENU_GROUP_DELETE_FROM_CACHE:
				// Deletes the cached copy through the bound service or, without one, through a
				// DELETE intent.
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(track);
					if (item2 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item2.getUri());
						}
						else {
							Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", item2.getUri());
							startService(intent);
						}
					}
				}
				itemHandled = true;
				break;
			case AUDIO_CONTEXT_MENU_GROUP_PLAY_NOW:
				// Play now and stream both play the row through playTrack.
				playTrack(track);
				itemHandled = true;
				break;
			case AUDIO_CONTEXT_MENU_GROUP_STREAM:
				playTrack(track);
				itemHandled = true;
				break;
			case AUDIO_CONTEXT_MENU_GROUP_PAUSE:
				// If the selected item is the current track, pause playback.
				if (audioService != null && playlist != null) {
					Playlist existingPlaylist = audioService.getPlaylist();
					boolean isCurrent = playlist.isSamePlaylist(existingPlaylist);
					isCurrent = isCurrent && playlist.isCurrentIndex(track);
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				itemHandled = true;
				break;
			case AUDIO_CONTEXT_MENU_GROUP_STOP:
				// If the selected item is the current track, stop playback.
				if (audioService != null && playlist != null) {
					Playlist existingPlaylist = audioService.getPlaylist();
					boolean isCurrent = playlist.isSamePlaylist(existingPlaylist);
					isCurrent = isCurrent && playlist.isCurrentIndex(track);
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				itemHandled = true;
				break;
			case AUDIO_CONTEXT_MENU_GROUP_RESET:
				// On the service's current track, reset seeks to 0 and, with a cache service,
				// zeroes the stored progress. On another track, only the stored progress is
				// zeroed, which needs the cache service. The rows are redrawn only when something
				// changed.
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(track)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getTrackKey(track), 0);
						}
						changed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getTrackKey(track), 0);
						changed = true;
					}
					else {
						changed = false;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				itemHandled = true;
				break;
			default:
				break;
			}
		}
		// Groups not matched above fall through to the default handling.
		if (!itemHandled) {
			itemHandled = super.onContextItemSelected(item);
		}
		return itemHandled;
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The controls are inflated from the stub before the control lookups below, since play,
		// pause and the other buttons are looked up in that inflated layout.
		ViewStub musicControlsStub = (ViewStub)
				findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID the inflated controls keep the id from their own layout.
			// R.id.play and the other control ids still resolve.
			musicControlsStub.setInflatedId(View.NO_ID);
			View musicControlsInflatedView = musicControlsStub.inflate();
			if (musicControlsInflatedView == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
			else {
				// Set color if possible
				TextView musicControlsTitle = (TextView)
						musicControlsInflatedView.findViewById(R.id.track_title);
				if (musicControlsTitle != null) {
					// A parse failure is ignored, and the layout's own text color stays.
					try {
						musicControlsTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException ex) {}
				}
			}
		}
		
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton prev = (ImageButton) findViewById(R.id.prev);
		if (prev != null) prev.setOnClickListener(this);
		ImageButton next = (ImageButton) findViewById(R.id.next);
		if (next != null) next.setOnClickListener(this);
		View button = findViewById(R.id.indicator_shuffle_box);
		if (button != null) button.setOnClickListener(this);
		button = findViewById(R.id.indicator_repeat_box);
		if (button != null) button.setOnClickListener(this);
		
		// Resolved only once, so a value that is already set is kept.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					R.drawable.audio63964_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// An ARGB value with alpha 0x7F, so the gray frosting is about half transparent over
			// the background image.
			int color = 0x7F333333;
			frosting.setBackgroundColor(color);
		}
		
		boolean restoringTrackInfo = false;
		// Restores the track info state, the title and the menu flags written by
		// onSaveInstanceState. restoringTrackInfo is true when a fetch was in progress or the
		// dialog was open.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			infoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			restoringTrackInfo = infoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(
					"TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString(
					"TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString(
					"TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt(
					"TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(
					"StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean(
					"NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean(
					"PlaylistIsExpandable");
		}
		pendingSync = false;
		// When the manager is already loading or expanding, no new request is made, and its
		// broadcast fills the list later. Expandability is computed only on a fresh start, since
		// the saved state already holds it.
		if (Audio63964_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio63964_track_types, 
						R.array.Audio63964_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio63964_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		else {
			// Otherwise an expandable playlist is loaded through the manager, and a fixed one is
			// built in place from the track arrays and shown at once.
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio63964_track_types, 
					R.array.Audio63964_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The normal max age is one day. A max age of 0 is passed when a
				// track info dialog is being restored.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ?
								DateUtils.DAY_IN_MILLIS : 0L);
			}
			else {
				playlist = new PlaylistBuilder(this)
				.setPath("Audio63964/playlist_472152_503402_63964")
				.setTracks(
						this,
						R.array.Audio63964_track_files,
						R.array.Audio63964_track_titles,
						R.array.Audio63964_track_descriptions,
						R.array.Audio63964_track_types)
						.setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClassName(getClass().getName())
						.build();
				// Populate the list from the playlist data
				refreshList(listView);
			}
		}
		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ActivityHook.attach(this);
		Display display = ((WindowManager) getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)   {
			displayRotation = display.getRotation();
		}
	}


	@Override
	public void onCreateContextMenu (ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfoArg) {
		super.onCreateContextMenu(menu, view, menuInfoArg);
		// Assumes the menu info is an AdapterContextMenuInfo, which a ListView registered for
		// context menus provides.
		AdapterView.AdapterContextMenuInfo menuInfo =
				(AdapterView.AdapterContextMenuInfo) menuInfoArg;
		// The position plus listOffset must be a valid playlist index; otherwise the menu gets no
		// header or items.
		int position = menuInfo.position + listOffset;
		// If the selected item is out of range, do not show the menu
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
		AudioItem audioItem = playlist.getItem(position);
		if (audioItem != null) {
			menu.setHeaderTitle(audioItem.getTitle());
			// Items carry the raw row position as their id, and onContextItemSelected adds
			// listOffset again.
			menu.add(AUDIO_CONTEXT_MENU_GROUP_TRACK_INFO, menuInfo.position,
					Menu.NONE, R.string.audio_context_menu_track_info);
		}
		else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
		// The ringtone item appears only on a phone-capable device.
		if (ringtoneEnabled && isPhoneCapable()) {
			menu.add(AUDIO_CONTEXT_MENU_GROUP_RINGTONE,
					menuInfo.position, Menu.NONE, 
					R.string.audio_context_menu_ringtone);
		}
		if (notificationEnabled) {
			menu.add(AUDIO_CONTEXT_MENU_GROUP_NOTIFICATION,
					menuInfo.position, Menu.NONE, 
					R.string.audio_context_menu_notification_sound);
		}
		if (alarmEnabled) {
			menu.add(AUDIO_CONTEXT_MENU_GROUP_ALARM,
					menuInfo.position, Menu.NONE, 
					R.string.audio_context_menu_alarm_sound);
		}
		if (shareEnabled) {
			menu.add(AUDIO_CONTEXT_MENU_GROUP_SHARE,
					menuInfo.position, Menu.NONE, 
					R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids go to the default implementation. The track info dialog keeps its inflated
		// view in trackInfoView so onPrepareDialog can fill it.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info,
					null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
					new ResetTrackInfoOnClickListener(this))
					.setOnCancelListener(
							new ResetTrackInfoOnCancelListener(this))
							.create();
			break;
		case DIALOG_WAIT:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTaskOnCancelListener(
					this));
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
		// The share provider gets an intent built now, so it shares the track as it stands when
		// the menu is created.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareProvider = 
						(ShareActionProvider) item.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when a refresh action is needed, and a spinner requested
		// earlier is shown once the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressIndicator();
			}		
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// The fetch task is cancelled, and the references to the service, the info item and the
		// background image are dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		infoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Adjust the position by the list offset
		int track = position + listOffset;
		if (track >= 0) {
			playTrack(track);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// The repeat items count as handled only when a playlist exists. The shuffle items leave
		// handled false, so they still reach ActionBarHelper.handleOptionsItem and super.
		switch (item.getItemId()) {
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved before the playlist is expanded again.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.goto_current_track:
			// Example: with listOffset 0 and a current index of 5 while this playlist plays, row 5
			// is selected; otherwise a toast says there is no current track.
			if (playlist != null) {
				int index = playlist.getCurrentIndex();
				if (audioService != null && isPlayingPlaylist() && playlist.isValidIndex(index)) {
					getListView().setSelection(index - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.share:
			Intent sendIntent = buildShareIntent();
			startActivity(sendIntent);
			handled = true;
			break;
		default:
			break;
		}
		if (!handled) {
			if (!ActionBarHelper.handleOptionsItem(this, item)) {
				handled = super.onOptionsItemSelected(item);
			}
			else {
				handled = true;
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The list position is written on every pause, so refreshList can restore it after the
		// list is reloaded.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The title falls back to a no-title string. Each other section shows its text, or is
		// hidden together with its heading and divider when the text is null or empty.
		if (id == DIALOG_TRACK_INFO) {
			// Restore any prior data (due to rotation)
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView title = (TextView) trackInfoView.findViewById(
							R.id.title_text);
					if (title != null) {
						if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
							title.setText(getString(R.string.track_has_no_title));
						}
						else {
							title.setText(trackInfoTitle);
						}
					}

					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView body = (TextView) trackInfoView.findViewById(
							R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (body != null) {
							body.setVisibility(View.GONE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (body != null) {
							body.setText(trackInfoArtist);
							body.setVisibility(View.VISIBLE);
						}
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					body = (TextView) trackInfoView.findViewById(
							R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (body != null) {
							body.setVisibility(View.GONE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (body != null) {
							body.setText(trackInfoAlbum);
							body.setVisibility(View.VISIBLE);
						}
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					body = (TextView) trackInfoView.findViewById(
							R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() == 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (body != null) {
							body.setVisibility(View.GONE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (body != null) {
							body.setText(trackInfoYear);
							body.setVisibility(View.VISIBLE);
						}
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					body = (TextView) trackInfoView.findViewById(
							R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (body != null) {
							body.setVisibility(View.GONE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (body != null) {
							body.setText(trackInfoShoutcast);
							body.setVisibility(View.VISIBLE);
						}
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					body = (TextView) trackInfoView.findViewById(
							R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (body != null) {
							body.setVisibility(View.GONE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (body != null) {
							body.setText(trackInfoDescription);
							body.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
									R.id.scrollview);
							if (scrollView != null) {
								// The scroll is applied in a posted runnable, after the dialog's
								// views are laid out.
								scrollView.post(new ScrollToPositionRunnable(this, scrollView));
							}
						}
					}
				}
			}
		}
		else if (id == DIALOG_WAIT) {
			// Starts the fetch that matches the track: stream metadata for a live stream, an asset
			// info task for an asset, and a file info task otherwise. A missing infoItem posts an
			// error toast instead.
			AudioItem item = infoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					PlaylistMetadataListener metadataListener = new PlaylistMetadataListener(this,
							item);
					FetchTask task = new FetchTask(metadataListener);
					trackInfoTask = task;
					task.execute(item.getUri());
				}
				else { 
					Audio63964TrackInfoListener listener = new Audio63964TrackInfoListener(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;
						AssetFileDescriptor afd = null;
						try {
							String path = item.getUri();
							// Asset paths are taken relative to the playlist folder when that
							// folder is non-empty.
							// A dialog restored before the list reloads uses the screen's own folder.
							String audioFolder = playlist != null ? playlist.getFolder()
									: "Audio63964/playlist_472152_503402_63964";
							// Example: the folder Audio63964/playlist_472152_503402_63964 and a
							// URI of a.mp3 open Audio63964/playlist_472152_503402_63964/a.mp3,
							// while a null or empty folder leaves the URI as the asset path.
							if (audioFolder != null && !"".equals(audioFolder)) {
								path = audioFolder + "/" + path;
							}
							afd = getAssets().openFd(path);
							task.execute(afd);
						} catch (IOException e) {
							// If the asset cannot be opened, the task and the item are cleared,
							// and ShowTrackInfoRunnable is posted for the item.
							e.printStackTrace();
							trackInfoTask = null;
							infoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable(this, item));
							}
						}
					}
					else {
						FileInfoTask task = new FileInfoTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				if (handler != null) {
					handler.post(new ToastTrackInfoErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu items that match the stored shuffle and repeat modes; ALL_TRACKS
		// falls through into default, which only breaks.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu subMenu = shuffleMenu.getSubMenu();
			if (subMenu != null) {
				PlayOrder shuffleMode = getShuffleMode();
				// Check the shuffle mode
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					MenuItem sequentialItem = subMenu.findItem(R.id.shuffle_mode_off);
					if (sequentialItem != null) {
						sequentialItem.setChecked(true);
					}
				}
				else {
					MenuItem shuffleItem = subMenu.findItem(R.id.shuffle_mode_on);
					if (shuffleItem != null) {
						shuffleItem.setChecked(true);
					}
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu subMenu = repeatMenu.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
				default:
					break;
				}
				MenuItem selectedItem = subMenu.findItem(itemId);
				if (selectedItem != null) {
					selectedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed: an EXPANDED status expands again, SAVED
		// reloads with a one-day max age, and any other status does nothing.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio63964_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// listState is applied in onResume, after the list has been created.
		super.onRestoreInstanceState(savedInstanceState);
		// Restore the list position
		listState = savedInstanceState.getParcelable("listState");
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Cleared after use, so later resumes keep the live scroll position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is set before the framework collects the retained object.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Every key written here is read back in onCreate or onRestoreInstanceState. The dialog
		// scroll is read from the view only while the track info dialog is shown.
		super.onSaveInstanceState(savedInstanceState);
		// Save the list position
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);


		if (infoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", infoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			// Get scroll position from view
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY",
							trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override 

	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		// Binds to AudioService with the START action unless it is already bound or a bind is
		// pending, then registers each receiver that is not registered yet, and finally syncs the
		// seek bar.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent playIntent = new Intent(
					"com.Za.Dev.music.maroc.arabe.audio.action.START", null,
					this, AudioService.class);
			playIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
			bindService(playIntent,
					audioServiceConnection, Context.BIND_AUTO_CREATE); 
		}
		// The receivers exist only between onStart and onStop, so broadcasts sent while the screen
		// is stopped are not seen; the updateSeekBar call at the end catches up.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio63964$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}  
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio63964$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio63964$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is written, unless the manager is saving or expanding, before the
		// service links and receivers are released.
		if (playlistExpandable && !Audio63964_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// The cache refresh task is cancelled, and the service is unbound only if a bind was
		// requested. Each registered receiver is unregistered and dropped, so onStart registers
		// new ones.
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		if (bindRequested) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The cached title view and seek bar are dropped so they are looked up again, and the
		// spinner is hidden.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
