package com.garvario.tamerhussni2016;

/** Broadcasts the status changes of a map the loader has brought in. */
final class CacheLoadListener implements AudioCacheListener {

	final AudioCacheLoaderReceiver receiver;

	CacheLoadListener(AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState status) {
		// Goes through the receiver's service, so a loaded map broadcasts the same way as the
		// service's own map.
		receiver.service.broadcastStatusChange(fromUri, status);
	}
}
