package com.garvario.tamerhussni2016;

/**
 * The cache entries by source URL, as AudioCacheMap keeps them and AudioCacheService hands them on.
 */
interface AudioCacheStore {

	CacheItem getItem(String fromUri);

	/**
	 * This is true for any entry written so far, even one whose download has not finished.
	 */
	boolean hasItem(String fromUri);

	/** The entry's download has finished. */
	boolean isCached(String fromUri);

	String getCacheDirectory();

	void setListener(AudioCacheListener listener);

	/**
	 * AudioCacheMap ignores index and sets the status of the whole entry.
	 */
	void setItemStatusAt(String fromUri, int index, CacheState status);

	/** The saved play position of the entry. */
	void setItemPosition(String fromUri, int position);

	void setFinished(String fromUri, boolean finished);

	/**
	 * The listener given to setListener is also told of the change.
	 */
	void setStatus(String fromUri, CacheState status);

	CacheState getStatus(String fromUri);

	void setPath(String fromUri, String path);

	String getPath(String fromUri);

	/** The path in the cache directory that a download of fromUri is written to. */
	String createPath(String fromUri);

	/** The file name that fromUri ends with. */
	String getTitle(String fromUri);
}
