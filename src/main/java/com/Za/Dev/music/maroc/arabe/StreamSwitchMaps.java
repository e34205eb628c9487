/*
 * Holds four lookup tables, indexed by enum ordinal, that map each PlayOrder, PlaylistStatus,
 * PlaybackState and RepeatMode constant to a small case number. The tables are filled once, when
 * the class is first initialised.
 */
package com.Za.Dev.music.maroc.arabe;

final class StreamSwitchMaps
{
	/**
	 * The arrays are sized by values().length, so every ordinal is a valid index; constants not
	 * set below keep 0.
	 */
	static final int[] shuffleModeSwitch = new int[PlayOrder.values().length];
	static final int[] playlistErrorSwitch;
	static final int[] playerStateSwitch;
	static final int[] repeatModeSwitch;

	static
	{
		try
		{
			// Each assignment sits in its own try, so a NoSuchFieldError for one missing constant
			// leaves only that entry at 0 and the rest still filled.
			shuffleModeSwitch[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}

		try
		{
			shuffleModeSwitch[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		
		playlistErrorSwitch = new int[PlaylistStatus.values().length];
		
		try
		{
			playlistErrorSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			playlistErrorSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			playlistErrorSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
		
		playerStateSwitch = new int[PlaybackState.values().length];
		
		try
		{
			playerStateSwitch[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			playerStateSwitch[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			playerStateSwitch[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			// Example: Paused maps to 4, so playerStateSwitch[Paused.ordinal()] reads 4.
			playerStateSwitch[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) {
		}
		
		repeatModeSwitch = new int[RepeatMode.values().length];
		
		try
		{
			repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
	}
}
