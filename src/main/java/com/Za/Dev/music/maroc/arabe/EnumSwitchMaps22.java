package com.Za.Dev.music.maroc.arabe;

/**
 * Tables from each enum constant's ordinal to a case number 1..n, for switch statements on
 * PlayOrder, PlaylistStatus, PlaybackState and RepeatMode.
 */
final class EnumSwitchMaps22
{

    /**
     * Sized from values() at class load, so a constant added later gets a slot that stays 0 and
     * matches no case.
     */
    static final int $SwitchMap$com$Za$Dev$music$maroc$arabe$PlayOrder[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistStatus[];
    static final int $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState[];
    static final int $SwitchMap$com$Za$Dev$music$maroc$arabe$RepeatMode[];

    static 
    {
        // Each store has its own try so that a constant missing from the enum at run time, which
        // raises NoSuchFieldError, leaves only its own slot at 0 and the rest still filled.
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        // Each table is filled right after it is created; case numbers follow listing order, e.g.
        // ERROR_EXPANDING maps to 3.
        $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistStatus = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError _ex) { }
        $SwitchMap$com$Za$Dev$music$maroc$arabe$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
