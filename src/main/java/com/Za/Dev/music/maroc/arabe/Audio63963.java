/*
 * Drives a list screen that shows a bundled playlist and controls a bound playback service.
 * onCreate either builds the playlist directly from resource arrays or asks a playlist manager
 * service to load or expand it, and the manager's replies arrive through the playlist receiver.
 * onStart binds the playback service and registers the three receivers, and onStop saves, unbinds
 * and unregisters them. Playback commands go to the service as intents built from its own action
 * names, while state, position and title broadcasts come back and update the seek bar, buttons and
 * title. Shuffle and repeat modes persist in one shared preference file and are pushed to both the
 * screen's and the service's playlist.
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

public class Audio63963 extends SherlockListActivity implements
View.OnClickListener {

	static boolean autoPlayEnabled = true;
	
	/**
	 * Shared by all instances; onCreate asks it, with the key gallery, whether the action bar's
	 * home button acts as up.
	 */
	private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
	
	private Audio63963$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask cacheRefreshTask;
	private View trackInfoView;
	/**
	 * Track info dialog state. onCreate restores these fields from the saved bundle and
	 * onPrepareDialog shows them in dialog 2. The scroll offset is captured from the dialog's
	 * scroll view in onSaveInstanceState.
	 */
	int trackInfoScrollY;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	/**
	 * Item whose info is being fetched. It is saved as a parcelable so a restored screen knows a
	 * fetch was running, and it is cleared in onDestroy and when an asset cannot be opened.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info fetch, kept so onDestroy can cancel it.
	 */
	LoadTask loadTask;
	/**
	 * True when the track resource arrays describe a playlist that the manager must expand. It
	 * decides whether onStop saves the playlist and whether onRestart reloads it, and it survives
	 * restarts through the bundle.
	 */
	private boolean playlistExpandable;
	/**
	 * Read and cleared by refreshList, which may start track 0 while it is set; onCreate resets it
	 * to false before any playlist request.
	 */
	boolean needsSelectionRestore;
	/**
	 * Set true in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and dropped.
	 */
	private Parcelable listState;
	/**
	 * Null until onCreateOptionsMenu finds the refresh entry, and null when the menu has none.
	 * showRefreshProgress falls back to progressPending while it is null.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh entry; set only for expandable playlists and
	 * saved across restarts.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to a list position to get a playlist index, and subtracted when going back from an
	 * index to a row.
	 */
	private int listOffset;
	
	/**
	 * The screen's own playlist. The service may hold another Playlist object; isSamePlaylist
	 * decides whether the two describe the same list.
	 */
	Playlist playlist;
	
	AudioCache cacheHandle;
	
	/**
	 * Seek bar, looked up lazily. onStop clears it, updateSeekBar looks it up again on each call,
	 * and the Stopped broadcast may look it up too.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. It is saved in
	 * the bundle and compared with the no_track string to decide whether a stopped service's title
	 * is blanked.
	 */
	String statusText;
	
	/**
	 * Playback service; null until binding completes and again after onDestroy, so callers test it
	 * before use.
	 */
	AudioService audioService;
	
	private Audio63963$AudioServiceReceiver audioServiceReceiver;
	
	boolean cacheServiceBound;
	/**
	 * When this is null, cache actions fall back to starting AudioCacheService with an intent
	 * instead of calling it directly.
	 */
	AudioCacheService audioCacheService;
	
	private Audio63963$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * -1 means the theme is not resolved yet; onCreate asks ActionBarHelper for it only then.
	 */
	int themeId = -1;
	
	/**
	 * Refreshed from the podcast preferences on every onStart.
	 */
	private PlayerType streamMode = PlayerType.STREAM;
	
	/**
	 * A single toast reused by showToast, so repeated mode changes update one toast rather than
	 * creating a new one each time.
	 */
	private Toast toast = null;
	
	/**
	 * serviceBindRequested stops a second bindService during the same start and tells onStop
	 * whether unbindService must be called; onStop clears both flags.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	boolean blinkOn = false;
	
	/**
	 * Created when the activity is constructed, on its main thread, so the track info runnables
	 * posted to it run on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Display rotation read once at the end of onCreate; -1 until then.
	 */
	private int rotation = -1;
	
	/**
	 * The playback connection is bound in onStart or playTrack and unbound in onStop.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection(
			this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(
			this);
	
	/**
	 * Blink ticker. The service receiver starts it while playback is paused and stops it for every
	 * other state, making the time view visible again.
	 */
	ProgressTicker2 progressTicker = new ProgressTicker2(
			new PlayerBlinkTask(this));
	
	/**
	 * Posted on the seek bar one second after each updateSeekBar call that finds the service
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTask(this);

	/**
	 * Builds the listening_to string for an item. The title is followed by the non-empty artist,
	 * album and year, joined by commas in parentheses, and then by the URI when the item shows it.
	 * Without a title, the URI alone is used, or an empty label. Example: title Song, artist A, no
	 * album and year Y give Song (A, Y). A null item passes an empty label, so the result is never
	 * empty.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				String subTitle0 = item.getArtist();
				String subTitle1 = item.getAlbum();
				String subTitle2 = item.getYear();

				boolean hasSubTitle0 = false;
				boolean hasSubTitle1 = false;
				boolean hasSubTitle2 = false;
				if (subTitle0 != null && subTitle0.length() > 0) {
					hasSubTitle0 = true;
				}
				if (subTitle1 != null && subTitle1.length() > 0) {
					hasSubTitle1 = true;
				}
				if (subTitle2 != null && subTitle2.length() > 0) {
					hasSubTitle2 = true;
				}

				if (hasSubTitle0 || hasSubTitle1 || hasSubTitle2) {
					label += " (";
					if (hasSubTitle0) {
						label += subTitle0;
						if (hasSubTitle1) {
							label += ", " + subTitle1;
						}
						if (hasSubTitle2) {
							label += ", " + subTitle2;
						}
					} else if (hasSubTitle1) {
						label += subTitle1;
						if (hasSubTitle2) {
							label += ", " + subTitle2;
						}
					} else if (hasSubTitle2) {
						label += subTitle2;
					}
					label += ")";
				}
				// The label already holds a non-empty title here, so the URI is always appended
				// after a space.
				if (item.showsUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			} else {
				label = item.getUri();
				if (label != null && label.length() > 0) {
					label = item.getUri();
				} else {
					label = "";
				}
			}
		}
		return getString(R.string.listening_to, label);
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the
	 * position holds an item, that the item is not a live stream, and that a ringtone request has
	 * telephony. Each failed check shows its own toast. Otherwise SetRingtoneService receives the
	 * item, the playlist folder and the type. The type must be one of the three RingtoneManager
	 * constants, because getRingtoneTypeName throws for any other value.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String typeName = getRingtoneTypeName(type);
						String msg = getString(R.string.unable_to_set_live_stream, typeName);
						Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(Audio63963.this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra(
								"com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			String typeName = getRingtoneTypeName(type);
			String msg = getString(
					R.string.unable_to_set_no_external_storage,
					typeName);
			Toast.makeText(
					this,
					msg,
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON copy, passing freshness as the maximum age
	 * in milliseconds. onCreate passes one day, or 0 while track info is being shown. The replies,
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, are handled by the playlist receiver.
	 */
	private void loadPlaylist(long freshness) {
		Intent intent = new Intent(
				"com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.action.LOAD",
				null,
				Audio63963.this,
				Audio63963_PlaylistManager.class);
		intent.putExtra(
				"com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME",
				"Audio63963_playlist.json");
		intent.putExtra(
				"com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS",
				freshness);
		startService(intent);
	}
	
	/**
	 * Installs a PlaylistAdapter on the first call and later swaps in the current playlist, then
	 * scrolls to the row and pixel offset that savePosition stored. A null list skips everything,
	 * including the auto start below.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_audio63963));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Uses the activity's private preferences, the same store savePosition writes; when
			// the keys are missing, the list goes to the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				ListView lv = getListView();
				lv.setSelectionFromTop(listIndex, listTop);
			}
			// Runs at most once. When the flag is set, the first track is started only if the
			// service has played nothing yet, or is stopped on a different playlist.
			if (needsSelectionRestore && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !isCurrentPlaylist)) {
					playTrack(0);
				}
				needsSelectionRestore = false;
			}
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlayOrder mode) { 
		ImageView shuffleBox = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleBox != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleBox.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleBox.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleBox.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
			}
		}
	}
	
	/**
	 * Applies the order to the screen's playlist, reshuffling it when shuffle is turned on, and
	 * then to the service's playlist. The service copy is reshuffled only when its order differs
	 * from the screen's, so a service holding the same instance keeps the order just made instead
	 * of being shuffled twice. The choice is committed under PLAYLIST_MODE, which getShuffleMode
	 * reads, and a non-empty msg is toasted.
	 */
	private void setShuffleMode(PlayOrder mode, String msg) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				boolean keepCurrentShuffleOrder = false;
				if (playlist != null) {
					if (currentPlaylist.hasSameOrder(playlist)) {
						keepCurrentShuffleOrder = true;
					}
				}
				if (!keepCurrentShuffleOrder) {
					currentPlaylist.shuffle();
				}
			}
		}
		// The indicator follows the requested mode even when neither playlist exists.
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.Za.Dev.music.maroc.arabe.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatBox = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatBox != null) {
			switch (mode) {
			case OFF:
				repeatBox.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatBox.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatBox.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatBox.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
			}
		}
	}
	
	/**
	 * Unlike shuffle, repeat is set on the service itself, not only on its playlist. It is stored
	 * under REPEAT_MODE in the same preference file that getRepeatMode reads.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences(
				"com.Za.Dev.music.maroc.arabe.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}
	
	/**
	 * Empty or null messages are ignored; the toast is created on first use and retargeted with
	 * setText afterwards.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}
	
	/**
	 * Shows pause and hides play only when fromService is true and the service holds this screen's
	 * playlist; in every other case play is shown. When both buttons exist, exactly one is visible
	 * after the call. updateSeekBar passes the service's isPlaying here.
	 */
	void updatePlayPauseButtons(boolean fromService) {
		boolean showPause = fromService
				&& this.isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Whether the cache service holds a downloaded copy of the given track. */
	final boolean isCached(String uri) {
		// The file path comes from the cache service for the URI. The result is false when the
		// service is not bound or the URI is null or empty, before any file is checked.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Marks index as current, hands the playlist to the service with auto play off, and starts the
	 * service with its play action and the track index. The item is read from the list adapter, so
	 * the adapter must already be set. Without a service no intent is sent, but the playlist's
	 * current index still moves.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());
				intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", index);
				startService(intent);
				// Dropping the view makes the next setTrackTitle or updateSeekBar look it up
				// again.
				trackTitleView = null;
				// An unbound service is bound with the same intent; an already bound one gets its
				// seek bar refreshed now instead.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, playerConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands a reloaded playlist to the service, keeping the track it is
	 * currently playing selected when both lists are the same.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// The current track is carried over only when the service holds a different
				// instance than the screen's playlist; the same instance already has it.
				if (!currentPlaylist.isSameInstance(playlist)) {
					// A service on a different list keeps that list; the method returns before
					// setPlaylist.
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if its item matches the service's
					// current item. Otherwise the current item is looked up in the new list with
					// indexOf and then by URI, giving -1 when absent. Example: the service is on
					// item X at index 4, and the reloaded list holds X at 2, so the index becomes
					// 2.
					int index = currentPlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSame(currentPlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's current index as it
					// was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Runs for the same instance too, so the new list always carries the service's
				// playback state whenever the service had a playlist.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	private void setTotalTime(String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}
	/**
	 * Accepts only the ringtone, notification and alarm types; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
	
	/**
	 * Looked up lazily, like the other time and title views, so it works before the controls are
	 * found and after onStop.
	 */
	void setCurrentTime(String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}
	
	/**
	 * statusText is recorded even when the view cannot be found, so the saved state and the
	 * receivers' no_track checks still see the latest text.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * Builds a playlist for the screen's asset folder with the stored modes, without calling
	 * setTracks, and publishes it as the manager's current playlist. It then asks the manager to
	 * expand it from the four track resource arrays and save the result to the JSON file. The
	 * spinner runs until PLAYLIST_EXPANDED or an ERROR broadcast arrives. If the builder returns
	 * null, a toast is shown and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio63963_PlaylistManager.class);
		
		Playlist pl = new PlaylistBuilder(this)
		.setPath("Audio63963/playlist_472152_503402_63963")
		.setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwnerClassName(getClass().getName())
		.build();
		if (pl != null) {
			Audio63963_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra(
					"com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio63963_track_files);
			intent.putExtra(
					"com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio63963_track_titles);
			intent.putExtra(
					"com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio63963_track_descriptions);
			intent.putExtra(
					"com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio63963_track_types);
			intent.putExtra(
					"com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME",
					"Audio63963_playlist.json");
			intent.putExtra(
					"com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(
					this,
					R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Reads REPEAT_MODE, defaulting to OFF when the key is absent. An unknown stored name makes
	 * valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.Za.Dev.music.maroc.arabe.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// Reached only when getSharedPreferences returned null; the playlist, then the service,
		// then OFF supply the mode.
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					mode = audioService.getRepeatMode();
				} else {
					mode = RepeatMode.OFF;
				}
			}
		}
		return mode;
	}
	
	/**
	 * Same lookup as getRepeatMode, on PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.Za.Dev.music.maroc.arabe.AudioActivity",
				MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					mode = audioService.getPlayOrder();
				} else {
					mode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return mode;
	}
	
	/**
	 * Stores the first visible row and its pixel top so refreshList can restore the exact scroll,
	 * plus the playlist's playback state and current track. listTop is 0 when no rows are laid
	 * out. Example: row 5 scrolled 20 pixels up stores listIndex 5 and listTop -20.
	 */
	private void savePosition() {
		int firstItem = getListView().getFirstVisiblePosition();
		View firstItemView = getListView().getChildAt(0);
		int listTop = (firstItemView == null) ? 0
				: firstItemView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstItem);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * True only when the service is present and its playlist is the same list as this screen's.
	 * The service receiver drops all broadcasts otherwise, and prev, next and goto current track
	 * use it to decide whether the service is in control.
	 */
	final boolean isPlayingPlaylist() {
		boolean isPlaylist = false;
		if (audioService != null) {
			if (playlist != null) {
				Playlist currentPlaylist = audioService.getPlaylist();
				if (playlist.isSamePlaylist(currentPlaylist)) {
					isPlaylist = true;
				}
			}
		}
		return isPlaylist;
	}
	
	/**
	 * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE counts as no phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Prefers the service's now playing text while it is prepared, skipping the no_track
	 * placeholder, and appends the current item's URI when the item shows it. Without a prepared
	 * service, the label of this playlist's current item is used instead.
	 */
	private Intent createShareIntent() {
		String trackInfo = "";
		if (audioService != null && audioService.isPrepared()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				trackInfo = getString(R.string.listening_to, title); 
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.showsUri()) {
					if (trackInfo.length() > 0) {
						trackInfo += " ";
					}
					trackInfo += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackInfo = buildTrackLabel(playlist.getCurrentItem());
		}
		// An empty result falls back to listening_to with the app title.
		if (trackInfo.length() == 0) {
			trackInfo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
		return intent;
	}
	
	/**
	 * Replaces the refresh entry with a spinner. Before the menu exists it sets progressPending,
	 * so that onCreateOptionsMenu shows the spinner later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending, so a menu built later does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Looks the seek bar up again and enables it only while the service holds this playlist. When
	 * the service is prepared, the maximum becomes the duration and the progress becomes the
	 * position; when not prepared, the progress is reset to 0. A new ProgressSeekListener is
	 * attached on each call, and the play and pause buttons follow isPlaying.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.isPrepared()) {
					final int totalTime = audioService.getDuration();
					seekBar.setMax(totalTime);
					// The title is filled only when the view was dropped by onStop or playTrack.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					// A position of -1 shows progress 0 and 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						String formattedCurrentTime = TimeFormatter.format(seekPosition);
						setCurrentTime(formattedCurrentTime);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int time = audioService.getDuration();
					if (time != -1) {
						String formattedTotalTime = TimeFormatter.format(time);
						setTotalTime(formattedTotalTime);
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Schedules the next tick one second later, but only while the service is
						// playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
			    seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
			    boolean playing = audioService.isPlaying();
				updatePlayPauseButtons(playing);
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The intent carries only the file name, so the screen's playlist is published as the
	 * manager's current one before the save starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.action.SAVE",
				null,
				this,
				Audio63963_PlaylistManager.class);
		intent.putExtra(
				"com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME",
				"Audio63963_playlist.json");
		Audio63963_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			// Play hands this playlist to the service and resumes at its current index, or at 0
			// without a playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					int index = 0;
					if (playlist != null) {
						index = playlist.getCurrentIndex();
					}
					intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", index);
					intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// Prev and next go through the service only while it holds this list. Otherwise
				// they just move the list's current index and redraw the rows.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders, toasting the new state.
				PlayOrder mode = getShuffleMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each
				// new mode.
				switch (mode) {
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

	/**
	 * Each item id carries the row position and each group id the action, as set in
	 * onCreateContextMenu; listOffset turns the position into a playlist index. Every group the
	 * switch names counts as handled, even when its guard skipped the action. Unknown groups
	 * return the superclass's answer directly.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int index = item.getItemId();
		// -1 is not a row position, so such items go to the superclass.
		if (index != -1) {
			boolean update = false;
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares the label of the pressed row, not of the playing track.
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String trackInfo = buildTrackLabel(audioItem);
							if (trackInfo.length() == 0) {
								trackInfo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Remembers the item and opens the progress dialog, id 3. onPrepareDialog then starts
			// the fetch for trackInfoItem.
			case 6: {
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						item2.getTrackType().isLiveStream();
						trackInfoItem = item2;
						showDialog(3);
					}
				}
				break;
			}
			// Groups 11 and 12 download the row for caching, with autoplay true and false
			// respectively, and only for cacheable items that are not live streams. Without the
			// bound cache service, the same request goes to AudioCacheService as an intent.
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable()
							&& !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null && item2.isCacheable()
							&& !item2.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", item2.getUri());
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling goes only through the bound cache service.
			case 13:
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;
			// Groups 14 and 15 both start the pressed row.
			case 14: {
				playTrack(index);
				break;
			}
			case 15: {
				playTrack(index);
				break;
			}
			// Groups 16 and 17 pause and stop playback, but only when the row is the service's
			// current track on this same playlist.
			case 16: {
				if (audioService != null) {
					if (playlist != null) {
						boolean isCurrent = playlist.isSamePlaylist(
								audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isCurrent) {
							audioService.refresh();
							audioService
									.setAutoPlay(false);
							Intent intent = new Intent(
									audioService.getPauseAction(),
									null,
									this,
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			}
			case 17: {
				if (audioService != null) {
					if (playlist != null) {
						boolean isCurrent = playlist.isSamePlaylist(
								audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isCurrent) {
							audioService.refresh();
							audioService
									.setAutoPlay(false);
							Intent intent = new Intent(
									audioService.getStopAction(),
									null,
									this,
									audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			}
			// Group 18 rewinds: it seeks the service to 0 when the row is the current track, and
			// it resets the stored progress for the row's track key. The list is redrawn if either
			// step ran.
			case 18: {
				if (audioService != null) {
					if (playlist != null) {
						boolean isCurrent = playlist.isSamePlaylist(
								audioService.getPlaylist())
								&& playlist.isCurrentIndex(index);
						if (isCurrent) {
							audioService.refresh();
							audioService
									.setAutoPlay(false);
							audioService.seekTo(0);
							update = true;
						}
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getTrackKey(index), 0);
							update = true;
						}
						if (update) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			}
			// Group 19 deletes the cached copy, directly or through an intent when the cache
			// service is not bound.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);

		// The player controls are inflated into the stub; if inflation yields no view, the stub is
		// hidden.
		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			View musicControlsView = null;
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep the ids from their own layout, so lookups such as
			// the play button and track title still work.
			musicControlsStub.setInflatedId(View.NO_ID);
			musicControlsView = musicControlsStub.inflate();
			if (musicControlsView == null) {
				musicControlsStub.setVisibility(View.GONE);
			} else {
				TextView musicControlsTitle = (TextView) musicControlsView.findViewById(R.id.track_title);
				if (musicControlsTitle != null) {
					// A color the parser rejects leaves the title's default color.
					try {
						musicControlsTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Each control is wired to onClick only if the layout contains it.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton ibPrev = (ImageButton) findViewById(R.id.prev);
		if (ibPrev != null) {
			ibPrev.setOnClickListener(this);
		}
		ImageButton ibNext = (ImageButton) findViewById(R.id.next);
		if (ibNext != null) {
			ibNext.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		// The theme is resolved only once; a preset value is kept.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "gallery"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built by onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio63963_background_image);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(2134061875);
		}

		// Restores the dialog fields and the spinner flags. restoringTrackInfo is true when an
		// info fetch or the info dialog was active, and it later shortens the load's max age to 0.
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Cleared before any playlist request, so refreshList will not auto-start a track unless
		// the flag is set again.
		needsSelectionRestore = false;
		
		// When the manager is already loading or expanding, no new request is sent; the playlist
		// receiver registered in onStart takes the result.
		if (!Audio63963_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
				.isExpandable(
					this,
					R.array.Audio63963_track_types,
					R.array.Audio63963_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// The saved copy may be one day old, or of age 0 while track info is being shown
				// or restored.
				long freshness = DateUtils.DAY_IN_MILLIS;
				if (showingTrackInfo || restoringTrackInfo) {
					freshness = 0;
				}
				loadPlaylist(freshness);
			} else {
				// A playlist that needs no expansion is built directly from the resource arrays
				// and shown at once.
				playlist = new PlaylistBuilder(this)
					.setPath("Audio63963/playlist_472152_503402_63963")
					.setTracks(
						this,
						R.array.Audio63963_track_files,
						R.array.Audio63963_track_titles,
						R.array.Audio63963_track_descriptions,
						R.array.Audio63963_track_types)
					.setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClassName(getClass().getName())
					.build();
				
				refreshList(listView);
			}
		} else {
			// Only a fresh start recomputes expandability here; after a restart the values
			// restored from the bundle are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio63963_track_types,
						R.array.Audio63963_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio63963_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		
		ActivityHook.attach(this);
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Adds a track info entry when the row has an item, then one entry per enabled action. Each
	 * entry's id is the raw row position and its group id names the action. Rows outside the
	 * playlist get no entries at all.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem audioItem = playlist.getItem(index);
				if (audioItem != null) {
					menu.setHeaderTitle(audioItem.getTitle());
					menu.add(6,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry also needs telephony, matching the check in setAsRingtone.
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(1,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(
							2,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4,
							info.position,
							Menu.NONE,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Dialog 0 is the about box, dialog 2 the track info view, and dialog 3 an indeterminate
	 * progress dialog shown while info is fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case 0: {
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		}
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			final int dialogLayout = R.layout.audio_track_info;
			// Inflated once here and kept, because onPrepareDialog and onSaveInstanceState read
			// its views later.
			trackInfoView = factory.inflate(dialogLayout, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListener(this))
				.setOnCancelListener(new DialogCancelListener(this))
				.create();
			break;
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new LoadCancelListener(this));
			dialog = progress;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider's intent is built once here, from the playback state at the time the menu
	 * is built.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Refresh stays only when needRefreshAction is set, and a spinner requested before the
		// menu existed is shown now.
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

	/**
	 * Cancels any info fetch and drops the service and the background drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Indexes that turn negative after adding the offset are ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Stop, refresh, share, repeat and goto current track mark themselves handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch(item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		// The scroll position is saved before re-expanding, so that refreshList can restore it.
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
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
		// Scrolls to the current track only while the service holds this list and the index is
		// valid; otherwise a toast says there is none.
		case R.id.goto_current_track:
			if (playlist != null) {
				if (audioService != null) {
					int index = playlist.getCurrentIndex();
					if (isPlayingPlaylist() && playlist.isValidIndex(index)) {
						getListView().setSelection(index - listOffset);
						handled = true;
						break;
					}
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
					.show();
			handled = true;
			break;
		}
		// Unhandled items, including both shuffle choices, go to ActionBarHelper and then to the
		// superclass; false is returned only when both decline.
		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else if (!super.onOptionsItemSelected(item)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Scroll and playback state are saved on every pause.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2 each optional field shows its heading, divider and text only when it is
	 * non-empty, and the title falls back to a placeholder. For dialog 3 the fetch starts: live
	 * streams through FetchTask, assets through AssetInfoTask on a descriptor from the app's
	 * assets, and other files through FileInfoTask. Each task is stored in loadTask so it can be
	 * cancelled.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
				    TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				    if (titleTextView != null) {
				        if (trackTitle != null && trackTitle.length() > 0) {
				        	titleTextView.setText(trackTitle);
				        } else {
				        	titleTextView.setText(getString(R.string.track_has_no_title));
				        }
				    }
				    
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
				    TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				    if (trackArtist != null && trackArtist.length() > 0) {
				    	if (artistHeading != null) {
				    		artistHeading.setVisibility(View.VISIBLE);
				    	}
				    	if (artistLine != null) {
				    		artistLine.setVisibility(View.VISIBLE);
				    	}
				    	if (artistTextView != null) {
				    		artistTextView.setText(trackArtist);
				    		artistTextView.setVisibility(View.VISIBLE);
				    	}
				    } else {
				    	if (artistHeading != null) {
				    		artistHeading.setVisibility(View.GONE);
				    	}
				    	if (artistLine != null) {
				    		artistLine.setVisibility(View.GONE);
				    	}
				    	if (artistTextView != null) {
				    		artistTextView.setVisibility(View.GONE);
				    	}
				    }

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
				    TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				    if (trackAlbum != null && trackAlbum.length() > 0) {
				    	if (albumHeading != null) {
				    		albumHeading.setVisibility(View.VISIBLE);
				    	}
				    	if (albumLine != null) {
				    		albumLine.setVisibility(View.VISIBLE);
				    	}
				    	if (albumTextView != null) {
				    		albumTextView.setText(trackAlbum);
				    		albumTextView.setVisibility(View.VISIBLE);
				    	}
				    } else {
				    	if (albumHeading != null) {
				    		albumHeading.setVisibility(View.GONE);
				    	}
				    	if (albumLine != null) {
				    		albumLine.setVisibility(View.GONE);
				    	}
				    	if (albumTextView != null) {
				    		albumTextView.setVisibility(View.GONE);
				    	}
				    }
				    
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
				    TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				    if (trackYear != null && trackYear.length() > 0) {
				    	if (yearHeading != null) {
				    		yearHeading.setVisibility(View.VISIBLE);
				    	}
				    	if (yearLine != null) {
				    		yearLine.setVisibility(View.VISIBLE);
				    	}
				    	if (yearTextView != null) {
				    		yearTextView.setText(trackYear);
				    		yearTextView.setVisibility(View.VISIBLE);
				    	}
				    } else {
				    	if (yearHeading != null) {
				    		yearHeading.setVisibility(View.GONE);
				    	}
				    	if (yearLine != null) {
				    		yearLine.setVisibility(View.GONE);
				    	}
				    	if (yearTextView != null) {
				    		yearTextView.setVisibility(View.GONE);
				    	}
				    }
				    
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				    TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				    if (trackShoutcast != null && trackShoutcast.length() > 0) {
				    	if (shoutcastHeading != null) {
				    		shoutcastHeading.setVisibility(View.VISIBLE);
				    	}
				    	if (shoutcastLine != null) {
				    		shoutcastLine.setVisibility(View.VISIBLE);
				    	}
				    	if (shoutcastTextView != null) {
				    		shoutcastTextView.setText(trackShoutcast);
				    		shoutcastTextView.setVisibility(View.VISIBLE);
				    	}
				    } else {
				    	if (shoutcastHeading != null) {
				    		shoutcastHeading.setVisibility(View.GONE);
				    	}
				    	if (shoutcastLine != null) {
				    		shoutcastLine.setVisibility(View.GONE);
				    	}
				    	if (shoutcastTextView != null) {
				    		shoutcastTextView.setVisibility(View.GONE);
				    	}
				    }

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				    TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				    if (trackDescription != null && trackDescription.length() > 0) {
				    	if (descriptionHeading != null) {
				    		descriptionHeading.setVisibility(View.VISIBLE);
				    	}
				    	if (descriptionLine != null) {
				    		descriptionLine.setVisibility(View.VISIBLE);
				    	}
				    	if (descriptionTextView != null) {
				    		descriptionTextView.setText(trackDescription);
				    		descriptionTextView.setVisibility(View.VISIBLE);
				            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				            // The scroll view gets a ScrollToPositionTask posted to it only when a
				            // description is shown.
				            if (sv != null) {
                        		sv.post(new ScrollToPositionTask(this, sv));
				            }
				    	}
				    } else {
				    	if (descriptionHeading != null) {
				    		descriptionHeading.setVisibility(View.GONE);
				    	}
				    	if (descriptionLine != null) {
				    		descriptionLine.setVisibility(View.GONE);
				    	}
				    	if (descriptionTextView != null) {
				    		descriptionTextView.setVisibility(View.GONE);
				    	}
				    }
				}
			}
		} else if (id == 3) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				boolean isStreaming = item.getTrackType().isLiveStream();
				if (isStreaming) {
					AudioMetadataListener metadataListener = new AudioMetadataListener(this, item);
					FetchTask task = new FetchTask(metadataListener);
					loadTask = task;
					task.execute(new String[] { item.getUri() });
				} else {
					Audio63963TrackInfoListener listener = new Audio63963TrackInfoListener(this, item);
					boolean isAssets = item.isAsset();
					if (isAssets) {
						AssetInfoTask task = new AssetInfoTask(listener);
						loadTask = task;
						try {
							String filename = item.getUri();
							// A dialog restored before the list reloads uses the screen's own folder.
							String path = playlist != null ? playlist.getFolder()
									: "Audio63963/playlist_472152_503402_63963";
							// Example: folder F and URI a.mp3 give F/a.mp3; a null or empty folder
							// leaves the bare URI.
							if (path != null && !"".equals(path)) {
								filename = path + "/" + filename;
							}
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Audio63963TrackInfoRunnable(this, item));
							}
						}
					} else {
						FileInfoTask task = new FileInfoTask(listener);
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoErrorTask(this));
				}
			}
		}
	}

	/**
	 * Each time the menu opens, the submenu entries that match the stored shuffle and repeat modes
	 * are checked.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			if (shuffleSubMenu != null) {
				PlayOrder mode = getShuffleMode();
				MenuItem shuffleItem = shuffleSubMenu
						.findItem(mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode mode = getRepeatMode();
				int repeatMenuItemId = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					repeatMenuItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatMenuItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatMenuItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatMenuItemId = R.id.repeat_mode_off;
				}
				MenuItem item = repeatSubMenu.findItem(repeatMenuItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists, the manager's status decides: EXPANDED triggers another
	 * expansion, SAVED a load with a one day max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio63963_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * Kept until onResume, when the list view exists and can take it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	/**
	 * Marks a configuration change in progress; onPause clears the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate reads back, plus the list state.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info dialog's scroll offset is captured only while the dialog is showing.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null) {
					trackInfoScrollY = sv.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackArtist);
		savedInstanceState.putString("TrackInfoYear", trackYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the service at most once per start, with its START action, and registers each receiver
	 * only if it is not already registered. It ends by syncing the seek bar, which stays disabled
	 * until the service holds this playlist.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		streamMode = PodcastPreferences.getPlayerType(this);
		if (!serviceBound) {
			if (!serviceBindRequested) {
				serviceBindRequested = true;
				Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.audio.action.START", null,
						this, AudioService.class);
				intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio63963$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver,
						audioServiceFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio63963$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver,
						ringtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.Za.Dev.music.maroc.arabe.Audio63963.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio63963$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver,
						playlistFilter);
			}
		}
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then undoes
	 * what onStart set up. Unbinding runs whenever a bind was requested, including the one made by
	 * playTrack.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio63963_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		if (serviceBindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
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
		// Dropping these views forces fresh lookups after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
