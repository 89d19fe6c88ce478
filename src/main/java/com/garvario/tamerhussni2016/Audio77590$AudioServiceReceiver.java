/*
 * Updates the activity's player screen from audio service broadcasts. State changes switch the
 * play and pause buttons, the time blink, the seek bar and the title. Position changes move the
 * seek bar and the time label. Text and error broadcasts set the track title. Every broadcast is
 * dropped unless the service is playing the activity's own playlist, so events for another
 * playlist never change this screen.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77590$AudioServiceReceiver extends BroadcastReceiver {
	final Audio77590 activity;

	public Audio77590$AudioServiceReceiver(Audio77590 activity) {
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlayingPlaylist()) {
			if ("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.garvario.tamerhussni2016.extra.STATE");
				intent.getIntExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the name of a PlaybackState constant; Enum.valueOf
				// throws for a null or unknown name.
				PlaybackState state = PlaybackState.valueOf(stateString);
				
				switch(state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// Preparing shows the pause button and a 0:00 time before any position
					// broadcast arrives.
					Audio77590.refreshPlayPause(activity, true);
					Audio77590.stopTimeBlink(activity);
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					Audio77590.showCurrentTime(activity, "0:00");
					break;
				case Stopped:
					Audio77590.resetSeekBar(activity);
					Audio77590.refreshPlayPause(activity, false);
					Audio77590.stopTimeBlink(activity);
					// After a stop the title is blanked, unless it is already showing the no-track
					// text.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					Audio77590.refreshPlayPause(activity, true);
					Audio77590.stopTimeBlink(activity);
					break;
				case Paused:
     				Audio77590.refreshPlayPause(activity, false);
                   	Audio77590.startTimeBlink(activity);
					break;
				default:
					break;
				}
				// Every state change redraws the list rows, so each row is rebuilt after the
				// service state changes.
				BaseAdapter listAdapter = (BaseAdapter) activity.getListAdapter();
				if (listAdapter != null) {
		        	listAdapter.notifyDataSetChanged();
				}
			} else if ("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED".equals(action)) {
		        if (activity.seekBar != null) {
                   int pos = intent.getIntExtra("com.garvario.tamerhussni2016.extra.SEEK_POSITION", 0);
          		   // The same integer sets the bar progress and, once formatted, the current-time
          		   // label; nothing happens if the seek bar has not been looked up yet.
          		   activity.seekBar.setProgress(pos);
           		   Audio77590.showCurrentTime(activity, Audio77590.formatTime(pos));
		        }
			} else if ("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.garvario.tamerhussni2016.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string. A real text is
				// blanked while the service is stopped and the title is not already the no-track
				// string, which matches the Stopped branch above.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					PlaybackState playbackState = activity.audioService.getState();
					if (playbackState == PlaybackState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED".equals(action)) {
				
			} else if ("com.garvario.tamerhussni2016.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
