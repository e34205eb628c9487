/*
 * Keeps an Audio63985 reference in a package-visible field but ignores every broadcast it
 * receives, because onReceive has an empty body.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast messages from the AudioCacheService
 */
public class Audio63985$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio63985 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
