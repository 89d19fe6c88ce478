package com.garvario.tamerhussni2016;

import android.os.Environment;

/** The cache settings. The app has no settings screen, so both cache switches are always on. */
final class AppSettings {

	/** A cached flag stays set while its file still exists. */
	static boolean isCachingEnabled() {
		return true;
	}

	/** Entries left QUEUED are handed to the downloader again. */
	static boolean isCacheQueueEnabled() {
		return true;
	}

	/** External storage, which holds the cache directory, is mounted. */
	static boolean isStorageReady() {
		// Any other state, including mounted read-only or removed, counts as not ready.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
