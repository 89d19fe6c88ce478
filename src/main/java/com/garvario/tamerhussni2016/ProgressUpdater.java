/*
 * Copies the service's playback position into the seek bar and the time label, then reposts itself
 * every 1000 ms while playing, so updates stop once playback is no longer playing.
 */
package com.garvario.tamerhussni2016;

final class ProgressUpdater implements Runnable
{
	ProgressUpdater(Audio77519 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (this.activity.audioService != null)
		{
			if (this.activity.seekBar != null)
			{
				int position = this.activity.audioService.getPosition();

				// A position of -1 is still passed to setProgress, but the label shows "0:00"
				// instead of a formatted time.
				if (position != -1)
				{
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime(TimeFormatter.format(position));
				}
				else
				{
					this.activity.seekBar.setProgress(position);
					this.activity.setCurrentTime("0:00");
				}

				if (this.activity.audioService.isPlaying())
				{
					// With no seek bar, nothing is updated and nothing is reposted.
					this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
				}
			}
			else
			{
			}
		}
	}

	final Audio77519 activity;
}
