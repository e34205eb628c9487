/*
 * Keeps one MediaPlayer for the service's whole life, resets it before each track, and moves
 * through Stopped, Preparing, Playing and Paused, broadcasting every change. playCurrent chooses
 * the data source by track kind: assets are opened at once, other files go through FileInfoTask,
 * and live streams are resolved on a background thread whose answer comes back on the main-thread
 * handler. Status readings, retries and progress ticks are all posted on that one handler, so stop
 * and playCurrent cancel them before they touch the player. The cache service is bound at creation
 * and is only consulted to find downloaded tracks.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plays the playlist a screen hands it. Screens bind it to read its state and start it with the
 * play, pause, stop, previous and next actions; it tells them what happens through broadcasts.
 * A bundled track plays from the assets, a downloaded one from the cache, a live stream once its
 * URL is resolved, and any other track from its file or URL.
 */
public class AudioService extends Service implements AudioFocusListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private static final String ACTION_PLAY = "com.Za.Dev.music.maroc.arabe.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.Za.Dev.music.maroc.arabe.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.Za.Dev.music.maroc.arabe.audio.action.STOP";
	private static final String ACTION_PREVIOUS = "com.Za.Dev.music.maroc.arabe.audio.action.PREVIOUS";
	private static final String ACTION_NEXT = "com.Za.Dev.music.maroc.arabe.audio.action.NEXT";
	private static final String EXTRA = "com.Za.Dev.music.maroc.arabe.extra.";
	private static final String BROADCAST = "com.Za.Dev.music.maroc.arabe.broadcast.";
	private static final int NOTIFICATION_ID = 1;

	/** How often a live stream's status is read again. */
	static final long WIFI_DELAY = 30000;
	static final long MOBILE_DELAY = 60000;
	/** How long a resolved stream may take to start playing before it is tried again. */
	static final long WIFI_MIN_WAIT = 15000;
	static final long MOBILE_MIN_WAIT = 20000;
	static final long WIFI_MAX_WAIT = 30000;
	static final long MOBILE_MAX_WAIT = 60000;
	static final int WIFI_MAX_ATTEMPTS = 5;
	static final int MOBILE_MAX_ATTEMPTS = 3;

	/**
	 * Created on the thread that creates the service, the main thread, so posted runnables and
	 * resolve results run there, in turn with the player callbacks.
	 */
	final Handler handler = new Handler();
	/**
	 * Created in onCreate, reused for every track through reset, and released only in onDestroy.
	 */
	MediaPlayer player;
	PlaybackState state = PlaybackState.Stopped;
	/**
	 * Stays set after stop, so isIdle is true only before the first track is played.
	 */
	AudioItem currentItem;
	/** Played when a stream's status names no URL; no playlist names one yet. */
	AudioItem fallbackTrack;
	/** Tries the current live stream again. */
	Runnable retryRunnable;
	/**
	 * Reset to 0 for each new track by playCurrent.
	 */
	int retryCount;
	/**
	 * Cleared for each new track; prepareUrl sets it before a retry.
	 */
	boolean playbackFailed;
	AudioCacheService cacheService;
	boolean cacheServiceBound;

	private final AudioCacheServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
	private final StreamStatusRunnable statusRunnable = new StreamStatusRunnable(this);
	/**
	 * Calls broadcastPosition on each tick; setState stops it for every state other than Playing.
	 */
	private final ProgressTicker2 progressTicker = new ProgressTicker2(this::broadcastPosition);
	private AudioFocusHelper focusHelper;
	private FocusState focusState = FocusState.NoFocusNoDuck;
	private Playlist playlist;
	/**
	 * Used when there is no playlist, and pushed into the current playlist by setRepeatMode.
	 */
	private RepeatMode repeatMode = RepeatMode.OFF;
	/** Resume when focus comes back: set when a focus loss paused playback. */
	private boolean autoPlay;
	/**
	 * True only between onPrepared and the next resetPlayer or error; it guards every call that
	 * needs a loaded track: duration, position and seeking.
	 */
	private boolean prepared;
	/**
	 * The song named by the stream status, or "" when there is none; cleared for each track.
	 */
	private String streamTitle = "";

	@Override
	public void onCreate()
	{
		super.onCreate();
		player = new MediaPlayer();
		// STREAM_MUSIC puts playback on the music volume stream.
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		focusHelper = new AudioFocusHelper(this, this);
		// BIND_AUTO_CREATE creates the cache service if needed; cacheService stays null until the
		// connection reports back, which is why playCurrent checks it for null.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// A new binder for each bind; screens reach this service through its getService.
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A restarted service can be handed a null intent, and then nothing is done.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_PLAY.equals(action)) {
			// -1 means no track was named.
			int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
			// Resumes instead of restarting when paused and either no index was given or the index
			// names the paused track by id. Example: paused on item 2, PLAY with index 2 resumes,
			// and PLAY with index 3 starts track 3 from the beginning.
			if (state == PlaybackState.Paused && (index == -1 || (playlist != null
					&& playlist.isValidIndex(index) && currentItem.isSame(playlist.getItem(index))))) {
				resume();
			} else if (playlist != null && playlist.isValidIndex(index)) {
				playlist.setCurrentIndex(index);
				playCurrent();
			} else if (playlist != null && playlist.isValidIndex(playlist.getCurrentIndex())) {
				playCurrent();
			}
		} else if (ACTION_PAUSE.equals(action)) {
			// Only a Playing track is paused; a track still Preparing goes on loading.
			if (isPlaying()) {
				player.pause();
				setState(PlaybackState.Paused);
			}
		} else if (ACTION_STOP.equals(action)) {
			stop();
		} else if (ACTION_PREVIOUS.equals(action)) {
			// Only a non-empty playlist is required; the move itself is not checked.
			if (playlist != null && playlist.size() > 0) {
				playlist.moveToPrevious();
				playCurrent();
			}
		} else if (ACTION_NEXT.equals(action)) {
			// Plays only when the playlist reports a next track for a manual skip.
			if (playlist != null && playlist.moveToNext(AdvanceReason.MANUAL)) {
				playCurrent();
			}
		}
		// The system does not restart the service after killing it unless intents are still
		// pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy()
	{
		// stop cancels the pending status and retry runnables and resets the player before the
		// player is released.
		stop();
		player.release();
		unbindService(cacheConnection);
		super.onDestroy();
	}

	// ===============================================
	// = What the screens call

	Playlist getPlaylist()
	{
		return playlist;
	}

	/**
	 * This only stores the playlist; callers follow it with refresh, as AudioServiceConnection4
	 * does.
	 */
	void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 * Takes up the playlist just set: it shows the player's state on its rows and plays with the
	 * service's repeat mode.
	 */
	void refresh()
	{
		if (playlist != null) {
			playlist.setPlaybackState(state);
		}
	}

	/**
	 * Whether playback paused by a focus loss resumes by itself when focus comes back. A screen
	 * that acts on the player takes it over, and turns this off.
	 */
	void setAutoPlay(boolean autoPlay)
	{
		this.autoPlay = autoPlay;
	}

	PlaybackState getState()
	{
		return state;
	}

	boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}

	boolean isPaused()
	{
		return state == PlaybackState.Paused;
	}

	boolean isStopped()
	{
		return state == PlaybackState.Stopped;
	}

	/** Nothing has been played since the service started. */
	boolean isIdle()
	{
		return state == PlaybackState.Stopped && currentItem == null;
	}

	/** A track is loaded, so its duration and position are known. */
	boolean isPrepared()
	{
		return prepared;
	}

	boolean isStreaming()
	{
		return currentItem != null && currentItem.getTrackType().isLiveStream();
	}

	AudioItem getCurrentItem()
	{
		return currentItem;
	}

	/**
	 * The current track's title, with the song a live stream says it plays; "" with no track.
	 */
	String getNowPlayingText()
	{
		if (currentItem == null) {
			return "";
		}
		// Example: title "Radio" with stream title "Song" gives "Radio - Song".
		if (streamTitle.length() > 0) {
			return currentItem.getTitle() + " - " + streamTitle;
		}
		return currentItem.getTitle();
	}

	/** In milliseconds; -1 when not known. */
	int getDuration()
	{
		return prepared ? player.getDuration() : -1;
	}

	int getPosition()
	{
		return prepared ? player.getCurrentPosition() : -1;
	}

	void seekTo(int position)
	{
		if (prepared) {
			player.seekTo(position);
			// Broadcasts at once, so screens show the new position without waiting for the next
			// tick.
			broadcastPosition();
		}
	}

	RepeatMode getRepeatMode()
	{
		// A playlist's own mode takes precedence; the field only covers the case with no playlist.
		return playlist != null ? playlist.getRepeatMode() : repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode)
	{
		this.repeatMode = repeatMode;
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	PlayOrder getPlayOrder()
	{
		// Without a playlist the order is reported as SEQUENTIAL.
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	String getPlayAction()
	{
		// Screens build their start intents from these getters, so the action strings stay private
		// here.
		return ACTION_PLAY;
	}

	String getPauseAction()
	{
		return ACTION_PAUSE;
	}

	String getStopAction()
	{
		return ACTION_STOP;
	}

	String getPreviousAction()
	{
		return ACTION_PREVIOUS;
	}

	String getNextAction()
	{
		return ACTION_NEXT;
	}

	// ===============================================
	// = Playing

	/**
	 * Plays the playlist's current track from the start.
	 */
	private void playCurrent()
	{
		// Everything left over from the previous track is cancelled first, so a late status
		// reading or retry cannot act on the new one.
		cancelPendingRefresh();
		clearPendingRetry();
		progressTicker.stop();
		// Callers make sure a playlist is set and has a current track before calling.
		currentItem = playlist.getCurrentItem();
		streamTitle = "";
		retryCount = 0;
		playbackFailed = false;
		// The reset comes before setState(Preparing), so prepared is already false while the new
		// track loads.
		resetPlayer();
		setState(PlaybackState.Preparing);
		notifyItemChanged(currentItem);
		sendBroadcast(broadcast("TRACK_CHANGED"));
		updateNotification();
		String uri = currentItem.getUri();
		if (currentItem.isAsset()) {
			try {
				// The asset path is the playlist's folder plus the track's uri: folder "songs" and
				// uri "a.mp3" open "songs/a.mp3".
				AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + uri);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// The descriptor may be closed once setDataSource has returned.
				fd.close();
				player.prepareAsync();
			} catch (IOException e) {
				postError(getString(R.string.error_accessing_audio_file));
			}
		} else if (currentItem.getTrackType().isLiveStream()) {
			// Kept so that scheduleRetry can post it and clearPendingRetry can cancel it.
			retryRunnable = new PrepareUrlRunnable(this, uri);
			resolve(uri);
		} else {
			// For a downloaded track, FileInfoTask is given the cache path instead of the uri.
			if (cacheService != null && cacheService.isCached(uri)) {
				uri = cacheService.getPath(uri);
			}
			new FileInfoTask(new ServiceTrackInfoListener(this)).execute(uri);
		}
	}

	/**
	 * Looks up where the live stream at url plays from, off the main thread, and hands the answer
	 * to ServiceResolveListener on it.
	 */
	private void resolve(final String url)
	{
		final ServiceResolveListener listener = new ServiceResolveListener(this);
		// The network request runs on a new thread, because HttpURLConnection must not run on the
		// main thread; the result is posted back through handler.
		new Thread(() -> {
			String original = "";
			String resolved = "";
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// The 15-second connect and read limits cap how long one try can hang.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				try {
					String type = connection.getContentType();
					// A direct audio stream keeps its url as original and leaves resolved empty.
					if (type != null && type.startsWith("audio/")) {
						original = url;
					} else {
						// A list: M3U lines, or PLS "FileN=" entries; the first entry plays.
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
						// Stops at the first http or https line. Example: a PLS line "File1="
						// followed by an http URL keeps just the URL, and M3U comment lines
						// starting with "#" never match.
						for (String line = reader.readLine(); line != null && resolved.length() == 0; line = reader.readLine()) {
							line = line.trim();
							// indexOf > 0 requires some text before the '='.
							if (line.startsWith("File") && line.indexOf('=') > 0) {
								line = line.substring(line.indexOf('=') + 1);
							}
							if (line.startsWith("http://") || line.startsWith("https://")) {
								resolved = line;
							}
						}
					}
				} finally {
					connection.disconnect();
				}
			} catch (IOException e) {
				// Neither answers: the listener counts a failed try.
			}
			final String originalUrl = original;
			final String resolvedUrl = resolved;
			// Both strings are "" when the request failed or no entry matched; the listener always
			// runs on the main thread.
			handler.post(() -> listener.onResolved(originalUrl, resolvedUrl));
		}).start();
	}

	/**
	 * Tries the live stream at url again, unless it has started playing in the meantime. A stream
	 * that fails after this try is reported as failed.
	 */
	void prepareUrl(String url)
	{
		// A retry that arrives after the stream has started is dropped.
		if (isPlaying() || isPaused()) {
			return;
		}
		playbackFailed = true;
		resetPlayer();
		setState(PlaybackState.Preparing);
		resolve(url);
	}

	void playUrl(String url)
	{
		// Reset first, because MediaPlayer accepts setDataSource only from its idle state.
		resetPlayer();
		try {
			player.setDataSource(url);
			player.prepareAsync();
		} catch (IOException e) {
			postError(getString(R.string.error_accessing_audio_file));
		} catch (IllegalArgumentException e) {
			postError(getString(R.string.error_accessing_audio_file));
		}
	}

	void onResolveFinished()
	{
		// Acts only while still Preparing, so a result that arrives after a stop or pause is
		// ignored; it plays whatever currentItem is at that moment.
		if (state == PlaybackState.Preparing && currentItem != null) {
			handler.post(new PlayUrlRunnable(this, currentItem.getUri()));
		}
	}

	void onTrackInfoFinished()
	{
		if (state == PlaybackState.Preparing && currentItem != null) {
			playUrl(currentItem.getUri());
		}
	}

	/**
	 * The stream failed: it plays from its playlist URL again on the next try.
	 */
	void fixAudioItem()
	{
		if (playlist != null && playlist.getCurrentItem() != null) {
			// Replaces currentItem with the playlist's own item at the current position.
			currentItem = playlist.getCurrentItem();
		}
	}

	private void resume()
	{
		// Playback starts even if focus is refused; focusState changes only when focus is granted.
		if (focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			focusState = FocusState.Focused;
		}
		player.start();
		setState(PlaybackState.Playing);
		startProgressTicker();
	}

	private void stop()
	{
		// Cancels posted work, resets the player, gives up focus and removes the notification;
		// currentItem and the playlist are kept.
		cancelPendingRefresh();
		clearPendingRetry();
		progressTicker.stop();
		resetPlayer();
		focusHelper.abandonFocus();
		focusState = FocusState.NoFocusNoDuck;
		setState(PlaybackState.Stopped);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
	}

	private void resetPlayer()
	{
		// prepared is cleared first, so getDuration and getPosition return -1 from here on.
		prepared = false;
		player.reset();
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// As in resume, playback starts whether or not focus is granted.
		prepared = true;
		if (focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
			focusState = FocusState.Focused;
		}
		player.start();
		setState(PlaybackState.Playing);
		startProgressTicker();
		// Status polling begins only once a live stream is actually playing.
		if (isStreaming()) {
			checkStreamStatus();
		}
	}

	/**
	 * The playlist says what follows a finished track; after the last one the player stops.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// AUTOMATIC tells the playlist the track ended by itself, unlike MANUAL from ACTION_NEXT.
		if (playlist != null && playlist.moveToNext(AdvanceReason.AUTOMATIC)) {
			playCurrent();
		} else {
			stop();
		}
	}

	/**
	 * A live stream's status tells whether to try it again; any other track has failed.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		prepared = false;
		if (isStreaming()) {
			new FetchTask(new MetadataErrorListener(this)).execute(currentItem.getUri());
		} else {
			postError(getString(R.string.error_accessing_audio_file));
		}
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	/**
	 * Stops playing and tells the screens why.
	 */
	void postError(String message)
	{
		// stop runs first, so the Stopped STATE_CHANGED broadcast goes out before ERROR.
		stop();
		Intent intent = broadcast("ERROR");
		intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
		sendBroadcast(intent);
	}

	// ===============================================
	// = Audio focus

	@Override
	public void onFocusGained()
	{
		focusState = FocusState.Focused;
		// Puts the volume back to full after ducking.
		player.setVolume(1.0f, 1.0f);
		if (autoPlay && isPaused()) {
			// Cleared before resuming, so a later focus gain does not resume a second time.
			autoPlay = false;
			resume();
		}
	}

	/**
	 * Another app plays: a short interruption only lowers the volume, any other pauses playback
	 * until focus comes back.
	 */
	@Override
	public void onFocusLost(boolean canDuck)
	{
		if (canDuck) {
			focusState = FocusState.NoFocusCanDuck;
			// 0.2 is the ducked volume; onFocusGained sets it back to 1.0.
			player.setVolume(0.2f, 0.2f);
		} else {
			focusState = FocusState.NoFocusNoDuck;
			// Overwritten on every full loss: true only when this loss paused playback.
			autoPlay = isPlaying();
			if (autoPlay) {
				player.pause();
				setState(PlaybackState.Paused);
			}
		}
	}

	// ===============================================
	// = Live stream status and retries

	/**
	 * Reads the live stream's status: MetadataRefreshListener keeps its URL and schedules the next
	 * reading, and the song it names goes into the now-playing text.
	 */
	void checkStreamStatus()
	{
		// No reading is made once the current track is no longer a live stream.
		if (!isStreaming()) {
			return;
		}
		final MetadataRefreshListener listener = new MetadataRefreshListener(this);
		new FetchTask(metadata -> {
			// The text is broadcast again only when the song title changes; a null reading keeps
			// the last title.
			if (metadata != null && !streamTitle.equals(metadata.getSongTitle())) {
				streamTitle = metadata.getSongTitle();
				notifyItemChanged(currentItem);
			}
			// The listener is called for every reading, null included.
			listener.onMetadata(metadata);
		}).execute(currentItem.getUri());
	}

	void scheduleRefresh(String id, long delayMs)
	{
		// A schedule made for a track that is no longer current is dropped: an id from track A
		// does nothing once track B plays.
		if (currentItem != null && currentItem.getId().equals(id)) {
			handler.postDelayed(statusRunnable, delayMs);
		}
	}

	void cancelPendingRefresh()
	{
		handler.removeCallbacks(statusRunnable);
	}

	void scheduleRetry(String id, long delayMs)
	{
		// The same id check applies to retries, and retryRunnable must exist; only live streams
		// set one.
		if (retryRunnable != null && currentItem != null && currentItem.getId().equals(id)) {
			handler.postDelayed(retryRunnable, delayMs);
		}
	}

	void clearPendingRetry()
	{
		if (retryRunnable != null) {
			handler.removeCallbacks(retryRunnable);
		}
	}

	// ===============================================
	// = Telling the screens

	void startProgressTicker()
	{
		progressTicker.start();
	}

	private void broadcastPosition()
	{
		// A tick that arrives after a reset broadcasts nothing.
		if (prepared) {
			Intent intent = broadcast("POSITION_CHANGED");
			intent.putExtra(EXTRA + "SEEK_POSITION", player.getCurrentPosition());
			sendBroadcast(intent);
		}
	}

	private void setState(PlaybackState state)
	{
		// The field is set first, so refresh and the broadcast both see the new state.
		this.state = state;
		refresh();
		// The ticker is stopped for every state but Playing; starting it again is left to the
		// callers.
		if (state != PlaybackState.Playing) {
			progressTicker.stop();
		}
		Intent intent = broadcast("STATE_CHANGED");
		intent.putExtra(EXTRA + "STATE", state.name());
		sendBroadcast(intent);
	}

	AudioItem currentItemSnapshot()
	{
		return currentItem;
	}

	void notifyItemChanged(AudioItem item)
	{
		Intent intent = broadcast("NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", getNowPlayingText());
		sendBroadcast(intent);
	}

	/**
	 * Shows what plays in the notification area; a tap opens the screen that plays it.
	 */
	void updateNotification()
	{
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O a notification needs a channel; creating the same channel again on each
		// update is allowed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel("playback",
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, "playback");
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.ic_launcher_icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getNowPlayingText())
				.setOngoing(true);
		// Only a playlist that names its owning screen's class gets a tap action; an empty name
		// leaves none.
		if (playlist != null && playlist.ownerClassName.length() > 0) {
			Intent open = new Intent().setClassName(this, playlist.ownerClassName);
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(NOTIFICATION_ID, builder.build());
	}

	private Intent broadcast(String name)
	{
		Intent intent = new Intent(BROADCAST + name);
		// Each action is the BROADCAST prefix plus a name such as STATE_CHANGED, and every
		// broadcast carries CATEGORY_DEFAULT.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}
}
