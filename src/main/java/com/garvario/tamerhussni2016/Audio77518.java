/*
 * Runs a list screen for one fixed audio playlist that plays through a bound audio service and can
 * download tracks through a cache service. onCreate builds the controls and gets the playlist
 * either from Audio77518_PlaylistManager, which loads or expands it and answers through broadcasts
 * handled by PlaylistManagerReceiver, or straight from resource arrays. The receivers registered
 * in onStart call back into the package-private members here, chiefly playlist, audioService,
 * setTrackTitle, refreshSeekBar and syncServicePlaylist. Shuffle and repeat modes live in a shared
 * preferences file and are copied onto both the activity's playlist and the service's. Buttons,
 * list taps, the context menu and the options menu become intents or calls on the two services.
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

public class Audio77518 extends SherlockListActivity
implements View.OnClickListener
{
	/**
	 * Builds the share text for one item: its title, then a bracket of whichever of artist, album
	 * and year are non-empty joined by commas, then the URL for link items, all passed through the
	 * listening_to format. Example: title "Song", artist "A", no album and year "1999" give "Song
	 * (A, 1999)". An item without a title uses its URL alone, or an empty label; a null item
	 * formats an empty label.
	 */
	private String formatTrackLabel(AudioItem item)
	{
		String label = "";
		if (item != null)
		{
			label = item.getTitle();
			if (label != null && label.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				
				if (hasArtist || hasAlbum || hasYear)
				{
					label = label + " (";
					if (hasArtist)
					{
						label = label + artist;
						if (hasAlbum)
						{
							label = label + ", " + album;
						}
						if (hasYear)
						{
							label = label + ", " + year;
						}
					}
					else if (hasAlbum)
					{
						label = label + album;
						if (hasYear)
						{
							label = label + ", " + year;
						}
					}
					else if (hasYear)
					{
						label = label + year;
					}
					label = label + ")";
				}
				
				if (item.isLink())
				{
					if (label.length() > 0)
					{
						label = label + " ";
					}
					label = label + item.getUrl();
				}
			}
			else
			{
				String filename = item.getUrl();
				label = "";
				if (filename != null && filename.length() > 0)
				{
					label = item.getUrl();
				}
			}
		}
		return (getString(R.string.listening_to, label));
	}
	
	static boolean initialized = true;
	
	/**
	 * -1 means the theme style has not been read yet; onCreate fills it once, and the action bar
	 * and app-title calls pass it on.
	 */
	int themeStyle = -1;
	
	private static UpNavigationPolicy themeHelper = new UpNavigationPolicy();
	
	/**
	 * Whether the playlist comes from expandable resource arrays; it chooses between loading
	 * through the playlist manager and building the list directly, and gates the reload in
	 * onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	
	private boolean retainingInstance;
	
	/**
	 * List scroll state from the saved bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;

	/**
	 * Added to adapter positions to get playlist indices in the context menu, its handlers and
	 * list clicks.
	 */
	private int listOffset;

	private PlayerType streamType = PlayerType.STREAM;
	
	/**
	 * One toast reused for all mode messages, so a new message replaces the text of the one
	 * already shown.
	 */
	private Toast toast = null;
	
	/**
	 * Content view of the track info dialog, kept so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll offset.
	 */
	private View trackInfoView;

	int trackInfoScrollY;
	
	/**
	 * Track info shown by dialog 2; these strings survive recreation through the saved bundle.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist;
	String trackInfoYear, trackInfoShoutcast, trackInfoDescription;

	/**
	 * onStop unbinds both services only while serviceBound is true; bindRequested stops onStart
	 * and playTrack from binding again while a request is pending, and onStop resets both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	private Audio77518$PlaylistManagerReceiver playlistReceiver;
	private Audio77518$AudioCacheServiceReceiver cacheReceiver;
	
	private CacheRefreshTaskB loadTask;
	/**
	 * When set and a playlist and service exist, the next refreshList starts track 0 if the
	 * service is idle or busy with another list, then clears the flag.
	 */
	boolean pendingSync;
	
	/**
	 * These flags gate both the context menu entries and their handlers.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	
	private Audio77518$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * showingTrackInfo means dialog 2 has data to show; it is saved and restored with the instance
	 * state.
	 */
	boolean blinkVisible = false, showingTrackInfo;
	/**
	 * Item whose info dialog 3 is fetching; onDestroy clears it and the saved bundle carries it
	 * across recreation.
	 */
	AudioItem pendingTrackInfo;
	/**
	 * Running info task, cancelled in onDestroy.
	 */
	CurrentTask infoTask;
	
	Playlist playlist;
	
	/**
	 * Refresh menu item, null until the options menu exists and whenever the menu has no refresh
	 * action.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * needRefreshAction keeps the refresh item in the menu; refreshProgressPending remembers a
	 * spinner request made before the menu existed.
	 */
	private boolean needRefreshAction;
	private boolean refreshProgressPending;
	/**
	 * Posts the fallback runnables when track info cannot be fetched.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Cleared in onDestroy; methods here check it for null before using it.
	 */
	AudioService audioService;
	private ServiceConnection serviceConnection = new PlayerServiceConnection(this);
	private Audio77518$AudioServiceReceiver audioReceiver;

	/**
	 * When cacheService is null, cache actions fall back to starting AudioCacheService with an
	 * intent.
	 */
	boolean cacheServiceBound;
	AudioCacheStore playlistTask;
	AudioCacheService cacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	
	/**
	 * Ticker that drives the paused-time blink through startTimeBlink and stopTimeBlink.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable(this));
	/**
	 * Posted from refreshSeekBar one second ahead while the service plays.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable(this);
	
	private int screenRotation = -1;

	/**
	 * View references found lazily with findViewById; onStop drops the seek bar and the title view
	 * so they are looked up again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton, pauseButton;

    /**
     * Last text given to setTrackTitle; the receivers compare it with the no-track string, and it
     * is saved and restored with the instance state.
     */
    String statusText;

	/**
	 * Hands one playlist item to SetRingtoneService as ringtone, notification or alarm sound.
	 * Checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and a phone or a non-ringtone type; each failure shows its own toast instead.
	 * actionType must be one of the three RingtoneManager types, since getRingtoneTypeName throws
	 * for others.
	 */
	private void setAsRingtone(int position, int actionType)
	{
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
			AudioItem item = null;
			if (playlist != null)
			{
				// An invalid index leaves item null and ends in the could-not-get-item toast.
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
					if (item.getSource().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								getRingtoneTypeName(actionType)), Toast.LENGTH_LONG).show();
					}
					else if (hasPhone() || actionType != RingtoneManager.TYPE_RINGTONE)
					{
						// Reached for any type on a phone, and for notification and alarm sounds
						// without one; the service gets the item, the playlist folder and the
						// type.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		    			intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_TYPE", actionType);
	        			startService(intent);
					}
					else
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
        }
        else
        {
        	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
        			getRingtoneTypeName(actionType)), Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Asks Audio77518_PlaylistManager to load the saved JSON playlist, passing maxAgeMillis as the
	 * maximum age extra. PlaylistManagerReceiver handles the loaded and not-loaded broadcasts,
	 * expanding the playlist from resources in the second case.
	 */
	private void startPlaylistLoad(long maxAgeMillis)
	{
		Intent intent = new Intent(
				"com.garvario.tamerhussni2016.Audio77518.PlaylistManager.action.LOAD",
				null, this, Audio77518_PlaylistManager.class);
		
		intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
				"Audio77518_playlist.json");
		intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAgeMillis);
		
		startService(intent);
	}
	
    /**
     * Shows the current playlist in the list, creating the adapter on first use and otherwise
     * pointing the existing one at the new playlist. It then restores the scroll position that
     * savePositionState stored in this activity's own preferences and handles a pending start.
     * Nothing happens when listView is null.
     */
    void refreshList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
				setListAdapter(new PlaylistAdapter(this, playlist, 
						com.garvario.tamerhussni2016.R.layout.audio_list_row_audio77518));
            }
            else
            {
            	PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            	if (adapter != null)
            	{
            		adapter.setPlaylist(playlist);
            	}
            }

            // Restore the previous scroll position
    		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    		if (preferences != null)
    		{
        		// Example: a saved index 12 and top -30 put row 12 thirty pixels above the list's
        		// top edge, as it was when saved.
        		int index = preferences.getInt("listIndex", 0);
        		int top = preferences.getInt("listTop", 0);
        		getListView().setSelectionFromTop(index, top);
    		}

    		if (pendingSync && playlist != null && audioService != null)
    		{
				// Example: a service that is idle, or active on another list, starts track 0 of
				// this list; one already active on this list is left alone.
				boolean isServicePlaylist = 
						playlist.matches(audioService.getPlaylist());
				if ((audioService.isIdle()) || 
						(audioService.isActive() && !isServicePlaylist))
				{
					playTrack(0);
				}
    			pendingSync = false;
    		}
        }
    }

    /**
     * Missing views are skipped; any order other than the two known ones shows the off icon.
     */
    private void updateShuffleIndicator(PlayOrder playOrder)
    {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null)
		{
		    switch (playOrder)
		    {
	    	case SEQUENTIAL:
	    		indicator.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_shuffle_off));
	    		break;

	    	case SHUFFLE:
	    		indicator.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_shuffle_on));
	    		break;

	    	default:
	    		// Default indicator to off
	    		indicator.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_shuffle_off));
		    }
		}
    }
    
	/**
	 * Applies a play order to the activity's playlist and to the service's copy, updates the
	 * indicator, stores the order under PLAYLIST_MODE for getPlaylistMode and shows toastText when
	 * non-empty.
	 */
	private void setPlaylistMode(PlayOrder playOrder, String toastText)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(playOrder);
			// Choosing shuffle reorders the activity's list again each time.
			if (playOrder == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist svcPlaylist;
		if (audioService != null)
		{
			svcPlaylist = audioService.getPlaylist();
		}
		else
		{
			svcPlaylist = null;
		}
		if (svcPlaylist != null)
		{
			svcPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
			{
				// The service's copy is reshuffled only when there is no activity playlist or
				// hasSameOrder reports a different order, so a copy already sharing the activity's
				// order keeps it.
				if (playlist == null || !svcPlaylist.hasSameOrder(playlist))
				{
					svcPlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(playOrder);
		
		SharedPreferences preferences = getSharedPreferences(
				"com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// The stored name is what getPlaylistMode parses back with valueOf.
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

    /**
     * Picks the icon for each of the three repeat modes; a missing view is skipped and any other
     * mode shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode)
    {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null)
		{
		    switch (repeatMode)
		    {
	    	case OFF:
	    		indicator.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_repeat_off));
	    		break;

	    	case ONE_TRACK:
	    		indicator.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_repeat_one));
	    		break;

	    	case ALL_TRACKS:
	    		indicator.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_repeat_all));
	    		break;

	    	default:
	    		// Default indicator to off
	    		indicator.setImageDrawable(getResources().getDrawable(
	    				R.drawable.ic_indicator_repeat_off));
		    }
		}
    }
    
	/**
	 * Applies a repeat mode to the service and to the activity's playlist, whichever exist, then
	 * updates the icon, stores the mode under REPEAT_MODE for getRepeatMode and shows toastText
	 * when non-empty.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences preferences = getSharedPreferences(
				"com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String toastText)
	{
		if (toastText != null && toastText.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(toastText);
				toast.show();
			}
		}
	}

	/**
	 * Shows exactly one of Play and Pause, looking both views up on first use. Example: isPlaying
	 * true while the service plays another list still shows Play.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// The Pause button is shown only while this playlist is playing.
		boolean pauseIsOk = (isPlaying && isPlayingPlaylist());
		
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (pauseIsOk)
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
			if (pauseIsOk)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * service's cache path for it.
	 */
	boolean isCached(String uri)
	{
		return (cacheService != null && uri != null && uri.length() > 0 && 
				new File(cacheService.getPath(uri)).exists());
	}

	/**
	 * Starts the track at index through the service: the service takes the playlist, is prepared,
	 * and gets a play intent carrying the index. The list adapter must already be set, since the
	 * item is read through it. When serviceBound is false it also binds with the same intent;
	 * otherwise the seek bar is refreshed at once.
	 */
	void playTrack(int index)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(index);
		}

		// A null item or a missing service skips everything below, but the playlist index set
		// above stays.
		AudioItem currentItem = (AudioItem) getListAdapter().getItem(index);
		
		if (currentItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.prepare();

			// Switch the service from the stream to the playlist.
			audioService.setAutoPlay(false);
			
			Intent intent = 
					new Intent(audioService.getPlayAction(), null, 
							this, audioService.getClass());
			intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", index);
			startService(intent);

			// Look up the title view again on the next update.
			trackTitleView = null;
			
			// Clearing trackTitleView above makes the next refreshSeekBar set the title again from
			// the service's now-playing text.
			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, serviceConnection, 
						Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshSeekBar();
			}
		}
	}

	/**
	 * Gives the service newPlaylist while keeping it on the track it is playing. If the service
	 * already holds a list that is not the same as the activity's playlist and does not match
	 * newPlaylist, nothing changes. Otherwise the service list's index is kept when it still
	 * points at the service's current item; if not, that item is looked up in newPlaylist, first
	 * as an item and then by URL.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist activeList = audioService.getPlaylist();
			if (activeList != null)
			{
				if (!activeList.sameAs(playlist))
				{
					if (!activeList.matches(newPlaylist))
					{
						return;
					}
					// Example: the service list's index is -1 and its current item sits at 5 in
					// newPlaylist, so newPlaylist's index becomes 5; an item not found gives -1,
					// which leaves newPlaylist's own index in place.
					int trackIndex = activeList.getCurrentIndex();
					if (trackIndex == -1 || !AudioItem.isSameTrack(
							activeList.getItem(trackIndex), audioService.getCurrentItem()))
					{
						// Look the current service item up in the new playlist.
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null)
						{
							trackIndex = newPlaylist.indexOf(audioItem);
							if (trackIndex == -1)
							{
								trackIndex = newPlaylist.indexOf(audioItem.getUrl());
							}
						}
						else
						{
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex))
					{
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new list takes over the service's playback state.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.prepare();
		}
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
	
	/**
	 * Names the ringtone type for toasts; any value other than the three RingtoneManager types
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int actionType)
	{
		String ringtoneTypeName;
		switch (actionType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneTypeName = this.getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneTypeName = this.getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			ringtoneTypeName = this.getString(R.string.alarm_sound);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + actionType);
		}
		return ringtoneTypeName;
	}

	void setCurrentTime(String time)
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

	/**
	 * statusText is set even when the view is missing, so the receivers and the saved state still
	 * see the latest title.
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

	/**
	 * Asks the playlist manager to rebuild the playlist from the four resource arrays and save it
	 * afterwards, showing the refresh spinner. The template built here, carrying the stored order
	 * and repeat mode, goes into the manager's static slot before the request is sent; the
	 * expanded or error broadcast later ends the spinner through PlaylistManagerReceiver. If no
	 * template can be built, a toast appears and the list is redrawn with the current playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent(
				"com.garvario.tamerhussni2016.Audio77518.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio77518_PlaylistManager.class);
		
		Playlist playlistTemplate = new PlaylistExpander(this)
		.setId("Audio77518/playlist_511355_499528_77518")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(this.getPlaylistMode())
		.setRepeatMode(this.getRepeatMode())
		.setOwner(getClass().getName())
		.build();

		if (playlistTemplate != null)
		{
			Audio77518_PlaylistManager.setCurrentPlaylist(playlistTemplate);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID",
					com.garvario.tamerhussni2016.R.array.Audio77518_track_files);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID", 
					com.garvario.tamerhussni2016.R.array.Audio77518_track_titles);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					com.garvario.tamerhussni2016.R.array.Audio77518_track_descriptions);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					com.garvario.tamerhussni2016.R.array.Audio77518_track_types);
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
					"Audio77518_playlist.json");
			intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			
			showRefreshing();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Reads the repeat mode stored by setRepeatMode, defaulting to OFF when none is stored; the
	 * stored text must be a RepeatMode name, since valueOf throws for any other.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences(
				"com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			repeatMode = RepeatMode.valueOf(preferences.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null)
		{
			// Fall back to the playlist or the service.
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}

		return (repeatMode);
	}

	/**
	 * Reads the play order stored by setPlaylistMode, defaulting to SEQUENTIAL; the stored text
	 * must be a PlayOrder name, since valueOf throws for any other.
	 */
	final PlayOrder getPlaylistMode()
	{
		PlayOrder playOrder = null;
		SharedPreferences preferences = 
				getSharedPreferences(
						"com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			playOrder = PlayOrder.valueOf(
					preferences.getString(
							"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null)
		{
			// Fall back to the playlist or the service.
			if (playlist != null)
			{
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				playOrder = audioService.getPlayOrder();
			}
			else
			{
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		
		return (playOrder);
	}
	
    /**
     * Stores the list's first visible row and its pixel offset, which refreshList restores, plus
     * the playlist's state and current index. These go to this activity's own preferences, not to
     * the shared file that holds the modes.
     */
    private void savePositionState()
    {
		int listIndex = getListView().getFirstVisiblePosition();
		View listRow = getListView().getChildAt(0);
		// A partly scrolled first row has a negative top; an empty list stores 0.
		int listTop = (listRow == null) ? 0 : listRow.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				// Save the player state for restart
				if (playlist != null)
				{
					editor.putString("playerState", 
							playlist.getState().name());
					editor.putInt("currentTrack", 
							playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
    	
    }

    /**
     * True when a service exists and its playlist matches the activity's; receivers and controls
     * use it to tell whether the service is playing this list.
     */
    final boolean isPlayingPlaylist()
    {
		return (audioService != null && 
				playlist != null && 
				playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Does nothing until the time view has been looked up; otherwise the ticker stops and the time
     * is forced visible, so a blink cannot leave it hidden.
     */
    void stopTimeBlink()
    {
		if (progressTicker != null && currentTimeView != null)
		{
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
    }

    void startTimeBlink()
    {
		if (progressTicker != null)
		{
			progressTicker.start();
		}
    }

    void resetSeekBar()
    {
    	if (seekBar == null)
    	{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
    	}
    	if (seekBar != null)
    	{
    		seekBar.setProgress(0);
    	}
	    setCurrentTime("0:00");
    }

    /**
     * Redraws both icons from the stored preferences rather than from the playlist.
     */
    void updateIndicators()
    {
		updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    /**
     * Counts a device as having a phone when the telephony service is missing or reports any phone
     * type other than none.
     */
    private boolean hasPhone()
    {
		TelephonyManager manager = 
				(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * Builds the text shared from the options menu. A service with a track gives its now-playing
     * text, unless that is the no-track string, plus the URL of a link item; otherwise the
     * activity playlist's current item is formatted by formatTrackLabel; when both give nothing,
     * the app title is used.
     */
    private Intent buildShareIntent()
    {
		String trackLabel = "";
		
		if (audioService != null && audioService.hasTrack())
		{
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && 
					!title.equals(getString(R.string.no_track)))
			{
				trackLabel = getString(R.string.listening_to, title);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLink())
			{
				if (trackLabel.length() > 0)
				{
					trackLabel = trackLabel + " ";
				}
				trackLabel = trackLabel + item.getUrl();
			}
		}
		else if (playlist != null)
		{
			if (playlist.getCurrentIndex() != -1)
			{
				trackLabel = formatTrackLabel(playlist.getCurrentItem());
			}
		}
		
		if (trackLabel.length() == 0)
		{
			trackLabel = getString(R.string.listening_to, 
					ActionBarHelper.getAppTitle(this, themeStyle));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
		
		return (shareIntent);
    }
    
    /**
     * Before the options menu exists the request is only remembered; onCreateOptionsMenu replays
     * it once the refresh item is found.
     */
    private void showRefreshing()
    {
    	if (refreshMenuItem != null)
    	{
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		refreshProgressPending = false;
    	}
    	else
    	{
    		refreshProgressPending = true;
    	}
    }
    
    /**
     * Clears any remembered request too, so a later menu creation does not show the spinner.
     */
    final void hideRefreshing()
    {
    	if (refreshMenuItem != null)
    	{
        	refreshMenuItem.setActionView(null);
    	}
    	refreshProgressPending = false;
    }

    /**
     * Syncs the seek bar with the service. The bar is looked up again on every call, enabled only
     * while the service plays this playlist, scaled to the track's duration and set to the current
     * position.
     */
    final void refreshSeekBar()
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
    				if (trackTitleView == null)
    				{
    					setTrackTitle(audioService.getNowPlayingText());
    				}
    				int position = audioService.getPosition();
    				// A position or duration of -1 shows as 0:00, with the bar at zero.
    				if (position != -1)
    				{
    					seekBar.setProgress(position);
    					setCurrentTime(TimeFormatter.format(position));
    				}
    				else
    				{
    					seekBar.setProgress(0);
    					setCurrentTime("0:00");
    				}
    				int duration = audioService.getDuration();
    				if (duration != -1)
    				{
    					setTotalTime(TimeFormatter.format(duration));
    				}
    				else
    				{
    					setTotalTime("0:00");
    				}
    				// The updater is posted one second ahead only while the service is playing.
    				if (audioService.isPlaying())
    				{
    					seekBar.postDelayed(seekUpdater, 1000L);
    				}
    			}
    			else
    			{
    				seekBar.setProgress(0);
    			}
    			// A fresh listener is installed on each call, replacing the previous one.
    			seekBar.setOnSeekBarChangeListener(new SeekProgressListenerB(this));
    			updatePlayPauseButtons(audioService.isPlaying());
    		}
    		else
    		{
    			seekBar.setEnabled(false);
    		}
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
    	// ActivityDispatcher sees the back press before the superclass acts on it.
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
    			if (audioService != null)
    			{
    				// Play always puts the activity's playlist into the service first, then plays
    				// its current index, or 0 without a playlist.
    				audioService.setPlaylist(playlist);
    				audioService.prepare();
    				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    				intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", 
    						playlist != null ? playlist.getCurrentIndex() : 0);
    				intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
    				startService(intent);
    			}
			}
			else if (id == R.id.pause)
			{
    			if (audioService != null)
    			{
    				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
    				startService(intent);
    			}
    		}
    		else if (id == R.id.stop)
    		{
    			if (audioService != null)
    			{
    				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
    				startService(intent);
    			}
    		}
    		else if (id == R.id.prev)
    		{
    			// Previous and next go through the service when it plays this list; otherwise only
    			// the activity playlist's cursor moves and the list redraws to show it.
    			if (isPlayingPlaylist())
    			{
    				Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
    				startService(intent);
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
    				Toast.makeText(this, R.string.error_no_playlist, 
    						Toast.LENGTH_LONG).show();
    			}
			}
    		else if (id == R.id.next)
    		{
    			if (isPlayingPlaylist())
    			{
    				Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
    				startService(intent);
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
    				Toast.makeText(this, R.string.error_no_playlist, 
    						Toast.LENGTH_LONG).show();
    			}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				PlayOrder playlistMode = getPlaylistMode();

				// Shuffle toggles between its two orders; any order other than SEQUENTIAL turns
				// shuffle off.
				if (playlistMode == PlayOrder.SEQUENTIAL)
				{
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycle through the repeat modes
				RepeatMode repeatMode = getRepeatMode();
			    
				// Example: OFF becomes ONE_TRACK, ONE_TRACK becomes ALL_TRACKS, and ALL_TRACKS
				// becomes OFF.
				switch (repeatMode)
			    {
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
    
    /**
     * Runs a context menu action. The item ID carries the row's adapter position, set in
     * onCreateContextMenu, and the group ID selects the action; an ID of -1 and unknown groups go
     * to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
		boolean isDispatched = true;
    	
		int listRow = menuItem.getItemId();
    	if (listRow != -1)
    	{
    		// Example: adapter position 3 with listOffset 0 gives playlist index 3.
    		listRow = listOffset + listRow;
    		int groupId = menuItem.getGroupId();
    		switch (groupId)
    		{
    		case 1:
    			if (ringtoneEnabled)
    			{
    				setAsRingtone(listRow, RingtoneManager.TYPE_RINGTONE);
    			}
    			break;

    		case 2:
    			if (notificationEnabled)
    			{
    				setAsRingtone(listRow, RingtoneManager.TYPE_NOTIFICATION);
    			}
    			break;

    		case 3:
    			if (alarmEnabled)
    			{
    				setAsRingtone(listRow, RingtoneManager.TYPE_ALARM);
    			}
    			break;
    			
    		case 4:
    			if (shareEnabled)
    			{
    				Intent shareIntent = null;
        			if (playlist != null)
        			{
        				// The share text describes the chosen row, not the track that is playing.
        				AudioItem item = playlist.getItem(listRow);
        				if (item != null)
        				{
        	    			String trackLabel = formatTrackLabel(item);
        	    			if (trackLabel.length() == 0)
        	    			{
        	    				trackLabel = getString(R.string.listening_to, 
        	    						ActionBarHelper.getAppTitle(this, themeStyle));
        	    			}
        	    			
        	    			shareIntent = new Intent(Intent.ACTION_SEND);
        	    			shareIntent.setType("text/plain");
        	    			shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
        				}
	        			else
	        			{
	        				Toast.makeText(this, R.string.error_could_not_get_selected_item, 
	        						Toast.LENGTH_LONG).show();
	        			}
        			}
        			else
        			{
        				Toast.makeText(this, R.string.error_no_playlist, 
        						Toast.LENGTH_LONG).show();
        			}
        			if (shareIntent != null)
        			{
        				startActivity(shareIntent);
        			}
    			}
    			break;
    		
    		case 6:
    			if (playlist != null)
    			{
    				AudioItem item = playlist.getItem(listRow);
    				if (item != null)
    	    		{
    					item.getSource().isLiveStream();
	    				// Dialog 3 reads pendingTrackInfo when it is prepared and starts the fetch
	    				// from there.
	    				pendingTrackInfo = item;
	    				showDialog(3);
    	    		}
    			}
    			break;

			case 11:
				// Download media to internal storage then play it.
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(listRow);
					// Live streams and items that are not cacheable are not downloaded.
					if (item != null && item.isCacheable() && !item.getSource().isLiveStream())
					{
			    		// A bound cache service is called directly; otherwise the request goes as
			    		// a DOWNLOAD intent with the same autoplay flag, true here and false for
			    		// group 12.
			    		if (cacheService != null)
			    		{
							cacheService.downloadFile(item.getUrl(), false, true);
			    		}
			    		else
			    		{
							Intent downloadIntent = new Intent(
									"com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", item.getUrl());
							downloadIntent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", true);
							startService(downloadIntent);
			    		}
					}
				}
				break;

			case 12:
				// Download media to internal storage.
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(listRow);
					if (item != null && item.isCacheable() && !item.getSource().isLiveStream())
					{
			    		if (cacheService != null)
			    		{
							cacheService.downloadFile(item.getUrl(), false, false);
			    		}
			    		else
			    		{
							Intent downloadIntent = new Intent(
									"com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", item.getUrl());
							downloadIntent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
							startService(downloadIntent);
			    		}
					}
				}
				break;

			case 13:
				// Cancel downloading.
				if (playlist != null && cacheService != null)
				{
					// Cancelling needs the bound cache service; without it nothing happens.
					AudioItem item = playlist.getItem(listRow);
					if (item != null)
					{
			    		cacheService.cancelDownload(item.getUrl());
					}
				}
				break;

			case 14:
				// Play the selected track.
				playTrack(listRow);
				break;

			case 15:
				// Play the selected track.
				playTrack(listRow);
				break;

			case 16:
    			if (audioService != null && playlist != null)
				{
					// Pause and stop act only when the row is the current track of the list the
					// service is playing.
					boolean isDispatched1 = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listRow);
					if (isDispatched1)
					{
	    				audioService.prepare();
	    				audioService.setAutoPlay(false);
	        			Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	        			startService(intent);
					}
				}
				break;

			case 17:
    			if (audioService != null && playlist != null)
				{
					boolean isDispatched1 = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listRow);
					if (isDispatched1)
					{
	    				audioService.prepare();
	    				audioService.setAutoPlay(false);
	        			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        			startService(intent);
					}
				}
				break;

			case 18:
    			if (audioService != null && playlist != null)
				{
					// Reset the saved position of the track to zero.
					boolean isDispatched1 = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(listRow);
					// The current track is also rewound in the service; any other row only has its
					// saved position reset, which needs the bound cache service. The list redraws
					// only when something was reset.
					if (isDispatched1)
					{
	    				audioService.prepare();
	    				audioService.setAutoPlay(false);
						audioService.seekTo(0);

			    		if (cacheService != null)
			    		{
							cacheService.setItemPosition(playlist.getItemKey(listRow), 0);
						}
			    		isDispatched1 = true;
					}
					else if (cacheService != null)
				    {
						cacheService.setItemPosition(playlist.getItemKey(listRow), 0);
						isDispatched1 = true;
				    }
					else
					{
						isDispatched1 = false;
					}
					if (isDispatched1)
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
				// Remove and delete from cache.
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(listRow);
					if (item != null)
					{
			    		// Deletion goes straight to a bound cache service, or else as a DELETE
			    		// intent.
			    		if (cacheService != null)
			    		{
							cacheService.deleteItem(item.getUrl());
			    		}
			    		else
			    		{
							Intent deleteFromCacheIntent = new Intent(
									"com.garvario.tamerhussni2016.AudioCache.action.DELETE", 
									null, getApplicationContext(), AudioCacheService.class);
							deleteFromCacheIntent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", item.getUrl());
							startService(deleteFromCacheIntent);
			    		}
					}
				}
				break;

    		default:
    			isDispatched = super.onContextItemSelected(menuItem);
    			break;
    		}
    	}
    	else
    	{
    		isDispatched = super.onContextItemSelected(menuItem);
    	}
    	
    	return (isDispatched);
    }
    
    /**
     * Sets up the screen: inflates the controls, wires the buttons, applies the theme and restores
     * saved dialog and title state. Then it gets the playlist: while the manager is idle, an
     * expandable playlist is loaded from its saved file and any other is built from the resource
     * arrays at once; while the manager is busy, its broadcasts deliver the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar actionBar;
        
        setContentView(com.garvario.tamerhussni2016.R.layout.audio_list);

		// Inflate the audio controls panel.
		ViewStub stub = (ViewStub) findViewById(com.garvario.tamerhussni2016.R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(com.garvario.tamerhussni2016.R.layout.music_controls);
			// With NO_ID the inflated layout keeps its own root ID instead of taking the stub's.
			stub.setInflatedId(ViewStub.NO_ID);
			
		    View inflatedView = stub.inflate();
		    if (inflatedView != null)
		    {
				TextView trackTitleView = 
						(TextView) inflatedView.findViewById(com.garvario.tamerhussni2016.R.id.track_title);
				if (trackTitleView != null)
				{
					// A colour string that parseColor rejects leaves the default colour.
					try
					{
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
		    }
		    else
		    {
		    	stub.setVisibility(View.GONE);
		    }
		}
		
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(com.garvario.tamerhussni2016.R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(com.garvario.tamerhussni2016.R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		
		ImageButton buttonView = (ImageButton) findViewById(com.garvario.tamerhussni2016.R.id.prev);
		if (buttonView != null)
		{
			buttonView.setOnClickListener(this);
		}

		buttonView = (ImageButton) findViewById(com.garvario.tamerhussni2016.R.id.next);
		if (buttonView != null)
		{
			buttonView.setOnClickListener(this);
		}

		View indicatorBox = findViewById(com.garvario.tamerhussni2016.R.id.indicator_shuffle_box);
		if (indicatorBox != null)
		{
			indicatorBox.setOnClickListener(this);
		}

		indicatorBox = findViewById(com.garvario.tamerhussni2016.R.id.indicator_repeat_box);
		if (indicatorBox != null)
		{
			indicatorBox.setOnClickListener(this);
		}
		
		// Read only once, so a value already set is kept.
		if (themeStyle == -1)
		{
			themeStyle = ActionBarHelper.getThemeStyle(this);
		}
		actionBar = getSupportActionBar();
		if (actionBar != null)
		{
		    ActionBarHelper.configure(actionBar, false, 
		    		themeHelper.isHomeAsUpEnabled(this, "classic"));
		    ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}
		
		ListView listView = getListView();
		
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(com.garvario.tamerhussni2016.R.id.background_image);
		if (backgroundImage != null)
		{
	    	ImageLoader.load(backgroundImage, 
					getResources(), R.drawable.audio77518_background_image);
		}
		
		boolean hasTrackInfo;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			pendingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info counts as pending when a fetch item was saved or the dialog was showing.
			hasTrackInfo = (pendingTrackInfo != null) ? true : showingTrackInfo;

			// Get track info
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			hasTrackInfo = false;
		}

		pendingSync = false;
		// When the manager is already loading or expanding, the list arrives through
		// PlaylistManagerReceiver, so no new request is made here.
		if (!Audio77518_PlaylistManager.isLoadingOrExpanding(this))
		{
    		playlistExpandable = Playlist.isExpandable(this, 
		    		com.garvario.tamerhussni2016.R.array.Audio77518_track_types, com.garvario.tamerhussni2016.R.array.Audio77518_track_files);

        	if (playlistExpandable)
    		{
				// Load the saved playlist; it is reloaded if older than a day
				// unless track info is being shown.
    			long maxAgeMillis = (!showingTrackInfo && !hasTrackInfo) ? 
    					86400000L : 0L;
    			// Example: a fresh start passes 86400000 ms, which is 24 hours; while track info
    			// is shown or pending, 0 is passed instead. needRefreshAction keeps the refresh
    			// item in the options menu.
    			needRefreshAction = true;
				startPlaylistLoad(maxAgeMillis);
    		}
    		else
    		{
				// A fixed playlist needs no manager: it is built from the four resource arrays
				// with the stored modes and shown at once.
				playlist = new PlaylistExpander(this)
					.setId("Audio77518/playlist_511355_499528_77518")
					.setTracks(this, com.garvario.tamerhussni2016.R.array.Audio77518_track_files, 
							com.garvario.tamerhussni2016.R.array.Audio77518_track_titles, 
							com.garvario.tamerhussni2016.R.array.Audio77518_track_descriptions,
							com.garvario.tamerhussni2016.R.array.Audio77518_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(this.getPlaylistMode())
					.setRepeatMode(this.getRepeatMode())
					.setOwner(getClass().getName())
					.build();

				refreshList(listView);
    		}
		}
		else
		{
			// A fresh start still decides whether the refresh item is needed; after recreation the
			// restored flags are kept.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, 
						com.garvario.tamerhussni2016.R.array.Audio77518_track_types, com.garvario.tamerhussni2016.R.array.Audio77518_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio77518_PlaylistManager.isExpanding(this))
			{
				showRefreshing();
			}
		}

		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityDispatcher.onCreate(this, 
				(LinearLayout) findViewById(com.garvario.tamerhussni2016.R.id.contentLayout));

		ActivityHelper.init(this);
		
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    if (display != null)
	    {
	        screenRotation = display.getRotation();
	    }
    }

    /**
     * Lists the actions for a long-pressed row, each item's ID being the row's adapter position
     * and its group the action. Rows outside the playlist get no items, and the ringtone entry
     * needs a phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, 
    		ContextMenu.ContextMenuInfo menuInfo)
    {
    	super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = 
				(AdapterView.AdapterContextMenuInfo) menuInfo;
    	int trackIndex = adapterContextMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(trackIndex))
		{
			AudioItem selectedItem = playlist.getItem(trackIndex);
			if (selectedItem != null)
			{
				menu.setHeaderTitle(selectedItem.getTitle());
				
				menu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneEnabled && hasPhone())
			{
				menu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
    }

    /**
     * Dialog 0 is the about box, 2 shows track info through trackInfoView and 3 is the progress
     * shown while info is fetched; other IDs go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(final int dialogId)
    {
        LayoutInflater inflater;

    	Dialog dialog;
    	switch (dialogId)
    	{
		case 0:
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;

    	case 2:
    		inflater = LayoutInflater.from(this);
    		trackInfoView = 
	    			inflater.inflate(com.garvario.tamerhussni2016.R.layout.audio_track_info, null);
        	AlertDialog.Builder infoBuilder = new AlertDialog.Builder(this)
        	.setTitle(com.garvario.tamerhussni2016.R.string.track_info_dialog_title)
        	.setView(trackInfoView)
        	.setPositiveButton(android.R.string.ok, new LoadingDismissListenerB(this))
        	.setOnCancelListener(new LoadingCancelListenerB(this));
    		dialog = infoBuilder.create();
            break;
            
    	case 3:
			dialog = new ProgressDialog(this);

			ProgressDialog progressDialog = (ProgressDialog) dialog;
			progressDialog.setMessage(getString(com.garvario.tamerhussni2016.R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadingCancelActionB(this));
			break;
			
        default:
            dialog = super.onCreateDialog(dialogId);
            break;
    	}

        return (dialog);
    }

    /**
     * Builds the options menu from two resources. The share provider's intent is built here, so it
     * describes the track as it was when the menu was created. The refresh item stays only when
     * needRefreshAction is set, and a spinner requested earlier is shown once the item exists.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
       	MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.garvario.tamerhussni2016.R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
        	MenuItem menuItem = menu.findItem(R.id.share);
	    	if (menuItem != null)
	    	{
	    		ShareActionProvider provider = 
	    				(ShareActionProvider) menuItem.getActionProvider();
	    		if (provider != null)
	    		{
	    			provider.setShareHistoryFileName("share_history.xml");
	    			provider.setShareIntent(buildShareIntent());
	    		}
	    	}
        }
        else
        {
        	menu.removeItem(R.id.share);
        }

        inflater.inflate(com.garvario.tamerhussni2016.R.menu.default_options_menu, menu);
        
        if (needRefreshAction)
        {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (refreshProgressPending)
        	{
        		showRefreshing();
        	}
        }
        else
        {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
        
        boolean created = super.onCreateOptionsMenu(menu);
        return (created);
    }

    /**
     * Cancels any track info fetch, drops the service reference and removes the background image's
     * drawables.
     */
    @Override
    protected void onDestroy()
    {
    	ActivityDispatcher.onDestroy(this);

    	super.onDestroy();

    	AudioService service = audioService;
    	
    	if (infoTask != null)
    	{
    		infoTask.cancel(true);
    		infoTask = null;
    	}
		pendingTrackInfo = null;
		audioService = null;

	  	if (backgroundImage != null)
    	{
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
    }

    /**
     * Example: a tap on position 4 with listOffset 0 plays track 4; a negative sum plays nothing.
     */
    @Override
    protected void onListItemClick(ListView listView,
    		View listRow, int position, long id)
    {
    	int listPosition = listOffset + position;
    	if (listPosition >= 0)
    	{
    		playTrack(listPosition);
    	}
    	super.onListItemClick(listView, listRow, position, id);
    }

    /**
     * Runs the options menu actions; anything not marked handled goes on to ActionBarHelper and
     * then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        boolean isDispatched = false;
	    switch (item.getItemId())
	    {
	    case R.id.stop:
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
	        isDispatched = true;
        	break;

	    case R.id.refresh:
    		// The scroll position is saved first so refreshList can restore it once the expanded
    		// playlist arrives.
    		savePositionState();
    		expandPlaylist();
	        isDispatched = true;
        	break;

	    case R.id.share:
    		Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
	        isDispatched = true;
        	break;

	    case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
	        // These stay unhandled, so ActionBarHelper and the superclass also receive the shuffle
	        // items.
	        isDispatched = false;
        	break;

	    case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
	        isDispatched = false;
        	break;

	    case R.id.repeat_mode_off:
			// Without a playlist the repeat items are not handled here and pass on.
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
		        isDispatched = true;
			}
    		break;

	    case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
		        isDispatched = true;
			}
	        break;

	    case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
		        isDispatched = true;
			}
    		break;

	    case R.id.goto_current_track:
	    	if (playlist != null)
	    	{
	    		AudioService service = audioService;
	    	}
			Toast.makeText(this, R.string.no_current_track, 
					Toast.LENGTH_LONG).show();
        	isDispatched = true;
	        break;

	    default:
	    	break;
	    }
	    
	    if (!isDispatched)
	    {
	    	isDispatched = ActionBarHelper.handleOptionsItem(this, item);
	    	if (!isDispatched)
	    	{
		    	isDispatched = super.onOptionsItemSelected(item);
	    	}
	    }
	    
	    return (isDispatched);
    }
    
    /**
     * The list position is saved on every pause, so it is in the preferences before the activity
     * can be stopped.
     */
    @Override
    protected void onPause()
    {
    	ActivityDispatcher.onPause(this);

    	super.onPause();

		savePositionState();

		retainingInstance = false;
    }

    /**
     * Fills dialog 2 with the saved track info, or starts the fetch for dialog 3.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog)
    {
    	super.onPrepareDialog(dialogId, dialog);

    	if (dialogId == 2)
    	{
    		if (showingTrackInfo && trackInfoView != null)
    		{
        		// Set the title, artist, album, year, shoutcast and description text views
				TextView textView = (TextView) trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.title_text);
				if (textView != null)
				{
					// A missing title shows the no-title string; each field below shows its
					// heading, divider and text only when non-empty and hides all three otherwise.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View headingView = trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.artist_heading);
				View lineView = trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.artist_text);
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
				
				headingView = trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.album_heading);
				lineView = trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.album_text);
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
				
				headingView = trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.year_heading);
				lineView = trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.year_text);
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
				
				headingView = trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.shoutcast_text);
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
				
				headingView = trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.description_heading);
				lineView = trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.description_text);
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
					if (descriptionTextView != null)
					{
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.scrollview);
						if (scrollView != null)
						{
							// The scroll is posted so it runs after the dialog has laid out the
							// new text.
							scrollView.post(new ScrollToEndRunnableB(this, scrollView));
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
					if (descriptionTextView != null)
					{
						descriptionTextView.setVisibility(View.GONE);
					}
				}
    		}
    	}
		else if (dialogId == 3)
		{
			// Live streams get their info from stream metadata through ItemInfoTask; assets are
			// read through MetadataLoader from an asset file descriptor; anything else goes to
			// NetworkLoadTask with its URL. Each task is kept in infoTask so onDestroy can cancel
			// it.
			AudioItem theTrack = pendingTrackInfo;
			if (theTrack != null)
			{
				if (theTrack.getSource().isLiveStream())
				{
					// We're getting track info from the stream metadata.
					pendingTrackInfo = theTrack;
					ShoutcastInfoCallback callback = new ShoutcastInfoCallback(this, theTrack);
					ItemInfoTask itemInfoTask  = new ItemInfoTask(callback);
					infoTask = itemInfoTask;
					itemInfoTask.execute(new String[] { theTrack.getUrl() });
				}
				else
				{
					// Fetch the track metadata on a worker thread.
					pendingTrackInfo = theTrack;
					TrackInfoListenerB callback = new TrackInfoListenerB(this, theTrack);
					if (theTrack.isAsset())
					{
						// Read the metadata from the asset file.
						MetadataLoader metadataLoader  = new MetadataLoader(callback);
						infoTask = metadataLoader;
						try
						{
							String asset = theTrack.getUrl();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path;
							// Example: folder "audio" and asset "a.mp3" give "audio/a.mp3"; a null
							// or empty folder uses the asset name alone.
							if (folder == null || "".equals(folder))
							{
								path = asset;
							}
							else
							{
								path = folder + "/" + asset;
							}
					 		AssetFileDescriptor afd = getAssets().openFd(path);
					 		metadataLoader.execute(new AssetFileDescriptor[] { afd });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							// The asset could not be opened.
							infoTask = null;
							// The failure is reported on the main thread through the handler
							// instead of by a task.
							pendingTrackInfo = null;
							if (handler != null)
							{
								handler.post(new TrackInfoRunnableB(this, theTrack));
							}
						}
					}
					else
					{
						// Otherwise read the metadata from the path.
						NetworkLoadTask networkLoadTask  = new NetworkLoadTask(callback);
						infoTask = networkLoadTask;
						networkLoadTask.execute(new String[] { theTrack.getUrl() });
					}
				}
			}
			else
			{
				// With no pending item, an error runnable is posted instead.
				if (handler != null)
				{
					handler.post(new TrackErrorRunnableB(this));
				}
			}
		}
    }
    
    /**
     * Checks the shuffle and repeat submenu items that match the stored modes each time the menu
     * is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
    	MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
    	if (menuItem != null)
    	{
        	SubMenu subMenu = menuItem.getSubMenu();
        	if (subMenu != null)
        	{
    			PlayOrder playOrder = getPlaylistMode();
        		int resourceId = 
        				playOrder == PlayOrder.SEQUENTIAL ? 
        						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
        		MenuItem subMenuItem = 
        				subMenu.findItem(resourceId);
        		if (subMenuItem != null)
        		{
        			subMenuItem.setChecked(true);
        		}
        	}
    	}

    	menuItem = menu.findItem(R.id.repeat_mode);
    	if (menuItem != null)
    	{
        	SubMenu subMenu = menuItem.getSubMenu();
        	if (subMenu != null)
        	{
    			int menuItemId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
			    {
		    	case OFF:
		    		menuItemId = R.id.repeat_mode_off;
		    		break;
					
				case ONE_TRACK:
	    			menuItemId = R.id.repeat_mode_single;
		    		break;
					
				case ALL_TRACKS:
	    			menuItemId = R.id.repeat_mode_all;
		    		break;

		    	default:
		    		menuItemId = R.id.repeat_mode_off;
		    		break;
			    }
        		
        		MenuItem subMenuItem = subMenu.findItem(menuItemId);
        		if (subMenuItem != null)
        		{
        			subMenuItem.setChecked(true);
        		}
        	}
    	}

    	boolean prepared = super.onPrepareOptionsMenu(menu);
    	return (prepared);
    }
    
    /**
     * Reloads an expandable playlist when the activity returns: it is expanded again if the
     * manager's status is EXPANDED, loaded from the file with a one-day limit if SAVED, and
     * otherwise left as it is.
     */
    @Override
    protected void onRestart()
    {
    	super.onRestart();

    	if (playlistExpandable)
		{
			ActivityDispatcher.onRestart();

    		PlaylistStatus status = 
    				Audio77518_PlaylistManager.readStatus(this);
    		if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				startPlaylistLoad(86400000L);
			}
		}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
    	super.onRestoreInstanceState(state);
    	listState = state.getParcelable("listState");
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();

    	// The saved list state is applied once and then dropped, so later resumes keep the current
    	// scroll.
    	if (listState != null)
    	{
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}

    	ActivityDispatcher.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	retainingInstance = true;
		Object instance = super.onRetainNonConfigurationInstance();
		return (instance);
    }
    
    /**
     * Saves the list state, the track info dialog state with its scroll offset, the refresh flags
     * and the title under the keys onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
    	
    	if (pendingTrackInfo != null)
    	{
    		outState.putParcelable("GettingTrackInfo", pendingTrackInfo);
    	}
    	
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	
    	// The scroll offset is read only while the info dialog has content; otherwise no offset is
    	// stored.
    	if (showingTrackInfo && trackInfoView != null)
    	{
			View scrollViewView = trackInfoView.findViewById(com.garvario.tamerhussni2016.R.id.scrollview);
			if (scrollViewView != null)
			{
				trackInfoScrollY = scrollViewView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
    	}

    	// Save track info
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
    }

	/**
	 * Binds the audio and cache services and registers all four receivers; onStop undoes each step.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityDispatcher.onStart(this);

    	ActionBarHelper.applyStyle(getSupportActionBar(), themeStyle);

		streamType = PodcastPreferences.getPlayerType(this);

		// Binding is skipped while a request is pending; the audio and cache services are bound
		// together, and onStop unbinds them together.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent(
					"com.garvario.tamerhussni2016.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			bindService(new Intent("com.garvario.tamerhussni2016.AudioCache.action.START", null, this,
					AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Each receiver is built and registered only when its field is null; onStop unregisters it
		// and nulls the field, so starts and stops stay paired.
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.garvario.tamerhussni2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			audioReceiver = new Audio77518$AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				registerReceiver(audioReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.garvario.tamerhussni2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			ringtoneReceiver = new Audio77518$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.Audio77518.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77518.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77518.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77518.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.garvario.tamerhussni2016.Audio77518.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
	
			playlistReceiver = new Audio77518$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, filter);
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
	
			// This receiver takes no constructor argument, so its activity field is set before
			// registration.
			cacheReceiver = new Audio77518$AudioCacheServiceReceiver();
			cacheReceiver.audioActivity = this;
			registerReceiver(cacheReceiver, filter);
		}

		// The seek bar is refreshed on each start, after the receivers are in place.
		refreshSeekBar();
	}

	/**
	 * Before tearing down what onStart set up, an expandable playlist is saved unless the manager
	 * is already saving or expanding, and a running cache task is cancelled.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Audio77518_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}

		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (serviceBound)
		{
			unbindService(serviceConnection);
			unbindService(cacheConnection);
			cacheServiceBound = false;
			serviceBound = false;
			bindRequested = false;
		}
		
		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		if (cacheReceiver != null)
		{
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}
		
		// Dropping these views makes the next start look them up again.
		trackTitleView = null;
		seekBar = null;

		// hideRefreshing also clears a remembered request, so the spinner is not replayed when the
		// menu is next created.
		hideRefreshing();

		ActivityDispatcher.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
    {
    	AudioService service = this.audioService;
    }

	/**
	 * Publishes the activity's playlist through the manager's static slot, then asks the manager
	 * to write it to the JSON file; the slot is set before the request is sent.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent(
				"com.garvario.tamerhussni2016.Audio77518.PlaylistManager.action.SAVE",
				null, this, Audio77518_PlaylistManager.class);
		
		intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
				"Audio77518_playlist.json");

		Audio77518_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	/**
	 * Brings the cache flags and play states of the rows in line with the cache and the player;
	 * a task still running is cancelled first.
	 */
	void startCacheSync()
	{
		if (loadTask != null)
		{
			loadTask.cancel(true);
		}
		// loadTask keeps only the newest task, which onStop cancels.
		loadTask = new CacheRefreshTaskB();
		loadTask.activity = this;
		loadTask.execute();
	}
}
