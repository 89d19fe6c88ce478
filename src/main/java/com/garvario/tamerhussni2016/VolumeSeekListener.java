/*
 * Handles user moves on a seek bar. It seeks the audio service when isPlayingCurrentPlaylist
 * returns true and always updates the current-time label; changes made in code arrive with
 * fromUser false and are ignored.
 */
package com.garvario.tamerhussni2016;

import android.widget.SeekBar;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio77522 activity;

    VolumeSeekListener(Audio77522 activity) {
        this.activity = activity;
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingCurrentPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            // The label follows the thumb even when no seek is made.
            this.activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }
}
