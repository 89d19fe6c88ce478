package com.garvario.tamerhussni2016;

import android.app.Activity;
import android.view.View;

/** What a network reports back to when it runs as a fallback. */
interface FallbackController {
    void resetFallbackIndex();

    /**
     * A network calls this to hand the container on to the next fallback.
     */
    void loadNextFallback(Activity activity, View parentContainer);
}
