/*
 * Runs a list screen that shows a playlist of tracks and controls its playback through a bound
 * audio service, with a second bound cache service for downloads and deletions. onCreate inflates
 * the music controls and either builds the playlist straight from the track resource arrays or,
 * when those are expandable, asks Audio77592_PlaylistManager to load a saved copy, which the
 * playlist receiver then installs. onStart binds both services and registers four receivers, and
 * onStop saves, unbinds and unregisters them, so the receivers run only between those two calls.
 * Buttons, options-menu items and long-press menu items become intents or direct calls to the
 * services, while shuffle and repeat choices are written to shared preferences and read back on
 * each use. Scroll position, track-info dialog fields and refresh state survive recreation through
 * preferences and the saved-instance bundle.
 */
package com.garvario.tamerhussni2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Implements OnClickListener so the play, pause, prev, next, shuffle and repeat views set up in
 * onCreate all route to onClick.
 */
public class Audio77592 extends SherlockListActivity implements View.OnClickListener {

	// Constants

	private static final String PLAYLIST_FILENAME = "Audio77592_playlist.json";

	/**
	 * Base path handed to PlaylistExpander for both the directly built playlist and the one sent
	 * for expansion.
	 */
	private static final String PLAYLIST_BASE_PATH = "Audio77592/playlist_511355_499528_77592";

	/**
	 * Maximum age sent with the LOAD request at a normal start and on restart after a save:
	 * 86400000 ms, that is 24 hours. onCreate sends 0 instead while track info is pending.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Shared-preferences file for the shuffle and repeat modes, kept apart from
	 * getPreferences(MODE_PRIVATE), which holds the scroll position and current track.
	 */
	private static final String PREFERENCES_NAME = "com.garvario.tamerhussni2016.AudioActivity";

	/**
	 * Ids handed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int MEDIA_INFO_PROGRESS_DIALOG_ID = 3;

	/**
	 * Aliases of menu resource ids, used as case labels in onOptionsItemSelected and as lookups in
	 * onPrepareOptionsMenu.
	 */
	private static final int PLAYLIST_MODE_SHUFFLE_ON_ID = R.id.shuffle_mode_on;
	private static final int PLAYLIST_MODE_SHUFFLE_OFF_ID = R.id.shuffle_mode_off;
	private static final int PLAYLIST_MODE_SHUFFLE_MENU_ID = R.id.shuffle_mode;
	private static final int PLAYLIST_REPEAT_MENU_ID = R.id.repeat_mode;

	/**
	 * Passed to themeHelper.isHomeAsUpEnabled when the action bar is configured.
	 */
	private static final String THEME_STYLE_CLASSIC = "classic";

	// Context menu groups.
	static final int GROUP_RINGTONE = 1;
	/**
	 * A context-menu item's group picks its action in onContextItemSelected, while its item id
	 * carries the list position. The menu built in onCreateContextMenu adds only the info,
	 * ringtone, notification, alarm and share groups.
	 */
	static final int GROUP_NOTIFICATION = 2;
	static final int GROUP_ALARM = 3;
	static final int GROUP_SHARE = 4;
	static final int GROUP_INFO = 6;
	private static final int GROUP_DOWNLOAD_AND_AUTO_PLAY = 11;
	private static final int GROUP_DOWNLOAD = 12;
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	static final int GROUP_PLAY_FROM = 14;
	private static final int GROUP_PLAY = 15;
	private static final int GROUP_PAUSE = 16;
	private static final int GROUP_STOP = 17;
	private static final int GROUP_CLEAR_RESUME_POSITION = 18;
	private static final int GROUP_DELETE = 19;

	// Preference keys.
	private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * KEY_REPEAT_MODE and KEY_PLAYLIST_MODE live in the PREFERENCES_NAME file; the remaining four
	 * keys go to the activity's own preferences via savePlaylistPosition.
	 */
	private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String KEY_PLAYER_STATE = "playerState";
	private static final String KEY_CURRENT_TRACK = "currentTrack";
	private static final String KEY_INDEX = "listIndex";
	private static final String KEY_TOP = "listTop";

	// Instance state keys.
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate, so the track-info
	 * dialog keeps its text across recreation.
	 */
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	/**
	 * Refresh-action state also survives recreation; onCreate restores it, and onCreateOptionsMenu
	 * uses it to keep or remove the refresh item.
	 */
	private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String STATE_START_PROGRESS = "StartProgressWhenActionReady";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_STATUS_TEXT = "StatusText";

	// Fields

	static boolean debugEnabled = true;

	private static UpNavigationPolicy themeHelper = new UpNavigationPolicy();

	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.getThemeStyle.
	 */
	int themeStyle = -1;

	// The type of player to use for playing audio files.
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One Toast reused by showToast, so quick repeated toggles replace its text instead of
	 * queueing new toasts.
	 */
	private Toast toast = null;

	/**
	 * Null until the audio connection supplies it and again after onDestroy; callers guard it with
	 * a null check or with isPlayingCurrentPlaylist.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * onStart binds only when both flags are false, so bindRequested stops a second bind while one
	 * is pending; onStop clears both flags when serviceBound is set.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Reset to false when onStop unbinds the services.
	 */
	boolean cacheAvailable;

	// The main playlist
	Playlist playlist;

	AudioCacheStore infoLoader;

	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;

	private boolean shareItemEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Created during construction on the main thread, so runnables posted by onPrepareDialog run
	 * there.
	 */
	private final Handler handler = new Handler();

	// Broadcast receivers
	private Audio77592$AudioServiceReceiver audioServiceReceiver;
	private Audio77592$PlaylistManagerReceiver playlistReceiver;
	private Audio77592$SetRingtoneReceiver ringtoneReceiver;
	private Audio77592$AudioCacheServiceReceiver cacheReceiver;

	/**
	 * The running CacheRefreshTask, cancelled when startCacheSync replaces it and in onStop.
	 */
	private CacheRefreshTask loadTask;

	// UI components
	SeekBar seekBar;

	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Started by a Paused broadcast and stopped by the other playback states, after which the time
	 * view is set visible again.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new ToggleVisibilityTask(this));
	// Periodically updates the progress display.
	Runnable progressUpdater = new ProgressUpdateTask(this);

	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Last title passed to setTrackTitle; it is saved in the bundle, restored in onCreate and
	 * compared with no_track by the service receiver.
	 */
	String statusText;

	/**
	 * Both connections are bound in onStart and unbound together in onStop.
	 */
	private ServiceConnection audioConnection = new AudioConnectionOne(this);
	private ServiceConnection cacheConnection = new AudioCacheConnection(this);

	// Created once since it is needed in onCreateOptionsMenu().
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner requested before the options menu existed; onCreateOptionsMenu shows it
	 * once refreshMenuItem is found.
	 */
	private boolean refreshProgressPending;
	/**
	 * When false, onCreateOptionsMenu removes the refresh item and refreshMenuItem stays null.
	 */
	private boolean needRefreshAction;

	// Whether the loaded playlist can be expanded.
	private boolean playlistExpandable;
	/**
	 * Consumed by refreshList, which plays track 0 once and clears it; onCreate starts it as
	 * false.
	 */
	boolean pendingListRefresh;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;

	/**
	 * Added to a list position to get a playlist index; with offset 0, row 3 is track 3.
	 */
	private int listOffset;
	/**
	 * Carries the list state from onRestoreInstanceState to onResume, which applies it once and
	 * clears it.
	 */
	private Parcelable listState;

	/**
	 * Stays -1 unless onCreate reads the display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Item whose info the progress dialog is fetching; saved in the bundle so a fetch under way
	 * counts as pending after recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running info task, cancelled in onDestroy.
	 */
	CurrentTask infoTask;
	/**
	 * Scroll offset and text fields shown by the track-info dialog; onPrepareDialog hides the rows
	 * of empty fields.
	 */
	int trackInfoScrollY;
	private View trackInfoView;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Builds share text for an item: the title followed by album, artist and year in parentheses,
	 * joined by commas with empty parts skipped, then the URL for link items. Example: title
	 * "Intro", album "Live", artist "Band", no year gives "Intro (Live, Band)". With no title the
	 * URL alone is used, and a null item or empty URL leaves "" before formatting.
	 */
	private String getNowPlayingText(AudioItem node) {
		String nowPlayingText = "";
		if (node != null) {
			String title = node.getTitle();
			if (title != null && title.length() > 0) {
				String album = node.getAlbum();
				String artist = node.getArtist();
				String year = node.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Parentheses are added only when at least one of the three parts is non-empty, so
				// a bare title stays bare.
				if (hasAlbum || hasArtist || hasYear) {
					StringBuilder sb = new StringBuilder(title);
					sb.append(" (");
					if (hasAlbum) {
						sb.append(album);
						if (hasArtist) {
							sb.append(", ").append(artist);
						}
						if (hasYear) {
							sb.append(", ").append(year);
						}
					} else if (hasArtist) {
						sb.append(artist);
						if (hasYear) {
							sb.append(", ").append(year);
						}
					} else if (hasYear) {
						sb.append(year);
					}
					sb.append(')');
					title = sb.toString();
				}
				// Link items get their URL after a space.
				if (node.isLink()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += node.getUrl();
				}
				nowPlayingText = title;
			} else {
				String filename = node.getUrl();
				if (filename != null && filename.length() > 0) {
					nowPlayingText = node.getUrl();
				}
			}
		}
		// Even an empty text goes through the listening_to format.
		return getString(R.string.listening_to, nowPlayingText);
	}

	// Sets the item as a ringtone, notification or alarm sound via SetRingtoneService.
	private void setAsRingtone(final int position, final int requestedType) {
		String message = null;
		boolean error = false;
		// Without mounted external storage no type can be set, and the toast names the requested
		// type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null and ends in the could-not-get-item
				// toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams get their own toast and return early, bypassing the shared
					// error toast below.
					if (item.getSource().isLiveStream()) {
						// Live streams can't be used as ringtones.
						message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(requestedType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						return;
					}
					// Only the ringtone type checks isPhoneIdle; notification and alarm requests
					// go straight to the service.
					if (!isPhoneIdle() && requestedType == RingtoneManager.TYPE_RINGTONE) {
						message = getString(R.string.unable_to_set_ringtone_on_wifi);
						error = true;
					} else {
						// The work runs in SetRingtoneService, which gets the item, the playlist's
						// folder and the type; its result broadcasts reach SetRingtoneReceiver.
						Intent setRingtoneIntent = new Intent(Audio77592.this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_TYPE", requestedType);
						startService(setRingtoneIntent);
					}
				} else {
					message = getString(R.string.error_could_not_get_selected_item);
					error = true;
				}
			} else {
				message = getString(R.string.error_no_playlist);
				error = true;
			}
		} else {
			message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(requestedType));
			error = true;
		}
		// Every failing branch except the live-stream one ends in this single toast.
		if (error) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file within maxAgeMillis; the result
	 * arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter makes the
	 * receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent playlistIntent = new Intent("com.garvario.tamerhussni2016.Audio77592.PlaylistManager.action.LOAD", null, this, Audio77592_PlaylistManager.class);
		playlistIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		playlistIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistIntent);
	}

	void refreshList(ListView listV) {
		// A null list view makes this a no-op.
		if (listV != null) {
			// Create the list adapter, or point the existing one at the current playlist.
			if (getListAdapter() == null) {
				// The first call creates the adapter, and later calls point the existing one at
				// the current playlist.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77592));
			} else {
				PlaylistAdapter audioAdapter = (PlaylistAdapter)getListAdapter();
				if (audioAdapter != null) {
					audioAdapter.setPlaylist(playlist);
				}
			}
			// Restore the saved list scroll position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// Restores the scroll stored by savePlaylistPosition; with nothing stored both values
			// are 0 and the list shows its top.
			if (prefs != null) {
				int savedIndex = prefs.getInt(KEY_INDEX, 0);
				int top = prefs.getInt(KEY_TOP, 0);
				getListView().setSelectionFromTop(savedIndex, top);
			}
			// A pending refresh plays track 0 when the service is idle or busy with another
			// playlist, then clears the flag so it happens once.
			if (pendingListRefresh && playlist != null && audioService != null) {
				boolean playingCurrentPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isActive() && !playingCurrentPlaylist)) {
					playTrackAt(0);
				}
				pendingListRefresh = false;
			}
		}
	}

	// Hands a newly loaded playlist to the audio service, carrying over the service's current track and state.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Hands the service a new playlist. If the service holds none, it is set as is. If the
		// service's playlist is not sameAs the activity's and does not match the new one, the
		// service is left alone. If it is not sameAs but matches, the service's current track is
		// carried over before the state is copied; if it is sameAs, only the state is copied.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				if (!currentPlaylist.sameAs(playlist)) {
					if (!currentPlaylist.matches(newPlaylist)) {
						return;
					}
					// The old index is kept if it still points at the item the service is playing;
					// otherwise the item is searched for in the new playlist, first as an item and
					// then by its URL.
					int currentTrackIndex = currentPlaylist.getCurrentIndex();
					if (currentTrackIndex == -1 ||
						!AudioItem.isSameTrack(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						// Look up the service's current track by item, then by filename, in the new playlist.
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							currentTrackIndex = newPlaylist.indexOf(currentTrack);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOf(currentTrack.getUrl());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
	}

	// Whether the cache service holds a local copy of the given track.
	boolean isCached(String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the path
		// the cache service gives for it.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	// Starts the cache-sync task again, cancelling one still running.
	void startCacheSync() {
		// A task still running is cancelled with interruption before a fresh one starts, so only
		// one sync runs at a time.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new CacheRefreshTask();
		// The task gets its activity reference before execute.
		loadTask.activity = this;
		loadTask.execute();
	}

	void playTrackAt(int trackIndex) {
		if (playlist != null) {
			// The current index changes even when no service is bound, so the list shows the
			// selection.
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem existingItem = (AudioItem)this.getListAdapter().getItem(trackIndex);
		if (existingItem != null) {
			if (audioService == null) {
				return;
			}
			audioService.setPlaylist(playlist);
			audioService.prepare();
			// Autoplay is switched off before the play intent, which names the track index to
			// start.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio77592.this, audioService.getClass());
			intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Nulling the cached title view makes updateSeekBarState look it up again and take the
			// title from the service.
			trackTitleView = null;
			// When not yet bound, the play intent also binds the service; otherwise the seek bar
			// is refreshed now.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBarState();
			}
		}
	}

	// Saves the list scroll position and the playlist's current track for restoring later.
	private void savePlaylistPosition() {
		// Records the first visible row and its top edge in pixels; for example row 5 with top -20
		// is restored later by setSelectionFromTop(5, -20) in refreshList.
		int listIndex = getListView().getFirstVisiblePosition();
		View listTopView = getListView().getChildAt(0);
		int top = (listTopView == null) ? 0 : listTopView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putInt(KEY_INDEX, listIndex);
				ed.putInt(KEY_TOP, top);
				if (playlist != null) {
					// The playlist's state name and current index are stored with the scroll
					// position.
					ed.putString(KEY_PLAYER_STATE, playlist.getState().name());
					ed.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	// Returns the label for the requested ringtone type.
	private String getRingtoneTypeLabel(int ringtoneType) {
		String result = "";
		// Only the three RingtoneManager types have labels, and any other type throws
		// IllegalArgumentException; setAsRingtone is called here only with those three.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}

	private void setPlaylistMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			// The activity's playlist takes the mode first and is reshuffled when SHUFFLE is
			// chosen.
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = (audioService == null ? null : audioService.getPlaylist());
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// The service's playlist is shuffled only when there is no activity playlist or
				// hasSameOrder reports a different order, so one already in the activity's order
				// keeps it.
				if (playlist == null || !currentPlaylist.hasSameOrder(playlist)) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// Stored under KEY_PLAYLIST_MODE in PREFERENCES_NAME, where getPlaylistMode reads it back.
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				ed.putString(KEY_PLAYLIST_MODE, mode.name());
				ed.commit();
			}
		}
		// A null or empty message, as the options menu passes, shows no toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	void updateShuffleIndicator(PlayOrder mode) {
		// Toggle the image for the shuffle-mode indicator icon.
		ImageView modeIndicator = (ImageView)Audio77592.this.findViewById(R.id.indicator_shuffle);
		if (modeIndicator != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
			case SEQUENTIAL:
				modeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				modeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				modeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// Repeat mode goes straight to the service, whereas play order is applied to the service's
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor ed = prefs.edit();
			if (ed != null) {
				// Stored under KEY_REPEAT_MODE, where getRepeatMode reads it back.
				ed.putString(KEY_REPEAT_MODE, mode.name());
				ed.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		// Toggle the image for the repeat-mode indicator icon.
		ImageView modeIndicator = (ImageView)Audio77592.this.findViewById(R.id.indicator_repeat);
		if (modeIndicator != null) {
			// Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
			switch (mode) {
			case OFF:
				modeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				modeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				modeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				modeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	// Shows a message in a single reused Toast.
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// The Toast is made once with empty text and then reused with new text.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// A playing request counts only when the service holds this playlist; for example true
		// while another playlist plays still shows the play button.
		isPlaying = isPlaying && this.isPlayingCurrentPlaylist();
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		// When both buttons are found, exactly one of them is visible.
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	void setCurrentTimeText(String timeString) {
		// The view is looked up lazily and cached; a missing view drops the text.
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	private void setTotalTimeText(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	final void setTrackTitle(String title) {
		// statusText is stored even when the view is missing, so it can still be saved and
		// restored.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final void updateSeekBarState() {
		// Looked up again on every call because onStop nulls the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled whenever the service is not playing this playlist.
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the service's duration, and the progress below is set in the
					// same units.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// Show the current stream position.
					int currentPosition = audioService.getPosition();
					// A position of -1 means unknown and shows as 0 and "0:00".
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					// Show the total stream time.
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(TimeFormatter.format(totalTime));
					} else {
						setTotalTimeText("0:00");
					}
					// progressUpdater is posted one second later only while the service is
					// playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each call.
				seekBar.setOnSeekBarChangeListener(new SeekProgressListener(this));
				this.updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Registers an empty playlist as the manager's current playlist and sends the ids of the four
	 * track resource arrays, so the manager fills it in and broadcasts PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.garvario.tamerhussni2016.Audio77592.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77592_PlaylistManager.class);
		Playlist initialPlaylist = new PlaylistExpander(Audio77592.this)
			.setId(PLAYLIST_BASE_PATH)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		// If building fails, a toast is shown and the list is refreshed with the existing
		// playlist.
		if (initialPlaylist != null) {
			Audio77592_PlaylistManager.setCurrentPlaylist(initialPlaylist);
			expandIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77592_track_files);
			expandIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77592_track_titles);
			expandIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77592_track_descriptions);
			expandIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77592_track_types);

			expandIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// The manager is asked to save to PLAYLIST_FILENAME after expanding.
			expandIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner runs until the receiver sees EXPANDED or an ERROR with ERROR_EXPANDING.
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// An absent key gives OFF; a stored name that is not a RepeatMode constant makes
			// valueOf throw IllegalArgumentException.
			String repeatModeString = prefs.getString(KEY_REPEAT_MODE, RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeString);
		}
		// The fallbacks, first the playlist, then the service, then OFF, apply only when no
		// preferences object was returned.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			// An absent key gives SEQUENTIAL; an unknown stored name makes valueOf throw
			// IllegalArgumentException.
			String shuffleModeString = prefs.getString(KEY_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
			playlistMode = PlayOrder.valueOf(shuffleModeString);
		}
		// The same fallback chain as getRepeatMode, ending in SEQUENTIAL.
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					playlistMode = audioService.getPlayOrder();
				} else {
					playlistMode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * True only when the bound service holds a playlist that matches this activity's
	 * playlist.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	// Returns true unless the device has no telephony radio.
	private boolean isPhoneIdle() {
		TelephonyManager phoneService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A null TelephonyManager also yields true.
		return phoneService == null || phoneService.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	// Returns the sharing intent used by the share action and options menu item.
	private Intent createShareIntent() {
		Intent shareIntent;
		String trackName = "";
		// The service's current track is preferred; the no_track text is skipped so it is never
		// shared.
		if (audioService != null && audioService.hasTrack()) {
			String currentTrack = audioService.getNowPlayingText();
			if (currentTrack != null && currentTrack.length() > 0 && !currentTrack.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, currentTrack);
			}
			AudioItem item = audioService.getCurrentItem();
			// For link items the URL is appended after a space, or stands alone if no title text
			// was added.
			if (item != null && item.isLink()) {
				if (trackName.length() > 0) {
					trackName += " ";
				}
				trackName += item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			trackName = getNowPlayingText(item);
		}
		// With no text so far, the share text names the app instead.
		if (trackName.length() == 0) {
			trackName = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
		return shareIntent;
	}

	private void showRefreshSpinner() {
		// Before the options menu exists, the request is only recorded and onCreateOptionsMenu
		// shows the spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag keeps a later onCreateOptionsMenu from showing a spinner again.
		refreshProgressPending = false;
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.garvario.tamerhussni2016.Audio77592.PlaylistManager.action.SAVE", null, this, Audio77592_PlaylistManager.class);
		intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The manager saves its current playlist, so it is set before the SAVE intent is sent.
		Audio77592_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The dispatcher is told before the default handling finishes the activity.
		ActivityDispatcher.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View aView) {
		if (aView != null) {
			int id = aView.getId();
			// Play hands the service this playlist and starts the current index, or 0 with no
			// playlist; the player type extra is always 0.
			if (id == R.id.play) {
				if (audioService == null) {
					return;
				}
				audioService.setPlaylist(playlist);
				audioService.prepare();
				Intent intent = new Intent(audioService.getPlayAction(), null, Audio77592.this, audioService.getClass());
				intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
				startService(intent);
			} else if (id == R.id.pause) {
				if (audioService == null) {
					return;
				}
				Intent intent = new Intent(audioService.getPauseAction(), null, Audio77592.this, audioService.getClass());
				startService(intent);
			} else if (id == R.id.stop) {
				if (audioService == null) {
					return;
				}
				Intent intent = new Intent(audioService.getStopAction(), null, Audio77592.this, audioService.getClass());
				startService(intent);
			} else if (id == R.id.prev) {
				// Prev and next go to the service only when it holds this playlist; otherwise they
				// move the local selection and redraw the rows.
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Audio77592.this, audioService.getClass());
					startService(intent);
				} else {
					// Change the selection to the previous track in the playlist.
					if (playlist != null) {
						playlist.previous();
						BaseAdapter audioAdapter = (BaseAdapter)getListAdapter();
						if (audioAdapter != null) {
							audioAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio77592.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Audio77592.this, audioService.getClass());
					startService(intent);
				} else {
					// Change the selection to the next track in the playlist.
					if (playlist != null) {
						playlist.advance(TrackChangeReason.MANUAL);
						BaseAdapter audioAdapter = (BaseAdapter)getListAdapter();
						if (audioAdapter != null) {
							audioAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio77592.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle the current shuffle mode.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					// Any mode other than SEQUENTIAL switches back to SEQUENTIAL in the else
					// branch.
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycle through the repeat modes.
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, returning after each
				// change.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					return;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					return;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					return;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem) {
		boolean result = true;
		// The item id is the list position set in onCreateContextMenu; -1 marks items that are
		// handed to the superclass.
		int index = aItem.getItemId();
		if (index != -1) {
			// The offset is added here, once, to turn the list position into a playlist index.
			index += listOffset;
			switch (aItem.getGroupId()) {
			case GROUP_RINGTONE:
				// Each enable flag is checked again before acting.
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case GROUP_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case GROUP_ALARM:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case GROUP_SHARE:
				if (shareItemEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						if (item != null) {
							String nowPlayingText = getNowPlayingText(item);
							// An empty text falls back to naming the app.
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
							Toast.makeText(Audio77592.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						String message = getString(R.string.error_no_playlist);
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case GROUP_INFO:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						// The item is stored before the progress dialog opens, because
						// onPrepareDialog starts the fetch for trackInfoItem.
						trackInfoItem = item;
						showDialog(MEDIA_INFO_PROGRESS_DIALOG_ID);
					}
				}
				break;
			case GROUP_DOWNLOAD_AND_AUTO_PLAY:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					// Only cacheable items that are not live streams are downloaded, through the
					// bound cache service or else through a DOWNLOAD intent with AUTOPLAY set.
					if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.downloadFile(item.getUrl(), false, true);
						} else {
							Intent requestIntent = new Intent("com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							requestIntent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", item.getUrl());
							requestIntent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", true);
							startService(requestIntent);
						}
					}
				}
				break;
			case GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
						if (cacheService != null) {
							// Same as above but with autoplay off.
							cacheService.downloadFile(item.getUrl(), false, false);
						} else {
							Intent requestIntent = new Intent("com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							requestIntent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", item.getUrl());
							requestIntent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
							startService(requestIntent);
						}
					}
				}
				break;
			case GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs a bound cache service; otherwise the choice does nothing.
				if (playlist != null && cacheService != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						cacheService.cancelDownload(item.getUrl());
					}
				}
				break;
			// Play and play-from both start playback at the chosen index.
			case GROUP_PLAY:
				playTrackAt(index);
				break;
			case GROUP_PLAY_FROM:
				playTrackAt(index);
				break;
			case GROUP_PAUSE:
				// Only act if the service is playing this playlist at the selected track.
				if (audioService != null && playlist != null) {
					// Acts only on the service's current track of this playlist; other rows are
					// ignored.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case GROUP_STOP:
				// Only act if the service is playing this playlist at the selected track.
				if (audioService != null && playlist != null) {
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case GROUP_CLEAR_RESUME_POSITION:
				if (audioService != null && playlist != null) {
					boolean changed;
					// For the current track the service also seeks to 0; in both cases a bound
					// cache service stores position 0 for the item, and the rows are redrawn only
					// if something changed.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setItemPosition(playlist.getItemKey(index), 0);
						}
						changed = true;
					} else if (cacheService != null) {
						cacheService.setItemPosition(playlist.getItemKey(index), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed) {
						BaseAdapter audioAdapter = (BaseAdapter)getListAdapter();
						if (audioAdapter != null) {
							audioAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case GROUP_DELETE:
				if (playlist != null) {
					AudioItem item = playlist.getItem(index);
					if (item != null) {
						if (cacheService != null) {
							// Deletion goes through the bound cache service or, if it is not
							// bound, a DELETE intent.
							cacheService.deleteItem(item.getUrl());
						} else {
							Intent requestIntent = new Intent("com.garvario.tamerhussni2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							requestIntent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", item.getUrl());
							startService(requestIntent);
						}
					}
				}
				break;
			default:
				// An unknown group goes to the superclass.
				result = super.onContextItemSelected(aItem);
				break;
			}
		} else {
			result = super.onContextItemSelected(aItem);
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			// NO_ID makes the inflated controls keep their own ids, which the findViewById calls
			// below depend on.
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				// If inflation returns null, the stub is hidden.
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// A Color.parseColor failure is ignored and the layout's color is kept.
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// The buttons are cached so updatePlayPauseButtons can reuse them.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		// The theme style is resolved only once.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeStyle((Context) this);
		}
		ActionBar abar = getSupportActionBar();
		if (abar != null) {
			ActionBarHelper.configure(abar, false, themeHelper.isHomeAsUpEnabled(this, THEME_STYLE_CLASSIC));
			ActionBarHelper.applyTheme(this, abar, themeStyle);
		}

		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio77592_background_image);
		}

		// Restore the saved state, noting whether track info was being fetched or shown.
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			// Track info counts as pending when a fetch was in progress or the dialog was showing.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			// The restored status text goes back into the title view.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshProgressPending = savedInstanceState.getBoolean(STATE_START_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
		} else {
			trackInfoPending = false;
		}
		pendingListRefresh = false;
		// While the manager is already loading or expanding, no new request is sent; its broadcast
		// will install the playlist.
		if (!Audio77592_PlaylistManager.isLoadingOrExpanding(this)) {
			// Expandable tracks keep the refresh action and are loaded from the saved file.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77592_track_types, R.array.Audio77592_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// With track info pending the maximum age is 0, otherwise
				// PLAYLIST_MAX_AGE_MILLISECS.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? PLAYLIST_MAX_AGE_MILLISECS : 0L);
			} else {
				// Build the playlist directly from the track resources.
				playlist = new PlaylistExpander(Audio77592.this)
					.setId(PLAYLIST_BASE_PATH)
					.setTracks(this, R.array.Audio77592_track_files, R.array.Audio77592_track_titles, R.array.Audio77592_track_descriptions, R.array.Audio77592_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				// A non-expandable playlist is built at once, so the list can be filled now.
				refreshList(listView);
			}
		} else {
			// Only a fresh start recomputes the flags here; after recreation the restored values
			// stand.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio77592_track_types, R.array.Audio77592_track_files);
			}
			// The spinner is shown while an expansion from before is still running.
			if (Audio77592_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// Adjust volume buttons to affect media volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityDispatcher.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper.init(this);

		// The rotation is recorded only when a display is returned.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// index is used to check the item, but each menu item's id is info.position, so
		// onContextItemSelected adds the offset again.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// The info item appears only when the row has an item.
				menu.add(GROUP_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item also needs isPhoneIdle to be true.
			if (ringtoneEnabled && isPhoneIdle()) {
				menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareItemEnabled) {
				menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case ABOUT_DIALOG_ID:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG_ID:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The view is kept in trackInfoView so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Audio77592.this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new LoadingDismissListener(this))
				.setOnCancelListener(new LoadingCancelListener(this))
				.create();
			break;
		case MEDIA_INFO_PROGRESS_DIALOG_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to LoadingCancelAction.
			progressDialog.setOnCancelListener(new LoadingCancelAction(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// Set the share intent to share the current playing message.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, from the track at that
					// moment.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set, and a pending spinner is
		// shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshSpinner();
			}
		} else {
			// With no refresh item, show and hide requests only update refreshProgressPending.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityDispatcher.onDestroy(this);
		super.onDestroy();
		// A running info task is cancelled and the item dropped.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;

		// Release the background image.
		if (backgroundImage != null) {
			// The background image's drawables are released.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A negative sum is ignored.
		int selectedTrackIndex = listOffset + position;
		if (selectedTrackIndex >= 0) {
			playTrackAt(selectedTrackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem aMenuItem) {
		boolean result = false;
		switch (aMenuItem.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before the expansion replaces the list.
			savePlaylistPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			result = true;
			break;
		case PLAYLIST_MODE_SHUFFLE_ON_ID:
			// The shuffle items leave result false, so the call also reaches the helper and
			// superclass.
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case PLAYLIST_MODE_SHUFFLE_OFF_ID:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat items act only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
		default:
			break;
		}
		// Unhandled items go to ActionBarHelper and then to the superclass.
		return result || ActionBarHelper.handleOptionsItem(this, aMenuItem) || super.onOptionsItemSelected(aMenuItem);
	}

	@Override
	protected void onPause() {
		ActivityDispatcher.onPause(this);
		super.onPause();
		// Save the list position for restoring later.
		savePlaylistPosition();
		// Cleared here after onRetainNonConfigurationInstance may have set it.
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG_ID) {
			// Each field row (heading, line, text) is shown when its value is non-empty and hidden
			// otherwise; an empty title shows track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog's layout.
							scrollView.post(new ScrollToEndRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == MEDIA_INFO_PROGRESS_DIALOG_ID) {
			// Opening the progress dialog starts the fetch for trackInfoItem.
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams use ItemInfoTask, assets use MetadataLoader, and every other item
				// uses NetworkLoadTask.
				if (item.getSource().isLiveStream()) {
					AudioItem liveItem = item;
					trackInfoItem = liveItem;
					// Fetch the live stream's info in a task.
					AudioItemResultHandler infoCallback = new AudioItemResultHandler(this, liveItem);

					ItemInfoTask infoTask = new ItemInfoTask(infoCallback);
					this.infoTask = infoTask;
					infoTask.execute(liveItem.getUrl());
				} else {
					AudioItem mediaItem = item;
					trackInfoItem = mediaItem;
					TrackInfoListener infoCallback = new TrackInfoListener(this, mediaItem);

					if (mediaItem.isAsset()) {
						// Read the asset file's info in a task.
						MetadataLoader infoTask = new MetadataLoader(infoCallback);
						this.infoTask = infoTask;
						try {
							String filename = mediaItem.getUrl();
							String path = playlist != null ? playlist.getFolder() : null;
							// Example: folder "music" and file "a.mp3" give "music/a.mp3"; a null
							// or empty folder gives "a.mp3".
							String assetPath = (path != null && !("".equals(path))) ? path + "/" + filename : filename;
							AssetFileDescriptor afd = getAssets().openFd(assetPath);
							infoTask.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// If the asset fails to open, the task and item are cleared and
							// TrackInfoRunnable is posted with the item.
							e.printStackTrace();
							this.infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, mediaItem));
							}
						}
					} else {
						// Read the network media file's info in a task.
						NetworkLoadTask infoTask = new NetworkLoadTask(infoCallback);
						this.infoTask = infoTask;
						infoTask.execute(mediaItem.getUrl());
					}
				}
			} else {
				// With no item to fetch, TrackErrorRunnable is posted.
				if (handler != null) {
					handler.post(new TrackErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check the current shuffle and repeat modes in their submenus.
		MenuItem modeItem;
		MenuItem modeMenuItem = menu.findItem(PLAYLIST_MODE_SHUFFLE_MENU_ID);
		if (modeMenuItem != null) {
			SubMenu subMenu = modeMenuItem.getSubMenu();
			if (subMenu != null) {
				// "Shuffle on" is checked for any mode other than SEQUENTIAL.
				int itemResourceID = PLAYLIST_MODE_SHUFFLE_ON_ID;
				PlayOrder playlistMode = getPlaylistMode();
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					itemResourceID = PLAYLIST_MODE_SHUFFLE_OFF_ID;
				}
				modeItem = subMenu.findItem(itemResourceID);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		modeMenuItem = menu.findItem(PLAYLIST_REPEAT_MENU_ID);
		if (modeMenuItem != null) {
			SubMenu subMenu = modeMenuItem.getSubMenu();
			if (subMenu != null) {
				// "Repeat off" is checked unless the mode is ONE_TRACK or ALL_TRACKS.
				int itemResourceID = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					itemResourceID = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemResourceID = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemResourceID = R.id.repeat_mode_all;
					break;
				}
				modeItem = subMenu.findItem(itemResourceID);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists reload on restart: EXPANDED expands again, SAVED loads the
		// file, and any other status does nothing.
		if (playlistExpandable) {
			ActivityDispatcher.onRestart();
			PlaylistStatus status = Audio77592_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Kept until onResume applies it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, then cleared so a later resume does not reapply it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityDispatcher.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set before recreation for a configuration change; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);

		// Save the list view state.
		listState = getListView().onSaveInstanceState();
		// Stored both in the bundle and in the field.
		saveState.putParcelable("listState", listState);

		// Saved only when set, so onCreate reads null otherwise.
		if (trackInfoItem != null) {
			saveState.putParcelable(KEY_GETTING_TRACK_INFO, trackInfoItem);
		}
		saveState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is saved only while the dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				saveState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		saveState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		saveState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		saveState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		saveState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		saveState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		saveState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

		saveState.putBoolean(STATE_START_PROGRESS, refreshProgressPending);
		saveState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
		saveState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		saveState.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityDispatcher.onStart(this);
		ActionBarHelper.applyStyle(getSupportActionBar(), themeStyle);

		// The player type is read again on each start.
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service.
		if (!serviceBound && !bindRequested) {
			// The flag is set before binding so a repeated onStart does not bind twice.
			bindRequested = true;
			Intent intent = new Intent("com.garvario.tamerhussni2016.audio.action.START", null, Audio77592.this, AudioService.class);
			intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			// The cache service is bound together with the audio service, and onStop unbinds both.
			bindService(new Intent("com.garvario.tamerhussni2016.AudioCache.action.START", null, Audio77592.this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register broadcast receivers.
		if (audioServiceReceiver == null) {
			// Each receiver is registered only if its field is null; onStop unregisters each one
			// and nulls its field.
			IntentFilter mIntentFilter = new IntentFilter("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.broadcast.ERROR");
			mIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77592$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, mIntentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter mIntentFilter = new IntentFilter("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.SetRingtoneService.ERROR");
			mIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio77592$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, mIntentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter mIntentFilter = new IntentFilter("com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.PLAYLIST_LOADED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.PLAYLIST_SAVED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.Audio77592.PlaylistManager.broadcast.ERROR");
			mIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio77592$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, mIntentFilter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter mIntentFilter = new IntentFilter("com.garvario.tamerhussni2016.AudioCache.broadcast.LOADED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADING");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ALREADY_IN_CACHE");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DELETED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.STATUS_CHANGE");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.SAVED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.CANCELLED");
			mIntentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ERROR");
			mIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver has no constructor argument, so its activity field is set directly.
			cacheReceiver = new Audio77592$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, mIntentFilter);
		}

		// The seek bar reflects the service right away if it is already bound.
		updateSeekBarState();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saved only when expandable and the manager is not already saving or expanding.
		if (playlistExpandable && !Audio77592_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// The cache-sync task is cancelled so it does not outlive the visible activity.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbind from the audio service.
		if (serviceBound) {
			// Both services are unbound together, and the flags are reset so the next onStart
			// binds again.
			unbindService(audioConnection);
			unbindService(cacheConnection);
			cacheAvailable = false;
			serviceBound = false;
			bindRequested = false;
		}

		// Also unregister receivers.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// The cached views are dropped so they are looked up again after restart.
		trackTitleView = null;
		seekBar = null;
		// The spinner is hidden, which also clears any pending spinner request.
		hideRefreshSpinner();

		ActivityDispatcher.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {}
}
