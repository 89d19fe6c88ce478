package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio77518$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio77518 audioActivity;
	
	/**
	 * Holds the activity it updates; the activity creates one in onStart and unregisters it in
	 * onStop.
	 */
	public Audio77518$AudioServiceReceiver(Audio77518 audioActivity_)
    {
    	super();
    	audioActivity = audioActivity_;
    }
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
		String action = intent.getAction();
		
		if (audioActivity.isPlayingPlaylist())
		{
			if ("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED".equals(action))
			{
				String stateString = 
						intent.getStringExtra("com.garvario.tamerhussni2016.extra.STATE");
				intent.getIntExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
				// The state extra must be the name of a PlaybackState constant, because valueOf
				// throws for any other string and for null.
				PlaybackState state =
						PlaybackState.valueOf(stateString);
	    	    switch (state)
	    	    {
	    	    // The guard above makes isPlayingPlaylist true here, so
	    	    // updatePlayPauseButtons(true) really shows Pause; the title comes from the
	    	    // service only when one is bound.
	    	    case Preparing:
	    	    	if (audioActivity.audioService != null)
	    	    	{
						audioActivity.setTrackTitle(audioActivity.audioService.getNowPlayingText());
	    	    	}
	    	    	audioActivity.updatePlayPauseButtons(true);
					// Stop blinking the time
	    	    	audioActivity.stopTimeBlink();
	    	    	if (audioActivity.seekBar != null)
	    	    	{
	    	    		audioActivity.seekBar.setProgress(0);
	    	    	}
	        	    audioActivity.setCurrentTime("0:00");
	    	    	break;

	    	    case Stopped:
	    	    	audioActivity.resetSeekBar();
	    	    	audioActivity.updatePlayPauseButtons(false);
	    	    	// On stop, as on play, the blinking ends and the time shows, after the seek bar
	    	    	// is reset to 0:00.
	    	    	audioActivity.stopTimeBlink();
	    	    	
					// A title that is absent or already the no-track text stays as it is; any
					// other title is cleared, so a stopped player shows a blank line.
					if (audioActivity.statusText == null || 
							audioActivity.statusText.equals(audioActivity.getString(R.string.no_track)))
					{
						// Keep the "no track" text.
					}
					else
					{
						audioActivity.setTrackTitle("");
					}
		    		break;
	    	    	
	    	    case Playing:
	        		audioActivity.refreshSeekBar();
	        		audioActivity.updatePlayPauseButtons(true);
					// Stop blinking the time
	        		audioActivity.stopTimeBlink();
	    	    	break;
	    	    	
	    	    case Paused:
	    	    	audioActivity.updatePlayPauseButtons(false);
					// Blink the time while paused
	    	    	audioActivity.startTimeBlink();
	    	    	break;

	    	    default:
	    	    	break;
	        	}
	    	    
	        	// Every state change also redraws the list rows against the new state.
	        	BaseAdapter adapter = (BaseAdapter) audioActivity.getListAdapter();
	        	if (adapter != null)
	        	{
	        		adapter.notifyDataSetChanged();
	        	}
			}
			else if ("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED".equals(action))
			{
        		if (audioActivity.seekBar != null)
        		{
    				// The position goes into the same seek bar whose maximum refreshSeekBar takes
    				// from the service's duration, and TimeFormatter turns it into the time text.
    				int seekPosition = 
    						intent.getIntExtra("com.garvario.tamerhussni2016.extra.SEEK_POSITION", 0);
					audioActivity.seekBar.setProgress(seekPosition);
    				audioActivity.setCurrentTime(
    						TimeFormatter.format(seekPosition));
        		}
			}
			else if ("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlaying = intent.getStringExtra("com.garvario.tamerhussni2016.extra.NOW_PLAYING_TEXT");
				// Example: an empty text shows the no-track string; a non-empty text that arrives
				// while the service is stopped and the title was already cleared is replaced by an
				// empty one, keeping the line blank.
				if (nowPlaying == null || nowPlaying.length() == 0)
				{
					nowPlaying = audioActivity.getString(R.string.no_track);
				}
				else
				{
					if (audioActivity.audioService != null && audioActivity.audioService.getState() == PlaybackState.Stopped)
					{
						if (audioActivity.statusText != null && 
								!audioActivity.statusText.equals(audioActivity.getString(R.string.no_track)))
						{
							nowPlaying = "";
						}
					}
				}
				audioActivity.setTrackTitle(nowPlaying);
			}
			else if ("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do
			}
			else if ("com.garvario.tamerhussni2016.broadcast.ERROR".equals(action))
			{
				String message = intent.getStringExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE");
				// Without a message the current title is kept.
				if (message != null)
				{
					audioActivity.setTrackTitle(message);
				}
			}
		}
    }
}
