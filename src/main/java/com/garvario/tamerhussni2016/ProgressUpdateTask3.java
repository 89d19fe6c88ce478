/*
 * Copies the playback service's position to the seek bar and the current-time text. While the
 * service is playing it posts the activity's progressUpdater again after 1000 ms, so the refresh
 * loop stops once playback stops. It does nothing without a service or a seek bar.
 */
package com.garvario.tamerhussni2016;

final class ProgressUpdateTask3
    implements Runnable
{

    final Audio77521 audio;

    @Override
    public final void run()
    {
        if(audio.audioService != null)
            if(audio.seekBar != null)
            {
                int position = audio.audioService.getPosition();
                // A position of -1 is shown as "0:00", though the bar itself is still given -1.
                if(position != -1)
                {
                    audio.seekBar.setProgress(position);
                    Audio77521.showCurrentTime(audio, Audio77521.formatTime(position));
                } else
                {
                    audio.seekBar.setProgress(position);
                    Audio77521.showCurrentTime(audio, "0:00");
                }
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            } else
            {
            }
    }

    ProgressUpdateTask3(Audio77521 audio)
    {
        this.audio = audio;
    }
}
