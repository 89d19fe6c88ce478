// Stand-in for an advertising network's SDK, which this build does not have: it never loads or
// shows an ad, so FallbackManager's chain runs through it without effect.
package com.garvario.tamerhussni2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

final class AdNetworkGamma extends FallbackNetwork {
    @Override
    public boolean loadAd(Activity activity, ViewGroup adContainer, AdConfig adConfig) {
        return false;
    }

    @Override
    protected boolean isAvailable() {
        return false;
    }

    @Override
    protected boolean showInline(Activity activity, View container) {
        return false;
    }

    @Override
    protected int getPriority() {
        return 0;
    }
}
