/*
 * Starts an animation on a view when run, holding the view only weakly, so a view collected while
 * this runnable waits is simply skipped.
 */
package com.garvario.tamerhussni2016;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class AnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public AnimationStarter(View view, Animation anim) {
        this.viewRef = new WeakReference<>(view);
        this.animation = anim;
    }

    @Override
    public final void run() {
        View view = (View) this.viewRef.get();
        Animation anim = this.animation;
        if (view != null && anim != null) {
            // Only GONE views are skipped; an INVISIBLE view still receives the animation.
            if (view.getVisibility() != View.GONE) {
                view.startAnimation(anim);
            }
        }
    }
}
