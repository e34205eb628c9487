package com.Za.Dev.music.maroc.arabe;

/**
 * Indicates whether we should play in the foreground, play quietly (ducking),
 * or pause.
 */
enum FocusState 
{ 
    NoFocusNoDuck, NoFocusCanDuck, Focused
}
