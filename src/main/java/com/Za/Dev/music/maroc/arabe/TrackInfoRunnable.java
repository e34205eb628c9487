package com.Za.Dev.music.maroc.arabe;

/**
 * Fallback with title and location only; every other info field is cleared.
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
        Audio64044.access$4400(player);
        // Here access$5100 runs before the fields are set, unlike the tag listener.
        Audio64044.access$5100(player);
        player.infoTitle = item.getTitle();
        player.infoArtist = "";
        player.infoAlbum = "";
        player.infoGenre = "";
        player.infoStreamDetails = "";
        player.infoLocation = item.getLocation();
        Audio64044.access$4800(player);
        player.infoDialogShowing = true;
        player.showDialog(2);
    }

    final Audio64044 player;
    final AudioItem item;
}
