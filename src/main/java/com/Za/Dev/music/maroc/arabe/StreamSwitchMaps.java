package com.Za.Dev.music.maroc.arabe;

/**
 * Gives each enum constant's ordinal a fixed case number, so switch code survives reordered or
 * added constants.
 */
final class StreamSwitchMaps
{
	/**
	 * Tables are sized from values(), keeping every ordinal in range; constants without an entry
	 * read 0.
	 */
	static final int[] $SwitchMap$com$Za$Dev$music$maroc$arabe$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistStatus;
	static final int[] $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState;
	static final int[] $SwitchMap$com$Za$Dev$music$maroc$arabe$RepeatMode;

	static
	{
		// Every assignment sits in its own try: a constant that no longer exists raises
		// NoSuchFieldError, its slot stays 0 and the others still fill in.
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
			// Case numbers follow listing order, not ordinal: Preparing maps to 1 and Paused to 4
			// wherever they sit.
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
