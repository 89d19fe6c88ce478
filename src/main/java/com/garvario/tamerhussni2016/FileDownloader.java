/*
 * The main thread's onStartCommand and the single worker thread that runs onHandleIntent share one
 * thing, the set of cancelled URIs. Each request then goes through the same steps in order: an
 * existing-file shortcut, the HTTP status and MIME checks, a chunked copy that polls that set, and
 * a final broadcast built by result().
 */
package com.garvario.tamerhussni2016;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Copies an http file to its cache path, one download at a time, and broadcasts DOWNLOADING when
 * the transfer starts, then DOWNLOADED, CANCELLED or ERROR. A CANCEL intent marks its URI as soon
 * as it arrives, so the running download stops; the mark is cleared when the CANCEL intent's own
 * turn comes, after the download it was sent for.
 */
public class FileDownloader extends IntentService {

	static final String ACTION_CANCEL = "com.garvario.tamerhussni2016.FileDownloader.action.CANCEL";

	/**
	 * Synchronized because onStartCommand adds to it on the main thread while the worker thread
	 * reads and removes it.
	 */
	private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Marking here rather than in onHandleIntent lets the cancel take effect at once instead
		// of waiting behind the running download.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
			cancelled.add(intent.getStringExtra("com.garvario.tamerhussni2016.extra.FROM_URI"));
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String fromUri = intent.getStringExtra("com.garvario.tamerhussni2016.extra.FROM_URI");
		if (ACTION_CANCEL.equals(intent.getAction())) {
			// By now every download queued before this cancel has run, so the mark is no longer
			// needed.
			cancelled.remove(fromUri);
			return;
		}

		String toPath = intent.getStringExtra("com.garvario.tamerhussni2016.extra.TO_PATH");
		boolean autoplay = intent.getBooleanExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
		File toFile = new File(toPath);

		// Without OVERWRITE a file already at the path is the download.
		if (toFile.exists() && !intent.getBooleanExtra("com.garvario.tamerhussni2016.extra.OVERWRITE", false)) {
			// No network request is made, so no DOWNLOADING is broadcast on this path.
			sendBroadcast(result("DOWNLOADED", fromUri).putExtra("com.garvario.tamerhussni2016.extra.TO_PATH", toPath)
					.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", autoplay));
			return;
		}

		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fromUri).openConnection();
			String accept = intent.getStringExtra("com.garvario.tamerhussni2016.extra.ACCEPT_HEADER");
			if (accept != null)
				connection.setRequestProperty("Accept", accept);

			int code = connection.getResponseCode();
			// Any other code, 206 or 404 included, ends the request; a 404 is reported as "HTTP
			// 404".
			if (code != HttpURLConnection.HTTP_OK) {
				sendError(fromUri, "HTTP " + code);
				return;
			}
			String contentType = connection.getContentType();
			// "audio/MPEG; charset=x" becomes "audio/mpeg"; a missing header gives "", which
			// matches only an empty entry in the list.
			String mimeType = contentType == null ? "" : contentType.split(";")[0].trim().toLowerCase(Locale.US);
			ArrayList<String> unacceptable = intent
					.getStringArrayListExtra("com.garvario.tamerhussni2016.extra.UNACCEPTABLE_MIME_TYPES");
			if (unacceptable != null && unacceptable.contains(mimeType)) {
				sendError(fromUri, "Unacceptable content type " + mimeType);
				return;
			}

			// Sent only after both checks pass, so listeners see DOWNLOADING only for a transfer
			// that actually starts.
			sendBroadcast(result("DOWNLOADING", fromUri).putExtra("com.garvario.tamerhussni2016.extra.TO_PATH", toPath));

			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(toFile);
			try {
				byte[] buffer = new byte[8192];
				int count;
				// The mark is checked before each read, so a cancel stops the copy within one
				// 8192-byte chunk.
				while (!cancelled.contains(fromUri) && (count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
				in.close();
			}

			// Checked again so that a cancel arriving after the last chunk still discards the
			// file.
			if (cancelled.contains(fromUri)) {
				toFile.delete();
				sendBroadcast(result("CANCELLED", fromUri));
				return;
			}
			sendBroadcast(result("DOWNLOADED", fromUri).putExtra("com.garvario.tamerhussni2016.extra.TO_PATH", toPath)
					.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", autoplay));

		} catch (IOException e) {
			// A partly written file is not kept.
			toFile.delete();
			sendError(fromUri, e.toString());
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private Intent result(String event, String fromUri) {
		Intent intent = new Intent("com.garvario.tamerhussni2016.FileDownloader.broadcast." + event);
		// Restricting the broadcast to this package keeps other apps from receiving it.
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", fromUri);
		return intent;
	}

	private void sendError(String fromUri, String message) {
		sendBroadcast(result("ERROR", fromUri).putExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE", message));
	}
}
