/*
 * Reads the player type the user chose from the preferences file named after AudioActivity.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.Context;

final class PodcastPreferences
{
	/**
	 * The player type stored in the app's preferences, STREAM when none is stored.
	 */
	static PlayerType getPlayerType(Context context)
	{
		// A stored name that matches no PlayerType constant makes valueOf throw.
		return PlayerType.valueOf(context.getSharedPreferences(
				"com.Za.Dev.music.maroc.arabe.AudioActivity", Context.MODE_PRIVATE)
				.getString("PLAYER_TYPE", PlayerType.STREAM.name()));
	}
}
