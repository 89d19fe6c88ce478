/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls: the
 * play/pause buttons, seek bar, elapsed time, track title and list rows. It is built with the
 * activity it updates, and reads and writes that activity's package-visible fields (audioService,
 * seekBar, progressTimer, currentTimeView, statusText) directly. Each action is handled only while
 * the service holds the activity's own playlist, so broadcasts about another playlist change
 * nothing on screen. State changes reset or refresh the controls for the new state and then redraw
 * the list; position changes move the seek bar; text changes set the title; errors replace the
 * title with the message.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives playback broadcasts from the audio service.
 */
public class Audio77592$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields are updated, fixed at construction, so one receiver
     * serves exactly one activity instance.
     */
    final Audio77592 activity;

    public Audio77592$AudioServiceReceiver(Audio77592 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // False while audioService or playlist is null, or when playlist.matches rejects the
        // service's playlist, so every branch below is skipped then.
        if (activity.isPlayingCurrentPlaylist()) {
        	if ("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED".equals(action)) {
	            String stateString = intent.getStringExtra("com.garvario.tamerhussni2016.extra.STATE");
	            intent.getIntExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);

	            // What you do depends on the new state.
	            PlaybackState state = PlaybackState.valueOf(stateString);

	            // Paused starts progressTimer, and the other handled states stop it and set the
	            // time view visible again, so the view is shown whatever state the timer left it
	            // in.
	            switch (state) {
	            case Preparing:
	                if (activity.audioService != null) {
	                	activity.setTrackTitle(activity.audioService.getNowPlayingText());
		            }
	            	// True shows the pause button, but updatePlayPauseButtons ANDs it with
	            	// isPlayingCurrentPlaylist again.
	            	activity.updatePlayPauseButtons(true);
	                if (activity.progressTimer != null && activity.currentTimeView != null) {
	                	activity.progressTimer.stop();
	                    activity.currentTimeView.setVisibility(View.VISIBLE);
	                }
	                if (activity.seekBar != null) {
	                    activity.seekBar.setProgress(0);
	                }
	                activity.setCurrentTimeText("0:00");
	                break;
	            case Playing:
	                // Re-reads the duration and position from the service and, while it plays,
	                // schedules progressUpdater one second later.
	                activity.updateSeekBarState();
	            	activity.updatePlayPauseButtons(true);
	                if (activity.progressTimer != null && activity.currentTimeView != null) {
	                	activity.progressTimer.stop();
	                    activity.currentTimeView.setVisibility(View.VISIBLE);
	                }
	            	break;
	            case Paused:
	            	activity.updatePlayPauseButtons(false);
	                if (activity.progressTimer != null) {
	                	activity.progressTimer.start();
	                }
	                break;
	            case Stopped:
	                // onStop nulls seekBar, so it is looked up here to let a Stopped broadcast
	                // reset the bar even before updateSeekBarState has run again.
	                if (activity.seekBar == null) {
	                	activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	                }
	                if (activity.seekBar != null) {
	                    activity.seekBar.setProgress(0);
	                }
	                activity.setCurrentTimeText("0:00");
	            	activity.updatePlayPauseButtons(false);
	                if (activity.progressTimer != null && activity.currentTimeView != null) {
	                	activity.progressTimer.stop();
	                    activity.currentTimeView.setVisibility(View.VISIBLE);
	                }
	            	// The title is cleared only when it holds something other than the no_track
	            	// text, so a "no track" status stays on screen.
	            	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	            		activity.setTrackTitle("");
	            	}
	                break;
	            default:
	                break;
	            }

	            // Also update the rows in the ListView.
	            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	            // The rows are redrawn so each one shows the new playback state.
	            if (adapter != null) {
	            	adapter.notifyDataSetChanged();
	            }
            } else if ("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped until a seek bar is known; a missing extra reads as
                // 0 and shows the same as a reset.
                if (activity.seekBar != null) {
	            	int seekPosition = intent.getIntExtra("com.garvario.tamerhussni2016.extra.SEEK_POSITION", 0);
	                activity.seekBar.setProgress(seekPosition);
	                activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	String nowPlayingText = intent.getStringExtra("com.garvario.tamerhussni2016.extra.NOW_PLAYING_TEXT");
            	// A missing or empty text falls back to the no_track string.
            	if (nowPlayingText == null || nowPlayingText.length() == 0) {
            		nowPlayingText = activity.getString(R.string.no_track);
            	} else {
					// A non-empty text that arrives after the service has stopped blanks the
					// title, unless the title already shows no_track.
					if (activity.audioService != null && (activity.audioService.getState() == PlaybackState.Stopped)
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	            		// Clear the title once playback has stopped.
	            		nowPlayingText = "";
	            	}
            	}
            	activity.setTrackTitle(nowPlayingText);
            } else if ("com.garvario.tamerhussni2016.broadcast.ERROR".equals(action)) {
	        	// Show the error message
	        	String errorMessage = intent.getStringExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE");
	        	// A null message leaves the current title in place.
	        	if (errorMessage != null) {
	        		activity.setTrackTitle(errorMessage);
	        	}
            }
        }
    }
}
