/*
 * Turns playback broadcasts from the audio service into changes on the Audio77522 screen: seek
 * bar, elapsed time, play/pause buttons, track title and list rows. A broadcast is ignored unless
 * the activity's playlist matches the service's, so playback of another list does not touch this
 * screen. onStart registers the receiver for five actions and onStop unregisters it. All work goes
 * through the activity's package-visible fields and methods, which are null-checked because the
 * views and the service may be absent.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

// Broadcast receiver for state change notifications from the Service.
public class Audio77522$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor; every change the receiver makes goes through this activity.
     */
    final Audio77522 activity;

    public Audio77522$AudioServiceReceiver(Audio77522 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // Only handle broadcasts while this activity's playlist is the one in use.
        if (activity.isPlayingCurrentPlaylist()) {

            if ("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED".equals(action)) {

                String changeState = intent.getStringExtra("com.garvario.tamerhussni2016.extra.STATE");
                intent.getIntExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is null or is not the name of a PlaybackState
                // constant.
                PlaybackState state = PlaybackState.valueOf(changeState);

                switch (state) {

                case Stopped:
                {
                    activity.resetSeekBar();

                    // Update buttons.
                    activity.updatePlayPauseButtons(false);

                    // Stopped, Preparing and Playing each stop the ticker that the Paused case
                    // starts, then set the elapsed time VISIBLE, so any visibility the ticker left
                    // behind is undone.
                    if (activity.progressTicker != null && activity.currentTimeView != null) {
                        activity.progressTicker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    // The title is blanked unless it already shows the no_track string, so that
                    // message survives a stop.
                    if (activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                }
                break;

                case Preparing:
                {
                    // Preparing shows the service's now-playing text and puts the bar at 0 and the
                    // time at 0:00 before any position arrives.
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    // Update buttons.
                    activity.updatePlayPauseButtons(true);

                    if (activity.progressTicker != null && activity.currentTimeView != null) {
                        activity.progressTicker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setCurrentTimeText("0:00");
                }
                break;

                case Playing:
                {
                    // Refresh the seekbar.
                    activity.updateSeekBar();

                    // Update buttons.
                    activity.updatePlayPauseButtons(true);

                    if (activity.progressTicker != null && activity.currentTimeView != null) {
                        activity.progressTicker.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                }
                break;

                case Paused:
                {
                    // Update buttons.
                    activity.updatePlayPauseButtons(false);

                    // Paused is the only state that starts the ticker; the play button shows
                    // because updatePlayPauseButtons receives false.
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
                break;
                }

                // Redraw the list adapter with the latest play/pause/current/next song.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // Runs for any state value, whether or not the switch names it; the adapter is
                // null until updateListView first sets one.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED".equals(action)) {

                if (activity.seekBar != null) {

                    // The same value is used as seek-bar progress and as TimeFormatter input, so
                    // it shares the unit of the bar's max, which updateSeekBar sets from
                    // getDuration.
                    int currentPosition = intent.getIntExtra("com.garvario.tamerhussni2016.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(currentPosition);
                    activity.setCurrentTimeText(TimeFormatter.format(currentPosition));
                }

            } else if ("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String nowPlayingText = intent.getStringExtra("com.garvario.tamerhussni2016.extra.NOW_PLAYING_TEXT");
                // Worked cases: a null or empty text gives no_track; a text that arrives while the
                // service is Stopped and the title is not already no_track gives an empty title;
                // otherwise the text is shown as sent.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = activity.getString(R.string.no_track);
                } else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    // Keep the title cleared while playback is stopped.
                    nowPlayingText = "";
                }

                // Notify user.
                activity.setTrackTitle(nowPlayingText);

            } else if ("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED".equals(action)) {

                // Track changes need no update here.

            } else if ("com.garvario.tamerhussni2016.broadcast.ERROR".equals(action)) {

                String messageText = intent.getStringExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE");
                // Only a non-null message replaces the title; an ERROR broadcast without the extra
                // leaves the title as it is.
                if (messageText != null) {

                    // Notify user.
                    activity.setTrackTitle(messageText);
                }
            }
        }
    }
}
