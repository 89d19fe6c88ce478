/*
 * Applies the cache saver's SAVED, CANCELLED and ERROR broadcasts to the service's save state,
 * acting only when the reported name equals savingFileName. Each outcome relays a broadcast and
 * clears the saving flag and name. It then starts loading any non-empty pendingFileName, so a
 * cache switch goes ahead whether the save succeeded, was cancelled or failed.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	public AudioCacheSaverReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();



		if ("com.garvario.tamerhussni2016.AudioCacheSaver.broadcast.SAVED".equals(action)) {

			String fileName = intent
					.getStringExtra("com.garvario.tamerhussni2016.extra.FILENAME");
			

			if(fileName != null && fileName.equals(service.savingFileName)){
				service.broadcastSaved(fileName);
				service.saving = false;
				// Clearing savingFileName lets saveCache accept this same name again, since
				// saveCache ignores a name equal to the one in flight.
				service.savingFileName = "";
				
				// pendingFileName is emptied here as well, because loadCache returns early without
				// clearing it when that name is already being loaded.
				if(service.pendingFileName != null && service.pendingFileName.length() > 0){
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
			
		} else if ("com.garvario.tamerhussni2016.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			
			String fileName = intent
					.getStringExtra("com.garvario.tamerhussni2016.extra.FILENAME");
			

			if(fileName != null && fileName.equals(service.savingFileName)){
				service.broadcastCancelled(fileName);
				service.saving = false;
				service.savingFileName = "";
				
				if(service.pendingFileName != null && service.pendingFileName.length() > 0){
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}

		} else if ("com.garvario.tamerhussni2016.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			
			String fileName = intent
					.getStringExtra("com.garvario.tamerhussni2016.extra.FILENAME");
			

			if(fileName != null && fileName.equals(service.savingFileName)){
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				
				if(service.pendingFileName != null && service.pendingFileName.length() > 0){
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}

		}

	}

	
}
