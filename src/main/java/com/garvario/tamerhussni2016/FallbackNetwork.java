package com.garvario.tamerhussni2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * One advertising network in FallbackManager's chain; the lifecycle calls do nothing unless a
 * network needs them.
 */
public abstract class FallbackNetwork {
    FallbackController fallbackController;
    /**
     * When true, the network runs as a fallback and reports back through fallbackController.
     */
    boolean fallbackMode;

    public abstract boolean loadAd(Activity activity, ViewGroup adContainer, AdConfig adConfig);

    protected abstract boolean isAvailable();

    protected abstract boolean showInline(Activity activity, View container);

    /**
     * Orders the networks in FallbackManager's chain.
     */
    protected abstract int getPriority();

    void onStart(Activity activity) {
    }

    void onPause(Activity activity) {
    }

    void onResume(Activity activity) {
    }
}
