package com.garvario.tamerhussni2016;

import android.content.res.Resources;
import android.widget.ImageView;

final class ImageLoader {
    /** Shows the drawable resource in the view (the screens' background images). */
    static void load(ImageView imageView, Resources resources, int drawableId) {
        // The view's previous drawable is replaced.
        imageView.setImageDrawable(resources.getDrawable(drawableId));
    }
}
