/*
 * Callers asking isEnabled always get false.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Stand-in for the app's analytics service, which can't be had here: it is never enabled.
 */
final class Analytics
{
	static boolean isEnabled()
	{
		return false;
	}
}
