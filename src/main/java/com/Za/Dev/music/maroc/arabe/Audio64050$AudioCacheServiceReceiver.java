package com.Za.Dev.music.maroc.arabe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache service-related broadcast intents.
 */
public class Audio64050$AudioCacheServiceReceiver extends BroadcastReceiver {

    /**
     * Activity to update when the audio cache service broadcasts its intents.
     */
    Audio64050 activity;

    /**
     * isCacheCheckEnabled always returns false and the result is ignored, so a broadcast changes
     * nothing here.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Audio64050.isCacheCheckEnabled();
    }
}
