package com.Za.Dev.music.maroc.arabe;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio64020 owner;
    
    TrackInfoErrorRunnable(Audio64020 audio64020) {
        owner = audio64020;
    }

    @Override
    public final void run() {
        // Closes dialog 3 only; showingTrackInfo is left as it is.
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
