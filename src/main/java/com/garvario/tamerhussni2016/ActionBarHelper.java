package com.garvario.tamerhussni2016;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The action bar work every screen shares: its title, its theme, Up and the About item.
 */
final class ActionBarHelper {

    /** The screen's own title, shown when nothing plays. */
    static String getAppTitle(Activity activity, int theme) {
        // The theme argument is not read; a null activity title becomes an empty string.
        CharSequence title = activity.getTitle();
        return title != null ? title.toString() : "";
    }

    /** The theme the activity runs with. */
    static int getThemeStyle(Context context) {
        return context.getApplicationInfo().theme;
    }

    /**
     * Both flags are set on every call, so passing false turns the logo or the Up arrow off.
     */
    static void configure(ActionBar actionBar, boolean useLogo, boolean homeAsUp) {
        actionBar.setDisplayUseLogoEnabled(useLogo);
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * The activity title is copied first, then applyStyle makes it visible.
     */
    static void applyTheme(Activity activity, ActionBar actionBar, int theme) {
        actionBar.setTitle(activity.getTitle());
        applyStyle(actionBar, theme);
    }

    static void applyStyle(ActionBar actionBar, int theme) {
        // A null action bar is skipped; otherwise the title is shown.
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
    }

    /** Up goes to the parent screen and About opens dialog 0; other items are left to the caller. */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = NavUtils.getParentActivityIntent(activity);
            // With no parent named in the manifest, returning false leaves Up to the caller.
            if (intent == null) {
                return false;
            }
            NavUtils.navigateUpTo(activity, intent);
            return true;
        }
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }

    /** The parent named in the manifest's PARENT_ACTIVITY meta-data, or null. */
    static String getParentActivityName(Activity activity) {
        return NavUtils.getParentActivityName(activity);
    }
}
