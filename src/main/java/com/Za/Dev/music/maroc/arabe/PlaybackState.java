package com.Za.Dev.music.maroc.arabe;

/**
 * Indicates the local internal player state.
 */
enum PlaybackState 
{ 
    Stopped, Preparing, Playing, Paused 
}
