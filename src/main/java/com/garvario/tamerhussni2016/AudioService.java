package com.garvario.tamerhussni2016;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.File;

/**
 * The playback service. The screens bind it, hand it their playlist (the same object, so both see
 * the current index) and drive it with start intents; it plays the playlist's current item with a
 * MediaPlayer and reports every change by broadcast.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * These are the actions onStartCommand handles; screens get them through the get...Action
	 * methods.
	 */
	private static final String ACTION_PLAY = "com.garvario.tamerhussni2016.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.garvario.tamerhussni2016.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.garvario.tamerhussni2016.audio.action.STOP";
	private static final String ACTION_NEXT = "com.garvario.tamerhussni2016.audio.action.NEXT";
	private static final String ACTION_PREVIOUS = "com.garvario.tamerhussni2016.audio.action.PREVIOUS";

	private Playlist playlist;
	private MediaPlayer player;
	/** True once the player has prepared its track: position, duration and seeking are valid. */
	private boolean prepared;
	private PlaybackState state = PlaybackState.Stopped;
	/** The item the player holds; it stays after a stop, so the same track can be played again. */
	private AudioItem currentItem;
	private boolean streaming;
	private String nowPlayingText;
	private int playerType;
	/** When set, playing the stopped track again resumes at the remembered position. */
	private boolean autoPlay;
	/** Where the current track stopped, or where the next start of it begins. */
	private int resumePosition;
	/**
	 * onPrepared seeks here; 0 starts at the beginning without a seek.
	 */
	private int startPosition;

	private AudioCacheService cacheService;
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// This is null until the bind completes, and while it is null load streams remote
			// tracks even if a cached copy exists.
			cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// This text shows until the first load and again after every stop.
		nowPlayingText = getString(R.string.no_track);
		// The cache service knows where a downloaded copy of a remote track lies.
		bindService(new Intent("com.garvario.tamerhussni2016.AudioCache.action.START", null, this,
				AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// An intent without this extra keeps the last player type, which goes out with every
			// STATE_CHANGED.
			playerType = intent.getIntExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", playerType);
			if (ACTION_PLAY.equals(action)) {
				// Without a TRACK_INDEX extra the playlist's current row plays. Without a
				// playlist, -1 fails isValidIndex and nothing happens.
				play(intent.getIntExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX",
						playlist != null ? playlist.getCurrentIndex() : -1));
			} else if (ACTION_PAUSE.equals(action)) {
				pause();
			} else if (ACTION_STOP.equals(action)) {
				stop();
			} else if (ACTION_NEXT.equals(action) && playlist != null) {
				// Next and previous move the shared playlist first, then play whichever row it
				// lands on.
				playlist.advance(TrackChangeReason.MANUAL);
				play(playlist.getCurrentIndex());
			} else if (ACTION_PREVIOUS.equals(action) && playlist != null) {
				playlist.previous();
				play(playlist.getCurrentIndex());
			}
		}
		// The system does not restart the service after killing it; the null check still covers a
		// null intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Releasing the player also releases the wake lock it holds.
		release();
		unbindService(cacheConnection);
		super.onDestroy();
	}

	String getPlayAction() {
		return ACTION_PLAY;
	}

	String getPauseAction() {
		return ACTION_PAUSE;
	}

	String getStopAction() {
		return ACTION_STOP;
	}

	String getNextAction() {
		return ACTION_NEXT;
	}

	String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	Playlist getPlaylist() {
		return playlist;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Commits the playlist just handed over: its rows show the service's state. */
	void prepare() {
		if (playlist != null) {
			playlist.setState(state);
		}
	}

	void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	AudioItem getCurrentItem() {
		return currentItem;
	}

	String getNowPlayingText() {
		return nowPlayingText;
	}

	PlaybackState getState() {
		return state;
	}

	boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	/** The current track comes from the network, neither an asset nor a cached copy. */
	boolean isStreaming() {
		return streaming;
	}

	/** A track is loaded and prepared, so its position and duration are known. */
	boolean hasTrack() {
		return prepared;
	}

	/** Nothing plays: a pending start-up may begin the list. */
	boolean isIdle() {
		return state == PlaybackState.Stopped;
	}

	/** A track is preparing, playing or paused. */
	boolean isActive() {
		return state != PlaybackState.Stopped;
	}

	int getDuration() {
		// Both getters return -1 until onPrepared, so callers must check before using them as
		// times.
		return prepared ? player.getDuration() : -1;
	}

	int getPosition() {
		return prepared ? player.getCurrentPosition() : -1;
	}

	void seekTo(int position) {
		if (prepared) {
			player.seekTo(position);
			broadcastPosition(position);
		} else {
			// While unprepared, the position is kept only for the next play of the stopped track
			// with auto-play; load sets it back to 0.
			resumePosition = position;
		}
	}

	RepeatMode getRepeatMode() {
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	PlayOrder getPlayOrder() {
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	/**
	 * Plays row index of the playlist. A paused track resumes and a preparing or playing one goes
	 * on; any other track is loaded from the start (or, with auto-play, the stopped track from
	 * where it stopped).
	 */
	private void play(int index) {
		if (playlist == null || !playlist.isValidIndex(index)) {
			return;
		}
		// The row is made current before the checks, so the playlist points at it even when
		// nothing new loads.
		playlist.setCurrentIndex(index);
		AudioItem item = playlist.getItem(index);
		boolean sameTrack = AudioItem.isSameTrack(item, currentItem);
		if (sameTrack && state == PlaybackState.Paused) {
			// Paused is only reached from Playing, which follows onPrepared, so player is not null
			// here.
			player.start();
			setState(PlaybackState.Playing);
		} else if (!sameTrack || state == PlaybackState.Stopped) {
			// With auto-play, the stopped track restarts where it stopped, for example at 42000
			// ms. Every other load starts at 0.
			load(item, sameTrack && autoPlay ? resumePosition : 0);
		}
	}

	private void pause() {
		if (state == PlaybackState.Playing) {
			// Only a playing track pauses; a preparing track is left alone.
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void stop() {
		if (state != PlaybackState.Stopped) {
			// The position is taken before release discards the player; an unprepared track
			// remembers 0.
			resumePosition = prepared ? player.getCurrentPosition() : 0;
			release();
			setStopped();
		}
	}

	/** Loads the item into a new player, from its asset, its cached copy or its URL. */
	private void load(AudioItem item, int position) {
		// The old player is released first, so only one player holds audio and a wake lock.
		release();
		currentItem = item;
		startPosition = position;
		// This is cleared so that a position from an earlier stop is not reused for the new track.
		resumePosition = 0;
		// The title is set first, so receivers of TRACK_CHANGED read the new one.
		nowPlayingText = item.getTitle();
		broadcast(new Intent("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED"));
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		// Preparing is set before the data source is chosen, so a setup failure goes from
		// Preparing to Stopped.
		setState(PlaybackState.Preparing);
		broadcastNowPlayingText();
		try {
			String url = item.getUrl();
			String cachedPath = cacheService != null ? cacheService.getPath(url) : null;
			// Only the URL branch sets streaming; assets and cached copies play as local files.
			streaming = false;
			if (item.isAsset()) {
				// Asset urls are relative to the playlist folder: folder "tracks" with url "a.mp3"
				// opens "tracks/a.mp3".
				AssetFileDescriptor descriptor = getAssets().openFd(playlist.getFolder() + "/" + url);
				player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
						descriptor.getLength());
				// The player keeps its own reference to the descriptor, so it can be closed once
				// setDataSource returns.
				descriptor.close();
			} else if (cachedPath != null && cachedPath.length() > 0 && new File(cachedPath).exists()) {
				// This branch runs only while the cached file still exists; otherwise the URL is
				// streamed.
				player.setDataSource(cachedPath);
			} else {
				streaming = true;
				player.setDataSource(url);
			}
			// onPrepared or onError follows later; until then prepared stays false.
			player.prepareAsync();
		} catch (Exception e) {
			// Any setup failure, such as a missing asset, ends in fail().
			fail();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (startPosition > 0) {
			mp.seekTo(startPosition);
			broadcastPosition(startPosition);
		}
		mp.start();
		setState(PlaybackState.Playing);
	}

	/**
	 * Goes on by the repeat mode: the same track again, the next one in play order, or, past the
	 * end of the list, its first one again (all tracks) or a stop (repeat off).
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist == null) {
			stop();
			return;
		}
		int index = playlist.getCurrentIndex();
		RepeatMode repeatMode = playlist.getRepeatMode();
		// ONE_TRACK keeps the index, so the same row plays again from 0.
		if (repeatMode != RepeatMode.ONE_TRACK) {
			playlist.advance(TrackChangeReason.MANUAL);
		}
		AudioItem item = playlist.getCurrentItem();
		// With repeat off, an index that did not move after advance marks the end of the list. A
		// null current item also stops playback.
		if (item == null || (repeatMode == RepeatMode.OFF && playlist.getCurrentIndex() == index)) {
			// A finished track never resumes part way, even with auto-play.
			resumePosition = 0;
			release();
			setStopped();
		} else {
			load(item, 0);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// after it.
		return true;
	}

	/** Ends playback of a track that cannot be played and reports it. */
	private void fail() {
		release();
		setStopped();
		Intent intent = new Intent("com.garvario.tamerhussni2016.broadcast.ERROR");
		// load sets currentItem before any failure can occur, so its title is there.
		intent.putExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE",
				getString(R.string.unable_to_play_track, currentItem.getTitle()));
		broadcast(intent);
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		// These are cleared even without a player, so position and duration read -1 after any
		// release.
		prepared = false;
		streaming = false;
	}

	private void setStopped() {
		nowPlayingText = getString(R.string.no_track);
		setState(PlaybackState.Stopped);
		broadcastNowPlayingText();
	}

	private void setState(PlaybackState state) {
		this.state = state;
		// The playlist rows follow the service state before the screens are told by broadcast.
		if (playlist != null) {
			playlist.setState(state);
		}
		Intent intent = new Intent("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED");
		intent.putExtra("com.garvario.tamerhussni2016.extra.STATE", state.name());
		intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", playerType);
		broadcast(intent);
	}

	private void broadcastNowPlayingText() {
		Intent intent = new Intent("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
		intent.putExtra("com.garvario.tamerhussni2016.extra.NOW_PLAYING_TEXT", nowPlayingText);
		broadcast(intent);
	}

	private void broadcastPosition(int position) {
		Intent intent = new Intent("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED");
		intent.putExtra("com.garvario.tamerhussni2016.extra.SEEK_POSITION", position);
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		// The screens register their receivers at run time; the broadcasts stay inside the app.
		intent.setPackage(getPackageName());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
