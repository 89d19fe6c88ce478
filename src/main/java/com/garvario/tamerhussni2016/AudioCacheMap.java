/*
 * Keeps one CacheItem per source URL in a HashMap guarded by the map's own lock. Setters create
 * the entry through entry(), while getters fall back to CacheItem.empty() and add nothing. Status
 * changes reach the listener after the lock is released. writeTo/readFrom for files and
 * writeToParcel/CREATOR for parcels use the same field order (key, path, state name, position,
 * finished), so all four must change together.
 */
package com.garvario.tamerhussni2016;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache entries by source URL; an entry is made when it is first written. The service keeps one
 * map per screen cache file: it goes to AudioCacheSaver and comes back from AudioCacheLoader as a
 * Parcelable, and they write and read it with writeTo and readFrom.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {

	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	private AudioCacheListener listener;

	/**
	 * Get-or-create: the new item is stored before it is returned, so later setters for the same
	 * URL change the same object. Every caller here either holds the lock or works on a map that
	 * is not yet shared.
	 */
	private CacheItem entry(String fromUri) {
		CacheItem item = items.get(fromUri);
		if (item == null) {
			item = new CacheItem();
			items.put(fromUri, item);
		}
		return item;
	}

	@Override
	public synchronized CacheItem getItem(String fromUri) {
		CacheItem item = items.get(fromUri);
		// An unknown URL reads as CacheItem.empty() without adding an entry, so hasItem stays
		// false after a get.
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public synchronized boolean hasItem(String fromUri) {
		return items.containsKey(fromUri);
	}

	@Override
	public synchronized boolean isCached(String fromUri) {
		return getItem(fromUri).isCached();
	}

	@Override
	public String getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.garvario.tamerhussni2016/cache").getPath();
	}

	@Override
	public synchronized void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setItemStatusAt(String fromUri, int index, CacheState status) {
		// The index is not used; entries are keyed by URL alone.
		setStatus(fromUri, status);
	}

	@Override
	public synchronized void setItemPosition(String fromUri, int position) {
		entry(fromUri).position = position;
	}

	@Override
	public synchronized void setFinished(String fromUri, boolean finished) {
		entry(fromUri).finished = finished;
	}

	@Override
	public void setStatus(String fromUri, CacheState status) {
		AudioCacheListener listener;
		// The listener is read under the lock but called after the lock is released. A listener
		// that calls back into this map therefore does not run while the lock is held.
		synchronized (this) {
			entry(fromUri).state = status;
			listener = this.listener;
		}
		if (listener != null)
			listener.onStatusChanged(fromUri, status);
	}

	@Override
	public synchronized CacheState getStatus(String fromUri) {
		return getItem(fromUri).getState();
	}

	@Override
	public synchronized void setPath(String fromUri, String path) {
		entry(fromUri).path = path;
	}

	@Override
	public synchronized String getPath(String fromUri) {
		return getItem(fromUri).path;
	}

	@Override
	public String createPath(String fromUri) {
		// The hash keeps apart files of the same name from different folders.
		String name = Integer.toHexString(fromUri.hashCode()) + "_"
				+ getTitle(fromUri).replaceAll("[^A-Za-z0-9._-]", "_");
		return new File(getCacheDirectory(), name).getPath();
	}

	@Override
	public String getTitle(String fromUri) {
		String title = Uri.parse(fromUri).getLastPathSegment();
		return title != null ? title : fromUri;
	}

	synchronized void writeTo(DataOutputStream out) throws IOException {
		// The count comes first, then each entry's fields. writeUTF throws an IOException for a
		// string longer than 65535 encoded bytes.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeUTF(entry.getKey());
			out.writeUTF(item.path);
			out.writeUTF(item.state.name());
			out.writeInt(item.position);
			out.writeBoolean(item.finished);
		}
	}

	synchronized void readFrom(DataInputStream in) throws IOException {
		// Entries are merged through entry(), so reading into a non-empty map overwrites matching
		// URLs and keeps the others. valueOf throws IllegalArgumentException for a state name that
		// CacheState lacks.
		for (int count = in.readInt(); count > 0; count--) {
			CacheItem item = entry(in.readUTF());
			item.path = in.readUTF();
			item.state = CacheState.valueOf(in.readUTF());
			item.position = in.readInt();
			item.finished = in.readBoolean();
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public synchronized void writeToParcel(Parcel out, int flags) {
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			out.writeString(entry.getKey());
			out.writeString(item.path);
			out.writeString(item.state.name());
			out.writeInt(item.position);
			// Parcel has no boolean here, so finished travels as 1 or 0; CREATOR reads any nonzero
			// value as true.
			out.writeInt(item.finished ? 1 : 0);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {

		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			// The parcelled copy starts fresh, without the listener.
			AudioCacheMap map = new AudioCacheMap();
			for (int count = in.readInt(); count > 0; count--) {
				CacheItem item = map.entry(in.readString());
				item.path = in.readString();
				item.state = CacheState.valueOf(in.readString());
				item.position = in.readInt();
				item.finished = in.readInt() != 0;
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
