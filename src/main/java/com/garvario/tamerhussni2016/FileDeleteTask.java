package com.garvario.tamerhussni2016;

import android.os.AsyncTask;

import java.io.File;

/** Deletes cached files off the main thread and tells its callback whether all are gone. */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

	private final DeleteCallback callback;

	FileDeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		boolean deleted = true;
		for (String path : paths) {
			// &= does not short-circuit, so every path is still tried after a failure, and one
			// failure makes the whole result false. With no paths the result is true.
			deleted &= new File(path).delete();
		}
		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onDeleted(deleted);
	}
}
