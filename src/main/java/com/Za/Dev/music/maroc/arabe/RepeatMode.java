/*
 * Repeat choices for a playlist: none, the current track, or the whole list.
 */
package com.Za.Dev.music.maroc.arabe;

enum RepeatMode
{
	OFF, ONE_TRACK, ALL_TRACKS
}
