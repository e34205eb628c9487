package com.Za.Dev.music.maroc.arabe;

/**
 * The player type the screens read from the preferences: tracks stream as they are fetched.
 */
enum PlayerType
{
	STREAM
}
