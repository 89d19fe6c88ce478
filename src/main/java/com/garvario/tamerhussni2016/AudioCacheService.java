/*
 * Holds the in-memory audio cache map and coordinates the background jobs that act on it: file
 * downloads, saving the map to a file and loading a map from one. The AudioCacheStore methods
 * forward to cacheMap and return neutral values while it is null. Jobs go to FileDownloader,
 * AudioCacheSaver and AudioCacheLoader through startService. Their result broadcasts reach three
 * receivers registered in onCreate, which change this service's package-private state fields. A
 * cache switch runs a save and then a load, linked through pendingFileName, and onDestroy starts a
 * final save of the loaded cache before dropping the map.
 */
package com.garvario.tamerhussni2016;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

	/**
	 * The live map, replaced whole by the loader receiver on LOADED and set to null in onDestroy,
	 * which is why each delegating method checks it.
	 */
	AudioCacheStore cacheMap;
	/**
	 * Name of the file the current map came from; it stays empty until a load completes, and
	 * switchCache then loads directly instead of saving first.
	 */
	String loadedFileName = "";
	/**
	 * Name requested by switchCache while the current map is still being saved; empty means no
	 * switch is waiting.
	 */
	String pendingFileName = "";
	/**
	 * savingFileName and loadingFileName name the file with an outstanding job, or are empty.
	 * Receivers match replies against them, and a request for the name already in flight is
	 * ignored. They start null and are set to empty in onCreate.
	 */
	String savingFileName;
	String loadingFileName;
	/**
	 * Set when a save or load starts; cleared when its reply arrives or in onDestroy.
	 */
	boolean saving;
	boolean loading;

	private final Handler handler = new Handler();
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	AudioCacheListener listener;

	/**
	 * Each AudioCacheStore method forwards to cacheMap. With no map, getters return an empty item,
	 * false, NONE or an empty string, and setters do nothing.
	 */
	@Override
	public final CacheItem getItem(String fromUri) {
		return cacheMap != null ? cacheMap.getItem(fromUri) : CacheItem.empty();
	}

	@Override
	public final boolean hasItem(String fromUri) {
		return cacheMap != null ? cacheMap.hasItem(fromUri) : false;
	}

	@Override
	public final boolean isCached(String fromUri) {
		return cacheMap != null ? cacheMap.isCached(fromUri) : false;
	}

	@Override
	public final String getCacheDirectory() {
		return cacheMap != null ? cacheMap.getCacheDirectory() : "";
	}

	/**
	 * Only stored; it is not passed on to cacheMap, which gets its own CacheMapListener in
	 * onCreate.
	 */
	@Override
	public final void setListener(AudioCacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setItemStatusAt(String fromUri, int index, CacheState status) {
		if (cacheMap != null)
			cacheMap.setItemStatusAt(fromUri, index, status);
	}

	@Override
	public final void setItemPosition(String fromUri, int position) {
		if (cacheMap != null)
			cacheMap.setItemPosition(fromUri, position);
	}

	@Override
	public final void setFinished(String fromUri, boolean finished) {
		if (cacheMap != null)
			cacheMap.setFinished(fromUri, finished);
	}

	@Override
	public final void setStatus(String fromUri, CacheState status) {
		if (cacheMap != null)
			cacheMap.setStatus(fromUri, status);
	}

	@Override
	public final CacheState getStatus(String fromUri) {
		return cacheMap != null ? cacheMap.getStatus(fromUri) : CacheState.NONE;
	}

	@Override
	public final void setPath(String fromUri, String path) {
		if (cacheMap != null)
			cacheMap.setPath(fromUri, path);
	}

	@Override
	public final String getPath(String fromUri) {
		return cacheMap != null ? cacheMap.getPath(fromUri) : "";
	}

	@Override
	public final String createPath(String fromUri) {
		return cacheMap != null ? cacheMap.createPath(fromUri) : "";
	}

	@Override
	public final String getTitle(String fromUri) {
		return cacheMap != null ? cacheMap.getTitle(fromUri) : "";
	}

	/**
	 * The map exists from construction, and onCreate replaces it if it is null or the shared EMPTY
	 * instance.
	 */
	public AudioCacheService() {
		cacheMap = new AudioCacheMap();
	}

	/**
	 * On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED so other apps
	 * cannot deliver to it; earlier versions lack that flag.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Each broadcast helper restricts delivery to this app's package and adds CATEGORY_DEFAULT, so
	 * the intent matches receivers whose filters declare that category.
	 */
	final void broadcastDownloading(String fromUri, String toPath) {

		Intent intent = new Intent();
		intent.setAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADING");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", fromUri);
		intent.putExtra("com.garvario.tamerhussni2016.extra.TO_PATH", toPath);

		sendBroadcast(intent);

	}

	final void broadcastStatusChange(String file, CacheState status) {

		Intent intent = new Intent();
		intent.setAction("com.garvario.tamerhussni2016.AudioCache.broadcast.STATUS_CHANGE");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.tamerhussni2016.extra.STATUS", status.name());
		intent.putExtra("com.garvario.tamerhussni2016.extra.FILE", file);

		sendBroadcast(intent);

	}

	final void broadcastDeleted(String fromUri, String toPath) {

		Intent intent = new Intent();
		intent.setAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DELETED");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", fromUri);
		intent.putExtra("com.garvario.tamerhussni2016.extra.TO_PATH", toPath);

		sendBroadcast(intent);

	}

	final void broadcastDownloaded(String fromUri, String toPath,
			boolean autoplay) {


		Intent intent = new Intent();
		intent.setAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADED");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", fromUri);
		intent.putExtra("com.garvario.tamerhussni2016.extra.TO_PATH", toPath);
		intent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", autoplay);

		sendBroadcast(intent);

	}

	final void broadcastSaved(String fileName) {

		Intent intent = new Intent();
		intent.setAction("com.garvario.tamerhussni2016.AudioCache.broadcast.SAVED");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.tamerhussni2016.extra.FILENAME", fileName);

		sendBroadcast(intent);

	}

	final void broadcastLoaded(String fileName) {

		Intent intent = new Intent();
		intent.setAction("com.garvario.tamerhussni2016.AudioCache.broadcast.LOADED");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.tamerhussni2016.extra.FILENAME", fileName);

		sendBroadcast(intent);

	}

	/**
	 * The three error helpers share the ERROR action and differ only in extras; this one sends an
	 * empty FILE.
	 */
	final void broadcastError() {

		Intent intent = new Intent();
		intent.setAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());

		intent.putExtra("com.garvario.tamerhussni2016.extra.FILE", "");

		sendBroadcast(intent);

	}

	final void broadcastErrorMessage(String file, String message) {

		Intent intent = new Intent();
		intent.setAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());

		intent.putExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.garvario.tamerhussni2016.extra.FILE", file);

		sendBroadcast(intent);

	}

	final void broadcastFileError(String file) {

		Intent intent = new Intent();
		intent.setAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());

		intent.putExtra("com.garvario.tamerhussni2016.extra.FILE", file);
		sendBroadcast(intent);

	}

	/**
	 * Used for both save and load cancellations; the name goes under FILENAME, unlike the FILE key
	 * of the error broadcasts.
	 */
	final void broadcastCancelled(String file) {

		Intent intent = new Intent();
		intent.setAction("com.garvario.tamerhussni2016.AudioCache.broadcast.CANCELLED");
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra("com.garvario.tamerhussni2016.extra.FILENAME", file);

		sendBroadcast(intent);

	}


	/**
	 * Returns false when there is no map or the URI is null or empty, or when storage is not ready
	 * and a download is needed. Otherwise it returns true, whether the file was already cached or
	 * a download was started. Example: with overwrite false and a cached item whose file still
	 * exists, the item is marked READY and ALREADY_IN_CACHE is broadcast, with no call to the
	 * downloader and before the storage check.
	 */
	public final boolean downloadFile(String fromUri, boolean overwrite,
			boolean autoplay) {


		if (cacheMap == null || fromUri == null || fromUri.length() == 0) {
			return false;
		}

		if (!overwrite && cacheMap.isCached(fromUri)) {

			String toPath = cacheMap.getPath(fromUri);

			// A cached entry in the map is not enough: if the file at its recorded path is gone,
			// control falls through to a fresh download.
			File file = new File(toPath);
			if (file.exists()) {

				cacheMap.setStatus(fromUri, CacheState.READY);

				Intent intent = new Intent();
				intent.setAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ALREADY_IN_CACHE");
				intent.setPackage(getPackageName());
				intent.addCategory(Intent.CATEGORY_DEFAULT);

				intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", fromUri);
				intent.putExtra("com.garvario.tamerhussni2016.extra.TO_PATH", toPath);
				intent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", autoplay);

				sendBroadcast(intent);

				return true;

			}

		}

		if (!AppSettings.isStorageReady())
			return false;

		// The item becomes DOWNLOADING only when FileDownloader reports progress, and
		// cancelDownload does nothing while the item is QUEUED.
		cacheMap.setStatus(fromUri, CacheState.QUEUED);

		// The result of mkdirs is ignored, so an existing directory is no obstacle.
		File cacheDir = new File(cacheMap.getCacheDirectory());
		cacheDir.mkdirs();

		// A new path is created and stored for each download, replacing any earlier one; the
		// intent reads it back from the map.
		String toPath = cacheMap.createPath(fromUri);
		cacheMap.setPath(fromUri, toPath);
		
		Intent intent = new Intent(this, FileDownloader.class);

		intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", fromUri);
		intent.putExtra("com.garvario.tamerhussni2016.extra.TO_PATH", cacheMap.getPath(fromUri));
		intent.putExtra("com.garvario.tamerhussni2016.extra.ACCEPT_HEADER", "audio/*");
		intent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", autoplay);
		// The downloader always gets false here; the caller's overwrite flag only decides whether
		// an existing cached copy ends the call early.
		intent.putExtra("com.garvario.tamerhussni2016.extra.OVERWRITE", false);

		ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
		unacceptableMimeTypes.add("text/html");
		intent.putStringArrayListExtra(
				"com.garvario.tamerhussni2016.extra.UNACCEPTABLE_MIME_TYPES",
				unacceptableMimeTypes);

		startService(intent);
		return true;

	}

	/**
	 * Ignores an empty name, a missing map or the name already loading. The loading state is set
	 * before startService so the loader receiver can match the reply. Example: while a.dat loads,
	 * loadCache("b.dat") sets loadingFileName to b.dat, so a later LOADED reply for a.dat is
	 * dropped.
	 */
	final void loadCache(String fileName) {

		if (fileName == null || fileName.length() == 0 || cacheMap == null 
				|| fileName.equals(loadingFileName))
			return;
		
		Intent intent = new Intent(this, AudioCacheLoader.class);

		intent.putExtra("com.garvario.tamerhussni2016.extra.FILENAME", fileName);
		loading = true;
		loadingFileName = fileName;
		startService(intent);
		if(fileName.equals(pendingFileName))
			pendingFileName = "";

	}

	/**
	 * Passes the whole map to AudioCacheSaver as a Parcelable extra, so cacheMap must be an
	 * AudioCacheMap or the cast throws ClassCastException. A repeat request for the name already
	 * being saved is ignored.
	 */
	private void saveCache(String fileName) {

		if (fileName == null || fileName.length() == 0 || cacheMap == null || fileName.equals(savingFileName))
			return;
		
		Intent intent = new Intent(this, AudioCacheSaver.class);

		intent.putExtra("com.garvario.tamerhussni2016.extra.AUDIO_CACHE", (AudioCacheMap)cacheMap);
		intent.putExtra("com.garvario.tamerhussni2016.extra.FILENAME", fileName);
		saving = true;
		savingFileName = fileName;

		startService(intent);
	}
	
	// Saves the current cache first; the requested one is loaded once saving finishes.
	public final void switchCache(String fileName){
		
		// With nothing loaded, the requested file loads directly; asking for the name already
		// loaded only clears any waiting switch. Example: with a.dat loaded, switchCache("b.dat")
		// sets the pending name to b.dat and saves a.dat; the saver receiver then calls
		// loadCache("b.dat") on SAVED, CANCELLED or ERROR.
		if (fileName == null || fileName.length() == 0)
			return;
		
		if(loadedFileName == null || loadedFileName.length() == 0){
			loadCache(fileName);
		}
		else if(!fileName.equals(loadedFileName)){
			
			pendingFileName =  fileName;
			saveCache(loadedFileName);
			
		}
		else{
			pendingFileName = "";
		}
		
		
	}

	/**
	 * Sends a cancel request only for an item in DOWNLOADING state and returns without action for
	 * QUEUED or any other state. The CANCELLED status is set later, when FileDownloader's
	 * broadcast reaches the downloader receiver.
	 */
	public final void cancelDownload(String fromUri) {

		if (cacheMap == null || fromUri == null || fromUri.length() == 0) {
			return;
		}
		
		CacheState status = cacheMap.getStatus(fromUri);
		
		if(status == CacheState.QUEUED)
			return;
		
		if(status != CacheState.DOWNLOADING)
			return;
			
			
		Intent service = new Intent("com.garvario.tamerhussni2016.FileDownloader.action.CANCEL", null,
				getApplicationContext(), FileDownloader.class);
		
		service.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", fromUri);
		startService(service);
		
		
	}
	
	/**
	 * Returns false with no map, an empty URI, storage not ready or an uncached item, and returns
	 * true at once when no path is recorded. An existing file is deleted asynchronously by
	 * FileDeleteTask, with DeleteCallback given the URI and path. A file that is already gone
	 * resets the item to unfinished and READY at once. True therefore means the request was
	 * handled, not that the file is already deleted.
	 */
	public final boolean deleteItem(String fromUri) {

		if (cacheMap == null || fromUri == null || fromUri.length() == 0) {
			return false;
		}
		
		if (!AppSettings.isStorageReady()) {
			return false;
		}
		
		if (!cacheMap.isCached(fromUri)) {
			return false;
		}
		
		String toPath = cacheMap.getPath(fromUri);
		if (toPath == null || toPath.length() == 0) {
			return true;
		}

		File toFile = new File(toPath);

		if (toFile.exists()) {

			DeleteCallback callback = new DeleteCallback(this, fromUri, toPath);
			FileDeleteTask task = new FileDeleteTask(callback);
			task.execute(toPath);
		}
		else{
			cacheMap.setFinished(fromUri, false);
			cacheMap.setStatus(fromUri, CacheState.READY);
		}
		

		return true;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	/**
	 * Each receiver is registered only while its field is null, so repeated calls do not register
	 * it twice. Registering the saver and loader also resets their job state to empty, so no
	 * earlier name can match a reply.
	 */
	@Override
	public void onCreate() {

		if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
			cacheMap = new AudioCacheMap();
		}
		
		cacheMap.setListener(new CacheMapListener(this));

		if (downloaderReceiver == null) {

			IntentFilter downloadFilter = new IntentFilter(
					"com.garvario.tamerhussni2016.FileDownloader.broadcast.DOWNLOADED");
			downloadFilter.addAction("com.garvario.tamerhussni2016.FileDownloader.broadcast.DOWNLOADING");
			downloadFilter.addAction("com.garvario.tamerhussni2016.FileDownloader.broadcast.CANCELLED");
			downloadFilter.addAction("com.garvario.tamerhussni2016.FileDownloader.broadcast.ERROR");
			downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new FileDownloaderReceiver(this);
			if(downloaderReceiver != null){
				
				registerAppReceiver(downloaderReceiver, downloadFilter);
				
			}

		}
		
		if (saverReceiver == null) {

			IntentFilter saveFilter = new IntentFilter(
					"com.garvario.tamerhussni2016.AudioCacheSaver.broadcast.SAVED");
			saveFilter.addAction("com.garvario.tamerhussni2016.AudioCacheSaver.broadcast.CANCELLED");
			saveFilter.addAction("com.garvario.tamerhussni2016.AudioCacheSaver.broadcast.ERROR");
			saveFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			saverReceiver = new AudioCacheSaverReceiver(this);
			
			if(saverReceiver !=null ){
				
				registerAppReceiver(saverReceiver, saveFilter);
				saving = false;
				savingFileName = "";
			}
			
		}
		
		if (loaderReceiver == null) {

			IntentFilter loadFilter = new IntentFilter(
					"com.garvario.tamerhussni2016.AudioCacheLoader.broadcast.LOADED");
			loadFilter.addAction("com.garvario.tamerhussni2016.AudioCacheLoader.broadcast.CANCELLED");
			loadFilter.addAction("com.garvario.tamerhussni2016.AudioCacheLoader.broadcast.ERROR");
			loadFilter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			
			if(loaderReceiver != null){
				
				registerAppReceiver(loaderReceiver, loadFilter);
				loading = false;
				loadingFileName = "";
			}

		}

	}
	
	
	
	/**
	 * Receivers are unregistered before cacheMap is nulled, so no broadcast handled here reaches a
	 * null map. Clearing savingFileName first keeps saveCache from skipping the final save. That
	 * save hands over the map before it is dropped and does nothing when no cache was loaded.
	 */
	@Override
	public void onDestroy() {
		
		if(downloaderReceiver != null){
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver =  null;
		}
		if(saverReceiver !=null ){
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName ="";
		}
		if(loaderReceiver != null){
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		
		saveCache(loadedFileName);
		
		if(cacheMap != null)
			cacheMap.setListener(null);
		cacheMap = null;

	}

	@Override
	public boolean onUnbind(Intent intent) {

		// Returning true makes the system call onRebind instead of onBind when clients bind again.
		return true;
	}

	/**
	 * Dispatches on the intent action; START and SET_ITEM do nothing. SAVE_CACHE and LOAD_CACHE
	 * fall back to a fixed default file name when FILENAME is missing or empty. START_NOT_STICKY
	 * tells the system not to recreate the service after it is killed unless start requests are
	 * still pending.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		
		if(action.equals("com.garvario.tamerhussni2016.AudioCache.action.START")){
			
		}
		else if(action.equals("com.garvario.tamerhussni2016.AudioCache.action.SAVE_CACHE")){
			
			String fileName = intent.getStringExtra("com.garvario.tamerhussni2016.extra.FILENAME");
			if (fileName == null || fileName.length() == 0)
				fileName = "com.garvario.tamerhussni2016_cache.dat";
			saveCache(fileName);
			
			
		}
		else if(action.equals("com.garvario.tamerhussni2016.AudioCache.action.LOAD_CACHE")){
			String fileName = intent.getStringExtra("com.garvario.tamerhussni2016.extra.FILENAME");
			if (fileName == null || fileName.length() == 0)
				fileName = "com.garvario.tamerhussni2016_cache.dat";
			loadCache(fileName);
			
			
		}
		else if(action.equals("com.garvario.tamerhussni2016.AudioCache.action.SET_ITEM")){

		}
		else if(action.equals("com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD")){
			
			String fromUri = intent.getStringExtra("com.garvario.tamerhussni2016.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.garvario.tamerhussni2016.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
		    downloadFile(fromUri, overwrite, autoplay);
		}
		else if(action.equals("com.garvario.tamerhussni2016.AudioCache.action.DELETE")){
			
			String fromUri = intent.getStringExtra("com.garvario.tamerhussni2016.extra.FROM_URI");
		    deleteItem(fromUri);
		}
		
		return Service.START_NOT_STICKY ;
	}
	
}
