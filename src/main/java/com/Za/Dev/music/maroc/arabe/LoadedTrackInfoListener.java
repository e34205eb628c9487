/*
 * Receives the tag lookup result for item and removes dialog 3. It fills the player's info fields
 * from the item and the tags, resets trackInfoScrollY to 0 and marks infoDialogShowing. Dialog 2
 * is shown only after all these fields are set.
 */
package com.Za.Dev.music.maroc.arabe;

final class LoadedTrackInfoListener
    implements TrackInfoCallback
{

    LoadedTrackInfoListener(Audio64047 audio, AudioItem audioitem)
    {
        player = audio;
        item = audioitem;
    }

    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        player.trackInfoItem = null;
        player.infoTitle = item.getTitle();
        // A null result gives empty artist, album and year, so no tags from an earlier item carry
        // over.
        if(trackinfo != null)
        {
            player.infoArtist = trackinfo.getArtist();
            player.infoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else
        {
            player.infoArtist = "";
            player.infoAlbum = "";
            player.trackInfoYear = "";
        }
        // infoStreamDetails is emptied so stream details from an earlier lookup are not shown with
        // these tags.
        player.infoStreamDetails = "";
        player.trackInfoDescription = item.getDescription();
        player.trackInfoScrollY = 0;
        player.infoDialogShowing = true;
        player.trackInfoTask = null;
        player.showDialog(2);
    }

    final Audio64047 player;
    final AudioItem item;
}
