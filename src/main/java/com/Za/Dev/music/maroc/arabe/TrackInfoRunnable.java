package com.Za.Dev.music.maroc.arabe;

/**
 * Fallback with title and description only; every other info field is cleared.
 */
final class TrackInfoRunnable
    implements Runnable
{

    TrackInfoRunnable(Audio64044 audio, AudioItem audioitem)
    {
        player = audio;
        item = audioitem;
    }

    public final void run()
    {
        player.removeDialog(3);
        player.trackInfoItem = null;
        // Here the task is cleared before the fields are set, unlike the tag listener.
        player.trackInfoTask = null;
        player.trackInfoTitle = item.getTitle();
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.scrollPosition = 0;
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audio64044 player;
    final AudioItem item;
}
