package com.Za.Dev.music.maroc.arabe;

/**
 * Fallback with title and description only; every other info field is cleared.
 */
final class LoadedTrackInfoRunnable
    implements Runnable
{

    LoadedTrackInfoRunnable(Audio64047 audio, AudioItem audioitem)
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
        player.infoTitle = item.getTitle();
        player.infoArtist = "";
        player.infoAlbum = "";
        player.trackInfoYear = "";
        player.infoStreamDetails = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.infoDialogShowing = true;
        player.showDialog(2);
    }

    final Audio64047 player;
    final AudioItem item;
}
