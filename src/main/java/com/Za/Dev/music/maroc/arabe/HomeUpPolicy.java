/*
 * Decides once whether home acts as up and caches it, ignoring later arguments: any preference but
 * "none" gives true; "none" gives true only if the activity has a parent name.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.Activity;

public final class HomeUpPolicy {
    private boolean resolved;
    private boolean useHomeAsUp;

    public final boolean shouldUseHomeAsUp(Activity activity, String homePreference) {
        if (!this.resolved) {
            boolean result;
            if (!"none".equals(homePreference)) {
                result = true;
            } else {
                result = ActionBarHelper.getParentName(activity) != null;
            }
            this.useHomeAsUp = result;
            this.resolved = true;
        }
        return this.useHomeAsUp;
    }
}
