/*
 * Each table is indexed by ordinal() and holds 0 for any constant not written below, so a switch
 * built on it sends such a constant to its default branch. Every write sits in its own try that
 * swallows NoSuchFieldError. An enum missing one of these constants therefore leaves that slot 0
 * instead of failing class initialization.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Tables from each enum constant's ordinal to a case number 1..n, for switch statements on
 * PlayOrder, PlaylistStatus, PlaybackState and RepeatMode.
 */
final class EnumSwitchMaps4
{

    /**
     * Unlike the other three tables, this one is created in its declaration, which Java runs
     * before the static block, so it exists before the writes to it.
     */
    static final int shuffleModeSwitch[] = new int[PlayOrder.values().length];
    static final int playlistErrorSwitch[];
    static final int playerStateSwitch[];
    static final int repeatModeSwitch[];

    EnumSwitchMaps4()
    {
    }

    static 
    {
        try
        {
            shuffleModeSwitch[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            shuffleModeSwitch[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        // Only the three error constants get case numbers; any other PlaylistStatus value reads 0.
        playlistErrorSwitch = new int[PlaylistStatus.values().length];
        try
        {
            playlistErrorSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            playlistErrorSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            playlistErrorSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        playerStateSwitch = new int[PlaybackState.values().length];
        try
        {
            playerStateSwitch[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            playerStateSwitch[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            playerStateSwitch[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            playerStateSwitch[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError _ex) { }
        // Example: repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] yields 2, the second case.
        repeatModeSwitch = new int[RepeatMode.values().length];
        try
        {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
