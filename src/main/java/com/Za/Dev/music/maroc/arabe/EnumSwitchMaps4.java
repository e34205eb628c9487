package com.Za.Dev.music.maroc.arabe;

/**
 * Tables from each enum constant's ordinal to a case number 1..n, for switch statements on
 * PlayOrder, PlaylistError, PlayerState and RepeatMode.
 */
final class EnumSwitchMaps4
{

    /**
     * Sized from values() at class load, so a constant added later gets a slot that stays 0 and
     * matches no case.
     */
    static final int $SwitchMap$com$Za$Dev$music$maroc$arabe$PlayOrder[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistError[];
    static final int $SwitchMap$com$Za$Dev$music$maroc$arabe$PlayerState[];
    static final int $SwitchMap$com$Za$Dev$music$maroc$arabe$RepeatMode[];

    EnumSwitchMaps4()
    {
    }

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
        $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistError = new int[PlaylistError.values().length];
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        $SwitchMap$com$Za$Dev$music$maroc$arabe$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$Za$Dev$music$maroc$arabe$PlayerState[PlayerState.Paused.ordinal()] = 4;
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
