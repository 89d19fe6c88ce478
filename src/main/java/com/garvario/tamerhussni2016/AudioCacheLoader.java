package com.garvario.tamerhussni2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a cache map from its file among the app's files and broadcasts LOADED with it (an empty map
 * when the file does not exist yet), or ERROR.
 */
public class AudioCacheLoader extends IntentService {

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String fileName = intent.getStringExtra("com.garvario.tamerhussni2016.extra.FILENAME");
		Intent result = new Intent("com.garvario.tamerhussni2016.AudioCacheLoader.broadcast.LOADED");
		try {
			AudioCacheMap cacheMap = new AudioCacheMap();
			// A missing file is not an error: the broadcast then carries an empty map.
			File file = getFileStreamPath(fileName);
			if (file.exists()) {
				DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
				try {
					cacheMap.readFrom(in);
				} finally {
					in.close();
				}
			}
			result.putExtra("com.garvario.tamerhussni2016.extra.AUDIO_CACHE", cacheMap);
		} catch (IOException e) {
			// An ERROR broadcast carries only the file name, never a partly read map.
			result.setAction("com.garvario.tamerhussni2016.AudioCacheLoader.broadcast.ERROR");
		}

		// The broadcast stays inside this app, and the file name tells receivers which screen's
		// map it is.
		result.setPackage(getPackageName());
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("com.garvario.tamerhussni2016.extra.FILENAME", fileName);
		sendBroadcast(result);
	}
}
