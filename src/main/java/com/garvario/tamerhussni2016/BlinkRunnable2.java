/*
 * Each run flips the current-time view of an Audio77519 activity between visible and invisible. It
 * does not repost itself, so the blinking continues only while the caller keeps scheduling it.
 */
package com.garvario.tamerhussni2016;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{
	BlinkRunnable2(Audio77519 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (this.activity.currentTimeView != null)
		{
			if (this.activity.blinkVisible)
			{
				this.activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// The flag is flipped after it has been applied, so a run that starts with true shows
			// the view and the next run hides it.
			this.activity.blinkVisible = !this.activity.blinkVisible;
		}
	}

	final Audio77519 activity;
}
