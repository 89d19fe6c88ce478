/*
 * Turns playback-service broadcasts into updates of the owning Audio77521 screen. It acts only
 * while the service holds a playlist matching the screen's, so broadcasts about another playlist
 * leave the screen alone. STATE_CHANGED sets the play/pause buttons, the time blink and the seek
 * bar from the named PlaybackState, then redraws the list. POSITION_CHANGED moves the seek bar and
 * time label, and NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the track title.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77521$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Screen this receiver updates. Every branch reads its views, playlist and service reference,
	 * and onStart and onStop keep the registration within the started period.
	 */
	final Audio77521 activity;

	public Audio77521$AudioServiceReceiver(Audio77521 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// With no bound service, or with another playlist playing, every action is dropped.
		if (activity.isPlayingPlaylist())
		{
			if ("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED".equals(action))
			{
				String name = intent.getStringExtra("com.garvario.tamerhussni2016.extra.STATE");
				intent.getIntExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);

				// Enum.valueOf throws NullPointerException when the state extra is missing, and
				// IllegalArgumentException when the name is not a PlaybackState constant.
				PlaybackState state = PlaybackState.valueOf(name);
				switch (state)
				{
				// Preparing shows the pause button and resets the visible position to 0:00 before
				// any position broadcast arrives.
				case Preparing:
					if (activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio77521.setPlaying(activity, true);
					Audio77521.stopTimeBlink(activity);
					if (activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					Audio77521.showCurrentTime(activity, "0:00");
					break;
				case Stopped:
					Audio77521.resetSeekBar(activity);
					Audio77521.setPlaying(activity, false);
					// The blinking is ended here too; only the Paused case starts it.
					Audio77521.stopTimeBlink(activity);
					// The title is blanked only when it is set and is not already the no-track
					// placeholder.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					// Playing re-reads duration, position and title through updateSeekBar, which
					// also schedules the once-a-second progress update.
					Audio77521.isSeekBarRefreshEnabled();
					activity.updateSeekBar();
					Audio77521.setPlaying(activity, true);
					Audio77521.stopTimeBlink(activity);
					break;
				case Paused:
					Audio77521.setPlaying(activity, false);
					Audio77521.startTimeBlink(activity);
					break;
				default:
					break;
				}
				// The list is redrawn after any state change so that rows reflect the new playback
				// state. A null adapter is skipped.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// A missing position extra reads as 0, which moves the bar back to the start
					// and shows 0:00.
					int position = intent.getIntExtra("com.garvario.tamerhussni2016.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					Audio77521.showCurrentTime(activity, Audio77521.formatTime(position));
				}
				else
				{
					Audio77521.isSeekBarRebuildEnabled();
				}
			}
			else if ("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Audio77521.isNowPlayingTextEnabled();
				String text = intent.getStringExtra("com.garvario.tamerhussni2016.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track placeholder. A real text becomes an
				// empty title while the service is stopped and the title is not the placeholder,
				// as in the Stopped case.
				if (text == null || text.length() == 0)
				{
					text = activity.getString(R.string.no_track);
				}
				else
				{
					if ((activity.audioService != null)
							&& activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track)))
					{
						text = "";
					}
				}
				activity.setTrackTitle(text);
			}
			else if (!"com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED".equals(action)
					&& "com.garvario.tamerhussni2016.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent
						.getStringExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE");
				// A null message leaves the current title as it is.
				if (errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
