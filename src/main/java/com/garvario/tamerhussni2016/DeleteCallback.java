package com.garvario.tamerhussni2016;

/**
 * Finishes deleteItem once FileDeleteTask is done: the entry is reset to not finished and READY and
 * DELETED is broadcast; a file that could not be deleted is reported as an error.
 */
final class DeleteCallback {

	final AudioCacheService service;
	final String fromUri;
	final String toPath;

	DeleteCallback(AudioCacheService service, String fromUri, String toPath) {
		this.service = service;
		this.fromUri = fromUri;
		this.toPath = toPath;
	}

	void onDeleted(boolean deleted) {
		if (deleted) {
			// A deleted file leaves the entry not cached (isCached is false) but READY.
			service.setFinished(fromUri, false);
			service.setStatus(fromUri, CacheState.READY);
			service.broadcastDeleted(fromUri, toPath);
		} else {
			// Nothing in the entry changes on failure; only the path is reported.
			service.broadcastFileError(toPath);
		}
	}
}
