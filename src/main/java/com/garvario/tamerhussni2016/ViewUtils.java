package com.garvario.tamerhussni2016;

import android.view.View;

final class ViewUtils {
    /** The view under parent whose id is key, or null. */
    static View findView(View parent, int key) {
        // The search covers parent and its descendants.
        return parent.findViewById(key);
    }
}
