/*
 * Runs the audio playlist screen: a list of tracks with play, pause, previous, next, shuffle and
 * repeat controls, a seek bar, a context menu for each row and a track-info dialog. onStart binds
 * to the audio service and the cache service and registers four broadcast receivers; onStop undoes
 * all of these. The receivers call back into this activity's package-visible fields and methods.
 * The playlist is either built from resource arrays or, when it is expandable, obtained through
 * the playlist manager service, which loads or expands it and reports back by broadcast. Shuffle
 * and repeat modes are kept in shared preferences and applied to both the activity's playlist and
 * the service.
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

public class Audio77576 extends SherlockListActivity implements
	View.OnClickListener {

	/**
	 * Delay in milliseconds between seek bar refreshes while the service is playing; one second
	 * here.
	 */
	private static final int SEEK_UPDATE_INTERVAL = 1000;

	/**
	 * Name of the shared-preferences file holding the repeat and shuffle modes, stored as enum
	 * names under the two keys below.
	 */
	private static final String AUDIO_PREFERENCES = "com.garvario.tamerhussni2016.AudioActivity";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	
	/**
	 * File that the playlist manager loads the playlist from and saves it to; every load, expand
	 * and save request here passes this name.
	 */
	private static final String AUDIO_PLAYLIST = "Audio77576_playlist.json";
	
	/**
	 * Dialog ids passed to showDialog; onCreateDialog and onPrepareDialog switch on them.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;
	
	static boolean firstLaunch = true;
	
	/**
	 * Cache sync task currently running; startCacheSync cancels it before replacing it, and onStop
	 * cancels it and clears the field.
	 */
	private ActivityCacheSyncTask loadTask;
	
	/**
	 * When true, the next updateListAdapter call that has both a playlist and a bound service may
	 * start track 0, and the flag is cleared after that single check; onCreate sets it to false.
	 */
	boolean needsInitialSync;
	
	/**
	 * Theme style resolved once in onCreate and later used for the action bar style and the share
	 * fallback title; -1 means not yet resolved.
	 */
	int themeStyle = -1;
	
	private PlayerType playerType = PlayerType.STREAM;
	
	/**
	 * The activity's own playlist; isPlaylistPlaying compares it with the service's playlist
	 * through matches() to decide whether the service is playing this screen's list.
	 */
	Playlist playlist;
	
	private static UpNavigationPolicy themeHelper = new UpNavigationPolicy();
	private Toast toast = null;
	
	/**
	 * Found on demand and nulled in onStop; the receivers read and write it directly through
	 * package access.
	 */
	SeekBar seekBar;
	/**
	 * Current-time label, found on first use; the service receiver makes it visible again whenever
	 * it stops the ticker.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Title view cached by setTrackTitle; playTrack and onStop null it, which makes the next
	 * updateSeekBar set the title from the service.
	 */
	private TextView trackTitleView;
	private int lastRotation = -1;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Bound audio service; it is null before binding completes and after onDestroy, so callers
	 * check it before use.
	 */
	AudioService audioService;
	AudioCacheStore metadataTask;
	/**
	 * Bound cache service; when it is null, the cache actions in the context menu are sent as
	 * service intents instead.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Item whose track info the progress dialog should fetch; it is saved across recreation under
	 * GettingTrackInfo.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Track-info fetch in progress; onDestroy cancels it.
	 */
	CurrentTask trackInfoTask;
	/**
	 * serviceConnected and serviceBindPending together keep onStart from binding twice; onStop
	 * resets both after unbinding.
	 */
	boolean serviceConnected = false;
	/**
	 * True while the track-info dialog is shown; the trackInfo fields below hold what it shows and
	 * go into the saved instance state.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	View trackInfoView;
	/**
	 * Last text passed to setTrackTitle, kept even without a view; stop handling compares it with
	 * the no-track string to decide whether to clear the title.
	 */
	String statusText;
	private boolean serviceBindPending = false;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainedForConfigChange;
	private Audio77576$AudioServiceReceiver audioServiceReceiver;
	private Audio77576$SetRingtoneReceiver setRingtoneReceiver;
	private Audio77576$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio77576$AudioCacheServiceReceiver cacheReceiver;
	
	/**
	 * Refresh action item, or null when the menu lacks it or hasn't been built yet.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner was requested before the refresh item existed, so that
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh action; onCreate sets it for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Feature switches for the context menu entries and the share action; all of them start
	 * enabled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;
	boolean playerActive;
	/**
	 * Handler on the thread that created the activity, used to post track-info failures back to
	 * it.
	 */
	private final Handler mainHandler = new Handler();
	private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);
	/**
	 * Ticker wrapping the blink runnable; the service receiver starts it on Paused and stops it on
	 * Playing, Preparing and Stopped.
	 */
	ProgressTicker progressTracker = new ProgressTicker(new BlinkRunnable3(this));
	/**
	 * Posted from the seek bar by updateSeekBar, SEEK_UPDATE_INTERVAL later, while the service is
	 * playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable2(this);
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Added to list positions to get playlist indexes; no code in this class assigns it, so it
	 * keeps its default of 0.
	 */
	private int listOffset;

	/**
	 * Builds the "listening to" text that describes an item of the playlist.
	 * 
	 * @param item
	 *            AudioItem to describe
	 * @return the text to share
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText;
		if (item != null) {
			nowPlayingText = item.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				boolean haveArtist;
				boolean haveAlbum;
				boolean haveYear;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
	
				haveArtist = artist != null && artist.length() > 0;
				haveAlbum = album != null && album.length() > 0;
				haveYear = year != null && year.length() > 0;
	
				// Artist, album and year go inside parentheses, separated by commas, and empty
				// parts are skipped; for example the title "Song" with no artist, album "A" and
				// year "1999" gives "Song (A, 1999)".
				if (haveArtist || haveAlbum || haveYear) {
					nowPlayingText += " (";
	
					if (haveArtist) {
						nowPlayingText += artist;
						if (haveAlbum) {
							nowPlayingText += ", " + album;
						}
						if (haveYear) {
							nowPlayingText += ", " + year;
						}
					} else if (haveAlbum) {
						nowPlayingText += album;
						if (haveYear) {
							nowPlayingText += ", " + year;
						}
					} else if (haveYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				// For link items the URL is appended after a space.
				if (item.isLink()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUrl();
				}
			} else {
				// An item without a title falls back to its URL alone, or to an empty string if
				// that is empty too.
				String url = item.getUrl();
				if (url != null && url.length() > 0) {
					nowPlayingText = item.getUrl();
				} else {
					nowPlayingText = "";
				}
			}
	
		} else {
			nowPlayingText = "";
		}
		// Every path, including a null item, ends in the listening_to format.
		nowPlayingText = getString(R.string.listening_to, nowPlayingText);
		return nowPlayingText;
	}

	/**
	 * Checks that the item at index can be used as the requested sound type and, if so, asks
	 * SetRingtoneService to apply it along with the playlist's folder. Each failed check shows a
	 * long toast that names the type. The result comes back through the ringtone receiver.
	 */
	private void setRingtone(int index, int requestedType) {

		// Check for available external storage
		String state = Environment.getExternalStorageState();
		// External storage must be mounted; the toast text calls ringtoneTypeName, which throws
		// for a type other than ringtone, notification or alarm.
		if (! Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(requestedType)), Toast.LENGTH_LONG).show();
			return;
		}
		
		if (playlist != null) {
			AudioItem item = null;
			// An index outside the playlist leaves item null, which leads to the
			// could-not-get-selected-item toast.
			if (playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
			}
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// We can't set a stream as a ringtone.
					Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream, ringtoneTypeName(requestedType)),
							Toast.LENGTH_LONG).show();
				} else if (! hasTelephony() && requestedType == RingtoneManager.TYPE_RINGTONE) {
					// We can't set a ringtone if it requires telephony and we
					// don't have telephony.
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_TYPE", requestedType);
					startService(intent);
				}
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAge in milliseconds;
	 * the manager receiver then handles the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.action.LOAD", null, this,
			Audio77576_PlaylistManager.class);
		intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", AUDIO_PLAYLIST);
		intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Shows the current playlist in the list. The adapter is created on the first call and given
	 * the new playlist on later calls, and then the saved scroll position is restored. A null list
	 * view skips all of this, including the initial-sync check.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist,
					R.layout.audio_list_row_audio77576));
			} else {
				// Cast the adapter to a PlaylistAdapter so that it can be
				// handed the new playlist.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
	
			// The position comes from the listIndex and listTop values written by saveListState;
			// without them the list scrolls to the top.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int savedIndex = prefs.getInt("listIndex", 0);
				int savedTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(savedIndex, savedTop);
			}
	
			// Runs once: playback starts at track 0 if the service is idle, or if it is active on a
			// different playlist.
			if (needsInitialSync && playlist != null && audioService != null) {
				boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
				boolean startPlaying = false;
	
				if (audioService.isIdle()) {
					startPlaying = true;
				} else if (audioService.isActive() && !playlistsMatch) {
					startPlaying = true;
				}
	
				if (startPlaying) {
					playTrack(0);
				}
				needsInitialSync = false;
			}
		}
	}

	/**
	 * Only SHUFFLE shows the shuffle-on icon; every other order shows it off.
	 */
	void updateShuffleIcon(PlayOrder newMode) {
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			switch (newMode) {
			case SEQUENTIAL:
				shuffle.setImageDrawable(getResources().getDrawable(
					R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies a play order to the activity's playlist and to the service's playlist, updates the
	 * icon, stores the mode, and shows modeDescription as a toast when it is not empty. Switching
	 * to SHUFFLE reshuffles the activity's list before the service's list is compared with it.
	 */
	private void setPlaylistMode(PlayOrder newMode, String modeDescription) {
		// If we have a playlist, order may have changed.
		if (playlist != null) {
			playlist.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// The service's playlist gets the new order as well.
		Playlist serviceList;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		} else {
			serviceList = null;
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(newMode);
			if (newMode == PlayOrder.SHUFFLE) {
				// Only shuffle the service's list if it doesn't have the
				// same tracks as the activity's playlist.
				boolean same = playlist != null ? serviceList.hasSameOrder(playlist)
						: false;
				if (!same) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIcon(newMode);

		// The mode is stored as its enum name, which getPlaylistMode reads back with valueOf.
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, newMode.name());
				editor.commit();
			}

		}

		if (modeDescription != null && modeDescription.length() > 0) {
			showToast(modeDescription);
		}
	}

	/**
	 * Maps each repeat mode to its indicator icon; any mode not listed shows repeat off.
	 */
	void updateRepeatIcon(RepeatMode newMode) {
		ImageView playType = (ImageView) findViewById(R.id.indicator_repeat);
		if (playType != null) {
			switch (newMode) {
			case OFF:
				playType.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				playType.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				playType.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				playType.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unlike setPlaylistMode, this sets the repeat mode on the service itself rather than on the
	 * service's playlist; it also updates the activity's playlist, the icon and the preferences.
	 */
	private void setRepeatMode(RepeatMode newMode, String modeDescription) {
		if (audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		updateRepeatIcon(newMode);

		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, newMode.name());
				editor.commit();
			}
		}

		if (modeDescription != null && modeDescription.length() > 0) {
			showToast(modeDescription);
		}
	}

	/**
	 * One Toast is reused and its text replaced, so rapid mode taps update a single toast instead
	 * of stacking several.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Shows pause instead of play only when playing is true and the service is on this activity's
	 * playlist; otherwise play is shown. Both buttons are found on first use.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean buttonState;
		if (playing) {
			buttonState = isPlaylistPlaying();
		} else {
			buttonState = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (buttonState) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (buttonState) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service holds a local copy of the given URI.
	boolean isCached(String uri) {
		// The file path comes from the cache service; a null or empty URI, or an unbound cache
		// service, gives false.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Makes trackIndex the current track, gives the playlist to the service and starts that index
	 * through a play intent. If the service isn't connected it binds with the same intent;
	 * otherwise it refreshes the seek bar. The list adapter must already be set.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		// The index is set on the playlist even when the adapter returns no item or no service is
		// bound; in that case nothing else happens.
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null,
				this, audioService.getClass());
			intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Clearing the cached title view makes updateSeekBar fetch the title from the service
			// again.
			trackTitleView = null;
			if (!serviceConnected) {
				// Binding with the play intent creates the service if needed; the pending flag
				// keeps onStart from binding a second time.
				serviceBindPending = true;
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Gives newPlaylist to the service, first carrying over the service's current track and state
	 * when the service holds a list that differs from the activity's but matches newPlaylist. If
	 * it differs and doesn't match, the method returns without changing anything. The sameAs test
	 * uses the activity's playlist field, which the receivers set to newPlaylist before calling
	 * this.
	 */
	void applyPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceListCopy = audioService.getPlaylist();
			if (serviceListCopy != null) {
				if (!serviceListCopy.sameAs(playlist)) {
					// If this new playlist isn't a superset of the old one,
					// don't try any further to merge them.
					if (!serviceListCopy.matches(newPlaylist)) {
						return;
					}

					// Find the current track in the new list and set its index.
					int currentIndex = serviceListCopy.getCurrentIndex();
					// The service's own index is used unless it is -1 or points at a different
					// track than the service's current item; only then is the track searched for.
					int i = currentIndex;
					if (currentIndex == -1
						|| !AudioItem.isSameTrack(
							serviceListCopy.getItem(currentIndex),
							audioService.getCurrentItem())) {
						// The service's current index doesn't point at its
						// current track, so look the track up in the new list,
						// first by item and then by URL.
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							// The search tries the item first and then its URL; if both return -1,
							// isValidIndex fails and the new list's index is left as it was.
							i = newPlaylist.indexOf(currentItem);
							if (i == -1) {
								i = newPlaylist.indexOf(currentItem.getUrl());
							}
						} else {
							i = -1;
						}
					}
					if (newPlaylist.isValidIndex(i)) {
						newPlaylist.setCurrentIndex(i);
					}
				}
				// The state is copied whenever the service has a playlist, even when the lists
				// were already the same.
				newPlaylist.setState(audioService.getState());
			}
			// With no service playlist, newPlaylist is handed over without merging.
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
	}

	/**
	 * Returns the localized name of a RingtoneManager type for messages; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int requestedType) {
		String typeName;
		switch (requestedType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + requestedType);
		}
		return typeName;
	}

	/**
	 * Finds the label on first use; if the layout has no such view, the call does nothing.
	 */
	void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	/**
	 * statusText is set before the view lookup, so the text is kept for saved state even when no
	 * title view exists.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Builds a playlist with id, source, current modes and owner but no track arrays, and
	 * publishes it as the manager's current playlist. It then asks the manager to expand it from
	 * the track resource arrays and save it to the playlist file. The spinner stays until
	 * PLAYLIST_EXPANDED or an expansion error arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Audio77576_PlaylistManager.class);

		Playlist expandedPlaylist = new PlaylistExpander(this)
			.setId("Audio77576/playlist_511355_499528_77576")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
		
		if (expandedPlaylist != null) {
			// The playlist manager picks the playlist up from here.
			Audio77576_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77576_track_files);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77576_track_titles);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77576_track_descriptions);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77576_track_types);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", AUDIO_PLAYLIST);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);

			showRefreshProgress();
		} else {
			// If building fails, the list shows whatever playlist the activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Reads the stored repeat mode, defaulting to OFF when none is stored; the playlist and
	 * service fallbacks apply only when preferences are unavailable. A stored string that is not a
	 * RepeatMode name makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
	
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE,
					RepeatMode.OFF.name()));
		}
	
		if (mode == null) {
			// Nothing in preferences. Try getting repeat mode from the playlist.
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else {
				// No playlist. Try getting repeat mode from the service.
				if (audioService != null) {
					mode = audioService.getRepeatMode();
				} else {
					// No service.
					mode = RepeatMode.OFF;
				}
			}
		}
	
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode, for the play order, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder order = null;
	
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFERENCES,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			order = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE,
					PlayOrder.SEQUENTIAL.name()));
		}
	
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else {
				if (audioService != null) {
					order = audioService.getPlayOrder();
				} else {
					order = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return order;
	}

	/**
	 * Stores the first visible row and its pixel offset for updateListAdapter, plus the playlist's
	 * state and current index. For example, row 5 scrolled 20 px above the top stores listIndex 5
	 * and listTop -20.
	 */
	private void saveListState() {
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = topView == null ? 0 : topView.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service holds a playlist that matches this activity's, whether it is playing,
	 * paused or stopped.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * A device counts as having telephony unless it reports phone type NONE; a missing
	 * TelephonyManager also counts as having telephony.
	 */
	private boolean hasTelephony() {
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds a plain-text share intent. When the service has a track, it uses the service's
	 * now-playing text plus any link URL; otherwise it uses the activity's current item. It falls
	 * back to the app title when the text would be empty.
	 */
	private Intent createShareIntent() {
		// Fill in the body of the message based on what, if anything, is
		// playing.
		String nowPlaying = "";
		// The no-track text itself is never shared; only a real title is wrapped in listening_to.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, trackTitle);
			}
			AudioItem trackItem = audioService.getCurrentItem();
			if (trackItem != null && trackItem.isLink()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += trackItem.getUrl();
			}
		} else {
			if (playlist != null) {
				if (playlist.getCurrentIndex() != -1) {
					AudioItem item = playlist.getCurrentItem();
					nowPlaying = buildNowPlayingText(item);
				}
			}
		}
	
		// Fall back to the activity's title.
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeStyle));
		}
	
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	/**
	 * Puts a spinner in place of the refresh item or, when the item doesn't exist yet, sets
	 * refreshInProgress so that onCreateOptionsMenu shows it later. Once the spinner shows, the
	 * flag is false.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears both the spinner and any deferred request for one.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * When the service is on this playlist, refreshes the seek bar, the times, the title and the
	 * buttons from it; otherwise it disables the bar. While the service is playing, it posts
	 * seekUpdater for one more refresh SEEK_UPDATE_INTERVAL later.
	 */
	final void updateSeekBar() {
		// Always looked up again, because onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// If there is an audio service and it has an item, get the duration
			// and run the update thread.
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
	
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progress = audioService.getPosition();
					// A position of -1 from the service means none is known yet, and the bar and
					// label show zero; the duration uses the same rule.
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
	
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
	
					// Keep updating the seekbar and the current time while
					// the audio service is playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, SEEK_UPDATE_INTERVAL);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Publishes the activity's playlist as the manager's current one before starting the SAVE
	 * request for the playlist file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.action.SAVE", null, this, Audio77576_PlaylistManager.class);
		intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", AUDIO_PLAYLIST);
		Audio77576_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Restarts the task that brings the cache entries in line with the playlist.
	 */
	final void startCacheSync() {
		// cancel(true) lets a sync for a replaced playlist stop before the new task starts.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new ActivityCacheSyncTask();
		// The task reaches the activity through this field, so it has to be set before execute.
		loadTask.activity = this;
		loadTask.execute();
	}

	private void setTotalTime(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityDispatcher.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles the on-screen controls. Play, pause and stop go to the service as intents. Previous
	 * and next go to the service only when it is on this playlist, and otherwise move the
	 * activity's playlist and redraw the rows. The two indicator boxes cycle the shuffle and
	 * repeat modes.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
	
			if (id == R.id.play) {
				if (audioService != null) {
					// ...tell the service we have a new playlist...
					audioService.setPlaylist(playlist);
	
					// ...tell the service to prepare to play from the
					// beginning...
					audioService.prepare();
	
					// ...and start it playing
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
	
					int currentTrack;
					if (playlist != null) {
						// Start at the current track
						currentTrack = playlist.getCurrentIndex();
					} else {
						// Start at the beginning
						currentTrack = 0;
					}
					intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", currentTrack);
					intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass()));
				} else if (playlist != null) {
					// Move within playlist and view, regardless of any 
					// service that may be playing.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					// If there's no playlist there's nothing to do.
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					// If there's no playlist there's nothing to do.
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder currentMode = getPlaylistMode();
				// Any order other than SEQUENTIAL switches back to SEQUENTIAL.
				if (currentMode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode currentMode = getRepeatMode();
	
				// Tapping cycles OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF, showing a
				// toast for each mode.
				switch (currentMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Menu item ids carry the list position and group ids select the action; listOffset turns the
	 * position into a playlist index. onCreateContextMenu adds only groups 1, 2, 3, 4 and 6, while
	 * this method also handles groups 11 to 19.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int i = item.getItemId();
		// An id of -1 isn't a row, so the superclass handles it.
		if (i == -1) {
			result = super.onContextItemSelected(item);
		} else {
			int index = listOffset + i;
	
			switch (item.getGroupId()) {
			case 1:
				// Each feature flag is checked again here, as well as when the menu was built.
				if (ringtoneEnabled) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Set up and send a share intent describing the selected item.
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							String text = buildNowPlayingText(selectedItem);
	
							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this,
												themeStyle));
							}
	
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				// Remember the item and show the progress dialog, which
				// starts fetching its track info.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						selectedItem.getSource().isLiveStream();
						
						// onPrepareDialog reads this field when the progress dialog shows and
						// starts the fetch for this item.
						pendingTrackInfoItem = selectedItem;
						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			case 11:
				// Cache the item and play it when it's done.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					// Only cacheable items that aren't live streams are downloaded. With no bound
					// cache service, a DOWNLOAD intent with AUTOPLAY true is sent instead.
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							// The third argument is true here and false in the background case
							// below, matching the AUTOPLAY extra of the intent route.
							audioCacheService.downloadFile(selectedItem.getUrl(), false, true);							
						} else {
							Intent intent = new Intent("com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", selectedItem.getUrl());
							intent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				// Start caching the item in the background.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(selectedItem.getUrl(), false, false);							
						} else {
							Intent intent = new Intent("com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", selectedItem.getUrl());
							intent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Ask the running cache service to cancel downloading the
				// selected item.
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUrl());
					}
				}
				
				break;
			case 14:
				// Play the item.
				playTrack(index);
				break;
			case 15:
				// Group 15 plays the item exactly as group 14 does.
				playTrack(index);
				break;
			case 16:
				// Pause. Only pause if there is a playlist, a service, and the
				// selected item in the playlist is the service's current one.
				boolean isSameTrack = false;

				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					isSameTrack = true;
				}

				if (isSameTrack) {
					audioService.prepare();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null,
						this, audioService.getClass()));
				}
				break;
			case 17:
				// Same as above for Stop.
				isSameTrack = false;

				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					isSameTrack = true;
				}

				if (isSameTrack) {
					audioService.prepare();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
				}
				break;
			case 18:
				// Reset the position to the beginning, also in the player if
				// the track is the current one.
				if (audioService != null && playlist != null) {
					boolean modified = false;
					isSameTrack = false;

					// The player is rewound only when this row is the service's current track; in
					// both branches the stored position is zeroed when the cache service is bound.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						isSameTrack = true;
					}

					if (isSameTrack) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						
						if (audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemKey(index), 0);
						}

						modified = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemKey(index), 0);
							modified = true;
						}
					}
					// Rows are redrawn only when something was actually reset.
					if (modified) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete the downloaded file.
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							// Without a bound cache service, deletion is requested with a DELETE
							// intent.
							audioCacheService.deleteItem(selectedItem.getUrl());
						} else {
							Intent intent = new Intent("com.garvario.tamerhussni2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", selectedItem.getUrl());
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		}
		return result;
	}

   /**
    * Inflates the controls, wires the click listeners, styles the action bar, restores the
    * track-info and refresh state, and then obtains the playlist: built directly from resources,
    * or through the playlist manager when the track arrays make it expandable. Binding the
    * services and registering the receivers happen in onStart.
    */
   @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// On-screen controls
		ViewStub controls = (ViewStub) findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated view keep the id from its own layout.
			controls.setInflatedId(View.NO_ID);
			
			View view = controls.inflate();
			if (view != null) {
				TextView title = (TextView) view.findViewById(R.id.track_title);
				if (title != null) {
					try {
						int color = Color.parseColor("#bebebe");
						title.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// If color string parsing fails, ignore exception
					}
				}
			} else {
				// If inflation yields no view, the stub is hidden.
				controls.setVisibility(View.GONE);
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		// Playlist mode indicator (Shuffle on/off)
		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		// Repeat mode indicator (Repeat on/off)
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		// Determine the theme once and style the action bar with it.
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeStyle(this);
		}

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.configure(ab, false, themeHelper.isHomeAsUpEnabled(this, "classic"));
			ActionBarHelper.applyTheme(this, ab, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		// Load the background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
				R.drawable.audio77576_background_image);
		}

		boolean hasTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");

			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as involved if an item was being fetched or the dialog was
			// showing; the playlist load below uses this.
			hasTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshInProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			hasTrackInfo = false;
		}

		// With this false, updateListAdapter won't start track 0 on its own.
		needsInitialSync = false;

		// While the manager is still loading or expanding, no new request is made; its broadcast
		// delivers the playlist.
		if (!Audio77576_PlaylistManager.isLoadingOrExpanding(this)) {
			// We're not currently loading or expanding the playlist.
			playlistExpandable =
				Playlist.isExpandable(this,
					R.array.Audio77576_track_types,
					R.array.Audio77576_track_files);
			if (playlistExpandable) {
				// The playlist is expandable. Load the saved version and add
				// a Refresh button to the options menu.
				needRefreshAction = true;
				
				// A saved copy up to a day old is accepted, unless track info
				// is being shown or fetched.
				long maxAge;
				if (showingTrackInfo || hasTrackInfo) {
					maxAge = 0;
				} else {
					// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, the same limit onRestart
					// passes.
					maxAge = 24 * 60 * 60 * 1000;
				}
				loadPlaylist(maxAge);
			} else {
				// Playlist is not expandable. Load it from resources.
				playlist = new PlaylistExpander(this)
					.setId("Audio77576/playlist_511355_499528_77576")
					.setTracks(this,
						R.array.Audio77576_track_files,
						R.array.Audio77576_track_titles,
						R.array.Audio77576_track_descriptions,
						R.array.Audio77576_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();

				// Update the list adapter so the list view will display
				// the playlist.
				updateListAdapter(listView);
			}
		} else {
			// The playlist is currently loading or expanding.
			if (savedInstanceState == null) {
				// On recreation the restored flags are kept, and they are recomputed only on a
				// fresh start.
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio77576_track_types,
					R.array.Audio77576_track_files);
				needRefreshAction = playlistExpandable;
			}
        
			// Only an expansion shows the spinner, not a plain load.
			if (Audio77576_PlaylistManager.isExpanding(this)) {
					showRefreshProgress();
			}
		}
		// Makes the volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityDispatcher.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds the menu for one row: track info when the item exists, then ringtone (only with
	 * telephony), notification, alarm and share, each behind its flag. Item ids carry the list
	 * position and group ids the action, as onContextItemSelected expects.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast relies on the list view being the only view registered for a context menu in
		// onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = info.position + listOffset;
		// An invalid index gets no items and no header.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				
				menu.add(6, info.position, 0,
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}

	}

	/**
	 * Creates the about, track-info and progress dialogs; onPrepareDialog fills or starts them
	 * each time they are shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater li = LayoutInflater.from(this);
			// The inflated view is kept in a field so that onPrepareDialog and onSaveInstanceState
			// can reach its children.
			trackInfoView = li.inflate(R.layout.audio_track_info,
					null);
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			dialog = ab.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ClickFlagListener(this))
					.setOnCancelListener(new CancelFlagListener(this)).create();
			break;
		case PROGRESS_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			// Cancelling the progress dialog is handled by a listener that holds the activity.
			pd.setOnCancelListener(new CancelTaskListener2(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the audio and default menus, connects the share provider to a share intent for the
	 * current state, and keeps the refresh item only when needRefreshAction is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			// Find the MenuItem that we know has the ShareActionProvider.
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// Connect the dots between the MenuItem and the
				// ShareActionProvider.
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();

				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so it describes what was
					// playing at that moment.
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// A spinner requested before the menu existed is shown now.
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any track-info fetch and drops the service, pending item and background drawables;
	 * unbinding already took place in onStop.
	 */
	@Override
	protected void onDestroy() {
		ActivityDispatcher.onDestroy(this);
		super.onDestroy();
		
		AudioService player = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		
		// Clean up background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// List position plus listOffset gives the playlist index; a negative index plays nothing.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles stop, refresh, share and the mode submenu items here, then lets ActionBarHelper and
	 * the superclass take anything still unhandled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// Save the list position and expand the playlist again.
			saveListState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, so after setting the mode the item still goes on
		// to ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Without a playlist there's nothing to do.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		// In every case this shows the no-current-track toast and marks the item handled.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}

			Toast.makeText(this,
					R.string.no_current_track, Toast.LENGTH_LONG).show();

			handled = true;
			break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Saves the list position on each pause so that updateListAdapter can restore it.
	 */
	@Override
	protected void onPause() {
		ActivityDispatcher.onPause(this);
		
		super.onPause();
		saveListState();
		retainedForConfigChange = false;
	}

	/**
	 * For the track-info dialog, fills the views from the trackInfo fields, showing heading, line
	 * and text for each non-empty field and hiding all three for an empty one. For the progress
	 * dialog, starts the metadata fetch suited to the pending item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_DIALOG) {
			// Fill in the track info views, hiding the fields that are empty.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// The title row is always shown; an empty or missing title shows the no-title
					// text.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading;
				View artistLine;
				TextView artistText;

				artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				artistLine = trackInfoView.findViewById(R.id.artist_line);
				artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumHeading;
				View albumLine;
				TextView albumText;
				albumHeading = trackInfoView.findViewById(R.id.album_heading);
				albumLine = trackInfoView.findViewById(R.id.album_line);
				albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearHeading;
				View yearLine;
				TextView yearText;
				yearHeading = trackInfoView.findViewById(R.id.year_heading);
				yearLine = trackInfoView.findViewById(R.id.year_line);
				yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastHeading;
				View shoutcastLine;
				TextView shoutcastText;
				shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionHeading;
				View descriptionLine;
				TextView descriptionText;
				descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						final ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Posted so that the scroll runs after the description has been laid
							// out.
							scroller.post(new ScrollRunnable(this, scroller));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == PROGRESS_DIALOG) {
			// Start the task to get track info.

			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				// Streams get their info from stream metadata; other items from an asset file or
				// over the network.
				if (item.getSource().isLiveStream()) {
					// This is a stream. Track info will consist of stream
					// metadata.
					pendingTrackInfoItem = item;
					StreamMetadataListener listener = new StreamMetadataListener(
						this, item);
					ItemInfoTask task = new ItemInfoTask(listener);
					trackInfoTask = task;
					task.execute(item.getUrl());
				} else {
					// This is a track. Track info will consist of track
					// metadata.
					pendingTrackInfoItem = item;
					TrackMetadataListener listener = new TrackMetadataListener(
						this, item);
					// An asset is opened inside the playlist's folder when one is set; for example
					// folder "audio" and URL "a.mp3" open "audio/a.mp3".
					if (item.isAsset()) {
						MetadataLoader task = new MetadataLoader(
							listener);
						trackInfoTask = task;
						try {
							String fileName = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
						} catch (IOException e) {
							// If the asset can't be opened, the fetch is cleared and
							// ResetMetadataRunnable for the item is posted to the main handler.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (mainHandler != null) {
								mainHandler.post(new ResetMetadataRunnable(this, item));
							}
						}
					} else {
						NetworkLoadTask task = new NetworkLoadTask(
								listener);
						trackInfoTask = task;
						task.execute(item.getUrl());
					}
				}
			} else {
				// Without a pending item no task starts, and ShowTrackErrorRunnable is posted
				// instead.
				if (mainHandler != null) {
					mainHandler.post(new ShowTrackErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Each time the menu opens, checks the submenu entries that match the stored shuffle and
	 * repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeMenu != null) {
				int nextClick;
				PlayOrder currentMode = getPlaylistMode();
				// Shuffle off is checked only for SEQUENTIAL; any other order checks shuffle on.
				if (currentMode == PlayOrder.SEQUENTIAL) {
					nextClick = R.id.shuffle_mode_off;
				} else {
					nextClick = R.id.shuffle_mode_on;
				}
				MenuItem item = shuffleModeMenu.findItem(nextClick);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
			if (repeatModeMenu != null) {
				RepeatMode currentMode = getRepeatMode();

				int repeatMenuId;
				switch (currentMode) {
				case OFF:
					repeatMenuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatMenuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatMenuId = R.id.repeat_mode_all;
					break;
				default:
					repeatMenuId = R.id.repeat_mode_off;
					break;
				}
				MenuItem item = repeatModeMenu.findItem(repeatMenuId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When an expandable playlist comes back into view, it is expanded again if the manager last
	 * expanded it, or the saved copy is reloaded if the manager last saved it; any other status
	 * does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		// For an expandable playlist, expand or reload it according to the
		// playlist manager's status.
		if (playlistExpandable) {
			ActivityDispatcher.onRestart();
			PlaylistStatus status = Audio77576_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// 86,400,000 ms is 24 hours, the same age limit onCreate uses.
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and then cleared, so that later resumes keep the current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityDispatcher.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainedForConfigChange = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll, the pending and shown track info with the dialog's scroll offset, the
	 * refresh flags and the status text under the keys that onCreate and onRestoreInstanceState
	 * read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackInfoItem != null) {
			outState
					.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is written only while the dialog shows; otherwise no offset is saved,
		// and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView
					.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Only a deferred spinner request is carried over, because showRefreshProgress clears this
		// flag once the item shows the spinner.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio and cache services unless it is already bound or binding, registers the
	 * four receivers that onStop unregisters, and then refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityDispatcher.onStart(this);

		ActionBarHelper.applyStyle(getSupportActionBar(), themeStyle);
		
		playerType = PodcastPreferences.getPlayerType(this);

		// Both flags are checked so that a bind already under way isn't started again; the two
		// services are bound together.
		if (!serviceConnected && !serviceBindPending) {
			serviceBindPending = true;
			Intent intent = new Intent("com.garvario.tamerhussni2016.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent("com.garvario.tamerhussni2016.AudioCache.action.START", null, this,
				AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Listen for broadcasts from the audio service so that the controls
		// can follow its state.
		IntentFilter filter;
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77576$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		// Listen for the results of setting a ringtone.
		if (setRingtoneReceiver == null) {
			filter = new IntentFilter(
					"com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.garvario.tamerhussni2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio77576$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		// Listen for the playlist manager loading, expanding or saving the
		// playlist.
		if (playlistManagerReceiver == null) {
			filter = new IntentFilter(
				"com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77576.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio77576$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Listen for the cache service, whose receiver has no constructor.
		if (cacheReceiver == null) {
			filter = new IntentFilter("com.garvario.tamerhussni2016.AudioCache.broadcast.LOADED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DELETED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.SAVED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Audio77576$AudioCacheServiceReceiver();
			// This receiver has no constructor that takes the activity, so the field is set
			// directly before registration.
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}
	
		// The seek bar stays disabled until the service is bound and holds this playlist.
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels
	 * cache sync, unbinds both services, unregisters every receiver, and drops the view references
	 * that onStart and updateSeekBar look up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable) {
			if (! Audio77576_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Both services are unbound together, since onStart bound them together.
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			unbindService(cacheServiceConnection);
			playerActive = false;
			serviceConnected = false;
			serviceBindPending = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Nulled so that the next updateSeekBar and setTrackTitle look the views up again.
		trackTitleView = null;
		seekBar = null;

		// Clears any spinner and any deferred refresh request.
		hideRefreshProgress();

		ActivityDispatcher.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
