/*
 * Updates the activity's player controls from audio service broadcasts. State changes drive the
 * play and pause buttons, the blinking time ticker, the seek bar and the title. Position
 * broadcasts move the seek bar, and now-playing text and error broadcasts set the title.
 * Everything is skipped unless the service holds a playlist whose items match the activity's, so
 * broadcasts about another playlist leave this screen alone. The activity registers this receiver
 * in onStart and unregisters it in onStop.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77524$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * The activity whose fields and static helpers every broadcast updates; it is fixed at
	 * construction.
	 */
	final Audio77524	activity;

	/**
	 * Constructor.
	 * 
	 * @param anActivity
	 */
	public Audio77524$AudioServiceReceiver(Audio77524 anActivity) {
		activity = anActivity;
	}

	@Override
	public void onReceive(Context context,
			Intent intent) {
		String action = intent.getAction();

		if (activity.isPlaylistPlaying()) {
			if ("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED"
					.equals(action)) {
				String stateName = intent
						.getStringExtra("com.garvario.tamerhussni2016.extra.STATE");
				intent.getIntExtra(
						"com.garvario.tamerhussni2016.extra.PLAYER_TYPE",
						0);
				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant, and NullPointerException when the STATE extra is absent.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
					case Preparing:
						// Set the track title.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// Update the pause / play buttons.
						Audio77524.updatePlayPauseButtonsFor(activity, true);

						// Stop blinking the current time.
						Audio77524.stopTicker(activity);

						// Start the seek bar with no progress
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						Audio77524.setCurrentTimeFor(activity, "0:00");
						break;
					case Stopped:
						// Reset the seek bar, current time and play / pause
						// buttons
						Audio77524.resetSeekBar(activity);
						Audio77524.updatePlayPauseButtonsFor(activity, false);
						Audio77524.stopTicker(activity);

						// Clear the track title
						if (activity.statusText != null && !activity.statusText
								.equals(activity
										.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						Audio77524.debugEnabled();
						activity.updateSeekBar();
						Audio77524.updatePlayPauseButtonsFor(activity, true);
						Audio77524.stopTicker(activity);
						break;
					case Paused:
						// Update the pause / play buttons
						Audio77524.updatePlayPauseButtonsFor(activity, false);

						// Start blinking the current time.
						Audio77524.startTicker(activity);
						break;
					default:
						break;
				}
				// Repaints the list after every state change so the rows can reflect the new state
				// of the current track.
				BaseAdapter baseAdapter = (BaseAdapter) activity.getListAdapter();
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			} else if ("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					// The same value is the seek bar progress and, formatted, the current time, so
					// it must share units with the maximum that updateSeekBar takes from the
					// service's duration.
					int progress = intent
							.getIntExtra(
									"com.garvario.tamerhussni2016.extra.SEEK_POSITION",
									0);
					activity.seekBar.setProgress(progress);
					Audio77524.setCurrentTimeFor(activity, Audio77524.formatTime(progress));
				} else {
					Audio77524.seekLoggingEnabled();
				}
			} else if ("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				Audio77524.textLoggingEnabled();
				String nowPlayingText = intent
						.getStringExtra("com.garvario.tamerhussni2016.extra.NOW_PLAYING_TEXT");
				// A null or empty text becomes the no-track message; a non-empty text while the
				// service is stopped becomes an empty title, unless the title already reads
				// no-track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService
						.getState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText
							.equals(activity
									.getString(R.string.no_track))) {
						nowPlayingText = "";
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED"
					.equals(action)) {
			} else if ("com.garvario.tamerhussni2016.broadcast.ERROR"
					.equals(action)) {
				// Get the error message.
				String msg = intent
						.getStringExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE");
				// A message that is absent leaves the current title in place.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}

}
