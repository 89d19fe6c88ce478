package com.garvario.tamerhussni2016;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification or alarm sound: it copies the track's audio
 * (an asset under the playlist's folder, or a remote file downloaded over http) to shared storage,
 * adds it to the MediaStore marked for that use and sets it as the default; then it broadcasts
 * RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing item throws inside the try below and ends in the ERROR broadcast.
		AudioItem item = intent.getParcelableExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_ITEM");
		String folder = intent.getStringExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_FOLDER");
		int type = intent.getIntExtra("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_TYPE",
				RingtoneManager.TYPE_RINGTONE);
		// ERROR until the default is set, so any failure on the way reports ERROR.
		String result = "com.garvario.tamerhussni2016.SetRingtoneService.ERROR";
		try {
			Uri uri = addToMediaStore(item, folder, type);
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			result = "com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET";
		} catch (Exception e) {
			// Reported by the ERROR broadcast below: no storage, no download, or no right to
			// change the system settings.
		}
		Intent broadcast = new Intent(result);
		// Limits delivery to this app's receivers.
		broadcast.setPackage(getPackageName());
		// A receiver's intent filter must list this category, or the broadcast does not match it.
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcast);
	}

	/** Copies the track into the type's shared directory and returns its MediaStore entry. */
	private Uri addToMediaStore(AudioItem item, String folder, int type) throws IOException {
		String directory;
		String column;
		// Any type other than alarm or notification is treated as a ringtone.
		if (type == RingtoneManager.TYPE_ALARM) {
			directory = Environment.DIRECTORY_ALARMS;
			column = MediaStore.Audio.AudioColumns.IS_ALARM;
		} else if (type == RingtoneManager.TYPE_NOTIFICATION) {
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			column = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
		} else {
			directory = Environment.DIRECTORY_RINGTONES;
			column = MediaStore.Audio.AudioColumns.IS_RINGTONE;
		}
		String url = item.getUrl();
		String name = url.substring(url.lastIndexOf('/') + 1);

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
		values.put(column, true);
		ContentResolver resolver = getContentResolver();
		Uri uri = null;
		// Asset tracks are read from folder + "/" + url, the same layout as the asset lists. The
		// source is opened before anything is written, so a failed open leaves no file and no
		// entry.
		InputStream in = item.isAsset() ? getAssets().open(folder + "/" + url) : new URL(url).openStream();
		try {
			OutputStream out;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// From Android 10 on, a new shared file is created through its MediaStore entry.
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				out = resolver.openOutputStream(uri);
			} else {
				File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
				// The public directory may not exist yet on a fresh device.
				file.getParentFile().mkdirs();
				// Ties the MediaStore entry to the file written below.
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				out = new FileOutputStream(file);
			}
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
		// Before Android 10, the entry is inserted only after the whole file is written. From
		// Android 10 on, uri is already set, so this is skipped.
		if (uri == null) {
			uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
		if (uri == null) {
			throw new IOException("MediaStore refused " + name);
		}
		return uri;
	}
}
