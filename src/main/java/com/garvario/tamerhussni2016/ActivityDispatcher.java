/*
 * Forwards each screen's lifecycle to the ad fallback layer. onCreate resets the fallback index
 * and loads a fallback into the screen's layout, and onStart, onResume and onPause go to static
 * FallbackManager hooks. The stop, destroy, restart and back handlers do nothing. dispatch ignores
 * its activity and just runs the intent.
 */
package com.garvario.tamerhussni2016;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Receives every screen's lifecycle events and its content layout, hands them to the ad fallback
 * layer, and starts the intents that IntentLauncher dispatches.
 */
final class ActivityDispatcher {
    private static final ActivityDispatcher instance = new ActivityDispatcher();
    /**
     * One static instance, so every screen shares its fallback index.
     */
    private static final FallbackManager fallbackManager = new FallbackManager();

    static ActivityDispatcher getInstance() {
        return instance;
    }

    static void dispatch(Activity activity, ActivityIntent activityIntent) {
        activityIntent.run();
    }

    static void onCreate(Activity activity, LinearLayout contentLayout) {
        // Resetting before loading means the load never starts from an index that an earlier
        // screen left behind.
        fallbackManager.resetFallbackIndex();
        fallbackManager.loadNextFallback(activity, contentLayout);
    }

    static void onStart(Activity activity) {
        FallbackManager.notifyStart(activity);
    }

    static void onResume(Activity activity) {
        FallbackManager.notifyResume(activity);
    }

    static void onPause(Activity activity) {
        FallbackManager.notifyPause(activity);
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onRestart() {
    }

    static void onBackPressed(Activity activity) {
    }
}
