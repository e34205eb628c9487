/*
 * Shows one fixed set of tracks as a list, with play, pause, stop, previous and next buttons, a
 * seek bar, and shuffle and repeat indicators, and drives a bound AudioService by sending it start
 * intents. The playlist comes from Audio64050_PlaylistManager: a saved JSON file up to a day old
 * is loaded, or the playlist is expanded from the track resource arrays. When the playlist isn't
 * expandable it is built directly. The manager's broadcasts land in the playlist receiver, which
 * puts the result in the playlist field and hands it to the service through mergeServicePlaylist.
 * onStart binds the service and registers three receivers; onStop reverses both and saves the
 * playlist. Shuffle and repeat modes are kept in shared preferences and reapplied to each new
 * playlist, while list position and playback state are saved on pause. Track info uses two
 * dialogs: id 3 shows progress while a background task reads the tags, and id 2 shows the
 * trackInfo fields.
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

/**
 * Displays a list of audio tracks and lets the user select one.
 */
public class Audio64050 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static flag that starts true; the code shown only initialises it.
     */
    static boolean autoPlayEnabled = true;

    /**
     * Shared by all instances; onCreate asks it, passing "gallery", whether the action bar home
     * button should act as up.
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

    /**
     * Non-null only between onStart and onStop; null means it isn't registered, and onStart
     * registers a new one.
     */
    private Audio64050$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Any running task is cancelled and dropped in onStop.
     */
    private AsyncTask<?, ?, ?> loadingTask;

    /**
     * The playlist shown in the list; it stays null until the playlist manager answers or onCreate
     * builds it, and until then many actions only show error_no_playlist.
     */
    Playlist playlist;
    AudioCache cacheHandle;
    private Parcelable savedListState;

    /**
     * -1 means the theme hasn't been resolved; onCreate fills it once from ActionBarHelper, and
     * onStart and the share text reuse it.
     */
    int themeIndex = -1;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    /**
     * Created on first use and then reused, so a new status message replaces the old one in the
     * same toast.
     */
    private Toast statusToast = null;

    /**
     * The service that lets us play audio.
     */
    AudioService audioService;

    /**
     * The service that lets us cache audio files.
     */
    AudioCacheService cacheService;

    boolean cacheServiceBound;

    /**
     * True once connected to the audio service.
     */
    boolean serviceConnected = false;

    /**
     * True once we've requested to connect with the audio service. Used to ensure that only one
     * binding request is made.
     */
    private boolean serviceBindRequested = false;

    /**
     * Same lifecycle as the playlist receiver: registered in onStart, unregistered and nulled in
     * onStop.
     */
    private Audio64050$AudioServiceReceiver audioServiceReceiver;
    /**
     * Registered and unregistered together with the other two receivers.
     */
    private Audio64050$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * The ringtone item also needs a cellular radio, both when the context menu is built and when
     * the track is set.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    /**
     * Gates the Share entry in the long-press menu; shareOptionEnabled gates the action bar share
     * item.
     */
    private boolean shareMenuEnabled = true;
    private boolean shareOptionEnabled = true;
    boolean blinkOn = false;

    /**
     * Created with the activity on the UI thread, so runnables posted from onPrepareDialog run on
     * that thread after the current callback returns.
     */
    private final Handler mainHandler = new Handler();

    // Display rotation at creation time.
    private int displayRotationValue = -1;

    /**
     * Callbacks for binding to the audio service.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection3(this);

    /**
     * Callbacks for binding to the audio cache service.
     */
    private ServiceConnection cacheServiceConnection = new AudioCacheConnection2(this);

    /**
     * Displays the progress of the current audio track.
     */
    ProgressTicker2 progressTicker = new ProgressTicker2(new ProgressTickRunnable(this));

    // Posted to the seek bar while the track is playing.
    Runnable seekBarUpdater = new SeekBarUpdateRunnable(this);

    /**
     * Used for positions from POSITION_CHANGED broadcasts; the format itself belongs to
     * TimeFormatter.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the "listening to" text for the specified track.
     */
    private String describeTrack(AudioItem item) {
        // Gives "title (artist, album, year)" and leaves out any empty part. For example, title
        // "Song" with album "A" and year "1999" but no artist gives "Song (A, 1999)". An item
        // without a title falls back to its URI, or to "". The text is always wrapped in the
        // listening_to format.
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one detail exists; a title with no
                // artist, album or year stays bare.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    // The first detail present is added without a leading comma, and each later
                    // one is joined with ", ".
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // The URI is added after the details, separated by a space, so "Song (A)" becomes
                // "Song (A) " followed by the URI.
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                // No title: the URI alone is shown, and a missing URI gives an empty text inside
                // the listening_to format.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Set the specified track as the ringtone for the specified content type.
     *
     * @param trackIndex Track index.
     * @param ringtoneType Indicates the type of ringtone (phone ringtone, notification sound, or
     * alarm).
     */
    private void setTrackAsRingtone(int trackIndex, int ringtoneType) {
        // Checks, in order, that external storage is mounted, that a playlist exists, that the
        // index is valid, that the track isn't a live stream and, for a phone ringtone only, that
        // the device has a cellular radio. The first failed check shows a long toast. When all
        // pass, SetRingtoneService gets the item, the playlist folder and the type; its result
        // arrives as a broadcast.
        String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            //
            // The external storage has been removed or isn't valid.
            Toast.makeText(this,
                           getString(R.string.unable_to_set_no_external_storage,
                                     getRingtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            AudioItem item = null;
            // An out-of-range index leaves item null and leads to the could-not-get-selected-item
            // toast, not an exception.
            if (playlist.isValidIndex(trackIndex)) {
                item = playlist.getItem(trackIndex);
            }
            if (item != null) {
                //
                // Live streams can't be used; a phone ringtone needs a cellular radio.
                if (item.getTrackType().isLiveStream()) {
                    Toast.makeText(this, 
                        getString(R.string.unable_to_set_live_stream,
                            getRingtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG).show();
                } else if (!hasCellularRadio() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
                {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
                } else {
                    // The ringtone type is one of the three RingtoneManager constants, and
                    // getRingtoneTypeName above accepts only those.
                    Intent setRingtoneServiceIntent = 
                        new Intent(this, SetRingtoneService.class);
                    setRingtoneServiceIntent.putExtra(
                        "com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_ITEM", item);
                    setRingtoneServiceIntent.putExtra(
                        "com.Za.Dev.music.maroc.arabe.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    setRingtoneServiceIntent.putExtra(
                        "com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(setRingtoneServiceIntent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist.
     *
     * @param maxAgeMilliseconds The maximum age of a saved playlist that may be reused.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        // The manager answers asynchronously with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED,
        // which makes the receiver expand the playlist instead.
        Intent loadIntent = new Intent(
            "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.action.LOAD",
            null,
            this,
            Audio64050_PlaylistManager.class);
        // The same file name is used by savePlaylist and expandPlaylist, so all three share one
        // saved playlist.
        loadIntent.putExtra(
            "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", "Audio64050_playlist.json");
        loadIntent.putExtra(
            "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(loadIntent);
    }

    //
    // Holds the current time view. We save this off so we don't have to do all the
    // work to get the view every time from the parent view.
    TextView timeCurrentView;

    // Holds the total time view.
    private TextView timeTotalView;

    // Holds the track title text view.
    private TextView trackTitleView;

    /**
     * Holds the large background drawable; onDestroy clears it and drops the reference.
     */
    private ImageView backgroundImageView;
    /**
     * Found lazily; updatePlayPauseButtons shows either this button or the pause button, not both.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    // Holds the seek bar.
    SeekBar seekBar;

    /**
     * Updates the list UI with the playlist details.
     */
    private void updateListAdapter(ListView listView) {
        // On the first call it creates the PlaylistAdapter; after that it only gives the existing
        // adapter the new playlist. It then scrolls to the position stored by savePlayerState, and
        // may start the first track once at startup.
        if (listView != null) {
            if (getListAdapter() == null) {
                //
                // Initialize the playlist adapter
                setListAdapter(new PlaylistAdapter(this, playlist, 
                    R.layout.audio_list_row_audio64050));
            } else {
                //
                // Update the playlist adapter
                PlaylistAdapter adapter = 
                    (PlaylistAdapter)getListAdapter();
                // This branch is reached only when getListAdapter returned non-null, so the check
                // always passes.
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Missing keys give 0 and 0, which scrolls to the top of the list.
                int savedListIndex = preferences.getInt("listIndex", 0);
                int savedListOffset = preferences.getInt("listTop", 0);

                // Uses the first visible row and its pixel offset, which savePlayerState stores as
                // listIndex and listTop.
                getListView().setSelectionFromTop(savedListIndex, savedListOffset);
            }

            // Runs at most once per flag set: it starts track 0 when the service is idle or stopped
            // on another playlist, then clears the flag so later adapter refreshes do not
            // restart playback.
            if (pendingStartupSync && (playlist != null) && (audioService != null)) {
                //
                // Check if the player is playing our playlist.
                boolean serviceIsPlayingFromThisPlaylist = 
                    playlist.isSamePlaylist(audioService.getPlaylist());

                // For example, a service stopped on another playlist starts our track 0, while a
                // service stopped on this same playlist is left stopped.
                if (audioService.isIdle() || (audioService.isStopped() && 
                    !serviceIsPlayingFromThisPlaylist)) {
                    playTrack(0);
                }
                pendingStartupSync = false;
            }
        }
    }

    /**
     * Static entry point through which the playlist receiver redraws the list.
     */
    static void refreshList(Audio64050 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }

    /**
     * Updates the shuffle indicator.
     */
    private void updateShuffleIndicator(PlayOrder playlistMode) {
        // Looked up on each call; a missing view makes this a no-op, and any value other than
        // SHUFFLE shows the off icon.
        ImageView imageView;
        imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the playlist mode.
     * @param statusMessage An optional parameter; if supplied, a toast is shown to display the specified string.
     */
    private void setPlaylistMode(PlayOrder playlistMode, String statusMessage) {

        // Applies the order to our playlist and to the service's playlist, redraws the indicator,
        // and stores the name under PLAYLIST_MODE, where getPlaylistMode reads it back.
        if (playlist != null) {
            //
            // Set playlist mode
            playlist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                // Choosing shuffle again reshuffles, so each selection gives a new random order.
                playlist.shuffle();
            }
        }

        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }

        // The service's playlist may be a different object from ours, so it is updated on its own.
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                // Not shuffled again when it has the same order as our playlist, which was just shuffled
                // above.
                if ((playlist == null) || !audioServicePlaylist.hasSameOrder(playlist)) {
                    audioServicePlaylist.shuffle();
                }
            }
        }
        // The indicator is redrawn even when no playlist exists yet, because the mode is still
        // saved below.
        updateShuffleIndicator(playlistMode);
        SharedPreferences preferences = 
                getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            //
            // Save the mode.
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so the next getPlaylistMode call sees the new
                // value.
                editor.commit();
            }
        }
        // Menu choices pass null and show no toast; the indicator taps pass a message.
        if ((statusMessage != null) && (statusMessage.length() > 0)) {
          showStatus(statusMessage);
        }
    }

    /**
     * Updates the repeat indicator.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        // Looked up on each call; any value not listed shows the repeat-off icon.
        ImageView imageView;
        imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode.
     * @param statusMessage An optional parameter; if supplied, a toast is shown to display the 
     * specified string.
     */
    private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
        // Sets the mode on the service and on our playlist separately, then saves it under
        // REPEAT_MODE for getRepeatMode.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // The indicator and the saved mode are updated even without a service or playlist.
        updateRepeatIndicator(repeatMode);
        SharedPreferences preferences = 
                getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            //
            // Save the mode.
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stored by enum name; getRepeatMode turns it back with valueOf.
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ((statusMessage != null) && (statusMessage.length() > 0)) {
          showStatus(statusMessage);
        }
    }

    /**
     * Displays the specified status message within a toast.
     * 
     * @param statusMessage The message to display within the toast 
     */
    private void showStatus(String statusMessage) {
        // Null or empty messages are ignored, so passing null means no toast.
        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(statusMessage);
                statusToast.show();
            }
        }
    }

    /**
     * Shows the pause button while our playlist is playing, else the play button.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Pause shows only when playing and the service holds our playlist; otherwise play shows,
        // so another screen's playback never shows a pause button here.
        boolean showPause = playing && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean isRefreshOnPlayEnabled() {
        return true;
    }

    /**
     * Returns true if the specified item has been cached locally.
     */
    static boolean isCached(Audio64050 activity, String uri) {
        // False when the cache service isn't bound or the URI is null or empty; otherwise it
        // checks whether a file exists at the path the cache service maps the URI to.
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getPath(uri)).exists();
    }

    /**
     * Starts playing a specific track from the playlist.
     *
     * @param trackIndex The index of an audio element within the current playlist.
     */
    private void playTrack(int trackIndex) {
        // Sets the current index first, so the playlist is already positioned when the service
        // receives it. It then sends the play intent with TRACK_INDEX, and binds or refreshes the
        // seek bar. It expects the list adapter to be set, and does nothing more when the adapter
        // has no item at that index or no service is bound.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        if (getListAdapter().getItem(trackIndex) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Turns auto-play off before the explicit play intent starts the chosen track.
            audioService.setAutoPlay(false);
            Intent startServiceIntent =
                new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass());
            startServiceIntent.putExtra(
                "com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX", trackIndex);
            startService(startServiceIntent);

            // Dropping the cached title view makes refreshSeekBar look it up again and reload the
            // now-playing text.
            trackTitleView = null;
            //
            // Bind to the audio service so we can track the player's state.
            if (!serviceConnected) {
                // Marks the bind as requested, so onStart doesn't bind a second time and onStop
                // knows to unbind.
                serviceBindRequested = true;
                bindService(startServiceIntent,
                    serviceConnection,
                    BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Hands the specified playlist to the audio service, keeping the service's current track
     * when it is playing the same playlist.
     */
    static void mergeServicePlaylist(Audio64050 activity, Playlist newPlaylist) {
        // Hands the playlist to the service and keeps its current track when the service plays the
        // same playlist under another object. For example, if the service's current item sits at
        // index 5 of the new playlist, that index becomes current. A service holding a different
        // playlist is left untouched by returning early.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds our current playlist object, only the state is
                // copied; no track needs to be matched.
                if (!servicePlaylist.isSameInstance(activity.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only if its item is the service's current
                    // item; otherwise the item is found by identity, then by URI, and -1 means not
                    // found.
                    if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
                            activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that isn't valid, including -1, leaves the new playlist's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the service's state so the list can mark the playing item correctly.
                newPlaylist.setPlaybackState(activity.audioService.getState());
            }
            // A service with no playlist also reaches here and receives the new one.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    /**
     * Static entry point for the receivers.
     */
    static void setPlayPauseButtons(Audio64050 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * Sets the text that displays the total track time.
     *
     * @param timeMediaStamp The total time formatted as text, such as "2:30".
     */
    private void setTotalTime(String timeMediaStamp) {
        // Found lazily; a missing view makes this a no-op.
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(timeMediaStamp);
        }
    }

    static boolean isPositionCheckEnabled() {
        return false;
    }

    /**
     * Return a string denoting the type of ringtone that matches the specified ringtone type 
     * code.
     *
     * @param ringtoneType The ringtone type code. This can be {@link RingtoneManager#TYPE_ALARM},
     *        {@link RingtoneManager#TYPE_NOTIFICATION}, or {@link RingtoneManager#TYPE_RINGTONE}.
     * @return Returns the ringtone type as a string, or throws an
     * {@link IllegalArgumentException} if it does not recognize the ringtone type.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        // Accepts only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM and throws for any other
        // code; every caller shown passes one of those three.
        String typeName;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * Sets the text that displays the elapsed track time.
     * 
     * @param timeMediaStamp The elapsed time formatted as text, such as "2:30".
     */
    private void setCurrentTime(String timeMediaStamp) {
        // Cached because the ticker and the receivers update it often; stopProgressTicker does
        // nothing until this field is set.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeMediaStamp);
        }
    }

    static boolean isNowPlayingCheckEnabled() {
        return true;
    }

    /**
     * Always returns null.
     */
    static AudioItem clearPendingTrackInfoItem(Audio64050 activity) {
        activity.pendingTrackInfoItem = null;
        return null;
    }

    // Used to show the user what's playing.
    String statusText;

    /**
     * Set the text that displays the "listening to" text.
     *
     * @param trackTitle The text to display.
     */
    final void setTrackTitle(String trackTitle) {
        // Stored even when the view can't be found, because the receivers compare statusText with
        // no_track and onSaveInstanceState saves it.
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    static boolean isCacheCheckEnabled() {
        return false;
    }

    /**
     * Always returns 0.
     */
    static int resetTrackInfoScrollY(Audio64050 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Asks the playlist manager to expand the playlist from the track resources.
     */
    final void expandPlaylist() {
        // Builds an empty playlist with the folder path and the saved modes, and publishes it
        // through the manager's static setter before the service starts. The manager then fills it
        // from the four resource arrays and saves it. The spinner stays up until PLAYLIST_EXPANDED
        // or an ERROR_EXPANDING error arrives.
        Intent expandIntent = new Intent(
            "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Audio64050_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
            .setPath("Audio64050/playlist_472152_503402_64050")
            .setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwnerClassName(getClass().getName())
            .build();
        if (newPlaylist != null) {
            Audio64050_PlaylistManager.setCurrentPlaylist(newPlaylist);
            // The arrays are passed as resource ids, and the manager reads them itself.
            expandIntent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio64050_track_files);
            expandIntent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio64050_track_titles);
            expandIntent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio64050_track_descriptions);
            expandIntent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio64050_track_types);
            expandIntent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME",
                "Audio64050_playlist.json");
            expandIntent.putExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
            startService(expandIntent);
            showExpandingProgress();
        } else {
            // If building fails, the list is redrawn with whatever playlist the activity already
            // has, which may be null.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Always returns null.
     */
    static LoadTask clearInfoTask(Audio64050 activity) {
        activity.infoTask = null;
        return null;
    }

    /**
     * Returns the saved repeat mode.
     */
    final RepeatMode getRepeatMode() {
        // Reads the stored name, with OFF when the key is missing. valueOf throws
        // IllegalArgumentException for a stored name that matches no RepeatMode constant.
        RepeatMode repeatMode = null;
        SharedPreferences preferences =
                getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    /**
     * Returns the saved playlist (shuffle) mode.
     */
    final PlayOrder getPlaylistMode() {
        // Same pattern as getRepeatMode, with SEQUENTIAL when nothing is stored; an unknown stored
        // name makes valueOf throw.
        PlayOrder playlistMode = null;
        SharedPreferences preferences =
                getSharedPreferences("com.Za.Dev.music.maroc.arabe.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            playlistMode = PlayOrder.valueOf(
                preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves the list position and the playlist's state to the preferences.
     */
    private void savePlayerState() {
        // Stores the first visible row and its top offset. For example, row 7 scrolled 20 px above
        // the top is stored as listIndex 7 and listTop -20, which updateListAdapter restores
        // through setSelectionFromTop.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // An empty list has no child views, so the offset is 0.
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                // The state is saved under playerState and currentTrack only when a playlist
                // exists; the list position is saved either way.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Static entry point for the receivers.
     */
    static void setCurrentTimeText(Audio64050 activity, String time) {
        activity.setCurrentTime(time);
    }

    /**
     * Returns true if the audio service is playing our playlist.
     */
    final boolean isServicePlayingPlaylist() {
        // True when both exist and the service holds the same playlist, whatever its playback
        // state.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    static void stopProgressTicker(Audio64050 activity) {
        // Stops the blinking and shows the time, once the current-time view has been found; before
        // that this does nothing.
        if (activity.progressTicker != null && activity.timeCurrentView != null) {
            activity.progressTicker.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE counts as no
     * radio.
     */
    private boolean hasCellularRadio() {
        TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
            || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Creates an intent that shares what the user is listening to.
     */
    private Intent createShareIntent() {
        // Prefers the service's now-playing text when the service is prepared, skipping the
        // no_track placeholder, and adds the current item's URI when the item shows it. Otherwise
        // it describes the playlist's current item. Empty text falls back to listening_to with the
        // app title.
        String text = "";
        if (audioService != null && audioService.isPrepared()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0
                    && !nowPlayingText.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlayingText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeTrack(playlist.getCurrentItem());
        }
        // So the shared text is never empty, even when nothing is playing.
        String shareText = text.length() == 0
            ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex)) : text;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * If the refresh item exists, it is replaced by a spinning progress layout. Otherwise
     * progressOnActionReady is set, and onCreateOptionsMenu shows the spinner once the item is
     * created.
     */
    private void showExpandingProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressOnActionReady = false;
        } else {
            // Show the progress once the refresh action item exists.
            progressOnActionReady = true;
        }
    }

    /**
     * Finds the seek bar if needed, then moves it and the elapsed text to zero; used when the
     * service reports Stopped.
     */
    static void resetSeekBar(Audio64050 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Clears the deferred flag too, so a later menu creation doesn't bring the spinner back.
     */
    final void hideExpandingProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressOnActionReady = false;
    }

    /**
     * Updates the seek bar and the time texts from the audio service.
     */
    final void refreshSeekBar() {
        // Looks up the seek bar again on each call, since onStop drops the cached reference. The
        // bar is enabled only while the service holds our playlist; it is filled in only when the
        // service is prepared.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isServicePlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    final int currentPosition = audioService.getPosition();
                    // A position of -1 from the service is shown as 0:00, and a duration of -1 is
                    // handled the same way below.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // While playing, seekBarUpdater is posted to run after 1000 ms to keep the bar
                    // moving.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh, so user drags reach the current
                // activity.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Asks the playlist manager to save the current playlist.
     */
    final void savePlaylist() {
        // The intent carries only the file name; the playlist is handed over through the manager's
        // static field just before the service starts.
        Intent saveIntent = new Intent(
            "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.action.SAVE",
            null,
            this,
            Audio64050_PlaylistManager.class);
        saveIntent.putExtra(
            "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", "Audio64050_playlist.json");
        Audio64050_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Blinks the elapsed time while paused; stopProgressTicker ends it.
     */
    static void startProgressTicker(Audio64050 activity) {
        if (activity.progressTicker != null) {
            activity.progressTicker.start();
        }
    }

    /**
     * Takes both modes from preferences, not from the playlist.
     */
    static void refreshModeIndicators(Audio64050 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio64050 activity) {
        activity.playTrack(0);
    }

    /**
     * Always returns false.
     */
    static boolean clearPendingStartupSync(Audio64050 activity) {
        activity.pendingStartupSync = false;
        return false;
    }

    /**
     * Always returns null.
     */
    static AudioCache clearCacheHandle(Audio64050 activity) {
        activity.cacheHandle = null;
        return null;
    }

    // Set true to sync the player and UI once the playlist adapter is set up.
    boolean pendingStartupSync;

    // True if the playlist can be expanded by the playlist manager.
    private boolean playlistExpandable;

    // True while the track info dialog is shown.
    boolean showingTrackInfo;

    // The item whose track info is being obtained.
    AudioItem pendingTrackInfoItem;

    // The possibly in-progress track info task.
    LoadTask infoTask;

    // Set while the instance is retained for a configuration change.
    private boolean retainingInstance;

    //
    // Maintain the scroll position from the info view
    int trackInfoScrollY;

    //
    // Track info view state.
    String trackInfoTitle;
    /**
     * Like the other trackInfo strings, it is kept in the saved instance state and shown by dialog
     * 2; an empty value hides its row.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    /**
     * When non-empty, the description also restores the dialog's scroll position.
     */
    String trackInfoDescription;

    // Action bar actions, progress start up
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner was asked for before the refresh menu item existed; saved across
     * rotation as StartProgressWhenActionReady.
     */
    private boolean progressOnActionReady;
    /**
     * True for an expandable playlist; it decides whether onCreateOptionsMenu keeps the refresh
     * item.
     */
    private boolean needRefreshAction;

    // Offset added to list positions to get track indices.
    private int listOffset;

    /**
     * Only passes the result on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // ActivityTracker is told before the superclass finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Called by the UI when the user clicks one of the buttons.
     *
     * @param source The view that was clicked. 
     */
    @Override
    public void onClick(View source) {
        // Each button sends its matching action intent to the service's own class; without a
        // service, play, pause and stop do nothing.
        if (source != null) {
            int id = source.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands over our playlist first, so the button always starts this list,
                    // at its current index.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    //
                    // Use the current playlist index.
                    Intent startServiceIntent =
                        new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());
                    startServiceIntent.putExtra(
                        "com.Za.Dev.music.maroc.arabe.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                    startServiceIntent.putExtra(
                        "com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
                    startService(startServiceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent =
                        new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent =
                        new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // If the service isn't on our playlist, only the playlist's own index moves and
                // the list is redrawn; no playback starts.
                if (isServicePlayingPlaylist()) {
                    //
                    // The service is playing our playlist; send the "previous"
                    // intent directly to the audio service.
                    Intent prevIntent =
                        new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    //
                    // Update the selected list element.
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    //
                    // No playlist data yet.
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    //
                    // The service is playing our playlist; send the "next"
                    // intent directly to the audio service.
                    Intent nextIntent =
                        new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    // MANUAL tells the playlist that the user asked for the next track.
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    //
                    // Update the selected list element.
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    //
                    // No playlist data yet.
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two orders, based on the saved mode and not on the
                // playlist's own.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    //
                    // Sequential -> Shuffle
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    //
                    // Shuffle -> Sequential
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                //
                // Cycle through repeat modes.
                RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast at each
                // step.
                switch(repeatMode) {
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
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id is the list position set in onCreateContextMenu, and the group id picks the
        // action.
        boolean processed = false;
        //
        // Get the currently selected list item
        int id = item.getItemId();
        if (id != -1) {
            // Adding listOffset turns the list position into a track index.
            int trackIndex = id + listOffset;
            switch (item.getGroupId()) {
                // Groups 1, 2, 3, 4 and 6 match the items that onCreateContextMenu adds.
                case 1:
                    if (ringtoneMenuEnabled) {
                        setTrackAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    // Each handled group returns true even when its feature is off, so the
                    // superclass never sees it.
                    processed = true;
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setTrackAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    processed = true;
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setTrackAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    processed = true;
                    break;
                case 4:
                    if (shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(trackIndex);
                            if (item2 != null) {
                                String nowListeningToText;
                                nowListeningToText = describeTrack(item2);
                                // Falls back to the app name when the description comes out empty.
                                if (nowListeningToText.length() == 0) {
                                    //
                                    // Use the name of the app.
                                    String appName = ActionBarHelper.getAppTitle(this, themeIndex);
                                    nowListeningToText =
                                        getString(R.string.listening_to, appName);
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
                                nowListeningToText);
                            } else {
                                Toast.makeText(this, 
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, 
                                Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    processed = true;
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(trackIndex);
                        if (item2 != null) {
                            item2.getTrackType().isLiveStream();
                            //
                            // The track info is obtained when the progress dialog is prepared.
                            pendingTrackInfoItem = item2;
                            // showDialog(3) leads to onPrepareDialog(3), which starts the
                            // background read.
                            showDialog(3);
                        }
                    }
                    processed = true;
                    break;
                // Group 11 caches a downloadable, non-live item with auto-play on, using the bound
                // cache service or, failing that, a DOWNLOAD intent; group 12 does the same with
                // auto-play off.
                case 11:
                    if (playlist != null) {
                        //
                        // Attempt to add this item to the audio cache.
                        AudioItem currentItem = playlist.getItem(trackIndex);
                        if (currentItem != null && currentItem.isCacheable() &&
                            !currentItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                //
                                // Cache the indicated item.
                                cacheService.download(currentItem.getUri(), false, true);
                            } else {
                                Intent intent =
                                    new Intent(
                                        "com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                    "com.Za.Dev.music.maroc.arabe.extra.FROM_URI", currentItem.getUri());
                                intent.putExtra(
                                    "com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    processed = true;
                    break;
                case 12:
                    if (playlist != null) {
                        //
                        // Attempt to add this item to the audio cache.
                        AudioItem currentItem = playlist.getItem(trackIndex);
                        if (currentItem != null && currentItem.isCacheable() &&
                            !currentItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                //
                                // Cache the indicated item.
                                cacheService.download(currentItem.getUri(), false, false);
                            } else {
                                Intent intent =
                                    new Intent(
                                        "com.Za.Dev.music.maroc.arabe.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                    "com.Za.Dev.music.maroc.arabe.extra.FROM_URI", currentItem.getUri());
                                intent.putExtra(
                                    "com.Za.Dev.music.maroc.arabe.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    processed = true;
                    break;
                // Cancelling a download needs the bound cache service; without it nothing happens.
                case 13:
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem currentItem = playlist.getItem(trackIndex);
                        if (currentItem != null) {
                            //
                            // Cancel caching the indicated item.
                            cacheService.cancelDownload(currentItem.getUri());
                        }
                    }
                    processed = true;
                    break;
                // Groups 14 and 15 both start the chosen track.
                case 14:
                    playTrack(trackIndex);
                    processed = true;
                    break;
                case 15:
                    playTrack(trackIndex);
                    processed = true;
                    break;
                // Pause and stop act only when the chosen track is the current one in the playlist
                // the service holds.
                case 16:
                    if ((audioService != null) && (playlist != null) &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        //
                        // Send the pause intent
                        Intent pauseIntent =
                            new Intent(
                                audioService.getPauseAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(pauseIntent);
                    }
                    processed = true;
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null) &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        //
                        // Send the stop intent
                        Intent stopIntent =
                            new Intent(
                                audioService.getStopAction(),
                                null,
                                this,
                                audioService.getClass());
                        startService(stopIntent);
                    }
                    processed = true;
                    break;
                // For the playing track, this seeks to 0 and resets its cached progress; for any
                // other track it only resets the cached progress. Both redraw the list.
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean updateRequired = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) 
                            && playlist.isCurrentIndex(trackIndex)) {
                            //
                            // Restart the current track from the beginning.
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getTrackKey(trackIndex), 0);
                            }
                            updateRequired = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getTrackKey(trackIndex), 0);
                            updateRequired = true;
                        }
                        if (updateRequired) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    processed = true;
                    break;
                // Deletes through the bound cache service, or otherwise starts the service with a
                // DELETE intent.
                case 19:
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(trackIndex);
                        if (currentItem != null) {
                            if (cacheService != null) {
                                //
                                // Delete the indicated cache item.
                                cacheService.deleteItem(currentItem.getUri());
                            } else {
                                //
                                // Start the cache service to delete the item.
                                Intent intent = new Intent(
                                    "com.Za.Dev.music.maroc.arabe.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                intent.putExtra(
                                    "com.Za.Dev.music.maroc.arabe.extra.FROM_URI",
                                        currentItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    processed = true;
                    break;
                default:
                    break;
            }
        }
        // Anything not handled above goes to the superclass.
        if (!processed) {
            processed = super.onContextItemSelected(item);
        }
        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls, wires the click handlers, applies the theme and restores saved
        // state. It then loads or expands the playlist, or builds it directly.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        /* Inflate the music controls */
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            // If the stub yields no view, it is hidden.
            View content = stub.inflate();
            if (content == null) {
                stub.setVisibility(View.GONE);
            } else {
                //
                // Set the track title color.
                TextView textView =
                    (TextView)content.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // If parseColor throws IllegalArgumentException, the title keeps the
                        // layout's colour.
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch(IllegalArgumentException ignored) {
                    }
                }
            }
        }

        ///////////////////////////////////////
        // Set up the click handlers for the play, pause, prev, and next buttons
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
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        //
        // Set the click handlers for the shuffle and repeat indicator views.
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        //////////////////////////////////////////////////////////////////
        // Set the theme and the action bar.
        if (themeIndex == -1) {
            // Only resolved while still -1.
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupHomeButton(actionBar, false,
                homeUpPolicy.shouldUseHomeAsUp(this, "gallery"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImageView = (ImageView)findViewById(R.id.background_image);
        if (backgroundImageView != null) {
            ImageLoader.loadImage(
                backgroundImageView,
                getResources(),
                R.drawable.audio64050_background_image);
        }
        View overlay = findViewById(R.id.background_frosting);
        if (overlay != null) {
            // A semi-transparent dark grey (alpha 0x7F) is laid over the background image.
            overlay.setBackgroundColor(0x7F333333);
        }

        //////////////////////////////////////
        // Check on the restored values.
        boolean gettingTrackInfo = false;
        // Brings back the track info dialog state, the status text and the refresh-menu flags
        // after recreation.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                gettingTrackInfo = true;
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
            progressOnActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        ////////////////////////////////////////////
        // Initialize the playlist
        pendingStartupSync = false;

        // While the manager is busy, its broadcast will deliver the playlist, so nothing is
        // requested here.
        if (Audio64050_PlaylistManager.isLoadingOrExpanding(this)) {
            //
            // The playlist manager is already at work; we'll receive its broadcast.
            if (savedInstanceState == null) {
                // The flags are computed only on a fresh start; after recreation, the restored
                // values are kept.
                playlistExpandable = Playlist.isExpandable(
                    this, R.array.Audio64050_track_types,
                    R.array.Audio64050_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio64050_PlaylistManager.isExpanding(this)) {
                showExpandingProgress();
            }

        } else {
            playlistExpandable = Playlist.isExpandable(
                this, 
                R.array.Audio64050_track_types, 
                R.array.Audio64050_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                //
                // Reuse a saved playlist up to a day old, unless track info is needed.
                int cutoffWaitElapsedMilliseconds = 1000*60*60*24;
                // One day is 1000*60*60*24 = 86,400,000 ms; when track info is shown or pending, 0
                // is passed as the maximum age instead.
                if (showingTrackInfo || gettingTrackInfo) {
                    cutoffWaitElapsedMilliseconds = 0;
                }
                loadPlaylist(cutoffWaitElapsedMilliseconds);
            } else {
                //
                // Build the playlist directly from the track resources.
                playlist = new PlaylistBuilder(this)
                .setPath("Audio64050/playlist_472152_503402_64050")
                .setTracks(
                    this,
                    R.array.Audio64050_track_files,
                    R.array.Audio64050_track_titles,
                    R.array.Audio64050_track_descriptions,
                    R.array.Audio64050_track_types)
                .setLoadPolicy(PlaylistLoadPolicy.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwnerClassName(this.getClass().getName())
                .build();
                // No broadcast will come for a directly built playlist, so the list is filled
                // here.
                updateListAdapter(listView);
            }
        }

        // The volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityHook.attach(this);
        Display display = ((WindowManager)getSystemService(
            Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The rotation is recorded at creation.
            displayRotationValue = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(
        ContextMenu menu, 
        View v,
        ContextMenu.ContextMenuInfo menuInfo) {
        // Items use the list position as the id and the action as the group, which
        // onContextItemSelected decodes.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        int trackIndex = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(trackIndex)) {
            AudioItem item = playlist.getItem(trackIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                //
                // No current track item to display.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item is offered only on devices with a cellular radio.
            if (ringtoneMenuEnabled && hasCellularRadio()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The view shown within the track info dialog.
     */
    private View trackInfoView;

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 is About, 2 shows track info and 3 is the progress dialog; their content is
        // filled in onPrepareDialog.
        Dialog dialog = null;
        switch(id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // Kept in a field so that onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                    .setOnCancelListener(new TrackInfoCancelListener2(this))
                    .create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling the progress dialog goes to TrackInfoProgressCancelListener.
                progress.setOnCancelListener(new TrackInfoProgressCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return(dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the share item with a ShareActionProvider, then the default menu, and keeps the
        // refresh item only when the playlist is expandable.
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        //
        // If share is enabled...
        if (shareOptionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = 
                        (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once, when the menu is created.
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Shows a spinner that was requested before this item existed.
            if (progressOnActionReady) {
                showExpandingProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels any running info task and releases the background drawables.
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Uses the same position-to-track mapping as the context menu; a negative index is
        // ignored.
        final int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            //
            // Start play on the indicated element
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem selectedMenuItem) {
        boolean processed = false;
        switch (selectedMenuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent =
                        new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(stopIntent);
                }
                processed = true;
                break;
            case R.id.refresh:
                // The list position is saved before a refresh re-expands the playlist, so the
                // scroll can be restored afterwards.
                savePlayerState();
                expandPlaylist();
                processed = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                processed = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    // Scrolls to the current track while the service plays this playlist.
                    if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        // The list row is the track index minus listOffset.
                        getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                        processed = true;
                        break;
                    }
                }
                // Reached when there is no playlist, the service holds another playlist, or the
                // current index is invalid.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            default:
                break;
        }
        // Items not handled here go to ActionBarHelper and then to the superclass.
        return processed || ActionBarHelper.handleOptionsItem(this, selectedMenuItem)
            || super.onOptionsItemSelected(selectedMenuItem);
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The list position and playback state are saved each time the activity leaves the
        // foreground.
        savePlayerState();
        // Cleared on pause; onRetainNonConfigurationInstance sets it again.
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        //
        // Set up the dialog text fields...
        if (id == 2) {
            // Dialog 2 is filled only while showingTrackInfo is set; each field's heading, line
            // and text are shown or hidden together.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    //
                    // Set the title text, using a default if one isn't given to us
                    if ((trackInfoTitle != null)
                        && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        String noTitlePlaceholder = getString(R.string.track_has_no_title);
                        titleText.setText(noTitlePlaceholder);
                    }
                }
                //
                // Handle the artist text.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText =
                    (TextView)trackInfoView.findViewById(R.id.artist_text);
                // The artist row is hidden when the text is null or empty; album, year, shoutcast
                // and description follow the same rule.
                if ((trackInfoArtist != null)
                    && (trackInfoArtist.length() > 0)) {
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
                //
                // Handle the album text.
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText =
                    (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null)
                    && (trackInfoAlbum.length() > 0)) {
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
                //
                // Handle the year text.
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText =
                    (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null)
                    && (trackInfoYear.length() > 0)) {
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
                //
                // Handle the shoutcast text.
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText =
                    (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null)
                    && (trackInfoShoutcast.length() > 0)) {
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
                //
                // Handle the description text.
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText =
                    (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null)
                    && (trackInfoDescription.length() > 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = 
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            // Posted to the scroll view's queue, so it runs after this method
                            // returns.
                            scrollView.post(new TrackInfoScrollRunnable(this, scrollView));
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
        } else if (id == 3) {
            //
            // Start the task that obtains the track information for the selected item.
            AudioItem item = pendingTrackInfoItem;
            // Live streams are read by FetchTask from the URI, assets by AssetInfoTask from an
            // opened descriptor, and other files by FileInfoTask from the path.
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    MetadataLoadedCallback2 listener = 
                        new MetadataLoadedCallback2(this, item);
                    FetchTask task = new FetchTask(listener);
                    infoTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {            
                    Mp3InfoLoadedListener listener = new Mp3InfoLoadedListener(this, item);
                    if (item.isAsset()) {
                        //
                        // Read the file from the assets.
                        AssetInfoTask task = new AssetInfoTask(listener);
                        infoTask = task;
                        try {
                            String folderFilePath = item.getUri();
                            // A dialog restored before the list reloads uses the screen's own folder.
                            String expansionFolder = playlist != null ? playlist.getFolder()
                                    : "Audio64050/playlist_472152_503402_64050";
                            // The asset path is folder/uri when the playlist has a non-empty
                            // folder; for example folder "a" and uri "b.mp3" give "a/b.mp3".
                            String assetPath = (expansionFolder != null) &&
                                !"".equals(expansionFolder)
                                ? expansionFolder + "/" + folderFilePath : folderFilePath;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch(IOException e) {
                            // If the asset can't be opened, the pending state is cleared and the
                            // error runnable is posted to the UI thread.
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new AssetOpenErrorRunnable(this, item));
                            }
                        }
                    } else {
                        FileInfoTask decoder = new FileInfoTask(listener);
                        infoTask = decoder;
                        decoder.execute(new String[]{item.getUri()});
                    }
                }
            } else if (mainHandler != null) {
                // With no pending item, a runnable reporting that there is no track info is posted
                // instead.
                mainHandler.post(new NoTrackInfoRunnable2(this));
            }
        }
    }

    /**
     * Checks the shuffle and repeat submenu items that match the saved modes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //
        // Set the shuffle mode
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem playModeItem =
                    shuffleMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ?
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (playModeItem != null) {
                    playModeItem.setChecked(true);
                }
            }
        }
        //
        // Set the repeat mode
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int resourceId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        resourceId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        resourceId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resourceId = R.id.repeat_mode_all;
                        break;
                    default:
                        resourceId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem playModeItem = repeatMenu.findItem(resourceId);
                if (playModeItem != null) {
                    playModeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        // Expandable playlists are refreshed on return: EXPANDED means expand again, SAVED means
        // reload up to a day old, and any other status does nothing.
        super.onRestart();
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status =
                Audio64050_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                //
                // Reload the saved playlist if it is less than a day old.
                int cutoffWaitElapsedMilliseconds = 1000*60*60*24;
                loadPlaylist(cutoffWaitElapsedMilliseconds);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume applies it to the list view.
        savedListState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list's saved state is applied once and then dropped.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set during a configuration change; onPause clears it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list view's own state as well as the track info fields and flags that onCreate
        // reads back.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        // A pending info item is saved so onCreate can treat the read as still in progress.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        //
        // Save the current track info scroll position.
        if (showingTrackInfo && (trackInfoView != null)) {
            // The dialog's scroll position is saved only while it is shown.
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressOnActionReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds the service once and registers the three receivers if they aren't registered yet,
        // then refreshes the seek bar.
        super.onStart();
        ActivityTracker.onStart(this);
        //
        // Make sure the action bar reflects the current theme settings...
        ActionBarHelper.applyActionBarTheme(getSupportActionBar(), themeIndex);
        playbackMode = PodcastPreferences.getPlayerType(this);

        // The bind happens once per start; playTrack sets the same flag when it binds.
        if (!serviceConnected && !this.serviceBindRequested) {
            serviceBindRequested = true;
            Intent startServiceIntent = 
                new Intent(
                    "com.Za.Dev.music.maroc.arabe.audio.action.START",
                    null, 
                    this,
                    AudioService.class);
            startServiceIntent.putExtra(
                "com.Za.Dev.music.maroc.arabe.extra.PLAYER_TYPE", 0);
            bindService(startServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            //
            // Want to know about state changes, position changes, etc.
            IntentFilter stateFilter = 
                    new IntentFilter("com.Za.Dev.music.maroc.arabe.broadcast.STATE_CHANGED");
            stateFilter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.Za.Dev.music.maroc.arabe.broadcast.ERROR");
            // CATEGORY_DEFAULT is added to all three filters.
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio64050$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, stateFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            //
            // Want to know about the set ringtone events.
            IntentFilter receiverFilter = new IntentFilter(
                "com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET");
            receiverFilter.addAction("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio64050$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, receiverFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            //
            // Want to know about when we load the playlist, when we save the playlist,
            // and when we successfully expand the playlist.
            IntentFilter playlistFilter = new IntentFilter(
                "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction(
                "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction(
                "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction(
                "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction(
                "com.Za.Dev.music.maroc.arabe.Audio64050.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio64050$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        //////////////////////////
        // Update the seek bar
        refreshSeekBar();
   }

    @Override
    protected void onStop() {
        // Saves the playlist unless the manager is busy, cancels the loading task, unbinds the
        // service and unregisters all three receivers.
        super.onStop();
        if (playlistExpandable) {
            // Skipped while the manager is saving or expanding.
            if (!Audio64050_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (loadingTask != null) {
            loadingTask.cancel(true);
            loadingTask = null;
        }
        // Unbinds a requested bind, connected or not.
        if (serviceBindRequested) {
            // A requested bind is undone whether or not the connection was made.
            unbindService(serviceConnection);
            serviceConnected = false;
            serviceBindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped; refreshSeekBar and setTrackTitle find them again.
        trackTitleView = null;
        seekBar = null;
        // Also clears any deferred spinner request.
        hideExpandingProgress();
        ActivityTracker.onStop(this);
    }

    /**
     * Overridden to do nothing and doesn't call the superclass.
     */
    @Override
    protected void onUserLeaveHint() {
    }
}
