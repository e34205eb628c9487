/*
 * Loads, expands and saves a Playlist on an IntentService worker thread, one start intent at a
 * time, and reports each outcome as a broadcast. A LOAD reads a PlaylistStore file and accepts it
 * only if its timestamp is within a maximum age. An EXPAND builds a new Playlist from the current
 * one plus four string-array resources, and a SAVE writes the current playlist through a
 * PlaylistStore. The static currentPlaylist links these steps: LOAD and EXPAND replace it, while
 * EXPAND and SAVE read it, so an EXPAND or SAVE needs a playlist loaded or set beforehand. Each
 * step writes its PlaylistStatus to a field and to private SharedPreferences, which the static
 * checks read, and a CANCEL is caught in onStartCommand on the main thread so it can flag the job
 * running on the worker thread.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio63964_PlaylistManager extends IntentService
{
    /**
     * Static, so it outlives each service instance and is what getCurrentPlaylist and
     * setCurrentPlaylist share with the rest of the app; LOAD and EXPAND replace it on success,
     * and EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;

	/**
	 * The store used by the latest load or save, kept in a field so onStartCommand and onDestroy,
	 * which run on the main thread, can mark it cancelled while the worker thread uses it;
	 * volatile makes that write visible across threads.
	 */
	private volatile PlaylistStore playlistFile;
	
	/**
	 * The builder of the latest EXPAND, held for the same cross-thread cancellation as
	 * playlistFile; it stays set after its job ends, so a later LOAD also checks it.
	 */
	private volatile PlaylistBuilder expander;
	
	/**
	 * In-memory copy of the last status given to setStatus; broadcastError and the not-loaded
	 * broadcast read it, and onDestroy uses it to leave a store alone while saving.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set only by a CANCEL in onStartCommand and never cleared, so once set, every later LOAD in
	 * this instance reports CANCELLED_LOADING and every later EXPAND stops before building.
	 */
	private volatile boolean cancelled;

	public Audio63964_PlaylistManager()
	{
		// IntentService uses this name for its worker thread.
		super("Audio63964_PlaylistManager");
	}
	
	/**
	 * Returns the currently loaded {@link Playlist}
	 * @return the currently loaded {@link Playlist}
	 */
	static Playlist getCurrentPlaylist()
	{
	    return Audio63964_PlaylistManager.currentPlaylist;
	}
	
	/**
	 * Loads a {@link Playlist} stored on the device's local capacity
	 * @param filename is the name of the playlist file
	 * @param maxAge is the maximum permissible age of the file
	 * @return the loaded playlist, or <code>null</code> if the file is stale or could not be read
	 */
	private Playlist loadPlaylist( String filename, long maxAge )
	{
		Playlist playlist = null;
		
		// A fresh store on each call replaces the previous one in the field, so a cancel reaches
		// only the current load.
		playlistFile = new PlaylistStore();
		
		if ( playlistFile != null )
		{
			try
			{
				// The time is taken before loading, so the time spent reading the file does not
				// count toward its age.
				long now = System.currentTimeMillis();
				
				playlistFile.load( this, filename );
				
				// When open reports cancellation or failure without throwing, null is returned; a
				// failure is ERROR_LOADING, and the caller reports a cancellation.
				if ( ( !playlistFile.isCancelled() && !playlistFile.isFailed() ) )
				{
					// Age in milliseconds, from the store's timestamp to the start of this load.
					long age = now - playlistFile.timestamp;
					
					// A maxAge of zero or less turns the age check off; otherwise the file counts
					// as fresh only if its timestamp is not in the future and is no older than
					// maxAge. With the one-day default (86,400,000 ms), a file written two hours
					// ago has age 7,200,000 and is FRESH, and one written 25 hours ago has age
					// 90,000,000 and is STALE.
					if ( maxAge <= 0 || ( age >= 0 && age <= maxAge ) )
					{
						// The playlist is built from the store only after the age check passes, so
						// a stale file yields null.
						playlist = playlistFile.getPlaylist( this );
						
						setStatus( PlaylistStatus.FRESH );
					}
					else
					{
						setStatus( PlaylistStatus.STALE );						
					}
				}
				else if ( playlistFile.isFailed() )
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
			}
			catch ( FileNotFoundException e )
			{
				// A missing file is kept apart from other read errors, so listeners can tell
				// NOT_FOUND from ERROR_LOADING.
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		
		return playlist;
	}
	
	/**
	 * Checks this {@link ContextWrapper}'s {@link SharedPreferences}
	 * object to see if the flag has been set
	 *  
	 * @return an {@link PlaylistStatus} object - NEVER <code>null</code>
	 */
	static PlaylistStatus readStatus( ContextWrapper context )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// Reads the same private preferences file that setStatus writes, so any context of the app
		// can read the status even when the service is not running.
		SharedPreferences prefs = context.getSharedPreferences( "com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager", Context.MODE_PRIVATE );
		
		if ( ( prefs != null ) && ( prefs.contains( "STATUS" ) ) )
		{
			// The stored text must be a PlaylistStatus constant name; setStatus always writes
			// status.name(), so valueOf maps it back.
			status = PlaylistStatus.valueOf( prefs.getString( "STATUS", status.name() ) );
		}
		
		return status;
	}
	
	/**
	 * Puts the specified {@link Playlist} into this service's currentPlaylist variable
	 * @param playlist
	 */
	static void setCurrentPlaylist( Playlist playlist )
	{
	    // Replaces only the static reference; nothing is broadcast or saved.
	    currentPlaylist = playlist;
	}
	
	/**
	 * Saves the given playlist to the named file and broadcasts the result
	 * @param playlist
	 * @param filename
	 */
	private void savePlaylist( Playlist playlist, String filename )
	{
	    // A null playlist covers a SAVE, or an expand-then-save, with nothing current; a null or
	    // empty filename is also rejected before any store is created.
	    if ( playlist == null || filename == null || "".equals( filename ))
	    {
            setStatus( PlaylistStatus.ERROR_SAVING );
            
            broadcastError( filename, null );
	    }
	    else
	    {
	        // Status is SAVING before the store is built, so an onDestroy during the write does
	        // not mark the store cancelled.
	        setStatus( PlaylistStatus.SAVING );          
	            
	        playlistFile = new PlaylistStore( playlist );
	        
	        if ( playlistFile != null )
	        {
	            try
	            {
	                // Any IOException from the write goes to the catch below, which reports
	                // ERROR_SAVING instead of SAVED.
	                playlistFile.save( this, filename );
	                
	                // SAVED is stored before the broadcast, so a receiver that calls readStatus
	                // sees the final state.
	                setStatus( PlaylistStatus.SAVED );
	                
	                Intent broadcastIntent = new Intent();
	                
	                broadcastIntent.setAction( "com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.PLAYLIST_SAVED" );
	                
	                broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
	                
	                broadcastIntent.putExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", filename );
	                
	                sendBroadcast( broadcastIntent );
	            }
	            catch ( IOException e )
	            {
	                e.printStackTrace();
	                
	                setStatus( PlaylistStatus.ERROR_SAVING );
	                
	                broadcastError( filename, null );
	            }
	        }
	    }
	}
	
	/**
	 * Sets this service's status to the specified value and writes this to
	 * the {@link SharedPreferences}.
	 * @param status is an {@link PlaylistStatus} enum
	 */
	private void setStatus( PlaylistStatus status )
	{
		// The field is set first because broadcastError reads it for the STATUS extra right after
		// this call.
		this.status = status;
		
		SharedPreferences prefs = getSharedPreferences( "com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager", Context.MODE_PRIVATE );
		
		if ( prefs != null )
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if ( editor != null )
			{
				editor.putString( "STATUS", status.name() );
				
				// commit writes synchronously on the worker thread, so the value is stored before
				// any broadcast that follows.
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts an error
	 * @param filename
	 * @param playlistId
	 */
	private void broadcastError( String filename, String playlistId )
	{
        Intent broadcastIntent = new Intent();
        
        broadcastIntent.setAction( "com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.ERROR" );
        
        broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
        
        // The STATUS extra comes from the field, so callers must call setStatus before this method
        // to report the right status.
        broadcastIntent.putExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS", status.name() );
		
        if ( filename != null )
        {
            broadcastIntent.putExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", filename );
        }
        
        if ( playlistId != null )
        {
            broadcastIntent.putExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.PLAYLIST_ID", playlistId );
        }
        
        sendBroadcast( broadcastIntent );
	}
	
    /**
     * Checks to see if this service is currently expanding a {@link Playlist}.
     * @param context is the {@link Context} from which this method is being called
     * @return <code>true</code> if it is expanding, <code>false</code> if not
     */
    static boolean isExpanding( ContextWrapper context )
    {
        boolean result = false;
        
        // These checks read the persisted status, not the instance field, so they can be called
        // statically with any app context.
        PlaylistStatus status = readStatus( context );
        
        if ( status == PlaylistStatus.EXPANDING )
        {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Checks to see if this service is currently either loading or expanding
     * a {@link Playlist}.
     * @param context is the {@link Context} from which this method is being called
     * @return <code>true</code> if it is loading or expanding, <code>false</code> if not
     */
    static boolean isLoadingOrExpanding( ContextWrapper context )
    {
        boolean result = false;
        
        // True for exactly two states; any other stored value, including a missing one read as
        // UNKNOWN, gives false.
        PlaylistStatus status = readStatus( context );
        
        if ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING )
        {
            result = true;
        }
        
        return result;
    }
	
   /**
     * Checks to see if this service is currently either saving or expanding
     * a {@link Playlist}.
     * @param context is the {@link Context} from which this method is being called
     * @return <code>true</code> if it is saving or expanding, <code>false</code> if not
     */
    static boolean isSavingOrExpanding( ContextWrapper context )
    {
        boolean result = false;
        
        PlaylistStatus status = readStatus( context );
        
        if ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING )
        {
            result = true;
        }
        
        return result;
    }
	
    /* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
	    // While a save is under way the store is left to finish; in any other state, a pending or
	    // running store is marked cancelled before the service goes away.
	    if ( status != PlaylistStatus.SAVING )
	    {
	        if ( playlistFile != null )
	        {
	            if ( playlistFile.isPending() || playlistFile.isRunning() )
	            {
	                playlistFile.state = JobState.CANCELLED;
	            }
	        }
	    }
	    
        // The builder is cancelled whatever the status, so an EXPAND in progress that checks
        // afterwards ends as CANCELLED_EXPANDING.
        if ( expander != null )
        {
            if ( expander.isPending() || expander.isRunning() )
            {
                expander.cancel();
            }
        }
		
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent( Intent intent )
	{
		// IntentService runs this on its single worker thread, one intent at a time, in the order
		// the intents were started.
		if ( intent != null )
		{
			final String action = intent.getAction();
			
			if ( "com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.action.LOAD".equals( action ) )
			{
				Playlist playlist = null;
				
				// LOADING is stored before the filename is checked, so isLoadingOrExpanding
				// reports true even for a request that fails at once.
				setStatus( PlaylistStatus.LOADING );
				
				String filename = intent.getStringExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME" );
				
				// Without the extra, the maximum age is one day; a value of zero or less accepts a
				// file of any age.
				long maxAge = intent.getLongExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS );
				
				if ( filename == null || "".equals( filename ) )
				{
					setStatus( PlaylistStatus.ERROR_LOADING );
					
					broadcastError( filename, null );
				}
				else
				{
					playlist = loadPlaylist( filename, maxAge );
				
					// The load counts as cancelled if the CANCEL flag is set, the store was marked
					// cancelled, or a builder left from an earlier EXPAND is cancelled; a null
					// store or builder does not block completion.
					boolean finished = ( !cancelled ) && ( playlistFile == null || !playlistFile.isCancelled() ) && ( expander == null || !expander.isCancelled() );
					
					if ( finished )
					{
						if ( playlist != null )
						{
						    if ( playlist != null )
						    {
						        Intent broadcastIntent = new Intent();
                                
                                broadcastIntent.setAction( "com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.PLAYLIST_LOADED" );
                                
                                broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                                
                                // The loaded playlist becomes the shared current playlist before
                                // listeners are told, so a receiver can read it through
                                // getCurrentPlaylist.
                                currentPlaylist = playlist;
                                
                                broadcastIntent.putExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", filename );
                                
						        sendBroadcast( broadcastIntent );
						    }
						}
						else
						{
                            Intent broadcastIntent = new Intent();
                            
                            broadcastIntent.setAction( "com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
                            
                            broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                            
                            // The status here is whatever loadPlaylist left: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastIntent.putExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.STATUS", status.name() );
                            
                            broadcastIntent.putExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME", filename );
                            
                            sendBroadcast( broadcastIntent );
						}
					}
					else
					{
						// Overwrites whatever loadPlaylist set, since a cancelled store leaves the
						// status at LOADING.
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						
						broadcastError( filename, null );
					}
				}
			}
			else if ( "com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.action.EXPAND".equals( action ) )
			{
				boolean saveAfterExpanding = false;
				
				// EXPANDING is stored at once, so isExpanding and both combined checks report true
				// until the job ends.
				setStatus( PlaylistStatus.EXPANDING );
			
				Playlist playlist = null;
				
				// The source is read once into a local, so a setCurrentPlaylist call during the
				// build does not change which playlist is expanded.
				Playlist source = currentPlaylist;
				
				if ( source != null )
				{
				    final String playlistId = source.getId();
	                
	                // Each of the four resource IDs defaults to 0, which names no resource, so a
	                // caller must supply all four for getStringArray to succeed.
	                final int filesResId = intent.getIntExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILES_RES_ID", 0 );
	                
	                final int titlesResId = intent.getIntExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TITLES_RES_ID", 0 );
	                
	                final int descriptionsResId = intent.getIntExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0 );
	                
	                final int trackTypesResId = intent.getIntExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0 );
	                
	                final String filename = intent.getStringExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME" );
	                
	                // Only an empty filename skips reading the save flag; a missing (null)
	                // filename still reads it, and savePlaylist then reports ERROR_SAVING.
	                if ( !"".equals( filename ) )
	                {
	                    saveAfterExpanding = intent.getBooleanExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false );
	                }
                
	                // A CANCEL that arrived before this point ends the job before any resources
	                // are read.
	                if ( cancelled )
	                {
	                    setStatus( PlaylistStatus.CANCELLED_EXPANDING );
	                    
	                    broadcastError( null, source.getId() );
	                    return;
	                }
	                else if ( source != null )
	                {
	                    Resources resources = getResources();
	                    
	                    if ( resources != null )
	                    {
	                        // The new playlist keeps the source's ID and name and copies its
	                        // description; only the tracks come from the resources.
	                        expander = new PlaylistBuilder( source.getId(), source.getName() );
	                        
	                        if ( expander != null )
	                        {
	                            String[] files = resources.getStringArray( filesResId );
	                            
	                            String[] titles = resources.getStringArray( titlesResId );
	                            
	                            String[] descriptions = resources.getStringArray( descriptionsResId );
	                            
	                            String[] trackTypes = resources.getStringArray( trackTypesResId );
	                            
	                            playlist = expander.setDescription( source.getDescription() )
	                                               .addTracks( files, titles, descriptions, trackTypes )
	                                               .build();
	                        }
	                    }
	                }
                    
                    // A null builder counts as finished, but a builder cancelled by onStartCommand
                    // or onDestroy during the build turns the outcome into CANCELLED_EXPANDING,
                    // even if build returned a playlist.
                    boolean finished = ( expander == null ) || ( !expander.isCancelled() );
                    
                    if ( finished )
                    {
                        if ( playlist != null )
                        {
                            setStatus( PlaylistStatus.EXPANDED );
                            
                            if ( playlist != null )
                            {
                                Intent broadcastIntent = new Intent();
                                
                                broadcastIntent.setAction( "com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
                                
                                broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                                
                                    // The expanded playlist replaces the source as the shared
                                    // current playlist before the broadcast.
                                    currentPlaylist = playlist;
                                
                                broadcastIntent.putExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.PLAYLIST_ID", playlist.getId() );
                                
                                sendBroadcast( broadcastIntent );
                            }
                            
                            // The optional save runs after the EXPANDED broadcast and sends its
                            // own PLAYLIST_SAVED or ERROR broadcast, with status moving to SAVING
                            // and then to SAVED or ERROR_SAVING.
                            if ( saveAfterExpanding )
                            {
                                savePlaylist( playlist, filename );
                            }
                        }
                        else
                        {
                            setStatus( PlaylistStatus.ERROR_EXPANDING );
                            
                            broadcastError( null, playlistId );
                        }
                    }
                    else
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        
                        broadcastError( null, playlistId );
                    }
				}
				else
				{
					// With no current playlist there is nothing to expand, and neither a filename
					// nor an ID is known for the error broadcast.
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					
					broadcastError( null, null );
				}
			}
			else if ( "com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.action.SAVE".equals( action ) )
			{
			    // SAVE always works on the shared current playlist; the intent supplies only the
			    // target filename.
			    setStatus( PlaylistStatus.SAVING );
			    
			    Playlist playlist = currentPlaylist;
			    
    		    String filename = intent.getStringExtra( "com.Za.Dev.music.maroc.arabe.PlaylistManager.extra.FILENAME" );
    		    
    		    savePlaylist( playlist, filename );
			}
			else if ( "com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.action.CANCEL".equals( action ) )
			{
				// cancellation is handled in onStartCommand
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		if ( intent != null )
		{
			final String action = intent.getAction();
			
			if ( "com.Za.Dev.music.maroc.arabe.Audio63964.PlaylistManager.action.CANCEL".equals( action ) )
			{
				// onStartCommand runs on the main thread as the intent arrives, ahead of the
				// worker queue, so these flags reach a job that is already running.
				this.cancelled = true;
				
				if ( playlistFile != null )
				{
					playlistFile.state = JobState.CANCELLED;
				}
				
				if ( expander != null )
				{
					expander.cancel();
				}
				
				// stopSelf asks the system to stop the service, which then calls onDestroy.
				stopSelf();
			}		
		}
		
		// The CANCEL intent is still handed to IntentService and queued, but onHandleIntent does
		// nothing for it.
		return super.onStartCommand( intent, flags, startId );
	}
}
