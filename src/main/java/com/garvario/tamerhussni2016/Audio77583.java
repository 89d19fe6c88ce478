/*
 * Drives a single-playlist audio screen: it lists the tracks, plays them through a bound
 * AudioService, caches them through AudioCacheService, and has a playlist manager service load,
 * expand and save the list as a JSON file. onStart binds both services unless a bind is already
 * under way and registers four broadcast receivers, which then update this activity's fields and
 * views. onStop saves an expandable playlist, unbinds the services and unregisters the receivers.
 * Playback requests reach the service as startService intents carrying a track index, and the
 * service answers through broadcasts. Shuffle and repeat choices are stored in shared preferences
 * and copied onto both the screen's playlist and the service's. Many fields are package-visible so
 * the receivers, service connections and helper tasks can read and change them.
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

public class Audio77583 extends SherlockListActivity implements
		View.OnClickListener {
	static boolean enabledFlag = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button shows as up.
	 */
	private static UpNavigationPolicy themer = new UpNavigationPolicy();
	/**
	 * -1 means not looked up yet; onCreate fills it from ActionBarHelper only while it is still
	 * -1.
	 */
	int themeStyle = -1;

	/**
	 * Found lazily by setCurrentTimeText; the audio receiver also reads it directly when it stops
	 * the ticker.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Looked up again on every updateSeekBar call and cleared in onStop, so the receivers test it
	 * for null before use.
	 */
	SeekBar seekBar;
	private Audio77583$AudioServiceReceiver audioServiceReceiver;
	private Audio77583$SetRingtoneReceiver ringtoneReceiver;
	private Audio77583$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio77583$AudioCacheServiceReceiver cacheReceiver;
	/**
	 * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Non-null only after onCreateOptionsMenu has built a menu that keeps the refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when progress was requested before the refresh item existed; onCreateOptionsMenu
	 * replays it, and it survives recreation through the saved state.
	 */
	private boolean refreshPending;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it for expandable playlists.
	 */
	private boolean needRefreshAction;

	/**
	 * The list shown on screen; it can be a different object from the service's playlist, so the
	 * two are compared with matches, sameAs and hasSameOrder.
	 */
	Playlist playlist;
	AudioService audioService;
	AudioCacheService audioCacheService;
	AudioCacheStore trackInfoCallback;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	private boolean retainingConfig;
	/**
	 * At most one cache-sync task runs at a time: startCacheSync cancels the previous one, and
	 * onStop cancels it and clears the field.
	 */
	private CacheSyncTask2 playlistLoadTask;
	boolean blinkVisible = false;
	private int displayRotation = -1;
	private boolean playlistExpandable;
	/**
	 * When true, the next updateListView call may start track 0 on the service and then sets it
	 * back to false.
	 */
	boolean playlistNeedsSync;
	/**
	 * Added to every list position to get a playlist index; at 0, list row n is playlist item n.
	 */
	private int playlistOffset;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One Toast reused by showToast, so quick toggles replace its text instead of creating new
	 * toasts.
	 */
	private Toast toast = null;
	boolean showingTrackInfo;
	private View trackInfoView;
	boolean bound;
	/**
	 * The track-info loader started in onPrepareDialog, cancelled in onDestroy.
	 */
	CurrentTask backgroundTask;
	/**
	 * Each of these switches gates one context-menu entry or the share action; all start true.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareEnabled = true;
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	/**
	 * Scroll offset of the track-info dialog, saved across recreation.
	 */
	int trackInfoScrollY;
	/**
	 * Copy of the last text passed to setTrackTitle; the receivers compare it with the no-track
	 * string, and it is saved in the instance state.
	 */
	String statusText;
	private ServiceConnection serviceConnection = new AudioServiceConnection3(
			this);
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection7(
			this);
	/**
	 * Checked by playTrack and onStart to avoid binding twice; onStop resets it after unbinding.
	 */
	boolean serviceBound = false;
	/**
	 * Keeps onStart from binding again while a bind is pending; playTrack and onStart set it, and
	 * onStop clears it.
	 */
	private boolean serviceStartRequested = false;
	ProgressTicker progressTicker = new ProgressTicker(new VisibilityBlinker(this));
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdater2(this);

	/**
	 * Used to post the track-info fallback and the error toast instead of running them inside
	 * onPrepareDialog.
	 */
	private final Handler handler = new Handler();

	/**
	 * Builds "title (album, artist, year)" from the parts present, appends the URL for link items,
	 * falls back to the URL when there is no title, and wraps the result in the listening_to
	 * string. Example: title Song, no album, artist Band, year 1999 gives Song (Band, 1999); a
	 * title alone gives Song with no brackets.
	 */
	private String getTrackDisplayText(AudioItem item) {
		String result = "";

		if (item != null) {
			// If we have the track title, then build the remaining text
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				result = title;

				boolean haveAlbum = false;
				String album = item.getAlbum();
				if (album != null && album.length() > 0)
					haveAlbum = true;

				boolean haveArtist = false;
				String artist = item.getArtist();
				if (artist != null && artist.length() > 0)
					haveArtist = true;

				boolean haveYear = false;
				String year = item.getYear();
				if (year != null && year.length() > 0)
					haveYear = true;

				// The bracket is opened only when at least one of the three parts is non-empty, so
				// an empty pair of brackets never appears.
				if (haveAlbum || haveArtist || haveYear) {
					result = result + " (";

					if (haveAlbum) {
						result = result + album;
						if (haveArtist) {
							result = result + ", " + artist;
						}
						if (haveYear) {
							result = result + ", " + year;
						}
					} else if (haveArtist) {
						result = result + artist;
						if (haveYear) {
							result = result + ", " + year;
						}
					} else if (haveYear) {
						result = result + year;
					}

					result = result + ")";
				}

				// Link items always get their URL appended after the title text, separated by a
				// space when text precedes it.
				boolean shoutcast = item.isLink();
				if (shoutcast) {
					if (result.length() > 0)
						result = result + " ";
					result = result + item.getUrl();
				}
			} else {
				// Otherwise use the file name
				String filename = item.getUrl();
				if (filename != null && filename.length() > 0) {
					result = item.getUrl();
				}
			}
		}

		// Every path is formatted through listening_to, including a null item, which passes an
		// empty string to it.
		result = getString(R.string.listening_to, result);
		return result;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and, for type 1, that the device has telephony. The first failed
	 * check shows a long toast and nothing is sent. Otherwise SetRingtoneService receives the
	 * item, the playlist folder and the type, and reports back through broadcasts that the
	 * ringtone receiver ignores.
	 */
	private void setRingtone(int position, int type) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		} else {
			if (playlist != null) {
				AudioItem item = null;
				// An invalid position leaves item null and leads to the
				// could-not-get-selected-item toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						// A ringtone can only be set on a device with telephony
						if (!hasTelephony() && type == 1) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON file, with maxAge in milliseconds.
	 * The answer comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter
	 * makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.garvario.tamerhussni2016.Audio77583.PlaylistManager.action.LOAD",
				null,
				Audio77583.this,
				Audio77583_PlaylistManager.class);
		intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
				"Audio77583_playlist.json");
		intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards swaps the playlist into the existing
	 * one. It then restores the saved scroll position and, if playlistNeedsSync is set, may start
	 * track 0. Does nothing when lv is null.
	 */
	void updateListView(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio77583));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restore list position
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				// When savePlaybackState has stored nothing, the defaults of 0 put the list at its
				// first row with no offset.
				int index = state.getInt("listIndex", 0);
				int top = state.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}

			// If the list needed to synchronize with the service, do it now
			if (playlistNeedsSync && playlist != null && audioService != null) {
				boolean hasCurrentTrack = playlist.matches(audioService
						.getPlaylist());
				// Starts from the top only when the service is idle, or active on a different
				// list; an active service already on this list keeps its track.
				if (audioService.isIdle() == true
						|| (audioService.isActive() && !hasCurrentTrack)) {
					playTrack(0);
				}
				// Cleared even when no track was started, so the sync runs at most once per
				// request.
				playlistNeedsSync = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	@SuppressWarnings("deprecation")
	void setShuffleIndicator(PlayOrder order) {
		ImageView imageView = (ImageView) this
				.findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (order) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to both the screen's playlist and the service's, shuffling each when
	 * SHUFFLE is chosen. It then updates the icon, stores the order's name under PLAYLIST_MODE and
	 * shows the toast if one is given.
	 */
	private void setPlaylistMode(PlayOrder order, String toast) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService
					.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				// differentLists stays true when the screen has no playlist, so the service list
				// is shuffled; otherwise hasSameOrder decides whether it gets its own shuffle.
				boolean differentLists = true;
				if (playlist != null) {
					differentLists = !serviceList.hasSameOrder(playlist);
				}
				if (differentLists == true) {
					serviceList.shuffle();
				}
			}
		}
		setShuffleIndicator(order);
		// Save prefs
		SharedPreferences p = getSharedPreferences(
				"com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor e = p.edit();
			if (e != null) {
				e.putString("PLAYLIST_MODE", order.name());
				// commit updates the stored value before returning, so the next getPlaylistMode
				// call already sees the new name.
				e.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}
	
	/**
	 * Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
	 */
	@SuppressWarnings("deprecation")
	void setRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView) this
				.findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sends the mode to the service directly and to the screen's playlist, then stores it under
	 * REPEAT_MODE, the key getRepeatMode reads first.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		setRepeatIndicator(mode);
		// Save prefs
		SharedPreferences p = getSharedPreferences(
				"com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor e = p.edit();
			if (e != null) {
				e.putString("REPEAT_MODE", mode.name());
				e.commit();
			}
		}
		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	/**
	 * Null or empty text shows nothing; the first call creates the single reused Toast.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Pause is shown and play hidden only when playing is true and this screen's playlist is the
	 * one the service holds. Example: a service playing another list passes playing true, but
	 * bPlaylist is false, so play stays visible.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean bPlaylist = (playing && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			if (bPlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (bPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks position as current on the screen's playlist, hands the list to the service and sends
	 * the service's play action with that index. getListAdapter().getItem is called before any
	 * check, so an adapter must already be set; nothing is sent while the service is not
	 * connected.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.prepare();
				audioService.setAutoPlay(false);

				Intent intent = new Intent(
						audioService.getPlayAction(),
						null,
						Audio77583.this,
						audioService.getClass());
				intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", position);
				startService(intent);

				// Look up the title view again on the next update
				trackTitleView = null;

				// When not yet bound, the play intent also serves as the bind intent and
				// serviceStartRequested stops onStart from binding again; when already bound, the
				// seek bar is refreshed at once.
				if (!serviceBound) {
					serviceStartRequested = true;
					bindService(
							intent,
							serviceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	// Hands the playlist to the audio service, keeping the track it is on
	void syncServicePlaylist(Playlist list) {
		// Does nothing when the service or the list is missing.
		if (audioService != null && list != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// When the service's list is sameAs the screen's, the index step is skipped;
				// otherwise the new list must match the service's list, or the method returns
				// without handing anything over.
				if (!serviceList.sameAs(playlist)) {
					if (!serviceList.matches(list)) {
						return;
					}
					// The service list's index is kept only if the item there is the same track
					// the service reports as current; otherwise the current item is searched for
					// in the new list. Example: the service is at index 3, but its current track
					// sits at 5 in the new list, so index becomes 5.
					int index = serviceList.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSameTrack(serviceList.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							// Look the item up first, then by its location
							index = list.indexOf(current);
							if (index == -1) {
								index = list.indexOf(current.getUrl());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new list's own current index
					// unchanged.
					if (list.isValidIndex(index)) {
						list.setCurrentIndex(index);
					}
				}
				// The new list takes on the service's playback state.
				list.setState(audioService.getState());
			}
			// Also reached when the service has no list yet, in which case the list is handed over
			// as is.
			audioService.setPlaylist(list);
			audioService.prepare();
		}
	}

	private void setTotalTimeText(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) this
					.findViewById(R.id.time_total);
		}
		if (timeTotalView != null)
			timeTotalView.setText(text);
	}

	/**
	 * Maps 1, 2 and 4 to the ringtone, notification and alarm names; any other value throws, so
	 * callers must pass one of these three.
	 */
	private String ringtoneTypeName(int type) {
		String result = "";
		switch (type) {
		case 1:
			result = getString(R.string.ringtone);
			break;
		case 2:
			result = getString(R.string.notification_sound);
			break;
		case 4:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	void setCurrentTimeText(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) this
					.findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * statusText is updated even when the view cannot be found, so the saved state and the
	 * receiver checks still see the latest title.
	 */
	final void setTrackTitle(String title) {
		// Remember the current status text
		statusText = title;
		// The view is cached after the first lookup; playTrack and onStop clear the cache, so the
		// next call looks it up again.
		if (trackTitleView == null) {
			trackTitleView = (TextView) this
					.findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	/**
	 * Builds a playlist from the id, source, current order, repeat mode and owner, without calling
	 * setTracks, and publishes it through the manager's static current playlist. It then asks the
	 * manager service to fill it from the four track resource arrays and save it afterwards.
	 * Progress shows until the receiver hides it on PLAYLIST_EXPANDED or an expansion error. If
	 * the builder returns null, a toast is shown and the list is refreshed with the playlist
	 * already held.
	 */
	final void expandPlaylist() {
		// Ask the playlist manager to expand the playlist
		Intent intent = new Intent(
				"com.garvario.tamerhussni2016.Audio77583.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio77583_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist result = expander
				.setId("Audio77583/playlist_511355_499528_77583")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();

		if (result != null) {
			Audio77583_PlaylistManager.setCurrentPlaylist(result);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio77583_track_files);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio77583_track_titles);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio77583_track_descriptions);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio77583_track_types);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
					"Audio77583_playlist.json");
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Reads the REPEAT_MODE name from preferences, defaulting to OFF. valueOf either returns a
	 * constant or throws, so the fallback to the playlist, the service or OFF runs only when no
	 * preferences object is returned. A stored name that is not a RepeatMode constant throws.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		// Read from preferences first
		SharedPreferences p = getSharedPreferences(
				"com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
		if (p != null)
			mode = RepeatMode.valueOf(p.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getRepeatMode();
			else if (audioService != null)
				mode = audioService.getRepeatMode();
			else
				mode = RepeatMode.OFF;
		}
		return mode;
	}

	/**
	 * Same lookup as getRepeatMode, using the PLAYLIST_MODE key with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		// Read from preferences first
		SharedPreferences p = getSharedPreferences(
				"com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
		if (p != null)
			mode = PlayOrder.valueOf(p.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlayOrder();
			else if (audioService != null)
				mode = audioService.getPlayOrder();
			else
				mode = PlayOrder.SEQUENTIAL;
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset (0 when no child is laid out) in the
	 * activity's own preferences, where updateListView reads them back. With a playlist, it also
	 * stores the playlist's state name and current index. Example: row 7 first with its top 20 px
	 * above the list gives listIndex 7 and listTop -20.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences p = getPreferences(MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor e = p.edit();
			if (e != null) {
				e.putInt("listIndex", index);
				e.putInt("listTop", top);
				if (playlist != null) {
					e.putString("playerState", playlist
							.getState().name());
					e.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				e.commit();
			}
		}
	}

	/**
	 * True only when both exist and the screen's playlist matches the service's; the receivers and
	 * the button logic use this to ignore playback of another list.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;
		result = (audioService != null && playlist != null && playlist
				.matches(audioService.getPlaylist()));
		return result;
	}

	// Checks whether the cache service holds a downloaded copy of the location
	final boolean isCachedFile(String location) {
		// A missing cache service or a null or empty location gives false without touching the
		// file system.
		return audioCacheService != null && location != null
				&& location.length() > 0
				&& new File(audioCacheService.getPath(location)).exists();
	}

	/**
	 * Assumes telephony when no TelephonyManager is returned; only PHONE_TYPE_NONE counts as
	 * absent.
	 */
	private boolean hasTelephony() {
		boolean result = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			int phoneType = tm.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
				result = false;
		}
		return result;
	}

	/**
	 * Takes the share text from the service's now-playing text when it has a track, skipping the
	 * no-track message and appending the URL for link items. Otherwise it uses the playlist's
	 * current item, and if the text is still empty it shares the app title.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
			String text = audioService.getNowPlayingText();
			if (text != null && text.length() > 0
					&& !text.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, text);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				boolean shoutcast = item.isLink();
				if (shoutcast) {
					if (nowPlaying.length() > 0)
						nowPlaying = nowPlaying + " ";
					nowPlaying = nowPlaying + item.getUrl();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = getTrackDisplayText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0)
			nowPlaying = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeStyle));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return intent;
	}

	/**
	 * Without a menu item yet, the request is kept in refreshPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/**
	 * Clears the pending flag as well, so a later menu build does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshPending = false;
	}
	
	/**
	 * Looks the seek bar up again on each call and enables it only while this screen's playlist is
	 * the service's. With a track, max is the duration and progress the position, and a value of
	 * -1 for either shows as 0:00. While playing, positionUpdater is posted to run in 1000 ms.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean showSeekBar = (audioService != null && isPlayingPlaylist());
			if (showSeekBar) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// Fills the title only when the cached view reference was cleared, as
					// playTrack and onStop do.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					// A position of -1 is shown as 0 and 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int maxPosition = audioService
							.getDuration();
					if (maxPosition != -1)
						setTotalTimeText(TimeFormatter.format(maxPosition));
					else
						setTotalTimeText("0:00");
					boolean playing = audioService
							.isPlaying();
					if (playing)
						seekBar.postDelayed(positionUpdater, 1000);
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
				// Set play/pause initial button state
				updatePlayPauseButtons(audioService
						.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	// Starts the cache-sync task again, cancelling a running one
	void startCacheSync() {
		if (playlistLoadTask != null)
			playlistLoadTask.cancel(true);
		playlistLoadTask = new CacheSyncTask2();
		playlistLoadTask.activity = this;
		playlistLoadTask.execute();
	}

	final void savePlaylist() {
		// Save the playlist
		Intent intent = new Intent(
				"com.garvario.tamerhussni2016.Audio77583.PlaylistManager.action.SAVE",
				null,
				Audio77583.this,
				Audio77583_PlaylistManager.class);
		intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
				"Audio77583_playlist.json");
		// The intent carries only the file name, so the playlist itself is published through the
		// manager's static slot first.
		Audio77583_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityDispatcher.onBackPressed(this);
		super.onBackPressed();
	}

	/* Events */

	@Override
	public void onClick(View view) {
		// Dispatches on the view id. Play hands the screen's list to the service and plays its
		// current index, or 0 without a list; pause and stop only send the service's action. Prev
		// and next go to the service when it plays this list, and otherwise only move the local
		// playlist and redraw the rows. The shuffle box switches between the two orders, and the
		// repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepare();
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
							Audio77583.this,
							audioService.getClass());
					intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex()
									: 0);
					intent.putExtra(
							"com.garvario.tamerhussni2016.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {

					startService(new Intent(
							audioService.getPauseAction(),
							null,
							this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getStopAction(),
							null,
							this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(
							audioService.getPreviousAction(),
							null,
							this,
							audioService.getClass()));
				} else if (playlist != null) {
					// Only the local playlist moves here; no intent reaches the service.
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(
							audioService.getNextAction(),
							null,
							this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(TrackChangeReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder order = getPlaylistMode();
				if (order == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the list row and the group id picks the action. Groups 1, 2 and 3 set a
	 * ringtone, notification or alarm sound (types 1, 2 and 4), 4 shares the item's text, and 6
	 * opens the track-info progress dialog. Groups 11 to 19 download, cancel, delete, play, pause,
	 * stop or rewind. Unknown groups and items with id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int index = item.getItemId();
		if (index != -1) {
			// Offset into the playlist
			index += playlistOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed)
					setRingtone(index, 1);
				break;
			case 2:
				if (notificationAllowed)
					setRingtone(index, 2);
				break;
			case 3:
				if (alarmAllowed)
					setRingtone(index, 4);
				break;
			case 4:
				Intent intent = null;
				if (shareAllowed) {
					if (playlist != null) {
						AudioItem selected = null;
						selected = playlist.getItem(index);
						if (selected != null) {
							String text = getTrackDisplayText(selected);
							if (text.length() == 0)
								text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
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
				}
				if (intent != null) {
					startActivity(intent);
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						// Downloads only cacheable, non-live items. Without a bound cache service,
						// a DOWNLOAD intent starts the service instead, and its AUTOPLAY extra
						// carries the same flag as the third downloadFile argument: true for 11,
						// false for 12.
						if (selected.isCacheable() && !selected.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(selected.getUrl(), false, true);
							} else {
								Intent intent1 = new Intent(
										"com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent1.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", selected.getUrl());
								intent1.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", true);
								startService(intent1);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						if (selected.isCacheable() && !selected.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(selected.getUrl(), false, false);
							} else {
								Intent intent1 = new Intent(
										"com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD",
										null,
										getApplicationContext(),
										AudioCacheService.class);
								intent1.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", selected.getUrl());
								intent1.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
								startService(intent1);
							}
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without one, nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						audioCacheService.cancelDownload(selected.getUrl());
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selected = playlist.getItem(index);
					if (selected != null) {
						// Without a bound cache service, a DELETE intent is sent instead.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selected.getUrl());
						} else {
							Intent intent1 = new Intent(
									"com.garvario.tamerhussni2016.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							intent1.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", selected.getUrl());
							startService(intent1);
						}
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem info = playlist.getItem(index);
					if (info != null) {
						info.getSource().isLiveStream();
						// The item is kept for onPrepareDialog, which starts the loader that fills
						// the track-info fields.
						trackInfoItem = info;
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause (16) and stop (17) act only when the chosen row is the current track
					// of the list the service is playing.
					boolean currentItem = playlist
							.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (currentItem == true) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						startService(new Intent(
								audioService.getPauseAction(),
								null,
								this,
								audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean currentItem = playlist
							.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (currentItem == true) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						startService(new Intent(
								audioService.getStopAction(),
								null,
								this,
								audioService.getClass()));
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean mustRefresh = false;
					boolean currentItem = playlist
							.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					// Group 18 rewinds: the current track seeks to 0 and its stored cache position
					// is reset, while any other track only has its cache position reset, and only
					// with a bound cache service. The rows are redrawn when anything changed.
					if (currentItem == true) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						mustRefresh = true;
						if (audioCacheService != null)
							audioCacheService.setItemPosition(playlist.getItemKey(index),
									0);
					} else {
						if (audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemKey(index),
									0);
							mustRefresh = true;
						}
					}
					if (mustRefresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			// Item without an id
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Inflates the controls, wires the click listeners, applies the theme and background, and
	 * restores track-info and refresh state. It then gets a playlist in one of three ways: wait
	 * for a load or expansion already running, ask the manager to load the saved file when the
	 * playlist is expandable, or build a fixed playlist from resources at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated layout keeps its own id.
			controlsStub.setInflatedId(View.NO_ID);
			View controls = controlsStub.inflate();
			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				View view = controls.findViewById(R.id.track_title);
				TextView textView = (TextView) view;
				if (textView != null) {
					try {
						String color = "#bebebe";
						int newColor = Color.parseColor(color);
						textView.setTextColor(newColor);
					} catch (IllegalArgumentException e) {
						// Keep the default text color
					}
				}
			}
		}

		// Get pointers to the play and pause buttons now, so we only have to
		// find them once
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(
					R.id.play);
		}

		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(
					R.id.pause);
		}

		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null)
			indicator.setOnClickListener(this);

		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null)
			indicator.setOnClickListener(this);

		// Look up the theme style
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeStyle(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themer
					.isHomeAsUpEnabled(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio77583_background_image);
		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A saved item means info was still loading; either that or an open dialog sets maxAge
			// to 0 further down.
			trackInfoPending = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			refreshPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean(
					"PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		playlistNeedsSync = false;

		// Check if we are expanding a playlist already
		if (Audio77583_PlaylistManager.isLoadingOrExpanding(this)) {
			// Only a fresh start recomputes expandability; after recreation the saved flags are
			// kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio77583_track_types, R.array.Audio77583_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Keep the refresh progress going while expanding
			if (Audio77583_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		} else {
			// See if we have a playlist that may be expandable
			playlistExpandable = Playlist.isExpandable(
					this,
					R.array.Audio77583_track_types,
					R.array.Audio77583_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Load playlist that was previously saved on device
				long maxAge = 0;
				// Example: with track info pending, maxAge is 0; otherwise it is 24*60*60*1000 =
				// 86,400,000 ms.
				if (showingTrackInfo || trackInfoPending)
					maxAge = 0;
				else
					// Reload if the saved playlist is over 1 day old
					maxAge = 24 * 60 * 60 * 1000;
				loadPlaylist(maxAge);
			} else {
				// Create unexpandable playlist immediately
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
						.setId("Audio77583/playlist_511355_499528_77583")
						.setTracks(
								this, R.array.Audio77583_track_files,
								R.array.Audio77583_track_titles,
								R.array.Audio77583_track_descriptions,
								R.array.Audio77583_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				// The fixed playlist appears at once, without any manager broadcast.
				updateListView(lv);
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityDispatcher.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper.init(this);
		// Remember the display rotation
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
			displayRotation = display.getRotation();
	}

	/**
	 * Item ids carry the row position, not the playlist index, so onContextItemSelected adds
	 * playlistOffset again. Nothing is added for an invalid index; the track-info entry needs a
	 * non-null item, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// A ringtone can only be set on a device with telephony
			if (ringtoneAllowed && hasTelephony())
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			if (shareAllowed)
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
		}
	}

	/**
	 * The framework builds each dialog once per id and then calls onPrepareDialog before each
	 * showing; trackInfoView is kept so that method can fill it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
		case ABOUT_DIALOG:
			result = AboutDialogFactory.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener(this))
					.setOnCancelListener(new DismissCancelListener(this));
			result = builder.create();
			break;
		case GETTING_TRACK_INFO_DIALOG:
			ProgressDialog dialog = new ProgressDialog(this);
			result = dialog;
			String text = getString(R.string.getting_track_info);
			dialog.setMessage(text);
			dialog.setIndeterminate(true);
			dialog.setOnCancelListener(new CancelDownloadListener(this));
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	/**
	 * The share intent is computed once here from the current track. The refresh item is kept only
	 * when needRefreshAction is set, and a pending refresh request is replayed now that the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Set up the share action if sharing is enabled
		if (shareEnabled) {
			// Set file with share history to the provider and set the share
			// intent.
			MenuItem actionItem = menu.findItem(R.id.share);
			if (actionItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) actionItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Only keep refresh if we are expandable
		if (needRefreshAction) {
			// Find the refresh menu item now, so we can stop/start the
			// indeterminate
			// progress from background tasks
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track-info loader and drops the references to the service, the pending item and
	 * the background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityDispatcher.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		// Release the background image
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Tapping a row plays it through playTrack; negative indices are ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// Position is zero-based
		int index = position + playlistOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Refresh saves the scroll position and re-expands the playlist. The shuffle cases leave
	 * handled false, so after changing the mode the item still goes to ActionBarHelper and the
	 * superclass. The repeat items act only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(),
						null,
						this,
						audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL,
					null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK,
						null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS,
						null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		// Let the action bar helper or the superclass handle the rest
		if (!handled) {
			if (!ActionBarHelper.handleOptionsItem(this, item))
				handled = super.onOptionsItemSelected(item);
			else
				handled = true;
		}
		return handled;
	}

	/**
	 * Saves the scroll position and playback state every time the screen leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityDispatcher.onPause(this);
		super.onPause();
		savePlaybackState();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, fills each field and hides its heading, divider and text when the value
	 * is empty; the title falls back to track_has_no_title. For the getting-info dialog, starts a
	 * loader: a stream-info task for live streams, a metadata loader on an asset file descriptor
	 * for asset items, or a network task otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case TRACK_INFO_DIALOG:
			if (showingTrackInfo) {
				View myView = trackInfoView;
				if (myView != null) {
					View view = null;
					TextView textView = null;

					// Title
					view = myView.findViewById(R.id.title_text);
					textView = (TextView) view;
					if (textView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							textView.setText(trackInfoTitle);
						else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}

					// Artist
					View artistHeading = myView.findViewById(R.id.artist_heading);
					View artistLine = myView.findViewById(R.id.artist_line);
					view = myView.findViewById(R.id.artist_text);
					textView = (TextView) view;
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					// Album
					View albumHeading = myView.findViewById(R.id.album_heading);
					View albumLine = myView.findViewById(R.id.album_line);
					view = myView.findViewById(R.id.album_text);
					textView = (TextView) view;
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					// Year
					View yearHeading = myView.findViewById(R.id.year_heading);
					View yearLine = myView.findViewById(R.id.year_line);
					view = myView.findViewById(R.id.year_text);
					textView = (TextView) view;
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					// Shoutcast
					View shoutcastHeading = myView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = myView.findViewById(R.id.shoutcast_line);
					view = myView.findViewById(R.id.shoutcast_text);
					textView = (TextView) view;
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}

					// Description
					View descriptionHeading = myView.findViewById(R.id.description_heading);
					View descriptionLine = myView.findViewById(R.id.description_line);
					view = myView.findViewById(R.id.description_text);
					textView = (TextView) view;
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView) myView
									.findViewById(R.id.scrollview);
							if (sv != null)
								sv.post(new ScrollRunnable2(this, sv));
						}
					} else {
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (textView != null)
							textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case GETTING_TRACK_INFO_DIALOG:
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					trackInfoItem = item;
					StreamInfoCallback3 callback = new StreamInfoCallback3(
							this, item);
					ItemInfoTask itemInfoTask = new ItemInfoTask(callback);
					backgroundTask = itemInfoTask;
					itemInfoTask
							.execute(new String[] { item.getUrl() });
				} else {
					trackInfoItem = item;
					TrackInfoCallback3 callback = new TrackInfoCallback3(
							this, item);
					if (item.isAsset()) {
						MetadataLoader metadataLoader = new MetadataLoader(
								callback);
						backgroundTask = metadataLoader;
						try {
							AssetFileDescriptor afd = null;
							String filename = item.getUrl();
							String path = playlist != null ? playlist.getFolder() : null;
							// Assets inside a playlist folder are opened as folder/file; for
							// example, folder audio and file a.mp3 give audio/a.mp3.
							if (path != null && !"".equals(path))
								filename = path + "/" + filename;
							afd = getAssets().openFd(filename);
							metadataLoader.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException ex) {
							ex.printStackTrace();
							backgroundTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new TrackInfoFallback(this, item));
						}
					} else {
						NetworkLoadTask networkLoadTask = new NetworkLoadTask(
								callback);
						backgroundTask = networkLoadTask;
						networkLoadTask.execute(new String[] { item
								.getUrl() });
					}
				}
			} else {
				// Without a pending item, the error toast is posted instead.
				if (handler != null)
					handler.post(new TrackInfoErrorToast(this));
			}
			break;
		}
	}

	/**
	 * Before each display, checks the submenu entries that match the stored order and repeat mode.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem parent = menu.findItem(R.id.shuffle_mode);
		if (parent != null) {
			SubMenu submenu = parent.getSubMenu();
			if (submenu != null) {
				MenuItem item = null;
				PlayOrder mode = getPlaylistMode();
				item = submenu
						.findItem(
								(mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
										: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		parent = menu.findItem(R.id.repeat_mode);
		if (parent != null) {
			SubMenu submenu = parent.getSubMenu();
			if (submenu != null) {
				MenuItem item = null;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					item = submenu
							.findItem(R.id.repeat_mode_off);
					break;
				case ONE_TRACK:
					item = submenu
							.findItem(R.id.repeat_mode_single);
					break;
				case ALL_TRACKS:
					item = submenu
							.findItem(R.id.repeat_mode_all);
					break;
				default:
					item = submenu
							.findItem(R.id.repeat_mode_off);
					break;
				}
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists, repeats whatever the manager last finished: an expansion is
		// run again, and a save is reloaded with a one-day limit.
		if (playlistExpandable) {
			ActivityDispatcher.onRestart();
			PlaylistStatus result = Audio77583_PlaylistManager
					.getStatus(this);
			if (result == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (result == PlaylistStatus.SAVED)
				loadPlaylist(24 * 60 * 60 * 1000);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list scroll state is applied once and then discarded.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityDispatcher.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set when the framework retains state for a configuration change; the next onPause resets
		// it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the ones onCreate reads. The item is saved only while info is
	 * loading, and the scroll offset only while the dialog is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo",
				showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView
					.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady",
				refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio and cache services unless a bind is under way, registers each of the four
	 * receivers that is null, and refreshes the seek bar. Receivers are created only when null, so
	 * onStop must unregister and null them for the next start to register them again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityDispatcher.onStart(this);

		ActionBarHelper.applyStyle(getSupportActionBar(), themeStyle);

		playerType = PodcastPreferences.getPlayerType(this);
		// Both flags false means neither connected nor waiting; the flag is set first so playTrack
		// does not bind a second time.
		if (serviceBound == false && serviceStartRequested == false) {
			serviceStartRequested = true;
			Intent intent = new Intent("com.garvario.tamerhussni2016.audio.action.START",
					null, Audio77583.this, AudioService.class);
			intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE",
					0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent("com.garvario.tamerhussni2016.AudioCache.action.START",
					null, Audio77583.this, AudioCacheService.class),
					cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Register to receive results from the audio service
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.garvario.tamerhussni2016.broadcast.STATE_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77583$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}

		// Register to receive ringtone results from the set ringtone service
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.garvario.tamerhussni2016.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio77583$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}

		// Register to receive result from the playlist manager
		if (playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter(
					"com.garvario.tamerhussni2016.Audio77583.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.garvario.tamerhussni2016.Audio77583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.garvario.tamerhussni2016.Audio77583.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter
					.addAction("com.garvario.tamerhussni2016.Audio77583.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.garvario.tamerhussni2016.Audio77583.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio77583$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, playlistFilter);
		}

		// Register to receive the cache service's broadcasts
		if (cacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter(
					"com.garvario.tamerhussni2016.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADING");
			cacheFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.SAVED");
			cacheFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ERROR");
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver gets the activity through its field rather than a constructor.
			cacheReceiver = new Audio77583$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, cacheFilter);
		}

		// Update the seek bar state
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it. It then
	 * cancels the cache-sync task, unbinds the services, unregisters every receiver and clears the
	 * cached views, so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio77583_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (playlistLoadTask != null) {
			playlistLoadTask.cancel(true);
			playlistLoadTask = null;
		}

		if (serviceBound) {
			unbindService(serviceConnection);
			unbindService(cacheServiceConnection);
			bound = false;
			serviceBound = false;
			// Cleared so the next onStart binds again.
			serviceStartRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityDispatcher.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
