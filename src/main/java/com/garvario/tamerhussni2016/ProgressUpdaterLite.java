/*
 * Copies the service's position into the seek bar and the current-time label of Audio77520, then
 * reposts progressRunnable after 1000 ms while playing, so it stops on its own.
 */
package com.garvario.tamerhussni2016;

final class ProgressUpdaterLite implements Runnable
{
	ProgressUpdaterLite(Audio77520 activity)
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

				// For -1, the progress is still set to -1 while the label falls back to "0:00".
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
					// Reposting uses the activity's progressRunnable field, so this must be that
					// same instance for the loop to continue.
					this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
				}
			}
			else
			{
			}
		}
	}

	final Audio77520 activity;
}
