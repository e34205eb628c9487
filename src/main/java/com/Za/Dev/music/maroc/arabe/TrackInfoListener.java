package com.Za.Dev.music.maroc.arabe;

/**
 * Fills the player's info fields from loaded track tags and shows dialog 2.
 */
final class TrackInfoListener
    implements TrackInfoCallback
{

    TrackInfoListener(Audio64044 audio, AudioItem audioitem)
    {
        player = audio;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown.
        player.removeDialog(3);
        Audio64044.access$4400(player);
        player.infoTitle = item.getTitle();
        // A null result gives empty artist, album and genre, so no tags from an earlier item carry
        // over.
        if(trackinfo != null)
        {
            player.infoArtist = trackinfo.getArtist();
            player.infoAlbum = trackinfo.getAlbum();
            player.infoGenre = trackinfo.getGenre();
        } else
        {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.infoGenre = "";
        }
        player.infoStreamDetails = "";
        player.infoLocation = item.getLocation();
        Audio64044.access$4800(player);
        player.infoDialogShowing = true;
        Audio64044.access$5100(player);
        player.showDialog(2);
    }

    final Audio64044 player;
    final AudioItem item;
}
