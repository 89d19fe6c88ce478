/*
 * Turns broadcasts from the audio service into UI updates on Audio77520, but only while the
 * activity's list is the one the service plays (isPlaylistActive); all other broadcasts are
 * dropped. STATE_CHANGED switches on the playback state to set the buttons, time blink, seek bar
 * and title, then redraws the list so each row's state follows. POSITION_CHANGED moves the seek
 * bar and current time. NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as
 * the title. The receiver reads and calls package-private fields and methods of the activity, so
 * it must stay in the same package.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

class AudioServiceReceiver extends BroadcastReceiver {
  final Audio77520 activity;

  public AudioServiceReceiver(Audio77520 activity) {
    this.activity = activity;
  }

  @Override
	public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (activity.isPlaylistActive()) {
      if ("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED".equals(action)) {
        String stateName = intent.getStringExtra("com.garvario.tamerhussni2016.extra.STATE");
        int playerType = intent.getIntExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
        // A missing or unknown state name makes valueOf throw, so the service must send one of the
        // PlaybackState names.
        PlaybackState state = PlaybackState.valueOf(stateName);
        switch (state) {
          // Preparing shows the pause button, stops any blink and resets the time to 0:00 before
          // the new track reports positions.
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
            activity.resetProgress();
            activity.updatePlayPauseButtons(false);
            activity.stopTimeBlink();
            if (activity.statusText != null) {
              // The title is cleared unless it already shows the no_track placeholder, so that
              // placeholder survives a stop.
              if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                activity.setTrackTitle("");
              }
            }
          break;

          case Playing:
            activity.updateControls();

            activity.updatePlayPauseButtons(true);
            activity.stopTimeBlink();
          break;

          // Paused shows the play button and starts blinking the current time until Playing or
          // Preparing stops it.
          case Paused:
            activity.updatePlayPauseButtons(false);
            activity.startTimeBlink();
          break;

          default:
          break;
        }
        // Update the playlist status.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {
          int currentPosition = intent.getIntExtra("com.garvario.tamerhussni2016.extra.SEEK_POSITION", 0);
          // The position uses the same unit as the seek bar maximum, which updateControls sets
          // from the service duration.
          activity.seekBar.setProgress(currentPosition);
          activity.setCurrentTime(TimeFormatter.format(currentPosition));
        }
      } else if ("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String text = intent.getStringExtra("com.garvario.tamerhussni2016.extra.NOW_PLAYING_TEXT");
        // Empty or null text becomes the no_track placeholder; real text is blanked while the
        // service is stopped, unless the placeholder is already showing.
        if (text == null || text.length() == 0) {
          text = activity.getString(R.string.no_track);
        } else {
          if (activity.audioService != null) {
            if (activity.audioService.getState() == PlaybackState.Stopped &&
                activity.statusText != null) {
              if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                text = "";
              }
            }
          }
        }
        activity.setTrackTitle(text);
      } else if ("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED".equals(action)) {
        // Track changes need no handling here.
      } else if ("com.garvario.tamerhussni2016.broadcast.ERROR".equals(action)) {
        String errorMessage = intent.getStringExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          activity.setTrackTitle(errorMessage);
        }
      }
    }
  }
}
