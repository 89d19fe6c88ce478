/*
 * Applies the cache loader's LOADED, CANCELLED and ERROR broadcasts to the shared load state of
 * the service. A reply counts only when its file name equals the service's loadingFileName, so a
 * reply for a load that was replaced is dropped. On LOADED it installs the received map as the
 * live cache and records its name. It clears a matching pending switch, relays the event and then
 * resets the loading flag and name.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.garvario.tamerhussni2016.AudioCacheLoader.broadcast.LOADED".equals(action)) {

			String fileName = intent
					.getStringExtra("com.garvario.tamerhussni2016.extra.FILENAME");

			
			// A null name, or one other than the current load, leaves all loading state untouched.
			if(fileName != null && fileName.equals(service.loadingFileName)){
				
				service.loadedFileName = fileName;
				service.cacheMap = (AudioCacheMap)
						intent.getParcelableExtra("com.garvario.tamerhussni2016.extra.AUDIO_CACHE");
				
				if(fileName.equals(service.pendingFileName)){
					service.pendingFileName = "";
				}
				
				service.cacheMap.setListener(new CacheLoadListener(this));
				service.broadcastLoaded(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}
			
			
		}
		else if ("com.garvario.tamerhussni2016.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {

			String fileName = intent
					.getStringExtra("com.garvario.tamerhussni2016.extra.FILENAME");

			if(fileName != null && fileName.equals(service.loadingFileName)){
				service.broadcastCancelled(fileName);
				service.loading = false;
				service.loadingFileName = "";
			}

		}
		else if ("com.garvario.tamerhussni2016.AudioCacheLoader.broadcast.ERROR".equals(action)) {

			String fileName = intent
					.getStringExtra("com.garvario.tamerhussni2016.extra.FILENAME");
			
			if(fileName != null && fileName.equals(service.loadingFileName)){
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
			
		}
		
	}

}
