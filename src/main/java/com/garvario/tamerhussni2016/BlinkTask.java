package com.garvario.tamerhussni2016;

import android.view.View;

/**
 * Each run flips blinkVisible, so repeated posting makes blinkView alternate between shown and
 * hidden.
 */
final class BlinkTask
    implements Runnable
{

    final Audio77575 audio;

    BlinkTask(Audio77575 audio1)
    {
        audio = audio1;
    }

    @Override
    public final void run()
    {
        if(audio.blinkView != null)
        {
            // The current flag is applied first and then inverted, so the next run shows the
            // opposite state.
            if(audio.blinkVisible)
                audio.blinkView.setVisibility(View.VISIBLE);
            else
                audio.blinkView.setVisibility(View.INVISIBLE);
            boolean flag;
            if(!audio.blinkVisible)
                flag = true;
            else
                flag = false;
            audio.blinkVisible = flag;
        }
    }
}
