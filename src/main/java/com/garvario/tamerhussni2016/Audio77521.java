/*
 * Screen that lists a bundled audio playlist, plays it through a bound AudioService and downloads
 * tracks through a bound AudioCacheService. onCreate builds the playlist straight from resource
 * arrays, or, when the arrays are expandable, asks Audio77521_PlaylistManager to load a saved copy
 * or expand them; the manager's broadcasts return through the playlist receiver. onStart binds
 * both services and registers four receivers, and onStop saves, unbinds and unregisters them, so
 * every path that uses audioService checks it for null. Play order and repeat mode are kept by
 * name in shared preferences and copied onto both the local and the service's playlist, while the
 * list scroll position is kept in activity preferences.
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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

public class Audio77521 extends SherlockListActivity implements OnClickListener {
	/**
	 * Id given to every playlist this screen builds, whether built directly in onCreate or through
	 * expandPlaylist.
	 */
	private static final String PLAYLIST_ID = "Audio77521/playlist_511355_499528_77521";
	/**
	 * File name shared by the load, expand and save requests, so all three work on the same saved
	 * copy.
	 */
	private static final String savedPlaylistFilename = "Audio77521_playlist.json";
	private static final String ACTION_RINGTONE_SET = "com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET";
	private static final String ACTION_RINGTONE_SET_ERROR = "com.garvario.tamerhussni2016.SetRingtoneService.ERROR";
	private static final String ACTION_PLAYLIST_LOADED = "com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED = "com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED = "com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = "com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_ERROR = "com.garvario.tamerhussni2016.Audio77521.PlaylistManager.broadcast.ERROR";

	/**
	 * Shared preferences that hold the play order and repeat mode by enum name. The list scroll
	 * position is kept separately in getPreferences.
	 */
	private static final String PREFERENCES = "com.garvario.tamerhussni2016.AudioActivity";
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

	/**
	 * Stays -1 until onCreate asks ActionBarHelper for the theme style. It also picks the app
	 * title used in share texts.
	 */
	int themeIndex = -1;

	private PlayerType playerType = PlayerType.STREAM;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	SeekBar seekBar;

	private Toast toast = null;

	/**
	 * Null until the service connection supplies it, and null again after onDestroy, so each use
	 * checks it first.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set before bindService so that onStart does not bind again while a request is pending.
	 * onStop clears it together with serviceBound.
	 */
	private boolean serviceBindRequested = false;
	boolean serviceRegistered;
	private Audio77521$AudioServiceReceiver audioServiceReceiver;
	private Audio77521$SetRingtoneReceiver ringtoneReceiver;
	private Audio77521$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio77521$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * Connections built with this activity. The same instances are passed to unbindService in
	 * onStop.
	 */
	private ServiceConnection serviceConnection = new PlaybackServiceConnection2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);

	/**
	 * Per-feature switches, checked both when the context menu is built and when one of its items
	 * is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	private static boolean defaultEnabled = true;

	private boolean shareMenuEnabled = true;
	/**
	 * Action-bar refresh item, null while the menu is not yet created or lacks the item. Progress
	 * requested before it exists is deferred through refreshInProgress.
	 */
	private MenuItem refreshItem;

	/**
	 * Last text given to setTrackTitle. It is kept even when the view is missing, so it can be
	 * saved and restored in onCreate.
	 */
	String statusText;

	boolean blinkVisible = false;

	private boolean retainingConfiguration;

	AudioCacheService audioCacheService;

	Playlist playlist;
	private boolean playlistExpandable;

	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;

	/**
	 * needRefreshAction decides whether the refresh menu item is kept. refreshInProgress asks
	 * onCreateOptionsMenu to show the spinner once the item exists.
	 */
	private boolean needRefreshAction;
	private boolean refreshInProgress;

	private int indexOffset; // Added to list positions to get playlist indexes.

	/**
	 * Item whose info dialog is being prepared. It is saved and restored with the instance state,
	 * so a recreated activity still has it.
	 */
	AudioItem trackInfoItem;
	private View trackInfoView;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, saved in onSaveInstanceState and read back in onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Cache-sync task. startCacheSync cancels a running one before starting another, and onStop
	 * cancels it.
	 */
	private PlaylistCacheSyncTask loadTask;
	/**
	 * Metadata task behind the info dialog, cancelled in onDestroy.
	 */
	CurrentTask currentTask;

	/**
	 * One-shot request to play the first track once the list is shown. updateList clears it after
	 * checking it.
	 */
	boolean autoStartPending;

	AudioCacheStore pendingTask;

	/**
	 * Created with the activity, so its posts run on the UI thread. It delivers info-dialog
	 * follow-ups from onPrepareDialog.
	 */
	private final Handler handler = new Handler();
	private static UpNavigationPolicy upNavigationPolicy = new UpNavigationPolicy();
	private ImageView backgroundImage;

	private int displayRotation = -1;

	/**
	 * Ticker that makes the current-time label blink while playback is paused. It is driven by
	 * startTimeBlink and stopTimeBlink.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkTask(this));

	/**
	 * Posted on the seek bar one second after each updateSeekBar call that finds the service
	 * playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTask3(this);

	static String formatTime(int time)
	{
		return TimeFormatter.format(time);
	}

	/**
	 * Builds the title followed by the artist, album and year in brackets, and adds the URL for
	 * link items; empty parts are left out. For example, title "Song", artist "A", no album and
	 * year "1999" give "Song (A, 1999)". Without a title only the URL is used. The result is
	 * always wrapped in the listening_to string, even when the inner text stays empty for a null
	 * item.
	 */
	private String getNowPlayingText(AudioItem item)
	{
		String nowPlayingText = "";
		if (item != null)
		{
			String itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0)
			{
				nowPlayingText = itemTitle;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Artist, album and year
				if (hasArtist || hasAlbum || hasYear) {
					// Commas go only between the parts present: album and year alone give "(Album,
					// 1999)", and year alone gives "(1999)".
					nowPlayingText += " (";
					if (hasArtist) {
						nowPlayingText += artist;
						if (hasAlbum) {
							nowPlayingText += ", " + album;
						}
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlayingText += album;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}
				//Url
				if (item.isLink()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUrl();
				}
			}
			else
			{
				String url = item.getUrl();
				if (url != null && url.length() > 0)
				{
					nowPlayingText = item.getUrl();
				}
			}
		}
		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Runs checks in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and telephony for the ringtone type. The first failure shows a toast. Only after all
	 * pass is SetRingtoneService started with the item, the playlist folder and the type.
	 */
	private void setRingtone(int index, int type)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}
				if (item != null)
				{
					if (item.getSource().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(type)), Toast.LENGTH_LONG)
								.show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
								.show();
					}
					else
					{
						Intent service = new Intent(this, SetRingtoneService.class);
						service.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_ITEM", item);
						service.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						service.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_TYPE", type);
						startService(service);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to read the saved playlist file. onCreate passes one day,
	 * or 0 when a track-info dialog is showing or being restored, and onRestart passes one day.
	 */
	private void loadPlaylist(long maxAgeMs)
	{
		Intent load = new Intent("com.garvario.tamerhussni2016.Audio77521.PlaylistManager.action.LOAD", null, this,
				Audio77521_PlaylistManager.class);
		load.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
				savedPlaylistFilename);
		load.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
		startService(load);
	}

	/**
	 * Shows the current playlist. The adapter is created once and afterwards only given the new
	 * playlist. The scroll position saved by savePosition is then restored, which is row 0 at
	 * offset 0 when nothing was saved. A null list view skips all of this, including the pending
	 * auto start.
	 */
	private void updateList(ListView list)
	{
		if (list != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77521));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
			if (preferences != null)
			{
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// The && binds tighter than ||, so this reads as idle || (active && !matches).
			if (autoStartPending && playlist != null && audioService != null)
			{
				boolean matchesPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isActive()
						&& !matchesPlaylist)
				{
					playTrack(0);
				}
				// Cleared whether or not a track was started, so the auto start is tried at most
				// once.
				autoStartPending = false;
			}
		}
	}

	static void showList(Audio77521 activity, ListView list)
	{
		activity.updateList(list);
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
			Resources resources = getResources();
			switch (mode)
			{
			case SEQUENTIAL:
				indicator.setImageDrawable(resources
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(resources
						.getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(resources
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the local playlist and then to the service's playlist, updates the icon
	 * and stores the mode name for getPlaylistMode. A non-empty text is shown as a toast; the
	 * options menu passes null so the change stays silent.
	 */
	private void setPlaylistMode(PlayOrder mode, String text)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}
		// This local variable shadows the field, which the check below reaches as this.playlist.
		Playlist playlist = (audioService != null) ? audioService.getPlaylist() : null;
		if (playlist != null)
		{
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
			{
				// The service's copy is reshuffled only when there is no local list or its order
				// differs from the freshly shuffled local list. Two lists already in the same
				// order are therefore not shuffled apart.
				if (this.playlist != null ? !playlist.hasSameOrder(this.playlist) : true)
				{
					playlist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		if (preferences != null)
		{
			Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(PLAYLIST_MODE_KEY, mode.name());
				// commit writes synchronously on the calling thread, before the toast is shown.
				editor.commit();
			}
		}
		if (text != null && text.length() > 0)
		{
			showToast(text);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
			Resources resources = getResources();
			switch (mode)
			{
			case OFF:
				indicator.setImageDrawable(resources
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(resources
						.getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(resources
						.getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(resources
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service first and the local playlist second, then updates the icon and
	 * stores the name under REPEAT_MODE_KEY for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String text)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		if (preferences != null)
		{
			Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0)
		{
			showToast(text);
		}
	}

	/**
	 * One Toast is reused, so fast toggling replaces the text on screen instead of queueing
	 * several toasts.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when playing is true and the service holds this screen's
	 * playlist; in every other case the play button shows. Both buttons are looked up on first use
	 * and then cached.
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		boolean playOnly = playing && isPlayingPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playOnly)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (playOnly)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean isSeekBarRefreshEnabled()
	{
		return true;
	}

	/**
	 * True only with a bound cache service, a non-empty URL and an existing file at the cache path
	 * for that URL.
	 */
	static boolean isCachedLocally(Audio77521 activity, String url)
	{
		return activity.audioCacheService != null && url != null && url.length() > 0
				&& new File(activity.audioCacheService.getPath(url)).exists();
	}

	/**
	 * Selects the index locally, hands the playlist to the service, turns auto play off and sends
	 * the play action with the index. Without a bound service a bind is requested; otherwise the
	 * seek bar is refreshed at once. Nothing reaches the service when it is null or the adapter
	 * has no item at the index.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoPlay(false);
			Intent play = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			play.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", index);
			startService(play);
			// Cleared so that the next updateSeekBar, which sets the title only while this
			// reference is null, reloads the now-playing text.
			trackTitleView = null;
			if (!serviceBound)
			{
				serviceBindRequested = true;
				bindService(play, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}

	// Hands the freshly loaded playlist to the service, keeping its current track where possible.
	static void syncServicePlaylist(Audio77521 activity, Playlist newPlaylist)
	{
		if (activity.audioService != null && newPlaylist != null)
		{
			Playlist currentPlaylist = activity.audioService.getPlaylist();
			if (currentPlaylist != null)
			{
				// When the service holds a list other than the screen's playlist, and that list
				// does not match the new one either, the service keeps its own list and nothing
				// changes.
				if (!currentPlaylist.sameAs(activity.playlist))
				{
					if (!currentPlaylist.matches(newPlaylist))
					{
						return;
					}
					// The service's index is kept only if it still points at the item being
					// played. Otherwise the playing item is looked up in the new list, first as an
					// item and then by URL; the result is -1 when it is absent or nothing is
					// playing.
					int n = currentPlaylist.getCurrentIndex();
					if (n == -1
							|| !AudioItem.isSameTrack(currentPlaylist.getItem(n),
									activity.audioService.getCurrentItem()))
					{
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null)
						{
							n = newPlaylist.indexOf(currentItem);
							if (n == -1)
							{
								n = newPlaylist.indexOf(currentItem.getUrl());
							}
						}
						else
						{
							n = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own current index in
					// place.
					if (newPlaylist.isValidIndex(n))
					{
						newPlaylist.setCurrentIndex(n);
					}
				}
				// Whenever the service already had a list, its playback state is copied onto the
				// new list.
				newPlaylist.setState(activity.audioService.getState());
			}
			// Also reached when the service had no playlist, so a fresh service receives the new
			// list directly.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.prepare();
		}
	}

	static void setPlaying(Audio77521 activity, boolean playing)
	{
		activity.updatePlayPauseButtons(playing);
	}

	private void setTotalTime(String time)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(time);
		}
	}

	static boolean isSeekBarRebuildEnabled()
	{
		return false;
	}

	/**
	 * Throws IllegalArgumentException for any type other than the three RingtoneManager constants.
	 * Every call in this class passes one of them.
	 */
	private String getRingtoneTypeName(int type)
	{
		String typeName = null;

		switch (type)
		{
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeName;
	}

	private void setCurrentTime(String time)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(time);
		}
	}

	static boolean isNowPlayingTextEnabled()
	{
		return true;
	}

	static AudioItem clearTrackInfoItem(Audio77521 activity)
	{
		activity.trackInfoItem = null;
		return null;
	}

	/**
	 * statusText is updated even when the view cannot be found, so the text still reaches
	 * onSaveInstanceState.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}

	static boolean isCacheRefreshEnabled()
	{
		return false;
	}

	static int resetTrackInfoScrollY(Audio77521 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Builds a playlist with no tracks, only id, source, modes and owner, and stores it as the
	 * manager's current playlist. The track resource ids travel in the intent, together with a
	 * request to save afterwards. The refresh spinner stays until the playlist receiver handles
	 * EXPANDED or an expansion error. If the builder returns null, a toast appears and the
	 * existing playlist is redrawn.
	 */
	final void expandPlaylist()
	{
		Intent expand = new Intent("com.garvario.tamerhussni2016.Audio77521.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio77521_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
				.setId(PLAYLIST_ID)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (playlist != null)
		{
			Audio77521_PlaylistManager.setCurrentPlaylist(playlist);
			expand.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio77521_track_files);
			expand.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio77521_track_titles);
			expand.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio77521_track_descriptions);
			expand.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio77521_track_types);
			expand.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
					savedPlaylistFilename);
			expand.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expand);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	static CurrentTask clearCurrentTask(Audio77521 activity)
	{
		activity.currentTask = null;
		return null;
	}

	/**
	 * The stored name wins. getString defaults to OFF, so the fallback chain below runs only when
	 * preferences are null. A stored name that is not a RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		if (preferences != null)
		{
			String name = preferences.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(name);
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	/**
	 * Follows the same rules as getRepeatMode, with SEQUENTIAL as the default name.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder mode = null;
		SharedPreferences preferences = getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		if (preferences != null)
		{
			String name = preferences.getString(PLAYLIST_MODE_KEY,
					PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(name);
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlayOrder();
			}
			else
			{
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top edge. Row 5 scrolled 12 px above the list top saves
	 * listIndex 5 and listTop -12, which updateList passes back to setSelectionFromTop. An empty
	 * list saves a top of 0.
	 */
	private void savePosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
		if (preferences != null)
		{
			Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	static void showCurrentTime(Audio77521 activity, String time)
	{
		activity.setCurrentTime(time);
	}

	/**
	 * Gate used by the receivers and controls: true only when a service is bound, a local playlist
	 * exists and it matches the service's playlist.
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Does nothing until currentTimeView has been looked up, so a blink started earlier keeps
	 * running.
	 */
	static void stopTimeBlink(Audio77521 activity)
	{
		if (activity.progressTicker != null && activity.currentTimeView != null)
		{
			activity.progressTicker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reports telephony when the system service is unavailable. Only a phone type of NONE gives
	 * false, and then the ringtone entry is left out of the menu and refused in setRingtone.
	 */
	private boolean hasTelephony()
	{
		boolean ok = false;
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null)
		{
			ok = true;
		}
		else
		{
			if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
			{
				ok = true;
			}
		}
		return ok;
	}

	/**
	 * Prefers the service's now-playing text unless it is empty or the no-track placeholder, and
	 * appends the URL of link items. Without a service track it describes the local current item.
	 * When everything is empty, the text names the app.
	 */
	private Intent createShareIntent()
	{
		String text = "";
		if (audioService != null && audioService.hasTrack())
		{
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0
					&& !trackName.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, trackName);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (item.isLink())
				{
					if (text.length() > 0)
					{
						text += " ";
					}
					text += item.getUrl();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			text = getNowPlayingText(playlist.getCurrentItem());
		}
		if (text.length() == 0)
		{
			text = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * Before the menu exists the request is only remembered. onCreateOptionsMenu calls this again
	 * once refreshItem is set.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		}
		else
		{
			refreshInProgress = true;
		}
	}

	/**
	 * Looks the seek bar up again when needed, since onStop sets it to null.
	 */
	static void resetSeekBar(Audio77521 activity)
	{
		if (activity.seekBar == null)
		{
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null)
		{
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Looks up the seek bar again on every call. It is enabled only while the service plays this
	 * playlist; then its max becomes the duration, and a position or duration of -1 shows 0:00. A
	 * playing service also gets progressUpdater posted after 1000 ms. The listener and the
	 * play/pause buttons are refreshed on each call.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());
					// The title is filled in here only when the view reference was dropped, as
					// playTrack and onStop do.
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						String time = TimeFormatter.format(position);
						setCurrentTime(time);
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1)
					{
						String time = TimeFormatter.format(duration);
						setTotalTime(time);
					}
					else
					{
						setTotalTime("0:00");
					}
					if (audioService.isPlaying())
					{
						int delay = 1000;
						seekBar.postDelayed(progressUpdater, delay);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerAlt(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The manager takes the playlist from its static holder, so the holder is set before the save
	 * request starts.
	 */
	final void savePlaylist()
	{
		Intent save = new Intent("com.garvario.tamerhussni2016.Audio77521.PlaylistManager.action.SAVE", null, this,
				Audio77521_PlaylistManager.class);
		save.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
				savedPlaylistFilename);
		Audio77521_PlaylistManager.setCurrentPlaylist(playlist);
		startService(save);
	}

	static void startTimeBlink(Audio77521 activity)
	{
		if (activity.progressTicker != null)
		{
			activity.progressTicker.start();
		}
	}

	/**
	 * Reads both modes from preferences, so the icons show the stored choices rather than the
	 * playlist's own fields.
	 */
	static void updateIndicators(Audio77521 activity)
	{
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio77521 activity)
	{
		activity.playTrack(0);
	}

	static boolean clearAutoStartPending(Audio77521 activity)
	{
		activity.autoStartPending = false;
		return false;
	}

	static AudioCacheStore clearPendingTask(Audio77521 activity)
	{
		activity.pendingTask = null;
		return null;
	}

	/**
	 * Cancels any running sync before starting a new one, so at most one task holds this activity.
	 */
	void startCacheSync()
	{
		if (loadTask != null)
		{
			loadTask.cancel(true);
		}
		loadTask = new PlaylistCacheSyncTask();
		loadTask.activity = this;
		loadTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		ActivityDispatcher.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				// Play hands the screen's playlist to the service and plays its current index.
				// With no playlist the index is 0.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.prepare();
					Intent play = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int selection = 0;
					if (playlist != null)
					{
						selection = playlist.getCurrentIndex();
					}
					play.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", selection);
					play.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
					startService(play);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent pause = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pause);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service plays another playlist, only the local selection moves and the
				// list is redrawn; playback is not touched.
				if (isPlayingPlaylist())
				{
					Intent prev = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(prev);
				}
				else if (playlist != null)
				{
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent next = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(next);
				}
				else if (playlist != null)
				{
					playlist.advance(TrackChangeReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE and announces the new
				// state in a toast.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
				{
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, announcing
				// each step.
				RepeatMode mode = getRepeatMode();

				switch (mode)
				{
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
	 * Menu item ids carry the list position, so indexOffset is added back to get the playlist
	 * index, and the group id picks the action. onCreateContextMenu adds groups 1 to 4 and 6; the
	 * other groups are handled here as well. Unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean selected;
		int index = item.getItemId();
		if (index != -1)
		{
			index += indexOffset;
			switch (item.getGroupId())
			{
			// Each sound type repeats the enable check made when the menu was built.
			case 1:
				if (ringtoneEnabled)
				{
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled)
				{
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled)
				{
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled)
				{
					Intent intent = null;
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							String nowPlayingText = getNowPlayingText(audioItem);
							String text = nowPlayingText.length() == 0
									? getString(R.string.listening_to,
											ActionBarHelper.getAppTitle(this, themeIndex))
									: nowPlayingText;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else
						{
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;
			// Dialog 3 starts the metadata fetch in onPrepareDialog, using trackInfoItem set here.
			case 6:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						audioItem.getSource().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 differ only in the autoplay flag. They act only on cacheable items
			// that are not live streams. A bound cache service downloads directly; otherwise the
			// cache service is started with a DOWNLOAD intent.
			case 11:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getSource().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.downloadFile(
									audioItem.getUrl(), false, true);
						}
						else
						{
							Intent intent = new Intent(
									"com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.garvario.tamerhussni2016.extra.FROM_URI",
									audioItem.getUrl());
							intent.putExtra(
									"com.garvario.tamerhussni2016.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getSource().isLiveStream())
					{
						if (audioCacheService != null)
						{
							audioCacheService.downloadFile(
									audioItem.getUrl(), false, false);
						}
						else
						{
							Intent intent = new Intent(
									"com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra(
									"com.garvario.tamerhussni2016.extra.FROM_URI",
									audioItem.getUrl());
							intent.putExtra(
									"com.garvario.tamerhussni2016.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; without one the request is dropped.
			case 13:
				if (playlist != null)
				{
					if (audioCacheService != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							audioCacheService.cancelDownload((audioItem.getUrl()));
						}
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Pause and stop act only on the current track of the playlist the service is playing.
			case 16:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()))
				{
					if (playlist.isCurrentIndex(index))
					{
						audioService.prepare();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.matches(audioService.getPlaylist()))
				{
					if (playlist.isCurrentIndex(index))
					{
						audioService.prepare();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			// Resets a track's saved position to 0. The current track of the playing list is also
			// seeked to 0, while any other track only has its cache-stored position reset. The
			// list is redrawn only when something changed.
			case 18:
				if (audioService != null && playlist != null)
				{
					boolean changed = false;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index))
					{
						audioService.prepare();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
						{
							audioCacheService.setItemPosition(playlist.getItemKey(index),
									0);
						}
						changed = true;
					}
					else
					{
						if (audioCacheService != null)
						{
							audioCacheService.setItemPosition(playlist.getItemKey(index),
									0);
							changed = true;
						}
					}
					if (changed)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteItem(audioItem.getUrl());
						}
						else
						{
							Intent intent = new Intent(
									"com.garvario.tamerhussni2016.AudioCache.action.DELETE", null,
									this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI",
									audioItem.getUrl());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			selected = true;
		}
		else
		{
			selected = super.onContextItemSelected(item);
		}
		return selected;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub controlPanel = (ViewStub) findViewById(R.id.music_controls);
		if (controlPanel != null)
		{
			controlPanel.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated panel keeps the id from its own layout.
			controlPanel.setInflatedId(-1);
			View controlPanelRoot = controlPanel.inflate();
			if (controlPanelRoot == null)
			{
				controlPanel.setVisibility(View.GONE);
			}
			else
			{
				TextView statusTextView = (TextView) controlPanelRoot
						.findViewById(R.id.track_title);
				if (statusTextView != null)
				{
					try
					{
						// parseColor throws IllegalArgumentException for a bad string; in that
						// case the default color is kept.
						statusTextView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}
		View shuffleFrame = findViewById(R.id.indicator_shuffle_box);
		if (shuffleFrame != null)
		{
			shuffleFrame.setOnClickListener(this);
		}
		View repeatFrame = findViewById(R.id.indicator_repeat_box);
		if (repeatFrame != null)
		{
			repeatFrame.setOnClickListener(this);
		}
		if (themeIndex == -1)
		{
			themeIndex = ActionBarHelper.getThemeStyle(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configure(actionBar, false,
					upNavigationPolicy.isHomeAsUpEnabled(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView list = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio77521_background_image);
		}
		// 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, which fits in an int before widening
		// to long.
		final long oneDay = 1 * 24 * 60 * 60 * 1000;
		boolean restoringTrackInfo;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending info item counts as restoring even if the dialog was not yet showing.
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY  = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			restoringTrackInfo = false;
		}
		autoStartPending = false;
		// With the manager idle, expandable arrays lead to a load of the saved copy and turn on
		// the refresh action; otherwise the playlist is built directly and shown.
		if (!Audio77521_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio77521_track_types,
					R.array.Audio77521_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// The age limit drops to 0 when an info dialog is showing or being restored.
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? oneDay : 0);
			}
			else
			{
				playlist = new PlaylistExpander(this)
						.setId(PLAYLIST_ID)
						.setTracks(this, R.array.Audio77521_track_files,
								R.array.Audio77521_track_titles,
								R.array.Audio77521_track_descriptions,
								R.array.Audio77521_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateList(list);
			}
		}
		else
		{
			// While the manager is still loading or expanding, no request is sent. A fresh
			// instance only works out whether the playlist is expandable, and a running expansion
			// shows the spinner.
			if (savedInstanceState == null)
			{
				playlistExpandable = needRefreshAction = Playlist.isExpandable(this,
						R.array.Audio77521_track_types,
						R.array.Audio77521_track_files);
			}
			if (Audio77521_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityDispatcher.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo) menuInfo;
		// Menu items get the list position as their id, not the playlist index;
		// onContextItemSelected adds indexOffset again.
		int index = adapterMenuInfo.position + indexOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				// The info entry is offered only for a non-null item, whose title then heads the
				// menu.
				menu.add(6, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, unlike the notification and alarm entries.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2:
		{
			// The inflated view is kept so that onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogOkListenerAlt(this))
					.setOnCancelListener(new DialogCancelListenerAlt(this))
					.create();
		}
			break;
		case 3:
		{
			// Indeterminate progress shown while the info for trackInfoItem is fetched.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new ProgressCancelListenerAlt(this));
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
				if (actionProvider != null)
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent reflects the state at menu creation time and is not rebuilt
					// in this method.
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Refresh appears only when needRefreshAction is set. A spinner requested earlier is shown
		// here once the item is known.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		ActivityDispatcher.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// Cancels the info task and drops references. Bindings and receivers were already released
		// in onStop.
		if (currentTask != null)
		{
			currentTask.cancel(true);
			currentTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		// Tapping a row plays the track at the row's playlist index; negative indexes are ignored.
		int index = position + indexOffset;
		if (index >= 0)
		{
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent stop = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(stop);
			}
			handled = true;
			break;
		case R.id.refresh:
			// Saves the scroll position first so that updateList can restore it once the expanded
			// list is shown.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// Shuffle entries leave handled false, so ActionBarHelper and the superclass still see
		// them.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat entries do nothing without a playlist and then fall through to the helpers.
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled)
		{
			handled = ActionBarHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onPause()
	{
		ActivityDispatcher.onPause(this);
		super.onPause();
		// The scroll position and playback state are saved on every pause.
		savePosition();
		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		switch (id)
		{
		case 2:
			// Each optional field shows its heading, separator and text together only when
			// non-empty; otherwise all three are hidden, so no empty section appears.
			if (showingTrackInfo)
			{
				if (trackInfoView != null)
				{
					TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (textView != null)
					{
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						{
							textView.setText(trackInfoTitle);
						}
						else
						{
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					View headingView = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0)
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null)
						{
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						if (artistTextView != null)
						{
							artistTextView.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null)
						{
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						if (albumTextView != null)
						{
							albumTextView.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0)
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null)
						{
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						if (yearTextView != null)
						{
							yearTextView.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null)
						{
							shoutcastTextView.setVisibility(View.GONE);
						}
					}
					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					TextView descrTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0)
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.VISIBLE);
						}
						if (descrTextView != null)
						{
							descrTextView.setText(trackInfoDescription);
							descrTextView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null)
							{
								// Posted so the scroll runs after the dialog has laid out the text
								// just shown.
								scrollView.post(new ScrollToPositionTaskAlt(this, scrollView));
							}
						}
					}
					else
					{
						if (headingView != null)
						{
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null)
						{
							lineView.setVisibility(View.GONE);
						}
						if (descrTextView != null)
						{
							descrTextView.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		// Dialog 3 starts the fetch. Live streams query stream metadata through ItemInfoTask,
		// assets open a file descriptor from the app's assets, and other items go through
		// NetworkLoadTask. currentTask keeps the running task so onDestroy can cancel it.
		case 3:
			if (trackInfoItem != null)
			{
				final AudioItem audioItem = trackInfoItem;
				if (audioItem.getSource().isLiveStream())
				{
					trackInfoItem = audioItem;
					final ShoutcastMetadataCallback trackInfoCallback = new ShoutcastMetadataCallback(this, audioItem);
					final ItemInfoTask itemInfoTask = new ItemInfoTask(trackInfoCallback);
					currentTask = itemInfoTask;
					itemInfoTask.execute(new String[] { audioItem.getUrl() });
				}
				else
				{
					this.trackInfoItem = audioItem;
					StreamInfoCallback2 resultHandler = new StreamInfoCallback2(this, audioItem);
					if (audioItem.isAsset())
					{
						MetadataLoader loader = new MetadataLoader(resultHandler);
						currentTask = loader;
						try
						{
							String filename = audioItem.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty folder is put in front of the URL: folder "audio" and
							// URL "a.mp3" open "audio/a.mp3".
							if (folder != null && !"".equals(folder))
							{
								filename = folder+"/"+filename;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(filename);
							loader.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							// The task and the pending item are cleared before the follow-up is
							// posted, so a save made in between does not store the failed item.
							currentTask = null;
							trackInfoItem = null;
							if (handler != null)
							{
								handler.post(new ShowTrackInfoTaskNoMeta(this, audioItem));
							}
						}
					}
					else
					{
						NetworkLoadTask getTask = new NetworkLoadTask(resultHandler);
						currentTask = getTask;
						getTask.execute(new String[] { audioItem.getUrl() });
					}
				}
			}
			else
			{
				// With no item, an error follow-up is posted instead of a fetch.
				if (handler != null)
				{
					handler.post(new TrackInfoErrorTaskAlt(this));
				}
			}
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
		// Checks the submenu entries that match the stored modes; an unknown repeat mode checks
		// the off entry.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				item = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null)
		{
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null)
			{
				int id = -1;
				RepeatMode mode = getRepeatMode();
				switch (mode)
				{
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				item = subMenu.findItem(id);
				if (item != null)
				{
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only expandable playlists are refreshed. An EXPANDED status triggers a fresh expansion,
		// SAVED reloads the saved file with a one-day limit, and any other status does nothing.
		if (playlistExpandable)
		{
			ActivityDispatcher.onRestart();
			PlaylistStatus status = Audio77521_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				long oneDay = 1 * 24 * 60 * 60 * 1000;
				loadPlaylist(oneDay);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it after the list has been set up.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			// Applied once and then cleared, so later resumes keep the user's current scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityDispatcher.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Also stored in the field, so onResume can reapply it if the activity resumes without
		// being recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info dialog's scroll is saved only while the dialog shows.
		if (showingTrackInfo)
		{
			if (this.trackInfoView != null)
			{
				View trackInfoView = this.trackInfoView.findViewById(R.id.scrollview);
				if (trackInfoView != null)
				{
					trackInfoScrollY = trackInfoView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// The keys match those read back in onCreate.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		ActivityDispatcher.onStart(this);
		ActionBarHelper.applyStyle(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		// Both services are bound once per start; serviceBindRequested blocks repeat binds until
		// onStop.
		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent audioIntent = new Intent("com.garvario.tamerhussni2016.audio.action.START", null, this,
					AudioService.class);
			audioIntent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
			bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent("com.garvario.tamerhussni2016.AudioCache.action.START", null, this,
					AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// Receivers are registered only when null, and onStop unregisters and nulls them, so each
		// is registered at most once per start.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77521$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter(ACTION_RINGTONE_SET);
			filter.addAction(ACTION_RINGTONE_SET_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio77521$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter(ACTION_PLAYLIST_LOADED);
			filter.addAction(ACTION_PLAYLIST_NOT_LOADED);
			filter.addAction(ACTION_PLAYLIST_SAVED);
			filter.addAction(ACTION_PLAYLIST_EXPANDED);
			filter.addAction(ACTION_PLAYLIST_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio77521$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		if (cacheReceiver == null)
		{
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
			// This receiver gets its activity through the field rather than a constructor.
			cacheReceiver = new Audio77521$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}
		// Refreshes the seek bar with whatever service is bound at this point; before the
		// connection arrives, the bar is disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio77521_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinding happens only when serviceBound is true.
		if (serviceBound)
		{
			unbindService(serviceConnection);
			unbindService(cacheConnection);
			serviceRegistered = false;
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		// View references are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityDispatcher.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
}
