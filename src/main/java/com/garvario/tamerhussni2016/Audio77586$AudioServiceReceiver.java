/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls: play
 * and pause buttons, seek bar, elapsed time, title text and list rows. A broadcast is acted on
 * only while the activity's playlist matches the one the service holds, so a service busy with
 * another playlist leaves this screen alone. The activity registers this receiver in onStart for
 * five actions and unregisters it in onStop, so updates arrive only while the screen is started.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77586$AudioServiceReceiver extends BroadcastReceiver {
    final Audio77586 activity;

    public Audio77586$AudioServiceReceiver(Audio77586 audio77586) {
        this.activity = audio77586;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingThisPlaylist()) {
            if ("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.garvario.tamerhussni2016.extra.STATE");
                intent.getIntExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant; valueOf throws for a null or
                // unknown string.
                switch (PlaybackState.valueOf(state)) {
                    // A new track is starting: the title is taken from the service, pause shows,
                    // any paused blink ends, and the seek bar and clock are zeroed before
                    // positions arrive.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopTimeBlink();
                        // The title is blanked on stop unless it currently shows the no-track
                        // text, so that message stays on screen.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.refreshSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopTimeBlink();
                        break;
                    // Paused is the only state that starts the elapsed-time blink; every other
                    // listed state stops it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startTimeBlink();
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after every state change, including unlisted states, so row
                // markers follow the service.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The position is in the unit the seek bar's max uses, which refreshSeekBar
                    // sets from getDuration; TimeFormatter turns it into the clock text.
                    int seekPosition = intent.getIntExtra("com.garvario.tamerhussni2016.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.garvario.tamerhussni2016.extra.NOW_PLAYING_TEXT");
                // A non-empty text is blanked when the service is stopped and the title is not the
                // no-track text, matching the Stopped case above; an empty or missing text becomes
                // the no-track string.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlaybackState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED".equals(action)
                    && "com.garvario.tamerhussni2016.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED matches no branch and changes nothing; ERROR shows its message as
                // the title, and a null message leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
