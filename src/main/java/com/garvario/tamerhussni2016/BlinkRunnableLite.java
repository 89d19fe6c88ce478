/*
 * Each run flips the timeCurrent view of an Audio77520 activity between visible and invisible. It
 * does not repost itself, so the blinking lasts only while the caller keeps scheduling it.
 */
package com.garvario.tamerhussni2016;

import android.view.View;

final class BlinkRunnableLite implements Runnable
{
	BlinkRunnableLite(Audio77520 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (this.activity.timeCurrent != null)
		{
			if (this.activity.blinkVisible)
			{
				this.activity.timeCurrent.setVisibility(View.VISIBLE);
			}
			else
			{
				this.activity.timeCurrent.setVisibility(View.INVISIBLE);
			}

			// The flag is flipped after use, so when it starts true, runs go visible, invisible,
			// visible, and so on.
			this.activity.blinkVisible = !this.activity.blinkVisible;
		}
	}

	final Audio77520 activity;
}
