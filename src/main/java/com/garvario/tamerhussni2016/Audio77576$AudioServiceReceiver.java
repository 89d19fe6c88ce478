/*
 * Passes the audio service's broadcasts on to the activity's player controls, but only while the
 * activity's playlist matches the one the service holds. A state change is parsed into a
 * PlaybackState, which sets the play and pause buttons, the seek bar, the current time and the
 * blink ticker, and the list rows are then redrawn. Position, now-playing text and error
 * broadcasts update the seek bar, the time or the title directly. The receiver works through the
 * package-visible fields and methods of the activity it was built with.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77576$AudioServiceReceiver extends BroadcastReceiver {
	final Audio77576 activity;

	public Audio77576$AudioServiceReceiver(Audio77576 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Broadcasts that arrive while the service is on a different playlist are dropped, so
		// these controls don't follow playback of a list this screen isn't showing.
		if (activity.isPlaylistPlaying()) {
			if ("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED".equals(action)) {
				PlaybackState newState;
				String text = intent.getStringExtra("com.garvario.tamerhussni2016.extra.STATE");
				intent.getIntExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
				
				// An unknown state name makes valueOf throw, and it is handled like a missing
				// extra: the broadcast is ignored and the list isn't redrawn.
				try {
					newState = text != null ? PlaybackState.valueOf(text) : null;
				} catch (IllegalArgumentException e) {
					newState = null;
				}
				if (newState == null) {
					return;
				}
				switch (newState) {
				// Playing stops the ticker that Paused started and forces the time label visible,
				// because the ticker may have left it hidden.
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTracker != null && activity.currentTimeView != null) {
						activity.progressTracker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				// Preparing a new track shows the service's now-playing text and resets the seek
				// bar and time to zero before the track's duration is known.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTracker != null && activity.currentTimeView != null) {
						activity.progressTracker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				// Paused starts the ticker, which runs until a later Playing, Preparing or Stopped
				// broadcast stops it.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressTracker != null) {
						activity.progressTracker.start();
					}
					break;
				case Stopped:
					// The seek bar is looked up again here because onStop nulls the cached
					// reference.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTracker != null && activity.currentTimeView != null) {
						// Stopped ends the blinking and shows the time, as Playing and Preparing
						// do.
						activity.progressTracker.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					
					// On stop a real title is cleared, but the no-track text is left in place.
					if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}

				// Every state that parses, including ones the switch ignores, redraws the list
				// rows.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra goes unchanged into the seek bar and, formatted, into the
				// time label; a missing extra sets both to 0.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.garvario.tamerhussni2016.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if ("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.garvario.tamerhussni2016.extra.NOW_PLAYING_TEXT");
	
				// An empty text means nothing is playing. While the service is
				// stopped, a title other than "No track" is cleared.
				if (nowPlayingText == null
					|| nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null 
							&& ! activity.statusText.equals(activity.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do when the track changes.
			} else if ("com.garvario.tamerhussni2016.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title as it was.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
