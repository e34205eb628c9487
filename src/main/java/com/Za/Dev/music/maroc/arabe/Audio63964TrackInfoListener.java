/*
 * Receives the tag lookup result for Audio63964 and turns it into the info dialog's state. It
 * closes dialog 3 and drops infoItem. It takes the title and description from the item and the
 * artist, album and year from the result. Finally it resets the scroll, clears trackInfoTask and
 * shows dialog 2.
 */
package com.Za.Dev.music.maroc.arabe;

/**
 * Callback for a completed track-info lookup on Audio63964. It fills the player's trackInfo fields
 * and then opens dialog 2.
 */
final class Audio63964TrackInfoListener
    implements TrackInfoCallback
{

    Audio63964TrackInfoListener(Audio63964 audio63964, AudioItem audioitem)
    {
        player = audio63964;
        track = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed first so it is gone before dialog 2 opens.
        player.removeDialog(3);
        player.infoItem = null;
        player.trackInfoTitle = track.getTitle();
        // A null result blanks artist, album and year, so the dialog never shows values left over
        // from an earlier track.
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
        // Shoutcast text is always blanked here, and the scroll returns to 0 so the dialog opens
        // at the top of its text.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = track.getDescription();
        player.trackInfoScrollY = 0;
        // Set before showDialog(2), so the flag is already true while the dialog is up.
        player.showingTrackInfo = true;
        // The task is cleared only after every field is filled, just before dialog 2 opens.
        player.trackInfoTask = null;
        player.showDialog(2);
    }

    final Audio63964 player;
    final AudioItem track;
}
