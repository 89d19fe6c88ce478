/*
 * A fallback network that does nothing: loadAd, isAvailable and showInline all return false, and
 * its priority is 0.
 */
package com.garvario.tamerhussni2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoopFallbackNetworkFour extends FallbackNetwork {

    @Override
    public final boolean loadAd(Activity activity, ViewGroup adContainer, AdConfig adConfig) {
        return false;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final boolean showInline(Activity activity, View container) {
        return false;
    }

    /**
     * FallbackManager uses this value as the id of the view to find inside the container.
     */
    @Override
    protected final int getPriority() {
        return 0;
    }
}
