/*
 * Receiver for the playlist manager service's results. A loaded or expanded playlist is taken from
 * the manager's static slot, given the stored repeat and shuffle modes, and shown in the list. It
 * is also handed to the audio service when the service has no playlist or holds the same one as
 * before. A failed load triggers an expansion, and an expansion error hides the spinner.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from PlaylistManager.
 */
public class Audio64044$PlaylistManagerReceiver extends BroadcastReceiver {
	/**
	 * Holds the activity that receives the playlist loaded or expanded by the manager.
	 */
	final Audio64044 activity;
	
	public Audio64044$PlaylistManagerReceiver(Audio64044 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Filled only in the loaded and expanded branches, and from the manager's static slot
		// rather than from the intent.
		Playlist currentPlaylist = null;
		
		if ("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Worked out before the activity's playlist is replaced, so it compares against the
			// old list. A service with no playlist also syncs.
			boolean syncWithService = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			// Read before the swap, so getRepeatMode and getPlaylistMode can fall back to the old
			// playlist only when no preferences object exists.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			
			currentPlaylist = Audio64044_PlaylistManager.getCurrentPlaylist();
			
			if (null != currentPlaylist) {
				// The stored repeat and shuffle modes override whatever the loaded playlist
				// carries.
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				
				// Re-points the service's current track into the new list when the service already
				// plays the same playlist. A service playing a different playlist keeps its own
				// list.
				activity.syncServicePlaylist(activity.playlist);
				
				// Refreshing list adapter
				activity.updateListAdapter(activity.getListView());
	    		activity.updateShuffleIndicator(activity.getPlaylistMode());
	    		activity.updateRepeatIndicator(activity.getRepeatMode());
	    		
	    		// Only the loaded branch saves straight away, writing the list with the modes it
	    		// has just been given.
	    		activity.savePlaylist();
				
	    		if (syncWithService) {
	    			// setPlaylist runs again here, so a service that had no playlist at all also
	    			// receives this one.
	    			activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.refresh();
	    		}
	    		
	    		// Only the loaded branch refreshes the seek bar and restarts the blinking for a
	    		// paused service.
	    		activity.refreshSeekBar();
	    		
	    		if (activity.audioService != null) {
			        if (activity.isPlayingThisPlaylist() &&
			        		activity.audioService.getState() == PlaybackState.Paused) {
			        	if (activity.progressAnimator != null) {
			        		activity.progressAnimator.start();
			        	}
			        	
			        }
		        }
	    		
			}
		} else if ("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		// A playlist that could not be loaded is rebuilt from the track resources.
    		activity.expandPlaylist();
    	} else if ("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		// Same decision as in the loaded branch, taken against the playlist the screen showed
    		// before the expansion arrived.
    		boolean syncWithService = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || 
					activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

			currentPlaylist = Audio64044_PlaylistManager.getCurrentPlaylist();
			
			if (null != currentPlaylist) {
				activity.playlist = currentPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				
				// Unlike the loaded branch, the expanded list is not saved here. expandPlaylist
				// already asks the manager to save after expanding.
				activity.syncServicePlaylist(activity.playlist);
				
				// Refreshing list adapter
				activity.updateListAdapter(activity.getListView());
	    		activity.updateShuffleIndicator(activity.getPlaylistMode());
	    		activity.updateRepeatIndicator(activity.getRepeatMode());
	    		
	    		if (syncWithService) {
	    			activity.audioService.setPlaylist(activity.playlist);
		        	activity.audioService.refresh();
	    		}
    		}
			
			// The spinner is hidden whether or not a playlist arrived.
			activity.hideProgressIndicator();
	    } else if ("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    		// nothing to do once the playlist has been saved
	    } else if ("com.Za.Dev.music.maroc.arabe.Audio64044.PlaylistManager.broadcast.ERROR".equals(action)) {
    		// A missing status extra leaves the spinner as it is.
    		String errorString = intent.getStringExtra("com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS");
    		
    		if (errorString != null) {
    			// The status extra must be a PlaylistStatus name. Only ERROR_EXPANDING stops the
    			// spinner.
    			PlaylistStatus status = PlaylistStatus.valueOf(errorString);
    			
    			switch (status) {
					case ERROR_EXPANDING:
			    		activity.hideProgressIndicator();
						break;
					default:
						break;
				}
    		}
    	}
	}
	
}
