package com.Za.Dev.music.maroc.arabe;

/**
 * How AudioService plays: tracks are streamed by MediaPlayer as they are fetched.
 */
enum PlayerType
{
	STREAM
}
