/*
 * Decides once per instance whether home-as-up is enabled and caches the answer.
 */
package com.garvario.tamerhussni2016;

import android.app.Activity;

public final class UpNavigationPolicy {
    private boolean homeUpEnabled;
    private boolean homeUpResolved;

    public final boolean isHomeAsUpEnabled(Activity activity, String launcherMode) {
        // Only the first call computes the answer; later calls return the cached value whatever
        // activity and mode they pass.
        if (!this.homeUpResolved) {
            new StringBuilder("shouldUseHomeAsUp called from ").append(activity);
            // The result is true unless launcherMode is "none"; with "none" it is true only if the
            // activity has a parent activity name.
            this.homeUpEnabled = !"none".equals(launcherMode) || ActionBarHelper.getParentActivityName(activity) != null;
            this.homeUpResolved = true;
        }
        return this.homeUpEnabled;
    }
}
