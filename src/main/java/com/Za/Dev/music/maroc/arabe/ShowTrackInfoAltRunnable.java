/*
 * Closes dialog 3, drops the pending track-info lookup, and fills the track-info fields from the
 * given track before opening dialog 2. The station text, artist, album and year are blanked so
 * nothing from an earlier lookup shows, and the scroll offset goes back to the top.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Shows track info from the AudioItem alone: only the title and description are filled in.
 */
final class ShowTrackInfoAltRunnable
    implements Runnable
{

    ShowTrackInfoAltRunnable(Audio63965 audio63965, AudioItem audioitem)
    {
        player = audio63965;
        track = audioitem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.trackInfoItem = null;
        player.infoTask = null;
        player.trackInfoTitle = track.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audio63965 player;
    final AudioItem track;
}
