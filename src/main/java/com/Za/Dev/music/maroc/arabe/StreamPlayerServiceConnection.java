package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects Audio63983 to the player service and reconciles playlists once it is
 * reachable.
 */
final class StreamPlayerServiceConnection implements ServiceConnection
{
	final Audio63983 activity;
	
	StreamPlayerServiceConnection(Audio63983 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		// The binder must be a ServiceBinder holding an AudioService; anything else throws
		// ClassCastException.
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		// The flag is raised before any of the updates below.
		activity.serviceConnected = true;
		
		activity.updateSeekBar();
		
		if (activity.audioService.getState() == PlaybackState.Paused)
		{
			activity.startProgressTimer();
		}
		
		if (activity.playlist != null && activity.audioService != null)
		{
			final Playlist playlist = activity.audioService.getPlaylist();
			// A service playlist that is missing or empty is replaced with the activity's own.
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
				activity.audioService.setAutoPlay(Audio63983.autoPlayEnabled);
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
				activity.audioService.setAutoPlay(Audio63983.autoPlayEnabled);
				
				// The adapter may be missing; otherwise it is switched to the service's playlist.
				final PlaylistAdapter listAdapter = (PlaylistAdapter)activity.getListAdapter();
				if (listAdapter != null)
				{
					listAdapter.setPlaylist(playlist);
				}
			}
			
			// Initial sync needs an activity playlist and is marked finished immediately after
			// being applied.
			if (activity.initialSyncPending)
			{
				activity.playTrack(0);
				activity.initialSyncPending = false;
			}
		}
		
		// Called on every connection, reconciled or not.
		activity.updateShuffleIcon(activity.getPlaylistMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName className)
	{
		// Only the flag drops; audioService still points at the old service.
		activity.serviceConnected = false;
	}
};
