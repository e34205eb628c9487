package com.Za.Dev.music.maroc.arabe;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
    final Audio64020 owner;
    
    CancelTaskDialogListener(Audio64020 audio64020) {
        owner = audio64020;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no loader, cancelling does nothing, and dialog 3 stays as it is.
        if (owner.trackInfoLoader != null) {
            // Stop the running track info lookup.
            owner.trackInfoLoader.cancel(true);
            owner.trackInfoLoader = null;
            owner.trackInfoItem = null;
            owner.removeDialog(3);
        }
    }
}
