package com.garvario.tamerhussni2016;

/**
 * One cache entry: the cached file's path, the entry's state, its saved play position and whether
 * its download finished.
 */
final class CacheItem {

	String path = "";
	CacheState state = CacheState.NONE;
	int position;
	boolean finished;

	/** The entry of a URL the cache does not hold. */
	static CacheItem empty() {
		return new CacheItem();
	}

	/**
	 * Only a finished download counts as cached; the state alone does not decide it.
	 */
	boolean isCached() {
		return finished;
	}

	CacheState getState() {
		return state;
	}
}
