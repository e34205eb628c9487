package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives set ringtone-related broadcast intents; indicates that the ringtone was
 * successfully set, or that an error occurred while trying to set the ringtone.
 */
public class Audio64050$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio64050 activity;

    /**
     * Registered in onStart and unregistered in onStop of the activity.
     */
    public Audio64050$SetRingtoneReceiver(Audio64050 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //
        // Nothing is done with these intents at the moment.
        String action = intent.getAction();
        // Both actions are matched, but neither branch does anything, so the outcome of a ringtone
        // change is shown nowhere on this screen.
        if ("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR".equals(action)) {
        }
    }

}
