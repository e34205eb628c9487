/*
 * Holds lookup tables that map enum ordinals to small case numbers for switches over PlayOrder,
 * PlaylistStatus, PlaybackState and RepeatMode. Each array is sized to its enum's value count, so
 * entries not set stay 0 and match no case. Each store sits in its own try, so a NoSuchFieldError
 * for one constant leaves the rest filled.
 */
package com.Za.Dev.music.maroc.arabe;

final class EnumSwitchMaps2 {
    /**
     * Example: SEQUENTIAL maps to 1 and SHUFFLE to 2 whatever their ordinals are, so reordering
     * the enum keeps switch cases intact.
     */
    static final int[] shuffleModeSwitch = new int[PlayOrder.values().length];
    static final int[] playlistErrorSwitch;
    static final int[] playerStateSwitch;
    static final int[] repeatModeSwitch;

    static {
        try {
            shuffleModeSwitch[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            shuffleModeSwitch[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        // Each array is created just before it is filled, and the static block runs once, when the
        // class is first initialized.
        playlistErrorSwitch = new int[PlaylistStatus.values().length];
        try {
            playlistErrorSwitch[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e3) {
        }
        try {
            playlistErrorSwitch[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e4) {
        }
        try {
            playlistErrorSwitch[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e5) {
        }
        playerStateSwitch = new int[PlaybackState.values().length];
        try {
            playerStateSwitch[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e6) {
        }
        try {
            playerStateSwitch[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e7) {
        }
        try {
            playerStateSwitch[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e8) {
        }
        try {
            playerStateSwitch[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e9) {
        }
        repeatModeSwitch = new int[RepeatMode.values().length];
        try {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e10) {
        }
        try {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e11) {
        }
        try {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e12) {
        }
    }
}
