package com.garvario.tamerhussni2016;

import android.view.View;

/**
 * Blinks the current-time view by alternating visibility on each run.
 */
final class BlinkRunnableLite implements Runnable
{
	BlinkRunnableLite(Audio77520 activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (this.activity.currentTimeView != null)
		{
			if (this.activity.pendingInfoFlag)
			{
				this.activity.currentTimeView.setVisibility(View.VISIBLE);
			}
			else
			{
				this.activity.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// The phase advances only while the view exists.
			this.activity.pendingInfoFlag = !this.activity.pendingInfoFlag;
		}
	}

	final Audio77520 activity;
}
