/*
 * A list screen that shows a playlist built from resource arrays and drives a separate audio
 * service for playback. In onStart it binds to the service and registers receivers for playback,
 * ringtone and playlist-manager broadcasts, and onStop releases them again; most paths check
 * audioService for null first. Control clicks and context-menu choices become intents to the audio
 * service, the cache service or the playlist manager. Their broadcasts come back through the
 * receivers to update the seek bar, the title and the list. Repeat and shuffle modes live in
 * shared preferences and are pushed to both the local and the service playlist. List position and
 * track-info dialog content survive restarts through preferences and the saved-instance bundle.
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

public class Audio63983 extends SherlockListActivity implements View.OnClickListener {
	static boolean autoPlayEnabled = true;

	private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

	/**
	 * File name the playlist manager saves to and loads from.
	 */
	private static final String PLAYLIST_FILENAME = "Audio63983_playlist.json";
	/**
	 * Path given to the playlist builder, and the asset folder used to open a track-info file when
	 * there is no playlist yet.
	 */
	private static final String PLAYLIST_NAME = "Audio63983/playlist_472152_503402_63983";

	/**
	 * A named preference file for the repeat and play-order modes, kept apart from the activity's
	 * own getPreferences file that holds the list position.
	 */
	private static final String PREFERENCES_NAME = "com.Za.Dev.music.maroc.arabe.AudioActivity";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	
	/**
	 * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	private static final int DIALOG_TRACK_INFO = 2;

	// context menu groups
	private static final int MENU_RINGTONE = 1;
	/**
	 * Group ids for context-menu items: onCreateContextMenu gives each item the list-relative row
	 * position as its id, and onContextItemSelected switches on the group, so the item id is never
	 * one of these constants.
	 */
	private static final int MENU_NOTIFICATION = 2;
	private static final int MENU_ALARM = 3;
	private static final int MENU_SHARE = 4;
	private static final int MENU_TRACK_INFO = 6;
	private static final int MENU_PLAY_FROM_CACHE = 11;
	private static final int MENU_PRELOAD_TO_CACHE = 12;
	private static final int MENU_CANCEL_DOWNLOAD = 13;
	private static final int MENU_PLAY = 14;
	private static final int MENU_PLAY_NOW = 15;
	private static final int MENU_PAUSE = 16;
	private static final int MENU_STOP = 17;
	private static final int MENU_RESET = 18;
	private static final int MENU_DELETE_FROM_CACHE = 19;

	private Audio63983$PlaylistManagerReceiver playlistManagerReceiver;
	
	// instance data
    LoadTask trackInfoTask;
	
	/**
	 * Item whose track info is being fetched. It is set before the progress dialog is shown, saved
	 * in the bundle so a recreated activity restarts the fetch, and cleared in onDestroy.
	 */
	AudioItem pendingItem;
	/**
	 * True while the track-info dialog is meant to be on screen; onPrepareDialog fills the dialog
	 * from the strings below only when this is set.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private View trackInfoView;
	/**
	 * Vertical scroll of the info dialog's scroll view, written in onSaveInstanceState and read
	 * back in onCreate, with 0 when absent.
	 */
	int trackInfoScrollY;

	/**
	 * Last text passed to setTrackTitle. It is saved and restored across recreation, and the
	 * receivers compare it with the no-track string.
	 */
	String statusText;
	
	/**
	 * Each flag decides both whether its context-menu entry is added and whether choosing it does
	 * anything.
	 */
	private boolean alarmAllowed = true;
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean shareAllowed = true;
	
	/**
	 * When true, the next updateListAdapter call with a service and playlist present may start
	 * track 0; onCreate resets it to false.
	 */
	boolean initialSyncPending;
	
	/**
	 * Whether the playlist comes from the playlist manager's load and expand path rather than
	 * being built here from resources; it drives reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	
	private MenuItem refreshItem;
	/**
	 * needRefreshAction keeps the refresh item in the menu; refreshProgressPending remembers a
	 * spinner asked for before the menu existed, so onCreateOptionsMenu can show it once
	 * refreshItem is found.
	 */
	private boolean needRefreshAction;
	private boolean refreshProgressPending;
	private boolean shareMenuEnabled = true;
		
	private ImageView backgroundImage;
	
	// for playing the playlist
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	Playlist playlist;
	AudioCache cacheHandle;
		
	/**
	 * Added to a list row position to get a playlist index, and subtracted when a row is selected
	 * by playlist index.
	 */
	private int listOffset;
	/**
	 * List scroll state taken from the bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	
	private boolean retainingInstance;
	
	SeekBar seekBar;

    private RefreshCacheStatusTask cacheRefreshTask;
    
	private Audio63983$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Every use is null-checked or sits behind isPlayingPlaylist, which is false without a
	 * service; onDestroy clears this field.
	 */
	AudioService audioService;
	/**
	 * When null, the cache actions that have an intent form start AudioCacheService directly
	 * instead.
	 */
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	/**
	 * -1 means the theme has not been looked up yet; onCreate resolves it only in that case.
	 */
	int themeId = -1;
	private PlayerType streamType = PlayerType.STREAM;
	/**
	 * A single toast that showToast creates lazily and reuses, so repeated mode toggles update one
	 * toast.
	 */
	private Toast statusToast = null;
	/**
	 * onStart binds only when neither serviceConnected nor bindPending is set; onStop unbinds only
	 * when bindPending is set and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean bindPending = false;
	private Audio63983$SetRingtoneReceiver ringtoneReceiver;
	boolean blinkOn = false;
	
	/**
	 * Posts track-info follow-up work so that it runs after onPrepareDialog has returned.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Started when playback pauses and stopped by showCurrentTime; the runnable it drives is built
	 * around this activity.
	 */
	ProgressTicker2 progressTimer = new ProgressTicker2(new StreamBlinkRunnable(this));

	private int rotationIndex = -1;
	
    private ServiceConnection playerConnection = new StreamPlayerServiceConnection(this);
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";
    private static final String STATUS_TEXT = "StatusText";
    private static final String LIST_STATE = "listState";
    
    private static final String STATE_PLAYER_STATE = "playerState";
    private static final String STATE_CURRENT_TRACK = "currentTrack";
    
    private ServiceConnection cacheConnection = new StreamCacheServiceConnection(this);
    
    /**
     * Posted on the seek bar one second ahead by updateSeekBar whenever the service is playing.
     */
    Runnable seekUpdater = new StreamProgressUpdateRunnable(this);
        
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		
	}
	
	/**
	 * Checks in order for mounted external storage, a playlist, a valid item and a track that
	 * isn't a live stream, showing a long toast at the first failure. Only after all of these pass
	 * does it start SetRingtoneService with the item, the playlist folder and the RingtoneManager
	 * type.
	 */
	private void setAsRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					boolean isLiveStream = item.getTrackType().isLiveStream();
					if (isLiveStream) {
						// getRingtoneTypeName throws for anything other than the three
						// RingtoneManager types, so type must be one of them on this path as well.
						Toast.makeText(this, getString(com.Za.Dev.music.maroc.arabe.R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						// Only a ringtone needs telephony. For example, a device reporting
						// PHONE_TYPE_NONE is refused for TYPE_RINGTONE with the Wi-Fi toast but
						// still starts the service for TYPE_ALARM.
						if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
							Intent svc = new Intent(this, SetRingtoneService.class);
							svc.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_ITEM", item);
							svc.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							svc.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_TYPE", type);
							startService(svc);
						} else {
							Toast.makeText(this, com.Za.Dev.music.maroc.arabe.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, com.Za.Dev.music.maroc.arabe.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, com.Za.Dev.music.maroc.arabe.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}			
		} else {
			Toast.makeText(this, getString(com.Za.Dev.music.maroc.arabe.R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes each control by view id. Play, pause and stop need a service. Prev and next go to the
	 * service only when it holds this playlist; otherwise they just move the local current index.
	 * The shuffle and repeat boxes step the modes.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == com.Za.Dev.music.maroc.arabe.R.id.play) {
				if (audioService != null) {
					// The service is given this playlist first, and the play intent carries the
					// list's current index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int currentTrackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					svc.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", currentTrackIndex);
					svc.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
					startService(svc);
				}
			} else if (id == com.Za.Dev.music.maroc.arabe.R.id.pause) {
				if (audioService != null) {
					Intent svc = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(svc);
				}
			} else if (id == com.Za.Dev.music.maroc.arabe.R.id.stop) {
				if (audioService != null) {
					Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(svc);
				}
			} else if (id == com.Za.Dev.music.maroc.arabe.R.id.prev) {
				// isPlayingPlaylist is only true with a non-null service, so the service calls in
				// this branch can't see null.
				if (isPlayingPlaylist()) {
					Intent svc = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(svc);
				} else {
					if (playlist != null) {
						// Only the local current row moves; nothing is played until the user
						// starts playback.
						playlist.moveToPrevious();
						
						// this forces the list view to repaint itself so changes in
						// the icon will be visible
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, com.Za.Dev.music.maroc.arabe.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == com.Za.Dev.music.maroc.arabe.R.id.next) {
				if (isPlayingPlaylist()) {
					Intent svc = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(svc);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceReason.MANUAL);
						
						// this forces the list view to repaint itself so changes in
						// the icon will be visible
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, com.Za.Dev.music.maroc.arabe.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == com.Za.Dev.music.maroc.arabe.R.id.indicator_shuffle_box) {
				// The box toggles between the two play orders, each switch saved and toasted by
				// setShuffleMode.
				if (getPlaylistMode() ==
						PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(com.Za.Dev.music.maroc.arabe.R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(com.Za.Dev.music.maroc.arabe.R.string.audio_shuffle_is_off));
				}
			} else if (id == com.Za.Dev.music.maroc.arabe.R.id.indicator_repeat_box) {
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with
				// setRepeatMode saving and toasting each step.
				RepeatMode repeatMode = getRepeatMode();
				switch(repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(com.Za.Dev.music.maroc.arabe.R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.Za.Dev.music.maroc.arabe.R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(com.Za.Dev.music.maroc.arabe.R.string.repeat_is_off));
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * Each menu item carries the row position as its id and its action as its group, and
	 * listOffset turns the row into a playlist index. Every handled group returns true even when
	 * its preconditions fail, so the choice is consumed quietly. Only an id of -1 or an unknown
	 * group reaches the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch(item.getGroupId()) {
			case MENU_RINGTONE:
				if (ringtoneAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				return true;
			case MENU_NOTIFICATION:
				if (notificationAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				return true;
			case MENU_ALARM:
				if (alarmAllowed) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				return true;
			case MENU_SHARE:
				if (shareAllowed) {
					Intent intent;
					if (playlist != null) {
						// getItem's result is null-checked below; a null item gets the
						// could-not-get toast and no share.
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							// buildNowPlayingText wraps the item's details in the listening_to
							// string; an empty result is replaced by listening_to with the app
							// title.
							String text = buildNowPlayingText(audioItem);
							if (text.length() == 0) {
								text = getString(com.Za.Dev.music.maroc.arabe.R.string.listening_to,
										ActionBarHelper.getAppTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, com.Za.Dev.music.maroc.arabe.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, com.Za.Dev.music.maroc.arabe.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
			case MENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// onPrepareDialog reads pendingItem to start the fetch, so it must be set
						// before showDialog.
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				return true;
			case MENU_PLAY:
				playTrack(position);
				return true;
			case MENU_PLAY_NOW:
				playTrack(position);
				return true;
			case MENU_PAUSE:
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service holds; autoplay is switched off before the intent is sent.
				if (audioService != null && playlist != null) {
					boolean isSamePlaylist = playlist
							.isSamePlaylist(audioService.getPlaylist());
					if (isSamePlaylist && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent svc = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(svc);
					}
				}
				return true;
			case MENU_STOP:
				if (audioService != null && playlist != null) {
					boolean isSamePlaylist = playlist
							.isSamePlaylist(audioService.getPlaylist());
					if (isSamePlaylist && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent svc = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(svc);
					}
				}
				return true;
			case MENU_RESET:
				if (audioService != null && playlist != null) {
					boolean isSamePlaylist = playlist
							.isSamePlaylist(audioService.getPlaylist());
					// Reset rewinds the service only for the current track of the same playlist.
					// For any other row it just zeroes the stored progress in the cache service,
					// and without a cache service nothing changes, so the list isn't redrawn.
					boolean reset = false;
					if (isSamePlaylist && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						
						if (cacheService != null) {
							cacheService.setProgress(playlist.getTrackKey(position), 0);
						}
						reset = true;
					} else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getTrackKey(position), 0);
							reset = true;
						}
					}
					
					if (reset) {
						// refresh the list view
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				return true;
			// Only cacheable items that aren't live streams are downloaded. Play-from-cache and
			// preload differ only in the last download argument and the AUTOPLAY extra: true here,
			// false for preload.
			case MENU_PLAY_FROM_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable()) {
							AudioItemPlayerType playerType = audioItem.getTrackType();
							if (!playerType.isLiveStream()) {
								
								// download through the bound cache service if there is one
								if (cacheService != null) {
									// With a bound cache service the request goes through its
									// method; otherwise the same request is sent as a DOWNLOAD
									// intent.
									cacheService.download(audioItem.getUri(), false, true);
								} else {
									// otherwise start the cache service with a download request
									final Intent intent = new Intent(
											"com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				return true;
			case MENU_PRELOAD_TO_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable()) {
							AudioItemPlayerType playerType = audioItem.getTrackType();
							if (!playerType.isLiveStream()) {
								
								// download through the bound cache service if there is one
								if (cacheService != null) {
									cacheService.download(audioItem.getUri(), false, false);
								} else {
									// otherwise start the cache service with a download request
									final Intent intent = new Intent(
											"com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI",
											audioItem.getUri());
									intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					
				}
				return true;
			case MENU_CANCEL_DOWNLOAD:
				// Cancelling needs a bound cache service, since this case has no intent form.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				return true;
			case MENU_DELETE_FROM_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Deleting goes through the bound service when there is one and otherwise
						// falls back to a DELETE intent for the same uri.
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							final Intent intent = new Intent(
									"com.Za.Dev.music.maroc.arabe.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				return true;
			}
		}
 		return super.onContextItemSelected(item);
	}
	
    /**
     * Inflates the music controls, wires every click listener to onClick, and restores the
     * track-info and status fields from the bundle. It then either builds the playlist from
     * resources or asks the playlist manager for it. Receivers and the service binding come later,
     * in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.Za.Dev.music.maroc.arabe.R.layout.audio_list);

        final String colorPlaybackIndicator = "#bebebe";
        View musicControls = null;
		ViewStub musicControlsStub = (ViewStub)findViewById(
    			com.Za.Dev.music.maroc.arabe.R.id.music_controls);
    	if (musicControlsStub != null) {
    		musicControlsStub.setLayoutResource(com.Za.Dev.music.maroc.arabe.R.layout.music_controls);
    		// With NO_ID the inflated root keeps its own layout id instead of taking one from the
    		// stub.
    		musicControlsStub.setInflatedId(View.NO_ID);
    		musicControls = musicControlsStub.inflate();
    		if (musicControls == null) {    			
    			musicControlsStub.setVisibility(View.GONE);
    		} else {
    			TextView trackTitleView = (TextView) musicControls
						.findViewById(com.Za.Dev.music.maroc.arabe.R.id.track_title);
    			if (trackTitleView != null) {
    				// A colour ColorParser can't parse is ignored, leaving the title in the
    				// layout's own colour.
    				try {
	    				int color = ColorParser
								.parseColor(colorPlaybackIndicator);
	    				trackTitleView.setTextColor(color);
    				} catch (IllegalArgumentException e) {}
    			}
    		}
    	}
    	        	        
		// The buttons may already be cached, so they are looked up only when null, the same lazy
		// pattern that updatePlayButtons uses.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(
	    			com.Za.Dev.music.maroc.arabe.R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(
	    			com.Za.Dev.music.maroc.arabe.R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton prevButton = (ImageButton)findViewById(
				com.Za.Dev.music.maroc.arabe.R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(
				com.Za.Dev.music.maroc.arabe.R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View box = findViewById(com.Za.Dev.music.maroc.arabe.R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		
		box = findViewById(com.Za.Dev.music.maroc.arabe.R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}

        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(this);
        }
        
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	        ActionBarHelper.setupHomeButton(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "gallery"));
	        ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        final ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(
				com.Za.Dev.music.maroc.arabe.R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(),
					com.Za.Dev.music.maroc.arabe.R.drawable.audio63983_background_image);
		}
		
		View frosting = findViewById(com.Za.Dev.music.maroc.arabe.R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}
		
        boolean restoreTrackInfoPending = false;
		// A saved pendingItem means a track-info fetch was cut off by recreation;
		// restoreTrackInfoPending then forces a fresh playlist load below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if (pendingItem != null) {
				restoreTrackInfoPending = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			refreshProgressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
        
		initialSyncPending = false;
		
		// When the manager is not already busy, this decides between the manager path and building
		// the list locally.
		if (!Audio63983_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable playlists come from the manager, starting with a load of the saved file.
			// Otherwise the playlist is built at once from the four resource arrays and bound
			// straight away.
			playlistExpandable = Playlist.isExpandable(this,
					com.Za.Dev.music.maroc.arabe.R.array.Audio63983_track_types,
					com.Za.Dev.music.maroc.arabe.R.array.Audio63983_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Max age is 0 when track info is shown or pending. Otherwise it is one day.
				loadPlaylist(showingTrackInfo || restoreTrackInfoPending ?
						0L : DateUtils.DAY_IN_MILLIS);
			} else {
				playlist = new PlaylistBuilder(this)
					.setPath(PLAYLIST_NAME)
					.setTracks(this,
							com.Za.Dev.music.maroc.arabe.R.array.Audio63983_track_files,
							com.Za.Dev.music.maroc.arabe.R.array.Audio63983_track_titles,
							com.Za.Dev.music.maroc.arabe.R.array.Audio63983_track_descriptions,
							com.Za.Dev.music.maroc.arabe.R.array.Audio63983_track_types)
			        .setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
			        .setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
	        		.setOwnerClassName(getClass().getName())
			        .build();
				updateListAdapter(listView);
			}
		} else {
    		// On recreation these flags were already restored from the bundle, so they are
    		// recomputed only on a fresh start.
    		if (savedInstanceState == null) {
    			playlistExpandable = Playlist.isExpandable(this,
    					com.Za.Dev.music.maroc.arabe.R.array.Audio63983_track_types,
    					com.Za.Dev.music.maroc.arabe.R.array.Audio63983_track_files);
    			needRefreshAction = playlistExpandable;
    		}
    		// An expansion already running shows the spinner now; if the menu doesn't exist yet,
    		// showRefreshProgress only marks it pending.
    		if (Audio63983_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
		}
		
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityHook.attach(this);
		
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotationIndex = display.getRotation();
		}
    }
    
	/**
	 * Looks up the seek bar if it hasn't been found yet, then rewinds the bar and the label to
	 * zero without asking the service anything.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(
	    			com.Za.Dev.music.maroc.arabe.R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	final void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}
	
	/**
	 * Looks up the seek bar again on every call. When the service holds this playlist it enables
	 * the bar, loads the max, progress and both time labels from a prepared service, and attaches
	 * a fresh seek listener; otherwise the bar is disabled. For example, a duration of 180000 and
	 * a position of 65000 set the max to 180000 and the progress to 65000, and TimeFormatter
	 * formats both labels.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(
    			com.Za.Dev.music.maroc.arabe.R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.isPrepared()) {
					int totalTime = audioService.getDuration();
					seekBar.setMax(totalTime);
					// The title is filled from the service only when the title view isn't cached,
					// which is the case after playTrack or onStop has cleared it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int seekPosition = audioService.getPosition();
					// A value of -1 from getPosition or getDuration means unknown and is shown as
					// 0 and 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						// Updates are posted only while playing, so a paused or stopped track
						// leaves the bar where it is.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				
				TrackSeekListener listener = new TrackSeekListener(this);
				seekBar.setOnSeekBarChangeListener(listener);
				
				boolean playing = audioService.isPlaying();
				updatePlayButtons(playing);
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Stops the progress timer and makes the current time visible, but does nothing until
	 * setCurrentTime has found the time view.
	 */
	void showCurrentTime() {
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
    
	/**
	 * View caches filled lazily by the setters below; onStop clears trackTitleView so it is looked
	 * up again.
	 */
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	
	/**
	 * statusText is recorded even when the view can't be found, so the text is still saved and
	 * restored.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(com.Za.Dev.music.maroc.arabe.R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}
	
	void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(com.Za.Dev.music.maroc.arabe.R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(com.Za.Dev.music.maroc.arabe.R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
    /**
     * Items get the list-relative row position as their id, and onContextItemSelected adds
     * listOffset back. Nothing is added for a position that isn't a valid playlist index, and a
     * null item only loses its header title and info entry.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = contextMenuInfo.position + listOffset;
        
        if (playlist != null && playlist.isValidIndex(position)) {
	        AudioItem audioItem = playlist.getItem(position);
	        if (audioItem != null) {
	        	menu.setHeaderTitle(audioItem.getTitle());
	        	menu.add(MENU_TRACK_INFO, contextMenuInfo.position, 0,
	        			com.Za.Dev.music.maroc.arabe.R.string.audio_context_menu_track_info);
	        } else {
	        	menu.setHeaderTitle(com.Za.Dev.music.maroc.arabe.R.string.audio_context_menu_title);
	        }
	        
	       	// The ringtone entry needs both the flag and telephony; setAsRingtone checks telephony
	       	// again when the entry is chosen.
	       	if (ringtoneAllowed) {
	       		if (hasTelephony()) {
		    		menu.add(MENU_RINGTONE, contextMenuInfo.position, 0,
		    				com.Za.Dev.music.maroc.arabe.R.string.audio_context_menu_ringtone);
	       		}
	       	}
	        if (notificationAllowed) {
	        	menu.add(MENU_NOTIFICATION, contextMenuInfo.position, 0,
	        			com.Za.Dev.music.maroc.arabe.R.string.audio_context_menu_notification_sound);
	        	
	        }
	        if (alarmAllowed) {
	        	menu.add(MENU_ALARM, contextMenuInfo.position, 0,
	        			com.Za.Dev.music.maroc.arabe.R.string.audio_context_menu_alarm_sound);
	        	
	        }
	        if (shareAllowed) {
	        	menu.add(MENU_SHARE, contextMenuInfo.position, 0,
	        			com.Za.Dev.music.maroc.arabe.R.string.audio_context_menu_share);
	        }
        }
    }
    
    /**
     * showDialog calls this once per id; afterwards onPrepareDialog refreshes the dialog on each
     * display.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch(id) {
    	case DIALOG_ABOUT:
    		dialog = AboutDialogs.createAboutDialog(this);
    		break;
    	case DIALOG_TRACK_INFO:
    		LayoutInflater factory = LayoutInflater.from(this);
    		// Kept in a field so that onPrepareDialog and onSaveInstanceState can reach the
    		// dialog's text and scroll views.
    		trackInfoView = factory.inflate(com.Za.Dev.music.maroc.arabe.R.layout.audio_track_info, null);
    		
    		dialog = new AlertDialog.Builder(this)
        		.setTitle(com.Za.Dev.music.maroc.arabe.R.string.track_info_dialog_title)
        		.setView(trackInfoView)
        		.setPositiveButton(android.R.string.ok, new ClearShowingTrackInfoOnClick(this))
        		.setOnCancelListener(new ClearShowingTrackInfoOnCancel(this))
        		.create();
    		break;
    	case DIALOG_GETTING_TRACK_INFO:
    		final ProgressDialog progressDialog = new ProgressDialog(this);
    		progressDialog.setMessage(getString(com.Za.Dev.music.maroc.arabe.R.string.getting_track_info));
    		progressDialog.setIndeterminate(true);
    		progressDialog.setOnCancelListener(new CancelLoadTaskOnCancel(
    				this));
    		dialog = progressDialog;
    		break;
    	default:
    		dialog = super.onCreateDialog(id);
    	}
    	return dialog;
    }
    
    /**
     * Builds the share action from the current state, drops the share or refresh item when it is
     * disabled, and keeps refreshItem for the spinner, showing one that was requested before the
     * menu existed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.Za.Dev.music.maroc.arabe.R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
	        MenuItem shareItem = menu.findItem(com.Za.Dev.music.maroc.arabe.R.id.share);
	        if (shareItem != null) {
	        	ShareActionProvider shareActionProvider =
	        		(ShareActionProvider) shareItem.getActionProvider();
	        	if (shareActionProvider != null) {
	        		shareActionProvider.setShareHistoryFileName("share_history.xml");
	        		// The intent is built once, here, so it reflects the track playing when the
	        		// menu is created.
	        		Intent shareIntent = buildShareIntent();
	        		shareActionProvider.setShareIntent(shareIntent);
	        	}
	        }
        } else {
	    	menu.removeItem(com.Za.Dev.music.maroc.arabe.R.id.share);
        }
		inflater.inflate(com.Za.Dev.music.maroc.arabe.R.menu.default_options_menu, menu);
        // refreshItem stays null when refresh is not needed, which makes later spinner requests
        // only set the pending flag.
        if (needRefreshAction) {
	        refreshItem = menu.findItem(com.Za.Dev.music.maroc.arabe.R.id.refresh);
	        if (refreshProgressPending) {
	        	showRefreshProgress();
	        }
        } else {
        	refreshItem = null;
	    	menu.removeItem(com.Za.Dev.music.maroc.arabe.R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels a running track-info task and drops the service and background-image references;
     * clearing pendingItem keeps a later dialog preparation from starting a fetch.
     */
    @Override
	protected void onDestroy() {
        ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		
		audioService = null;
			
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);        	
        	backgroundImage = null;
        }
	}    

	/**
	 * Converts the row to a playlist index and plays it; a negative index is ignored, but the
	 * superclass is still called.
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
        	playTrack(trackIndex);
        }
        
		super.onListItemClick(l, v, position, id);
    }
	
	/**
	 * Makes the index current locally, hands the playlist to the service and sends a play intent
	 * for that index with autoplay off. When the service isn't connected yet it also binds;
	 * otherwise it refreshes the seek bar at once. Nothing is sent when there is no service or the
	 * adapter has no item at that position.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		// The adapter item is only checked for null here; the playback itself uses the index set
		// on the playlist above.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) { 
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				
				Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				svc.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", position);
				startService(svc);
				
				// Clearing the cached title view makes updateSeekBar reload the title from the
				// service.
				trackTitleView = null;
				
				// A play sent before the connection exists is followed by a bind using the same
				// intent.
				if (!serviceConnected) {
					bindPending = true;
					bindService(svc, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Keeps the service's current track selected when the list object changes. If the service
	 * holds a different list instance that isSamePlaylist matches, the service's current item is
	 * found in the new list, first by item and then by URI. The new list also takes the service's
	 * playback state. An unrelated service list returns early, leaving the service unchanged;
	 * otherwise the service adopts the new list and refreshes.
	 */
	void syncPlaylistWithService(Playlist list) {
		// keeps the service's current track selected when the list changes
		if (audioService != null && list != null) {
			Playlist currentList = audioService.getPlaylist();
			if (currentList != null) {
				if (!currentList.isSameInstance(this.playlist)) {
					if (!currentList.isSamePlaylist(list)) {
						// playlists aren't related; no need to sync
						return;
					}
					// For example, if the service's list has index 2 and the item there is still
					// the service's current item, 2 is kept. If the current item has moved to
					// index 5 in the new list, indexOf returns 5 and that becomes current.
					int currentTrackIndex = currentList.getCurrentIndex();
					if (currentTrackIndex == -1 ||
							!AudioItem.isSame(
									currentList.getItem(currentTrackIndex),
									audioService.getCurrentItem())) {
						// find out if track is in the new list; if so,
						// update current index
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrackIndex = list.indexOf(currentItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = list.indexOfUri(
										currentItem.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index that isn't valid in the new list, including -1, leaves the list's
					// current index unchanged.
					if (list.isValidIndex(currentTrackIndex)) {
						list.setCurrentIndex(currentTrackIndex);
					}
				}
				// Runs even when the service already holds this very instance, so the state is
				// always copied when the service has a list.
				list.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(list);
			audioService.refresh();
        }
    }
        
    /**
     * Handles stop, refresh, share, the mode items and go-to-current locally; anything left
     * unhandled goes to ActionBarHelper and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	
        switch (item.getItemId()) {
        	case com.Za.Dev.music.maroc.arabe.R.id.stop:
        		if (audioService != null) {
        			Intent svc = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        			startService(svc);
        		}
        		handled = true;
        		break;
        	case com.Za.Dev.music.maroc.arabe.R.id.refresh:
				// The list position and playback state are written before the expand request goes
				// out.
				savePreferences();
				expandPlaylist();

                handled = true;
                break;
            case com.Za.Dev.music.maroc.arabe.R.id.share:
        		Intent intent = buildShareIntent();
        		startActivity(intent);
        		handled = true;
        		break;
            case com.Za.Dev.music.maroc.arabe.R.id.shuffle_mode_on:
            	setShuffleMode(PlayOrder.SHUFFLE, null);
            	break;
            case com.Za.Dev.music.maroc.arabe.R.id.shuffle_mode_off:
            	setShuffleMode(PlayOrder.SEQUENTIAL, null);
            	break;
            case com.Za.Dev.music.maroc.arabe.R.id.repeat_mode_off:
            	if (playlist != null) {
	            	setRepeatMode(RepeatMode.OFF, null);
	            	handled = true;
            	}
            	break;
            case com.Za.Dev.music.maroc.arabe.R.id.repeat_mode_single:
            	if (playlist != null) {
	            	setRepeatMode(RepeatMode.ONE_TRACK, null);
	            	handled = true;
            	}
            	break;
            case com.Za.Dev.music.maroc.arabe.R.id.repeat_mode_all:
            	if (playlist != null) {
	            	setRepeatMode(RepeatMode.ALL_TRACKS, null);
	            	handled = true;
            	}
            	break;
            case com.Za.Dev.music.maroc.arabe.R.id.goto_current_track:
            	if (playlist != null) {
            		// Jumping needs the service to hold this playlist and a valid current index;
            		// otherwise the no-current-track toast is shown.
            		int index = playlist.getCurrentIndex();
            		if (audioService != null && isPlayingPlaylist() && playlist.isValidIndex(index)) {
            			// setSelection takes a list row, so listOffset is subtracted from the
            			// playlist index.
            			getListView().setSelection(index - listOffset);
            			handled = true;
            			break;
            		}
            	}
            	Toast.makeText(this, com.Za.Dev.music.maroc.arabe.R.string.no_current_track, Toast.LENGTH_LONG).show();
        		handled = true;
            	break;
        }
        if (handled) {
        } else {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
        }
        return handled;
    }

    /**
     * Saves the list position on every pause, so updateListAdapter can restore it on the next
     * bind.
     */
    @Override
	protected void onPause() {
        ActivityTracker.onPause(this);
		super.onPause();
		
		savePreferences();
		
		retainingInstance = false;
	}

	/**
	 * Runs before each display. For track info it fills each field and hides a field's heading,
	 * divider and text together when its value is empty. For the getting-info spinner it starts
	 * the fetch for pendingItem and keeps the task in trackInfoTask so onDestroy can cancel it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch(id) {
		case DIALOG_TRACK_INFO:
			// The fields are filled only while showingTrackInfo is set and the dialog view exists.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView)
					trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(com.Za.Dev.music.maroc.arabe.R.string.track_has_no_title));
					}
				}
				View view = trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.artist_heading);
			   	View lineView = trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.artist_line);
				TextView artistText = (TextView)
					trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.artist_text);
				// Artist, album, year, shoutcast and description all follow the same rule: a
				// non-empty value shows the heading, the line and the text, and an empty or null
				// value hides all three.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
				   	if (artistText != null) {
				   		artistText.setText(trackInfoArtist);
				   		artistText.setVisibility(View.VISIBLE);
				   	}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
				   	if (artistText != null) {
				   		artistText.setVisibility(View.GONE);
				   	}
				}
				
				view = trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.album_heading);
				lineView = trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.album_line);
				TextView albumText = (TextView)
					trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
				   	if (albumText != null) {
				   		albumText.setText(trackInfoAlbum);
				   		albumText.setVisibility(View.VISIBLE);
				   	}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
				   	if (albumText != null) {
				   		albumText.setVisibility(View.GONE);
				   	}
				}
				
				view = trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.year_heading);
				lineView = trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.year_line);
				TextView yearText = (TextView)
					trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
				   	if (yearText != null) {
				   		yearText.setText(trackInfoYear);
				   		yearText.setVisibility(View.VISIBLE);
				   	}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
				   	if (yearText != null) {
				   		yearText.setVisibility(View.GONE);
				   	}
				}
				
				view = trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.shoutcast_line);
				TextView shoutcastText = (TextView)
					trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
				   	if (shoutcastText != null) {
				   		shoutcastText.setText(trackInfoShoutcast);
				   		shoutcastText.setVisibility(View.VISIBLE);
				   	}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
				   	if (shoutcastText != null) {
				   		shoutcastText.setVisibility(View.GONE);
				   	}
				}
				
				view = trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.description_heading);
				lineView = trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.description_line);
				TextView descriptionText = (TextView)
					trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
				   	if (descriptionText != null) {
				   		descriptionText.setText(trackInfoDescription);
			   			descriptionText.setVisibility(View.VISIBLE);
				   		final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(
				   				com.Za.Dev.music.maroc.arabe.R.id.scrollview);
				   		if (scrollView != null) {
				   			// The scroll is posted so it runs after this preparation, once the
				   			// text has been set.
				   			scrollView.post(new ScrollToPositionTask2(this, scrollView));
				   		}
				   	}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
				   	if (descriptionText != null) {
				   		descriptionText.setVisibility(View.GONE);
				   	}
				}
			}
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// With no pending item, as after onDestroy, nothing is fetched and a posted runnable
			// deals with the dialog.
			AudioItem audioItem = pendingItem;
			if (audioItem != null) {
				// Non-live items are read by AssetInfoTask or FileInfoTask depending on
				// isAsset; live streams go to FetchTask.
				if (!audioItem.getTrackType().isLiveStream()) {
					StreamTrackInfoCallback callback = new StreamTrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						
				        try {
				        	String path = audioItem.getUri();
				        	// A dialog restored before the list reloads uses the screen's own folder.
				        	String audioFolder = playlist != null ? playlist.getFolder() : PLAYLIST_NAME;
				        	// For example, folder "a" and uri "b.mp3" open the asset "a/b.mp3",
				        	// while a null or empty folder opens "b.mp3" alone.
				        	String assetName = audioFolder != null && !"".equals(audioFolder)
				        			? audioFolder + "/" + path : path;
				        	AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetName);
					        task.execute(assetFileDescriptor);
				        } catch (IOException e) {
				            e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
				            if (handler != null) {
				            	handler.post(new StreamTrackInfoRunnable(this, audioItem));
				            }
				        }
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				} else {
					StreamMetadataCallback callback = new StreamMetadataCallback(this, audioItem);
                	FetchTask task = new FetchTask(callback);
					trackInfoTask = task;
    				task.execute(audioItem.getUri());
				}
			} else {
				if (handler != null) {
					handler.post(new RemoveDialogAndToastRunnable(this));
				}
			}

			break;
		}
	}

	/**
	 * Each time the menu opens, the submenu entries matching the stored modes are checked.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(com.Za.Dev.music.maroc.arabe.R.id.shuffle_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
		        MenuItem shuffleItem = submenu.findItem(getPlaylistMode() ==
		        		PlayOrder.SEQUENTIAL ?
		        		com.Za.Dev.music.maroc.arabe.R.id.shuffle_mode_off :
		        			com.Za.Dev.music.maroc.arabe.R.id.shuffle_mode_on);
		        if (shuffleItem != null) {
		        	shuffleItem.setChecked(true);
		        }
			}
		}
		
		item = menu.findItem(com.Za.Dev.music.maroc.arabe.R.id.repeat_mode);
		if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				int id;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					id = com.Za.Dev.music.maroc.arabe.R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = com.Za.Dev.music.maroc.arabe.R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = com.Za.Dev.music.maroc.arabe.R.id.repeat_mode_all;
					break;
				default:
					id = com.Za.Dev.music.maroc.arabe.R.id.repeat_mode_off;
				}
				
	        	MenuItem repeatItem = submenu.findItem(id);
	        	if (repeatItem != null) {
	        		repeatItem.setChecked(true);
	        	}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * For manager-driven playlists this picks up the manager's latest result: an EXPANDED status
	 * is expanded again, and a SAVED one is reloaded with a one-day age limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio63983_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	/**
	 * Only the list state is kept here; onResume applies it once the list exists.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
        listState = savedInstanceState.getParcelable(LIST_STATE);
	}

	/**
	 * The saved list state is applied once and then dropped, so a later resume keeps the current
	 * scroll.
	 */
	@Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }

		ActivityTracker.onResume(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, an interrupted info item, the dialog's content and scroll, the
	 * refresh flags and the title text; onCreate and onRestoreInstanceState read them back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
        listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
		
		if (pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
		}
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		
		// Scroll is read only while the dialog is showing; otherwise the key is absent and
		// onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(com.Za.Dev.music.maroc.arabe.R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		} 
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshProgressPending);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}
	
	/**
	 * Binds to the audio service and registers the three receivers if that hasn't been done yet,
	 * then syncs the seek bar with whatever service state exists.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		
		ActionBarHelper.applyActionBarTheme(getSupportActionBar(),
				themeId);
		
		streamType = PodcastPreferences.getPlayerType(this);
		
		// bindPending is set before binding, so a second onStart before the connection arrives
		// doesn't bind twice.
		if (!serviceConnected && !bindPending) {
			bindPending = true;
			Intent serviceIntent = new Intent("com.Za.Dev.music.maroc.arabe.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is created only when its field is null, and onStop unregisters it and
		// nulls the field, so registration stays paired.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio63983$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio63983$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.broadcast.PLAYLIST_EXPANDED");		
			filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio63983$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		updateSeekBar();
	}
	
	/**
	 * Mirrors onStart. It saves a manager-driven playlist, cancels the cache refresh task, unbinds
	 * and unregisters, and clears cached views so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Saving is skipped while the manager is already saving or expanding.
		if (playlistExpandable && !Audio63983_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// The unbind depends on bindPending, and both flags are reset so that onStart binds again.
		if (bindPending) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindPending = false;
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
		
		// These views are cleared so that the next start looks them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
        
		ActivityTracker.onStop(this);
	}

	/**
	 * Removes the spinner view and clears the pending flag, so a menu built later doesn't show it.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
	        refreshItem.setActionView(null);
		}
		refreshProgressPending = false;
	}
	
	/**
	 * Without a menu item yet, the request is only remembered; onCreateOptionsMenu shows the
	 * spinner once the item exists.
	 */
	private void showRefreshProgress() {
        if (refreshItem != null) {
    		refreshItem.setActionView(com.Za.Dev.music.maroc.arabe.R.layout.actionbar_indeterminate_progress);
    		refreshProgressPending = false;
    	} else {
    		refreshProgressPending = true;
    	}
	}

	/**
	 * Sends a LOAD request for the playlist file with the given limit as MAX_AGE_MILLISECS;
	 * onCreate passes 0 when track info is involved and a day otherwise. The results are handled
	 * by the playlist-manager receiver.
	 */
	private void loadPlaylist(long cacheInMillisecs) {
		Intent svc = new Intent("com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.action.LOAD",
				null, this, Audio63983_PlaylistManager.class);
		svc.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		svc.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheInMillisecs);
		startService(svc);
	}
	
	/**
	 * Shows pause instead of play only when playing is true and the service holds this playlist;
	 * for example, a service playing another list leaves play visible.
	 */
	void updatePlayButtons(boolean playing) {
		boolean playingPlaylist = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(
	    			com.Za.Dev.music.maroc.arabe.R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(
	    			com.Za.Dev.music.maroc.arabe.R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
    /**
     * True only when both the service and the local playlist exist and isSamePlaylist matches
     * them; it compares the playlists, not whether audio is running.
     */
    final boolean isPlayingPlaylist() {
    	boolean isPlaying;
		if (audioService != null) {

			if (playlist != null) {
				isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
			} else {
				isPlaying = false;
			}
		} else {
			isPlaying = false;
		}
		return isPlaying;
	}
    
    /**
     * Checks for a file at the cache service's path for the uri; false without a bound cache
     * service or for a null or empty uri.
     */
    boolean isCached(String uri) {
    	return cacheService != null && uri != null && uri.length() > 0
    			&& new File(cacheService.getPath(uri)).exists();
    }
    
	/**
	 * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
	 * the scroll saved by savePreferences. A pending initial sync is handled once and then
	 * cleared.
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = 
						new PlaylistAdapter(this, playlist, com.Za.Dev.music.maroc.arabe.R.layout.audio_list_row_audio63983);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter =
					(PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// The activity's own preference file, which holds the keys written by savePreferences,
			// not the mode file.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(LIST_INDEX, 0);
				int listTop = prefs.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// For example, an idle service always gets track 0 started, while a stopped service
			// that already holds this playlist is left alone.
			if (initialSyncPending && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean isSamePlaylist = playlist.isSamePlaylist(servicePlaylist);
				if (audioService.isIdle()) {
					playTrack(0);
				} else if (audioService.isStopped()) {
					if (!isSamePlaylist) {
						playTrack(0);
					}
				}
				initialSyncPending = false;
			}
		}
	}
	
	/**
	 * The manager reads the playlist from its static current slot, so that slot is filled before
	 * the SAVE intent is sent.
	 */
	final void savePlaylist() {
		Intent svc = new Intent("com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.action.SAVE",
				null, this, Audio63983_PlaylistManager.class);
		svc.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio63983_PlaylistManager.setCurrentPlaylist(playlist);
		startService(svc);
	}

	/**
	 * Saves the list position and the playlist state
	 */
	private void savePreferences() {
		// For example, when row 4 is first visible and scrolled 30 pixels up, its top is -30, and
		// updateListAdapter restores it with setSelectionFromTop(4, -30).
		int listIndex = getListView().getFirstVisiblePosition();
		
		View child = getListView().getChildAt(0);
		int listTop = child == null ? 0 : child.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, listIndex);
				editor.putInt(LIST_TOP, listTop);
				
				if (playlist != null) {
					editor.putString(STATE_PLAYER_STATE,
							playlist.getPlaybackState().name());
                	int trackIndex = playlist.getCurrentIndex();
    				editor.putInt(STATE_CURRENT_TRACK, trackIndex);
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * The stored name wins, and a missing key defaults to OFF, so the playlist and service
	 * fallbacks apply only when getSharedPreferences returns null. A stored name that isn't a
	 * RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, RepeatMode.OFF.name()));
		}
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
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default when no order is stored.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString(PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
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
	 * Applies the mode to the service and the local playlist, updates the icon and stores the
	 * name, which requires a non-null mode. A null or empty message, as the menu items pass, skips
	 * the toast.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);
		
		// save preferences
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		
    	if (msg != null && msg.length() > 0) {
    		showToast(msg);
    	}
	}
	
	/**
	 * The local playlist is reordered when switching to shuffle. The service's playlist is
	 * shuffled separately only when its play order differs from the local one, or when there is no
	 * local playlist. Switching to sequential shuffles nothing.
	 */
	private void setShuffleMode(PlayOrder mode, String msg) {
		// Shuffling reorders the local list right away; switching to sequential only changes the
		// order setting.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			 audioPlaylist = audioService.getPlaylist();		
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(mode);
			// For example, when the service's list already has the same order as the freshly
			// shuffled local list, it is not shuffled again; differing orders, or no local list,
			// shuffle it too.
			if (mode == PlayOrder.SHUFFLE &&
					(playlist != null ? !audioPlaylist.hasSameOrder(playlist) : true)) {
				audioPlaylist.shuffle();
			}
		}

		updateShuffleIcon(mode);
		
		// save preferences
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    void updateShuffleIcon(PlayOrder mode) {
		ImageView indicator = (ImageView)findViewById(
				com.Za.Dev.music.maroc.arabe.R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(
						getResources().getDrawable(
								com.Za.Dev.music.maroc.arabe.R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(
						getResources().getDrawable(
								com.Za.Dev.music.maroc.arabe.R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(
						getResources().getDrawable(
								com.Za.Dev.music.maroc.arabe.R.drawable.ic_indicator_shuffle_off));
			}
		}
    }
    
    /**
     * The default case uses the same icon as OFF.
     */
    void updateRepeatIcon(RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(
				com.Za.Dev.music.maroc.arabe.R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(
						getResources().getDrawable(
								com.Za.Dev.music.maroc.arabe.R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(
						getResources().getDrawable(
								com.Za.Dev.music.maroc.arabe.R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(
						getResources().getDrawable(
								com.Za.Dev.music.maroc.arabe.R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(
						getResources().getDrawable(
								com.Za.Dev.music.maroc.arabe.R.drawable.ic_indicator_repeat_off));
				
			}
		}
    }
    
	/**
	 * Empty text is ignored; otherwise the single reused toast gets the new text and is shown.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// Created with empty text and filled below, so that later calls only change its text.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Prefers the service's now-playing text when it has a prepared track, adding the item's URI
	 * when the item shows one. Without a prepared service it formats the local current item. An
	 * empty result falls back to listening_to with the app title.
	 */
	private Intent buildShareIntent() {
		String nowPlaying="";
		if (audioService != null && audioService.isPrepared()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 &&
					!nowPlayingText.equals(getString(com.Za.Dev.music.maroc.arabe.R.string.no_track))) {
				nowPlaying = getString(com.Za.Dev.music.maroc.arabe.R.string.listening_to,
						nowPlayingText);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				// For example, now-playing text "Song" and URI u become the listening_to text for
				// "Song", then a space, then u.
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(com.Za.Dev.music.maroc.arabe.R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * Builds the title followed by artist, album and year in parentheses, comma-separated and
	 * skipping empty parts, then the URI when the item shows it. A missing title uses the URI
	 * alone, or an empty string. The result is always wrapped in the listening_to string.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying == null || nowPlaying.length() <= 0) {
				nowPlaying = item.getUri();
				if (nowPlaying == null || nowPlaying.length() <= 0) {
					nowPlaying = "";
				} else {
					nowPlaying = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean doArtist = artist != null && artist.length() > 0;
				boolean doAlbum = album != null && album.length() > 0;
				boolean doYear = year != null && year.length() > 0;
				// For example, title T, album A, year Y and no artist give "T (A, Y)"; with none
				// of the three the parentheses are left out.
				if (doArtist || doAlbum || doYear) {
					nowPlaying += " (";
					if (doArtist) {
						nowPlaying += artist;
						if (doAlbum) {
							nowPlaying += (", " + album);
						}
						if (doYear) {
							nowPlaying += (", " + year);
						}
					} else if (doAlbum) {
						nowPlaying += album;
						if (doYear) {
							nowPlaying += (", " + year);
						}
					} else if (doYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				// Reached only when there is a title, so the space separator is always added
				// before the URI.
				if (item.showsUri()) {
					nowPlaying += (nowPlaying.length() > 0 ? " " : "") +
							item.getUri();
				}
			}
		}
		String text = getString(com.Za.Dev.music.maroc.arabe.R.string.listening_to,
				nowPlaying);
		return text;
	}

	/**
	 * Puts a playlist built with the current modes and owner in the manager's static slot, then
	 * sends the four resource array ids with saving after expansion enabled. The spinner stays up
	 * until the expanded broadcast or an expansion error hides it.
	 */
	final void expandPlaylist() {
		Intent svc = new Intent("com.Za.Dev.music.maroc.arabe.Audio63983.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio63983_PlaylistManager.class);
		Playlist defaultPlaylist = new PlaylistBuilder(this)
				.setPath(PLAYLIST_NAME)
		        .setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
		        .setPlayOrder(getPlaylistMode())
		        .setRepeatMode(getRepeatMode())
		        .setOwnerClassName(getClass().getName())
		        .build();
		// If the builder returns null, no request is sent and the list is rebound to whatever
		// playlist is current.
		if (defaultPlaylist != null) {
			Audio63983_PlaylistManager.setCurrentPlaylist(defaultPlaylist);
			svc.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID",
					com.Za.Dev.music.maroc.arabe.R.array.Audio63983_track_files);
			svc.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID",
					com.Za.Dev.music.maroc.arabe.R.array.Audio63983_track_titles);
			svc.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					com.Za.Dev.music.maroc.arabe.R.array.Audio63983_track_descriptions);
			svc.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					com.Za.Dev.music.maroc.arabe.R.array.Audio63983_track_types);
			svc.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			svc.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(svc);
			showRefreshProgress();
		} else {
			Toast.makeText(this, com.Za.Dev.music.maroc.arabe.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * A missing TelephonyManager counts as having telephony; otherwise any phone type other than
	 * NONE does.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = false;
		TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephony != null) {
			hasTelephony = telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		} else {
			hasTelephony = true;
		}
		return hasTelephony;
	}
	
	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getRingtoneTypeName(int type) {
		String name;
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(com.Za.Dev.music.maroc.arabe.R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(com.Za.Dev.music.maroc.arabe.R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(com.Za.Dev.music.maroc.arabe.R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
}
