package com.garvario.tamerhussni2016;

import android.app.Activity;
import android.content.Intent;

/**
 * An intent waiting to be started from its activity; ActivityDispatcher runs it.
 */
final class ActivityIntent implements Runnable {
    private final Activity activity;
    private final Intent intent;

    ActivityIntent(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // The intent always starts from the activity it was made with, whoever runs it.
        activity.startActivity(intent);
    }
}
