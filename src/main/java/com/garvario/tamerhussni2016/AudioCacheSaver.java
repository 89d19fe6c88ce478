/*
 * Runs on the IntentService worker thread. It takes the map and file name from the intent and
 * writes the file in writeTo's format. It then reports SAVED or ERROR by a broadcast limited to
 * this package that carries the file name.
 */
package com.garvario.tamerhussni2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Writes the cache map it is sent to its file among the app's files; broadcasts SAVED or ERROR. */
public class AudioCacheSaver extends IntentService {

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String fileName = intent.getStringExtra("com.garvario.tamerhussni2016.extra.FILENAME");
		AudioCacheMap cacheMap = intent.getParcelableExtra("com.garvario.tamerhussni2016.extra.AUDIO_CACHE");
		String event = "SAVED";
		try {
			// MODE_PRIVATE replaces the file's earlier content. Closing in finally flushes the
			// buffer on success and releases the file on failure.
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
			try {
				cacheMap.writeTo(out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			event = "ERROR";
		}

		// The event makes the action end in SAVED or ERROR. The file name lets a receiver tell
		// which cache file the result is for.
		Intent result = new Intent("com.garvario.tamerhussni2016.AudioCacheSaver.broadcast." + event);
		result.setPackage(getPackageName());
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.garvario.tamerhussni2016.extra.FILENAME", fileName);
		sendBroadcast(result);
	}
}
