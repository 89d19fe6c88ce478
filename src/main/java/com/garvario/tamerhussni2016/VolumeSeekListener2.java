/*
 * For Audio77523, turns a user move of a seek bar into seekTo on the audio service when
 * isPlayingCurrentPlaylist allows it, and writes the formatted position to the time label either
 * way. Changes with fromUser false, or with no service, do nothing.
 */
package com.garvario.tamerhussni2016;

import android.widget.SeekBar;

final class VolumeSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio77523 activity;

    VolumeSeekListener2(Audio77523 audio77523) {
        this.activity = audio77523;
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
            this.activity.setCurrentTime(Audio77523.formatTime(progress));
        }
    }
}
