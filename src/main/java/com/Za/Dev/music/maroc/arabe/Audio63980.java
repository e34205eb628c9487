/*
 * Shows a list of audio tracks with play, pause, previous, next, shuffle and repeat controls, and
 * drives playback by sending intents to AudioService and calling a bound service instance. onStart
 * binds to the service and registers three receivers, for playback events, ringtone results and
 * playlist manager results; onStop saves the playlist, unbinds and unregisters them. The playlist
 * either comes back by broadcast from Audio63980_PlaylistManager, which loads a saved JSON file or
 * expands resource arrays, or is built at once from those arrays when it is not expandable.
 * Shuffle and repeat modes live in SharedPreferences and are pushed to the activity playlist and
 * to the service, and the list scroll position is saved on pause and restored when the list is
 * refreshed. The track info dialogs run background lookups whose fields survive recreation through
 * the instance state bundle.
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

public class Audio63980
    extends SherlockListActivity
    implements View.OnClickListener
{

	//Fields
	static boolean autoPlayEnabled = true;
	/**
	 * Static, so every instance shares it; onCreate asks it whether the action bar home button
	 * should act as up.
	 */
	private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

	// Audio63980 activity state
	private boolean bindRequested = false;

	// Playlist state
	private boolean playlistExpandable;
	/**
	 * Created and registered in onStart only while null, then unregistered and set back to null in
	 * onStop, so each start registers it exactly once.
	 */
	private Audio63980$PlaylistManagerReceiver playlistManagerReceiver;

	// Track info dialog state
	boolean showingTrackInfo;
	/**
	 * Item the progress dialog (id 3) looks up; set by the track info context action, cleared when
	 * the lookup fails, and saved under GettingTrackInfo so a recreated activity resumes the
	 * lookup.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState only while
	 * the dialog shows and restored after layout by TrackInfoScroller.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	/**
	 * Background lookup started by onPrepareDialog for dialog 3; onDestroy cancels it with
	 * interruption and clears it.
	 */
	LoadTask trackInfoTask;
	private Audio63980$AudioServiceReceiver serviceReceiver;
	private Audio63980$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * When true, updateListView may start track 0 and then clears the flag; onCreate always resets
	 * it to false.
	 */
	boolean restoreNeeded;

	// State
	int themeId = -1;
	/**
	 * Read from the default display at the end of onCreate; stays -1 if no display is returned.
	 */
	private int rotation = -1;
	/**
	 * playTrack binds again while this is false; onStop resets it together with bindRequested.
	 */
	boolean serviceBound = false;
	boolean cacheServiceBound = false;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause sets it back to false.
	 */
	private boolean retainingInstance;
	Playlist playlist;
	boolean blinkOn;
	/**
	 * Last text passed to setTrackTitle; saved under StatusText and compared with the no_track
	 * string by the service receiver before clearing the title.
	 */
	String statusText;
	/**
	 * Filled by onRestoreInstanceState and applied once in onResume, which then clears it.
	 */
	private Parcelable listViewState;
	/**
	 * Whether the options menu keeps the refresh item; set true whenever the playlist is
	 * expandable, and saved in the bundle.
	 */
	private boolean needRefreshAction;
	/**
	 * Remembers a spinner request made before the refresh item existed, so onCreateOptionsMenu can
	 * show it once the item is found.
	 */
	private boolean progressWhenReady;
	/**
	 * Null when the menu has not been built yet or the refresh item was removed;
	 * showProgressIndicator and hideProgressIndicator test it.
	 */
	private MenuItem refreshMenuItem;

	// UI widgets
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * updateSeekBar looks the view up again on every call, and onStop sets this back to null.
	 */
	SeekBar seekBar;
	/**
	 * Looked up lazily by setTrackTitle; playTrack and onStop set it to null, and updateSeekBar
	 * takes null as the cue to reload the title from the service.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * One Toast reused by showToast, so repeated mode changes update the same toast instead of
	 * creating new ones.
	 */
	private Toast toast = null;

	// Playlist fields
	private AsyncTask<?, ?, ?> expandTask;
	AudioCache cacheHandle;

	// Audio service fields
	private static final String AUDIO_ACTIVITY = "com.Za.Dev.music.maroc.arabe.AudioActivity";
	/**
	 * Replaced from PodcastPreferences on every onStart.
	 */
	private PlayerType streamMode = PlayerType.STREAM;
	/**
	 * Tested for null before use throughout; onDestroy sets it to null.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Main-thread handler used by onPrepareDialog to post the failure and no-info runnables so
	 * they run after the dialog has been prepared.
	 */
	private final Handler handler = new Handler();
	/**
	 * Passed to bindService by onStart and playTrack and to unbindService by onStop.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection4(this);
	private ServiceConnection cacheServiceConnection = new AudioCacheServiceConnection2(this);

	// Progress updates
	ProgressTicker2 progressTicker = new ProgressTicker2(new ProgressTick(this));
	/**
	 * Posted on the seek bar with a one second delay by updateSeekBar while the service reports
	 * playing.
	 */
	Runnable progressUpdater = new SeekBarRefresher(this);

	// UI state
	private int listOffset;

	// Context menu and share options
	private boolean ringtoneEnabled = true;
	/**
	 * Each of these flags controls both whether onCreateContextMenu adds the entry and whether
	 * onContextItemSelected acts on it; shareMenuVisible does the same for the options menu share
	 * item.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = true;
	
	
	/**
	 * Formats an item as the listening_to string. Example: title "Song", artist "A", no album,
	 * year "2015" gives "Song (A, 2015)". A shoutcast item also gets " " plus its URI. The result
	 * always goes through listening_to, even for a null item.
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		String nowPlaying = "";
		
		// Build the full "now playing" string
		if (audioItem != null) {
			
			// Build the artist, album, year.
			nowPlaying = audioItem.getTitle();
			// The artist, album and year part and the shoutcast URI are added only when the title
			// is non-empty.
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();

				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				// Append the artist, album and year information in parentheses
				if (haveArtist || haveAlbum || haveYear) {
					// Example without artist: album "B" and no year give "Song (B)"; with only a
					// year "2015" the result is "Song (2015)".
					nowPlaying += " (";
					if (haveArtist) {
						nowPlaying += artist;
						if (haveAlbum) {
							nowPlaying += ", " + album;
						}
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (haveAlbum) {
						nowPlaying += album;
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (haveYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				
				// Append the shoutcast stream information
				if (audioItem.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}						
					nowPlaying += audioItem.getUri();
				}
				
			} else {
				// With no title only the URI is used, or an empty string when the URI is null or
				// empty; the shoutcast suffix is not added in this branch.
				nowPlaying = audioItem.getUri();
				if (nowPlaying == null || nowPlaying.length() <= 0) {
					nowPlaying = "";
				}else{
					nowPlaying = audioItem.getUri();
				}
			}
		}
	
		return getString(R.string.listening_to, nowPlaying);
		}
	
	/**
	 * Starts SetRingtoneService for the item at position after checking, in order, that external
	 * storage is mounted, a playlist exists, the index is valid, the item is not a live stream,
	 * and telephony exists when the type is a ringtone. Each failed check shows a long toast
	 * instead, whose text names the type through getRingtoneTypeName.
	 */
	private void setRingtone(int position,
			int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {                             
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
								
					// User cannot set ringtone using a live stream audio item
					if (audioItem.getTrackType().isLiveStream()) {
						
						String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();		
						
					}
					
		           // Can't set ringtone on WiFi-only device
		            else if (hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
		            	// Reached for a ringtone only on a device with telephony, while
		            	// notification and alarm sounds get here on any device; the item, the
		            	// playlist folder and the type travel as extras.
		            	Intent intent = new Intent(this, SetRingtoneService.class);
		            	intent.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_ITEM", audioItem);
		     			intent.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		     			intent.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		     			startService(intent);                     
                    
		            }
		            else {
		            	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
		            }
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show(); 
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Audio63980_PlaylistManager to load the saved JSON playlist, passing the age limit
	 * along; the reply arrives at PlaylistManagerReceiver as PLAYLIST_LOADED, or as
	 * PLAYLIST_NOT_LOADED, which leads to expandPlaylist. onCreate passes one day, or 0 while a
	 * track info dialog is being restored, and onRestart passes one day.
	 */
	private void loadPlaylist(long maxAgeMilliSecs)
	{
		Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.action.LOAD", null, this, Audio63980_PlaylistManager.class);
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", "Audio63980_playlist.json");
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only hands it the current
	 * playlist, then restores the scroll position written by savePlaylistState, and finally, at
	 * most once per restoreNeeded, starts track 0. Nothing happens for a null listView, and the
	 * selection is applied to getListView rather than the argument.
	 */
	void updateListView(ListView listView)
	{
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio63980));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore list scroll position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// Both default to 0, which puts the list at its top when no position was saved.
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Resume audio service playback
			if (restoreNeeded && playlist != null && audioService != null) {
				boolean playThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Start track 0 only when the service has played nothing yet, or when it is stopped
				// on some other playlist. restoreNeeded is cleared only when this check runs.
				if (audioService.isIdle() || (audioService.isStopped() && !playThisPlaylist)) {
					playTrack(0);
				}
				restoreNeeded = false;
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL :
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE :
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			default :
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the activity playlist (shuffling it when turning shuffle on), then on the
	 * playlist the service plays, stores it under PLAYLIST_MODE and shows the toast if one is
	 * given. getShuffleMode reads that key, so the shuffle box in onClick toggles from the stored
	 * value.
	 */
	private void setShuffleMode(PlayOrder newShuffleMode,
			String toastMessage)
	{
		// Set shuffle mode on playlists
		if (playlist != null) {
			playlist.setPlayOrder(newShuffleMode);
			if (newShuffleMode == PlayOrder.SHUFFLE) playlist.shuffle();
		}
		Playlist playingPlaylist = null;
		if (audioService != null) playingPlaylist = audioService.getPlaylist();
		if (playingPlaylist != null) {
			playingPlaylist.setPlayOrder(newShuffleMode);
			if (newShuffleMode == PlayOrder.SHUFFLE)  {								
				// The playing playlist shuffles on its own only when there is no activity playlist
				// or its order differs from the one just shuffled.
				if (playlist == null || !playingPlaylist.hasSameOrder(playlist)) {
					playingPlaylist.shuffle();
				}				
			}
		}
		
		// Update shuffle indicator
		updateShuffleIndicator(newShuffleMode);
		
		// Save the preference for retrieval when creating new Playlist objects.
		SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", newShuffleMode.name());
				editor.commit();
			}
		}
		
		// Display a toast message if requested
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF :
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK :
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS :
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;

			default :
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unlike setShuffleMode, this sets the mode on the service itself rather than on the service's
	 * playlist, then on the activity playlist; the stored REPEAT_MODE key is what getRepeatMode
	 * and the indicators read afterwards.
	 */
	private void setRepeatMode(RepeatMode newRepeatMode,
			String toastMessage)
	{
		// Set repeat mode on the audio service
		if (audioService != null) {
			audioService.setRepeatMode(newRepeatMode);
		}

		// Set repeat mode on the playlist
		if (playlist != null) {
			playlist.setRepeatMode(newRepeatMode);
		}

		// Update repeat indicator
		updateRepeatIndicator(newRepeatMode);
		
		// Save the preference for retrieval when creating new Playlist objects.
		SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", newRepeatMode.name());
				editor.commit();
			}
		}

		// Display a toast message if requested
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * The first call creates the toast with empty text; every call replaces its text and shows it.
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0) {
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
	 * Shows pause and hides play only when isPlaying is true and the service plays this activity's
	 * playlist; in every other case play shows and pause hides. Both buttons are looked up lazily.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean playing = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// Returns whether the given audio source already exists in the local cache.
	static boolean isCachedLocally(Audio63980 audio, String uri)
	{
		// False when no cache service is set or the URI is null or empty; otherwise checks for a
		// file at the path the cache service maps the URI to.
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Selects index in the playlist, gives the service the playlist with autoplay off, and sends
	 * its play action with TRACK_INDEX. The item comes from the list adapter, so the adapter must
	 * already exist; a null item returns before the service is touched, though the playlist index
	 * has already moved.
	 */
	private void playTrack(int index)
	{
		// Set current track of the Playlist object
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// Play the track item
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem == null) return;
		if (audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", index);
			startService(intent);

			// Set to null so the next setTrackTitle finds the view again and updateSeekBar reloads
			// the title from the service.
			trackTitleView = null;

			// Bind to the service in order to follow the track's state
			if (!serviceBound) {
				// Set before bindService so onStart will not bind again and onStop knows an unbind
				// is due.
				bindRequested = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			}

			// Already bound; update the seek bar right away
			else {
				updateSeekBar();
			}
		}
	}

	// Hands the freshly loaded playlist to the audio service, keeping the
	// current track position when the service plays the same playlist.
	static void syncPlayingPlaylist(Audio63980 audio, Playlist newPlaylist)
	{
		// Example: the service plays an older copy of this playlist with index 3, but its item 3
		// is no longer the service's current item; that item is looked up in newPlaylist first as
		// an item, then by URI, and if found at 5, newPlaylist's index becomes 5. The service then
		// receives newPlaylist. A playing playlist that is a different playlist returns early and
		// leaves the service alone.
		if (audio.audioService != null && newPlaylist != null) {
			Playlist playingPlaylist = audio.audioService.getPlaylist();
			if (playingPlaylist != null) {
				// The index is carried over only when the playing playlist is not the activity
				// playlist itself.
				if (!playingPlaylist.isSameInstance(audio.playlist)) {
					if (!playingPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int playingPlaylistTrackIndex = playingPlaylist.getCurrentIndex();
					if (playingPlaylistTrackIndex == -1
							|| !AudioItem.isSame(playingPlaylist.getItem(playingPlaylistTrackIndex), audio.audioService.getCurrentItem())) {
						AudioItem currentTrack = audio.audioService.getCurrentItem();
						if (currentTrack != null) {
							playingPlaylistTrackIndex = newPlaylist.indexOf(currentTrack);

							// Try a lookup by audio file URI if we can't find it.
							if (playingPlaylistTrackIndex == -1) {
								playingPlaylistTrackIndex = newPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							playingPlaylistTrackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(playingPlaylistTrackIndex)) {
						newPlaylist.setCurrentIndex(playingPlaylistTrackIndex);
					}
				}
				// Copied also when the playing playlist is the activity's own instance, where the
				// index step above is skipped.
				newPlaylist.setPlaybackState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.refresh();
		}
	}

	private void setTotalTime(String totalTime)
	{
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display strings; any other value throws
	 * IllegalArgumentException, so callers must pass one of the three.
	 */
	private String getRingtoneTypeName(int ringtoneType)
	{
		String name = null;
        
        switch (ringtoneType) {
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
        	throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
	}

	void setCurrentTime(String currentTime)
	{
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	static AudioItem clearTrackInfoItem(Audio63980 audio)
	{
		audio.trackInfoItem = null;
		return null;
	}

	/**
	 * statusText changes even when the view cannot be found, so the saved state and the receiver's
	 * comparisons follow the last requested text.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	static int resetTrackInfoScrollY(Audio63980 audio)
	{
		audio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Builds a playlist without tracks from the asset path, the stored modes and this class as
	 * owner, makes it the manager's current playlist, and starts the EXPAND action with the four
	 * resource array ids and SAVE_AFTER_EXPANDING. PLAYLIST_EXPANDED, or an ERROR carrying
	 * ERROR_EXPANDING, hides the spinner shown here. If the builder returns null, a toast appears
	 * and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio63980_PlaylistManager.class);

		String basePath = "Audio63980/playlist_472152_503402_63980";
		Playlist playlist = new PlaylistBuilder(this) //
				.setPath(basePath) //
				.setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC) //
				.setPlayOrder(getShuffleMode()) //
				.setRepeatMode(getRepeatMode()) //
				.setOwnerClassName(getClass().getName()) //
				.build();
		
		if (playlist != null) {
			Audio63980_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63980_track_files);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63980_track_titles);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63980_track_descriptions);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63980_track_types);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", "Audio63980_playlist.json");
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			showProgressIndicator();
			
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	static LoadTask clearTrackInfoTask(Audio63980 audio)
	{
		audio.trackInfoTask = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE with OFF as default, so the fallback chain below runs only when
	 * getSharedPreferences returns null. A stored name that is not a RepeatMode constant makes
	 * valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;

		// Get the repeat mode from local storage
		SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY, MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		// Repeat mode not found in local storage. Attempt to get it
		// from the current Playlist object.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}

			// Otherwise attempt to get it from the audio service.
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}

			// Default to repeat mode off.
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as default; the chain below
	 * runs only without a preferences object.
	 */
	final PlayOrder getShuffleMode()
	{
		PlayOrder shuffleMode = null;

		// Get the shuffle mode from local storage
	    SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY, MODE_PRIVATE);
	    if (prefs != null) {
	    	shuffleMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
	    }

		// Shuffle mode not found in local storage. Attempt to get it
		// from the current Playlist object.
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			}

			// Otherwise attempt to get it from the audio service.
			else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			}

			// Default to sequential playlist play.
			else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and its pixel top so updateListView can restore the exact
	 * offset through setSelectionFromTop; for example, row 12 scrolled 30 px above the top saves
	 * index 12 and top -30. These go to the activity's own preferences, not the AUDIO_ACTIVITY
	 * file that holds the modes.
	 */
	private void savePlaylistState()
	{
		// Save list state
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// With no child rows laid out, top is stored as 0.
		int top = (view == null) ? 0 : view.getTop();

		// Save playlist state
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Save list state.
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				// Save playlist state.
				if (playlist != null) {
					// Saved only when a playlist exists; the state is stored by enum name.
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist()
	{
		// True only when the service is set and its playlist counts as the same playlist as this
		// activity's; the service receiver ignores every broadcast while this is false.
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	static void startProgressTicker(Audio63980 audio)
	{
		// Without the current time view found yet, the ticker is not started at all.
		if (audio.progressTicker != null && audio.currentTimeView != null) {
			audio.progressTicker.start();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony()
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports a
        // device without it.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
	
	/**
	 * The text comes from the first case that applies: the prepared service's now playing text
	 * (unless it equals no_track) plus a shoutcast URI, else the selected playlist item through
	 * buildNowPlayingText, else the app title. onCreateOptionsMenu calls this once, so the share
	 * provider keeps the text from that moment.
	 */
	private Intent createShareIntent()
	{
		String text = "";

		// Reporting currently playing audio item (file or shoutcast)
		if (audioService != null && audioService.isPrepared()) {
									
			// Track and/or artist information if available.
			String currentTrackInfo = audioService.getNowPlayingText();
			if (currentTrackInfo != null && currentTrackInfo.length() > 0 && !currentTrackInfo.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, currentTrackInfo);
			}
			
			// Append shoutcast info if there is a shoutcast stream.
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += audioItem.getUri();
			}
		}
		
		// Not playing; report currently selected item.
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}

		// No audio item currently selected; report just the app title.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		// Create the share intent.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * With the refresh item present, replaces it with an indeterminate progress view; otherwise
	 * sets progressWhenReady so onCreateOptionsMenu calls this again once the item exists.
	 */
	private void showProgressIndicator()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}

	static void resetSeekBar(Audio63980 audio)
	{
		// Unlike updateSeekBar, this leaves the enabled state and the maximum alone and only
		// zeroes progress and the current time.
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	final void hideProgressIndicator()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also cleared when no item exists, so a spinner requested before the menu was built is
		// not shown later.
		progressWhenReady = false;
	}

	/**
	 * Looks the seek bar up again, enables it only while the service plays this playlist, and when
	 * the service is prepared sets its maximum, its progress and both time labels, -1 from the
	 * service showing as 0:00. A new SeekPositionListener is attached on every call, and the play
	 * and pause buttons follow isPlaying.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {

			// Enable if service is bound and we're playing the audio63980
			// playlist.
			if (audioService != null && isPlayingPlaylist()) {

				// Enable seek bar
				seekBar.setEnabled(true);

				// Max seek bar progress is duration of current track
				if (audioService.isPrepared()) {
					seekBar.setMax(audioService.getDuration());
					// A null title view, after playTrack or onStop, is the cue to reload the title
					// from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// Update current time and seek bar position
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					// Update total time static label
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}

					// Request another update in a second while playing
					if (audioService.isPlaying()) {
						// Schedules progressUpdater one second later only while the service
						// reports playing.
						seekBar.postDelayed(progressUpdater, 1000L);
					}

				}
				else {
					seekBar.setProgress(0);
				}

				// Set listener for user tracking by the seek bar
				seekBar.setOnSeekBarChangeListener(new SeekPositionListener(this));

				// Update play/pause button state
				updatePlayPauseButtons(audioService.isPlaying());

			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Passes the playlist through Audio63980_PlaylistManager.setCurrentPlaylist rather than the
	 * intent, then starts the SAVE action for the same JSON file that loadPlaylist reads.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.action.SAVE", null, this, Audio63980_PlaylistManager.class);
		
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", "Audio63980_playlist.json");
		Audio63980_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void stopProgressTicker(Audio63980 audio)
	{
		if (audio.progressTicker != null) {
			// The current time is left visible after the ticker stops.
			audio.progressTicker.stop();
		}
		if (audio.currentTimeView != null) {
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void updateIndicators(Audio63980 audio)
	{
		// Both indicators take their mode from the stored preferences, not from the playlist.
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio63980 audio)
	{
		audio.playTrack(0);
	}

	static boolean clearRestoreNeeded(Audio63980 audio)
	{
		// Clearing the flag keeps updateListView from starting track 0.
		audio.restoreNeeded = false;
		return false;
	}

	static AudioCache clearCacheHandle(Audio63980 audio)
	{
		audio.cacheHandle = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Routes the control views by id. Play hands this playlist to the service and plays its
	 * current index (0 without a playlist) with player type 0; pause and stop only send the
	 * service action. Previous and next go through the service while it plays this playlist;
	 * otherwise they only move the playlist's selection and redraw the list, without starting
	 * playback.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null) {
			int viewId = view.getId();

			// Play audio
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", index);
					intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}

			// Pause audio
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}

			// Stop audio
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}

			// Previous track
			else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio63980.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}

			// Next track
			else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					// A MANUAL advance moves the selection only; the service is not involved in
					// this branch.
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio63980.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}

			// Shuffle toggle
			else if (viewId == R.id.indicator_shuffle_box) {
				// The toggle reads the stored mode, so SEQUENTIAL becomes SHUFFLE and any other
				// value becomes SEQUENTIAL.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}

			}

			// Repeat toggle
			else if (viewId == R.id.indicator_repeat_box) {
				// Cycles off, one track, all tracks and back to off, each step with its own toast.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF :
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK :
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS :
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;

				default :
					break;
				}

			}

		}
	}

	/**
	 * Group ids choose the action and item ids carry the list row; onCreateContextMenu adds groups
	 * 1, 2, 3, 4 and 6. An item id of -1 or an unknown group goes to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;

		int itemId = item.getItemId();
		if (itemId != -1) {
			// Adds back the offset that onCreateContextMenu leaves out of the item id; with
			// listOffset 0, row 4 gives playlist index 4.
			final int id = listOffset + itemId;
			switch (item.getGroupId()) {

			// Track info
			case 6 :
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						// Showing dialog 3 runs onPrepareDialog, which starts the lookup for the
						// trackInfoItem set just above.
						showDialog(3);
					}
				}
				break;

			// Play
			case 14 :
				playTrack(id);
				break;

			case 15 :
				playTrack(id);
				break;

			// Pause
			case 16 :
				if (audioService != null && playlist != null) {
					// Pause acts only when the service plays this playlist with this row as its
					// current index; otherwise nothing happens.
					boolean playingThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
					if (playingThisTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			// Stop
			case 17 :
				if (audioService != null && playlist != null) {
					boolean playingThisTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
					if (playingThisTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			// Reset track position
			case 18 :
				// Seeks to 0 when this row is the playing track, and in both cases resets the
				// cache service's saved progress for the row's track key when that service is set;
				// the list is redrawn only when one of these ran.
				if (audioService != null && playlist != null) {
					boolean needPlaylistUpdate = false;
					boolean playingSameTrack = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id);
					if (playingSameTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getTrackKey(id), 0);
						}
						needPlaylistUpdate = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getTrackKey(id), 0);
						needPlaylistUpdate = true;
					}
					
					// Refresh list view
					if (needPlaylistUpdate) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			// Download and play
			case 11 :
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						
						// The cache service is bound, download directly
						if (audioCacheService != null) {
							// Case 12 makes the same call with false as last argument, matching
							// the AUTOPLAY extra sent when the cache service is not bound.
							audioCacheService.download(audioItem.getUri(), false, true);
						}						
						
						// Start the cache service for this single item
				        else {
							// Without a bound cache service, the request goes to AudioCacheService
							// by intent with the URI and AUTOPLAY true.
							Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;

			// Download to cache
			case 12 :
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
	
						// The cache service is bound, download directly
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						}
						
						// Start the cache service for this single item
						else {
							Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			// Delete cached audio
			case 19 :
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(id);
					if (audioItem != null) {

						// The cache service is bound, delete directly
						if (audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						}

						// Start the cache service for this single item
						else {
							Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			// Cancel download
			case 13 :
				if (playlist != null) {
					// Cancelling needs the bound cache service; without one the selection does
					// nothing.
					if (audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;

			case 1 :
				// Groups 1, 2 and 3 map to the ringtone, notification and alarm types, the only
				// values getRingtoneTypeName accepts.
				if (ringtoneEnabled) setRingtone(id, RingtoneManager.TYPE_RINGTONE);
				break;

			case 2 :
				if (notificationEnabled) setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
				break;

			case 3 :
				if (alarmEnabled) setRingtone(id, RingtoneManager.TYPE_ALARM);
				break;

			// Share
			case 4 :
				if (shareEnabled) {
					Intent shareIntent = null;							
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(id);
						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);
							// buildNowPlayingText formats through listening_to, so this fallback
							// applies only if that string resource yields empty text.
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show(); 
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			default :
				handled = super.onContextItemSelected(item);

			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Inflates the control bar into its ViewStub, wires the control listeners, applies the theme
	 * and background, and restores the track info and menu flags from the bundle. If the playlist
	 * manager is idle, an expandable playlist is loaded from its saved file and a static one is
	 * built and shown at once. If the manager is busy, only the flags and spinner are set, and its
	 * broadcast delivers the playlist once onStart has registered the receiver.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the Audio63980 music controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated layout keep its own id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// If parsing throws IllegalArgumentException, the layout's own text color
						// stays.
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}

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

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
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
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio63980_background_image);
		}
		indicator = findViewById(R.id.background_frosting);
		if (indicator != null) {
			indicator.setBackgroundColor(0x7F333333);
		}

		// Restore state.
		boolean needAutoUpdate = false;
		if (savedInstanceState != null) {
			// Restore track info dialog state
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A dialog that was showing or a lookup in flight makes the load below pass an age
			// limit of 0 instead of one day.
			needAutoUpdate = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restore activity state
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Reset on every create, so updateListView starts track 0 only if the flag is set again
		// before it runs.
		restoreNeeded = false;
			
		// The playlist service is not loading or expanding a playlist.
		if (!Audio63980_PlaylistManager.isLoadingOrExpanding(this)) {
			
			// Load or expand the playlist resources.
			playlistExpandable = 
				Playlist.isExpandable(this, //
						R.array.Audio63980_track_types, //
						R.array.Audio63980_track_files);
								
			// Load the saved playlist, or expand it if it is too old.
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 0;
	            if (!showingTrackInfo && !needAutoUpdate) {
		            maxAge = DateUtils.DAY_IN_MILLIS;
	            }
				loadPlaylist(maxAge);
			}
			
			// Just build a static playlist.
			else {
				String basePath = "Audio63980/playlist_472152_503402_63980";
				playlist = new PlaylistBuilder(this) //
						.setPath(basePath) //
						.setTracks(this, //
								R.array.Audio63980_track_files, //
								R.array.Audio63980_track_titles, //
								R.array.Audio63980_track_descriptions, //
								R.array.Audio63980_track_types) //
						.setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC) //
						.setPlayOrder(getShuffleMode()) //
						.setRepeatMode(getRepeatMode()) //
						.setOwnerClassName(getClass().getName()) //
						.build();
				// The static playlist is shown at once, with no broadcast involved.
				updateListView(listView);
			}
		}
		else {

			// The playlist service is loading or expanding a playlist, menu will
			// need a refresh.
			if (savedInstanceState == null) {
				playlistExpandable = 
					Playlist.isExpandable(this, //
							R.array.Audio63980_track_types, //
							R.array.Audio63980_track_files);
				// When a bundle exists, the flags restored from it above are kept.
				needRefreshAction = playlistExpandable;
			}
			// Only an expansion shows the spinner; a load in progress does not.
			if (Audio63980_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Volume controls set music volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ActivityHook.attach(this);

		// Get device rotation mode
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	// Values are the Surface rotation constants.
        	rotation = display.getRotation();
        }
    }

	/**
	 * Adds entries only for a valid playlist index. Each item id is the raw row, and
	 * onContextItemSelected adds listOffset back; the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View view,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The position includes listOffset so it indexes the playlist rather than the visible
		// rows.
		int position = info.position + listOffset;

		// Verify playlist is properly formed
		if (playlist != null && playlist.isValidIndex(position)) {

			// Get the current audio item
			AudioItem audioItem = playlist.getItem(position);

			// Set up the context menu title
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());

				// Audio track info
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtone, only on devices with telephony
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			// Notification sound
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			// Alarm sound
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			// Share
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}

		}
	}

	/**
	 * Id 2 is the info display, whose inflated view is kept in trackInfoView for onPrepareDialog
	 * and onSaveInstanceState; id 3 is an indeterminate progress dialog whose preparation starts
	 * the lookup; id 0 is the about dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id) {

		// About dialog
		case 0 :
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		// Track info dialog
		case 2 :
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this) //
					.setTitle(R.string.track_info_dialog_title) //
					.setView(trackInfoView) //
					.setPositiveButton(android.R.string.ok, new TrackInfoDismissListener(this)) //
					.setOnCancelListener(new TrackInfoCancelListener(this)) //
					.create();
			break;

		// Getting track info progress dialog
		case 3 :
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new GettingTrackInfoCancelListener(this));
			break;

		default :
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the audio list options menu
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuVisible) {
			// Set file with share history to the provider and set the share intent.
			MenuItem actionItem = menu.findItem(R.id.share);
			if (actionItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) actionItem.getActionProvider();
				if (shareActionProvider != null) {
					// The share provider keeps its history in this file name.
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// Base activity menu
		inflater.inflate(R.menu.default_options_menu, menu);

		 //Refresh item
		if (needRefreshAction) {
			// The item must be found before showProgressIndicator, which otherwise would only set
			// progressWhenReady again.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showProgressIndicator();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info lookup and drops references; unbinding and receiver removal already happen
	 * in onStop.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		// Stop and destroy all track info thread resources
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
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
	 * Row plus listOffset gives the playlist index; negative results are ignored, but super is
	 * always called.
	 */
	@Override
	protected void onListItemClick(ListView list,
			View view,
			int position,
			long id)
	{
		int index = listOffset + position;

		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop :
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.refresh :
			savePlaylistState();
			// The scroll position is saved first so the list returns to it after the expanded
			// playlist arrives.
			expandPlaylist();
			handled = true;
			break;

		case R.id.share :
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on :
			setShuffleMode(PlayOrder.SHUFFLE, null);
			// handled stays false, so after the mode is applied the selection is still offered to
			// ActionBarHelper and then to super.
			handled = false;
			break;

		case R.id.shuffle_mode_off :
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off :
			// Without a playlist these selections stay unhandled and fall through to
			// ActionBarHelper and super.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single :
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all :
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		// Scrolls to the current track only while the service plays this playlist with a valid
		// index; otherwise shows no_current_track. Both paths count as handled.
		case R.id.goto_current_track :
			if (playlist != null) {
				int index = playlist.getCurrentIndex();
				if (audioService != null && isPlayingPlaylist() && playlist.isValidIndex(index)) {
					getListView().setSelection(index - listOffset);
					handled = true;
					break;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		}

		// If this activity didn't handle the selection,
		// call the helper then super.
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		super.onPause();

		// Saved on every pause so updateListView can restore the scroll position later.
		savePlaylistState();

		retainingInstance = false;
	}

	/**
	 * For id 2, each of artist, album, year, shoutcast and description shows its heading, divider
	 * and text only when the field is non-empty and hides all three otherwise; the title falls
	 * back to track_has_no_title. For id 3 a background lookup starts for trackInfoItem, chosen by
	 * the item's kind.
	 */
	@Override
	protected void onPrepareDialog(int id,
			Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// Track info dialog.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {

					// Set title
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						} else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}

					// Display artist if known.
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					// Display album if known.
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					// If year is known, display it.
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					// If shoutcast is known, display it.
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}

					// If description is known, display it.
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);

							// Restore the scroll position once the view is laid out.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new TrackInfoScroller(this, scrollView));
							}
						}
					}
					else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (textView != null) {
							textView.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		// Getting track info dialog.
		else if (id == 3) {
			// This runs on every prepare of dialog 3, so each showing starts a new task and
			// replaces trackInfoTask.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// A live stream is queried by URI. An asset is read through a file descriptor. Any
				// other item goes to FileInfoTask by URI.
				if (audioItem.getTrackType().isLiveStream()) {
					
					// Live stream.
					StreamInfoCallback callback = new StreamInfoCallback(this, audioItem);
					FetchTask task = new FetchTask(callback);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
					
				} else {					
					
					// Create the callback.
					TrackInfoCallback callback = new Audio63980TrackInfoListener(this, audioItem);
					
					// Asset audio.
					if (audioItem.isAsset()) {					
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						try {
							// Concatenate assets relative path to name.
							String name = audioItem.getUri();
							// Example: folder "music" and URI "t.mp3" give "music/t.mp3". A null
							// or empty folder leaves the URI as it is.
							// A dialog restored before the list reloads uses the screen's own folder.
							String assetPath = playlist != null ? playlist.getFolder()
									: "Audio63980/playlist_472152_503402_63980";
							if (assetPath != null && !"".equals(assetPath)) {
								name = assetPath + "/" + name;
							}
							
							// An IOException here clears the task and the item and reports the
							// failure through the handler once this method has returned.
							AssetFileDescriptor assetFd = getAssets().openFd(name);
							task.execute(assetFd);
							
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoFailureRunnable(this, audioItem));
							}
						}
						
					} else {
						FileInfoTask task = new FileInfoTask(callback);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}

			} else {
				// Without an item the no-info runnable is posted instead of run inline, so it runs
				// after preparation finishes.
				if (handler != null) {
					handler.post(new NoTrackInfoRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem actionItem = menu.findItem(R.id.shuffle_mode);
		if (actionItem != null) {
			SubMenu subMenu = actionItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder mode = getShuffleMode();
				// Only SEQUENTIAL checks the off entry; any other mode checks the on entry.
				int id = (mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				actionItem = subMenu.findItem(id);
				if (actionItem != null) {
					actionItem.setChecked(true);
				}
			}
		}

		actionItem = menu.findItem(R.id.repeat_mode);
		if (actionItem != null) {
			SubMenu subMenu = actionItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode) {
				case OFF :
					id = R.id.repeat_mode_off;
					break;

				case ONE_TRACK :
					id = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS :
					id = R.id.repeat_mode_all;
					break;

				default :
					id = R.id.repeat_mode_off;
					break;
				}
				actionItem = subMenu.findItem(id);
				if (actionItem != null) {
					actionItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, rereads the manager's last status: EXPANDED starts a new
	 * expansion and SAVED a reload with a one day limit; any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio63980_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
		// Kept until onResume, which applies it to the list view and then clears it.
		listViewState = state.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listViewState != null) {
			getListView().onRestoreInstanceState(listViewState);
			listViewState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that a configuration change is retaining this instance; onPause clears the mark.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves every value that onCreate reads back. The scroll offset is written only while the info
	 * dialog shows; otherwise the key is absent and onCreate falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		listViewState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listViewState);

		// Track info dialog state
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		// Activity state
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService with the START action unless already bound or a bind is pending, and
	 * creates and registers each receiver only while its field is null, which onStop restores.
	 * Ends with updateSeekBar so any playback already running shows up.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);

		ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);

		streamMode = PodcastPreferences.getPlayerType(this);

		// Bind to AudioService
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.audio.action.START", null, this, AudioService.class);
			// Player type 0 is sent here and by the play button, while streamMode is read above
			// but not sent.
			intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		// Create BroadcastReceiver if this is the first start of the activity,
		// or if onStop was called.
		if (serviceReceiver == null) {

			// Create an IntentFilter for AudioService broadcasts
			IntentFilter filter = new IntentFilter("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// Instantiate the BroadcastReceiver and register it
			serviceReceiver = new Audio63980$AudioServiceReceiver(this);
			if (serviceReceiver != null) {
				registerReceiver(serviceReceiver, filter);
			}
		}

		// Create the set ringtone BroadcastReceiver on first start or onStop.
		if (ringtoneReceiver == null) {

			// Create an IntentFilter for SetRingtoneService broadcasts
			IntentFilter filter = new IntentFilter("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// Instantiate the BroadcastReceiver and register it
			ringtoneReceiver = new Audio63980$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Create the playlist service BroadcastReceiver on first start or onStop.
		if (playlistManagerReceiver == null) {

			// Create an IntentFilter for PlaylistManager broadcasts
			String action = "com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.broadcast.PLAYLIST_LOADED";
			IntentFilter filter = new IntentFilter(action);
			filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");				
			filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63980.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			// Instantiate the BroadcastReceiver and register it
			playlistManagerReceiver = new Audio63980$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// If audio service is playing, get the current state and display on the seek bar.
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels
	 * expandTask, unbinds when a bind was requested, unregisters and nulls the receivers so
	 * onStart recreates them, and drops the cached views.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// Save the playlist if expandable
		if (playlistExpandable && !(Audio63980_PlaylistManager.isSavingOrExpanding(this))) {
			// The same save is skipped while the manager is busy so two writes of the JSON file do
			// not overlap.
			savePlaylist();
		}

		// Stop and destroy all resources
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		// Unbind from the service
		if (bindRequested) {
			// A bind that has not connected yet is released too.
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Unregister the BroadcastReceiver
		if (serviceReceiver != null) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}

		// Unregister the SetRingtoneReceiver
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Unregister the PlaylistManagerReceiver
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clear cached views
		trackTitleView = null;
		// Both are looked up again by setTrackTitle and updateSeekBar after the next start.
		seekBar = null;

		// Hide progress indicator
		hideProgressIndicator();

		ActivityTracker.onStop(this);

	}

	@Override
	protected void onUserLeaveHint()
	{
	}
}
