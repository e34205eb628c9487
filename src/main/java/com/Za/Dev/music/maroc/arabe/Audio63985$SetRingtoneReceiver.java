/*
 * Listens, once the screen registers it in onStart, for the ringtone service's RINGTONE_SET and
 * ERROR broadcasts; it tells the two actions apart but neither branch does anything, so the result
 * brings no toast or screen change.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast messages from the SetRingtoneService
 */
public class Audio63985$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio63985 activity;

    public Audio63985$SetRingtoneReceiver(Audio63985 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.Za.Dev.music.maroc.arabe.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.Za.Dev.music.maroc.arabe.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
