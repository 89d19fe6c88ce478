package com.garvario.tamerhussni2016;

import android.view.View;

/**
 * Each run flips blinkVisible, so repeated posting makes currentTimeView alternate between shown and
 * hidden.
 */
final class BlinkTask
    implements Runnable
{

    final Audio77521 audio;

    BlinkTask(Audio77521 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if(audio.currentTimeView != null)
        {
            // The current flag is applied first and then inverted, so the next run shows the
            // opposite state.
            if(audio.blinkVisible)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            audio.blinkVisible = !audio.blinkVisible;
        }
    }
}
