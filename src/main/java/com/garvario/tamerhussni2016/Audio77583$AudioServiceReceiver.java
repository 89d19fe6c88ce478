/*
 * Turns the audio service's broadcasts into updates of the owning activity's controls: play/pause
 * buttons, seek bar, elapsed-time text and track title. Every broadcast is ignored unless the
 * activity's playlist matches the one the service holds (isPlayingPlaylist), so playback started
 * from another screen cannot overwrite this one. A state change resets or refreshes the controls
 * for the new state and then redraws the list. Position, now-playing text and error broadcasts
 * each touch only the seek bar, the time text or the title. The receiver keeps the activity given
 * to its constructor and reads and writes that activity's package-visible fields directly.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio77583$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * The activity whose views and service reference each broadcast updates; set once in the
	 * constructor.
	 */
	final Audio77583 activity;
	
	public Audio77583$AudioServiceReceiver(Audio77583 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Audio77583 activity = (Audio77583)this.activity;

		String action = intent.getAction();
		PlaybackState state = null;
		// Checked once per broadcast; when false, every action falls through with no effect.
		boolean bPlaylist = activity.isPlayingPlaylist();

		if (bPlaylist) {
			// --------------------------------------------------------------
			// State changed
			// --------------------------------------------------------------
			if ("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.garvario.tamerhussni2016.extra.STATE");
				intent.getIntExtra(
						"com.garvario.tamerhussni2016.extra.PLAYER_TYPE",
						0);
				// Enum valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the extra is missing, so the sender must always
				// include a valid PlaybackState name.
				state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Stopped:
					// onStop clears the cached seek bar, so it is looked up again here before
					// being reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					// Stopping the ticker and forcing the time view visible means a time view left
					// hidden during Paused comes back in every non-paused state.
					if (activity.progressTicker != null && activity.timeCurrentView != null) {
						activity.progressTicker
								.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// Clear the title unless it shows "no track"
					if (activity.statusText != null
							&& !activity.statusText
									.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Preparing:
					// The title comes straight from the service so the new track's name shows
					// while it is still preparing.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.timeCurrentView != null) {
						activity.progressTicker
								.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");
					break;
				case Playing:
					// updateSeekBar sets max and progress from the service and, while it plays,
					// schedules the position updater one second later.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.timeCurrentView != null) {
						activity.progressTicker
								.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused is the only state that starts the ticker; Stopped, Preparing and
					// Playing all stop it.
					if (activity.progressTicker != null)
						activity.progressTicker
								.start();
					break;
				default:
					break;
				}
				// Redraws the rows after every state change, including states handled by the
				// default branch.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// --------------------------------------------------------------
				// Playback position was changed
				// --------------------------------------------------------------
			} else if ("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED"
					.equals(action)) {
				// Nothing is shown when the seek bar has not been found yet; the position is used
				// both as the bar's progress and, formatted, as the elapsed-time text.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra(
							"com.garvario.tamerhussni2016.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter
							.format(position));
				}

				// --------------------------------------------------------------
				// Now playing text changed
				// --------------------------------------------------------------
			} else if ("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String displayText = intent
						.getStringExtra("com.garvario.tamerhussni2016.extra.NOW_PLAYING_TEXT");

				// Replace empty result with "No track" text message
				if (displayText == null || displayText.length() == 0) {
					displayText = activity.getString(R.string.no_track);
				} else {
					// When playback is stopped, clear the text unless the
					// title shows "no track"
					if (activity.audioService != null) {
						// The broadcast carries no state, so the service is asked directly.
						state = activity.audioService
								.getState();
						if (state == PlaybackState.Stopped &&
								activity.statusText != null &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							displayText = "";
						}
					}
				}
				activity.setTrackTitle(displayText);

				// --------------------------------------------------------------
				// Current track has changed
				// --------------------------------------------------------------
			} else if ("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Nothing to do

				// --------------------------------------------------------------
				// An error happened
				// --------------------------------------------------------------
			} else if ("com.garvario.tamerhussni2016.broadcast.ERROR"
					.equals(action)) {
				String messageText = intent
						.getStringExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE");
				// A missing message leaves the current title unchanged.
				if (messageText != null) {
					activity.setTrackTitle(messageText);
				}
			}
		}
	}
}
