package com.garvario.tamerhussni2016;

/** Broadcasts the status changes of the service's own map. */
final class CacheMapListener implements AudioCacheListener {

	final AudioCacheService service;

	CacheMapListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String fromUri, CacheState status) {
		// Every status change of the map is broadcast, with nothing filtered out.
		service.broadcastStatusChange(fromUri, status);
	}
}
