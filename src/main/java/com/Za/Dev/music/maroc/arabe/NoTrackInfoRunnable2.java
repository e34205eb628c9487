/*
 * Dismisses Audio64050's dialog 3 and shows a long toast saying the track info could not be
 * fetched.
 */
package com.Za.Dev.music.maroc.arabe;

import android.widget.Toast;

final class NoTrackInfoRunnable2 implements Runnable {
    final Audio64050 owner;
    
    NoTrackInfoRunnable2(Audio64050 audio64050) {
        owner = audio64050;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
