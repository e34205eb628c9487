package com.Za.Dev.music.maroc.arabe;

/**
 * Shows track info from the AudioItem alone, with no lookup: only the title and description are
 * filled in.
 */
final class ShowTrackInfoRunnable
    implements Runnable
{

    ShowTrackInfoRunnable(Audio63964 audio63964, AudioItem audioitem)
    {
        player = audio63964;
        track = audioitem;
    }

    @Override
    public final void run()
    {
        player.removeDialog(3);
        player.infoItem = null;
        player.trackInfoTask = null;
        player.trackInfoTitle = track.getTitle();
        // Artist, album, year and stream text are blanked, so dialog 2 shows nothing from a
        // previous track.
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        player.trackInfoScrollY = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audio63964 player;
    final AudioItem track;
}
