/*
 * Shows a playlist built from array resources and controls playback through a bound AudioService,
 * with downloads through AudioCacheService and ringtone setting through SetRingtoneService.
 * onCreate either asks Audio77520_PlaylistManager to load a saved JSON playlist or builds the list
 * directly; broadcasts from the manager, handled by PlaylistManagerReceiver, then install the list
 * through syncServicePlaylist and refreshList. onStart binds both services and registers four
 * receivers, and onStop unbinds and unregisters them, so the two methods must stay paired. Shuffle
 * and repeat modes are stored in shared preferences and copied into both the activity's list and
 * the service's list. Playback state reaches the screen through AudioServiceReceiver, which calls
 * back into the package-private members here.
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
 * Audio77520 shows the content of an audio playlist, and allows playback to be controlled.
 */
public class Audio77520 extends SherlockListActivity implements View.OnClickListener {
  static boolean isFirstLaunch = true;

  /**
   * Static, so every instance shares it; onCreate asks it whether home-as-up is enabled for
   * THEME_NAME.
   */
  private static UpNavigationPolicy navigationPolicy = new UpNavigationPolicy();

  /**
   * File name passed to the playlist manager for loading, saving, and saving after expanding, so
   * all three use the same file.
   */
  private static final String SAVED_FILENAME = "Audio77520_playlist.json";

  private static final String SAVED_FOLDER = "Audio77520";

  private static final String THEME_NAME = "classic";

  /**
   * Id given to both lists built by PlaylistExpander here, so a list built in onCreate and one
   * from expandPlaylist carry the same id.
   */
  private static final String PLAYLIST_ID = SAVED_FOLDER + "/playlist_511355_499528_77520";

  /**
   * Context menu group ids; onContextItemSelected switches on the group id and treats the item id
   * as the adapter position.
   */
  private static final int SET_RINGTONE_CONTEXT = 1;

  private static final int SET_NOTIFICATION_CONTEXT = 2;

  private static final int SET_ALARM_CONTEXT = 3;

  private static final int SHARE_THIS_CONTEXT = 4;

  private static final int TRACK_INFO_CONTEXT = 6;

  private static final int DOWNLOAD_AND_PLAY_CONTEXT = 11;

  private static final int DOWNLOAD_CONTEXT = 12;

  private static final int CANCEL_DOWNLOAD_CONTEXT = 13;

  private static final int PLAY_FROM_BEGINNING_CONTEXT = 14;

  private static final int PLAY_SINGLE_TRACK_CONTEXT = 15;

  private static final int PAUSE_PLAYBACK_CONTEXT = 16;

  private static final int STOP_PLAYBACK_CONTEXT = 17;

  private static final int RESET_RESUME_POSITION_CONTEXT = 18;

  private static final int DELETE_DOWNLOAD_CONTEXT = 19;

  private static final int ABOUT_DIALOG_ID = 0;

  private static final int TRACK_INFO_DIALOG_ID = 2;

  /**
   * Derived as TRACK_INFO_DIALOG_ID + 1, so with the shown values it is 3 and differs from both
   * other dialog ids.
   */
  private static final int GETTING_TRACK_INFO_DIALOG_ID = TRACK_INFO_DIALOG_ID + 1;

  /**
   * Bundle keys written in onSaveInstanceState and read back in onCreate; a key changed in one
   * place must change in the other.
   */
  private static final String SHOW_TRACK_INFO = "ShowingTrackInfo";

  private static final String GETTING_TRACK_INFO = "GettingTrackInfo";

  private static final String TRACK_INFO_TITLE = "TrackInfoTitle";

  private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";

  private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";

  private static final String TRACK_INFO_YEAR = "TrackInfoYear";

  private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

  private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

  private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

  private static final String STATUS_TEXT = "StatusText";

  private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";

  private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";

  private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

  /**
   * Bundle key for the list view's saved state, restored in onRestoreInstanceState and applied in
   * onResume.
   */
  private static final String LIST_STATE = "listState";

  /**
   * Keys in the activity's private preferences; saveListPosition writes them and refreshList reads
   * them to restore the scroll position.
   */
  private static final String LIST_INDEX = "listIndex";

  private static final String LIST_TOP = "listTop";

  /**
   * Written by saveListPosition together with the scroll position whenever a list exists.
   */
  private static final String CURRENT_TRACK = "currentTrack";

  private static final String PLAYER_STATE = "playerState";

  /**
   * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and it then styles the
   * action bar and picks the app title.
   */
  int themeIndex = -1;

  /**
   * Set when the list is expandable; onCreateOptionsMenu keeps the refresh item only while this is
   * true. Survives recreation through the bundle.
   */
  private boolean needRefreshAction;

  /**
   * Records a request to show the refresh spinner made before the refresh menu item existed;
   * onCreateOptionsMenu honours it once the item is found.
   */
  private boolean progressWhenReady;

  /**
   * True when the list comes from the playlist manager; gates the reload in onRestart and the save
   * in onStop.
   */
  private boolean playlistExpandable;

  /**
   * Feature flags that decide which share action and context menu items appear; all start true.
   */
  private boolean shareMenuEnabled = true;

  private boolean ringtoneEnabled = true;

  private boolean notificationEnabled = true;

  private boolean alarmEnabled = true;

  private boolean shareEnabled = true;

  /**
   * Added to each adapter position to get a playlist index in the click and context menu handlers.
   */
  private int positionOffset;

  /**
   * The list this activity shows; PlaylistManagerReceiver replaces it when loading or expanding
   * finishes, and isPlaylistActive compares it with the service's list.
   */
  Playlist listPlaylist;

  /**
   * Held from onRestoreInstanceState until onResume, then cleared so a later resume does not jump
   * back to it.
   */
  private Parcelable listState;

  /**
   * At most one load task is kept; startCacheSync cancels the previous one and onStop cancels and
   * drops it.
   */
  private AudioLoadTask loadTask;

  private ImageView backgroundImage;

  /**
   * Null until onCreateOptionsMenu finds the refresh item, and null again when that item is
   * removed; the progress methods check it.
   */
  private MenuItem refreshItem;

  /**
   * Saved in the bundle; when true on restore, onCreate loads the playlist with a maximum age of
   * 0.
   */
  boolean showingTrackInfo;

  private View trackInfoView;

  /**
   * Item whose info is being fetched; it must be set before
   * showDialog(GETTING_TRACK_INFO_DIALOG_ID) because onPrepareDialog reads it to start the fetch.
   */
  AudioItem trackInfoItem;

  /**
   * Values shown by the track info dialog; each is saved in the bundle and restored in onCreate.
   */
  String trackInfoTitle;

  String trackInfoAlbum;

  String trackInfoArtist;

  String trackInfoYear;

  String trackInfoShoutcast;

  String trackInfoDescription;

  /**
   * Scroll offset of the dialog's scroll view, captured in onSaveInstanceState only while the
   * dialog is showing.
   */
  int trackInfoScrollY;

  /**
   * The running info fetch, kept so onDestroy can cancel it.
   */
  CurrentTask currentTask;

  AudioCacheStore pendingPlayback;

  private TextView trackTitleView;

  private TextView timeTotal;

  /**
   * Found lazily by setCurrentTime; stopTimeBlink makes it visible again after blinking.
   */
  TextView timeCurrent;

  /**
   * Looked up again on every updateControls call and cleared in onStop, so AudioServiceReceiver
   * skips seek updates while the screen is stopped.
   */
  SeekBar seekBar;

  /**
   * Last text given to setTrackTitle; saved in the bundle and compared with the no_track string by
   * AudioServiceReceiver.
   */
  String statusText;

  /**
   * One Toast reused by showToast, so repeated mode changes update a single toast's text.
   */
  private Toast toast = null;

  /**
   * True from onRetainNonConfigurationInstance until the next onPause clears it.
   */
  private boolean retainingInstance;

  private ImageButton playButton;

  private ImageButton pauseButton;

  /**
   * Refreshed from PodcastPreferences on every onStart.
   */
  private PlayerType playerType = PlayerType.STREAM;

  /**
   * Null until the playback connection supplies the service and again after onDestroy; callers
   * either check for null or go through isPlaylistActive, which does.
   */
  AudioService audioService;

  /**
   * When null, the download and delete actions start AudioCacheService with an intent instead of
   * calling it directly.
   */
  AudioCacheService cacheService;

  boolean cacheEnabled;

  /**
   * bindPending stops onStart from binding again while a bind is in flight; onStop unbinds only
   * when serviceBound is true and then clears both flags.
   */
  private boolean bindPending = false;

  boolean serviceBound = false;

  boolean playbackRequested = false;

  private AudioServiceReceiver audioServiceReceiver;

  private SetRingtoneReceiver ringtoneReceiver;

  private PlaylistManagerReceiver playlistManagerReceiver;

  private AudioCacheServiceReceiver cacheReceiver;

  /**
   * Created with the activity, so posted runnables run on the thread that built it;
   * onPrepareDialog posts error runnables here.
   */
  private final Handler handler = new Handler();

  boolean blinkVisible = false;

  /**
   * When true, refreshList starts track 0 if the service is idle or playing another list; onCreate
   * resets it to false.
   */
  boolean pendingScrollRestore;

  /**
   * -1 until onCreate reads the default display's rotation.
   */
  private int displayRotation = -1;

  /**
   * Bind callbacks for the two services, passed to bindService in onStart and playTrack and to
   * unbindService in onStop.
   */
  private ServiceConnection playbackConnection = new PlaybackServiceConnectionLite(this);

  private ServiceConnection cacheConnection = new CacheServiceConnectionLite(this);

  /**
   * Drives the blinking of the current time while paused; startTimeBlink starts it and
   * stopTimeBlink stops it.
   */
  ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnableLite(this));

  /**
   * Posted on the seek bar with a one-second delay by updateControls while the service is playing.
   */
  Runnable progressRunnable = new ProgressUpdaterLite(this);

  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
	public void onBackPressed() {
    // ActivityDispatcher is told first because super.onBackPressed finishes the activity by
    // default.
    ActivityDispatcher.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
	public void onClick(View view) {
    // Routes the transport buttons and mode indicators by view id; a null view is ignored.
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          // Play hands the list to the service, then asks it to start at the list's selected
          // index, or at 0 when there is no list.
          audioService.setPlaylist(listPlaylist);
          audioService.prepare();
          Intent intent = new Intent(audioService.getPlayAction(), null, Audio77520.this, audioService.getClass());
          if (listPlaylist != null) {
            intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", listPlaylist.getCurrentIndex());
          } else {
            intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", 0);
          }
          intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, Audio77520.this, audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, Audio77520.this, audioService.getClass()));
        }
      } else if (id == R.id.prev) {
        // When the service plays this list, previous and next go to the service; otherwise only
        // the list's selection moves and the rows redraw, and nothing plays.
        if (isPlaylistActive()) {
          startService(new Intent(audioService.getPreviousAction(), null, Audio77520.this, audioService.getClass()));
        } else {
          if (listPlaylist != null) {
            listPlaylist.previous();
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(
                Audio77520.this, 
                R.string.error_no_playlist, 
                Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.next) {
        if (isPlaylistActive()) {
          startService(new Intent(audioService.getNextAction(), null, Audio77520.this, audioService.getClass()));
        } else {
          if (listPlaylist != null) {
            listPlaylist.advance(TrackChangeReason.MANUAL);
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(
                Audio77520.this,
                R.string.error_no_playlist, 
                Toast.LENGTH_LONG).show();
          }
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // The current order is read from preferences, so the toggle flips whatever was last
        // stored: SEQUENTIAL becomes SHUFFLE and anything else becomes SEQUENTIAL.
        if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
          setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // Each tap moves to the next repeat mode, OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
        // with a toast naming the new mode.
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
    // The item id carries the adapter position set in onCreateContextMenu and the group id picks
    // the action; an id of -1 goes straight to super.
    boolean handled;
    boolean isCurrent;
    int itemID = item.getItemId();
    if (itemID != -1) {
      handled = true;

      Intent intent = null;
      // For example, with positionOffset 0 a long press on the fourth row gives item id 3 and
      // playlist index 3.
      int playlistIndex = positionOffset + itemID;
      switch (item.getGroupId()) {
        // Both play entries call playTrack with the same index, so they behave identically here.
        case PLAY_FROM_BEGINNING_CONTEXT: {
          playTrack(playlistIndex);
        }
        break;

        case PLAY_SINGLE_TRACK_CONTEXT: {
          playTrack(playlistIndex);
        }
        break;

        case TRACK_INFO_CONTEXT: {
          if (listPlaylist != null) {
            AudioItem listItem = listPlaylist.getItem(playlistIndex);
            if (listItem != null) {
              listItem.getSource().isLiveStream();
              // The fetch itself starts in onPrepareDialog, which reads trackInfoItem, so the
              // field must be set before showDialog.
              trackInfoItem = listItem;
              showDialog(GETTING_TRACK_INFO_DIALOG_ID);
            }
          }
        }
        break;

        // Ringtone, notification and alarm all go through setTrackAs, which checks storage, the
        // item, live streams and phone capability in turn.
        case SET_RINGTONE_CONTEXT:
          if (ringtoneEnabled) {
            setTrackAs(playlistIndex, RingtoneManager.TYPE_RINGTONE); 
          }
        break;

        case SET_NOTIFICATION_CONTEXT: 
          if (notificationEnabled) {
            setTrackAs(playlistIndex, RingtoneManager.TYPE_NOTIFICATION); 
          }
        break;

        case SET_ALARM_CONTEXT:
          if (alarmEnabled) {
            setTrackAs(playlistIndex, RingtoneManager.TYPE_ALARM); 
          }
        break;

        case SHARE_THIS_CONTEXT: {
          if (shareEnabled) {
            if (listPlaylist != null) {
              AudioItem listItem = listPlaylist.getItem(playlistIndex);
              if (listItem != null) {
                String text = getListeningText(listItem);
                // Falls back to the app title when the listening text comes out empty.
                if (text.length() == 0) {
                  text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
              } else {
                Toast.makeText(
                    Audio77520.this, 
                    R.string.error_could_not_get_selected_item, 
                    Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(
                  Audio77520.this,
                  R.string.error_no_playlist, 
                  Toast.LENGTH_LONG).show();
            }
            // The intent stays null when an error toast was shown, so nothing is launched in that
            // case.
            if (intent != null) {
              startActivity(intent);
            }
          } 
        } 
        break;

        // Only cacheable items that are not live streams are downloaded; with the cache service
        // bound the call is direct, otherwise an intent starts the service with the URL and
        // AUTOPLAY true.
        case DOWNLOAD_AND_PLAY_CONTEXT: {
          if (listPlaylist != null) {
            AudioItem listItem = listPlaylist.getItem(playlistIndex);
            if (listItem != null) {
              if (listItem.isCacheable()) {
                if (!listItem.getSource().isLiveStream()) {
                  if (cacheService != null) {
                    cacheService.downloadFile(listItem.getUrl(), false, true);
                  } else {
                    intent = new Intent(
                        "com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", listItem.getUrl());
                    intent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", true);
                    startService(intent);
                  }
                }
              }
            }
          }
        }
        break;

        // Same checks as download-and-play, but with AUTOPLAY false so the file is only stored.
        case DOWNLOAD_CONTEXT: {
          if (listPlaylist != null) {
            AudioItem listItem = listPlaylist.getItem(playlistIndex);
            if (listItem != null) {
              if (listItem.isCacheable()) {
                if (!listItem.getSource().isLiveStream()) {
                  if (cacheService != null) {
                    cacheService.downloadFile(listItem.getUrl(), false, false);
                  } else {
                    intent = new Intent(
                        "com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD",
                        null,
                        getApplicationContext(),
                        AudioCacheService.class);
                    intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", listItem.getUrl());
                    intent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
                    startService(intent);
                  }
                }
              }
            }
          }
        }
        break;

        // Cancelling needs a bound cache service; without one the request is dropped, since there
        // is no intent fallback.
        case CANCEL_DOWNLOAD_CONTEXT: {
          if (listPlaylist != null) {
            if (cacheService != null) {
              AudioItem listItem = listPlaylist.getItem(playlistIndex);
              if (listItem != null) {
                cacheService.cancelDownload(listItem.getUrl());
              }
            }
          }
        }
        break;

        // Deletion uses the bound service when present, otherwise a DELETE intent carrying the
        // item's URL.
        case DELETE_DOWNLOAD_CONTEXT: {
          if (listPlaylist != null) {
            AudioItem listItem = listPlaylist.getItem(playlistIndex);
            if (listItem != null) {
              if (cacheService != null) {
                cacheService.deleteItem(listItem.getUrl());
              } else {
                intent = new Intent(
                    "com.garvario.tamerhussni2016.AudioCache.action.DELETE",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);
                intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", listItem.getUrl());
                startService(intent);
              }
            }
          }
        }
        break;

        // Pause and stop act only when the row is the service's current track of this same list;
        // any other row does nothing. Auto-play is turned off before the command is sent.
        case PAUSE_PLAYBACK_CONTEXT: {
          if (audioService != null && listPlaylist != null) {
            isCurrent = listPlaylist.matches(audioService.getPlaylist());
            if (isCurrent && listPlaylist.isCurrentIndex(playlistIndex)) {
              audioService.prepare();
              audioService.setAutoPlay(false);
              startService(new Intent(audioService.getPauseAction(), null, Audio77520.this, audioService.getClass()));
            }
          }
        }
        break;

        case STOP_PLAYBACK_CONTEXT: {
          if (audioService != null && listPlaylist != null) {
            isCurrent = listPlaylist.matches(audioService.getPlaylist());
            if (isCurrent && listPlaylist.isCurrentIndex(playlistIndex)) {
              audioService.prepare();
              audioService.setAutoPlay(false);
              startService(new Intent(audioService.getStopAction(), null, Audio77520.this, audioService.getClass()));
            }
          }
        }
        break;

        // Resets the resume point in two places: the service seeks to 0 when the row is its
        // current track, and the cache forgets the saved position for the item's key; the rows
        // redraw if either happened.
        case RESET_RESUME_POSITION_CONTEXT: {
          if (audioService != null && listPlaylist != null) {
            isCurrent = listPlaylist.matches(audioService.getPlaylist());
            boolean refresh = false;
            if (isCurrent && listPlaylist.isCurrentIndex(playlistIndex)) {
              audioService.prepare();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              refresh = true;
            }
            if (cacheService != null) {
              cacheService.setItemPosition(listPlaylist.getItemKey(playlistIndex), 0);
              refresh = true;
            }
            if (refresh) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
        }
        break;

        default: { // Unhandled group id...
          // Unknown group ids are left to the superclass, whose result becomes the return value.
          handled = super.onContextItemSelected(item);
        }
      }
    } else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  @Override
	public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);
    // The controls stub is inflated with the music_controls layout; if inflation returns nothing
    // the stub is hidden.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      stub.setInflatedId(ViewStub.NO_ID);
      View inflated = stub.inflate();
      if (inflated == null) {
        stub.setVisibility(View.GONE);
      } else {
        TextView textView = (TextView) inflated.findViewById(R.id.track_title);
        if (textView != null) {
          try {
            // parseColor throws IllegalArgumentException for text it cannot parse; catching it
            // leaves the title's default color.
            textView.setTextColor(Color.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
          }
        }
      }
    }

    // The play and pause buttons are kept in fields because updatePlayPauseButtons toggles their
    // visibility later; the activity is the click listener for every control handled in onClick.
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
    View indicator = findViewById(R.id.indicator_shuffle_box);
    if (indicator != null) {
      indicator.setOnClickListener(this);
    }
    indicator = findViewById(R.id.indicator_repeat_box);
    if (indicator != null) {
      indicator.setOnClickListener(this);
    }
    
    // Resolved only once; a value already set is kept.
    if (themeIndex == -1) {
      themeIndex = ActionBarHelper.getThemeStyle(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      // Home-as-up is enabled only when the navigation policy allows it for this theme name.
      ActionBarHelper.configure(actionBar, false, navigationPolicy.isHomeAsUpEnabled(this, THEME_NAME));
      ActionBarHelper.applyTheme(Audio77520.this, actionBar, themeIndex);
    }
    
    boolean showTrackInfo = false;
    ListView listView = getListView();
    // Registering the list makes long presses reach onCreateContextMenu.
    registerForContextMenu(listView);

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.load(backgroundImage, getResources(), R.drawable.audio77520_background_image);
    }

    if (savedInstanceState != null) {
      // Retrieve the item whose track info was being fetched.
      showingTrackInfo = savedInstanceState.getBoolean(SHOW_TRACK_INFO);
      // A saved item means an info fetch was in progress, so showTrackInfo forces a fresh playlist
      // load below.
      trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
      if (trackInfoItem != null) {
        showTrackInfo = true;
      }
      // Restore the track info if we were showing it.
      trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
      trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
      trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
      trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

      statusText = savedInstanceState.getString(STATUS_TEXT);
      if (statusText != null) {
        // The restored status text is shown at once rather than waiting for the service to report.
        setTrackTitle(statusText);
      }

      progressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
      needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
    }
    
    pendingScrollRestore = false;

    // While the playlist manager is still loading or expanding, its broadcast will deliver the
    // list, so none is built here.
    if (!Audio77520_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio77520_track_types, R.array.Audio77520_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;

        // Load playlist from file.
        long minuteMillis = 60 * 1000;
        // Worked example: a minute is 60 * 1000 = 60,000 ms, an hour 60,000 * 60 = 3,600,000 ms,
        // and the age limit 24 * 3,600,000 = 86,400,000 ms, one day; it drops to 0 when track info
        // was involved.
        long hourMillis = 60 * minuteMillis;
        long maxAge = 24 * hourMillis;
        if (showingTrackInfo || showTrackInfo) {
          maxAge = 0;
        }
        // The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes
        // PlaylistManagerReceiver expand the list from resources.
        loadPlaylist(maxAge);
      } else {
        // Build the playlist from resources.
        listPlaylist = new PlaylistExpander(Audio77520.this)
        .setId(PLAYLIST_ID)
            .setTracks(
                Audio77520.this,
                R.array.Audio77520_track_files,
                R.array.Audio77520_track_titles,
                R.array.Audio77520_track_descriptions,
                R.array.Audio77520_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        // The non-expandable list was built synchronously from the resource arrays, so it can be
        // shown right away.
        refreshList(listView);
      }
    } else {
      // On a fresh launch the flags are computed even while the manager is busy; after a restore
      // the saved values are kept.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio77520_track_types, R.array.Audio77520_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Audio77520_PlaylistManager.isExpanding(this)) {
        // The spinner is later hidden by PlaylistManagerReceiver on PLAYLIST_EXPANDED or on an
        // ERROR_EXPANDING status.
        showRefreshProgress();
      }
    }
    // Volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Used by ActivityDispatcher.
    LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
    // ActivityDispatcher gets the content layout here and is told about each later lifecycle step.
    ActivityDispatcher.onCreate(this, layout);
    // Used by ActivityHelper.
    ActivityHelper.init(this);
    // Remember the current display rotation.
    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();
    if (display != null) {
      // The rotation is stored only when a default display is returned.
      displayRotation = display.getRotation();
    }
  }

  @Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    // The cast holds because only the list view was registered for a context menu.
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

    // The playlist index adds positionOffset, but menu items keep the raw position as their id,
    // and onContextItemSelected adds the offset again.
    int playlistIndex = info.position + positionOffset;

    // An invalid index or a missing list leaves the menu empty apart from what super added.
    if (listPlaylist != null && listPlaylist.isValidIndex(playlistIndex)) {
      AudioItem listItem = listPlaylist.getItem(playlistIndex);
      if (listItem != null) {
        menu.setHeaderTitle(listItem.getTitle());
        menu.add(TRACK_INFO_CONTEXT, info.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry appears only on devices whose TelephonyManager reports a phone type.
      if (ringtoneEnabled && isPhone()) {
        menu.add(SET_RINGTONE_CONTEXT, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(SET_NOTIFICATION_CONTEXT, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(SET_ALARM_CONTEXT, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(SHARE_THIS_CONTEXT, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
	protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    // Each managed dialog is created once per id; onPrepareDialog refreshes its contents every
    // time it is shown.
    switch (id) {
      case ABOUT_DIALOG_ID:
        dialog = AboutDialogFactory.createAboutDialog(this);
      break;

      case TRACK_INFO_DIALOG_ID: {
        LayoutInflater factory = LayoutInflater.from(this);
        // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
        // children.
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.track_info_dialog_title);
        builder.setView(trackInfoView);
        builder.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this));
        builder.setOnCancelListener(new TrackInfoCancelListener(this));
        dialog = builder.create();
      }
      break;

      case GETTING_TRACK_INFO_DIALOG_ID: {
        // An indeterminate spinner shown while info loads; cancelling it goes to
        // CancelTaskListenerLite.
        dialog = new ProgressDialog(this);
        ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
        ((ProgressDialog) dialog).setIndeterminate(true);
        ((ProgressDialog) dialog).setOnCancelListener(new CancelTaskListenerLite(this));
      }
      break;

      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        // The share provider gets an intent built now from the current track, and records share
        // choices in its history file.
        ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
        if (actionProvider != null) {
          actionProvider.setShareHistoryFileName("share_history.xml");
          actionProvider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only when refresh applies; a spinner requested before the menu
    // existed is shown now.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (progressWhenReady) {
        showRefreshProgress();
      }
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
	protected void onDestroy() {
    ActivityDispatcher.onDestroy(this);
    super.onDestroy();

    AudioService service = audioService;

    if (currentTask != null) {
      // Cancelling with true allows the running fetch to be interrupted, and the reference is
      // dropped.
      currentTask.cancel(true);
      currentTask = null;
    }
    trackInfoItem = null;
    audioService = null;
    if (backgroundImage != null) {
      // Clearing both drawables lets the background image be released with the activity.
      backgroundImage.setImageDrawable(null);

      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
    int playlistIndex = positionOffset + position;
    // Tapping a row plays it; a negative index is ignored.
    if (playlistIndex >= 0) {
      playTrack(playlistIndex);
    }
    super.onListItemClick(listView, view, position, id);
  }

  @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;

    switch (item.getItemId()) {
      case R.id.stop:
        handled = true;

        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, Audio77520.this, audioService.getClass()));
        }
      break;

      case R.id.refresh: {
        handled = true;
        // The scroll position is saved first so refreshList can restore it once the expanded list
        // arrives.
        saveListPosition();
        expandPlaylist();
      }
      break;

      case R.id.share: {
        handled = true;

        Intent intent = createShareIntent();
        startActivity(intent);
      }
      break;

      case R.id.shuffle_mode_on:
        // handled stays false for the shuffle items, so they are also offered to ActionBarHelper
        // and the superclass.
        handled = false;
        setPlayOrder(PlayOrder.SHUFFLE,null);
      break;

      case R.id.shuffle_mode_off:
        handled = false;
        setPlayOrder(PlayOrder.SEQUENTIAL, null);
      break;

      case R.id.repeat_mode_off:
        // Repeat items are applied only when a list exists; otherwise they fall through to the
        // other handlers.
        if (listPlaylist != null) {
          handled = true;

          setRepeatMode(RepeatMode.OFF, null);
        } else {
          handled = false;
        }
      break;

      case R.id.repeat_mode_single:
        if (listPlaylist != null) {
          handled = true;

          setRepeatMode(RepeatMode.ONE_TRACK, null);
        } else {
          handled = false;
        }
      break;

      case R.id.repeat_mode_all:
        if (listPlaylist != null) {
          handled = true;

          setRepeatMode(RepeatMode.ALL_TRACKS, null);
        } else {
          handled = false;
        }
      break;

      case R.id.goto_current_track: {
        handled = true;
        if (listPlaylist != null) {
          AudioService service = audioService;
        }
        Toast.makeText(
            this,
            R.string.no_current_track, 
            Toast.LENGTH_LONG).show();
      }
      break;

      default:
        handled = false;
    }
    // Short-circuits: ActionBarHelper is asked only when unhandled here, and the superclass only
    // when neither handled it.
    return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
	protected void onPause() {
    ActivityDispatcher.onPause(this);
    super.onPause();
    // The scroll position and current track are written to preferences on every pause.
    saveListPosition();
    retainingInstance = false;
  }

  @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    // Each section (artist, album, year, shoutcast, description) shows its heading, divider line
    // and text only when its value is non-empty; otherwise all three are hidden.
    if (id == TRACK_INFO_DIALOG_ID) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          // An empty or missing title shows the track_has_no_title text instead.
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleText.setText(trackInfoTitle);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so it runs after the view has laid out the description text.
              scrollView.post(new ScrollToPositionRunnableLite(this, scrollView));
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
    } else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
      // The fetch depends on the item: live streams use ItemInfoTask, assets use MetadataLoader on
      // an asset file descriptor, and others use NetworkLoadTask; each is stored in currentTask so
      // it can be cancelled.
      if (trackInfoItem != null) {
        AudioItem curItem = trackInfoItem;
        if (curItem.getSource().isLiveStream()) {
          trackInfoItem = curItem;
          StreamInfoCallback callback = new StreamInfoCallback(Audio77520.this, curItem);
          ItemInfoTask task = new ItemInfoTask(callback);
          currentTask = task;
          task.execute(curItem.getUrl());
        } else {
          trackInfoItem = curItem;
          TrackInfoCallbackLite callback = new TrackInfoCallbackLite(Audio77520.this, curItem);
          if (curItem.isAsset()) {
            MetadataLoader task = new MetadataLoader(callback);
            currentTask = task;
            try {
              String initialPath = curItem.getUrl();
              // The asset path is prefixed by the playlist folder when one is set; folder "audio"
              // and URL "a.mp3" give "audio/a.mp3".
              String folder = listPlaylist != null ? listPlaylist.getFolder() : null;
              String fullPath;
              if (folder != null && !"".equals(folder)) {
                fullPath = folder + "/" + initialPath;
              } else {
                fullPath = initialPath;
              }
              AssetFileDescriptor afd = getAssets().openFd(fullPath);
              task.execute(new AssetFileDescriptor[] { afd });
            } catch (IOException e) {
              e.printStackTrace();
              currentTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new FileErrorRunnable(Audio77520.this, curItem));
              }
            }
          } else {
            NetworkLoadTask task = new NetworkLoadTask(callback);
            currentTask = task;
            task.execute(curItem.getUrl());
          }
        }
      } else {
        // Without an item the fetch cannot start, so NoItemRunnable is posted instead.
        if (handler != null) {
          handler.post(new NoItemRunnable(Audio77520.this));
        }
      }
    }
  }

  @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    // Checks the shuffle and repeat submenu entries that match the stored modes; an unknown repeat
    // mode checks the off entry.
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      SubMenu subMenu = item.getSubMenu();
      if (subMenu != null) {
        int subItemId;
        if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
          subItemId = R.id.shuffle_mode_off;
        } else {
          subItemId = R.id.shuffle_mode_on;
        }
        MenuItem subItem = subMenu.findItem(subItemId);
        if (subItem != null) {
          subItem.setChecked(true);
        }
      }
    }
    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      SubMenu subMenu = item.getSubMenu();
      if (subMenu != null) {
        int subItemId;
        RepeatMode mode = getRepeatMode();
        switch (mode) {
          case OFF:
            subItemId = R.id.repeat_mode_off;
          break;

          case ONE_TRACK:
            subItemId = R.id.repeat_mode_single;
          break;

          case ALL_TRACKS:
            subItemId = R.id.repeat_mode_all;
          break;

          default:
            subItemId = R.id.repeat_mode_off;
          break;
        }
        MenuItem subItem = subMenu.findItem(subItemId);
        if (subItem != null) {
          subItem.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
	protected void onRestart() {
    super.onRestart();
    // Only manager-backed lists are refreshed: EXPANDED expands again, SAVED reloads with a
    // one-day limit of 24 * 60 * 60 * 1000 = 86,400,000 ms, and any other status does nothing.
    if (playlistExpandable) {
      ActivityDispatcher.onRestart();
      PlaylistStatus status = Audio77520_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(24 * 60 * 60 * 1000);
      }
    }
  }

  @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // Restore the list and its scrolling position.
    listState = savedInstanceState.getParcelable(LIST_STATE);
  }

  @Override
	protected void onResume() {
    super.onResume();
    // Applied once and cleared, so later resumes keep the user's current scroll.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityDispatcher.onResume(this);
  }

  @Override
	public Object onRetainNonConfigurationInstance() {
    // Marks that the activity is being recreated for a configuration change; onPause clears it
    // again.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
	public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Save the list and its scrolling position.
    listState = getListView().onSaveInstanceState();
    outState.putParcelable(LIST_STATE, listState);

    // Save the item whose track info is being fetched.
    if (trackInfoItem != null) {
      // Saved only when non-null; onCreate treats its presence as an unfinished info fetch.
      outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
    }

    // Record whether we are showing track info.
    outState.putBoolean(SHOW_TRACK_INFO, showingTrackInfo);

    // The scroll offset is written only while the dialog shows; otherwise onCreate reads the
    // default 0.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }
    outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
    outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
    outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
    outState.putString(TRACK_INFO_YEAR, trackInfoYear);
    outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
    outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

    outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressWhenReady);
    outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
    outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);

    // The status text is saved so onCreate can show it before the service reports.
    outState.putString(STATUS_TEXT, statusText);
  }

  @Override
	protected void onStart() {
    super.onStart();
    ActivityDispatcher.onStart(this);
    ActionBarHelper.applyStyle(getSupportActionBar(), themeIndex);
    playerType = PodcastPreferences.getPlayerType(Audio77520.this);
    // Both services are bound only once; bindPending blocks a second bind until the connection
    // callback or onStop resets the flags.
    if (!serviceBound && !bindPending){
      bindPending = true;
      Intent intent = new Intent(
          "com.garvario.tamerhussni2016.audio.action.START",
          null,
          Audio77520.this,
          AudioService.class);
      intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
      bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
      bindService(new Intent("com.garvario.tamerhussni2016.AudioCache.action.START", null,
          Audio77520.this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is registered only when its field is null; onStop unregisters it and nulls the
    // field, so the next onStart registers it again.
    if (audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.garvario.tamerhussni2016.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      audioServiceReceiver = new AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, intentFilter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.garvario.tamerhussni2016.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      ringtoneReceiver = new SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, intentFilter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.garvario.tamerhussni2016.Audio77520.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.garvario.tamerhussni2016.Audio77520.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.garvario.tamerhussni2016.Audio77520.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.garvario.tamerhussni2016.Audio77520.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.garvario.tamerhussni2016.Audio77520.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      playlistManagerReceiver = new PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }

    if (cacheReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.garvario.tamerhussni2016.AudioCache.broadcast.LOADED");
      intentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADING");
      intentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DOWNLOADED");
      intentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ALREADY_IN_CACHE");
      intentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.DELETED");
      intentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.STATUS_CHANGE");
      intentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.SAVED");
      intentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.CANCELLED");
      intentFilter.addAction("com.garvario.tamerhussni2016.AudioCache.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

      cacheReceiver = new AudioCacheServiceReceiver();
      // This receiver takes the activity through its field rather than a constructor.
      cacheReceiver.activity = this;
      registerReceiver(cacheReceiver, intentFilter);
    }

    // Runs before the services connect on a first start, in which case the seek bar is disabled
    // until later updates.
    updateControls();
  }

  @Override
	protected void onStop() {
    super.onStop();

    if (playlistExpandable) {
      // A save is started only when the manager is not already saving or expanding.
      if (!Audio77520_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylistFile();
      }
    }
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
    // Both services are unbound together, and all three flags are cleared so the next onStart
    // binds again.
    if (serviceBound) {
      unbindService(playbackConnection);
      unbindService(cacheConnection);
      cacheEnabled = false;
      serviceBound = false;
      bindPending = false;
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

    // The cached views are dropped so later lookups find them again.
    trackTitleView = null;
    seekBar = null;
    // Also clears progressWhenReady, so a spinner request does not survive the stop.
    hideRefreshProgress();
    ActivityDispatcher.onStop(this);
  }

  @Override
	protected void onUserLeaveHint() {
    AudioService service = audioService;
  }

  /**
   * Maps a RingtoneManager type to its label for error toasts; any other type throws
   * IllegalArgumentException.
   */
  private String getTypeLabel(int type) {
    String label;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        label = getString(R.string.ringtone);
      break;
      case RingtoneManager.TYPE_NOTIFICATION:
        label = getString(R.string.notification_sound);
      break;
      case RingtoneManager.TYPE_ALARM:
  
        label = getString(R.string.alarm_sound);
      break;
  
      default: // We should never come here.
        throw new IllegalArgumentException("Invalid type: " + type);
      }
      return label;
    }

  /**
   * Reports true when the device has a phone type other than none, and also when no
   * TelephonyManager is returned.
   */
  private boolean isPhone() {
    boolean result;
    TelephonyManager telephonyManager =
        (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      result = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    } else {
      result = true;
    }
    return result;
  }

  /**
   * Builds the share text from the item: title with artist, album and year in brackets, for
   * example "Song" with artist "A" and album "B" gives "Song (A, B)", and link items add their URL
   * after a space. The result is wrapped in the listening_to string.
   */
  private String getListeningText(AudioItem audioItem) {
    String text = "";

    if (audioItem != null) {
      text = audioItem.getTitle();
      if (text == null || text.length() <= 0) {
        // With no title the URL stands in, or an empty string when there is none; artist details
        // are not added in that case.
        String url = audioItem.getUrl();
        if (url != null && url.length() > 0) {
          text = audioItem.getUrl();
        } else {
          text = "";
        }
      } else {
        String artist = audioItem.getArtist();
        String album = audioItem.getAlbum();
        String year = audioItem.getYear();
        boolean haveArtist = (artist != null && artist.length() > 0);
        boolean haveAlbum = (album != null && album.length() > 0);
        boolean haveYear = (year != null && year.length() > 0);
        if (haveArtist || haveAlbum || haveYear) {
          text += " (";
          if (haveArtist) {
            text += artist;
            if (haveAlbum) {
              text += ", " + album;
            }
            if (haveYear) {
              text += ", " + year;
            }
          } else if (haveAlbum) {
            text += album;
            if (haveYear) {
              text += ", " +  year;
            }
          } else if (haveYear) {
            text += year;
          }
          text += ")";
        }
        if (audioItem.isLink()) {
          if (text.length() > 0) {
            text += " ";
          }
          text += audioItem.getUrl();
        }
      }
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * Checks in order that external storage is mounted, a list exists, the index is valid, the item
   * is not a live stream, and a ringtone is set only on a phone; each failed check shows its own
   * toast. On success SetRingtoneService gets the item, its folder and the type, and its result
   * reaches SetRingtoneReceiver.
   */
  private void setTrackAs(int position, int type) {
    final String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (listPlaylist != null) {
        AudioItem listItem = null;
        if (listPlaylist.isValidIndex(position)) {
          listItem = listPlaylist.getItem(position);
        }
        if (listItem != null) {
          if (!listItem.getSource().isLiveStream()) {
            // Devices without a phone can still set notification and alarm sounds; only ringtones
            // are refused.
            if (isPhone() || type != RingtoneManager.TYPE_RINGTONE) {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_ITEM", listItem);
              intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_FOLDER", listPlaylist.getFolder());
              intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_TYPE", type);
              startService(intent);
            } else {
              Toast toast = Toast.makeText(
                  Audio77520.this, 
                  R.string.unable_to_set_ringtone_on_wifi, 
                  Toast.LENGTH_LONG);
              toast.show();
            }
          } else {
            Toast toast = Toast.makeText(
                Audio77520.this, 
                getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), 
                Toast.LENGTH_LONG);
            toast.show();
          }
        } else {
          Toast.makeText(
              Audio77520.this, 
              R.string.error_could_not_get_selected_item, 
              Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(
            Audio77520.this,
            R.string.error_no_playlist, 
            Toast.LENGTH_LONG).show();
      }
    } else {
      Toast toast = Toast.makeText(
          Audio77520.this, 
          getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), 
          Toast.LENGTH_LONG);
      toast.show();
    }
  }

  /**
   * Asks the manager to load the saved file if it is not older than maxAgeMillis; the result comes
   * back as a broadcast to PlaylistManagerReceiver.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent(
        "com.garvario.tamerhussni2016.Audio77520.PlaylistManager.action.LOAD", 
        null,
        Audio77520.this,
        Audio77520_PlaylistManager.class);

    intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", SAVED_FILENAME);
    intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * The adapter is created on the first call and afterwards only given the new list; the scroll
   * position saved by saveListPosition is then restored.
   */
  void refreshList(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, listPlaylist, R.layout.audio_list_row_audio77520));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(listPlaylist);
        }
      }

      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt(LIST_INDEX, 0);
        int listTop = prefs.getInt(LIST_TOP, 0);
        // Worked example: a saved index 5 and top -12 puts the sixth row first, shifted up by 12
        // pixels.
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      // Start the first track when that was requested.
      if (pendingScrollRestore && listPlaylist != null && audioService != null) {
        boolean isCurrent = listPlaylist.matches(audioService.getPlaylist());
        if (audioService.isIdle() || (audioService.isActive() && !isCurrent)) {
          playTrack(0);
        }
        pendingScrollRestore = false;
      }
    }
  }

  /**
   * An order other than the two known ones shows the shuffle-off icon.
   */
  private void updateShuffleIndicator(PlayOrder playOrder) {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (indicator != null) {
      switch (playOrder) {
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
   * Applies the order to the activity's list and the service's list, updates the indicator, stores
   * it under PLAYLIST_MODE for getPlayOrder, and shows the message when one is given.
   */
  private void setPlayOrder(PlayOrder playOrder, String message) {
    // Change the playlist order.
    if (listPlaylist != null) {
      listPlaylist.setPlayOrder(playOrder);
      if (playOrder == PlayOrder.SHUFFLE) {
        listPlaylist.shuffle();
      }
    }
    Playlist playlist = null;
    if (audioService != null) {
      playlist = audioService.getPlaylist();
    }
    if (playlist != null) {
      playlist.setPlayOrder(playOrder);
      // The service's list is reshuffled only when its order differs from the activity's list, or
      // when there is no activity list; for example, when both are the same list, the shuffle
      // above already applies.
      if (playOrder == PlayOrder.SHUFFLE && (listPlaylist != null ? !playlist.hasSameOrder(listPlaylist) : true)) {
        playlist.shuffle();
      }
    }
    updateShuffleIndicator(playOrder);
    SharedPreferences prefs = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putString("PLAYLIST_MODE", playOrder.name());
        // commit writes synchronously, so getPlayOrder sees the new value immediately afterwards.
        prefsEditor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (indicator != null) {
      switch (repeatMode) {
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
   * Applies the mode to the service and the list, updates the indicator, and stores it under
   * REPEAT_MODE, which getRepeatMode reads.
   */
  private void setRepeatMode(RepeatMode repeatMode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (listPlaylist != null) {
      listPlaylist.setRepeatMode(repeatMode);
    }
    updateRepeatIndicator(repeatMode);
    SharedPreferences prefs = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putString("REPEAT_MODE", repeatMode.name());
        prefsEditor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  /**
   * Empty or null messages are ignored; otherwise the shared toast gets the new text and is shown.
   */
  private void showToast(String message) {
    if ( message != null && message.length() > 0) {
      if (toast == null) {
        toast = Toast.makeText(
            Audio77520.this, 
            "", 
            Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  /**
   * showPlay true means the pause button is shown and the play button hidden, which happens only
   * while playing this same list; for example, playing a different list leaves the play button
   * visible.
   */
  void updatePlayPauseButtons(boolean isPlaying) {
    boolean showPlay = false;
    if (isPlaying) {
      showPlay = isPlaylistActive();
    }
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (showPlay) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (showPlay) {
        pauseButton.setVisibility(View.VISIBLE);
      } else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True only with a bound cache service, a non-empty URL, and a file existing at the path the
   * cache service gives for that URL.
   */
  boolean isCached(String url) {
    return cacheService != null && url != null && url.length() > 0
        && new File(cacheService.getPath(url)).exists();
  }
  
  /**
   * Sets the list's selection, then reads the item from the adapter at the same index, so adapter
   * positions must match playlist indices.
   */
  void playTrack(int trackIndex) {
    if (listPlaylist != null) {
      listPlaylist.setCurrentIndex(trackIndex);
    }
    AudioItem listItem = ((AudioItem) getListAdapter().getItem(trackIndex));
    if (listItem != null) {
      if (audioService != null) {
        audioService.setPlaylist(listPlaylist);
        audioService.prepare();
        // Auto-play is turned off before the play intent, which carries the track index to start.
        audioService.setAutoPlay(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, Audio77520.this, audioService.getClass());
        intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", trackIndex);
        startService(intent);
        // Clearing the view reference makes updateControls set the title from the service's
        // now-playing text.
        trackTitleView = null;
        // If the service is not bound yet, the play intent is also used to bind; otherwise the
        // controls refresh at once.
        if (!serviceBound) {
          bindPending = true;
          bindService(intent, playbackConnection, BIND_AUTO_CREATE);
        } else {
          updateControls();
        }
      }
    }
  }

  /**
   * Carries the service's current track and playback state into a new list before giving it to the
   * service.
   */
  void syncServicePlaylist(Playlist playlist) {
    if (audioService != null && playlist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        if (!servicePlaylist.sameAs(listPlaylist)) {
          // A service list that is neither the same as listPlaylist nor a match for the new list
          // is left alone, and the new list is not handed over.
          if (!servicePlaylist.matches(playlist)) {
            // A service list that neither is listPlaylist nor matches the new list is left alone.
            return;
          }
          // Keep the service's current track selected in the new list.
          int index = servicePlaylist.getCurrentIndex();
          // The service list's index is kept when its item is the same track the service is
          // playing; otherwise the current item is searched in the new list, first as an item and
          // then by URL, giving -1 when not found.
          if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = playlist.indexOf(currentItem);
              if (index == -1) {
                index = playlist.indexOf(currentItem.getUrl());
              }
            } else {
              index = -1;
            }
          }
          // An index of -1 or beyond the list leaves the new list's selection unchanged.
          if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
          }
        }
        playlist.setState(audioService.getState());
      }
      // Reached also when the service has no list yet, so a first list is always handed over.
      audioService.setPlaylist(playlist);
      audioService.prepare();
    }
  }

  /**
   * The view is looked up once and then reused from the field.
   */
  private void setTotalTime(String total) {
    if (timeTotal == null) {
      timeTotal = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotal != null) {
      timeTotal.setText(total);
    }
  }

  void setCurrentTime(String current) {
    if (timeCurrent == null) {
      timeCurrent = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrent != null) {
      timeCurrent.setText(current);
    }
  }

  final void setTrackTitle(String message) {
    // statusText is updated even when the view is missing, so saved state still holds the latest
    // title.
    statusText = message;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(message);
    }
  }

  final void expandPlaylist() {
    Intent intent = new Intent(
        "com.garvario.tamerhussni2016.Audio77520.PlaylistManager.action.EXPAND", 
        null,
        getApplicationContext(),
        Audio77520_PlaylistManager.class);
    // The list is built with id, source, order, repeat mode and owner, and published through
    // setCurrentPlaylist; the manager gets the array resource ids and file name, with
    // SAVE_AFTER_EXPANDING set.
    Playlist expandedList = new PlaylistExpander(Audio77520.this)
        .setId(PLAYLIST_ID)
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlayOrder(getPlayOrder())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName()).build();
    if (expandedList != null) {
      Audio77520_PlaylistManager.setCurrentPlaylist(expandedList);
      intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77520_track_files);
      intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77520_track_titles);
      intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77520_track_descriptions);
      intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77520_track_types);
      intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", SAVED_FILENAME);
      intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // The spinner stays until PlaylistManagerReceiver hides it after expansion or an expansion
      // error.
      showRefreshProgress();
    } else {
      // When no list is built, a toast reports it and the current list is shown again.
      Toast.makeText(
          Audio77520.this,
          R.string.unable_to_expand_playlist, 
          Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  /**
   * The stored preference wins, defaulting to OFF; an unknown stored name makes valueOf throw. The
   * list and service are consulted only when no preferences object is returned.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;
    SharedPreferences prefs = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (repeatMode == null) {
      if (listPlaylist != null) {
        repeatMode = listPlaylist.getRepeatMode();
      } else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      } else {
        repeatMode = RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  /**
   * Same lookup as getRepeatMode for the order, with SEQUENTIAL as the default.
   */
  final PlayOrder getPlayOrder() {
    PlayOrder playOrder = null;
    SharedPreferences prefs = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    }
    if (playOrder == null) {
      if (listPlaylist != null) {
        playOrder = listPlaylist.getPlayOrder();
      } else if (audioService != null) {
        playOrder = audioService.getPlayOrder();
      } else {
        playOrder = PlayOrder.SEQUENTIAL;
      }
    }
    return playOrder;
  }

  private void saveListPosition() {
    // Save the scrolling position from the first visible item
    // and the top offset of its view.
    int listIndex = getListView().getFirstVisiblePosition();
    // The top offset is taken from the first child view, or 0 when the list has no children.
    View topView = getListView().getChildAt(0);
    int listTop = (topView == null) ? 0 : topView.getTop();

    // Save the entry state.
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putInt(LIST_INDEX, listIndex);
        prefsEditor.putInt(LIST_TOP, listTop);
        if (listPlaylist != null) {
          // The playlist's state name and current index are stored only when a list exists.
          prefsEditor.putString(PLAYER_STATE, listPlaylist.getState().name());
          prefsEditor.putInt(CURRENT_TRACK, listPlaylist.getCurrentIndex());
        }
        prefsEditor.commit();
      }
    }
  }

  /**
   * True only when a service is bound and its list matches the one shown here; most UI updates
   * from the service are gated on it.
   */
  final boolean isPlaylistActive() {
    return audioService != null && listPlaylist != null
        && listPlaylist.matches(audioService.getPlaylist());
  }

  void stopTimeBlink() {
    // Does nothing until the current-time view has been found, so the ticker keeps running in that
    // case.
    if (progressTicker != null && timeCurrent != null) {
      progressTicker.stop();
      timeCurrent.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Prefers the service's now-playing text, unless it is empty or the no_track string, plus the
   * URL of a link item; otherwise uses the list's selected item; if still empty, names the app.
   */
  private Intent createShareIntent() {
    String text = "";

    if (audioService != null && audioService.hasTrack()) {
      String title = audioService.getNowPlayingText();
      if (title != null && title.length() > 0
          && !title.equals(getString(R.string.no_track))) {
        text = getString(R.string.listening_to, title);
      }
      AudioItem audioItem = audioService.getCurrentItem();
      if (audioItem != null) {
        if (audioItem.isLink()) {
          if (text.length() > 0) {
            text += " ";
          }
          text += audioItem.getUrl();
        }
      }
    } else if (listPlaylist != null && listPlaylist.getCurrentIndex() != -1) {
      text = getListeningText(listPlaylist.getCurrentItem());
    }

    if (text.length() == 0) {
      text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
    }

    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);

    return intent;
  }

  private void showRefreshProgress() {
    // Without the menu item yet, the request is remembered in progressWhenReady for
    // onCreateOptionsMenu.
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressWhenReady = false;
    } else {
      progressWhenReady = true;
    }
  }

  /**
   * Resets the seek bar to 0 and the current time to 0:00.
   */
  void resetProgress() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTime("0:00");
  }

  final void hideRefreshProgress() {
    if (refreshItem != null) {
      // Clearing the action view restores the normal refresh icon.
      refreshItem.setActionView(null); 
    }
    progressWhenReady = false;
  }

  final void updateControls() {
    // The seek bar is found again on each call and enabled only while the service plays this list.
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService != null && isPlaylistActive()) {
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int currentPosition = audioService.getPosition();
          // A position or duration of -1 is shown as 0:00.
          if (currentPosition != -1) {
            seekBar.setProgress(currentPosition);
            setCurrentTime(TimeFormatter.format(currentPosition));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int totalDuration = audioService.getDuration();
          if (totalDuration != -1) {
            setTotalTime(TimeFormatter.format(totalDuration));
          } else {
            setTotalTime("0:00");
          }
          if (audioService.isPlaying()) {
            // Progress updates continue through progressRunnable one second later, only while the
            // service is playing.
            seekBar.postDelayed(progressRunnable, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        // A new listener is set on each call and the buttons follow the service's playing state.
        seekBar.setOnSeekBarChangeListener(new SeekBarListenerLite(this));
        updatePlayPauseButtons(audioService.isPlaying());
      } else {
        seekBar.setEnabled(false);
      }
    }
  }

  final void savePlaylistFile() {
    Intent intent = new Intent(
        "com.garvario.tamerhussni2016.Audio77520.PlaylistManager.action.SAVE", 
        null,
        Audio77520.this,
        Audio77520_PlaylistManager.class);

    intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", SAVED_FILENAME);
    // The list is published through the manager before the SAVE intent is sent; the intent carries
    // only the file name.
    Audio77520_PlaylistManager.setCurrentPlaylist(listPlaylist);
    startService(intent);
  }

  void startTimeBlink() {
    if (progressTicker != null) {
      progressTicker.start();
    }
  }

  void updateModeIndicators() {
    updateShuffleIndicator(getPlayOrder());
    updateRepeatIndicator(getRepeatMode());
  }

  void startCacheSync() {
    // Any running load is cancelled first so only one task updates the activity at a time.
    if (loadTask != null) {
      loadTask.cancel(true);
    }
    loadTask = new AudioLoadTask();
    // The activity is set on the task before execute starts it.
    loadTask.activity = this;
    loadTask.execute();
  }
}
