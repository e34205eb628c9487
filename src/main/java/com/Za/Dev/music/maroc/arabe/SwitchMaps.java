package com.Za.Dev.music.maroc.arabe;

/**
 * Maps each enum constant's ordinal to a fixed case number, so switch code keeps working if
 * constants are reordered or added.
 */
final class SwitchMaps
{
	/**
	 * Each table is sized from values(), so every ordinal is a valid index; constants without an
	 * entry read 0.
	 */
	static final int[] $SwitchMap$com$Za$Dev$music$maroc$arabe$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistStatus;
	static final int[] $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState;
	static final int[] $SwitchMap$com$Za$Dev$music$maroc$arabe$RepeatMode;

	static
	{
		// Each assignment has its own try: if a constant no longer exists, NoSuchFieldError is
		// swallowed, that slot stays 0 and the remaining entries still fill in.
		try
		{
			$SwitchMap$com$Za$Dev$music$maroc$arabe$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}

		try
		{
			$SwitchMap$com$Za$Dev$music$maroc$arabe$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		
		$SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistStatus = new int[PlaylistStatus.values().length];
		
		try
		{
			$SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			$SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			$SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
		
		$SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState = new int[PlaybackState.values().length];
		
		try
		{
			// Case numbers follow listing order, not ordinals: Preparing is 1 and Paused is 4
			// wherever they sit in PlaybackState.
			$SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			$SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			$SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			$SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e) {
		}
		
		$SwitchMap$com$Za$Dev$music$maroc$arabe$RepeatMode = new int[RepeatMode.values().length];
		
		try
		{
			$SwitchMap$com$Za$Dev$music$maroc$arabe$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			$SwitchMap$com$Za$Dev$music$maroc$arabe$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e) {
		}
		
		try
		{
			$SwitchMap$com$Za$Dev$music$maroc$arabe$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e) {
		}
	}
}
