/*
 * Receives the tag lookup result for item and removes dialog 3. It fills trackInfoTitle and the
 * tag fields, resets scrollPosition to 0 and sets showingTrackInfo. Dialog 2 is shown only after
 * all these fields are set.
 */
package com.Za.Dev.music.maroc.arabe;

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
        player.removeDialog(3);
        player.trackInfoItem = null;
        player.trackInfoTitle = item.getTitle();
        // A null result gives empty artist, album and year, so no tags from an earlier item carry
        // over.
        if(trackinfo != null)
        {
            player.trackInfoArtist = trackinfo.getArtist();
            player.trackInfoAlbum = trackinfo.getAlbum();
            player.trackInfoYear = trackinfo.getYear();
        } else
        {
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // trackInfoShoutcast is emptied so stream details from an earlier lookup are not shown
        // beside these tags.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.getDescription();
        player.scrollPosition = 0;
        player.showingTrackInfo = true;
        player.trackInfoTask = null;
        player.showDialog(2);
    }

    final Audio64044 player;
    final AudioItem item;
}
