/*
 * Handles binding of the cache service for Audio77590. It stores the service, sets canResume,
 * switches the service to the cache file Audio77590_cache.dat and then starts cache syncing. On
 * disconnect, canResume goes false and the track task is cleared.
 */
package com.garvario.tamerhussni2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
	final Audio77590 audio;

	CacheServiceConnection8(final Audio77590 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		final ServiceBinder binder = (ServiceBinder) service;

		this.audio.audioCacheService = ((AudioCacheService) binder.getService());

		// canResume is set before switchCache, and cleared again on disconnect.
		this.audio.canResume = true;

		this.audio.audioCacheService.switchCache("Audio77590_cache.dat");

		this.audio.startCacheSync();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		this.audio.canResume = false;
		Audio77590.clearTrackTask(this.audio);
	}
}
