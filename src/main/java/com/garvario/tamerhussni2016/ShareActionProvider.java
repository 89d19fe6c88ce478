package com.garvario.tamerhussni2016;

import android.content.Context;
import android.content.Intent;

/**
 * The share item's action provider: ActionBarSherlock's, under the two names the screens call.
 */
public class ShareActionProvider extends com.actionbarsherlock.widget.ShareActionProvider {
    public ShareActionProvider(Context context) {
        super(context);
    }

    /** The file that keeps the share history. */
    public void a(String historyFileName) {
        setShareHistoryFileName(historyFileName);
    }

    /** The intent the share item sends. */
    public void a(Intent shareIntent) {
        setShareIntent(shareIntent);
    }
}
