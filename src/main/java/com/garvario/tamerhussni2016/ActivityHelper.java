package com.garvario.tamerhussni2016;

import android.app.Activity;

/**
 * A shared static hook that every screen calls.
 */
final class ActivityHelper {
    /** The hook each screen calls at the end of onCreate; this app adds nothing there. */
    static void init(Activity activity) {
    }
}
