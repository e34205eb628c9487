/*
 * Shows one fixed playlist of audio tracks with play, pause, seek, shuffle and repeat controls
 * that drive a bound AudioService. An expandable playlist reaches the screen through the
 * Audio63985_PlaylistManager service: the screen asks it to load, expand or save, and the playlist
 * travels through the manager's static current-playlist slot, with results arriving as broadcasts.
 * Other playlists are built from resource arrays at once in onCreate. onStart binds the service
 * and registers three receivers, and onStop unbinds and unregisters them, so service calls and
 * broadcasts only happen between start and stop. Shuffle and repeat modes live in one
 * shared-preferences file and are pushed to both the screen's and the service's playlist. The
 * package-visible fields and static helpers are what the receivers and helper classes use to reach
 * this screen.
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

public class Audio63985 extends SherlockListActivity implements
        View.OnClickListener {
    static boolean autoPlayEnabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the home button should act as Up, passing
     * "gallery".
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it then selects the
     * action bar theme and the app title used in share text.
     */
    int themeIndex = -1;

    // Backing data structure
    Playlist playlist;

    AudioCache cacheHandle;

    // Player type
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Non-null exactly while registered: onStart creates and registers it, and onStop unregisters
     * it and sets it back to null.
     */
    private Audio63985$PlaylistManagerReceiver playlistReceiver;

    // Toast used to display transient messages
    private Toast toast = null;

    // Service that plays the audio
    AudioService audioService;

    // Service that handles caching
    AudioCacheService cacheService;

    // Receivers for broadcasts from the services
    private Audio63985$AudioServiceReceiver audioServiceReceiver;
    /**
     * Same lifecycle as the playlist receiver: registered in onStart, unregistered and set to null
     * in onStop.
     */
    private Audio63985$SetRingtoneReceiver ringtoneReceiver;

    // Seekbar for displaying the track position
    SeekBar seekBar;

    // Display the current time for the track
    TextView currentTimeView;

    // The total time view
    private TextView totalTimeView;

    // Display the current track status
    String statusText;

    // Display the track title
    private TextView trackTitleView;

    // Button to pause playback
    private ImageButton pauseButton;

    // Button to start playback
    private ImageButton playButton;

    // Used to restore ListView position
    private Parcelable listState;

    // Track whether the service is bound
    boolean serviceBound = false;

    // Track whether the binding has been requested
    private boolean serviceBindRequested = false;

    boolean cacheServiceBound = false;

    // Refresh item in the action bar
    private MenuItem refreshItem;

    // Control whether the refresh item is available
    private boolean playlistExpandable;

    // Control whether the refresh icon is shown
    private boolean needRefreshAction;

    // Control whether the set ringtone option is available
    private boolean ringtoneEnabled = true;

    // Control whether the set notification option is available
    private boolean notificationEnabled = true;

    // Control whether the set alarm option is available
    private boolean alarmEnabled = true;

    // Control whether the share option is available
    private boolean shareEnabled = true;

    // Control whether the item in the share menu is available
    private boolean shareMenuEnabled = true;

    // Controls whether to show the progress indicator when the
    // refresh action is ready
    private boolean progressPending;

    // Offset of the first playlist item in the list
    private int listOffset;

    // Whether the list still has to be synced with the service
    boolean listNeedsSync;

    // True while the instance is retained across a configuration change
    private boolean retainingConfig;

    // Blinks the "current time" label
    ProgressTicker2 progressController = new ProgressTicker2(new BlinkIndicatorRunnable(this));

    // Updates the seek bar position
    Runnable progressUpdater = new ProgressUpdateRunnable3(this);

    // Posts the track info results
    private final Handler handler = new Handler();

    // The connection to the audio service
    private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);

    // The connection to the cache service
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

    // Display rotation when the activity was created
    private int displayRotation = -1;

    boolean blinkOn = false;

    // For track info
    LoadTask infoTask;
    /**
     * True while the track-info dialog should show its contents; onPrepareDialog fills dialog 2
     * only when it is set, it is saved across recreation, and it makes onCreate load the playlist
     * with a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched; set before dialog 3 is shown, read by onPrepareDialog
     * to start the fetch, saved as GettingTrackInfo so recreation restarts it, and cleared on an
     * asset failure and in onDestroy.
     */
    AudioItem pendingInfoItem;
    /**
     * Inflated once in onCreateDialog for dialog 2 and kept so onPrepareDialog can fill its rows
     * and onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;
    /**
     * These strings hold the fetched track details; each is saved and restored with the instance
     * state, and a null or empty one hides its heading, rule and value in the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog, saved only while the dialog shows and restored in
     * onCreate with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * Cancelled and released in onStop.
     */
    private RefreshCacheStatusTaskAlt cacheRefreshTask;
    /**
     * Loaded with the background drawable in onCreate; onDestroy clears both of its drawables and
     * the field.
     */
    private ImageView backgroundImage;

    /**
     * Builds the share text for one item, for example title "Song", artist "A", no album
     * and year "2015" gives "Song (A, 2015)". The item URI is appended after a space when
     * showsUri() is true. With an empty title only the URI is used, whether or not it is
     * shareable. A null item gives an empty label. The result always goes through the listening_to
     * format string.
     */
    private String buildTrackLabel(AudioItem audioItem) {
        // Stays empty for a null item or an item with neither title nor URI.
        String fmt = "";

        if (audioItem != null) {
            // First use the title
            String str = audioItem.getTitle();
            if (str != null && str.length() > 0) {
                fmt = str;

                // Use artist, album, and year if any are set
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean isArtist = artist != null && artist.length() > 0;
                boolean isAlbum = album != null
                        && album.length() > 0;
                boolean isYear = year != null && year.length() > 0;
                // Only the non-empty values among artist, album and year go inside the
                // parentheses, in that order and separated by ", ". When all three are empty, no
                // parentheses are added.
                if (isArtist || isAlbum || isYear) {
                    fmt += " (";
                    if (isArtist) {
                        fmt += artist;
                        if (isAlbum) {
                            fmt += ", " + album;
                        }
                        if (isYear) {
                            fmt += ", " + year;
                        }
                    } else if (isAlbum) {
                        fmt += album;
                        if (isYear) {
                            fmt += ", " + year;
                        }
                    } else if (isYear) {
                        fmt += year;
                    }
                    fmt += ")";
                }

                // Add the URI
                if (audioItem.showsUri()) {
                    // In this branch fmt already holds the non-empty title, so the URI is always
                    // preceded by a space.
                    if (fmt.length() > 0) {
                        fmt += " ";
                    }
                    fmt += audioItem.getUri();
                }
            }
            // Use the URI by itself
            else {
                str = audioItem.getUri();
                if (str != null && str.length() > 0) {
                    fmt = audioItem.getUri();
                }
            }
        }

        // The format is applied even when fmt is empty, so a null item gives the format text with
        // an empty argument rather than an empty string.
        return getString(R.string.listening_to, fmt);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and, for ringtones only, that the device has telephony; each
     * failure shows a long toast. On success SetRingtoneService receives the item, the playlist
     * folder and the RingtoneManager type, and reports back through broadcasts. getTypeLabel
     * throws for any other type, so ringtoneType must be one of the three RingtoneManager
     * constants.
     */
    private void setRingtone(int menuItemIndex, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Get the currently selected AudioItem
            AudioItem audioItem = null;
            if (playlist != null) {
                // An index outside the playlist leaves audioItem null, which leads to the
                // could-not-get-selected-item toast.
                if (playlist.isValidIndex(menuItemIndex)) {
                    audioItem = playlist.getItem(menuItemIndex);
                }

                if (audioItem != null) {
                    // Make sure it isn't a live stream
                    if (audioItem.getTrackType().isLiveStream()) {
                        String typeLabel = getTypeLabel(ringtoneType);
                        String msg = getString(
                                R.string.unable_to_set_live_stream, typeLabel);
                        Toast toast = Toast.makeText(this, msg,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                    // Make sure the device is a phone if setting a ringtone
                    else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // Only ringtones need telephony; notification and alarm sounds can still
                        // be set on a device reporting no phone.
                        Toast toast = Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                    // Run the task to save the ringtone
                    else {
                        // The item travels as an extra, as in onSaveInstanceState where it is
                        // stored as a Parcelable.
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_ITEM",
                                audioItem);
                        i.putExtra(
                                "com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        i.putExtra(
                                "com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        this.startService(i);
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            String typeLabel = getTypeLabel(ringtoneType);
            String msg = getString(
                    R.string.unable_to_set_no_external_storage, typeLabel);
            Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager to load the copy saved in Audio63985_playlist.json, passing maxAge
     * as MAX_AGE_MILLISECS; onCreate passes 0 while the info pane is involved and one day
     * otherwise. The outcome arrives as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the
     * receiver start an expansion.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.action.LOAD", null,
                this, Audio63985_PlaylistManager.class);
        intent.putExtra(
                "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME",
                "Audio63985_playlist.json");
        intent.putExtra(
                "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Does nothing for a null list view. Otherwise it creates the adapter on first use or gives
     * the existing one the current playlist, restores the scroll position written by savePosition,
     * and runs a one-time sync with the service when listNeedsSync is set.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            // Create the ListAdapter
            if (getListAdapter() == null) {
                // The adapter keeps a reference to the playlist, so replacing the field later
                // requires setPlaylist, as in the other branch.
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio63985));
            } else {
                PlaylistAdapter adapter = ((PlaylistAdapter) getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the location of the list
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Both values default to 0, so a first run starts at the top of the list.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Sync with the service
            if (listNeedsSync && playlist != null && audioService != null) {
                // Play the first track if the service is idle, or stopped
                // on another playlist
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean isSamePlaylist = playlist.isSamePlaylist(servicePlaylist);
                // Track 0 starts only when the service is idle, or stopped while holding a
                // different playlist; a service already busy with this playlist is left alone.
                if (audioService.isIdle() || (audioService.isStopped() && !isSamePlaylist)) {
                    playTrack(0);
                }
                // Cleared after one attempt so later adapter refreshes do not restart playback.
                listNeedsSync = false;
            }

        }

    }

    // Used by the broadcast receivers
    static void showPlaylist(Audio63985 activity, ListView listView) {
        // Gives the receivers access to the private adapter update.
        activity.updateListAdapter(listView);
    }

    private void updateShuffleIndicator(PlayOrder playOrder) {
        // Any order other than SHUFFLE shows the off icon; a null order would make the switch
        // throw.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playOrder) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }

    }

    /**
     * Sets the order on the screen's playlist, reshuffling it when shuffle is turned on, then on
     * the service's playlist; the service's list is shuffled again only when there is no screen
     * playlist or hasSameOrder reports a difference. The mode is stored as the enum name under
     * PLAYLIST_MODE, which getShuffleMode reads back with valueOf, so renaming a PlayOrder
     * constant makes a stored value unreadable.
     */
    private void setShuffleMode(PlayOrder type, String message) {
        // Set the playlist mode
        if (playlist != null) {
            playlist.setPlayOrder(type);
            if (type == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // Set the mode in the service
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(type);

            if (type == PlayOrder.SHUFFLE) {
                if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        // Update the indicator
        updateShuffleIndicator(type);

        // Save the mode
        SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", type.name());
                // commit writes synchronously, so a getShuffleMode call right after sees the new
                // value.
                editor.commit();
            }
        }

        // Show the toast
        if (message != null && message.length() > 0) {
            // Options-menu callers pass null, so choosing a menu entry updates the mode without a
            // toast.
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        // ONE_TRACK and ALL_TRACKS have their own icons; OFF and any other value show the off
        // icon.
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike shuffle, the service's mode is set through audioService.setRepeatMode rather than on
     * its playlist. The mode is stored under REPEAT_MODE as the enum name for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode type, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(type);
        }
        if (playlist != null) {
            playlist.setRepeatMode(type);
        }
        updateRepeatIndicator(type);

        SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", type.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * One Toast is created and reused, so quick repeated presses replace its text instead of
     * queuing a toast per press.
     */
    private void showToast(String message) {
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

    // Enable or disable the play and pause buttons
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Only show the playing state if the current track is part of this
        // playlist
        if (isPlaying && isPlayingPlaylist()) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }

        // Play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            // Exactly one of the two buttons is visible at a time; both are looked up lazily
            // because onCreate may run before the controls exist.
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static void setPlayingState(Audio63985 activity, boolean isPlaying) {
        // Gives the receivers access to the private button update.
        activity.updatePlayPauseButtons(isPlaying);
    }

    // Return true when the track has been downloaded to the cache
    static boolean isTrackCached(Audio63985 activity, String uri) {
        // True only with a bound cache service, a non-empty URI and an existing file at the path
        // the cache service maps that URI to.
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getPath(uri)).exists();
    }

    /**
     * Marks the index as current, gives the screen's playlist to the service and starts play by
     * intent with TRACK_INDEX, so the service keeps running after unbinding. It needs a list
     * adapter, and the index is passed to getItem unchecked. With no bound service the only effect
     * is the index change on the playlist.
     */
    private void playTrack(int index) {
        // Sync the current track between the playlist and its adapter
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // Start or restart the service
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Playback starts through the intent below, so auto-play in the service is turned off
            // here.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", index);
            // refreshSeekBar sets the title only when trackTitleView is null, so clearing it just
            // below makes the new title appear.
            this.startService(intent);

            // Force the title to refresh when the service is bound
            trackTitleView = null;

            // Bind to the service
            if (!serviceBound) {
                serviceBindRequested = true;
                // Binds with the same play intent; the connection object handles the rest once the
                // service is connected.
                this.bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    // Hand the new playlist to the service, keeping its current track
    static void syncServicePlaylist(Audio63985 activity, Playlist newPlaylist) {
        // When the service holds a different object, it only proceeds for the same playlist and
        // then finds the service's current item in the new list. The service's own index is kept
        // if its item matches getCurrentItem; otherwise the new list is searched by item, then by
        // URI. For example, if the service shows index -1 and the current item's URI is third in
        // the new list, the new list's current index becomes 2. An index of -1 or out of range
        // leaves the new list's index untouched. A different playlist returns without changes, and
        // a service with no playlist gets the new one directly.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isSameInstance(activity.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int playIndex = servicePlaylist.getCurrentIndex();
                    if (playIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(playIndex),
                            activity.audioService.getCurrentItem())) {
                        AudioItem audioItem = activity.audioService.getCurrentItem();
                        if (audioItem != null) {
                            playIndex = newPlaylist.indexOf(audioItem);
                            if (playIndex == -1) {
                                playIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            playIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(playIndex)) {
                        newPlaylist.setCurrentIndex(playIndex);
                    }
                }
                // Copying the playback state lets the new list's rows show play or pause
                // correctly.
                newPlaylist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    // Set the total time
    private void setTotalTime(String totalTime) {
        // Looked up lazily and cached until the activity goes away.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    private String getTypeLabel(int ringtoneType) {
        String typeLabel = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            default:
                // Only the three RingtoneManager types are accepted; any other value throws before
                // a label could be shown.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeLabel;
    }

    // Set the current time
    private void setCurrentTime(String currentTime) {
        // Cached after the first lookup; the receivers also read this field to toggle its
        // visibility.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    static void showCurrentTime(Audio63985 activity, String currentTime) {
        activity.setCurrentTime(currentTime);
    }

    // Set the text for the current track
    final void setTrackTitle(String trackTitle) {
        // statusText is kept even when the view is missing, because it is saved across recreation
        // and compared with the no_track placeholder by the receivers.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    // Entry point for each playlist reload
    final void expandPlaylist() {
        // Ask the playlist manager to expand the playlist
        Intent intent = new Intent(
                "com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio63985_PlaylistManager.class);

        // Create a new playlist
        Playlist nextPlaylist = new PlaylistBuilder(this).setPath("Audio63985/playlist_472152_503402_63985")
                .setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
                .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass()
                        .getName()).build();

        if (nextPlaylist != null) {
            // This must happen before the service starts, since the receivers take the result from
            // this slot.
            Audio63985_PlaylistManager.setCurrentPlaylist(nextPlaylist);

            // Fetch the array values from a local resource
            intent.putExtra(
                    "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio63985_track_files);
            intent.putExtra(
                    "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio63985_track_titles);
            intent.putExtra(
                    "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio63985_track_descriptions);
            intent.putExtra(
                    "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio63985_track_types);

            // Save after expanding
            intent.putExtra(
                    "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME",
                    "Audio63985_playlist.json");
            intent.putExtra(
                    "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // When the menu is not built yet, this only records that the spinner is pending.
            showProgress();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            // A failed build keeps the previous playlist on screen.
            updateListAdapter(getListView()); // the old one
        }
    }

    final RepeatMode getRepeatMode() {
        // The stored preference wins; a missing key gives OFF, and a stored name that is not a
        // constant makes valueOf throw. Since valueOf never returns null, the fallbacks below run
        // only when getSharedPreferences returns null.
        RepeatMode repeatMode = null;

        SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                    RepeatMode.OFF.name()));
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
        // Same rules as getRepeatMode: the stored PLAYLIST_MODE wins, a missing key gives
        // SEQUENTIAL, and the fallbacks run only without preferences.
        PlayOrder shuffleMode = null;

        SharedPreferences prefs = getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            shuffleMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
        }

        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                shuffleMode = audioService.getPlayOrder();
            } else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    static void refreshModeIndicators(Audio63985 activity) {
        // Reads both modes from preferences, so the icons match what was last stored.
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    // Save the position of the ListView and the last-played track
    private void savePosition() {
        // Save the position of the ListView
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    // Return true when this playlist activity is playing the current track
    final boolean isPlayingPlaylist() {
        // True only when the service and the screen hold the same playlist; every control that
        // talks to the service checks this first.
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as a phone, so only a device reporting PHONE_TYPE_NONE
        // is treated as having no telephony.
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent createShareIntent() {
        // Checks three sources in order: a prepared service's now-playing text, unless it is the
        // placeholder, plus the item URI when showsUri is set; else the playlist's current item;
        // else the app title. The service branch uses the service's item even when it plays
        // another screen's playlist.
        String textToSend = "";

        // Send the current track
        if (audioService != null && audioService.isPrepared()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                textToSend = getString(R.string.listening_to, trackTitle);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.showsUri()) {
                    if (textToSend.length() > 0) {
                        textToSend += " ";
                    }
                    textToSend += audioItem.getUri();
                }
            }
        }

        // Send the selected track of the playlist
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem audioItem = playlist.getCurrentItem();
            textToSend = buildTrackLabel(audioItem);
        }

        // Otherwise send a generic message
        if (textToSend.length() == 0) {
            // Used when the chosen source gave nothing, such as a prepared service whose title is
            // the placeholder and whose item hides its URI.
            textToSend = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this,
                    themeIndex));
        }

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, textToSend);
        return i;
    }

    private void showProgress() {
        // Before onCreateOptionsMenu runs there is no refresh item, so the request is remembered
        // in progressPending, which is also saved across recreation.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideProgress() {
        if (refreshItem != null) {
            // Clears the pending flag even without a menu, so a later menu build does not show a
            // spinner.
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    // Refresh the position and track length
    final void refreshSeekBar() {
        // Update the seek bar
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());

                    // Refresh the current track
                    if (trackTitleView == null) {
                        // Only when trackTitleView was cleared, as playTrack and onStop do, so the
                        // title is not rewritten on every refresh.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Refresh the seekbar position
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);

                        String trackLabel = TimeFormatter
                                .format(currentPosition);
                        setCurrentTime(trackLabel);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    // Refresh the track time
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        String trackLabel = TimeFormatter
                                .format(duration);
                        setTotalTime(trackLabel);
                    } else {
                        setTotalTime("0:00");
                    }

                    // Schedule a position update
                    if (audioService.isPlaying()) {
                        // Scheduled only while playing, so a paused track keeps its position on
                        // the bar.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each refresh so seeking works whenever the bar is
                // enabled.
                seekBar.setOnSeekBarChangeListener(new TrackSeekListenerAlt(this));
                updatePlayPauseButtons((audioService != null) ? audioService.isPlaying() : false);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist() {
        // Publishes the playlist through the manager's static slot, then asks for a SAVE to
        // Audio63985_playlist.json; PLAYLIST_SAVED reaches the receiver but changes nothing there.
        Intent intent = new Intent(
                "com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.action.SAVE", null, this,
                Audio63985_PlaylistManager.class);
        intent.putExtra(
                "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME",
                "Audio63985_playlist.json");
        Audio63985_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void playFirstTrack(Audio63985 activity) {
        // Gives code outside this class access to the private playTrack with index 0.
        activity.playTrack(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the activity finishes.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. Play, pause and stop do nothing without a bound service. Prev
        // and next go through the service only when this playlist is playing; otherwise they move
        // the playlist's selection without playing. The shuffle box toggles, and the repeat box
        // cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
        if (v == null) {
            return;
        }

        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                // Start or restart the service
                audioService.setPlaylist(playlist);
                audioService.refresh();
                final Intent serviceIntent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                // The current index may be -1 when nothing is selected; it is passed to the
                // service as it is.
                int index = (playlist != null) ? playlist.getCurrentIndex() : 0;
                serviceIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", index);

                // The same player type 0 that onStart uses when binding.
                serviceIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
                startService(serviceIntent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                final Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            // If this playlist is playing, call the service
            if (isPlayingPlaylist()) {
                final Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());
                startService(previousIntent);
            }

            // Otherwise use the playlist
            else if (playlist != null) {
                // Only the selection moves; the adapter is redrawn so the highlighted row follows
                // it.
                playlist.moveToPrevious();
                BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else if (id == R.id.next) {
            // If this playlist is playing, call the service
            if (isPlayingPlaylist()) {
                final Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());
                startService(nextIntent);
            }

            // Otherwise use the playlist
            else if (playlist != null) {
                playlist.moveToNext(AdvanceReason.MANUAL);
                BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.notifyDataSetChanged();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            PlayOrder type = getShuffleMode();

            // Any mode other than SEQUENTIAL counts as on, so the press turns shuffle off.
            if (type == PlayOrder.SEQUENTIAL) {
                setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            RepeatMode repeatMode = getRepeatMode();

            switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result = true;

        // Map the position to the row in the list
        int index = menuItem.getItemId();
        // An id of -1 is not a row, so such items go straight to the superclass.
        if (index != -1) {
            index += listOffset;

            int type = menuItem.getGroupId();
            switch (type) {
                case 1:
                    if (ringtoneEnabled) {
                        // Each sound option is acted on only while its flag is still set, matching
                        // what the menu offered.
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String str = buildTrackLabel(audioItem);
                                // An empty label falls back to the app title, as in
                                // createShareIntent.
                                if (str.length() == 0) {
                                    str = getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this,
                                                    themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, str);
                            } else {
                                Toast toast = Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }

                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        if (null != shareIntent) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    // Show the track info dialog
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Set the item for the task
                            pendingInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Items that are not cacheable and live streams are skipped without a
                        // message.
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    // A bound cache service downloads directly; otherwise a
                                    // DOWNLOAD intent starts the service with the URI and the
                                    // auto-play flag.
                                    cacheService.download(audioItem.getUri(), false,
                                            true);
                                } else {
                                    String uri = audioItem.getUri();
                                    Intent intent = new Intent(
                                            "com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.Za.Dev.music.maroc.arabe.extra.FROM_URI",
                                            uri);
                                    intent.putExtra(
                                            "com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.download(audioItem.getUri(), false,
                                            false);
                                } else {
                                    String uri = audioItem.getUri();
                                    Intent intent = new Intent(
                                            "com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.Za.Dev.music.maroc.arabe.extra.FROM_URI",
                                            uri);
                                    intent.putExtra(
                                            "com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            // Cancelling needs the bound cache service; without it nothing is
                            // sent.
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pauses only when this playlist is playing and the row is its current item;
                    // any other row does nothing.
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean isSamePlaylist = playlist.isSamePlaylist(servicePlaylist);
                        boolean isPlaying = false;
                        if (isSamePlaylist) {
                            isPlaying = playlist.isCurrentIndex(index);
                        }
                        if (isPlaying) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            final Intent pauseIntent = new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case 17:
                    // Same rule as pause: only the current item of the playing playlist can be
                    // stopped from its row.
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean isSamePlaylist = playlist.isSamePlaylist(servicePlaylist);
                        boolean isPlaying = false;
                        if (isSamePlaylist) {
                            isPlaying = playlist.isCurrentIndex(index);
                        }
                        if (isPlaying) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            final Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        Playlist servicePlaylist = audioService.getPlaylist();
                        boolean isSamePlaylist = playlist.isSamePlaylist(servicePlaylist);
                        boolean isPlaying = false;
                        if (isSamePlaylist) {
                            isPlaying = playlist.isCurrentIndex(index);
                        }

                        // The stored progress for the track key is reset to 0 whenever a cache
                        // service exists, and a playing current track also seeks to 0; the list is
                        // redrawn only if something changed.
                        boolean notify = false;
                        if (isPlaying) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getTrackKey(index), 0);
                            }
                            notify = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getTrackKey(index), 0);
                            notify = true;
                        }

                        if (notify) {
                            BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                // A bound cache service deletes directly; otherwise a DELETE
                                // intent with the URI starts it.
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                String uri = audioItem.getUri();
                                Intent intent = new Intent(
                                        "com.Za.Dev.music.maroc.arabe.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.Za.Dev.music.maroc.arabe.extra.FROM_URI", uri);
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(menuItem);
            }
        } else {
            result = super.onContextItemSelected(menuItem);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the controls, wires the listeners and action bar, restores saved state, then gets
        // the playlist. An expandable playlist is loaded through the manager and appears only when
        // its broadcast arrives; otherwise it is built at once from the resource arrays. If the
        // manager is already busy, no new request is made, and the spinner shows while it expands.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Set the inflated layout on the viewstub to make it visible
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated layout keeps its own view ids, so the findViewById calls
            // below can reach the play, pause and title views.
            stub.setInflatedId(View.NO_ID);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Customize the control style
                TextView trackTitle = (TextView) stubView
                        .findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // An unparseable color throws IllegalArgumentException, and the title then
                        // keeps its default color.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Use the default value
                    }
                }
            }
        }

        // Play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        // Pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        // Other buttons
        View v = findViewById(R.id.prev);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.next);
        if (v != null) {
            v.setOnClickListener(this);
        }

        v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
            v.setOnClickListener(this);
        }

        // Enable Up navigation
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false, homeUpPolicy
                    .shouldUseHomeAsUp(this, "gallery"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        // Register the ListView for context menus
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio63985_background_image);
        }

        // Make the time overlay semitransparent
        View textBox = findViewById(R.id.background_frosting);
        if (textBox != null) {
            // The alpha byte 0x7f makes the dark overlay roughly half transparent.
            textBox.setBackgroundColor(0x7f333333);
        }

        // Restore the state
        boolean showTrackInfo = false;
        if (savedInstanceState != null) {
            // The local flag is also set when a fetch was pending, so the load below uses a
            // maximum age of 0 in either case.
            showingTrackInfo = showTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            pendingInfoItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (pendingInfoItem != null) {
                showTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Restores the title text saved before recreation; setTrackTitle also keeps it in
                // statusText.
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Load the playlist
        listNeedsSync = false;
        // When the manager is already loading or expanding, for example after a rotation during a
        // load, no second request is sent and the receiver waits for its broadcast.
        if (!Audio63985_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio63985_track_types,
                    R.array.Audio63985_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Reload the playlist after 24 hours unless the info pane is visible
                long maxAge = (showingTrackInfo || showTrackInfo) ? 0 : DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAge);
            } else {
                // Load from the local resources
                playlist = new PlaylistBuilder(this).setPath("Audio63985/playlist_472152_503402_63985")
                        .setTracks(this,
                                R.array.Audio63985_track_files,
                                R.array.Audio63985_track_titles,
                                R.array.Audio63985_track_descriptions,
                                R.array.Audio63985_track_types)
                        .setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClassName(getClass().getName()).build();
                // A playlist built from resources is complete at once, so the adapter is filled
                // here instead of by a receiver.
                updateListAdapter(listView);
            }

        } else {
            // After recreation these flags were restored from the saved state, so they are
            // computed only on a fresh start.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist.isExpandable(this,
                        R.array.Audio63985_track_types,
                        R.array.Audio63985_track_files);
                playlistExpandable = needRefreshAction;
            }

            if (Audio63985_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Allow the volume buttons to change the streaming volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityTracker.onCreate(this);
        ActivityHook.attach(this);

        // Save the device orientation at the start of the activity
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // displayRotation stays -1 when there is no default display.
            displayRotation = display.getRotation();
        }
    }

    /**
     * Items use the unadjusted row position as their id, and onContextItemSelected adds listOffset
     * back. Nothing is added for an invalid index. The ringtone entry follows the same hasTelephony
     * check as setRingtone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The row position plus listOffset gives the playlist index, and the menu items carry the
        // raw row position as their id.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // The info entry is offered only when the row has an item; the sound and share
                // entries are added for any valid index.
                menu.add(6, info.position, Menu.NONE,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, Menu.NONE,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, Menu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, Menu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, Menu.NONE,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 is the about box, 2 the track-info dialog and 3 the indeterminate fetch
        // progress. The activity creates each managed dialog once and calls onPrepareDialog every
        // time it is shown.
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case 2:
                // Inflate and cache the dialog layout
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ClearTrackInfoOnClick(this))
                        .setOnCancelListener(
                                new ClearTrackInfoOnCancel(this)).create();
                break;

            case 3:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog)
                        .setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                // Cancelling the progress dialog stops the running info fetch.
                dialog.setOnCancelListener(new CancelFetchOnCancel(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share intent is built once here, so it reflects the track at menu creation. The
        // refresh item is kept only when needRefreshAction is set, and a spinner requested earlier
        // is shown now that the item exists.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Initialize the ShareActionProvider
        if (shareMenuEnabled) {
            MenuItem shareActionItem = menu.findItem(R.id.share);
            if (shareActionItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareActionItem
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            // With sharing in the menu disabled the entry is removed entirely.
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshItem = null;
            // Without a refresh action the item is removed and refreshItem set to null, so
            // showProgress only records a pending spinner.
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels a running info task and drops references to the service, the pending item and
        // the background drawables. Unbinding from the service has already happened in onStop.
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        // Clear resources
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Take into account the number of rows ahead of the items
        // in the playlist when selecting the position to play.
        if (position + listOffset >= 0) {
            // Rows whose adjusted index would be negative do not start playback.
            playTrack(position + listOffset);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                final Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(stopIntent);
            }
            result = true;
        } else if (id == R.id.refresh) {
            savePosition();
            expandPlaylist();
            result = true;
        } else if (id == R.id.share) {
            Intent intent = createShareIntent();
            startActivity(intent);
            result = true;
        }

        else if (id == R.id.shuffle_mode_on) {
            setShuffleMode(PlayOrder.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
        } else if (id == R.id.goto_current_track) {
            if (playlist != null) {
                int index = playlist.getCurrentIndex();
                if (audioService != null && isPlayingPlaylist() && playlist.isValidIndex(index)) {
                    // Subtracting listOffset turns the playlist index back into a list row.
                    getListView().setSelection(index - listOffset);
                    return true;
                }
            }
            Toast toast = Toast.makeText(this,
                    R.string.no_current_track, Toast.LENGTH_LONG);
            toast.show();
            result = true;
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
        // Saving here means the list position survives even if the activity is killed while in the
        // background.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For dialog 2 each detail row shows only when its value is non-empty, and a missing title
        // uses track_has_no_title. For dialog 3 a fetch task starts for pendingInfoItem: FetchTask
        // on the URI for live streams, AssetInfoTask on an opened asset for assets, and
        // FileInfoTask on the URI otherwise.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {

                // Set the dialog title
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(
                                    R.string.track_has_no_title));
                        }
                    }

                    // Set the artist
                    View heading = trackInfoView
                            .findViewById(R.id.artist_heading);
                    View hr = trackInfoView.findViewById(R.id.artist_line);
                    TextView valueText = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.VISIBLE);
                        }
                        if (valueText != null) {
                            valueText.setText(trackInfoArtist);
                            valueText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.GONE);
                        }
                        if (valueText != null) {
                            valueText.setVisibility(View.GONE);
                        }
                    }

                    // Set the album
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    hr = trackInfoView.findViewById(R.id.album_line);
                    valueText = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.VISIBLE);
                        }
                        if (valueText != null) {
                            valueText.setText(trackInfoAlbum);
                            valueText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.GONE);
                        }
                        if (valueText != null) {
                            valueText.setVisibility(View.GONE);
                        }
                    }

                    // Set the year
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    hr = trackInfoView.findViewById(R.id.year_line);
                    valueText = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.VISIBLE);
                        }
                        if (valueText != null) {
                            valueText.setText(trackInfoYear);
                            valueText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.GONE);
                        }
                        if (valueText != null) {
                            valueText.setVisibility(View.GONE);
                        }
                    }

                    // Set the shoutcast
                    heading = trackInfoView
                            .findViewById(R.id.shoutcast_heading);
                    hr = trackInfoView.findViewById(R.id.shoutcast_line);
                    valueText = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.VISIBLE);
                        }
                        if (valueText != null) {
                            valueText.setText(trackInfoShoutcast);
                            valueText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.GONE);
                        }
                        if (valueText != null) {
                            valueText.setVisibility(View.GONE);
                        }
                    }

                    // Set the description
                    heading = trackInfoView
                            .findViewById(R.id.description_heading);
                    hr = trackInfoView.findViewById(R.id.description_line);
                    valueText = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.VISIBLE);
                        }
                        if (valueText != null) {
                            valueText.setText(trackInfoDescription);
                            valueText.setVisibility(View.VISIBLE);

                            // Scroll the description into view
                            ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the scroll happens after the dialog has been laid out.
                                scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (hr != null) {
                            hr.setVisibility(View.GONE);
                        }
                        if (valueText != null) {
                            valueText.setVisibility(View.GONE);
                        }
                    }
                }

            }
        } else if (id == 3) {
            AudioItem audioItem = pendingInfoItem;
            if (audioItem != null) {
                // Live streams get their metadata from the stream URI, while other items are read
                // as files or assets.
                if (audioItem.getTrackType().isLiveStream()) {
                    // Initialize the task that fetches the metadata
                    FetchTask fetchTask = new FetchTask(new MetadataLoadedCallback(
                            this, audioItem));
                    infoTask = fetchTask;
                    fetchTask.execute(audioItem.getUri());
                } else {
                    // Initialize the task that reads the track info
                    Audio63985TrackInfoListener callback = new Audio63985TrackInfoListener(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        infoTask = assetTask;
                        try {
                            String filename = audioItem.getUri();
                            // A dialog restored before the list reloads uses the screen's own folder.
                            String folder = playlist != null ? playlist.getFolder()
                                    : "Audio63985/playlist_472152_503402_63985";
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets()
                                    .openFd(filename);
                            assetTask.execute(afd);
                        } catch (IOException e) { // Includes FileNotFoundException
                            e.printStackTrace();
                            // A missing asset clears the task and the pending item, then posts a
                            // runnable so the error is handled after preparation finishes.
                            infoTask = null;
                            pendingInfoItem = null;

                            if (handler != null) {
                                handler.post(
                                        new Audio63985TrackInfoRunnable(
                                                this, audioItem));
                            }
                        }
                    }
                    // Otherwise pass a file uri
                    else {
                        FileInfoTask fileTask = new FileInfoTask(callback);
                        infoTask = fileTask;
                        fileTask.execute(audioItem.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    // Dialog 3 with no pending item, for example after recreation, is handled by a
                    // posted notifier.
                    handler.post(new TrackInfoErrorNotifier(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Look for the shuffle submenu
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu shuffleSubMenu = item.getSubMenu();
            if (shuffleSubMenu != null) {
                // Get the current mode
                PlayOrder mode = getShuffleMode();
                int id = (mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                item = shuffleSubMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        // Look for the repeat submenu
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu repeatSubMenu = item.getSubMenu();
            if (repeatSubMenu != null) {
                // Get the current mode
                RepeatMode mode = getRepeatMode();
                int id;
                switch (mode) {
                    case OFF:
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                item = repeatSubMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Check for an updated playlist
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus playlistStatus = Audio63985_PlaylistManager.getStoredStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, when the list view restores its scroll state from it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore the listview position
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the instance as retained for a configuration change; onPause clears the flag
        // again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the keys that onCreate reads back; the dialog's scroll position is saved only
        // while it is showing.
        super.onSaveInstanceState(savedInstanceState);
        // Save the state of the listview
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // Check for a pending track info fetch
        if (pendingInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }

        // Save whether the track info dialog is showing
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Get the scroll position
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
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
        // Binds to the audio service once per start, since serviceBindRequested blocks a second
        // request from here or from playTrack. Each receiver is created and registered only if
        // onStop cleared it. refreshSeekBar runs before the binding completes asynchronously, so
        // the bar starts disabled until the service is connected.
        super.onStart();
        ActivityTracker.onStart(this);

        // Update the action bar theme
        ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);

        // Get the player type
        playerType = PodcastPreferences
                .getPlayerType(this);

        // Bind to the service
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent(
                    "com.Za.Dev.music.maroc.arabe.audio.action.START", null, this,
                    AudioService.class);
            // Player type 0 matches the value the play button sends.
            serviceIntent.putExtra("com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // START listening for broadcasts
        if (audioServiceReceiver == null) {
            // Create a filter that watches for a state change
            IntentFilter filter = new IntentFilter(
                    "com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio63985$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            // Create a filter that watches for ringtone results
            IntentFilter filter = new IntentFilter(
                    "com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio63985$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            // Create a filter that watches for playlist manager results
            IntentFilter filter = new IntentFilter(
                    "com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.Za.Dev.music.maroc.arabe.Audio63985.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio63985$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Get the current status
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // the cache task, unbinds when a bind was requested, and unregisters all three receivers.
        // Clearing the cached title view and seek bar makes the next start look them up again and
        // rewrite the title.
        super.onStop();

        // Save the playlist if it is still working
        if (playlistExpandable && !Audio63985_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancel a pending task
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Unbind from the player service
        if (serviceBindRequested) {
            // Unbinds whenever a bind was requested, even if the connection had not completed yet.
            this.unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        // Stop listening for broadcasts from the service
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

        // Clear the non-playing controls
        trackTitleView = null;
        seekBar = null;

        // Stop the progress spinner
        hideProgress();

        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
