package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the player service and reconciles the two playlists as soon as the service
 * is reachable.
 */
final class PlayerServiceConnection implements ServiceConnection
{
	final Audio63981 activity;
	
	PlayerServiceConnection(Audio63981 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		// The binder must be a ServiceBinder wrapping an AudioService; any other binder throws
		// ClassCastException here.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		// Marked connected before any of the updates below run.
		activity.serviceConnected = true;
		
		activity.updateSeekBar();
		
		if (activity.audioService.getState() == PlaybackState.Paused)
		{
			activity.startProgressTimer();
		}
		
		if (activity.playlist != null && activity.audioService != null)
		{
			final Playlist playlist = activity.audioService.getPlaylist();
			// An empty service playlist counts the same as none, so the activity's playlist is
			// pushed to the service.
			if (playlist == null || playlist.size() == 0)
			{
				/*
				 * No playlist found or the playlist
				 * is empty in the service so update
				 * the service with the playlist in
				 * this activity.
				 */
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio63981.autoPlayEnabled);
			}
			else if (activity.playlist.differsFrom(playlist))
			{
				/*
				 * The playlist in the service is
				 * different from the playlist in
				 * this activity so update the activity
				 * with the playlist in the service.
				 */
				activity.playlist = playlist;
				
				activity.audioService.refresh();
				activity.audioService.setAutoPlay(Audio63981.autoPlayEnabled);
				
				// The adapter may be absent; when present it is pointed at the service's playlist.
				final PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.setPlaylist(playlist);
				}
			}
			
			// The initial sync runs only when the activity holds a playlist, and is marked
			// finished right after.
			if (activity.initialSyncPending)
			{
				activity.playTrack(0);
				activity.initialSyncPending = false;
			}
		}
		
		// Runs on every connection, whether or not a playlist was reconciled.
		activity.updateShuffleIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName className)
	{
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceConnected = false;
	}
};
