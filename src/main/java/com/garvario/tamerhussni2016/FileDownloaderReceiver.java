/*
 * Turns FileDownloader broadcasts into cache state changes for the owning service. Each event is
 * keyed by its FROM_URI extra and is ignored when that is null, empty or not an item in the
 * service's map. DOWNLOADING and DOWNLOADED set the item's status and are relayed as the service's
 * own broadcasts with the target path. DOWNLOADED also marks the item finished and passes on the
 * autoplay flag. CANCELLED only changes the status, while ERROR sets the ERROR status and sends an
 * error broadcast.
 */
package com.garvario.tamerhussni2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	
	public FileDownloaderReceiver(AudioCacheService service) {
		super();
		this.service = service;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();

		if ("com.garvario.tamerhussni2016.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

			String fromUri = intent.getStringExtra("com.garvario.tamerhussni2016.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0) {

				// service.cacheMap is used without a null check; this holds up because onDestroy
				// unregisters this receiver before it nulls the map.
				if (service.cacheMap.hasItem(fromUri)) {
					
					String toPath = intent
							.getStringExtra("com.garvario.tamerhussni2016.extra.TO_PATH");
					
					service.cacheMap.setStatus(fromUri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromUri, toPath);
				}
			}
		}
		
		// This is a separate if rather than an else-if, but the action strings differ, so at most
		// one branch runs per broadcast.
		if ("com.garvario.tamerhussni2016.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

			String fromUri = intent.getStringExtra("com.garvario.tamerhussni2016.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0) {

				if (service.cacheMap.hasItem(fromUri)) {
					
					String toPath = intent
							.getStringExtra("com.garvario.tamerhussni2016.extra.TO_PATH");
					service.cacheMap.setFinished(fromUri, true);
					service.cacheMap.setStatus(fromUri, CacheState.DOWNLOADED);
					
					boolean autoplay = intent.getBooleanExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
					
					service.broadcastDownloaded(fromUri, toPath, autoplay);
				}
			}



		} else if ("com.garvario.tamerhussni2016.FileDownloader.broadcast.CANCELLED".equals(action)) {

			String fromUri = intent.getStringExtra("com.garvario.tamerhussni2016.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {

				if (service.cacheMap.hasItem(fromUri)) {
					
					service.cacheMap
							.setStatus(fromUri, CacheState.CANCELLED);
					
				}
				
			}

		} else if ("com.garvario.tamerhussni2016.FileDownloader.broadcast.ERROR".equals(action)) {

			String fromUri = intent.getStringExtra("com.garvario.tamerhussni2016.extra.FROM_URI");

			if (fromUri != null && fromUri.length() > 0) {
				
				if (service.cacheMap.hasItem(fromUri)) {
					
					service.cacheMap.setStatus(fromUri, CacheState.ERROR);
				    String message = intent.getStringExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE");
					// A non-empty message selects broadcastFileError; otherwise the generic
					// broadcastError sends an empty FILE extra.
					if(message != null && message.length() > 0)
						service.broadcastFileError(message);
					else
						service.broadcastError();
					
				}
				
			}

		}

	}

}
