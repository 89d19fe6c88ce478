package com.garvario.tamerhussni2016;

import android.content.DialogInterface;

final class LoadingCancelAction implements DialogInterface.OnCancelListener {
	final Audio77517 activity;

	LoadingCancelAction(Audio77517 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
        // With no task running there is nothing to cancel, so dialog 3 is left as it is.
        if (activity.infoTask != null)
        {
            // Passing true lets the running lookup be interrupted instead of running on to
            // completion.
            activity.infoTask.cancel(true);
            Audio77517.access$5100(activity);
            Audio77517.access$4400(activity);
            activity.removeDialog(0x3);
        }
    }
}
