/*
 * Handles a finished tag lookup for Audio63965. It closes dialog 3, clears trackInfoItem, fills
 * the info fields from the item and the result, clears infoTask and shows dialog 2. The pending
 * item and the task use different field names here than on Audio63964.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Same handling as Audio63964TrackInfoListener, applied to Audio63965.
 */
final class Audio63965TrackInfoListener
    implements TrackInfoCallback
{

    Audio63965TrackInfoListener(Audio63965 audio63965, AudioItem audioitem)
    {
        player = audio63965;
        track = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        player.trackInfoItem = null;
        player.trackInfoTitle = track.getTitle();
        // A null result blanks artist, album and year instead of keeping old values.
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
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        // Scroll goes back to 0 so the dialog opens at the top of the new text.
        player.trackInfoScrollY = 0;
        // Set before showDialog(2), so the flag is already true while the dialog is up.
        player.showingTrackInfo = true;
        player.infoTask = null;
        player.showDialog(2);
    }

    final Audio63965 player;
    final AudioItem track;
}
