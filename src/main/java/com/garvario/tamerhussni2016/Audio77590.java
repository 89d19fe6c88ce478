/*
 * Shows a playlist as a list and drives playback through a bound audio service, alongside a second
 * bound service that caches tracks. The playlist is either built in onCreate from resource arrays
 * or loaded and expanded by the playlist manager service. In that case it comes back through the
 * playlist receiver and the manager's static current-playlist slot. onStart binds both services
 * and registers four broadcast receivers, and onStop unbinds them, unregisters the receivers and
 * saves; in between, the receivers call the static helpers here to move the seek bar, buttons,
 * title and time blink. Repeat and shuffle modes live in shared preferences, written by
 * setRepeatMode and setShuffleMode and read back by the two getters.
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

public class Audio77590 extends SherlockListActivity implements View.OnClickListener  {
	static boolean enabled = true;
	/**
	 * Helper that decides how the action bar home item is shown for a theme.
	 */
	private static UpNavigationPolicy themeHelper = new UpNavigationPolicy();
	/**
	 * The current theme, -1 until it has been looked up
	 */
	int themeId = -1;

	/**
	 * Set to false in onStop when the services are unbound.
	 */
	boolean canResume;

	/**
	 * The stream type for the audio stream
	 */
	private PlayerType streamMode = PlayerType.STREAM;
	/**
	 * Reusable toast message
	 */
	private Toast toast = null;
	/**
	 * The audio service
	 */
	AudioService audioService;
	/**
	 * The audio cache service
	 */
	AudioCacheService audioCacheService;
	/**
	 * True if the service was bound to this activity. Will be used to determine
	 * whether to unbind the service in onStop().
	 */
	boolean serviceBound = false; 
	/**
	 * True if binding to the audio service has been requested.
	 */
	private boolean bindRequested = false;
	/**
	 * ServiceConnection used to get the service connection.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection4(this);
	/**
	 * ServiceConnection used to get the cache service connection
	 */
	private ServiceConnection cacheConnection = new CacheServiceConnection8(this);
	/**
	 * Whether the "Ringtone" item is shown in the context menu.
	 */
	private boolean ringtoneEnabled = true;
	/**
	 * Whether the "Notification Sound" item is shown in the context menu.
	 */
	private boolean notificationEnabled = true;
	/**
	 * Whether the "Alarm Sound" item is shown in the context menu.
	 */
	private boolean alarmEnabled = true;
	/**
	 * Whether the "Share" item is shown in the context menu.
	 */
	private boolean shareEnabled = true;
	/**
	 * Whether the "Share" action is shown in the options menu.
	 */
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Handler used to communicate with threads.
	 */
	private final Handler handler = new Handler();

	/**
	 * The display rotation when the activity was created. 
	 */
	private int displayRotation = -1;

	/**
	 * ProgressTicker instance that manages the progress of the playing
	 * audio service.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable4(this));

	// Start SeekBar fields
	/**
	 * Task that syncs the cache marks and states with the playlist.
	 */
	private ServiceCacheSyncTask infoTask;
	/**
	 * SeekBar used to display the progress of the media player.
	 */
	SeekBar seekBar;
	/**
	 * Time field, part of the seekbar that shows the current
	 * time position. 
	 */
	TextView currentTimeView;
	/**
	 * Text field, part of the seekbar that shows the total
	 * duration of the media file being played. 
	 */
	private TextView totalTimeView;
	/**
	 * The 'refresh' menu item. This will be used to show the
	 * progress indicator when playlist is being refreshed.
	 */
	private MenuItem refreshMenuItem;
	// End SeekBar fields
	/**
	 *  The playlist
	 */
	Playlist playlist;

	/**
	 * Cleared through clearTrackTask.
	 */
	AudioCacheStore trackTask;

	/**
	 * Looked up lazily by setTrackTitle. Setting it to null, as playTrack and onStop do, makes the
	 * next updateSeekBar call reload the title from the service.
	 */
	private TextView titleView;
	/**
	 * The background image for this activity
	 */
	private ImageView backgroundImage;

	/**
	 * Looked up lazily in onCreate and updatePlayPause; when both buttons exist, updatePlayPause
	 * leaves exactly one of them visible.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Text shown in the track title field
	 */
	String statusText;

	/**
	 * Builds the share and status text for an item. It starts with the title, then adds in
	 * parentheses whichever of getArtist, getAlbum and getYear are non-empty, joined by commas,
	 * then the URL for link items. For example, title Song, artist Ann, an empty getAlbum and
	 * getYear 1999 give Song (Ann, 1999). With no title only the URL is used, and a null item
	 * gives an empty argument. The result is always wrapped in the listening_to format string.
	 */
	private String describeTrack(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			// Show the title, followed by the artist, arranger and album if available
			nowPlaying = item.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				String artist = item.getArtist();
				String arranger = item.getAlbum();
				String album = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasArranger = (arranger != null && arranger.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				if (hasArtist || hasArranger || hasAlbum) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += (artist);
						if (hasArranger) {
							nowPlaying += (", " + arranger);
						}
						if (hasAlbum) {
							nowPlaying += (", " + album);
						}
					} else if (hasArranger) {
						nowPlaying += (arranger);
						if (hasAlbum) {
							nowPlaying += (", " + album);
						}
					} else if (hasAlbum) {
						nowPlaying += (album);
					}
					nowPlaying += (")");
				}
				// This branch runs only with a non-empty title, so a link's URL is always preceded
				// by a space here.
				if (item.isLink()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += (" ");
					}
					nowPlaying += item.getUrl();
				}
			} else {
				// Fall back to the URI
				nowPlaying = item.getUrl();
				if (nowPlaying == null || nowPlaying.length() <= 0) {
					nowPlaying = "";
				} else {
					nowPlaying = item.getUrl();
				}
			}
		}
		
		return getString(R.string.listening_to, nowPlaying);
	}
	
	/**
	 * The checks run in this order, and each one stops on the first failure with a long toast:
	 * external storage mounted, a playlist present, a valid index, an item that is not a live
	 * stream, and a phone for the ringtone type. Only then is SetRingtoneService started with the
	 * item, the folder and the type.
	 */
	private void setRingtone(int trackIndex, int type) {
		// Check for external storage
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getTypeLabel throws IllegalArgumentException for any type other than ringtone,
			// notification or alarm.
			CharSequence errorMsg = getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type));
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}
		AudioItem item = null;
		if (playlist.isValidIndex(trackIndex)) {
			item = playlist.getItem(trackIndex);
		}
		if (item == null) {
			CharSequence errorMsg = getString(R.string.error_could_not_get_selected_item);
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			return;
		}
		if (item.getSource().isLiveStream()) {
			// Streams cannot be set as ringtones
			CharSequence errorMsg = getString(R.string.unable_to_set_live_stream, getTypeLabel(type));
			Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
			return;
		}
		// Notification and alarm sounds are still allowed on devices without telephony; only the
		// ringtone type needs a phone.
		if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}
		
		Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

		setRingtoneIntent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_ITEM", item);
		setRingtoneIntent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		setRingtoneIntent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_TYPE", type);
		startService(setRingtoneIntent);
	}

	/**
	 * Requests the playlist manager service to load the playlist.
	 */
	private void loadPlaylist(long maxAge) {
		// maxAge is passed through in milliseconds. onCreate passes 0 while restoring a track info
		// request and one day otherwise. The playlist receiver has branches for the LOADED and
		// NOT_LOADED broadcasts.
		Intent loadIntent = new Intent("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.action.LOAD", null,
				this, Audio77590_PlaylistManager.class);
		loadIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", "Audio77590_playlist.json");
		loadIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadIntent);
	}
	
	/**
	 * Updates the audio file list
	 */
	private void updateList(ListView lv) {
		// The adapter is created on first use; after that only its playlist is swapped, so the
		// same adapter instance survives reloads. The method then restores the row and pixel
		// offset stored by savePosition. If pendingSync is set, it plays track 0 when the service
		// is idle, or when the service is active on a different playlist.
		if (lv != null) {
	    	if (this.getListAdapter() ==null) {
		        this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77590));
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter(); 
	    		if (adapter != null) {
	    			adapter.setPlaylist(playlist);
	    		}
	    	}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings !=null) {
	            int selectedIndex = settings.getInt("listIndex", 0);
	            int selectedTop = settings.getInt("listTop", 0);
	            getListView().setSelectionFromTop(selectedIndex, selectedTop);
	    	}
	        
	        if (pendingSync && playlist != null && audioService != null) {
		        boolean sameList = playlist.matches(audioService.getPlaylist());
	        	if (audioService.isIdle()) {
	       			playTrack(0);
	        	} else if (audioService.isActive()) {
	    			if (!sameList) {
	    				playTrack(0);
	        		}
	        	}
	        	// pendingSync is cleared only when both a playlist and a service were available,
	        	// so otherwise the request is kept for a later call.
	        	pendingSync = false;
	        }
		}
	}

	/**
	 * Static entry point that lets the receivers reach the private updateList.
	 */
	static void refreshList(Audio77590 activity, ListView lv) {
		activity.updateList(lv);
	}
	
	/**
	 * Offset of the first list row within the playlist
	 */
	private int listOffset;

	/**
	 * Any order other than SEQUENTIAL or SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch(order) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the local playlist, reshuffling it when shuffle is turned on, and to
	 * the service's playlist object. It then updates the icon, stores the name under PLAYLIST_MODE
	 * for getShuffleMode and shows msg as a toast if it is non-empty.
	 */
	private void setShuffleMode(PlayOrder order, String msg) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist p = audioService != null ? audioService.getPlaylist() : null;
		if (p != null) {
			p.setPlayOrder(order);
			// Shuffle the service playlist unless it already shares the order
			// of the local playlist
		    boolean sameList = playlist != null ? !p.hasSameOrder(playlist) : true;
			if (order == PlayOrder.SHUFFLE && sameList) {
				p.shuffle();
			}
		}
		updateShuffleIndicator(order);
		SharedPreferences settings = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				// commit writes synchronously, so a following getShuffleMode call reads the new
				// value.
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch(mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Mirrors setShuffleMode for repeat: the service first, then the local playlist, the icon, the
	 * REPEAT_MODE preference read by getRepeatMode, and an optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String label) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences settings = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
	        SharedPreferences.Editor editor = settings.edit();
	        if (editor != null) {
	    		editor.putString("REPEAT_MODE", repeatMode.name());
	            editor.commit();
	        }
		}
		if (label != null && label.length() > 0) {
			showToast(label);
		}
	}

	/**
	 * Show a toast notification message
	 * @param msg the notification to display
	 */
	private void showToast(String msg) {
		// Null or empty messages are ignored. The single toast is reused, so a new message
		// replaces the text on screen instead of queueing another toast.
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				// Reuse the same toast
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	private void updatePlayPause(boolean playing) {
		// A playing flag is ignored unless the service is playing this playlist, so playback of
		// another playlist leaves the play button showing.
		playing = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}			
		}
	}

	/**
	 * @return True if the cached copy of the given URI exists
	 */
	static boolean isCached(Audio77590 activity, String uri) {
		// Needs the cache service to be bound. A null or empty URI returns false without touching
		// the file system, and the file path checked comes from the cache service.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Selects the row in the local playlist, hands the playlist to the service and asks it by
	 * start intent to play that index. The adapter must already be set, because the item is read
	 * through it. If the service is not bound yet, the same intent is used to bind; otherwise the
	 * seek bar is refreshed at once.
	 */
	private void playTrack(int organizedPosition) {
		// Select the track in the local playlist first
		if (playlist != null) {
			playlist.setCurrentIndex(organizedPosition);
		}
		AudioItem audio = (AudioItem) this.getListAdapter().getItem(organizedPosition);
		if (audio != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", organizedPosition);
			startService(intent);
			if (titleView != null) {
				titleView = null;
			}
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Synchronizes the state of the service with the playlist
	 */
	static void attachPlaylist(Audio77590 activity, Playlist playlist) {
		// Hands playlist to the service after copying the service's selected track and playback
		// state into it. When the service holds a different object that matches, the selected
		// index is kept if that row still holds the service's current item. Otherwise it is
		// searched by item and then by URL. For example, service index 3 whose row differs from
		// the playing item leads to indexOf on the new list, and a result of -1 leaves the current
		// index unchanged. A playlist that does not match returns early, and the service keeps its
		// own.
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.sameAs(activity.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						// They are different playlists.
						return;
					}
					// If possible, sync the current track
					int selected = servicePlaylist.getCurrentIndex();
					if (selected == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(selected), activity.audioService.getCurrentItem())) {
						AudioItem selectedItem = activity.audioService.getCurrentItem();
						if (selectedItem != null) {
							selected = playlist.indexOf(selectedItem);
							if (selected == -1) {
								// Not found yet. Try just the URI.
								selected = playlist.indexOf(selectedItem.getUrl());
							}
						} else {
							selected = -1;
						}
					}
					if (playlist.isValidIndex(selected)) {
						playlist.setCurrentIndex(selected);
					}
				}
				// The state is copied whenever the service already had a playlist, even when it
				// was the same object.
				playlist.setState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.prepare();
		}
	}

	static void refreshPlayPause(Audio77590 activity, boolean playing) {
		activity.updatePlayPause(playing);
	}

	private void setTotalTime(String msec) {
		if (totalTimeView == null){
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(msec);
		}
	}
	
	/**
	 * @param type the ringtone type
	 */
	private String getTypeLabel(int type) {
		// Maps the three RingtoneManager types used by the context menu to their labels; any other
		// value throws IllegalArgumentException.
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private void setCurrentTime(String msec) {
		if (currentTimeView == null){
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(msec);
		}
	}

	/**
	 * Clears the pending track-info item and returns the cleared value, null.
	 */
	static AudioItem clearPendingTrackItem(Audio77590 activity) {
		activity.pendingTrackItem = null;
		return null;
	}

	/**
	 * The text is also recorded in statusText, which the receivers compare with the no-track
	 * string and onSaveInstanceState stores; it is kept even when the view cannot be found.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(text);
		}
	}

	/**
	 * Resets the stored dialog scroll offset and returns the new value, 0.
	 */
	static int resetTrackInfoScroll(Audio77590 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Drops the reference to the track-info loader without cancelling it and returns null.
	 */
	static CurrentTask clearCurrentTask(Audio77590 activity) {
		activity.currentTask = null;
		return null;
	}

	static void showCurrentTime(Audio77590 activity, String time) {
		activity.setCurrentTime(time);
	}

	/**
	 * Does nothing until the current-time view has been looked up; otherwise it stops the ticker
	 * and sets the time view visible.
	 */
	static void stopTimeBlink(Audio77590 activity) {
		if (activity.progressTicker != null && activity.currentTimeView != null) {
			activity.progressTicker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up if needed, sets it to zero and shows 0:00.
	 */
	static void resetSeekBar(Audio77590 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	/**
	 * Paired with stopTimeBlink: the audio receiver starts the blink on Paused and stops it on
	 * Preparing, Stopped and Playing.
	 */
	static void startTimeBlink(Audio77590 activity) {
		if (activity.progressTicker != null) {
			activity.progressTicker.start();
		}
	}

	/**
	 * Both icons are refreshed from the stored preferences, not from the playlist object.
	 */
	static void refreshModeIndicators(Audio77590 activity) {
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio77590 activity) {
		activity.playTrack(0);
	}

	/**
	 * Clears the first-track request and returns the new value, false.
	 */
	static boolean clearPendingSync(Audio77590 activity) {
		activity.pendingSync = false;
		return false;
	}

	static AudioCacheStore clearTrackTask(Audio77590 activity) {
		activity.trackTask = null;
		return null;
	}

	/**
	 * Delegates to TimeFormatter, which updateSeekBar also uses for the position and duration
	 * labels.
	 */
	static String formatTime(int msec) {
		return TimeFormatter.format(msec);
	}

	// Start SeekBar section
	/**
	 * Runnable that updates the seek bar progress
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable3(this);
	// End SeekBar section
	// Start PlaylistManagerService section
	/**
	 * True if the playlist is expandable
	 */
	private boolean playlistExpandable;
	/**
	 * Set to true in onRetainNonConfigurationInstance() and cleared in onPause().
	 */
	private boolean retainingConfig;
	// End PlaylistManagerService section
	/**
	 * True if the first track should be played once the list has been updated.
	 */
	boolean pendingSync;
	/**
	 * The audio item for which track info is being loaded.
	 */
	AudioItem pendingTrackItem;
	/**
	 * The current background task that loads track info
	 */
	CurrentTask currentTask;
	/**
	 * True if the 'Track Info' dialog is showing.
	 */
	boolean showingTrackInfo;
	/**
	 * The view that will be displayed in the Track Info dialog 
	 */
	private View trackInfoView;
	/**
	 * The scroll position of the Track Info dialog
	 */
	int trackInfoScrollY;
	/**
	 * The title of the track in the 'Track Info' dialog, kept in the saved
	 * instance state.
	 */
    String trackInfoTitle;
    /**
     * The album name of the track in the 'Track Info' dialog, kept in the saved
	 * instance state.
     */
    String trackInfoAlbum;
    /**
	 * The artist of the track in the 'Track Info' dialog, kept in the saved
	 * instance state.
     */
    String trackInfoArtist;
    /**
	 * The year of the track in the 'Track Info' dialog, kept in the saved
	 * instance state.
     */
    String trackInfoYear;
    /**
	 * The Shoutcast text in the 'Track Info' dialog, kept in the saved
	 * instance state.
     */
    String trackInfoShoutcast;
    /**
	 * The description of the track in the 'Track Info' dialog, kept in the saved
	 * instance state.
     */
    String trackInfoDescription;
    private Audio77590$PlaylistManagerReceiver playlistReceiver;
    /**
     * True if the refresh action is shown in the options menu.
     */
    private boolean needsRefresh;
    /**
     * True if the progress indicator should be started on the action bar refresh
     * item when it is created.
     */
    private boolean refreshInProgress;
	/**
	 * Broadcast receiver that listens for audio service broadcasts 
	 */
	private Audio77590$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Broadcast receiver that listens for ringtone service broadcasts 
	 */
	private Audio77590$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Broadcast receiver that listens for cache service broadcasts
	 */
	private Audio77590$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * @see android.app.Activity#onActivityResult(int, int, Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The dispatcher runs before the default back handling finishes the activity.
		ActivityDispatcher.onBackPressed(this);
		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Handles every button in the controls bar. Play, pause and stop go to the service as
		// start intents built from its action names. Prev and next go to the service only when it
		// is playing this playlist; otherwise they move the local cursor and redraw the list.
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.prepare();
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				// Play resumes at the local current index, or at 0 with no playlist; play, pause
				// and stop do nothing until the service is bound.
				serviceIntent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", playlist != null? playlist.getCurrentIndex() : 0);
				serviceIntent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
				startService(serviceIntent);
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
						audioService.getClass());
				startService(pauseIntent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent pauseIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(pauseIntent);
			}
		} else if (id == R.id.prev) {
			if (isPlayingPlaylist()) {
				Intent pauseIntent = new Intent(audioService.getPreviousAction(), null, this,
						audioService.getClass());
				startService(pauseIntent);
			} else if (playlist != null) {
				playlist.previous();
				
				// Without the service the cursor moves only locally, and the rows are redrawn so
				// the new selection shows.
				BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
				if (listAdapter != null) {
		        	listAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				Intent pauseIntent = new Intent(audioService.getNextAction(), null, this,
						audioService.getClass());
				startService(pauseIntent);
			} else if (playlist != null) {
				playlist.advance(TrackChangeReason.MANUAL);
				
				BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
				if (listAdapter != null) {
		        	listAdapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Toggles between sequential and shuffle; any order other than SEQUENTIAL switches
			// back to sequential.
			PlayOrder shuffleMode = getShuffleMode();
			if (shuffleMode == PlayOrder.SEQUENTIAL) {
				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode repeat = getRepeatMode();
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for the new
			// mode each time.
			switch (repeat) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			}
		}
	}
	
	/**
	 * Group ids for context menu entries. Each entry's item id carries the list row, and
	 * onContextItemSelected switches on the group.
	 */
	private static final int CONTEXT_SET_RINGTONE       = 1;
	private static final int CONTEXT_SET_NOTIFICATION   = 2;
	private static final int CONTEXT_SET_ALARM          = 3;
	private static final int CONTEXT_SHARE              = 4;
	private static final int CONTEXT_TRACK_INFO         = 6;
	private static final int CONTEXT_CACHE_AND_PLAY     = 11;
	private static final int CONTEXT_CACHE              = 12;
	private static final int CONTEXT_DELETE             = 13;
	private static final int CONTEXT_PLAY               = 14;
	private static final int CONTEXT_PLAY_STREAM		= 15;
	private static final int CONTEXT_PLAY_NEXT          = 16;
	private static final int CONTEXT_PLAY_LAST          = 17;
	private static final int CONTEXT_REMOVE_FROM_QUEUE  = 18;
	private static final int CONTEXT_REMOVE_FROM_CACHE  = 19;

	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id holds the list row position
		int relativePosition = item.getItemId();
		// The item id is the row position set in onCreateContextMenu, and -1 goes straight to the
		// superclass; listOffset turns the row into a playlist index.
		if (relativePosition != -1) {
			int position = relativePosition + listOffset;
			switch(item.getGroupId()) {
			
			// Both branches store the item and open dialog 3; onPrepareDialog for that id then
			// picks the loader by whether the item is a live stream.
			case CONTEXT_TRACK_INFO:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(position);
					if (ai != null) {
						if (ai.getSource().isLiveStream()) {
			            	pendingTrackItem = ai;
			                showDialog(3);
						} else {
			            	pendingTrackItem = ai;
			                showDialog(3);
						}
					}
				}
				return true;
			case CONTEXT_PLAY:
				playTrack(position);
				return true;
			case CONTEXT_PLAY_STREAM:
				playTrack(position);
				return true;
			case CONTEXT_PLAY_NEXT:
				// Acts only when the row is the service's current track on this same playlist; it
				// then prepares, turns autoplay off and sends the pause action.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.prepare();
					audioService.setAutoPlay(false);
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
				return true;
			case CONTEXT_PLAY_LAST:
				// Same guard as the entry above, but it sends the stop action.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.prepare();
					audioService.setAutoPlay(false);
					Intent pauseIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
				return true;
			case CONTEXT_REMOVE_FROM_QUEUE:
				if (audioService != null && playlist != null) {
					boolean updated = false;
					// Resets the row's saved position to 0. For the current track it also rewinds to
					// the start and turns autoplay off.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemKey(position), 0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.setItemPosition(playlist.getItemKey(position), 0);
						updated = true;
					}
					if (updated) {
				        // The list is redrawn only when a saved position was actually reset.
				        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
				        if (adapter != null) {
				        	adapter.notifyDataSetChanged();
				        }
					}
				}
				return true;
			case CONTEXT_SET_RINGTONE:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				return true;
			case CONTEXT_SET_NOTIFICATION:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				return true;
			case CONTEXT_SET_ALARM:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				return true;
			case CONTEXT_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem ai = playlist.getItem(position);
						if (ai != null) {
							String msg = describeTrack(ai);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, msg);
						} else {
							CharSequence errorMsg = getString(R.string.error_could_not_get_selected_item);
							Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				return true;
			// Only cacheable items that are not live streams are downloaded. With the cache
			// service bound the call is direct, and its last argument matches the AUTOPLAY extra
			// sent by the unbound path. Otherwise a DOWNLOAD intent starts the service.
			case CONTEXT_CACHE_AND_PLAY:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(position);
					if (ai != null && ai.isCacheable() && !ai.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(ai.getUrl(), false, true);
						} else {
							// Explicitly start the cache service and set autoplay
							Intent getIntent = new Intent("com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							getIntent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", ai.getUrl());
							getIntent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", true);
							startService(getIntent);
						}
					}
				}
				return true;
			case CONTEXT_CACHE:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(position);
					if (ai != null && ai.isCacheable() && !ai.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(ai.getUrl(), false, false);
						} else {
							// Explicitly start the cache service and set autoplay=false
							Intent getIntent = new Intent("com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							getIntent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", ai.getUrl());
							getIntent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
							startService(getIntent);
						}
					}
				}
				return true;
			case CONTEXT_DELETE:
				// Cancelling needs a bound cache service; without one this entry does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem ai = playlist.getItem(position);
					if (ai != null) {
						audioCacheService.cancelDownload(ai.getUrl());						
					}
				}
				return true;
			case CONTEXT_REMOVE_FROM_CACHE:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(position);
					if (ai != null) {
						// The delete goes through the bound service, or through a DELETE start
						// intent when it is unbound.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(ai.getUrl());
						} else {
							// Explicitly start the cache service to delete the file
							Intent removeIntent = new Intent("com.garvario.tamerhussni2016.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							removeIntent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", ai.getUrl());
							startService(removeIntent);
						}
					}
				}
				return true;
			default:
				break;
			}
		}
		return super.onContextItemSelected(item);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.audio_list);
        
        ViewStub vStub = (ViewStub) findViewById(R.id.music_controls);
        if (vStub != null) {
        	vStub.setLayoutResource(R.layout.music_controls);
        	// -1 equals View.NO_ID, so the inflated controls keep the id from their own layout
        	// instead of taking the stub's.
        	vStub.setInflatedId(-1);
        	View v = vStub.inflate();
        	if (v == null) {
        		vStub.setVisibility(View.GONE);
        	} else {
        		TextView title = (TextView) v.findViewById(R.id.track_title);
    			if (title != null) {
    				try {
						// parseColor throws IllegalArgumentException on a bad string, and the
						// catch then leaves the layout's colour.
						title.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Use default color 
					}
    			}
        	}
        }
        // All control clicks go to onClick, and each lookup allows for a layout that lacks the
        // view.
        if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
        if (playButton != null ){
        	playButton.setOnClickListener(this);
        }
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null ){
        	prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null ){
        	next.setOnClickListener(this);
        }
        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
           	v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
           	v.setOnClickListener(this);
        }
    	
        // themeId stays -1 until it is looked up, so the lookup runs once per instance.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeStyle(this);
        }
        ActionBar localActionBar = getSupportActionBar();
        if (localActionBar != null) {
        	// UpNavigationPolicy decides for the classic style whether home shows as up.
        	ActionBarHelper.configure(localActionBar, false, themeHelper.isHomeAsUpEnabled(this, "classic"));
    		ActionBarHelper.applyTheme(this, localActionBar, themeId);
        }
 
        ListView lv = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.load(backgroundImage, getResources(),
        			R.drawable.audio77590_background_image);
        }
        boolean autoload = false;  // Whether to force a playlist reload
        if (savedInstanceState != null) {
        	// A chained assignment: autoload and showingTrackInfo both take the saved flag, and a
        	// saved pending item also forces autoload. These keys match the ones written by
        	// onSaveInstanceState.
        	autoload = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	if (pendingTrackItem != null) {
        		autoload = true;
        	}
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
        	refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
		// Cleared so that a fresh create never asks updateList to play the first track.
		pendingSync = false;
		// If the manager is not already loading or expanding, an expandable playlist is requested
		// with a load, and any other playlist is built right away from the resource arrays and
		// shown. While the manager is busy, nothing new is requested, and a running expansion only
		// restores the spinner.
		if (!Audio77590_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77590_track_types, R.array.Audio77590_track_files);
			if (playlistExpandable) {
				needsRefresh = true;
				// Cached playlists are reused for up to one day
				loadPlaylist(showingTrackInfo || autoload ? 0 : 86400000L);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setId("Audio77590/playlist_511355_499528_77590").
						setTracks(this, R.array.Audio77590_track_files, R.array.Audio77590_track_titles,
								R.array.Audio77590_track_descriptions, R.array.Audio77590_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(lv);
			}
		} else {
			// After a restore the bundle already supplied the expandable and refresh flags, so
			// they are recomputed only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio77590_track_types, R.array.Audio77590_track_files);
				needsRefresh = playlistExpandable;
			}
			if (Audio77590_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}
        // The hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityDispatcher.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

		ActivityHelper.init(this);
		
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	private boolean isPhone() {
		// A missing TelephonyManager counts as a phone; only an explicit PHONE_TYPE_NONE gives
		// false.
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Adjust the position for any array offset
        int position = info.position + listOffset;
        // Rows outside the playlist get no entries. Each entry stores the row position, not the
        // playlist index, as its item id, so onContextItemSelected adds listOffset again.
        if (playlist != null && playlist.isValidIndex(position)) {
        	AudioItem item = playlist.getItem(position);
        	if (item != null) {
        		menu.setHeaderTitle(item.getTitle());
        		menu.add(CONTEXT_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);		
        	}
    		// The ringtone entry also needs telephony, matching the check in setRingtone.
    		if (ringtoneEnabled && isPhone()) {
    			menu.add(CONTEXT_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone); 
    		}
    		if (notificationEnabled) {
    			menu.add(CONTEXT_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound); 
    		} 
    		if (alarmEnabled) {
    			menu.add(CONTEXT_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound); 
    		} 
    		if (shareEnabled) {
    			menu.add(CONTEXT_SHARE, info.position, 0, R.string.audio_context_menu_share); 
    		} 
			
        }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the about dialog, 2 the track info dialog, and 3 the progress dialog shown while
		// its data loads; other ids go to the superclass. The track info view is inflated here and
		// filled in onPrepareDialog.
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this); 
			break;
		case 2:
	        // Inflate the custom layout
	        trackInfoView = LayoutInflater.from(this)
	        		.inflate(R.layout.audio_track_info, null);
	        // Set up the AlertDialog
	        dialog = new AlertDialog.Builder(this)
	                .setTitle(R.string.track_info_dialog_title)
	                .setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new ServiceResetLoadingOnClick(this))
	                .setOnCancelListener(new ServiceResetLoadingOnCancel(this))
	                .create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ServiceCancelLoadingOnCancel(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Two menu resources are inflated in order. The share item gets an intent built from the
		// current track, and the refresh item is kept only when needsRefresh is set.
		MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
	    if (shareMenuEnabled) {
	    	MenuItem shareItem = menu.findItem(R.id.share);
	    	if (shareItem != null) {
	    		ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
	    		if (provider != null) {
	    			provider.setShareHistoryFileName("share_history.xml");
	    			provider.setShareIntent(buildShareIntent());
	    		}
	    	}
	    } else {
	    	menu.removeItem(R.id.share);
	    	
	    }
	    inflater.inflate(R.menu.default_options_menu, menu);
		if (needsRefresh) {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    	// Starts the spinner that showRefreshing deferred while the menu did not exist yet.
	    	if (refreshInProgress) {
	    		showRefreshing();
	    	}
		} else {
			// Nulling the field keeps showRefreshing and hideRefreshing away from the removed
			// item.
			refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		ActivityDispatcher.onDestroy(this);
		super.onDestroy();
		@SuppressWarnings("unused")
		AudioService tmpService = audioService;
		// Cancels a running track-info loader and drops the references this instance holds,
		// including the background drawables.
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/* (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		// Adjust the position for any array offset
		int index = position + listOffset;
		// The row plus listOffset is used as the playlist index, and negative results are ignored.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items that leave result false fall through to ActionBarHelper and then the superclass.
		// This includes the shuffle items after they run, and the repeat items when there is no
		// playlist.
		boolean result = false;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(stopIntent);
			}
			result = true;
		} else if (id == R.id.refresh) {
        	// The list position is saved before expanding so that updateList can restore it once
        	// the new playlist arrives.
        	savePosition();
        	expandPlaylist();
			result = true;
		} else if (id == R.id.share) {
	        startActivity(buildShareIntent());
	        result = true;
		} else if (id == R.id.shuffle_mode_on) {
			setShuffleMode(PlayOrder.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				@SuppressWarnings("unused")
				AudioService tmpService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
		}

		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		ActivityDispatcher.onPause(this);
		super.onPause();
		// Stores the scroll position and the playlist state and index in preferences on every
		// pause.
		savePosition();
		retainingConfig = false;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills the track info dialog from the trackInfo fields, but only while showingTrackInfo
		// is set and the view exists. Each optional section hides its heading, divider and text
		// together when its value is null or empty, and a missing title shows the no-title string.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackTextView.setText(trackInfoTitle);
					} else {
						trackTextView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistViewHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistViewDivider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistViewHeading != null) {
						artistViewHeading.setVisibility(View.VISIBLE);
					}
					if (artistViewDivider != null) {
						artistViewDivider.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistViewHeading != null) {
						artistViewHeading.setVisibility(View.GONE);
					}
					if (artistViewDivider != null) {
						artistViewDivider.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				
				View albumViewHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumViewDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumViewHeading != null) {
						albumViewHeading.setVisibility(View.VISIBLE);
					}
					if (albumViewDivider != null) {
						albumViewDivider.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumViewHeading != null) {
						albumViewHeading.setVisibility(View.GONE);
					}
					if (albumViewDivider != null) {
						albumViewDivider.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				
				
				View yearViewHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearViewDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearViewHeading != null) {
						yearViewHeading.setVisibility(View.VISIBLE);
					}
					if (yearViewDivider != null) {
						yearViewDivider.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearViewHeading != null) {
						yearViewHeading.setVisibility(View.GONE);
					}
					if (yearViewDivider != null) {
						yearViewDivider.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				
				
				
				View shoutcastViewHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastViewDivider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastViewHeading != null) {
						shoutcastViewHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastViewDivider != null) {
						shoutcastViewDivider.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastViewHeading != null) {
						shoutcastViewHeading.setVisibility(View.GONE);
					}
					if (shoutcastViewDivider != null) {
						shoutcastViewDivider.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				
				
				View descriptionViewHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionViewDivider = trackInfoView.findViewById(R.id.description_line);
				TextView textTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionViewHeading != null) {
						descriptionViewHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionViewDivider != null) {
						descriptionViewDivider.setVisibility(View.VISIBLE);
					}
					if (textTextView != null) {
						textTextView.setText(trackInfoDescription);
						textTextView.setVisibility(View.VISIBLE);
						
						// Restore the scroll position once laid out
				        ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
				        if (sv != null) {
				            sv.post(new ServiceScrollToEndRunnable(this, sv));
				        }
					}
				} else {
					if (descriptionViewHeading != null) {
						descriptionViewHeading.setVisibility(View.GONE);
					}
					if (descriptionViewDivider != null) {
						descriptionViewDivider.setVisibility(View.GONE);
					}
					if (textTextView != null) {
						textTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts a loader for pendingTrackItem. Live streams use ItemInfoTask on the
			// URL, assets use MetadataLoader on an opened asset descriptor, and anything else uses
			// NetworkLoadTask. currentTask keeps the task so that onDestroy can cancel it.
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					pendingTrackItem = item;
                	ExtendedInfoCallback infoCallback = new ExtendedInfoCallback(this, item);
                	currentTask = new ItemInfoTask(infoCallback);
                    // Get the extended info for the current item
                    ((ItemInfoTask) currentTask).execute(item.getUrl());
				} else {
		        	pendingTrackItem = item;
		        	
		        	ServiceMetadataCallback metadataCallback = new ServiceMetadataCallback(this, item);
					boolean isLocal = item.isAsset();
        			if (isLocal) {
        				currentTask = new MetadataLoader(metadataCallback);
        		        try {
        			        String path = item.getUrl();
        			        String folderName = playlist != null ? playlist.getFolder() : null;
        			        // An asset inside a playlist folder is opened by the joined path; for
        			        // example, folder audio and URL a.mp3 open audio/a.mp3. A null or
        			        // empty folder uses the URL alone.
        			        if (folderName != null && !"".equals(folderName)) {
        			        	path = folderName + "/" + path;
        					}
        		        	((MetadataLoader) currentTask).execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
        				} catch (IOException e) {
        					// When the asset cannot be opened, the task and the pending item are
        					// cleared and the info runnable is posted to the handler instead.
        					e.printStackTrace();

        					currentTask = null;
    			        	pendingTrackItem = null;
    			            if (handler != null) {
    			                handler.post(new ServiceTrackInfoRunnable(this,item));
    			            }
        				}
        			} else {
        				currentTask = new NetworkLoadTask(metadataCallback);
        	        	((NetworkLoadTask) currentTask).execute(item.getUrl());
        			}
				}
			} else {
	            // With no pending item, an error runnable is posted instead of starting a loader.
	            if (handler != null) {
	            	handler.post(new ServiceTrackInfoErrorRunnable(this));
	            }
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is shown, the submenu entries matching the stored shuffle and repeat
		// modes are checked.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu sm = item.getSubMenu();
			if (sm != null) {
				PlayOrder shuffleMode = getShuffleMode();
				item = sm.findItem(shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu sm = item.getSubMenu();
			if (sm != null) {
				int id = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				switch(mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				}
				item = sm.findItem(id);
				if (item != null) {
					item.setChecked(true);
					
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed here: an expanded one is expanded again, and a
		// saved one is reloaded with a one-day maximum age.
		if (playlistExpandable) {
			ActivityDispatcher.onRestart();
			PlaylistStatus stat = Audio77590_PlaylistManager.getStatus(this);
			if (stat == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (stat == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Held from onRestoreInstanceState until onResume applies it to the list and clears it.
	 */
	private Parcelable savedListState;
	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState
				.getParcelable("listState");
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The list state captured by onRestoreInstanceState is applied once and then dropped.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityDispatcher.onResume(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while the dialog is showing; otherwise no scroll
		// key is written.
		if (showingTrackInfo && trackInfoView != null) {
	        View sv = trackInfoView.findViewById(R.id.scrollview);
	        if (sv != null) {
	            trackInfoScrollY = sv.getScrollY();
	            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	        }
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needsRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
        
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityDispatcher.onStart(this);
		ActionBarHelper.applyStyle(this.getSupportActionBar(), themeId);
		streamMode = PodcastPreferences.getPlayerType(this);
		// Binds both services once. bindRequested blocks a second bind while the first is pending,
		// and onStop clears both flags only when serviceBound is set.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.garvario.tamerhussni2016.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
			bindService(new Intent("com.garvario.tamerhussni2016.AudioCache.action.START", null, this,
					AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is registered only while its field is null, and onStop unregisters and
		// nulls it, so repeated starts never register one twice.
		if (audioServiceReceiver == null) {
			// Create the receiver
			IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77590$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			// Create the receiver
			IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.garvario.tamerhussni2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio77590$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			// Create the receiver
			IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio77590$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			// Create the receiver
			IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.AudioCache.broadcast.LOADED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DELETED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.SAVED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver has no constructor taking the activity, so the field is assigned
			// directly before registration.
			cacheReceiver = new Audio77590$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}
		
        // If no service is connected yet, this only disables the seek bar.
        updateSeekBar();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Saves only expandable playlists, and only when the manager is not already saving or
		// expanding.
		if (playlistExpandable && !Audio77590_PlaylistManager.isSavingOrExpanding(this)) { 
			savePlaylist();
		}
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		// Both services are unbound together, as onStart binds them together, and the flags are
		// reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			unbindService(cacheConnection);
			canResume = false;
			serviceBound = false;
			bindRequested = false;
		}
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
		// The cached views are dropped, so setTrackTitle and updateSeekBar look them up again
		// after a restart.
		titleView = null;
		seekBar = null;
		// A running spinner is stopped here because the receivers that would stop it are now
		// unregistered.
		hideRefreshing();
		ActivityDispatcher.onStop(this);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		@SuppressWarnings("unused")
		AudioService tmpService = audioService;
	}
	
	private void savePosition() {
		// Stores the first visible row and its top pixel offset under the keys updateList reads
		// back; for example, row 5 scrolled 20 px out of view is saved as listIndex 5 and listTop
		// -20.
		int idx = getListView().getFirstVisiblePosition();
	    View v = getListView().getChildAt(0);
	    int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
	        SharedPreferences.Editor editor = settings.edit();
	        if (editor != null) {
	        	editor.putInt("listIndex", idx);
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
	 * @return True if the current playlist is the same as the player playlist.
	 */
	final boolean isPlayingPlaylist() {
		// True only when both exist and the service's playlist matches the local one; most audio
		// receiver actions and the prev and next routes depend on it.
		if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
			return true;
		}
		return false;
	}

	/**
	 * @return An intent that can be used to build a share chooser 
	 */
	private Intent buildShareIntent() {
		// Prefers the service's now-playing text unless it is the no-track string, and adds the
		// URL for link items. With no service track it describes the local current item, and an
		// empty message falls back to the app title.
		String msg = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isLink()) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += currentItem.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			msg = describeTrack(playlist.getCurrentItem());
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		return intent;
	}

	private void showRefreshing() {
		// If the refresh item does not exist yet, refreshInProgress defers the spinner until
		// onCreateOptionsMenu; otherwise the spinner shows now and the flag is cleared.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Clearing the flag means a later menu creation does not restart the spinner.
		refreshInProgress = false;
	}

	final void updateSeekBar() {
		// The seek bar is looked up again on each call because onStop nulls it, and it is enabled
		// only while the service is playing this playlist.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				// Update the progress bar
	        	if (audioService.hasTrack()) {
	        		// Set the total time as soon as it is available
	 				seekBar.setMax(audioService.getDuration());
	 				if (titleView == null) {
	 					setTrackTitle(audioService.getNowPlayingText());
	 				}
    				// A position of -1 shows 0 and 0:00, and a duration of -1 likewise shows 0:00
    				// as the total.
    				int currentPosition = audioService.getPosition();
    				if (currentPosition != -1) {
    					seekBar.setProgress(currentPosition);
    					setCurrentTime(TimeFormatter.format(currentPosition));
    				} else {
    					seekBar.setProgress(0);
    					setCurrentTime("0:00");
    				}
	                int total = audioService.getDuration();
	    			if (total != -1) {
	    				setTotalTime(TimeFormatter.format(total));
	    			} else {
	    				setTotalTime("0:00");
	    			}
	    			// Keep the seek bar updating while playing
		            if (audioService.isPlaying()) {
						// Schedules seekUpdater once, 1000 ms later, and only while the service is
						// playing.
						seekBar.postDelayed(seekUpdater, 1000);
		            }
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is installed on every call, and the buttons then follow the
				// service's playing flag.
				seekBar.setOnSeekBarChangeListener(new ServiceSeekBarListener(this));
				updatePlayPause(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Starts the cache-sync task again, cancelling a running one.
	 */
	final void startCacheSync() {
		if (infoTask != null) {
			infoTask.cancel(true);
		}
		infoTask = new ServiceCacheSyncTask();
		// The task reaches the activity through its audio field, which must be set before execute.
		infoTask.audio = this;
		infoTask.execute();
	}

	/**
	 * Requests the playlist manager service to save the playlist.
	 */
	final void savePlaylist() {
		// The playlist travels through the manager's static slot, which is set before the service
		// starts; the intent only names the file.
		Intent saveIntent = new Intent("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.action.SAVE", null,
				this, Audio77590_PlaylistManager.class);
		saveIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", "Audio77590_playlist.json");
		Audio77590_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	/**
	 * Requests the playlist manager service to expand the playlist.
	 */
	final void expandPlaylist() {
		// Builds a playlist with only id, source, modes and owner set, with no setTracks call, and
		// passes the resource array ids for the manager to use. SAVE_AFTER_EXPANDING asks the
		// manager to save as well. The spinner runs until the playlist receiver handles EXPANDED
		// or ERROR_EXPANDING.
		Intent expandIntent = new Intent("com.garvario.tamerhussni2016.Audio77590.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio77590_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist p = expander.setId("Audio77590/playlist_511355_499528_77590")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

		if (p != null) {
			Audio77590_PlaylistManager.setCurrentPlaylist(p);
			expandIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio77590_track_files);
			expandIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio77590_track_titles);
			expandIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio77590_track_descriptions);
			expandIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio77590_track_types);
			expandIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
					"Audio77590_playlist.json");
			expandIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshing();
		} else {
			// If the builder returns null, a toast is shown and the existing list is redrawn.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * @return The repeat mode
	 */
	@SuppressWarnings("null")
	final RepeatMode getRepeatMode() {
		// Reads REPEAT_MODE, defaulting to OFF; valueOf throws if the stored name is not a
		// constant. The playlist and service fallbacks apply only when no preferences object is
		// returned.
		RepeatMode mode = null;
		SharedPreferences settings = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			String repeatName = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(repeatName);
		}
		if (mode == null) {
			mode = playlist != null ? playlist.getRepeatMode() : audioService != null ?
	         		audioService.getRepeatMode() : RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * @return The shuffle mode
	 */
	@SuppressWarnings("null")
	final PlayOrder getShuffleMode() {
		// Reads PLAYLIST_MODE, defaulting to SEQUENTIAL; valueOf throws for an unknown stored
		// name. The playlist and service fallbacks apply only without a preferences object.
		PlayOrder mode = null;
		SharedPreferences settings = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", Context.MODE_PRIVATE);
		if (settings!= null) {
			String name = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(name);
		}
		if (mode == null) {
			mode = playlist != null ? playlist.getPlayOrder() : audioService != null ?
	         		audioService.getPlayOrder() : PlayOrder.SEQUENTIAL;
		}
		return mode;
	}
}
