/*
 * Activity that lists one fixed playlist, plays it through the bound audio service, and mirrors
 * the service's state in its buttons, seek bar, time and title views. onCreate either builds the
 * playlist from resource arrays or asks the playlist manager service to load it, and the manager's
 * broadcasts hand the list over through a static slot. onStart binds the service and registers
 * three receivers that onStop removes, and onStop also saves an expandable playlist. Shuffle and
 * repeat choices live in shared preferences and are pushed to both the local and the service
 * playlist. Row context menus set sounds, share, or open track info.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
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

import java.io.File;
import java.io.IOException;

/**
 * Music list screen for one fixed playlist: a live stream, a bundled track and a downloadable file.
 * It binds to the audio service while started, mirrors the service's play state in its controls,
 * and asks the playlist manager service to load, expand and save the playlist.
 */
public class Audio64044 extends SherlockListActivity implements View.OnClickListener {
	static boolean autoPlayEnabled = true;

    /**
     * Decides in onCreate whether the action bar's home button acts as up.
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
	
	/**
	 * Vertical offset of the track info text. It is written in onSaveInstanceState and restored in
	 * onCreate, so the dialog can reopen where it was scrolled.
	 */
	int scrollPosition;
	/**
	 * Contents of the track info dialog. The metadata callbacks fill them, onPrepareDialog reads
	 * them, and they are saved and restored across recreation.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Item whose metadata is being fetched. It is set from the context menu before dialog 3 opens,
	 * saved as GettingTrackInfo, and cleared on an asset failure and in onDestroy.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running metadata task, kept so onDestroy can cancel it.
	 */
	LoadTask trackInfoTask;
	/**
	 * The list shown on screen. The service may hold a different playlist, which
	 * isPlayingThisPlaylist compares against.
	 */
	Playlist playlist;
	AudioCache cacheHandle;
	/**
	 * List view state carried from onRestoreInstanceState to onResume, which applies it once.
	 */
	private Parcelable listState;
	/**
	 * -1 means the theme is not resolved yet, and onCreate resolves it once.
	 */
	int themeId = -1;
	/**
	 * True when the track resources call for the manager service to load and expand the list. It
	 * gates the refresh menu item, the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * needsSelectionSync lets the next updateListAdapter call start track 0 under its conditions
	 * and is then cleared. showingTrackInfo marks the info dialog as filled and open, and it
	 * survives recreation.
	 */
	boolean needsSelectionSync, cacheServiceBound, showingTrackInfo;
	/**
	 * showProgressOnRefresh remembers a spinner request made before the menu existed.
	 * needRefreshAction keeps the refresh item in the menu.
	 */
	private boolean showProgressOnRefresh, needRefreshAction;
	/**
	 * One toast reused by showToast, created on first use.
	 */
	private Toast toast = null;
	/**
	 * Last title text set, stored even when no title view exists. It is compared against no_track
	 * and saved across recreation.
	 */
	String statusText;
	/**
	 * Callers check it before use, directly or through isPlayingThisPlaylist. onDestroy sets it to
	 * null.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private View trackInfoView;
	
	/**
	 * Cached views looked up on first use. onStop clears seekBar and trackTitleView so they are
	 * found again on the next start.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView, trackTitleView;
	private ImageButton playButton, pauseButton;
	private ImageView backgroundImage;
	private MenuItem refreshMenuItem;
	
	/**
	 * serviceBound marks a live connection. serviceBinding marks that bindService was called and
	 * not yet undone in onStop.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	boolean blinkOn = false;
	/**
	 * Posts track info results and errors back from onPrepareDialog so they run after the dialog
	 * setup returns.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Each receiver field is non-null exactly while that receiver is registered, between onStart
	 * and onStop.
	 */
	private Audio64044$AudioServiceReceiver audioServiceReceiver;
	private Audio64044$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio64044$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * The same connection instance must be passed to bindService and unbindService, so it is
	 * created once per activity.
	 */
	private ServiceConnection audioServiceConnection = new AltAudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new AltAudioCacheConnection(this);
	
	/**
	 * Blinks the time text while paused. It is started on Paused and stopped on the other states.
	 */
	ProgressTicker2 progressAnimator = new ProgressTicker2(new AltBlinkRunnable(this));
	
	// Updates the progress bar
	Runnable progressUpdater = new ProgressUpdater2(this);

	/**
	 * Builds the "listening to" line for an item. An empty title falls back to the URL. A null
	 * item still yields the wrapped empty string.
	 */
	private String formatTrackTitle(AudioItem item) {
		String trackInfo = "";
		
		if (item != null) {
			trackInfo = item.getTitle();
			
			// An empty title falls back to the URI, and the artist, album and year suffix is then
			// skipped.
			if (trackInfo == null || trackInfo.length() == 0) {
	    		trackInfo = item.getUri();
	    		
	    		if (trackInfo == null || trackInfo.length() == 0) {
	    			trackInfo = "";
	    		} else {
	    			trackInfo = item.getUri();
	    		}
	    	} else {
	    		// Example: title "Song", artist "Band", no album, year "1999" gives
	    		// "Song (Band, 1999)". With none of the three, the bare title is used.
	    		String artist = item.getArtist();
	            String album = item.getAlbum();
	            String year = item.getYear();
	    		boolean haveArtist = (null != artist && artist.length() > 0);
	    		boolean haveAlbum = (null != album && album.length() > 0);
	    		boolean haveYear = (null != year && year.length() > 0);
	    		
	    		String formatInfo = "";
	    		
	    		if (haveArtist || haveAlbum || haveYear) {
		    		formatInfo = trackInfo + " (";

		    		if (haveArtist) {
			    		formatInfo += artist; 

			    		if (haveAlbum) {
			    			formatInfo += ", " + album;
			    		}
			    		
			    		if (haveYear) {
			    			formatInfo += ", " + year;
			    		}
		    		} else if (haveAlbum) {
		    			formatInfo += album;
		    			
		    			if (haveYear) {
		    				formatInfo += ", " + year;
		    			}
		    		} else if (haveYear) {
		    			formatInfo += year;
		    		}
		    		
		    		formatInfo += ")";
		    	} else {
		    		formatInfo = trackInfo;
		    	}
	    		
	    		// Items that show their URI get it appended after one space, e.g. "Song (Band)"
	    		// with URI u gives "Song (Band) u".
	    		if (item.showsUri()) {
	                if (formatInfo.length() > 0) {
	                	formatInfo += " ";
	                }

	                formatInfo += item.getUri();
	    		}
	    		
	    		trackInfo = formatInfo;
	    	}
		}
		
		// Every result, even an empty one, is wrapped in the listening_to format string, so the
		// returned text is never bare.
		trackInfo = this.getString(R.string.listening_to, trackInfo);
		
		return trackInfo;
	}
	
	/**
	 * Checks run in this order: external storage mounted, item exists, not a live stream, then the
	 * ringtone type only on a device with telephony. Only when all pass does the service get the
	 * item, folder and type.
	 */
	private void setItemAsRingtone(int listIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		// MEDIA_MOUNTED means readable and writable storage. Any other state, such as read-only,
		// stops here with a toast that names the sound type.
		if (!android.os.Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		} else {
			if (null != playlist) {
				AudioItem item = null;
				
				// An index outside the list leaves item null, which shows the could-not-get-item
				// toast below.
				if (playlist.isValidIndex(listIndex)) {
					item = playlist.getItem(listIndex);
				}

				if (null == item) {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				} else if (item.getTrackType().isLiveStream()) {
					Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
				} else if (!isCellularDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					// The service receives the item itself, the playlist's folder and the
					// RingtoneManager type. SetRingtoneReceiver listens for its RINGTONE_SET and
					// ERROR actions.
					Intent intent = new Intent(this, SetRingtoneService.class);

					intent.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_ITEM", item);
	            	intent.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	            	intent.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
	
	            	startService(intent);
				}
			} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
		}
	}
	
	/**
	 * maxAge is in milliseconds. 0 asks for a fresh load, and onCreate uses 24 h = 86,400,000 ms.
	 */
	private void loadPlaylist(long maxAge) {
    	Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.action.LOAD", null, this, Audio64044_PlaylistManager.class);

		// The same file name is used by expandPlaylist and savePlaylist, so load, expand and save
		// all work on one stored list.
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", "Audio64044_playlist.json");
		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		
		startService(intent);
    }
	
	/**
	 * Called with the list view once a playlist is available. A null list view does nothing, and
	 * no position restore or selection sync runs.
	 */
	void updateListAdapter(ListView list) {
		if (list != null) {
			// The adapter is created once. Later calls only swap its playlist, so the list keeps
			// its view state.
			if (null == getListAdapter()) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio64044));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (null != adapter) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restores the first visible row and its pixel offset that saveListPosition stored
			// under the same keys.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			
			if (null != settings) {
				// Both keys default to 0, so a first run opens the list at its top.
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				
				// setSelectionFromTop takes the adapter position of the first row and its pixel
				// offset from the top of the list.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// The selection sync runs at most once per request because the flag is cleared below.
			// It plays track 0 when the service has played nothing yet, or when it is stopped on
			// a different playlist.
			if (needsSelectionSync && null != playlist && audioService != null) {
				boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// Example: an idle service, or one stopped on another playlist, starts row 0 of
				// this list. A service playing or paused on any list is left alone.
				if (audioService.isIdle() || (audioService.isStopped() && !isSamePlaylist)) {
					playTrackAt(0);
				}
				
				needsSelectionSync = false;
			}
		}
	}
	
	/**
	 * Any order other than SHUFFLE shows the off icon. A missing indicator view makes this a
	 * no-op.
	 */
	void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if (null != shuffleIcon) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					shuffleIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	/**
	 * Applies the order to both the activity's list and the service's list. The service list is
	 * reshuffled only when its order differs from the activity's, so after a shuffle both lists
	 * play the same order.
	 */
	private void setShuffleMode(PlayOrder mode, String toastPrompt) {
		if (null != playlist) {
			// The local list takes the new order first, so the service list can be compared with
			// it afterwards.
			playlist.setPlayOrder(mode);
			
			if (mode == PlayOrder.SHUFFLE) {
				// Only the shuffle case reorders. Switching to SEQUENTIAL just sets the order flag
				// and leaves the items where they are.
				playlist.shuffle();
			}
		}
		
		Playlist serviceList;
		
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		} else {
			serviceList = null;
		}
		
		if (null != serviceList) {
			serviceList.setPlayOrder(mode);
			
			if (mode == PlayOrder.SHUFFLE &&
					((null != playlist) ? !serviceList.hasSameOrder(playlist) : true)) {
				serviceList.shuffle();
			}
		}
		
		updateShuffleIndicator(mode);
		
		// Stored as the enum name; getPlaylistMode reads it back with valueOf, so renaming a
		// PlayOrder constant makes old stored values throw.
		SharedPreferences settings = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
		
		if (null != settings) {
			SharedPreferences.Editor ed = settings.edit();
			
			if (null != ed) {
				ed.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so a getPlaylistMode call right after sees the new
				// value.
				ed.commit();
			}
		}
		
		// A null or empty prompt, as the menu handlers pass, changes the mode without a toast.
		if (null != toastPrompt &&
				toastPrompt.length() > 0) {
			showToast(toastPrompt);
		}
	}
	
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
		
		if (null != repeatIcon) {
			switch (repeatMode) {
				case OFF:
					repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatIcon.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Mirrors setShuffleMode: the service first, then the local list, then the indicator, then the
	 * stored REPEAT_MODE name that getRepeatMode reads back. A null or empty prompt shows no
	 * toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastPrompt) {
		if (null != audioService) {
			audioService.setRepeatMode(mode);
		}

		if (null != playlist) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		SharedPreferences settings = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
    	
    	if (null != settings) {
    		SharedPreferences.Editor ed = settings.edit();
    		
    		if (null != ed) {
    			ed.putString("REPEAT_MODE", mode.name());
    			ed.commit();
    		}
    	}
    	
    	if (null != toastPrompt &&
    			toastPrompt.length() > 0) {
    		showToast(toastPrompt);
    	}
	}
	
	/**
	 * Reuses one Toast so repeated taps replace the text instead of queueing several toasts.
	 */
	private void showToast(String toastPrompt) {
		if (null != toastPrompt &&
				toastPrompt.length() > 0) {
			if (null == toast) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (null != toast) {
				toast.setText(toastPrompt);
				toast.show();
			}
		}
	}
	
	/**
	 * The pause button shows only while the service is playing this activity's playlist. Otherwise
	 * play shows, and exactly one of the two is visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
		playing = (playing && isPlayingThisPlaylist());
		
		if (null == playButton) {
			// Buttons are looked up lazily, so the method also works before onCreate cached them.
			playButton = (ImageButton)findViewById(R.id.play);
		}
		
		if (null != playButton) {
			if (playing) {
	    		playButton.setVisibility(View.GONE);
	    	} else {
	    		playButton.setVisibility(View.VISIBLE);
	    	}
		}
		
		if (null == pauseButton) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (null != pauseButton) {
	    	if (playing) {
	    		pauseButton.setVisibility(View.VISIBLE);
	    	} else {
	    		pauseButton.setVisibility(View.GONE);
	    	}
		}
	}
	
	// True if the cache service has a local copy of the given track
	boolean isFileCached(String url) {
		// False when the cache service is not bound or the URL is null or empty. Otherwise the
		// result is whether a file exists at the path the cache service gives for that URL.
		return audioCacheService != null && url != null && url.length() > 0
				&& new File(audioCacheService.getPath(url)).exists();
	}
	
	/**
	 * Precondition: the list adapter is set, because the item is read from it after the playlist
	 * cursor moves.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
	    	// The local cursor moves first, so the list handed to the service already points at
	    	// the chosen track.
	    	playlist.setCurrentIndex(position);
	    }
	    
	    AudioItem item = (AudioItem)getListAdapter().getItem(position);
	    
	    if (null != item) {
	    	if (null != audioService) {
	    		// The service takes this screen's list and refreshes before the play intent, so
	    		// the index sent below refers to this list.
	    		audioService.setPlaylist(playlist);
	    		audioService.refresh();
	    		audioService.setAutoPlay(false);
	    		
		    	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		    	intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", position);
				
				startService(intent);
		    	
		        // Dropping the cached title view makes refreshSeekBar reload the now-playing
		        // title.
		        trackTitleView = null;
				
				// serviceBinding is set before bindService so onStart does not start a second bind
				// while this one is pending.
				if (!serviceBound) {
					serviceBinding = true;
		            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		        } else {
		    		// When already bound, the controls refresh at once instead of waiting for the
		    		// connection.
		    		refreshSeekBar();
		    	}
		    }
	    }
	}
	
	// Hands the given playlist to the audio service, keeping the service's current track selected
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a bound service or a new list.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			
			if (serviceList != null) {
				// When the service already holds the activity's own list object, the index search
				// is skipped, and only the state copy and hand-over below run.
				if (!serviceList.isSameInstance(playlist)) {
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						// The service is playing another playlist, so it keeps its own list and
						// nothing is handed over.
						return;
					}
					
					// Example: if service index 2 still holds the service's current item, 2 is
					// kept. Otherwise the item is found again in the new list.
					int currentTrack = serviceList.getCurrentIndex();
					
		            // When the service's index no longer points at its current item, the item is
		            // looked up in the new list, first by identity and then by URL. -1 means no
		            // match, and the index is left unset.
		            if (currentTrack == -1 || !AudioItem.isSame(serviceList.getItem(currentTrack), audioService.getCurrentItem())) {
		            	AudioItem newItem = audioService.getCurrentItem();
		            	
		            	if (newItem != null) {
		            		currentTrack = newPlaylist.indexOf(newItem);
		            		
		            		if (currentTrack == -1) {
		            			currentTrack = newPlaylist.indexOfUri(newItem.getUri());
		            		}
		            	} else {
		            		currentTrack = -1;
		            	}
		            }
		            
		            // An index of -1 or past the end is not applied, leaving the new list's cursor
		            // where it was.
		            if (newPlaylist.isValidIndex(currentTrack)) {
		            	newPlaylist.setCurrentIndex(currentTrack);
		            }
				}
				
				// Carries the service's play state over so the new list shows the same playing or
				// paused status.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			
			// With no service playlist at all, the new list is handed over directly, without any
			// index or state sync.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Looks up the total time view lazily and ignores the call when the layout has none.
	 */
	private void setTotalTimeText(String trackLength) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(trackLength);
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeLabel(int type) {
		String label = null;
		
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return label;
	}
	
	void setCurrentTimeText(String trackPosition) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(trackPosition);
		}
	}
	
	/**
	 * statusText is stored before the view check, so it survives a missing view and is saved in
	 * onSaveInstanceState.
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
	 * Hands an empty playlist to the manager, which fills it from the track resource arrays and
	 * saves it. The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio64044_PlaylistManager.class);
		
		// The empty list carries the screen's folder, the stored order and repeat mode, and this
		// class as owner.
		Playlist newPlaylist = new PlaylistBuilder(this).setPath("Audio64044/playlist_472152_503402_64044").setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC).
								setPlayOrder(getPlaylistMode()).
								setRepeatMode(getRepeatMode()).
								setOwnerClassName(getClass().getName()).build();
		
		if (null != newPlaylist) {
			// The manager reads the list from its static slot and the track data from the resource
			// array ids below.
			Audio64044_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID", R.array.Audio64044_track_files);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio64044_track_titles);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio64044_track_descriptions);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio64044_track_types);
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", "Audio64044_playlist.json");
			// With SAVE_AFTER_EXPANDING set, the result is written under the same file name that
			// loadPlaylist reads.
			intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			// The spinner shows now, or is queued if the menu is not built yet.
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			// On failure the adapter is still refreshed with whatever playlist the screen already
			// holds.
			updateListAdapter(getListView());
		}
	}
	
	/**
	 * The stored default is OFF's name, so the fallbacks below run only when no preferences object
	 * is returned. A stored name that is not a RepeatMode throws IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		SharedPreferences settings = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
		RepeatMode repeatMode = null;
		
		if (settings != null) {
			// getString returns the stored name or OFF's name, and valueOf maps it to the
			// constant.
			repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (null == repeatMode) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		
		return repeatMode;
	}
	
	/**
	 * Same rule as getRepeatMode: the stored default makes the playlist and service fallbacks
	 * apply only without preferences.
	 */
	final PlayOrder getPlaylistMode() {
		SharedPreferences settings = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
		PlayOrder shuffleMode = null;
		
		if (settings != null) {
			shuffleMode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		if (null == shuffleMode) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					shuffleMode = audioService.getPlayOrder();
				} else {
					shuffleMode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		
		return shuffleMode;
	}
	
	/**
	 * Stores the first visible row and its top offset, e.g. row 5 scrolled 30 px up stores 5 and
	 * -30, so setSelectionFromTop returns to the same spot.
	 */
	private void saveListPosition() {
		// getFirstVisiblePosition is an adapter position, which is what setSelectionFromTop
		// expects on restore.
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// With no rows on screen the offset is 0.
		int listTop = (v == null) ? 0 : v.getTop();

    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	
    	if (null != settings) {
    		SharedPreferences.Editor ed = settings.edit();
    		
    		if (null != ed) {
    			ed.putInt("listIndex", listIndex);
    			ed.putInt("listTop", listTop);
    			
		    	if (null != playlist) {
		    		// The play state name and the current index are written alongside the scroll
		    		// position.
		    		ed.putString("playerState", playlist.getPlaybackState().name());
		    		ed.putInt("currentTrack", playlist.getCurrentIndex());
		    	}
    			
    			ed.commit();
    		}
    	}
	}
	
	/**
	 * True while the service plays this screen's playlist: only then do the seek bar and the
	 * controls act on the service.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * With no telephony manager the device counts as cellular, so the ringtone option stays
	 * offered.
	 */
	private boolean isCellularDevice() {
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);        
        
        if (telephonyManager != null) {
        	return (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        } else {
        	return true;
        }
	}
	
	/**
	 * Text priority: the service's now-playing text plus URL, then the playlist's current item,
	 * then the app name. The no_track placeholder is never shared.
	 */
	private Intent createShareIntent() {
		String subject = "";
		
		// Only a prepared service is asked for text. Otherwise the local cursor is used.
		if (audioService != null && audioService.isPrepared()) {
			String info = audioService.getNowPlayingText();
			
			if (info != null && info.length() > 0 && !info.equals(this.getString(R.string.no_track))) {
				subject = this.getString(R.string.listening_to, info);
			}
			
			AudioItem item = audioService.getCurrentItem();
			
			// The URI is appended even when the now-playing text was empty or no_track, so it may
			// be the whole subject.
			if (item != null && item.showsUri()) {
				if (subject.length() > 0) {
					subject += " ";
				}

				subject += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			subject = formatTrackTitle(playlist.getCurrentItem());
		}

		if (subject.length() == 0) {
			// Example: with nothing known, the subject is listening_to filled with the app title.
			subject = this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, subject);
	    
	    return intent;
	}
	
	/**
	 * If the refresh item does not exist yet, the request is remembered and onCreateOptionsMenu
	 * applies it once the menu is built.
	 */
	private void showProgressIndicator() {
		if (null != refreshMenuItem) {
			// The menu item shows an indeterminate progress layout in place of its icon.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			
			showProgressOnRefresh = false;
		} else {
			showProgressOnRefresh = true;
		}
	}
	
	/**
	 * Also drops a spinner request still waiting for the menu, so onCreateOptionsMenu will not
	 * show it later.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		showProgressOnRefresh = false;
	}
	
	/**
	 * The seek bar is enabled only while the service plays this playlist. A position or duration
	 * of -1 shows as 0:00.
	 */
	final void refreshSeekBar() {
		// Looked up on every call rather than reused, since onStop drops the reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
    	
    	if (null != seekBar) {
    		if (audioService != null &&
    				isPlayingThisPlaylist()) {
    			seekBar.setEnabled(true);
    				
	    		if (audioService.isPrepared()) {
		    		seekBar.setMax(audioService.getDuration());
		    		
		    		if (trackTitleView == null) {
		    			// Fills the title only while the view is not cached, as after playTrackAt
		    			// or onStop cleared it.
		    			setTrackTitle(audioService.getNowPlayingText());
		    		}
		    		
		    		// Update the progress bar and time strings
		    		int pos = audioService.getPosition();
		    		
		    		if (pos != -1) {
		    			seekBar.setProgress(pos);
		    			setCurrentTimeText(TimeFormatter.format(pos));
		    		} else {
		    			seekBar.setProgress(0);
		    			setCurrentTimeText("0:00");
		    		}
		
		            // pos is reused for the duration, and -1 again shows 0:00.
		            if ((pos = audioService.getDuration()) != -1) {
		            	setTotalTimeText(TimeFormatter.format(pos));
		            } else {
		            	setTotalTimeText("0:00");
		            }
		            
		            // The progress updater is scheduled once, 1000 ms ahead, and only while
		            // playing.
		            if (audioService.isPlaying()) {
		            	seekBar.postDelayed(progressUpdater, 1000);
		            }
		    	} else {
		    		seekBar.setProgress(0);
		    	}
	    		
	    		// A new seek listener is attached on each refresh while the service plays this
	    		// list.
	    		seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
	    		
	    		updatePlayPauseButtons(audioService.isPlaying());
    		} else {
    			// Disabled while the service is unbound or plays another list, so dragging cannot
    			// seek a track from elsewhere.
    			seekBar.setEnabled(false);
    		}
    	}
	}
	
	/**
	 * The intent carries only the filename, so the playlist is handed over through the manager's
	 * static slot before the service starts.
	 */
	final void savePlaylist() {
    	Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.action.SAVE", null, this, Audio64044_PlaylistManager.class);

		intent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", "Audio64044_playlist.json");
		
		Audio64044_PlaylistManager.setCurrentPlaylist(playlist);
		
		// Nothing is done for the PLAYLIST_SAVED broadcast in the receiver.
		startService(intent);
	}
	
	@Override
	public void onBackPressed() {
		// The tracker is told before the superclass finishes the activity.
		ActivityTracker.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					// The service always takes this screen's list before play, even if it was
					// playing another playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					
					// Plays from the list's current cursor, or from track 0 when there is no
					// playlist.
					intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					// Player type 0 matches the intent that onStart binds with.
					intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
					
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					// Pause and stop go to the service even when it plays another playlist.
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service is not playing this playlist, prev and next only move the local
				// cursor and redraw the list.
				if (isPlayingThisPlaylist()) {
					// While this playlist plays, only the service is told to move. The local
					// cursor is not touched here.
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					} else {
			    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			    	}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						// AdvanceReason.MANUAL tells moveToNext that the step came from the user,
						// not from a track ending.
						playlist.moveToNext(AdvanceReason.MANUAL);
						
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						
						if (null != adapter) {
							adapter.notifyDataSetChanged();
						}
					} else {
			    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			    	}
				}
			} else if (id == R.id.indicator_shuffle_box) {
	            // The toggle reads the stored mode rather than the list's own order.
	            if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
	            	setShuffleMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
	    		} else {
	    			setShuffleMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
	    		}
	        } else if (id == R.id.indicator_repeat_box) {
	        	RepeatMode repeatMode = getRepeatMode();
				
				// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				switch (repeatMode) {
					case OFF:
		        		setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
		        		break;
		        	case ONE_TRACK:
		        		setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
		        		break;
		        	case ALL_TRACKS:
		        		setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
		        		break;
		        	default:
		            	break;
		        }
	        }
		}
	}
	
	@Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id holds the row set in onCreateContextMenu, which is the playlist index.
		int listIndex = item.getItemId(); 
		// -1 ids defer to the superclass. Unknown groups return the superclass result straight
		// from the switch.
		boolean handled = true;
		
		if (listIndex != -1) {
			// Group ids match those added in onCreateContextMenu: 1 ringtone, 2 notification, 3
			// alarm, 4 share, 6 track info.
			switch (item.getGroupId()) {
				case 1:
					setItemAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					setItemAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					setItemAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
					break;
				case 4: { 
					Intent intent = null;
					String subject = "";
					
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						
						if (audioItem != null) {
				            subject = formatTrackTitle(audioItem);

				            if (subject.length() == 0) {
				    			subject = this.getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
				    		}

				            intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
						    intent.putExtra(Intent.EXTRA_TEXT, subject);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				    
					if (intent != null) {
						// Sharing starts only when an intent was built. Every other path has
						// already shown a toast.
						this.startActivity(intent);
					}
					
					break;
				}
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listIndex);
						
						if (null != audioItem) {
							// Stored before showDialog because onPrepareDialog for id 3 reads it.
							trackInfoItem = audioItem;
							
							// Dialog 3 is the progress dialog; onPrepareDialog starts the metadata
							// load for trackInfoItem.
							showDialog(3);
						}
					}
					
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

        return handled;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.audio_list);
		
		// The controls layout is inflated into this stub. A failed inflate hides the stub instead.
		ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
		
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			
			View inflated = stub.inflate();
			
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
				
				if (trackTitleView != null) {
					// A colour the parser rejects leaves the default text colour.
					try {
						trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// keep the default text color
					}
				}
			}
		}
		
		// Play and pause are cached because updatePlayPauseButtons toggles them. Prev and next
		// need only click listeners.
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
		
		ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
		if (null != shuffleBox) {
			shuffleBox.setOnClickListener(this);
		}
		
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (null != repeatBox) {
			repeatBox.setOnClickListener(this);
		}
		
		// Resolved once per instance. A recreated activity starts at -1 and resolves again.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		
        ActionBar ab = getSupportActionBar();
        
        if (ab != null) {
	        // homeUpPolicy decides the up behaviour, asked with the gallery key.
	        ActionBarHelper.setupHomeButton(ab, false,
	        		homeUpPolicy.shouldUseHomeAsUp(this, "gallery"));
	        ActionBarHelper.applyTheme(this, ab, themeId);
        }
        
        ListView listView = getListView();

        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
    	
		backgroundImage = (ImageView)this.findViewById(R.id.background_image);
	    
		if (null != backgroundImage) {
			// onDestroy clears both drawables of this view again.
			ImageLoader.loadImage(backgroundImage, this.getResources(), R.drawable.audio64044_background_image);
		}

		View frostingView = this.findViewById(R.id.background_frosting);
		
		if (frostingView != null) {
			// ARGB value: alpha 0x7f (127 of 255) gives a half-transparent grey layer over the
			// background image.
			frostingView.setBackgroundColor(0x7f333333);
		}
		
		boolean needTrackInfo = false;
        
		// Restores track info dialog state so a dialog or pending metadata load survives
		// recreation.
		if (null != savedInstanceState) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			
			if (showingTrackInfo) {
				needTrackInfo = true;
			}
			
			// A pending item means a lookup was cut off by recreation, which also forces a fresh
			// playlist load below.
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			if (trackInfoItem != null) {
				needTrackInfo = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollPosition = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			
			if (statusText != null) {
				// The restored title is pushed to the view at once, before any service broadcast
				// arrives.
				setTrackTitle(statusText);
			}
			
			// The spinner request and refresh flag are restored so the rebuilt menu matches the
			// old one.
			showProgressOnRefresh = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Selection sync starts off. updateListAdapter reads it and clears it again.
		needsSelectionSync = false;
		
		// If the manager is already loading or expanding, no second request is started. Its
		// broadcast delivers the playlist.
		if (!Audio64044_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandability is decided from the track type and file resource arrays.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio64044_track_types, R.array.Audio64044_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				// 24 h in milliseconds. Track info that is showing or pending forces 0 so the
				// playlist is reloaded fresh.
				long maxAgeMillis = 24 * 60 * 60 * 1000;
			    
				if (needTrackInfo || showingTrackInfo) {
					maxAgeMillis = 0;
				}
				
				loadPlaylist(maxAgeMillis);
			} else {
				// A non-expandable list is built straight from the resource arrays, with no round
				// trip to the manager.
				playlist = new PlaylistBuilder(this).setPath("Audio64044/playlist_472152_503402_64044").
			                setTracks(this, R.array.Audio64044_track_files, R.array.Audio64044_track_titles, 
			                		R.array.Audio64044_track_descriptions, R.array.Audio64044_track_types).
			                setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC).
			                setPlayOrder(getPlaylistMode()).
			                setRepeatMode(getRepeatMode()).
			                setOwnerClassName(getClass().getName()).build();
			    
		    	// The adapter can be set at once because the playlist is already built.
		    	updateListAdapter(listView);
			}
		} else {
			// Flags restored from saved state are kept; they are computed here only on a fresh
			// start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio64044_track_types, R.array.Audio64044_track_files);
				
				needRefreshAction = playlistExpandable;
			}
			
			if (Audio64044_PlaylistManager.isExpanding(this)) {
				// A running expansion gets its spinner back. A running load does not show one.
				showProgressIndicator();
			}
		}
		
		// Let user change media volume
		// by hardware volume buttons
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Tracker and hook are attached last, after views and playlist are set up.
		ActivityTracker.onCreate(this);
		
		ActivityHook.attach(this);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
    	
		// The row position is passed as each item's id and read back in onContextItemSelected.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listIndex = info.position;
		
        // Rows outside the playlist get no menu items at all.
        if (playlist != null && playlist.isValidIndex(listIndex)) {
	        AudioItem itemAtPosition = playlist.getItem(listIndex);
	
	        if (null != itemAtPosition) {
	        	menu.setHeaderTitle(itemAtPosition.getTitle());
		        
		        // Track info is offered only for a real item.
		        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
	        } else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
	        }
	
	        // The ringtone entry appears only on devices with telephony, matching the check in
	        // setItemAsRingtone.
	        if (isCellularDevice()) {
	        	menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
	        }
	        
	        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
	        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
	}

    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	
    	switch (id) {
			// 0 is the about dialog, 2 the track info view, and 3 the spinner shown while metadata
			// loads. Other ids go to the superclass.
			case 0:
	    		dialog = AboutDialogs.createAboutDialog(this);
				break;
			case 2:
			    LayoutInflater inflater = LayoutInflater.from(this);
			    
			    // The view is kept because onPrepareDialog fills it and onSaveInstanceState reads
			    // its scroll position.
			    trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				
	    		dialog = new AlertDialog.Builder(this)
	    			.setTitle(R.string.track_info_dialog_title)
	    			.setView(trackInfoView)
	    			.setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
	    			.setOnCancelListener(new CancelFlagListener(this))
	    			.create();
	    		
				break;
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
    			progressDialog.setIndeterminate(true);
	    		progressDialog.setOnCancelListener(new CancelTaskListener(this));
	    		
				break;
			default:
	    		dialog = super.onCreateDialog(id);
				break;
    	}
    	
    	return dialog;
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		MenuItem item = menu.findItem(R.id.share);
		
		if (null != item) {
			ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
			
			if (null != shareActionProvider) {
				// The provider keeps its share history in share_history.xml.
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				
				// The share intent reflects the track known when the menu is created.
				shareActionProvider.setShareIntent(createShareIntent());
			}
		}

		// The default menu is inflated after the list menu, so its items follow.
		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists, and a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			// refreshMenuItem stays null without the refresh action, so showProgressIndicator then
			// only records the request.
			refreshMenuItem = menu.findItem(R.id.refresh);
		
			if (showProgressOnRefresh) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			
			// Without the refresh action, the item is removed from the menu entirely.
			menu.removeItem(R.id.refresh);
		}
		
    	return super.onCreateOptionsMenu(menu);
    }
    
	@Override
	protected void onDestroy() {
		// The tracker is told before the superclass teardown. The task and views are released
		// after it.
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();
		
		if (trackInfoTask != null) {
			// true allows the running metadata task to be interrupted.
			trackInfoTask.cancel(true);
			
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		
		// Only the reference is dropped here. Unbinding happened in onStop.
		this.audioService = null;
				
		if (null != backgroundImage) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// A tap plays the row at once, even while the service is playing another list.
		playTrackAt(position);

		super.onListItemClick(listView, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		switch (item.getItemId()) {
	        case R.id.stop: {
	        	if (audioService != null) {
	        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			    }
	        	break;
			}
			case R.id.refresh: {
				// The scroll position is saved before expanding so the rebuilt list returns to it.
				saveListPosition();
				
				expandPlaylist();
				
				break;
			}
	        case R.id.share: {
	        	// Builds a fresh share intent from the state at the moment of the tap.
	        	startActivity(createShareIntent());
	        	break;
	        }
	        case R.id.shuffle_mode_on:
	        	// Shuffle items return unhandled, so they also reach ActionBarHelper and the
	        	// superclass.
	        	setShuffleMode(PlayOrder.SHUFFLE, null);
	        	handled = false;
	        	break;
	        case R.id.shuffle_mode_off:
	        	setShuffleMode(PlayOrder.SEQUENTIAL, null);
	        	handled = false;
	        	break;
	        case R.id.repeat_mode_off:
	        	// Repeat items are handled only with a playlist. Otherwise they fall through to
	        	// ActionBarHelper.
	        	if (null != playlist) {
	        		setRepeatMode(RepeatMode.OFF, null);
	        	} else {
	        		handled = false;
	        	}
	        	break;
	        case R.id.repeat_mode_single:
	        	if (null != playlist) {
	        		setRepeatMode(RepeatMode.ONE_TRACK, null);
	        	} else {
	        		handled = false;
	        	}
	        	break;
	        case R.id.repeat_mode_all:
	        	if (null != playlist) {
	        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        	} else {
	        		handled = false;
	        	}
	        	break;
	        case R.id.goto_current_track:
	        	if (playlist != null) {
					
					// Scrolls to the current track while the service plays this playlist.
					if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isValidIndex(playlist.getCurrentIndex())) {
						getListView().setSelection(playlist.getCurrentIndex());
						// The break leaves the switch before the toast below.
						break;
					}
				}
	    		// Reached with no playlist, an unbound service, a service on another list, or an
	    		// invalid cursor.
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    		
	        	break;
			default:
				handled = false;
		}

    	// Unhandled items go to ActionBarHelper first and reach the superclass only if it declines
    	// them.
    	return handled ? true : ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
	
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		
		super.onPause();
		
		// Written here so updateListAdapter can restore the scroll position on the next load.
		saveListPosition();
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);

        // Each optional field is hidden together with its heading and divider when it is empty.
        if (id == 2) {
        	// Nothing is filled until a callback has set showingTrackInfo and dialog 2's view
        	// exists.
        	if (showingTrackInfo &&
        			trackInfoView != null) {
	    		TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
	    		
	    		if (tv != null) {
		    		if (trackInfoTitle != null &&
		    				trackInfoTitle.length() > 0) {
		    			tv.setText(trackInfoTitle);
		    		} else {
		    			// An empty title shows the track_has_no_title text instead of hiding the
		    			// row.
		    			tv.setText(this.getString(R.string.track_has_no_title));
		    		}
	    		}
	    		
	    		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				// Example: artist "Band" shows the heading, line and text, while an empty or null
				// artist hides all three.
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
					if (null != artistHeading) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					
					if (null != artistLine) {
						artistLine.setVisibility(View.VISIBLE);
					}
					
		    		if (tv != null) {
			    		tv.setText(trackInfoArtist);
			    		tv.setVisibility(View.VISIBLE);
		    		}
				} else {
					if (null != artistHeading) {
						artistHeading.setVisibility(View.GONE);
					}
					
					if (null != artistLine) {
						artistLine.setVisibility(View.GONE);
					}
					
		    		if (tv != null) {
		    			tv.setVisibility(View.GONE);
		    		}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
	    		tv = (TextView)trackInfoView.findViewById(R.id.album_text);
	    		
				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
					if (null != albumHeading) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					
					if (null != albumLine) {
						albumLine.setVisibility(View.VISIBLE);
					}
					
		    		if (tv != null) {
			    		tv.setText(trackInfoAlbum);
			    		tv.setVisibility(View.VISIBLE);
		    		}
				} else {
					if (null != albumHeading) {
						albumHeading.setVisibility(View.GONE);
					}
					
					if (null != albumLine) {
						albumLine.setVisibility(View.GONE);
					}
					
		    		if (tv != null) {
		    			tv.setVisibility(View.GONE);
		    		}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
	    		tv = (TextView)trackInfoView.findViewById(R.id.year_text);
	    		
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
					if (null != yearHeading) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					
					if (null != yearLine) {
						yearLine.setVisibility(View.VISIBLE);
					}
					
		    		if (tv != null) {
			    		tv.setText(trackInfoYear);
			    		tv.setVisibility(View.VISIBLE);
		    		}
				} else {
					if (null != yearHeading) {
						yearHeading.setVisibility(View.GONE);
					}
					
					if (null != yearLine) {
						yearLine.setVisibility(View.GONE);
					}
					
		    		if (tv != null) {
		    			tv.setVisibility(View.GONE);
		    		}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	    		tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	    		
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
					if (null != shoutcastHeading) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					
					if (null != shoutcastLine) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					
		    		if (tv != null) {
			    		tv.setText(trackInfoShoutcast);
			    		tv.setVisibility(View.VISIBLE);
		    		}
				} else {
					if (null != shoutcastHeading) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					
					if (null != shoutcastLine) {
						shoutcastLine.setVisibility(View.GONE);
					}
					
		    		if (tv != null) {
		    			tv.setVisibility(View.GONE);
		    		}
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	    		tv = (TextView)trackInfoView.findViewById(R.id.description_text);
	    		
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (null != descriptionHeading) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					
		    		if (tv != null) {
			    		tv.setText(trackInfoDescription);
			    		tv.setVisibility(View.VISIBLE);
			    		
			    		ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			    		
			    		if (null != sv) {
				    		// The saved scroll position is applied by a posted runnable, after the
				    		// dialog has laid out its text.
				    		sv.post(new ScrollToPositionRunnable3(this, sv));
			    		}
		    		}
				} else {
					if (null != descriptionHeading) {
						descriptionHeading.setVisibility(View.GONE);
					}
					
					if (null != descriptionLine) {
						descriptionLine.setVisibility(View.GONE);
					}
					
		    		if (tv != null) {
		    			tv.setVisibility(View.GONE);
		    		}
				}
	    	}
        } else if (id == 3) {
        	// The item is read once. Each load below reports back through a listener given this
        	// same item.
        	AudioItem audioItem = trackInfoItem;
        	
        	if (null != audioItem) {
				// Live streams read metadata from the stream URL. Assets are opened through the
				// asset manager, and other items are read from their URL.
				if (audioItem.getTrackType().isLiveStream()) {
		        	// Streams use MetadataLoadedListener, while the asset and file tasks share
		        	// TrackInfoListener.
		        	MetadataLoadedListener trackMetadataLoadedCallback = new MetadataLoadedListener(this, audioItem);
					FetchTask streamTask = new FetchTask(trackMetadataLoadedCallback);
					
		    		// Stored so onDestroy can cancel it.
		    		trackInfoTask = streamTask;
					
					streamTask.execute(audioItem.getUri());
				} else {
					TrackInfoListener callback = new TrackInfoListener(this, audioItem);
					
					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
			    		
						trackInfoTask = assetTask;

						try {
							String trackUrl = audioItem.getUri();
							// A dialog restored before the list reloads uses the screen's own folder.
							String audioFolder = playlist != null ? playlist.getFolder()
									: "Audio64044/playlist_472152_503402_64044";
							
							// Example: folder "audio" and URL "a.mp3" open "audio/a.mp3"; an empty
							// folder opens "a.mp3".
							if (audioFolder != null && !("".equals(audioFolder))) {
					            trackUrl = audioFolder + "/" + trackUrl;
					        }

							// An IOException from openFd, such as a missing asset, takes the catch
							// path below.
							assetTask.execute(Audio64044.this.getAssets().openFd(trackUrl));
						} catch (IOException ioe) {
							ioe.printStackTrace();
							
							// On failure the pending state is cleared and the result runnable is
							// posted for the item.
							trackInfoTask = null;
							trackInfoItem = null;
							
							if (mainHandler != null) {
								mainHandler.post(new TrackInfoRunnable(this, audioItem));
							}
						}
					} else {
					    FileInfoTask fileTask = new FileInfoTask(callback);
					    
					    trackInfoTask = fileTask;
					    
			        	fileTask.execute(audioItem.getUri());
					}
				}
        	} else {
				// Without a target item the error runnable is posted instead of starting a load.
				if (mainHandler != null) {
					mainHandler.post(new ToastTrackInfoError(this));
				}
			}
        }
    }
	
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Ticks the submenu entries that match the stored shuffle and repeat modes.
		MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
		
		if (null != shuffleModeMenuItem) {
			SubMenu shuffleMenu = shuffleModeMenuItem.getSubMenu();
			
			if (null != shuffleMenu) {
				PlayOrder playlistMode = getPlaylistMode();
				// SEQUENTIAL ticks the off entry, and any other order ticks the on entry.
				MenuItem modeMenuItem = shuffleMenu.findItem((playlistMode == PlayOrder.SEQUENTIAL) 
							? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				
				if (null != modeMenuItem) {
					modeMenuItem.setChecked(true);
				}
			}
		}
		
		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
		
		if (null != repeatModeMenuItem) {
			SubMenu repeatMenu = repeatModeMenuItem.getSubMenu();
			
			if (null != repeatMenu) {
				MenuItem repeatItem;
				
				RepeatMode repeatMode = getRepeatMode();
				
				switch (repeatMode) {
					case OFF:
						repeatItem = repeatMenu.findItem(R.id.repeat_mode_off);
						break;
					case ONE_TRACK:
						repeatItem = repeatMenu.findItem(R.id.repeat_mode_single);
						break;
					case ALL_TRACKS:
						repeatItem = repeatMenu.findItem(R.id.repeat_mode_all);
						break;
					// An unknown mode ticks the off entry.
					default:
						repeatItem = repeatMenu.findItem(R.id.repeat_mode_off);
						break;
				}
				
				if (null != repeatItem) {
					repeatItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
    
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists reload on restart. A stored EXPANDED status re-expands, and
		// SAVED reloads with a 24 h maximum age.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			
			// Statuses other than EXPANDED and SAVED trigger nothing.
			PlaylistStatus storedStatus = Audio64044_PlaylistManager.readStatus(this);
			
			if (storedStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (storedStatus == PlaylistStatus.SAVED) {
				long maxAgeMillis = 24 * 60 * 60 * 1000;
				
				loadPlaylist(maxAgeMillis);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Only the list state is read here. The other saved keys are read in onCreate.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The list state saved in onSaveInstanceState is applied once here and then cleared.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			
			listState = null;
		}

		ActivityTracker.onResume(this);
	}
	
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		// Keys written here must match the ones read back in onCreate.
		super.onSaveInstanceState(savedInstanceState);
		
		// Also kept in the field that onResume applies and clears.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		// Written only while a lookup is pending, so a missing key reads back as null in onCreate.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is read from the live dialog view only while the info dialog is
		// showing.
		if (showingTrackInfo &&
        		trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if (scrollView != null) {
				scrollPosition = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", scrollPosition);
			}
		}
        
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    	savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", showProgressOnRefresh);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		// statusText is saved even when null, and onCreate then skips setting the title.
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
				
		ActivityTracker.onStart(this);
		
		// The action bar theme is reapplied on every start, using the themeId resolved in
		// onCreate.
		ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeId);
		
		// serviceBinding keeps a second bindService call from starting while a bind is already
		// pending.
	    if (!serviceBound && !serviceBinding) {
	    	serviceBinding = true;
	    	
	    	// BIND_AUTO_CREATE creates the service if needed. The START action and player type 0
	    	// form the bind intent.
	    	Intent intent = new Intent("com.Za.Dev.music.maroc.arabe.audio.action.START", null, this, AudioService.class);

	    	intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
			
	    	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
	    }
		
	    // Each receiver is registered only while its field is null and unregistered in onStop, so
	    // every start and stop pair registers it once.
	    if (audioServiceReceiver == null) {
	    	// The filter lists every action that AudioServiceReceiver compares against.
	    	IntentFilter f = new IntentFilter("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED");
	    	f.addAction("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        f.addAction("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED");
	        f.addAction("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED");
	        f.addAction("com.Za.Dev.music.maroc.arabe.broadcast.ERROR");
	        f.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        audioServiceReceiver = new Audio64044$AudioServiceReceiver(this);
	        
	        if (audioServiceReceiver != null) {
	        	registerReceiver(audioServiceReceiver, f);
	        }
	    }
	    
    	if (ringtoneReceiver == null) {
	    	IntentFilter f = new IntentFilter("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET");
	        f.addAction("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR");
	        f.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        ringtoneReceiver = new Audio64044$SetRingtoneReceiver(this);
	        
	        if (ringtoneReceiver != null) {
	        	registerReceiver(ringtoneReceiver, f);
	        }
	    }
	    
	    if (playlistManagerReceiver == null) {
	    	IntentFilter f = new IntentFilter("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        f.addAction("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        f.addAction("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        f.addAction("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        f.addAction("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.ERROR");
	        f.addCategory(Intent.CATEGORY_DEFAULT);
	        
	        playlistManagerReceiver = new Audio64044$PlaylistManagerReceiver(this);
	        
	        if (playlistManagerReceiver != null) {
	        	registerReceiver(playlistManagerReceiver, f);
	        }
	    }

	    // Brings the controls up to date with the service.
	    refreshSeekBar();
	}

    @Override
	protected void onStop() {
		super.onStop();
		
		// Saves on stop only if the manager is not already saving or expanding.
		if (playlistExpandable &&
				!Audio64044_PlaylistManager.isSavingOrExpanding(this)) {
			// The save hands the current list over through the manager's static slot.
			savePlaylist();
		}
		
		// The binding flags are cleared only after unbinding, so onStart will bind again.
		if (serviceBinding) {
			// Unbinding is keyed on serviceBinding, which onStart and playTrackAt set before
			// calling bindService.
			unbindService(audioServiceConnection);
			
			serviceBound = false;
			serviceBinding = false;
	    }
		
		if (null != audioServiceReceiver) {
			unregisterReceiver(audioServiceReceiver);
			
			audioServiceReceiver = null;
		}
		
		if (null != ringtoneReceiver) {
			unregisterReceiver(ringtoneReceiver);
			
			ringtoneReceiver = null;
		}
		
		if (null != playlistManagerReceiver) {
			unregisterReceiver(playlistManagerReceiver);
			
			playlistManagerReceiver = null;
		}
		
		// Dropping the cached views makes them be looked up again the next time the screen is
		// shown.
		trackTitleView = null;
		seekBar = null;
		
		// A running spinner is hidden whenever the screen stops.
		hideProgressIndicator();
	    
	    ActivityTracker.onStop(this);
	}
	
}
