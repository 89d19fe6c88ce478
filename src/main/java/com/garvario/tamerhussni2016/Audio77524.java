/*
 * Drives a list screen that plays one fixed playlist of audio tracks through a bound AudioService
 * and follows cached files through a bound AudioCacheService. onStart binds both services and
 * registers four broadcast receivers, and onStop saves the playlist, unbinds and unregisters them,
 * so service updates reach the screen only between those calls. The playlist is built straight
 * from resource arrays or, when expandable, obtained from the Audio77524_PlaylistManager service,
 * which hands it back through a static field and a broadcast. Shuffle and repeat modes persist in
 * a shared preferences file, and the list position in the activity's own preferences.
 * Package-private fields and static helpers let the receiver classes update this activity.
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
import android.text.format.DateUtils;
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

public class Audio77524 extends SherlockListActivity implements View.OnClickListener {

	private static boolean						sDebug					= true;

	/**
	 * Decides in onCreate whether the action bar's home button shows up navigation.
	 */
	private static UpNavigationPolicy			themeHelper				= new UpNavigationPolicy();

	/**
	 * A receiver for notifications from
	 * {@link com.garvario.tamerhussni2016.Audio77524_PlaylistManager}.
	 */
	private Audio77524$PlaylistManagerReceiver	playlistManagerReceiver;

	/**
	 * The running cache-state pass; startCacheSync cancels it before starting another, and onStop
	 * cancels it.
	 */
	private CacheRefreshTask3					infoTask;

	/**
	 * Inflated in onCreateDialog for dialog 2 and reused by onPrepareDialog and
	 * onSaveInstanceState; null until that dialog is first created.
	 */
	private View								trackInfoView;

	/**
	 * Vertical scroll offset of the track info description, saved while dialog 2 shows and
	 * restored after recreation.
	 */
	int											trackInfoScrollY;

	/**
	 * The track info strings shown by dialog 2; each is saved in onSaveInstanceState and restored
	 * in onCreate, and a null or empty value hides its row.
	 */
	String										trackInfoTitle;

	String										trackInfoAlbum;

	String										trackInfoArtist;

	String										trackInfoYear;

	String										trackInfoShoutcast;

	String										trackInfoDescription;

	/**
	 * The item whose details are being fetched for dialog 3; set by context menu group 6 and saved
	 * as a parcelable so a fetch survives recreation.
	 */
	AudioItem									trackInfoItem;

	/**
	 * The background task loading track details; onDestroy cancels it.
	 */
	CurrentTask									loadTask;

	/**
	 * True when the track types make the playlist expandable; the playlist then comes from the
	 * manager service, is saved in onStop and is reloaded or re-expanded in onRestart.
	 */
	private boolean								playlistExpandable;

	/**
	 * When set, the next refreshList with a bound service may start track 0 and then clears the
	 * flag; onCreate clears it.
	 */
	boolean										needsPlaylistRefresh;

	private boolean								retainingConfig;

	/**
	 * List scroll state stored by onRestoreInstanceState and applied once in onResume, which sets
	 * it back to null.
	 */
	private Parcelable							listState;

	/**
	 * The menu's refresh item; null before the options menu exists or when the refresh action is
	 * removed.
	 */
	private MenuItem							refreshMenuItem;

	/**
	 * Remembers a request to show refresh progress made before refreshMenuItem existed, so
	 * onCreateOptionsMenu can replay it; saved across recreation.
	 */
	private boolean								progressPending;

	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists.
	 */
	private boolean								needRefreshAction;

	/**
	 * True while dialog 2 shows; decides whether its scroll offset is saved.
	 */
	boolean										showingTrackInfo;

	/**
	 * Added to list adapter positions to turn them into playlist indices.
	 */
	private int									playlistOffset;

	/**
	 * Reference to the playlist.
	 */
	Playlist									playlist;

	AudioCacheStore								playlistTask;

	/**
	 * The seek bar showing the position in the current track.
	 */
	SeekBar										seekBar;

	/**
	 * A {@link TextView} on the control panel, to show the current time of the
	 * position in the track.
	 */
	TextView									currentTimeView;

	/**
	 * A {@link TextView} on the control panel, to show the total time of a
	 * track.
	 */
	private TextView							totalTimeView;

	/**
	 * A {@link TextView} on the control panel, to show the title of a track.
	 */
	private TextView							trackTitleView;

	/**
	 * Image behind the list, loaded in onCreate and released in onDestroy.
	 */
	private ImageView							backgroundImage;

	/**
	 * Looked up lazily like the pause button; updatePlayPauseButtons keeps exactly one of the two
	 * visible.
	 */
	private ImageButton							playButton;

	private ImageButton							pauseButton;

	/**
	 * Text describing the status of the player.
	 */
	String										statusText;

	/**
	 * Reference to the {@link AudioService} that handles playback.
	 */
	AudioService								audioService;

	/**
	 * A receiver for notifications from the {@link #audioService}.
	 */
	private Audio77524$AudioServiceReceiver		audioServiceReceiver;

	/**
	 * Cleared together with serviceBound when onStop unbinds.
	 */
	boolean										cacheServiceBound;

	/**
	 * An {@link AudioCacheService} instance.
	 */
	AudioCacheService							audioCacheService;

	/**
	 * A receiver for notifications from the {@link #audioCacheService}.
	 */
	private Audio77524$AudioCacheServiceReceiver	cacheReceiver;

	/**
	 * A receiver for notifications from
	 * {@link com.garvario.tamerhussni2016.SetRingtoneService}.
	 */
	private Audio77524$SetRingtoneReceiver		setRingtoneReceiver;

	/**
	 * Stays -1 until onCreate looks up the theme style; passed to ActionBarHelper when applying
	 * the theme and style and when looking up the app title for sharing.
	 */
	int											ringtoneTypeIndex		= -1;

	/**
	 * The type of audio stream to play.
	 */
	private PlayerType							streamType				= PlayerType.STREAM;

	/**
	 * One toast reused by showToast, so a new message replaces the text of the shown one instead
	 * of stacking toasts.
	 */
	private Toast								toast					= null;

	/**
	 * True if we are bound to the {@link #audioService}, false otherwise.
	 */
	boolean										serviceBound			= false;

	/**
	 * Set when a bind is requested; onStart binds only when neither this nor serviceBound is true.
	 */
	private boolean								serviceBinding			= false;

	/**
	 * True if setting a track as the ringtone is allowed.
	 */
	private boolean								ringtoneEnabled			= true;

	/**
	 * True if setting a track as the notification sound is allowed.
	 */
	private boolean								notificationEnabled		= true;

	/**
	 * True if setting a track as the alarm sound is allowed.
	 */
	private boolean								alarmEnabled			= true;

	/**
	 * True if sharing songs is allowed.
	 */
	private boolean								shareEnabled			= true;

	/**
	 * True if sharing songs from the options menu is allowed.
	 */
	private boolean								shareMenuEnabled		= true;

	/**
	 * True if the next blink tick shows the current time again.
	 */
	boolean										blinkVisible			= false;

	/**
	 * Created on the thread that builds the activity; onPrepareDialog posts track info results and
	 * errors through it.
	 */
	private final Handler						handler					= new Handler();

	/**
	 * Display rotation recorded in onCreate.
	 */
	private int									displayRotation			= -1;

	/**
	 * The connection to the audio service.
	 */
	private ServiceConnection					playerConnection		= new PlayerServiceConnection22(this);

	/**
	 * The connection to the audio cache service.
	 */
	private ServiceConnection					cacheConnection			= new CacheServiceConnection22(this);

	/**
	 * A {@link ProgressTicker} to blink the current time while playback is
	 * paused.
	 */
	ProgressTicker								progressTicker			= new ProgressTicker(
																				new ToggleVisibilityTask22(this));

	/**
	 * A {@link Runnable} that updates the progress bar.
	 */
	Runnable									progressUpdater			= new ProgressUpdateTask22(this);

	/**
	 * Formats a position or duration through TimeFormatter; the audio service receiver uses it for
	 * position broadcasts.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds the listening-to text for an item: the title, then any non-empty artist, album and
	 * year in parentheses joined by commas, then the URL for link items. For example title
	 * "Intro", artist "Band", no album and an empty year give "Intro (Band)". Without a title the
	 * URL alone is used, and a null item or blank URL yields an empty value that is still wrapped
	 * in the listening_to format.
	 */
	private String describeItem(AudioItem item) {
		String nowPlayingText;
		if (item != null) {
			String text = item.getTitle();
			if (text != null && text.length() > 0) {
				nowPlayingText = text;

				final String genre = item.getArtist();
				final String composer = item.getAlbum();
				final String license = item.getYear();
				boolean hasGenre = genre != null
						&& genre.length() > 0;
				boolean hasComposer = composer != null
						&& composer.length() > 0;
				boolean hasLicense = license != null
						&& license.length() > 0;
				if (hasGenre || hasComposer || hasLicense) {
					nowPlayingText += " (";
					if (hasGenre) {
						nowPlayingText += genre;

						if (hasComposer) {
							nowPlayingText += ", " + composer;
						}

						if (hasLicense) {
							nowPlayingText += ", " + license;
						}
					} else if (hasComposer) {
						nowPlayingText += composer;

						if (hasLicense) {
							nowPlayingText += ", " + license;
						}
					} else if (hasLicense) {
						nowPlayingText += license;
					}
					nowPlayingText += ")";
				}

				if (item.isLink()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}

					nowPlayingText += item.getUrl();
				}
			} else {
				String title = item.getUrl();
				if (title != null && title.length() > 0) {
					nowPlayingText = item.getUrl();
				} else {
					nowPlayingText = "";
				}
			}
		} else {
			nowPlayingText = "";
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Sets the selected track as the user's ringtone, notification or alarm
	 * sound.
	 * 
	 * @param position
	 *        The index of the track in the playlist.
	 * @param ringtoneType
	 *        The ringtone type.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		// Checks run in order: mounted external storage, a loaded playlist, a valid index, a
		// non-live source, then a phone or a non-ringtone type; the first failing check shows a
		// toast. A type other than the three RingtoneManager types makes getRingtoneTypeName throw
		// on the toast paths that name it.
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (playlist != null) {
				final AudioItem item = playlist.isValidIndex(position) ? playlist
						.getItem(position) : null;
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (isPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						// Reached on a phone, or for notification and alarm sounds on any device;
						// the item, the playlist folder and the type travel as extras, and the
						// result returns as a broadcast.
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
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
		} else {
			Toast.makeText(
					this,
					getString(
							R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the saved playlist.
	 * 
	 * @param aMaxAgeInMilliSecs
	 *        the age after which the saved playlist is out of date.
	 */
	private void loadPlaylist(long aMaxAgeInMilliSecs) {
		// The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by the playlist
		// manager receiver; the file name matches the one savePlaylist and expandPlaylist use.
		Intent intent = new Intent(
				"com.garvario.tamerhussni2016.Audio77524.PlaylistManager.action.LOAD",
				null, this, Audio77524_PlaylistManager.class);
		intent.putExtra(
				"com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
				"Audio77524_playlist.json");
		intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
				aMaxAgeInMilliSecs);
		startService(intent);
	}

	/**
	 * Refreshes the view to reflect the latest playlist data.
	 * 
	 * @param lv
	 *        the ListView to display.
	 */
	private void refreshList(ListView lv) {
		// A null view makes this a no-op. The adapter is created once and afterwards only given
		// the current playlist.
		if (lv != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio77524));
			} else {
				// Refresh the list adapter.
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the position saveListPosition stored; both values default to 0, the top of
			// the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex,
						listTop);
			}

			// The refresh waits for a bound service, because the flag is cleared only when
			// audioService is set. Track 0 starts when the service is idle, or active on a
			// playlist with different items.
			if (needsPlaylistRefresh && playlist != null) {
				if (audioService != null) {
					final boolean sameItems = playlist
							.matches(audioService.getPlaylist());
					if (audioService.isIdle() || (audioService.isActive() && !sameItems)) {
						playTrack(0);
					}
					needsPlaylistRefresh = false;
				}
			}
		}
	}

	/**
	 * Static bridges like this one let the receiver classes reach private members of the activity.
	 */
	static void refreshListFor(Audio77524 audio, ListView view) {
		audio.refreshList(view);
	}

	/**
	 * Updates the shuffle indicator based on the playing order mode.
	 * 
	 * @param aMode
	 *        play order.
	 */
	private void updateShuffleIndicator(PlayOrder aMode) {
		// A mode other than SEQUENTIAL or SHUFFLE shows the off icon; a null mode throws
		// NullPointerException in the switch.
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (aMode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;

				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;

				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Sets the state of shuffle mode.
	 * 
	 * @param aMode
	 *        play order.
	 * @param aMessage
	 *        The message to show.
	 */
	private void setPlaylistMode(PlayOrder aMode, String aMessage) {
		// The activity's playlist is shuffled whenever shuffle is chosen; the service's playlist
		// is shuffled only when hasSameOrder reports that its order differs from the activity's,
		// or when the activity has no playlist.
		if (playlist != null) {
			playlist.setPlayOrder(aMode);
			if (aMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist p = audioService != null ? audioService.getPlaylist() : null;
		if (p != null) {
			p.setPlayOrder(aMode);
			if (aMode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (!p.hasSameOrder(playlist)) {
						p.shuffle();
					}
				} else {
					p.shuffle();
				}
			}
		}

		updateShuffleIndicator(aMode);

		// Stored under PLAYLIST_MODE in the shared file that getPlaylistMode reads, so the choice
		// outlives the activity; commit writes synchronously.
		SharedPreferences pref = getSharedPreferences(
				"com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor prefsEditor = pref.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE",
						aMode.name());
				// Commit all the changes into preference file
				prefsEditor.commit();
			}
		}

		if (aMessage != null && aMessage.length() > 0) {
			showToast(aMessage);
		}
	}

	/**
	 * Updates the repeat indicator based on the repeat mode.
	 * 
	 * @param aMode
	 *        repeat mode.
	 */
	private void updateRepeatIndicator(RepeatMode aMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (shuffleIndicator != null) {
			switch (aMode) {
				case OFF:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;

				case ONE_TRACK:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;

				case ALL_TRACKS:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;

				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Sets the state of repeat mode.
	 * 
	 * @param aMode
	 *        repeat mode.
	 * @param aMessage
	 *        The message to show.
	 */
	private void setRepeatMode(RepeatMode aMode, String aMessage) {
		// Sets the mode on the service, the activity's playlist and the indicator, then stores it
		// under REPEAT_MODE for getRepeatMode.
		if (audioService != null) {
			audioService.setRepeatMode(aMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(aMode);
		}

		updateRepeatIndicator(aMode);

		SharedPreferences pref = getSharedPreferences(
				"com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor prefsEditor = pref.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE",
						aMode.name());
				// Commit all the changes into preference file
				prefsEditor.commit();
			}
		}

		if (aMessage != null && aMessage.length() > 0) {
			showToast(aMessage);
		}
	}

	/**
	 * Shows a message to the user in the form of a toast.
	 * 
	 * @param message
	 *        The message.
	 */
	private void showToast(String message) {
		// Null or empty messages are ignored, which lets the mode setters be called with a null
		// message.
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "",
						Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void updatePlayPauseButtons(boolean isStarted) {
		// Pause shows only when playback has started and the service holds this activity's
		// playlist; otherwise play shows.
		boolean playing = isStarted && isPlaylistPlaying();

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

	static boolean debugEnabled() {
		return true;
	}

	/**
	 * Returns true if the given URI has a cached file.
	 */
	static boolean isCached(Audio77524 audio, String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the
		// service's path for that URI; the file check runs on the caller's thread.
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getPath(uri)).exists();
	}

	private void playTrack(int position) {
		// Requires a list adapter, because the item is read through getListAdapter(). The index is
		// set on the playlist before the service receives it.
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		final AudioItem item = (AudioItem) getListAdapter().getItem(
				position);

		// Is the player service available?
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.prepare();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(
					audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX",
					position);
			startService(intent);
			// Clearing the cached title view makes updateSeekBar set the title from the service,
			// since it does so only while trackTitleView is null.
			trackTitleView = null;
			// Without a binding the activity binds with the same play intent; with one it
			// refreshes the seek bar at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands a freshly loaded playlist to the audio service, keeping the
	 * current track where possible.
	 */
	static void syncServicePlaylist(Audio77524 audio, Playlist newPlaylist) {
		// Nothing happens without a bound service or a new playlist. If the service holds a
		// playlist that is not the activity's own object and whose items don't match the new one,
		// the service keeps its playlist. Otherwise the service's current track is carried over
		// and its playback state copied before the new playlist is set and prepared.
		if (audio.audioService != null && newPlaylist != null) {
			Playlist current = audio.audioService.getPlaylist();
			if (current != null) {
				if (!current.sameAs(audio.playlist)) {
					if (!current.matches(newPlaylist)) {
						return;
					}
					// The old index is kept while it still points at the service's current item;
					// otherwise that item is searched in the new playlist, first as an item, then
					// by URL. For example, when the current item no longer sits at the old index
					// and appears at index 5 of the new list, the new list's index becomes 5; a
					// track not found gives -1, and isValidIndex then leaves the new list's index
					// alone.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							// Find the new index of the track.
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOf(item.getUrl());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's state is copied even when the service held the activity's own
				// playlist object.
				newPlaylist.setState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.prepare();
		}
	}

	static void updatePlayPauseButtonsFor(Audio77524 audio, boolean isStarted) {
		audio.updatePlayPauseButtons(isStarted);
	}

	private void setTotalTime(String text) {
		// Looked up lazily and cached; onStop does not reset it, unlike the title view and seek
		// bar.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	static boolean seekLoggingEnabled() {
		return false;
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String typeName;

		// Maps the three RingtoneManager types to display names; any other type throws
		// IllegalArgumentException, so callers pass only those constants.
		switch (ringtoneType) {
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
				throw new IllegalArgumentException(
						"Invalid type: " + ringtoneType);
		}

		return typeName;
	}

	void setCurrentTime(String text) {
		// Looked up lazily; stopTicker does nothing until this lookup has happened.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	static boolean textLoggingEnabled() {
		return true;
	}

	static AudioItem clearTrackInfoItem(Audio77524 audio) {
		audio.trackInfoItem = null;
		return null;
	}

	final void setTrackTitle(String text) {
		// statusText is kept even when no title view exists, so it is saved in onSaveInstanceState
		// and the receivers can compare it with the no-track text.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static boolean cacheLoggingEnabled() {
		return false;
	}

	static int clearTrackInfoScrollY(Audio77524 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Builds a playlist with the fixed id, automatic source, stored modes and this class as owner,
	 * publishes it as the manager's current playlist and sends EXPAND with the resource arrays;
	 * the manager saves the result and replies with PLAYLIST_EXPANDED or ERROR, which end the
	 * progress shown here. If the builder returns null, a toast appears and the list is refreshed
	 * with the existing playlist.
	 */
	final void expandPlaylist() {
		// Expand the hard coded playlist.
		Intent intent = new Intent(
				"com.garvario.tamerhussni2016.Audio77524.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio77524_PlaylistManager.class);
		Playlist aPlaylist = new PlaylistExpander(this)
				.setId("Audio77524/playlist_511355_499528_77524")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(
						getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (aPlaylist != null) {
			Audio77524_PlaylistManager.setCurrentPlaylist(aPlaylist);
			intent.putExtra(
					"com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio77524_track_files);
			intent.putExtra(
					"com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio77524_track_titles);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio77524_track_descriptions);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio77524_track_types);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
					"Audio77524_playlist.json");
			intent.putExtra(
					"com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	static CurrentTask clearLoadTask(Audio77524 audio) {
		audio.loadTask = null;
		return null;
	}

	/**
	 * Returns the current repeat mode.
	 * 
	 * @return repeat mode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		// Use the repeat mode stored in preferences
		final SharedPreferences pref = getSharedPreferences(
				"com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			// valueOf either returns a constant or throws IllegalArgumentException for an unknown
			// stored name, so the fallbacks below run only when getSharedPreferences returns null;
			// with nothing stored the default name gives OFF.
			mode = RepeatMode.valueOf(
					pref.getString("REPEAT_MODE",
							RepeatMode.OFF.name()));
		}
		// If we have no preference, get the mode from the current playlist
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			// If all else fails, get the mode from the player
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Returns the current playlist mode (playing order), sequential or shuffle.
	 * 
	 * @return play order.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;

		// Use the playlist mode stored in preferences
		final SharedPreferences pref = getSharedPreferences(
				"com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			// Same rules as getRepeatMode: with nothing stored SEQUENTIAL is returned, and an
			// unknown stored name throws.
			mode = PlayOrder.valueOf(pref.getString(
					"PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		// If we have no preference, get the mode from the current playlist
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			}
			// If all else fails, get the mode from the player
			else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}

		return mode;
	}

	private void saveListPosition() {
		// Saves the first visible row and its top pixel offset, which is negative when the row is
		// partly scrolled off; for example row 12 at -40 is restored by setSelectionFromTop(12,
		// -40) in refreshList. The player state and current track are stored too while a playlist
		// exists.
		int index = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		// Save the list position and player state.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString("playerState",
							playlist.getState().name());
					prefsEditor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}

				// Commit all the changes into preference file
				prefsEditor.commit();
			}
		}
	}

	static void setCurrentTimeFor(Audio77524 audio, String text) {
		audio.setCurrentTime(text);
	}

	/**
	 * Returns true if the current playlist is being played, false otherwise.
	 * 
	 * @return true or false.
	 */
	final boolean isPlaylistPlaying() {
		// Means the service holds a playlist with matching items, not that audio is sounding; it
		// stays true while paused or stopped on this playlist.
		return audioService != null
				&& playlist != null
				&& playlist
						.matches(audioService.getPlaylist());
	}

	/**
	 * Stops blinking the current time and shows it again.
	 */
	static void stopTicker(Audio77524 audio) {
		// Does nothing until both exist, so the time view must first have been looked up by
		// setCurrentTime.
		if (audio.progressTicker != null && audio.currentTimeView != null) {
			audio.progressTicker.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean isPhone() {
		// A TelephonyManager that is unavailable counts as a phone; only PHONE_TYPE_NONE counts as
		// no phone.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent buildShareIntent() {
		// Text comes from the service's now-playing text, unless empty or the no-track message,
		// plus the URL of a link item; otherwise from the playlist's current item via
		// describeItem; with neither, the app title in the listening_to format.
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String np = audioService.getNowPlayingText();
			if (np != null && np.length() > 0
					&& !np.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, np);
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUrl();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}

		String shareText = text.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, ringtoneTypeIndex))
				: text;

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, shareText);

		return i;
	}

	// Displays a progress indicator on the refresh button
	private void showRefreshProgress() {
		// Without the menu item the request waits in progressPending until onCreateOptionsMenu
		// replays it.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	static void resetSeekBar(Audio77524 audio) {
		// The time reads 0:00 afterwards even when no seek bar is found.
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTime("0:00");
	}

	// Stops the display of a progress indicator on the refresh button
	final void hideRefreshProgress() {
		// Clears progressPending too, so a menu created later does not replay the progress.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Update the seekbar to reflect the track being played by the
	 * {@link #audioService}.
	 */
	final void updateSeekBar() {
		// Always looks the seek bar up again, because onStop sets the field to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service holds this playlist; otherwise it is
			// disabled and keeps its last values.
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// Set the title
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// A position or duration of -1 counts as unknown and shows 0:00.
					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}

					// While playing, progressUpdater is posted to run after 1000 ms; the change
					// listener is attached anew on each call.
					if (audioService.isPlaying()) {
						// Schedule an update.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// Watch for progress changes
				seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Saves the playlist.
	 */
	final void savePlaylist() {
		// The intent carries only the file name; the playlist reaches the manager through its
		// static current playlist, set just before the service starts. The PLAYLIST_SAVED reply
		// changes nothing here.
		Intent intent = new Intent(
				"com.garvario.tamerhussni2016.Audio77524.PlaylistManager.action.SAVE",
				null,
				this, Audio77524_PlaylistManager.class);
		intent.putExtra(
				"com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
				"Audio77524_playlist.json");
		Audio77524_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Starts blinking the current time.
	 */
	static void startTicker(Audio77524 audio) {
		if (audio.progressTicker != null) {
			audio.progressTicker.start();
		}
	}

	static void updateIndicators(Audio77524 audio) {
		// Reads both modes from preferences rather than from the playlist, so the icons follow the
		// stored choice.
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio77524 audio) {
		// Starts playlist track 0, with the same need for a list adapter as playTrack.
		audio.playTrack(0);
	}

	static boolean clearPlaylistRefresh(Audio77524 audio) {
		audio.needsPlaylistRefresh = false;
		return false;
	}

	static AudioCacheStore clearPlaylistTask(Audio77524 audio) {
		audio.playlistTask = null;
		return null;
	}

	/**
	 * Starts a new pass that brings the cache states of the playlist in line with the services.
	 */
	void startCacheSync() {
		// Only one pass runs at a time: the previous one is cancelled with interruption, and the
		// new one receives this activity before execute.
		if (infoTask != null) {
			infoTask.cancel(true);
		}
		infoTask = new CacheRefreshTask3();
		infoTask.audio = this;
		infoTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// ActivityDispatcher sees the back press before the default handling runs.
		ActivityDispatcher.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play hands the activity's playlist to the service and asks it to play the
				// playlist's current index, or 0 without a playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.prepare();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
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
				// With the service on this playlist, previous and next go to the service;
				// otherwise only the playlist's index moves and the list repaints, with no
				// playback started.
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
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
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between sequential and shuffle; the repeat box below
				// cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each change with a toast.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id holds the list position that onCreateContextMenu set, and the group id picks
		// the action; for example group 3 with id 2 and an offset of 0 sets playlist track 2 as
		// the alarm sound.
		int pos = item.getItemId();

		if (pos != -1) {
			// Figure out which track in the list we want to use.
			pos += playlistOffset;

			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						// Share the item
						Intent i;
						// Sharing a row uses describeItem, falling back to the app title when that
						// text is empty; an item or playlist that can't be found shows a toast and
						// starts no activity.
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(pos);
							if (item2 != null) {
								final String text = describeItem(item2);
								final String nowPlayingText = text.length() == 0
										? getString(R.string.listening_to,
												ActionBarHelper.getAppTitle(this, ringtoneTypeIndex))
										: text;
								i = new Intent(Intent.ACTION_SEND);
								i.setType("text/plain");
								i.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
								i = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
							i = null;
						}
						if (i != null) {
							startActivity(i);
						}
					}
					break;
				case 6:
					// Stores the item and shows dialog 3, whose onPrepareDialog starts loading its
					// details.
					if (playlist != null) {
						final AudioItem trackItem = playlist.getItem(pos);
						if (trackItem != null) {
							trackItem.getSource().isLiveStream();
							trackInfoItem = trackItem;
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						final AudioItem itemToDownload = playlist.getItem(pos);
						// Downloads need a cacheable, non-live item; with the cache service bound
						// the call goes straight to it, otherwise an intent starts the service.
						// Group 11 plays the file once cached, group 12 only caches it.
						if (itemToDownload != null && itemToDownload.isCacheable()
								&& !itemToDownload.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(itemToDownload.getUrl(), false, true);
							} else {
								// Cache the given file and play it automatically.
								Intent intent = new Intent(
										"com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", itemToDownload.getUrl());
								intent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						final AudioItem itemToDownload = playlist.getItem(pos);
						if (itemToDownload != null && itemToDownload.isCacheable()
								&& !itemToDownload.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(itemToDownload.getUrl(), false, false);
							} else {
								// Cache the given file without playing it.
								Intent intent = new Intent(
										"com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", itemToDownload.getUrl());
								intent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a bound cache service; without one nothing happens.
					if (playlist != null && audioCacheService != null) {
						final AudioItem itemToDownload = playlist.getItem(pos);
						if (itemToDownload != null) {
							audioCacheService.cancelDownload(itemToDownload.getUrl());
						}
					}
					break;
				// Groups 14 and 15 both start the track at this index.
				case 14:
					playTrack(pos);
					break;
				case 15:
					playTrack(pos);
					break;
				case 16:
					// Pause and stop act only on the service's current track of this playlist;
					// other rows are ignored.
					if (audioService != null && playlist != null
							&& (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null
							&& (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos))) {
						audioService.prepare();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
					break;
				case 18:
					// Jump back to the beginning of the track
					if (audioService != null && playlist != null) {
						boolean changed;
						// Rewinding the service's current track seeks to 0 and resets its stored
						// cache position; for any other row only the stored position is reset,
						// which needs the cache service. The list repaints only if something
						// changed.
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
							audioService.prepare();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setItemPosition(playlist.getItemKey(pos), 0);
							}
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.setItemPosition(playlist.getItemKey(pos), 0);
							changed = true;
						} else {
							changed = false;
						}

						if (changed) {
							// Repaint listview to reflect change.
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						final AudioItem itemToDelete = playlist.getItem(pos);
						if (itemToDelete != null) {
							// Deleting goes straight to a bound cache service or, without one,
							// through a DELETE intent that starts it.
							if (audioCacheService != null) {
								audioCacheService.deleteItem(itemToDelete.getUrl());
							} else {
								// Delete the cached file in the background.
								Intent intent = new Intent(
										"com.garvario.tamerhussni2016.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", itemToDelete.getUrl());
								startService(intent);
							}
						}
					}
					break;
				default:
					// Unknown groups return the superclass result directly, skipping the handled
					// flag.
					return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			// Pass on to parent
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the music controls.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) controls.findViewById(R.id.track_title);
				if (title != null) {
					try {
						title.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color.
					}
				}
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// The theme index is looked up only once; -1 means not set yet. The same field is later
		// passed as the theme index to ActionBarHelper.
		if (ringtoneTypeIndex == -1) {
			ringtoneTypeIndex = ActionBarHelper.getThemeStyle((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.isHomeAsUpEnabled(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, ringtoneTypeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio77524_background_image);
		}

		// Restore the track info state.
		boolean restoringTrackInfo;
		// An item being fetched or a showing dialog counts as restoring track info, which changes
		// the playlist load below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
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
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		needsPlaylistRefresh = false;
		// While the manager is idle, an expandable playlist is requested from it, normally
		// accepting a saved copy up to a day old and passing 0 when track info is being restored;
		// otherwise the playlist is built directly from the resource arrays and shown. While the
		// manager is busy, the playlist arrives later through the receiver registered in onStart.
		if (!Audio77524_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio77524_track_types,
					R.array.Audio77524_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				playlist = new PlaylistExpander(this)
						.setId("Audio77524/playlist_511355_499528_77524")
						.setTracks(this, R.array.Audio77524_track_files,
								R.array.Audio77524_track_titles,
								R.array.Audio77524_track_descriptions,
								R.array.Audio77524_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshList(listView);
			}
		} else {
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio77524_track_types, R.array.Audio77524_track_files);
			}
			if (Audio77524_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityDispatcher.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActivityHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The offset turns the position into a playlist index for the lookup, but each entry's
		// item id stays the list position, since onContextItemSelected adds the offset itself.
		int pos = adapterInfo.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(pos)) {
			final AudioItem trackItem = playlist.getItem(pos);
			if (trackItem != null) {
				menu.setHeaderTitle(trackItem.getTitle());
				menu.add(6, adapterInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only on phones, matching the check in setAsRingtone.
			if (ringtoneEnabled && isPhone()) {
				menu.add(1, adapterInfo.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, adapterInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, adapterInfo.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, adapterInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		// Dialog ids: 0 about, 2 track info, 3 a spinner while info loads. The framework creates
		// each once through showDialog and calls onPrepareDialog before every showing.
		switch (id) {
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				trackInfoView = LayoutInflater
						.from(this).inflate(
								R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogOkListener2(this))
						.setOnCancelListener(new DialogCancelListener2(this)).create();
				break;
			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new ProgressCancelListener2(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Set up the share action provider
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
				if (sap != null) {
					sap.setShareHistoryFileName("share_history.xml");
					sap.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Get the refresh button
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			// Re-display progress if necessary
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityDispatcher.onDestroy(this);

		super.onDestroy();

		// Cancels the track info loader and drops references to the item, the service and the
		// background image.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored; the click still reaches the superclass.
		int i = playlistOffset + position;
		if (i >= 0) {
			playTrack(i);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The user chose an option from the main options menu, handle the different
	 * choices.
	 * 
	 * @param menuItem
	 *        The item in the menu selected by the user.
	 * 
	 * @return boolean
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = false;

		switch (menuItem.getItemId()) {
			// Stop, refresh and share always count as handled; refresh saves the list position
			// first so refreshList can restore it after the expansion.
			case R.id.stop:
				if (audioService != null) {
					Intent i = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(i);
				}
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				final Intent intent = buildShareIntent();
				startActivity(intent);
				handled = true;
				break;

			case R.id.shuffle_mode_on:
				// The shuffle and repeat submenu items leave handled false or conditional, so they
				// also fall through to ActionBarHelper and the superclass.
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;

			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;

			case R.id.repeat_mode_off:
				// The repeat entries act only with a loaded playlist; without one they fall
				// through to ActionBarHelper.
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

			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
		}

		// Unhandled items go to ActionBarHelper, then the superclass.
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, menuItem);
		}

		// Pass on to parent
		if (!handled) {
			handled = super.onOptionsItemSelected(menuItem);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		ActivityDispatcher.onPause(this);
		super.onPause();
		// Saving on every pause lets refreshList restore the position whenever the list is
		// rebuilt.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Runs only while showingTrackInfo is set and the view exists. Each detail row's
			// heading, divider line and text show with a non-empty value and hide otherwise; only
			// the title falls back to placeholder text.
			if (showingTrackInfo && trackInfoView != null) {
				// Set the title
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}

				// Set the artist
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				// Set the album
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}

				// Set the year
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				// Set the shoutcast info
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView sc = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (sc != null) {
						sc.setText(trackInfoShoutcast);
						sc.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (sc != null) {
						sc.setVisibility(View.GONE);
					}
				}

				// Set the description
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);

						// Restore the scroll position of the description.
						final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posting delays the scroll until the dialog has laid out the
							// description.
							sv.post(new ScrollToPositionTask2(this, sv));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// The loader is chosen by item kind: live streams get a status check, assets a
			// metadata read from the packaged file, and anything else a network load by URL; each
			// is stored in loadTask so onDestroy can cancel it.
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// Check the status of the stream.
					trackInfoItem = item;
					StreamStatusCallback2 cb = new StreamStatusCallback2(this, item);
					ItemInfoTask task = new ItemInfoTask(cb);
					loadTask = task;
					task.execute(new String[] { item.getUrl() });
				} else {
					trackInfoItem = item;
					final ShowTrackInfoCallback cb = new ShowTrackInfoCallback(this, item);
					if (item.isAsset()) {
						// This is a file in the Android package.
						MetadataLoader loader = new MetadataLoader(cb);
						loadTask = loader;
						try {
							String filename = item.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set.
							// When no playlist is loaded yet, the file name alone is used.
							String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
							// For example folder "audio" and file "a.mp3" open "audio/a.mp3". When
							// opening fails, loadTask and trackInfoItem are cleared and
							// ShowTrackInfoTask is posted with the item instead.
							loader.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e1) {
							e1.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoTask(this, item));
							}
						}
					} else {
						NetworkLoadTask task = new NetworkLoadTask(cb);
						loadTask = task;
						task.execute(new String[] { item.getUrl() });
					}
				}
			} else {
				// Post the error
				if (handler != null) {
					handler.post(new TrackInfoErrorTask2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check the current shuffle mode and repeat mode choices.
		MenuItem specialItem = menu.findItem(R.id.shuffle_mode);
		// Checks the submenu entry matching the stored mode before the menu is shown.
		if (specialItem != null) {
			SubMenu shuffleMenu = specialItem.getSubMenu();
			if (shuffleMenu != null) {
				PlayOrder mode = getPlaylistMode();
				int checkedMode = mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem item = shuffleMenu.findItem(checkedMode);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		specialItem = menu.findItem(R.id.repeat_mode);
		if (specialItem != null) {
			SubMenu repeatMenu = specialItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode mode = getRepeatMode();
				int checkedMode;
				switch (mode) {
					case OFF:
						checkedMode = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						checkedMode = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						checkedMode = R.id.repeat_mode_all;
						break;

					default:
						checkedMode = R.id.repeat_mode_off;
						break;
				}
				MenuItem item = repeatMenu.findItem(checkedMode);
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

		// Reload or expand the playlist depending on where the manager left it.
		if (playlistExpandable) {
			ActivityDispatcher.onRestart();

			// Status EXPANDED triggers a new expansion and SAVED a load accepting a copy up to a
			// day old; other statuses leave the list as it is.
			PlaylistStatus aStatus = Audio77524_PlaylistManager.getStatus(this);
			if (aStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (aStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restore the list position
		Parcelable parcel = savedInstanceState.getParcelable("listState");
		// Kept until onResume, which applies it to the list view and clears it.
		listState = parcel;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reset the list position.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityDispatcher.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Flags a configuration change in progress; onPause clears the flag again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Save the list position.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// Save the item whose info is being fetched, if any
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		// Save the current track info, if any.
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read live only while dialog 2 shows; otherwise none is saved and
		// onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityDispatcher.onStart(this);

		ActionBarHelper.applyStyle(getSupportActionBar(), ringtoneTypeIndex);

		// Read on each start so a changed preference applies without recreating the activity.
		streamType = PodcastPreferences.getPlayerType(this);

		// Both services are bound in this one branch, so the cache binding follows the player
		// binding; BIND_AUTO_CREATE creates each service if needed.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent(
					"com.garvario.tamerhussni2016.audio.action.START",
					null,
					this, AudioService.class);
			intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
			bindService(intent,
					playerConnection,
					Context.BIND_AUTO_CREATE);
			bindService(new Intent("com.garvario.tamerhussni2016.AudioCache.action.START", null, this,
					AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Register activity to receive messages from audio service
		if (audioServiceReceiver == null) {
			// Each receiver is created and registered once per start and unregistered in onStop,
			// so broadcasts reach the activity only while it is started.
			IntentFilter filter = new IntentFilter(
					"com.garvario.tamerhussni2016.broadcast.STATE_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio77524$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver,
						filter);
			}
		}

		// Register activity to receive messages from ringtone service
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.garvario.tamerhussni2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio77524$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver,
						filter);
			}
		}

		// Register activity to receive messages from playlist manager service
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77524.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio77524$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Register activity to receive messages from the audio cache service
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.garvario.tamerhussni2016.AudioCache.broadcast.LOADED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DELETED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.SAVED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// Built with the no-argument constructor and given the activity through its field.
			cacheReceiver = new Audio77524$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}

		// Update the seek bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save playlist.
		if (playlistExpandable && !Audio77524_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		// Both connections are released only once serviceBound is set by the player connection.
		if (serviceBound) {
			// Detach our existing connection.
			unbindService(playerConnection);
			serviceBound = false;
			unbindService(cacheConnection);
			cacheServiceBound = false;
			serviceBinding = false;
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

		// The next onStart's updateSeekBar and setTrackTitle look these views up again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		ActivityDispatcher.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
