/*
 * Builds four ordinal-indexed tables once, at class initialisation, that turn PlayOrder,
 * PlaylistStatus, PlaybackState and RepeatMode constants into case numbers starting at 1.
 */
package com.Za.Dev.music.maroc.arabe;

final class SwitchMaps
{
	/**
	 * Sized from values().length, so any ordinal indexes safely; an entry never assigned below
	 * stays 0, which no listed constant uses.
	 */
	static final int[] shuffleModeSwitch = new int[PlayOrder.values().length];
	static final int[] playlistErrorSwitch;
	static final int[] playerStateSwitch;
	static final int[] repeatModeSwitch;

	static
	{
		// A missing enum constant raises NoSuchFieldError here, and catching it per assignment
		// keeps the other entries.
		try
		{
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
		
		// The other three tables are created in this block, since only the shuffle table is
		// created at its declaration.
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
			// Example: RepeatMode.OFF gives 1, ONE_TRACK gives 2 and ALL_TRACKS gives 3.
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
