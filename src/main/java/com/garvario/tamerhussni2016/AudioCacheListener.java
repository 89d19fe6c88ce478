package com.garvario.tamerhussni2016;

/** Told by AudioCacheMap.setStatus of every status change. */
interface AudioCacheListener {

	/**
	 * This is called outside the map's lock, on the thread that changed the status.
	 */
	void onStatusChanged(String fromUri, CacheState status);
}
