/*
 * Shows one fixed set of audio tracks as a list with a player strip, and drives an AudioService
 * and an AudioCacheService by sending them intents and calling their bound instances. The playlist
 * is built here from resource arrays, or it is requested from Audio77519_PlaylistManager through
 * LOAD and EXPAND intents; the results come back as broadcasts, handled by
 * PlaylistManagerReceiver, which installs the playlist, syncs it into the player through
 * syncPlayerPlaylist and refreshes the list adapter. AudioServiceReceiver turns player broadcasts
 * into button, seek bar and title updates, but only while isPlayingPlaylist() holds. Play order
 * and repeat mode are stored in shared preferences and read back by getPlaylistMode and
 * getRepeatMode. Binding and the four receivers are set up in onStart and torn down in onStop, and
 * the list scroll position is written in onPause and read back in refreshListAdapter.
 */
package com.garvario.tamerhussni2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * The play, pause, prev, next, shuffle-box and repeat-box views registered in onCreate all send
 * their clicks to onClick below, which tells them apart by view id.
 */
public class Audio77519 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Both connections are passed to bindService in onStart and to unbindService in onStop, always
    * as a pair.
    */
   private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
   private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
   /**
    * Holds the display rotation read at the end of onCreate, and -1 until then.
    */
   private int rotation = -1;
   private View trackInfoView;
   static boolean firstRun = true;
   
   /**
    * Dialog id handled by onCreateDialog; dialogs 2 (track info) and 3 (fetching track info) use
    * bare numbers instead.
    */
   final static int ABOUT_DIALOG_ID = 0;
   
   /**
    * Scroll offset of the track-info dialog, taken from its scroll view in onSaveInstanceState and
    * read back in onCreate under "TrackInfoScrollY".
    */
   int trackInfoScrollY;
   /**
    * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.getThemeStyle, and it
    * is then used for the action bar style and the app title in share text.
    */
   int themeId = -1;
   /**
    * Static, so one instance serves every instance of this activity; only isHomeAsUpEnabled is
    * called on it here.
    */
   static private UpNavigationPolicy themer = new UpNavigationPolicy();
   /**
    * Refreshed from PodcastPreferences.getPlayerType on each onStart.
    */
   private PlayerType playerType = PlayerType.STREAM;
   /**
    * Both service references stay null until a connection supplies them, so the code here checks
    * them for null, directly or through isPlayingPlaylist, before calling into them.
    */
   AudioService audioService;
   AudioCacheService cacheService;
   /**
    * One toast is reused by showToast, so a new mode message replaces the text of the one on
    * screen instead of queuing another toast behind it.
    */
   private Toast statusToast = null;
   /**
    * onStart binds only when both serviceBound and serviceStartRequested are false; onStop clears
    * both after unbinding, so each start cycle binds at most once from onStart.
    */
   boolean serviceBound = false;
   private boolean serviceStartRequested = false;
   /**
    * Set in onRetainNonConfigurationInstance and cleared again in onPause.
    */
   private boolean retainingConfig;

   /**
    * These flags decide which context menu entries onCreateContextMenu adds and whether
    * onContextItemSelected acts on them; showShareAction decides whether the action bar share item
    * is kept.
    */
   private boolean showRingtoneItem = true;
   private boolean showNotificationItem = true;
   private boolean showAlarmItem = true;
   private boolean showShareItem = true;
   private boolean showShareAction = true;

   /**
    * Last text given to setTrackTitle. It is saved in instance state and compared with
    * R.string.no_track to decide whether a stopped player should blank the title.
    */
   String statusText;

   /**
    * Set in onCreateOptionsMenu only when needRefreshAction is true. Until then showProgress
    * records its request in refreshInProgress, and the menu code turns that request into the
    * spinner later.
    */
   private MenuItem refreshMenuItem;
   private boolean refreshInProgress;
   /**
    * playlistExpandable is true when the resource arrays describe a playlist that must be expanded
    * through the manager; needRefreshAction then keeps the refresh item in the menu.
    */
   private boolean playlistExpandable;
   private boolean needRefreshAction;
   /**
    * At most one cache sync task is kept: startCacheSync cancels the previous one before starting
    * a new one, and onStop cancels it and clears this field.
    */
   private CacheSyncTask playlistLoader; 
   AudioCacheStore pendingTask;

   /**
    * Created with the activity, so runnables posted from onPrepareDialog run on the UI thread
    * after the dialog preparation returns.
    */
   private final Handler handler = new Handler(); 
   /**
    * The task loading track info for dialog 3; onDestroy cancels it.
    */
   CurrentTask currentTask; 
   /**
    * The item whose details dialog 3 is loading. It is saved as "GettingTrackInfo", and a non-null
    * value restored in onCreate counts as pending track info.
    */
   AudioItem trackInfoItem;
   /**
    * List view state saved in onSaveInstanceState, picked up in onRestoreInstanceState and applied
    * once in onResume.
    */
   private Parcelable listState;
   
   /**********************************************
    * Data stored in Activity instance state  
    **********************************************/
   String trackInfoTitle;
   /**
    * Details shown by dialog 2; all are saved in and restored from instance state by
    * onSaveInstanceState and onCreate.
    */
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Cleared in onStop together with the service flags.
    */
   boolean didPowerControlPlaylist;
   boolean blinkVisible = false;
   /**
    * When true, the next refreshListAdapter call that has a list, a playlist and a bound service
    * may start track 0, and then clears it. onCreate sets it false.
    */
   boolean pendingSync;

   /**********************************************
    * Dialogs
    **********************************************/
   boolean showingTrackInfo;

   /**********************************************
    * UI
    **********************************************/
   private ImageButton playButton;
   /**
    * Play and pause buttons are looked up lazily, so updatePlayPauseButtons works before or
    * without the onCreate lookup.
    */
   private ImageButton pauseButton;
   
   /**
    * Added to each adapter position to form the playlist index in onListItemClick,
    * onCreateContextMenu and onContextItemSelected.
    */
   private int listOffset;
   /**
    * Cleared by playTrack and onStop so that the next setTrackTitle looks the view up again;
    * updateSeekBar also uses the null value to decide whether to set the title.
    */
   private TextView trackTitleView;
   /**
    * The time views are found lazily by setCurrentTime and setTotalTime. seekBar is looked up
    * again on every updateSeekBar call and cleared in onStop.
    */
   TextView currentTimeView;
   private TextView totalTimeView;
   SeekBar seekBar;
   
   /**
    * Its drawables are cleared in onDestroy.
    */
   private ImageView backgroundImage;
   /**
    * Started while the player is paused and stopped on Preparing, Playing and Stopped; after each
    * stop the receiver also sets currentTimeView visible again.
    */
   ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable2(this));
   
   /**********************************************
    * Broadcast receivers 
    **********************************************/
   private AudioServiceReceiver audioReceiver;
   /**
    * Each receiver is non-null only while it is registered: onStart creates and registers it when
    * null, and onStop unregisters it and sets it back to null.
    */
   private SetRingtoneReceiver ringtoneReceiver;
   private PlaylistManagerReceiver playlistReceiver;
   private AudioCacheServiceReceiver cacheReceiver;
   
   // Player data
   Playlist playlist;

   // Data for the seek bar runnable
   Runnable seekUpdater = new ProgressUpdater(this);
   
   /**
    * Translates AudioService broadcasts into player-strip updates. It holds its own reference to
    * the activity and reaches all UI through it.
    */
   private class AudioServiceReceiver extends BroadcastReceiver {
      final Audio77519 activity;
      
      public AudioServiceReceiver(Audio77519 audioActivity) {
         super();
         activity = audioActivity;
      }
      
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         
         // Messages are ignored unless this activity's playlist
         // is the one controlling playback.
         if (!activity.isPlayingPlaylist()) return;
         
         // The STATE extra must hold the name of a PlaybackState constant; valueOf throws for a
         // null or unknown name.
         if ("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED".equals(action)) {
            int playerType;
            String stateName = intent.getStringExtra("com.garvario.tamerhussni2016.extra.STATE");
            playerType = intent.getIntExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
            
            PlaybackState state = PlaybackState.valueOf(stateName);
            
            switch (state) {
   
            // A track is being prepared: the title comes from the service, the pause button is
            // shown, the ticker stops and the time and seek bar go back to zero.
            case Preparing:
               if (activity.audioService != null) {
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }
   
               // updatePlayPauseButtons(true) shows pause only when isPlayingPlaylist() holds,
               // which the early return above already guarantees here.
               activity.updatePlayPauseButtons(true);
   
               if (activity.progressTicker != null && activity.currentTimeView != null) {
                  activity.progressTicker.stop();               
                  if (activity.currentTimeView != null) activity.currentTimeView.setVisibility(View.VISIBLE);
               }
               
               if (activity.seekBar != null) activity.seekBar.setProgress(0);
               activity.setCurrentTime("0:00");
                
               break;
            case Playing:            
               // updateSeekBar reloads the duration and position and schedules the next
               // seekUpdater tick while the service is playing.
               activity.updateSeekBar();
               activity.updatePlayPauseButtons(true);
               
               if (activity.progressTicker != null && activity.currentTimeView != null) {
                  activity.progressTicker.stop();
                  activity.currentTimeView.setVisibility(View.VISIBLE);
               }
               
               break;
            case Paused:
               activity.updatePlayPauseButtons(false);
               
               // Paused is the one state that starts the ticker; the other three stop it.
               if (activity.progressTicker != null) {
                  activity.progressTicker.start();
               }
               
               break;
            
            case Stopped:
               // onStop sets seekBar to null, so it is looked up again before it is reset.
               if (activity.seekBar == null) {
                  activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
               }
               if (activity.seekBar != null) activity.seekBar.setProgress(0);
               activity.setCurrentTime("0:00");
               activity.updatePlayPauseButtons(false);
               if (activity.progressTicker != null && activity.currentTimeView != null) {
                  activity.progressTicker.stop();
                  activity.currentTimeView.setVisibility(View.VISIBLE);
               }
               // For example, a title showing a track name is blanked, while a title already
               // showing the no_track string is left as it is.
               if  (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track))) {
                  activity.setTrackTitle("");
               }
               
               break;
            }
            
            // Rows are redrawn after every state change so the list can show the new state of the
            // current track.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // The position is used both as seek bar progress and as input to
               // TimeFormatter.format, so it must be in the same units as the duration used for
               // setMax in updateSeekBar.
               int position = intent.getIntExtra("com.garvario.tamerhussni2016.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(position);
               activity.setCurrentTime(TimeFormatter.format(position));
            }
         }
         else if ("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.garvario.tamerhussni2016.extra.NOW_PLAYING_TEXT");
            // An empty or missing text is shown as no_track. A non-empty text is blanked instead
            // when the service reports Stopped and the title doesn't already read no_track,
            // matching the Stopped branch above.
            if (text == null || text.length() == 0) {
               text = activity.getString(R.string.no_track);
            }
            else {
               if ((activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) &&
                   (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track)))) {
                  text = "";
               }
            }
            activity.setTrackTitle(text);
         }
         else if ("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED".equals(action)) {
         }
         else if ("com.garvario.tamerhussni2016.broadcast.ERROR".equals(action)) {
            // A null message leaves the title unchanged.
            String errorMessage = intent.getStringExtra("com.garvario.tamerhussni2016.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }

   private class AudioCacheServiceReceiver extends BroadcastReceiver {
      Audio77519 activity;

      @Override
      public void onReceive(Context context, Intent intent) {
         Audio77519 activity = this.activity;
      }
   }

   private class SetRingtoneReceiver extends BroadcastReceiver {
      final Audio77519 activity;
      
      public SetRingtoneReceiver(Audio77519 audioActivity) {
         super();
         activity = audioActivity;
      }
      
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         
         if ("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
         }
         else if ("com.garvario.tamerhussni2016.SetRingtoneService.ERROR".equals(action)) {
         }
      }
   }
   
   /**
    * Receives the outcome of the LOAD, EXPAND and SAVE requests sent to Audio77519_PlaylistManager
    * and installs any playlist it has produced.
    */
   private class PlaylistManagerReceiver extends BroadcastReceiver {

      final Audio77519 activity;
      
      public PlaylistManagerReceiver(Audio77519 audioActivity) {
         super();
         activity = audioActivity;
      }
      
      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();

         if ("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // syncTargets is worked out before this.playlist is replaced. It compares
            // audioService.getPlaylist() with the old playlist.
            boolean syncTargets = false;
            
            if (activity.audioService != null) {
               if (activity.audioService.getPlaylist() == null 
                     || activity.audioService.getPlaylist().matches(activity.playlist)) {
                  syncTargets = true;
               }
            }
            // Both modes are read from preferences before the new playlist replaces this.playlist,
            // then applied to it, so the loaded list follows the user's stored choices.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            // The playlist is handed over through the manager's static getCurrentPlaylist, not
            // through intent extras; when it returns null nothing else in this branch runs.
            Playlist playlist = Audio77519_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
               activity.playlist = playlist;
               // The cache sync task is restarted for the new playlist before the playlist is
               // handed to the player.
               activity.startCacheSync();
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlayOrder(playOrder);
               
               // syncPlayerPlaylist may already give this playlist to the player; when syncTargets
               // was true it is set again below, and prepare() runs again.
               activity.syncPlayerPlaylist(activity.playlist);

               activity.refreshListAdapter(activity.getListView());
               
               // Update the player display
               activity.updateShuffleIndicator(activity.getPlaylistMode());
               activity.updateRepeatIndicator(activity.getRepeatMode());
               // The loaded playlist is written back through a SAVE request, which also sets it as
               // the manager's current playlist again.
               activity.savePlaylist();
               // syncTargets is true only when audioService was non-null above, so the calls below
               // have a service to use.
               if (syncTargets) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.prepare();
               }
               activity.updateSeekBar();
               // If the player was paused on this playlist, the ticker is started again, as in the
               // Paused branch of AudioServiceReceiver.
               if (activity.audioService != null) {
                  if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
                     if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                     }
                  }
               }
            }
         }
         else if ("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist to load, the playlist is built from the resource arrays
            // through an EXPAND request instead.
            activity.expandPlaylist();
         }
         else if ("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as PLAYLIST_LOADED, without savePlaylist and updateSeekBar here, since
            // expandPlaylist already asks the manager to save after expanding.
            boolean syncTargets = false;
            
            if (activity.audioService != null) {
               if (activity.audioService.getPlaylist() == null 
                     || activity.audioService.getPlaylist().matches(activity.playlist)) {
                  syncTargets = true;
               }
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
            Playlist playlist = Audio77519_PlaylistManager.getCurrentPlaylist();
            
            if (playlist != null) {
               activity.playlist = playlist;
               activity.startCacheSync();
               activity.playlist.setRepeatMode(repeatMode);
               activity.playlist.setPlayOrder(playOrder);
               
               activity.syncPlayerPlaylist(activity.playlist);
                  
               activity.refreshListAdapter(activity.getListView());
               
               // Update the player display
               activity.updateShuffleIndicator(activity.getPlaylistMode());
               activity.updateRepeatIndicator(activity.getRepeatMode());
               if (syncTargets) {
                  activity.audioService.setPlaylist(activity.playlist);
                  activity.audioService.prepare();
               }
            }
            // The spinner started by expandPlaylist is hidden even when no playlist came back.
            activity.hideProgress();
         }
         else if ("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Ignored
            ;
         }
         else if ("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The status extra must name a PlaylistStatus constant when present. Only
            // ERROR_EXPANDING hides the spinner; other statuses change nothing here.
            String statusStr = intent.getStringExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.STATUS");
            
            if (statusStr != null) {
               PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
               
               switch (status) {
               case ERROR_EXPANDING:
                  activity.hideProgress();
                  break;
               }
            }
         }
      }
   }
   
   /**
    * Builds share text for one item, always wrapped in R.string.listening_to. When the title is
    * empty, only the URL or an empty string is used; artist, album, year and the link URL are
    * added only after a non-empty title.
    */
   private String describeTrack(AudioItem item) {
      String description = "";
      if (item != null) {
         description = item.getTitle();
         // If getTitle() is empty the description is getUrl(), or empty when getUrl() is empty too.
         if (description == null || description.length() == 0) {
            description = item.getUrl();
            if (description != null && description.length() > 0) {
               description = item.getUrl();
            }
            else {
               description = "";
            }
         }
         else {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = (artist != null && artist.length() > 0);
            boolean hasAlbum = (album != null && album.length() > 0);
            boolean hasYear = (year != null && year.length() > 0);  
            
            // The details are appended in brackets, with commas only between values that are
            // present. For example, title "X", artist "A", no album and year "Y" gives "X (A, Y)".
            if (hasArtist || hasAlbum || hasYear) {
               // This is always true:
               // description.length() > 0
               description += " (";
               if (hasArtist) {
                  description += artist;
                  if (hasAlbum) {
                     description += ", " + album;
                  }
                  if (hasYear) {
                     description += ", " + year;
                  } 
               }
               else if (hasAlbum) {
                  description += album;
                  if (hasYear) {
                     description += ", " + year;
                  }
               }
               else if (hasYear) {
                  description += year;
               }
               description += ")";
            }
            
            // When isLink() is true, getUrl() is appended after a space.
            if (item.isLink()) {
               if (description.length() > 0) {
                  description += " ";
               }
               description += item.getUrl();
            }
         }
      }
      return getString(R.string.listening_to, description);
   }
   
   /**
    * Checks in order that external storage is mounted, a playlist exists, the index holds an item,
    * the item is not a live stream, and, for ringtones only, that the device has phone service.
    * The first failed check shows a long toast; when all pass, SetRingtoneService is started with
    * the item, the playlist folder and the type.
    */
   private void setAsRingtone(int position, int ringtoneType) {
      String storageState = Environment.getExternalStorageState();
      
      if (Environment.MEDIA_MOUNTED.equals(storageState)) {
         if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(position)) {
               item = playlist.getItem(position);
            }
            
            if (item == null) {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
            else {
               if (item.getSource().isLiveStream()) {
                  // getRingtoneTypeName throws for any type other than the three RingtoneManager
                  // constants, so only those may be passed into this method.
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
               }
               else {
                  // Only TYPE_RINGTONE needs phone service; notification and alarm sounds can
                  // still be set on devices whose phone type is PHONE_TYPE_NONE.
                  if (! hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  }
                  else {
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     
                     intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_ITEM", item);
                     intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                     intent.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                     
                     startService(intent);
                  }
               }
            }
         }
         else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the manager to load the saved playlist file; maxAge goes along as MAX_AGE_MILLISECS. The
    * answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAge) {
      Intent intent = new Intent("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.action.LOAD", null, this, Audio77519_PlaylistManager.class);
      intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", "Audio77519_playlist.json");
      intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(intent);
   }
   
   /**
    * The adapter is created on the first call and only has its playlist swapped on later calls.
    * The scroll position is then restored from the listIndex and listTop values written by
    * savePosition, both defaulting to 0. A null list skips everything, including the pendingSync
    * step.
    */
   private void refreshListAdapter(ListView list) {
      if (list != null) {
         if (getListAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77519);
            setListAdapter(adapter);
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter(); 
            if (adapter != null) adapter.setPlaylist(playlist);
         }
         
         SharedPreferences prefs = getPreferences(MODE_PRIVATE);
         if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);
            
            // The list view passed in is not the one used here; getListView() is scrolled instead.
            getListView().setSelectionFromTop(listIndex, listTop);
         }

         if (pendingSync && playlist != null && audioService != null) {
            boolean shouldStartPlaying = playlist.matches(audioService.getPlaylist());
            // Track 0 starts when isIdle() is true, or when isActive() is true and this playlist
            // doesn't match audioService.getPlaylist().
            if (audioService.isIdle() || (audioService.isActive() && ! shouldStartPlaying)) {
               playTrack(0);
            }
            // pendingSync is cleared only when playlist and audioService are both present, so
            // otherwise it waits for a later call.
            pendingSync = false;
         }
      }
   }
   
   /**
    * Any order other than SHUFFLE, including unexpected values, shows the shuffle-off drawable.
    */
   void updateShuffleIndicator(PlayOrder mode) {      
      ImageView shuffleSymbol = (ImageView) findViewById(R.id.indicator_shuffle);
      if (shuffleSymbol != null) {
         switch (mode) {
         case SEQUENTIAL:
            shuffleSymbol.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            shuffleSymbol.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            shuffleSymbol.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }
   }
   
   /**
    * Applies the order to this activity's playlist and to the player's playlist, stores it under
    * PLAYLIST_MODE for getPlaylistMode, and updates the indicator. Menu items pass a null message
    * and so change the mode silently; the indicator tap passes a toast text.
    */
   private void setPlaylistMode(PlayOrder newMode, String message) {

      if (playlist != null) {
         playlist.setPlayOrder(newMode);
         if (newMode == PlayOrder.SHUFFLE) {
            // Switching to SHUFFLE also calls shuffle() on this activity's playlist.
            playlist.shuffle();
         }
      }
      // The player's playlist is updated separately because it need not be the same list as
      // this.playlist.
      Playlist playerPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
      
      if (playerPlaylist != null) {
         playerPlaylist.setPlayOrder(newMode);
         if (newMode == PlayOrder.SHUFFLE) {
            // shuffle() is called on the player's list only when this.playlist is null or
            // playerPlaylist.hasSameOrder(playlist) is false.
            if (playlist == null || ! playerPlaylist.hasSameOrder(playlist)) {
               playerPlaylist.shuffle();
            }
         }
      }
      
      updateShuffleIndicator(newMode);
      
      SharedPreferences prefs = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", newMode.name());
            editor.commit();
         }
      }
      
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }
   
   /**
    * Any mode other than ONE_TRACK or ALL_TRACKS shows the repeat-off drawable.
    */
   void updateRepeatIndicator(RepeatMode newMode) {
      ImageView repeatSymbol = (ImageView) findViewById(R.id.indicator_repeat);
      if (repeatSymbol != null) {
         switch (newMode) {
         case OFF:
            repeatSymbol.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            repeatSymbol.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
            repeatSymbol.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
         default:
            repeatSymbol.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         }
      }
      
   }
   
   /**
    * The mode goes to the service itself rather than to the service's playlist, then to this
    * activity's playlist, and is stored under REPEAT_MODE for getRepeatMode.
    */
   private void setRepeatMode(RepeatMode newMode, String message) {
      // Pass repeat option through to service
      if (audioService != null) {
         audioService.setRepeatMode(newMode);
      }
      
      if (playlist != null) {
         playlist.setRepeatMode(newMode);
      }

      updateRepeatIndicator(newMode);

      SharedPreferences prefs = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", newMode.name());
            editor.commit();
         }
      }
      
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * Empty or null messages show nothing.
    */
   private void showToast(String message) {
      if (message != null && message.length() > 0) {
         if (statusToast == null) {
            statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         
         if (statusToast != null) {
            statusToast.setText(message);
            statusToast.show();
         }
      }
   }
   
   /**
    * Exactly one of play and pause is left visible. Pause is shown only when playing is true and
    * this activity's playlist is the player's; for example, a service playing some other playlist
    * still leaves the play button showing here.
    */
   private void updatePlayPauseButtons(boolean playing) {
      boolean showPauseButton = playing && isPlayingPlaylist();
      
      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (showPauseButton) {
            playButton.setVisibility(View.GONE);
         }
         else {
            playButton.setVisibility(View.VISIBLE);                  
         }      
      }
      
      if (pauseButton == null) {
         pauseButton = (ImageButton) findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (showPauseButton) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }        
      }
   }   

   /**
    * True only when the cache service is bound, the URI is non-empty and a file exists at
    * cacheService.getPath(uri).
    */
   boolean isCachedLocally(String uri) {
      return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
   }
      
   /**
    * Marks the index as current, then looks the item up through the list adapter, so an adapter
    * must already be set. The playlist is given to the service with auto-play off, and a play
    * intent carrying TRACK_INDEX starts the track. Without a bound service the same intent is used
    * for binding; otherwise the seek bar is refreshed at once.
    */
   void playTrack(int index) {
      if (playlist != null) {
         playlist.setCurrentIndex(index);
      }
      AudioItem item = (AudioItem) getListAdapter().getItem(index);
      
      if (item != null && audioService != null) {
         audioService.setPlaylist(playlist);
         audioService.prepare();
         audioService.setAutoPlay(false);
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", index);
         startService(intent);
         
         // Cleared so that the next setTrackTitle finds the title view again.
         trackTitleView = null;
         if (! serviceBound) {
            serviceStartRequested = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
         }
         else {
            updateSeekBar();
         }
      }
   }

   // Hands the given playlist to the player, keeping the player's current track when both lists match.
   private void syncPlayerPlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         // currentPlaylist is what the player holds now, and newPlaylist is what this activity
         // wants it to hold.
         Playlist currentPlaylist = audioService.getPlaylist(); 
         if (currentPlaylist != null) {
            // Nothing to match up when the player already uses this activity's playlist.
            if (! currentPlaylist.sameAs(playlist)) {
               // The player keeps its own list when its tracks differ from the new one.
               if (! currentPlaylist.matches(newPlaylist)) {
                  return;
               }
               // Find the player's current track in the new playlist.
               int j = currentPlaylist.getCurrentIndex();

               // The player's own index j is kept only if the item at j matches
               // audioService.getCurrentItem(). Otherwise the item is searched for in the new
               // playlist, first by the whole item and then by its getUrl() value.
               if (j == -1 || ! AudioItem.isSameTrack(currentPlaylist.getItem(j), audioService.getCurrentItem())) {
                  // For example, when the player's index 2 holds track A but the service is
                  // playing track B, and B sits at index 4 of the new playlist, j becomes 4; if B
                  // isn't found as an item, its URL is searched for next.
                  AudioItem currentItem = audioService.getCurrentItem();
                  if (currentItem != null) {
                     j = newPlaylist.indexOf(currentItem);
                     if (j == -1) {
                        j = newPlaylist.indexOf(currentItem.getUrl());
                     }
                  }
                  else {
                     // With no item from audioService.getCurrentItem(), j stays -1. The
                     // newPlaylist.isValidIndex(j) check below then leaves the new playlist's
                     // index untouched.
                     j = -1;
                  }
               }
               if (newPlaylist.isValidIndex(j)) {
                  // Only set the index to j if there is really an item
                  // at j in the new playlist to use as the current item. 
                  newPlaylist.setCurrentIndex(j);
               }
            }
            // This takes the playback state from audioService.getState() whether or not the index
            // was matched. When the lists differ in tracks, the method returns earlier and the
            // player keeps its list.
            newPlaylist.setState(audioService.getState());
         }
         // Reached when audioService.getPlaylist() is null or the lists match. The new playlist
         // replaces the player's list, followed by audioService.prepare().
         audioService.setPlaylist(newPlaylist);
         audioService.prepare();
      }
   }
   
   /**
    * Looks the total-time view up lazily; without the view the text is dropped.
    */
   private void setTotalTime(String newTime) {
      if (totalTimeView == null) {
         totalTimeView = (TextView) findViewById(R.id.time_total);
      }
      if (totalTimeView != null) totalTimeView.setText(newTime);
   }

   /**
    * Maps the three RingtoneManager types to their display names and throws
    * IllegalArgumentException for any other value.
    */
   private String getRingtoneTypeName(int ringtoneType) {
      String typeName = null;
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
         throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      return typeName;
   }
   
   /**
    * Looks the current-time view up lazily; without the view the text is dropped.
    */
   void setCurrentTime(String newTime) {
      if (currentTimeView == null) {
         currentTimeView = (TextView) findViewById(R.id.time_current);
      }
      if (currentTimeView != null) currentTimeView.setText(newTime);
   }
   
   /**
    * statusText is updated even when the view is missing, so saved state and the no_track
    * comparisons still see the latest title.
    */
   final void setTrackTitle(String title) {
      statusText = title;
      if (trackTitleView == null) {
         trackTitleView = (TextView) findViewById(R.id.track_title);
      }
      if (trackTitleView != null) trackTitleView.setText(title);
   }
    
   /**
    * The playlist built here gets no tracks from setTracks; it only carries id, source, modes and
    * owner, and becomes the manager's current playlist. The resource array ids travel in the
    * EXPAND intent instead, with the file name and a request to save afterwards. The spinner runs
    * until PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING arrives. If build() returns null, a
    * toast is shown and the list is refreshed with whatever playlist is already set.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio77519_PlaylistManager.class);
      
      Playlist playlist = 
         new PlaylistExpander(this)
            .setId("Audio77519/playlist_511355_499528_77519")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();

      if (playlist != null) {
         Audio77519_PlaylistManager.setCurrentPlaylist(playlist);
         intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77519_track_files);
         intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77519_track_titles);
         intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77519_track_descriptions);
         intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77519_track_types);
         
         intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", "Audio77519_playlist.json");
         intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showProgress();
      }
      else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshListAdapter(getListView());
      }
   }
   
   /**
    * The stored REPEAT_MODE, defaulting to OFF, wins over the playlist and the service. The
    * fallbacks below run only if getSharedPreferences returned null, because valueOf throws rather
    * than returning null; a stored name that is not a RepeatMode constant throws
    * IllegalArgumentException.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode repeatMode = null;
      
      SharedPreferences activityPrefs = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
      if (activityPrefs != null) {
         String strValue = activityPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
         repeatMode = RepeatMode.valueOf(strValue);
      }
      
      if (repeatMode == null) {
         if (playlist != null) {
            repeatMode = playlist.getRepeatMode();
         }
         else if (audioService != null) {
            repeatMode = audioService.getRepeatMode();
         }
         else {
            repeatMode = RepeatMode.OFF;
         }
      }
      
      return repeatMode;
   }
   
   /**
    * Works like getRepeatMode: the stored PLAYLIST_MODE, defaulting to SEQUENTIAL, wins. The
    * playlist, service and SEQUENTIAL fallbacks are reached only if getSharedPreferences returned
    * null.
    */
   final PlayOrder getPlaylistMode() {
      PlayOrder playlistMode = null;
      
      SharedPreferences activityPrefs = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", MODE_PRIVATE);
      if (activityPrefs != null) {
         String strValue = activityPrefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
         playlistMode = PlayOrder.valueOf(strValue);
      }
      
      if (playlistMode == null) {
         if (this.playlist != null) {
            playlistMode = this.playlist.getPlayOrder();
         }
         else if (this.audioService != null) {
            playlistMode = this.audioService.getPlayOrder();
         }
         else {
            playlistMode = PlayOrder.SEQUENTIAL;
         }
      }
      
      return playlistMode;
   }
   
   /**
    * Saves the first visible row and the pixel offset of its top edge, 0 when the list has no
    * children, so setSelectionFromTop in refreshListAdapter can return to the same spot. The
    * playlist's state and current index are added when a playlist exists. commit() writes
    * synchronously.
    */
   private void savePosition() {
      // Save the list position and the current track
      int listIndex = getListView().getFirstVisiblePosition();
      
      View aView = getListView().getChildAt(0);
      int listTop = (aView == null) ? 0 : aView.getTop();
      
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
         SharedPreferences.Editor editor = prefs.edit();
         
         if (editor != null) {
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", listTop);
            if (playlist != null) {
               editor.putString("playerState", playlist.getState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }
   
   /**
    * True only when the service is bound and reports a playlist that this activity's playlist
    * matches. Every player broadcast and every play/pause decision in this class depends on it.
    */
   final boolean isPlayingPlaylist() {
      return audioService != null &&
             playlist != null &&
             playlist.matches(audioService.getPlaylist());
   }   
   
   /**
    * Defaults to true, so a missing TelephonyManager counts as having phone service; only
    * PHONE_TYPE_NONE gives false.
    */
   private boolean hasPhoneService() {
      boolean result = true;
      TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
      
      if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
         result = false;
      }
      
      return result;
   }
   
   /**
    * The text comes from the first source that gives one: the service's now-playing text, unless
    * it is empty or no_track, plus the URL of a link item; otherwise describeTrack of this
    * playlist's current item when an index is set. An empty result falls back to listening_to with
    * the app title.
    */
   private Intent createShareIntent() {
      String shareItem = "";
      if (audioService != null && audioService.hasTrack()) {
         String title = audioService.getNowPlayingText();
         if (title != null 
               && title.length() > 0
               && ! title.equals(getString(R.string.no_track))) {
            shareItem = getString(R.string.listening_to, title);
         }
         
         AudioItem item = audioService.getCurrentItem();
         if (item != null) {
            if (item.isLink()) {
               if (shareItem.length() > 0) shareItem += " ";
               shareItem += item.getUrl();
            }
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1) {
         shareItem = describeTrack(playlist.getCurrentItem());
      }

      if (shareItem.length() == 0) {
         shareItem = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
      }
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/plain");
      sendIntent.putExtra(Intent.EXTRA_TEXT, shareItem);
      
      return sendIntent;
   }

   /*******************************************
    * Refresh animation methods
    *******************************************/
   private void showProgress() {
      // Before the options menu exists there is no item to animate, so the request is kept in
      // refreshInProgress and acted on by onCreateOptionsMenu.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshInProgress = false;
      }
      else {
         refreshInProgress = true;
      }
   }
   
   /**
    * Clears both the spinner and any request still waiting for the menu.
    */
   final void hideProgress() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      refreshInProgress = false;
   }
   
   /**
    * Finds the seek bar again on each call and enables it only while this activity's playlist is
    * the player's. The maximum is the track duration; a position or duration of -1 is shown as
    * 0:00. While the service is playing, seekUpdater is posted 1000 ms later. A new
    * SeekBarListener is attached on each enabled call.
    */
   final void updateSeekBar() {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      
      if (seekBar != null) {
         if ((audioService != null) && isPlayingPlaylist()) {
            seekBar.setEnabled(true);

            if (audioService.hasTrack()) {
               seekBar.setMax(audioService.getDuration());
               if (trackTitleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int position = audioService.getPosition();
               if (position != -1) {
                  seekBar.setProgress(position);
                  setCurrentTime(TimeFormatter.format(position));
               }
               else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
               
               int total = audioService.getDuration();
               if (total != -1) {
                  setTotalTime(TimeFormatter.format(total));
               }
               else {
                  setTotalTime("0:00");
               }

               if (audioService.isPlaying()) {
                  // While audioService.isPlaying() is true, seekUpdater is posted 1000 ms later to keep
                  // the bar moving.
                  seekBar.postDelayed(seekUpdater, 1000);
               }
            }
            else {
               seekBar.setProgress(0);
            }
            
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else {
            seekBar.setEnabled(false);
         }
      }
   }
   
   /**
    * The playlist is handed to the manager through its static setCurrentPlaylist before the SAVE
    * request is sent; the file name matches the one read by loadPlaylist.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.action.SAVE", null, this, Audio77519_PlaylistManager.class);
      intent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", "Audio77519_playlist.json");
      Audio77519_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }
   
   /**
    * Cancels any running sync before starting a fresh one, so at most one task works on the
    * playlist at a time.
    */
   void startCacheSync() {
      if (playlistLoader != null) playlistLoader.cancel(true);
      playlistLoader = new CacheSyncTask();
      playlistLoader.activity = this;
      playlistLoader.execute();
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      super.onActivityResult(requestCode, resultCode, intent);
   }
   
   @Override
   public void onBackPressed() {
      // The dispatcher is told first, then the default back handling finishes the activity.
      ActivityDispatcher.onBackPressed(this);
      super.onBackPressed();
   }

   // From class OnClickListener
   @Override   
   public void onClick(View view) {
      if (view != null) {
         int id = view.getId();
         
         // Play gives this playlist to the service and asks it to play the current index, or 0
         // when there is no playlist.
         if (id == R.id.play) {

            if (audioService != null) {
               audioService.setPlaylist(playlist);
               audioService.prepare();
               Intent intent = 
                  new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
               intent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
               startService(intent);
            }
         }
         else if (id == R.id.pause) {

            if (audioService != null) {
               Intent intent = 
                  new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         else if (id == R.id.stop) {

            if (audioService != null) {
               Intent intent = 
                  new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
         }
         else if (id == R.id.prev) {
            // When the player owns this playlist, prev and next go to the service. Otherwise only
            // this playlist's current index moves, no playback starts, and the list is redrawn to
            // show the new position.
            if (isPlayingPlaylist()) {
               Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
               startService(intent);
            }
            else {
               if (playlist != null) {
                  playlist.previous();
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         }
         else if (id == R.id.next) {
            if (isPlayingPlaylist()) {
               Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
               startService(intent);
            }
            else {
               if (playlist != null) {
                  playlist.advance(TrackChangeReason.MANUAL);
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         }
         else if (id == R.id.indicator_shuffle_box) {
            // Toggles based on the stored mode from getPlaylistMode, not on the playlist's own
            // order.
            PlayOrder newMode = PlayOrder.SHUFFLE;
            
            if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
               setPlaylistMode(newMode, getString(R.string.audio_shuffle_is_on));
            }
            else {
               newMode = PlayOrder.SEQUENTIAL;
               setPlaylistMode(newMode, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat_box) {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each step.
            RepeatMode repeatMode = getRepeatMode();
            String message = null;
            
            switch (repeatMode) {
            case OFF:
               message = getString(R.string.repeating_current_song);
               repeatMode = RepeatMode.ONE_TRACK;
               setRepeatMode(repeatMode, message);
               break;
               
            case ONE_TRACK:
               message = getString(R.string.repeating_all_songs);
               repeatMode = RepeatMode.ALL_TRACKS;
               setRepeatMode(repeatMode, message);
               break;
               
            case ALL_TRACKS:
               message = getString(R.string.repeat_is_off);
               repeatMode = RepeatMode.OFF;
               setRepeatMode(repeatMode, message);
               break;
            }
         }
      }
   }
   
   /**
    * onCreateContextMenu uses the row's adapter position as each menu item's id and the group to
    * pick the action, so the position comes from getItemId and the action from getGroupId. An id
    * of -1 is left to the default handling.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean displayed = true;
      int position = item.getItemId();
      
      if (position != -1) {
         // The same offset is added here as in onCreateContextMenu, so both look at the same
         // playlist item.
         position += listOffset; 
         
         switch (item.getGroupId()) {
            
         case 1:
            // The show flags are checked again, so an action whose flag is off does nothing even
            // if its menu item is selected.
            if (showRingtoneItem) setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
            break;
            
         case 2:
            if (showNotificationItem) setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            break;
            
         case 3:
            if (showAlarmItem)  setAsRingtone(position, RingtoneManager.TYPE_ALARM);
            break;

         case 4:
            // Shares one row's description instead of the now-playing text used by
            // createShareIntent.
            if (showShareItem) {
               Intent sendIntent = null;
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(position);
                  if (audioItem != null) {
                     String shareItem = describeTrack(audioItem);
                     if (shareItem.length() == 0) {
                        shareItem = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                     }
                     sendIntent = new Intent(Intent.ACTION_SEND);
                     sendIntent.setType("text/plain");
                     sendIntent.putExtra(Intent.EXTRA_TEXT, shareItem);
                  }
                  else {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               
               if (sendIntent != null) {
                  startActivity(sendIntent);
               }
            }
            break;
            
         case 6: // track info
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  audioItem.getSource().isLiveStream();
                  // Remembering the item is what lets onPrepareDialog for dialog 3 start the
                  // matching loader task.
                  trackInfoItem = audioItem;
                  showDialog(3);
               }
            }
            break;
            
         // Download-and-play and plain download accept only cacheable items that are not live
         // streams. The bound cache service is called directly; without it, a DOWNLOAD intent
         // starts the service, with AUTOPLAY true here and false for the plain download.
         case 11: // download and play
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null && audioItem.isCacheable() && ! audioItem.getSource().isLiveStream()) {
                  
                  if (cacheService != null) {
                     cacheService.downloadFile(audioItem.getUrl(), false, true);
                  }
                  else {
                     Intent intent = new Intent("com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", null, 
                           getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", audioItem.getUrl());
                     intent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", true);
                     startService(intent);
                  }
               }
            }
            
            break;
            
         case 12: // download
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null && audioItem.isCacheable() && ! audioItem.getSource().isLiveStream()) {
                  
                  if (cacheService != null) {
                     cacheService.downloadFile(audioItem.getUrl(), false, false);
                  }
                  else {
                     Intent intent = new Intent("com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", null, 
                           getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", audioItem.getUrl());
                     intent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
                     startService(intent);
                  }
               }
            }
            
            break;
            
         // Cancelling a download needs the bound cache service; there is no intent fallback.
         case 13:
            if (playlist != null && cacheService != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  cacheService.cancelDownload(audioItem.getUrl());
               }
            }
            
            break;
            
         case 14: // Play
            playTrack(position);
            break;
            
         case 15: // Play
            playTrack(position);
            break;
            
         // Pause and stop act only when the row is the current track of this playlist and the
         // player holds this playlist; other rows are ignored.
         case 16: // Pause
            if (audioService != null && playlist != null) {
               if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                  audioService.prepare();
                  audioService.setAutoPlay(false);
                  Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                  startService(intent);
               }
            }
            break;
            
         case 17: // Stop
            if (audioService != null && playlist != null) {
               if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                  audioService.prepare();
                  audioService.setAutoPlay(false);
                  Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(intent);
               }
            }
            break;
            
         // Rewinds a row to its start. For the player's current track of this playlist, the
         // service seeks to 0 and the cached position is reset. For any other row only the cached
         // position is reset, which needs the cache service. The list is redrawn only when one of
         // these happened.
         case 18:
            if (audioService != null && playlist != null) {
               boolean listNeedsUpdating = false;
               
               if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                  audioService.prepare();
                  audioService.setAutoPlay(false);
                  audioService.seekTo(0);
                  listNeedsUpdating = true;
                  if (cacheService != null) {
                     cacheService.setItemPosition(playlist.getItemKey(position), 0);
                  }
               }
               else if (cacheService != null) {
                  cacheService.setItemPosition(playlist.getItemKey(position), 0);
                  listNeedsUpdating = true;
               }
               
               if (listNeedsUpdating) {
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
            
         // Deleting a saved file uses the bound cache service when it exists, otherwise a DELETE
         // intent with the item URL.
         case 19: // delete saved
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  
                  if (cacheService != null) {
                     cacheService.deleteItem(audioItem.getUrl());
                  }
                  else {
                     Intent intent = new Intent("com.garvario.tamerhussni2016.AudioCache.action.DELETE", null, 
                           getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", audioItem.getUrl());
                     startService(intent);
                  }
               }
            }
            
            break;
            
         default:
            displayed = super.onContextItemSelected(item);
            break;
         }
      }
      else {
         displayed = super.onContextItemSelected(item);
      }
      
      return displayed;
   }

   // From the Activity class
   @Override
   public void onCreate(Bundle savedInstanceState) {
      // Sets up the view, player strip and listeners, the theme, the context menu, the background
      // and the restored state, then decides where the playlist comes from. A list adapter exists
      // only once a playlist has been installed, either here for a non-expandable playlist or
      // later from a manager broadcast.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);
      boolean trackInfoPending = false;
      
      ViewStub playerStrip = (ViewStub) findViewById(R.id.music_controls);
      if (playerStrip != null) {
         playerStrip.setLayoutResource(R.layout.music_controls);
         // setInflatedId with View.NO_ID (-1) lets the inflated layout keep its own id.
         playerStrip.setInflatedId(-1);
         
         View stripView = playerStrip.inflate();
         if (stripView == null) {
            playerStrip.setVisibility(View.GONE);
         }
         else {
            TextView trackTitle = (TextView) stripView.findViewById(R.id.track_title);
            
            if (trackTitle != null) {
               int textColor;
               try {
                  // If Color.parseColor throws IllegalArgumentException, the title keeps its layout
                  // color.
                  textColor = Color.parseColor("#bebebe");
                  trackTitle.setTextColor(textColor);
               }
               catch (IllegalArgumentException ex) {
                  ; // Just leave the text color as is.
               }
            }
         }
      }
      
      // Each control is optional in the layout; missing views just get no listener.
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
      
      ImageButton prevBtn = (ImageButton) findViewById(R.id.prev);
      if (prevBtn != null) {
         prevBtn.setOnClickListener(this);
      }
      
      ImageButton nextBtn = (ImageButton) findViewById(R.id.next);
      if (nextBtn != null) {
         nextBtn.setOnClickListener(this);
      }
      
      View shuffleBox = findViewById(R.id.indicator_shuffle_box);
      if (shuffleBox != null) {
         shuffleBox.setOnClickListener(this);
      }
      
      View repeatBox = findViewById(R.id.indicator_repeat_box);
      if (repeatBox != null) {
         repeatBox.setOnClickListener(this);
      }


      // themeId is only resolved when still -1, so it is set once per instance.
      if (themeId == -1) {
         themeId = ActionBarHelper.getThemeStyle((Context) this);
      }

      ActionBar actionBar = getSupportActionBar();
      
      if (actionBar != null) {
         ActionBarHelper.configure(actionBar, false, themer.isHomeAsUpEnabled(this, 
               "classic"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }

      ListView lv = getListView();
      // Registering the list is what makes a long press call onCreateContextMenu.
      registerForContextMenu(lv);
      
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.load(backgroundImage, 
                            getResources(), 
             R.drawable.audio77519_background_image);
      }
      
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         // Track info counts as pending if the dialog was showing or an item was still being
         // fetched; that makes the playlist load below use a max age of 0.
         trackInfoPending = showingTrackInfo;
         
         trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
         if (trackInfoItem != null) {
            trackInfoPending = true;
         }
         
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         
         statusText = savedInstanceState.getString("StatusText");
         // Calling setTrackTitle puts the restored text into the view as well as into statusText.
         if (statusText != null) setTrackTitle(statusText);
         
         refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      
      pendingSync = false;
      // The playlist is built here only when the manager reports false from
      // isLoadingOrExpanding(). Otherwise the manager's state is used, and a running operation is
      // shown with the spinner.
      if (! Audio77519_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistExpandable = 
            Playlist.isExpandable(this, R.array.Audio77519_track_types, R.array.Audio77519_track_files);
         
         if (playlistExpandable) {
            needRefreshAction = true;
            // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; 0 is passed while track info is
            // pending.
            loadPlaylist((showingTrackInfo || trackInfoPending) ? 0L : 24 * 60 * 60 * 1000);
         }
         else {
            // A non-expandable playlist is built at once from the four resource arrays, with the
            // stored modes, and shown straight away.
            playlist = 
               new PlaylistExpander(this)
                  .setId("Audio77519/playlist_511355_499528_77519")
                  .setTracks(this, R.array.Audio77519_track_files, 
                              R.array.Audio77519_track_titles,
                              R.array.Audio77519_track_descriptions,
                              R.array.Audio77519_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlayOrder(getPlaylistMode())
                  .setRepeatMode(getRepeatMode())
                  .setOwner(getClass().getName())
                  .build();
            refreshListAdapter(lv);
         }
      }
      else {
         // While the manager is busy, a fresh start works out playlistExpandable again, while a
         // recreated activity keeps the values restored above. The spinner is shown only for an
         // expansion, not for a load.
         if (savedInstanceState == null) {
            playlistExpandable = 
               Playlist.isExpandable(this, R.array.Audio77519_track_types, R.array.Audio77519_track_files);
            needRefreshAction = playlistExpandable;
         }

         if (Audio77519_PlaylistManager.isExpanding(this)) {
            showProgress();
         }
      }
      
      // The hardware volume keys adjust the music stream while this activity is in front.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      ActivityDispatcher.onCreate(this, 
            (LinearLayout) findViewById(R.id.contentLayout));
      ActivityHelper.init(this);
      
      Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      if (display != null) {
         rotation = display.getRotation();
      }
   }
   
   // Build the context menu for a long-clicked list item.
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
      
      int position = info.position;
      position += listOffset;
      
      if (playlist != null && playlist.isValidIndex(position)) {
         AudioItem audioItem = playlist.getItem(position);
         
         if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
               
         if (showRingtoneItem && hasPhoneService()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);            
         }
         
         if (showNotificationItem) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);            
         }
            
         if (showAlarmItem)  {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
         }
            
         if (showShareItem) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }
   
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog = null;
      final Audio77519 activity = this;
      
      switch(id) {
      case ABOUT_DIALOG_ID:
         dialog = AboutDialogFactory.createAboutDialog(activity);
         break;
         
      case 2: // track info
         // The inflated view is kept in a field because onPrepareDialog fills its rows each time
         // dialog 2 is shown.
         trackInfoView = LayoutInflater.from(activity)
                                       .inflate(R.layout.audio_track_info, null);
         
         dialog = new AlertDialog.Builder(this)
             .setTitle(R.string.track_info_dialog_title)
             .setView(trackInfoView)
             .setPositiveButton(android.R.string.ok, new ClickClearFlagListener(this))
             .setOnCancelListener(new DismissClearFlagListener(this))
             .create();
         break;
         
      case 3: // getting track info
         ProgressDialog getInfoDialog = new ProgressDialog(this);
         dialog = getInfoDialog;
         
         getInfoDialog.setMessage(getString(R.string.getting_track_info));
         getInfoDialog.setIndeterminate(true);
         getInfoDialog.setOnCancelListener(new CancelTaskListener(activity));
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
      if (showShareAction) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
            if (provider != null) {
               provider.setShareHistoryFileName("share_history.xml");
               provider.setShareIntent(createShareIntent());
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }
      inflater.inflate(R.menu.default_options_menu, menu);
      
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (refreshInProgress) {
            showProgress();
         }
      }
      else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }
      
      return super.onCreateOptionsMenu(menu);
   }
   
   @Override
   protected void onDestroy() {
      ActivityDispatcher.onDestroy(this);
      super.onDestroy();

      AudioService stopper = audioService;
      
      if (currentTask != null) {
         currentTask.cancel(true);
         currentTask = null;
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
      int index = position + listOffset;
      
      if (index >= 0) {
         playTrack(index);
      }
      super.onListItemClick(l, v, position, id);
   }
   
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean handled = true;
      
      switch (item.getItemId()) {
      case R.id.stop:
         if (audioService != null) {
            Intent intent = 
               new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
         }
         break;
         
      case R.id.refresh:
         savePosition();
         expandPlaylist();
         break;

      case R.id.share:
         startActivity(createShareIntent());
         break;
         
      case R.id.shuffle_mode_on:
         setPlaylistMode(PlayOrder.SHUFFLE, null);
         handled = false;
         break;
         
      case R.id.shuffle_mode_off:
         setPlaylistMode(PlayOrder.SEQUENTIAL, null);
         handled = false;
         break;
         
      case R.id.repeat_mode_off:
         if (playlist != null) {
            setRepeatMode(RepeatMode.OFF, null);
         }
         else {
            handled = false;
         }
         break;
         
      case R.id.repeat_mode_single:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
         }
         else {
            handled = false;
         }
         break;
         
      case R.id.repeat_mode_all:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
         }
         else {
            handled = false;
         }
          
         break;
         
      case R.id.goto_current_track:
         if (playlist != null) {
            AudioService service = audioService;
         }
         // The no_current_track toast is shown whether or not a playlist exists.
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         break;
         
      default:
         handled = false;
         break;
      }
      
      return 
         handled || 
         ActionBarHelper.handleOptionsItem(this, item) ||
         super.onOptionsItemSelected(item);
   }
   
   @Override
   protected void onPause() {
      ActivityDispatcher.onPause(this);
      super.onPause();
      
      // The list position is saved on every pause, so refreshListAdapter has a recent value to
      // restore.
      savePosition();
      retainingConfig = false;
   }
   
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      
      if (id == 2) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
            
            if (textView != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
               textView.setText(trackInfoTitle);
               }
               else {
                  textView.setText(getString(R.string.track_has_no_title));
               }
            }

            // ARTIST "ROW"
            View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
            View artistView = trackInfoView.findViewById(R.id.artist_line);
            TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (artistHeadingView != null) artistHeadingView.setVisibility(View.VISIBLE);
               if (artistView != null) artistView.setVisibility(View.VISIBLE);
               if (artistTextView != null) {
                  artistTextView.setText(trackInfoArtist);
                  artistTextView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (artistHeadingView != null) artistHeadingView.setVisibility(View.GONE);
               if (artistView != null) artistView.setVisibility(View.GONE);
               if (artistTextView != null) artistTextView.setVisibility(View.GONE);
            }
            
            // ALBUM "ROW"
            View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
            View albumView = trackInfoView.findViewById(R.id.album_line);
            TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (albumHeadingView != null) albumHeadingView.setVisibility(View.VISIBLE);
               if (albumView != null) albumView.setVisibility(View.VISIBLE);
               if (albumTextView != null) {
                  albumTextView.setText(trackInfoAlbum);
                  albumTextView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (albumHeadingView != null) albumHeadingView.setVisibility(View.GONE);
               if (albumView != null) albumView.setVisibility(View.GONE);
               if (albumTextView != null) albumTextView.setVisibility(View.GONE);
            }
            
            // YEAR "ROW"
            View dateHeadingView = trackInfoView.findViewById(R.id.year_heading);
            View dateView = trackInfoView.findViewById(R.id.year_line);
            TextView dateTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (dateHeadingView != null) dateHeadingView.setVisibility(View.VISIBLE);
               if (dateView != null) dateView.setVisibility(View.VISIBLE);
               if (dateTextView != null) {
                  dateTextView.setText(trackInfoYear);
                  dateTextView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (dateHeadingView != null) dateHeadingView.setVisibility(View.GONE);
               if (dateView != null) dateView.setVisibility(View.GONE);
               if (dateTextView != null) dateTextView.setVisibility(View.GONE);
            }
            
            // SHOUTCAST "ROW"
            View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastView = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.VISIBLE);
               if (shoutcastView != null) shoutcastView.setVisibility(View.VISIBLE);
               if (shoutcastTextView != null) {
                  shoutcastTextView.setText(trackInfoShoutcast);
                  shoutcastTextView.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (shoutcastHeadingView != null) shoutcastHeadingView.setVisibility(View.GONE);
               if (shoutcastView != null) shoutcastView.setVisibility(View.GONE);
               if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
            }

            // DESCRIPTION "ROW"
            View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
            View descriptionView = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.VISIBLE);
               if (descriptionView != null) descriptionView.setVisibility(View.VISIBLE);
               if (descriptionTextView != null) {
                  descriptionTextView.setText(trackInfoDescription);
                  descriptionTextView.setVisibility(View.VISIBLE);
                  
                  ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // Posted rather than run directly, so the scroll runs later on the UI thread
                     // instead of during preparation.
                     scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                  }
               }
            }
            else {
               if (descriptionHeadingView != null) descriptionHeadingView.setVisibility(View.GONE);
               if (descriptionView != null) descriptionView.setVisibility(View.GONE);
               if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
            }
         }
      }
      else if (id == 3) {
         
         AudioItem item = trackInfoItem;
         
         if (item != null) {
            // Live streams are queried by URL through ItemInfoTask with a ShoutcastInfoCallbackB;
            // other items use a TrackInfoCallback with MetadataLoader or NetworkLoadTask.
            if (item.getSource().isLiveStream()) {
                   trackInfoItem = item;
                   ShoutcastInfoCallbackB callback = new ShoutcastInfoCallbackB(this, item);
                   currentTask = new ItemInfoTask(callback);
                   ((ItemInfoTask) currentTask).execute(item.getUrl());
            }
            else {
                  trackInfoItem = item;
                  TrackInfoCallback callback = new TrackInfoCallback(this, item);
            
                  // Files bundled in the assets are read directly;
                  // anything else is loaded over the network.
                  if (item.isAsset()) {
                     // Files bundled in the assets are opened relative to the playlist's getFolder()
                     // folder when that folder is non-empty. For example, "dir" and "a.mp3" give
                     // "dir/a.mp3".
                     currentTask = new MetadataLoader(callback);
                     try {
                        String filename = item.getUrl();
                        String baseDir = (playlist != null) ? playlist.getFolder() : null;
                        
                        if (baseDir != null && ! "".equals(baseDir)) {
                           filename = baseDir + "/" + filename;
                        }
                        
                        ((MetadataLoader) currentTask).execute(
                              new AssetFileDescriptor[] { getAssets().openFd(filename) });
                     } catch (IOException ex) {
                        // If the asset can't be opened, the task and item are dropped and
                        // ShowTrackInfoRunnable is posted for the item instead.
                        ex.printStackTrace();
                        currentTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                           handler.post(new ShowTrackInfoRunnable(this, item));
                        }
                     }
                  }
                  else {
                     currentTask = new NetworkLoadTask(callback);
                     ((NetworkLoadTask) currentTask).execute(item.getUrl());
                  }
               }
         }
         else {
            if (handler != null) {
               // With no item to look up, an error runnable is posted instead of starting a task.
               handler.post(new ShowTrackInfoErrorRunnable(this));
            }
         }
      }
   }
   
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
      
      if (modeItem != null) {
         SubMenu modeMenu = modeItem.getSubMenu();
         
         if (modeMenu != null) {
            MenuItem menuItem = modeMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL
                  ? R.id.shuffle_mode_off
                  : R.id.shuffle_mode_on);
            
            if (menuItem != null) {
               menuItem.setChecked(true);
            }
         }
      }
      
      modeItem = menu.findItem(R.id.repeat_mode);
      
      if (modeItem != null) {
         SubMenu modeMenu = modeItem.getSubMenu();
         
         if (modeMenu != null) {
            int id;
            
            switch (getRepeatMode()) {
            case OFF:
               id = R.id.repeat_mode_off;
               break;
               
            case ALL_TRACKS:
               id = R.id.repeat_mode_all;
               break;
               
            case ONE_TRACK:
               id = R.id.repeat_mode_single;
               break;
               
            default:
               id = R.id.repeat_mode_off;
               break;
            }
            
            MenuItem menuItem = modeMenu.findItem(id);
            if (menuItem != null) {
               menuItem.setChecked(true);
            }
         }
      }
      
      return super.onPrepareOptionsMenu(menu);
   }   
   @Override
   protected void onRestart() {
      // Only expandable playlists are refreshed on restart. A manager status of EXPANDED expands
      // again, SAVED loads with a one-day max age, and any other status leaves the current
      // playlist alone.
      super.onRestart();
      if (playlistExpandable) {
         ActivityDispatcher.onRestart();

         PlaylistStatus status = Audio77519_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            loadPlaylist(24 * 60 * 60 * 1000);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle inState) {
      super.onRestoreInstanceState(inState);
      
      // Only picked up here; onResume applies it once the list can take it.
      listState = inState.getParcelable("listState");
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      // Cleared after use so later resumes don't reapply an old scroll state.
      if (listState != null) {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      
      ActivityDispatcher.onResume(this);
   }
   
   @Override
   public Object onRetainNonConfigurationInstance() {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }
   
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);
      
      if (trackInfoItem != null) outState.putParcelable("GettingTrackInfo", trackInfoItem);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      
      if (showingTrackInfo) { 
         if (trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
               trackInfoScrollY = scrollView.getScrollY();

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
      
      outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }
   
   @Override
   protected void onStart() {
      // Binds the audio service with a START intent and the cache service together, once per start
      // cycle. Each receiver is created and registered only when its field is null, and the seek
      // bar is refreshed at the end in case the service is already connected.
      super.onStart();
      ActivityDispatcher.onStart(this);
      
      ActionBarHelper.applyStyle(getSupportActionBar(), themeId);
      
      playerType = PodcastPreferences.getPlayerType(this);
      
      if (! serviceBound && ! serviceStartRequested) {
         serviceStartRequested = true;
         
         Intent intent = new Intent("com.garvario.tamerhussni2016.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);   
         bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
         bindService(new Intent("com.garvario.tamerhussni2016.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
      }
      
      if (audioReceiver == null) {
         IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED");
         filter.addAction("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED");
         filter.addAction("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED");
         filter.addAction("com.garvario.tamerhussni2016.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         
         audioReceiver = new AudioServiceReceiver(this);
         if (audioReceiver != null) {
            registerReceiver(audioReceiver, filter);
         }
      }
      
      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.garvario.tamerhussni2016.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         
         ringtoneReceiver = new SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }
      
      if (playlistReceiver == null) {
         IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.garvario.tamerhussni2016.Audio77519.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         
         playlistReceiver = new PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, filter);
         }
      }
      
      if (cacheReceiver == null) {
         // These cache broadcasts are received by AudioCacheServiceReceiver while the activity is
         // started.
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
         
         cacheReceiver = new AudioCacheServiceReceiver();
         cacheReceiver.activity = this;
         registerReceiver(cacheReceiver, filter);
      }
      
      updateSeekBar();
   }
   
   @Override
   protected void onStop() {
      super.onStop();

      // Expandable playlists are saved on stop unless the manager's isSavingOrExpanding() reports true.
      if (playlistExpandable && ! Audio77519_PlaylistManager.isSavingOrExpanding(this)) {
         savePlaylist();
      }
      
      if (playlistLoader != null) {
         playlistLoader.cancel(true);
         playlistLoader = null;
      }
      
      if (serviceBound) {
         unbindService(audioConnection);
         unbindService(cacheConnection);
         didPowerControlPlaylist = false;
         serviceBound = false;
         serviceStartRequested = false;
      }
      
      if (audioReceiver != null) {
         unregisterReceiver(audioReceiver);
         audioReceiver = null;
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

      trackTitleView = null;
      seekBar = null;

      // Clears both the spinner and any pending request, so a restart doesn't show a stale
      // spinner.
      hideProgress();
      
      ActivityDispatcher.onStop(this);
   }
   
   @Override
   protected void onUserLeaveHint() {
      final AudioService service = audioService;
   }
}
