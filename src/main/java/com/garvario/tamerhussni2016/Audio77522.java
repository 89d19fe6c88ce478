/*
 * Runs a list screen for one fixed audio playlist, tying AudioService and AudioCacheService to the
 * list, the transport buttons, the seek bar and the title text. When the resource arrays are
 * expandable, Audio77522_PlaylistManager is sent a LOAD request for a cached JSON file, and on
 * PLAYLIST_NOT_LOADED an EXPAND request built from resource array ids; otherwise the list is built
 * straight from the arrays. Replies and player state arrive through four receivers registered in
 * onStart and removed in onStop, which share package-visible fields such as playlist,
 * audioService, seekBar and statusText. Shuffle and repeat modes persist in shared preferences,
 * and the scroll position in the activity's own preferences.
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

public class Audio77522 extends SherlockListActivity implements View.OnClickListener {
    
    static boolean initialized = true;
    
    /**
     * Cache-sync task started by startCacheSync; each start cancels the previous task first, and
     * onStop cancels and clears it.
     */
    private CacheRefreshTask2 expandTask;
    
    /**
     * Static, so one instance serves every activity instance; onCreate asks it whether the action
     * bar shows Up navigation.
     */
    private static UpNavigationPolicy themeProvider = new UpNavigationPolicy();

    /**
     * Inflated by onCreateDialog for dialog 2; onPrepareDialog fills it and onSaveInstanceState
     * reads its scroll offset from it.
     */
    private View trackInfoView;

    /**
     * Track-info values shown by dialog 2. onSaveInstanceState saves them and onCreate restores
     * them, so the dialog content survives recreation; trackInfoScrollY is the description's
     * scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Item whose info dialog 3 is loading. Context group 6 sets it and it is saved as
     * GettingTrackInfo; a restored non-null value makes onCreate load the playlist with max age 0.
     */
    AudioItem pendingTrackItem;
    /**
     * Background loader started by onPrepareDialog for dialog 3; onDestroy cancels it.
     */
    CurrentTask currentTask;
    
    /**
     * True when the resource arrays need expansion. It picks the manager path over the direct
     * build in onCreate, and it gates the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateListView that has both a service and a playlist may start track 0,
     * then clears the flag; onCreate sets it false.
     */
    boolean needsInitialSync;

    /**
     * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Exists only after onCreateOptionsMenu; until then showRefreshProgress records a spinner
     * request in refreshInProgress, and needRefreshAction decides whether the item is kept at all.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;
    private boolean needRefreshAction;
    /**
     * Saved and restored with the instance state; when true, onPrepareDialog fills dialog 2 and
     * onCreate loads the playlist with max age 0.
     */
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to get playlist indexes in clicks and context menus; at its
     * default of 0, list position 3 is playlist index 3.
     */
    private int positionOffset;

    /**
     * The list this screen shows. It may differ from the service's list, and
     * isPlayingCurrentPlaylist compares the two with matches.
     */
    Playlist playlist;
    AudioCacheStore pendingRequest;

    /**
     * -1 means not yet read; onCreate fills it once from ActionBarHelper.
     */
    int themeId = -1;

    /**
     * Re-read from PodcastPreferences in every onStart.
     */
    private PlayerType streamMode = PlayerType.STREAM;

    /**
     * One toast reused by showToast, so quick mode changes replace its text instead of queueing
     * new toasts.
     */
    private Toast statusToast = null;
    /**
     * bindRequested marks a bindService call still pending, so onStart does not bind again while
     * serviceBound is still false; onStop resets both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These switches gate the ringtone, notification, alarm and share context entries and the
     * share action item.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    boolean blinkVisible = false;
    /**
     * Posts the follow-up tasks for dialog 3 from onPrepareDialog to the UI thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Builds the listening_to text for one item: the title, then a parenthesised list of whichever
     * of album, artist and year are non-empty, then the URL if the item is a link; with no title
     * the URL stands alone. Example: title T, no album, artist R, year Y gives T (R, Y); no title
     * and URL u gives u. A null item gives an empty argument to listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {

        String title = "";

        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                // Song name plus album, artist, year (if any).
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                // Append the item's location when it is meant to be shared.
                if (item.isLink()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUrl();
                }

            } else {
                String url = item.getUrl();
                if (url != null && url.length() > 0) {
                    // We don't have a title - just use the location.
                    title = item.getUrl();
                } else {
                    title = "";
                }
            }
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * Both connection objects get this activity; onStart and playTrack pass them to bindService,
     * and onStop passes them to unbindService.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnection2(this);
    
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);
    
    /**
     * Null until something assigns it and again after onDestroy, so uses check it first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    private Audio77522$AudioServiceReceiver audioServiceReceiver;
    private Audio77522$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio77522$SetRingtoneReceiver ringtoneReceiver;
    private Audio77522$AudioCacheServiceReceiver cacheReceiver;
    
    /**
     * Last text passed to setTrackTitle; the receivers compare it with no_track, and
     * onSaveInstanceState keeps it.
     */
    String statusText;
    /**
     * View fields are looked up on first use; onStop clears trackTitleView and seekBar so they are
     * found again after a restart.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    SeekBar seekBar;
    private ImageView backgroundImage;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    boolean serviceStarting;

    /**
     * Started for a paused service and stopped for other states; it runs ToggleVisibilityTask2
     * with this activity.
     */
    ProgressTicker progressTicker = new ProgressTicker(new ToggleVisibilityTask2(this));
    
    /**
     * Checks run in order: mounted external storage, a playlist, a valid item, not a live stream,
     * and telephony for the ringtone type; the first failure shows a long toast. If all pass,
     * SetRingtoneService gets the item, the playlist folder and the type, and the ringtone
     * receiver listens for its RINGTONE_SET and ERROR broadcasts.
     */
    private void setRingtone(int position, int ringtoneType) {

        // Check for external storage.
        String externalState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(externalState)) {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {

            AudioItem item = (playlist.isValidIndex(position))
                    ? playlist.getItem(position) : null;

            if (item != null) {

                // The selected item may not be a live stream.
                if (item.getSource().isLiveStream()) {
                    Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();

                } else {

                    // Ringtones can only be set on devices with telephony.
                    if (isPhoneIdle() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {

                        // Run the ringtone service.
                        Intent i = new Intent(
                                this, SetRingtoneService.class);
                        i.putExtra(
                                "com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_ITEM",
                                item);
                        i.putExtra(
                                "com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        i.putExtra("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(i);

                    } else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager with a LOAD request for Audio77522_playlist.json, passing maxAge as
     * MAX_AGE_MILLISECS; the receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches handle
     * the outcome.
     */
    private void loadPlaylist(long maxAge) {
        Intent i = new Intent(
                "com.garvario.tamerhussni2016.Audio77522.PlaylistManager.action.LOAD",
                null, this, Audio77522_PlaylistManager.class);
        i.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", "Audio77522_playlist.json");
        i.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }
    
    /**
     * Creates the PlaylistAdapter on the first call and later only swaps its playlist, so the list
     * keeps one adapter. Then it restores the scroll saved by savePlaylistState and, if
     * needsInitialSync is set, syncs the service once.
     */
    void updateListView(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                // Create the adapter.
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77522);

                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // Restore selected position.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Example: listIndex 5 and listTop -12 put row 5 twelve pixels above the list's
                // top edge, as savePlaylistState recorded it.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            
            // Update list with actual service status.
            if (needsInitialSync && playlist != null && audioService != null) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                // Idle service: start track 0. Active service on another list: also start track 0.
                // Active service on this list: nothing is started.
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (audioService.isActive() && !sameList) {
                    playTrack(0);
                }
                needsInitialSync = false;
            }
        }
    }
    
    void updateShuffleIndicator(PlayOrder shuffleMode) {
        ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            // Any other mode shows the shuffle-off icon.
            switch (shuffleMode) {
            case SEQUENTIAL:
                shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the order to this list and to the service's list, reshuffling on SHUFFLE. Then it
     * updates the icon, stores PLAYLIST_MODE for getShuffleMode and shows the confirmation if it
     * is non-empty; menu callers pass null and get no toast.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String confirmation) {

        if (playlist != null) {
            playlist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist pod = (audioService != null) ? audioService.getPlaylist() : null;
        if (pod != null) {
            pod.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
                // Reshuffle the service's playlist unless it matches this one.
                boolean sameList = (playlist != null) ? pod.hasSameOrder(playlist) : false;
                if (!sameList) {
                    pod.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        // Save changes to preferences.
        SharedPreferences prefs = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        
        if (confirmation != null && confirmation.length() > 0) {
            showToast(confirmation);
        }
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            switch (repeatMode) {
            case OFF:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Same steps as setShuffleMode, stored under REPEAT_MODE; the service is given the mode
     * directly, not only through its playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String confirmation) {

        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        // Save changes to preferences.
        SharedPreferences prefs = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (confirmation != null && confirmation.length() > 0) {
            showToast(confirmation);
        }
    }

    /**
     * Null or empty messages show nothing; otherwise the shared toast is created on first use and
     * only its text changes afterwards.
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
     * Shows pause and hides play only when playing is true and the service runs this screen's
     * list. Example: with the service on another list, play stays visible even when playing is
     * true.
     */
    void updatePlayPauseButtons(boolean playing) {

        boolean thisTrackIsPlaying = playing && isPlayingCurrentPlaylist();

        // Update play button.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(thisTrackIsPlaying ? View.GONE : View.VISIBLE);
        }

        // Update pause button.
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(thisTrackIsPlaying ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Marks listIndex as current. If the adapter has an item there and a service exists, it gives
     * the service this list and starts the service's play action with TRACK_INDEX. getListAdapter
     * must already be set, which updateListView does.
     */
    void playTrack(int listIndex) {

        if (playlist != null) {
            playlist.setCurrentIndex(listIndex);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(listIndex);
        if (item != null) {

            // Update the AudioService state.
            if (audioService != null) {

                audioService.setPlaylist(playlist);
                audioService.prepare();
                audioService.setAutoPlay(false);

                Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                i.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", listIndex);

                startService(i);

                // Clearing trackTitleView makes the next updateSeekBar copy the service's
                // now-playing text into the title.
                trackTitleView = null;

                // Bind to the service if we haven't already.
                if (!serviceBound) {

                    bindRequested = true;

                    // The play intent doubles as the bind intent; bindRequested stops onStart from
                    // binding again before the connection is made.
                    bindService(i, playerConnection, Context.BIND_AUTO_CREATE);

                } else {

                    // Refresh the seekbar.
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Reconciles a freshly loaded list with the service's list. If the service list is sameAs the
     * shown one, nothing is adjusted; if it matches newList, newList takes over the service's
     * current track and state; if it is another list the method returns and the service keeps it.
     * Otherwise, including when the service has no list, newList becomes the service's list.
     * Example: the service index 4 no longer holds getCurrentItem, that item sits at index 2 of
     * newList, so newList gets current index 2.
     */
    void mergePlaylist(Playlist newList) {
        if (audioService != null && newList != null) {
            Playlist currentList = audioService.getPlaylist();
            if (currentList != null) {
                if (currentList.sameAs(playlist)) {
                    // Saved state is same as current state.
                } else if (currentList.matches(newList)) {
                    // Current state is same as new one, with possible state changes.
                    int currentIndex = currentList.getCurrentIndex();
                    // Make sure currently-selected index is still correct.
                    if (currentIndex == -1 || !AudioItem.isSameTrack(
                            currentList.getItem(currentIndex), audioService.getCurrentItem())) {
                        // Selected index isn't correct.
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            // Track location may have changed.
                            currentIndex = newList.indexOf(currentTrack);
                            // The item lookup failed, so the URL lookup gets a second chance; -1
                            // from both means the track is no longer listed.
                            if (currentIndex == -1) {
                                // Track could not be found, look it up by its location.
                                currentIndex = newList.indexOf(currentTrack.getUrl());
                            }
                        } else {
                            // Clear selection.
                            currentIndex = -1;
                        }
                    }
                    // An index of -1, or one outside newList, leaves newList's own current index
                    // unchanged.
                    if (newList.isValidIndex(currentIndex)) {
                        newList.setCurrentIndex(currentIndex);
                    }
                } else {
                    // The service plays another list; leave it alone.
                    return;
                }
                // Reached only from the sameAs and matches branches, so player state is copied
                // only into a list the service was already playing.
                newList.setState(audioService.getState());
            }
            audioService.setPlaylist(newList);
            audioService.prepare();
        }
    }

    private void setTotalTimeText(String totalText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalText);
        }
    }

    /**
     * Any other type throws IllegalArgumentException, so callers pass only the three
     * RingtoneManager types; setRingtone reaches this only on its failure toasts.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);

        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);

        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);

        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    void setCurrentTimeText(String currentText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentText);
        }
    }

    // Moves the seekbar and the elapsed time back to the start.
    final void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * statusText is updated even when the view is missing, so the receivers and
     * onSaveInstanceState still see the text.
     */
    final void setTrackTitle(String title) {

        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Builds a list without setTracks, using the fixed id, the current modes and the owner, parks
     * it in the manager's static slot and starts an EXPAND request with the four resource array
     * ids and SAVE_AFTER_EXPANDING. The receiver's PLAYLIST_EXPANDED and ERROR branches remove the
     * spinner shown here. If build returns null, a toast appears and the current list is redrawn.
     */
    final void expandPlaylist() {
        Intent i = new Intent(
                "com.garvario.tamerhussni2016.Audio77522.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio77522_PlaylistManager.class);
        
        Playlist intermediateList = 
                new PlaylistExpander(this)
                        .setId("Audio77522/playlist_511355_499528_77522")
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
        if (intermediateList != null) {
            Audio77522_PlaylistManager.setCurrentPlaylist(intermediateList); // Store temporarily.
            i.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio77522_track_files);
            i.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio77522_track_titles);
            i.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio77522_track_descriptions);
            i.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio77522_track_types);
            i.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", "Audio77522_playlist.json");
            i.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * REPEAT_MODE is read with OFF as its default, so while prefs is non-null the result is never
     * null and the playlist and service fallbacks run only if getSharedPreferences returns null. A
     * stored name that is not a RepeatMode makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {

        RepeatMode repeatMode = null;

        // User preference takes precedence over everything else.
        SharedPreferences prefs = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        // Default to the current Playlist's setting.
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same lookup for PLAYLIST_MODE, defaulting to SEQUENTIAL; an unknown stored name also makes
     * valueOf throw.
     */
    final PlayOrder getShuffleMode() {

        PlayOrder playlistMode = null;

        // User preference takes precedence over everything else.
        SharedPreferences prefs = getSharedPreferences("com.garvario.tamerhussni2016.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        // Default to the current Playlist's setting.
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                playlistMode = audioService.getPlayOrder();
            } else {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset for updateListView, plus the playlist's
     * state name and current index. onPause calls it, and so does the refresh item before
     * expanding.
     */
    private void savePlaylistState() {

        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child view, so top falls back to 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {

                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);

                // Save the player state and current track of the playlist.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * True only when a service exists and its playlist matches this one; the receivers and the
     * prev/next buttons use it to decide whether the player is running this screen's list.
     */
    final boolean isPlayingCurrentPlaylist() {
        return(audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist()));
    }

    // Whether the cache service holds a file for the given location.
    final boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    private boolean isPhoneIdle() {
        // True unless the device reports that it has no telephony.
        TelephonyManager tel = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return !(tel != null && tel.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * Picks the text in order: the service's now-playing text unless it is no_track, plus the
     * current item's URL if it is a link; else this list's current item through
     * buildNowPlayingText; else listening_to with the app title. Example: no service and current
     * index -1 gives the app-title text.
     */
    private Intent createShareIntent() {

        String title = "";

        // Describe current playing song, if any.
        if (audioService != null && audioService.hasTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isLink()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += currentItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            title = buildNowPlayingText(playlist.getCurrentItem());
        }
        
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        // Create the share intent.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, title);

        return i;
    }

    /**
     * Without the menu item, this only sets refreshInProgress, so onCreateOptionsMenu calls it
     * again once the item exists; with the item, it shows the spinner and clears the flag.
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
     * refreshInProgress is cleared whether or not the item exists, so a spinner requested before
     * the menu was built is dropped too.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Enables the bar only when the service runs this screen's list. With a track loaded it sets
     * the max from the duration, the progress and the two time texts, fills the title if its view
     * was cleared, and posts seekUpdater one second later while playing; it then attaches the
     * listener and syncs the buttons. Without a service the bar is simply disabled.
     */
    final void updateSeekBar() {

        // Looked up on every call, because onStop sets seekBar to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {

            if (audioService != null && isPlayingCurrentPlaylist()) {

                seekBar.setEnabled(true);

                // Setup a seek pulser while the player is in-use.
                if (audioService.hasTrack()) {

                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int currentPosition = audioService.getPosition();
                    // -1 from getPosition or getDuration means there is no value and shows 0:00.
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1) {
                        setTotalTimeText(TimeFormatter.format(totalDuration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // The updater is posted only while playing, so a paused track leaves the bar
                    // still.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekUpdater, 1000);
                    }

                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(
                        new VolumeSeekListener(this));

                updatePlayPauseButtons(audioService.isPlaying());

            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Posted by updateSeekBar one second after the call when the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateTask2(this);
    
    /**
     * The list reaches the manager only through its static slot, so setCurrentPlaylist must run
     * before startService, whose intent carries only the file name. onStop skips this call while
     * the manager reports it is saving or expanding.
     */
    final void savePlaylist() {
        // Save list changes.
        Intent i = new Intent(
                "com.garvario.tamerhussni2016.Audio77522.PlaylistManager.action.SAVE",
                null, this, Audio77522_PlaylistManager.class);
        i.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME", "Audio77522_playlist.json");
        Audio77522_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }
    
    /**
     * Restarts the cache-sync task, which brings the cache entries of this list in line with the
     * files on disk and the service's playback state.
     */
    void startCacheSync() {
        // cancel(true) asks the old task to stop, interrupting it, before a new one starts;
        // activity is assigned before execute so the task has it when it runs.
        if (expandTask != null) {
            expandTask.cancel(true);
        }
        expandTask = new CacheRefreshTask2();
        expandTask.activity = this;
        expandTask.execute();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // The dispatcher sees the back press before the default handling runs.
        ActivityDispatcher.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control views. Play hands this list to the service and plays its current index (0
     * without a list); pause and stop send service actions. Prev and next go to the service when
     * it runs this list, otherwise they move this list's index and redraw. The shuffle box toggles
     * between SEQUENTIAL and SHUFFLE; the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to
     * OFF, each change with a toast.
     */
    @Override
    public void onClick(View v) {

        if (v != null) {

            int id = v.getId();

            if (id == R.id.play) {

                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    i.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
                    startService(i);
                }

            } else if (id == R.id.pause) {

                if (audioService != null) {
                    // Let the AudioService do the pausing.
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }

            } else if (id == R.id.stop) {

                if (audioService != null) {
                    // Let the AudioService do the stopping.
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

            } else if (id == R.id.prev) {

                // Skip previous.
                if (isPlayingCurrentPlaylist()) {

                    // isPlayingCurrentPlaylist has already checked audioService for null.
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));

                } else if (playlist != null) {

                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.next) {

                // Skip next.
                if (isPlayingCurrentPlaylist()) {

                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));

                } else if (playlist != null) {

                    // Moving locally changes only this list and its rows; nothing starts playing.
                    playlist.advance(TrackChangeReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.indicator_shuffle_box) {

                // getShuffleMode reads the stored preference, so the toggle flips the last saved
                // mode, not the list's own order.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat_box) {

                // Example: a stored OFF becomes ONE_TRACK with the repeating_current_song toast.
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
                }
            }
        }
    }

    // ListActivity Context Menu
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int listIndex = item.getItemId();
        if (listIndex != -1) {
            AudioItem song;
            final int index = positionOffset + listIndex;
            switch (item.getGroupId()) {
                case 12:
                    if (playlist != null) {
                        song = playlist.getItem(index);
                        if (song != null && song.isCacheable() &&
                                !song.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                // With the cache service bound the call is direct; otherwise a
                                // DOWNLOAD intent starts it. The third downloadFile argument
                                // matches the AUTOPLAY extra: false here, true for group 11.
                                audioCacheService.downloadFile(song.getUrl(), false, false);
                            } else {
                                Intent i = new Intent(
                                        "com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", song.getUrl());
                                i.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        song = playlist.getItem(index);
                        if (song != null && song.isCacheable() &&
                                !song.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(song.getUrl(), false, true);
                            } else {
                                Intent i = new Intent(
                                        "com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", song.getUrl());
                                i.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", true);
                                startService(i);
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        song = playlist.getItem(index);
                        if (song != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(song.getUrl());
                            } else {
                                Intent i = new Intent(
                                        "com.garvario.tamerhussni2016.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.garvario.tamerhussni2016.extra.FROM_URI", song.getUrl());
                                startService(i);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without one nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        song = playlist.getItem(index);
                        if (song != null) {
                            audioCacheService.cancelDownload(song.getUrl());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 18:
                    {
                        boolean propagateEvent = false;
                        // Stop and delete current.
                        // Update the AudioService state.
                        if (audioService != null && playlist != null) {

                            // Stop the current track if it is in-use.
                            if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {

                                // Stop the AudioService.
                                audioService.prepare();
                                audioService.setAutoPlay(false);
                                audioService.seekTo(0);

                                // getItemKey(index) keys the cache entry whose stored position
                                // becomes 0.
                                if (audioCacheService != null) {
                                    audioCacheService.setItemPosition(
                                            playlist.getItemKey(index), 0);
                                }

                                propagateEvent = true;

                            } else if (audioCacheService != null) {
                                audioCacheService.setItemPosition(
                                        playlist.getItemKey(index), 0);
                                propagateEvent = true;
                            }

                            if (propagateEvent) {
                                // Redraw the list to reflect changes.
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause the current track if it is in-use.
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.prepare();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    // Stop the current track if it is in-use.
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.prepare();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                case 1:
                    // Ringtone.
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // The intent is started only when one was built; missing items and
                        // playlists end with a toast instead.
                        Intent i = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String shareText = buildNowPlayingText(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                case 2:
                    // Notification sound.
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    // Alarm sound.
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem selectedTrack = playlist.getItem(index);
                        if (selectedTrack != null) {
                            selectedTrack.getSource().isLiveStream();
                            // pendingTrackItem must be set before showDialog(3), since
                            // onPrepareDialog reads it to choose a loader and posts
                            // TrackInfoErrorTask when it is null.
                            pendingTrackItem = selectedTrack;
                            showDialog(3);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    return handled;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }
    
    /**
     * Inflates the controls stub, wires the click listeners, theme and action bar, and restores
     * dialog and refresh state from the bundle. Then it gets the playlist: if the manager is
     * already loading or expanding, its broadcasts will bring the list; if the arrays are
     * expandable, a cached load is requested; otherwise the list is built from the resources and
     * shown at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        boolean showingTrackInfoDialog = false;
        
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root's own id in place.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)controls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        int viewColor = Color.parseColor("#bebebe");
                        trackTitle.setTextColor(viewColor);
                    } catch (IllegalArgumentException e) { }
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

        // Ensure player volume is controlled by hardware buttons.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Get theme.
        if (themeId == -1) {
            // themeId is -1 only the first time, so the theme style is read once per instance.
            themeId = ActionBarHelper.getThemeStyle((Context) this);
        }

        // Get/configure action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeProvider.isHomeAsUpEnabled(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        
        // Set up list view context menu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio77522_background_image);
        }
        
        if (savedInstanceState != null) {

            // Restore track info.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                // A restored pending item means dialog 3 was loading; it forces the playlist load
                // below to use max age 0.
                showingTrackInfoDialog = true;
            }

            // Restore track info.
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
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        needsInitialSync = false;

        // While the manager is mid-load or mid-expansion, no new request is sent.
        boolean hasExpanded = Audio77522_PlaylistManager.isLoadingOrExpanding(this);
        if (!hasExpanded) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio77522_track_types, R.array.Audio77522_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Load the playlist from cache.
                long maxAge;
                // Example: recreated while track info is showing gives maxAge 0; otherwise
                // 86400000 ms, which is 24 hours.
                if (showingTrackInfo || showingTrackInfoDialog) {
                    maxAge = 0;
                } else {
                    maxAge = 86400000L;
                }
                loadPlaylist(maxAge);

            } else {
                // Build the playlist directly from the resources.
                Playlist tempList = new PlaylistExpander(this)
                        .setId("Audio77522/playlist_511355_499528_77522")
                        .setTracks(this,
                        R.array.Audio77522_track_files,
                        R.array.Audio77522_track_titles,
                        R.array.Audio77522_track_descriptions,
                        R.array.Audio77522_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                playlist = tempList;
                // No manager round-trip here, so the list appears at once; needsInitialSync is
                // false at this point, so no track is started.
                updateListView(listView);
            }
        } else {
            // The playlist manager is already at work; its broadcasts deliver the playlist.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio77522_track_types, R.array.Audio77522_track_files);
                // Only on a fresh start; a restored bundle has already supplied both values.
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner now, or leaves it to onCreateOptionsMenu through
            // refreshInProgress.
            if (Audio77522_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        ActivityDispatcher.onCreate(this,
                (LinearLayout)this.findViewById(R.id.contentLayout));
        
        ActivityHelper.init(this);
        
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
          
    }
    
    /**
     * Entries use group ids 6 and 1 to 4 with the adapter position as item id, which the switch in
     * onContextItemSelected decodes. The track-info entry appears only for a non-null item, and
     * the ringtone entry needs both ringtoneEnabled and isPhoneIdle.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast relies on the menu coming from the list view registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + positionOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Only offer the ringtone option on devices with telephony.
            if (ringtoneEnabled && isPhoneIdle()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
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
     * Dialog 2 shows track info in the view kept in trackInfoView, 3 is an indeterminate progress
     * dialog whose cancel goes to LoadCancelListener, and 0 is the about dialog. Their content is
     * filled later by onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        
        Dialog dialog;
        
        switch (id) {
            
        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
            .setOnCancelListener(new DialogCancelListener(this))
            .create();
            break;
            
        case 3:
            ProgressDialog gettingInfoDialog = new ProgressDialog(this);
            gettingInfoDialog.setMessage(getString(R.string.getting_track_info));
            gettingInfoDialog.setIndeterminate(true);
            gettingInfoDialog.setOnCancelListener(new LoadCancelListener(this));
            dialog = gettingInfoDialog;
            break;
            
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;
            
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }
    
    /**
     * The share provider gets its intent here, so the shared text reflects the track at the time
     * the menu was built. The refresh item is kept only when needRefreshAction is set, and a
     * spinner requested earlier is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu options) {
        MenuInflater inflater = getSupportMenuInflater();

        // Add the list items.
        inflater.inflate(R.menu.audio_list_options_menu, options);

        // Get the share item.
        if (shareActionEnabled) {
            MenuItem shareItem = options.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            options.removeItem(R.id.share);
        }

        // Add default items.
        inflater.inflate(R.menu.default_options_menu, options);

        if (needRefreshAction) {
            refreshMenuItem = options.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            options.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(options);
    }

    /**
     * Cancels the dialog-3 loader and drops the references to the pending item, the service and
     * the background drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityDispatcher.onDestroy(this);

        super.onDestroy();

        AudioService oldAudioService = audioService;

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
    
    @Override
    protected void onListItemClick(ListView l, View v, int listIndex, long id) {
        
        int position = positionOffset + listIndex;
        // Negative positions are ignored; any other tap starts playback of the tapped track.
        if (position >= 0) {
            playTrack(position);
        }
        
        super.onListItemClick(l, v, listIndex, id);
    }
    
    /**
     * Items not handled here go on to ActionBarHelper and then the superclass. Shuffle items leave
     * handled false after switching, so those handlers see them too; repeat items count as handled
     * only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
            {
                // Let the AudioService stop the current track.
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            }
            // Saving the scroll first lets updateListView restore it when the expanded list
            // arrives.
            case R.id.refresh:
            {
                // Re-expand the playlist.
                
                // Save the scroll & playlist state.
                savePlaylistState();
                
                // Recreate the playlist.
                expandPlaylist();
                
                handled = true;
                break;
            }
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                }
                // Tell the user there is no current track to go to.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityDispatcher.onPause(this);
        super.onPause();
        // Runs on every pause, so the scroll position and track state are stored whenever the
        // screen is left.
        savePlaylistState();
        retainingConfig = false;
    }
    
    /**
     * Dialog 2: fills the five sections, hiding heading, line and text of any empty value. Dialog
     * 3: starts a loader for pendingTrackItem, ItemInfoTask for live streams, MetadataLoader on an
     * asset file descriptor for assets and NetworkLoadTask for other URLs, each kept in
     * currentTask so onDestroy can cancel it. With no pending item an error task is posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
            
            if (showingTrackInfo && trackInfoView != null) {
                
                // Title
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    String title;
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title = trackInfoTitle;
                    } else {
                        title = getString(R.string.track_has_no_title);
                    }
                    
                    textView.setText(title);
                }
                
                // Artist
                View scrollableView = trackInfoView.findViewById(R.id.artist_heading);
                
                View lineBreak = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (scrollableView != null) {
                        scrollableView.setVisibility(View.VISIBLE);
                    }
                    if (lineBreak != null) {
                        lineBreak.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (scrollableView != null) {
                        scrollableView.setVisibility(View.GONE);
                    }
                    if (lineBreak != null) {
                        lineBreak.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                // Album
                scrollableView = trackInfoView.findViewById(R.id.album_heading);
                lineBreak = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (scrollableView != null) {
                        scrollableView.setVisibility(View.VISIBLE);
                    }
                    if (lineBreak != null) {
                        lineBreak.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (scrollableView != null) {
                        scrollableView.setVisibility(View.GONE);
                    }
                    if (lineBreak != null) {
                        lineBreak.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                // Year
                scrollableView = trackInfoView.findViewById(R.id.year_heading);
                lineBreak = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (scrollableView != null) {
                        scrollableView.setVisibility(View.VISIBLE);
                    }
                    if (lineBreak != null) {
                        lineBreak.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (scrollableView != null) {
                        scrollableView.setVisibility(View.GONE);
                    }
                    if (lineBreak != null) {
                        lineBreak.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                // Shoutcast
                scrollableView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineBreak = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (scrollableView != null) {
                        scrollableView.setVisibility(View.VISIBLE);
                    }
                    if (lineBreak != null) {
                        lineBreak.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (scrollableView != null) {
                        scrollableView.setVisibility(View.GONE);
                    }
                    if (lineBreak != null) {
                        lineBreak.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                // Description
                scrollableView = trackInfoView.findViewById(R.id.description_heading);
                lineBreak = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (scrollableView != null) {
                        scrollableView.setVisibility(View.VISIBLE);
                    }
                    if (lineBreak != null) {
                        lineBreak.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView descScrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (descScrollView != null) {
                            // Restore the scroll position once the view is laid out.
                            descScrollView.post(new ScrollToPositionTask(this, descScrollView));
                        }
                    }
                } else {
                    if (scrollableView != null) {
                        scrollableView.setVisibility(View.GONE);
                    }
                    if (lineBreak != null) {
                        lineBreak.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
            
        } else if (id == 3) {
            
            // Get file info.
            if (pendingTrackItem != null) {
                
                final AudioItem item = pendingTrackItem;
                if (item.getSource().isLiveStream()) {
                    // Load info for a live stream.
                    pendingTrackItem = item;
                    StreamStatusCallback cb = new StreamStatusCallback(this, item);
                    ItemInfoTask loader = new ItemInfoTask(cb);
                    currentTask = loader;
                    loader.execute(item.getUrl());
                } else {
                    // Load the track's metadata in the background.
                    pendingTrackItem = item;
                    MetadataCallback cb = new MetadataCallback(this, item);
                    // Asset file.
                    if (item.isAsset()) {
                        MetadataLoader loader = new MetadataLoader(cb);
                        currentTask = loader;
                        try {
                            String trackFile = item.getUrl();
                            // Example: folder f and URL a.mp3 open f/a.mp3; a null or empty folder
                            // opens a.mp3 as it is.
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && ! "".equals(folder)) {
                                trackFile = folder + "/" + trackFile;
                            }
                            // openFd fails for compressed assets; that failure clears the task and
                            // posts ShowInfoDialogTask.
                            loader.execute(new AssetFileDescriptor[] { getAssets().openFd(trackFile) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Clearing both fields keeps onSaveInstanceState from storing a
                            // pending item for a load that has already failed.
                            currentTask = null;
                            pendingTrackItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ShowInfoDialogTask(this, item));
                            }
                        }
                        // Other locations.
                    } else {
                        NetworkLoadTask loader = new NetworkLoadTask(cb);
                        currentTask = loader;
                        loader.execute(item.getUrl());
                    }
                }
            } else {
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoErrorTask(this));
                }
            }
        }
    }
    
    /**
     * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
     * is prepared; an unmatched repeat mode checks repeat off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Fix modes.
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu shuffleSubMenu = shuffleMode.getSubMenu();
            if (shuffleSubMenu != null) {
                MenuItem shuffleItem = shuffleSubMenu.findItem(
                        (getShuffleMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (shuffleItem != null) {
                    shuffleItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatSubMenu = repeatMode.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode mode = getRepeatMode();
                int repeatModeId;
                switch (mode) {
                case OFF:
                    repeatModeId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    repeatModeId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatModeId = R.id.repeat_mode_all;
                    break;
                default:
                    repeatModeId = R.id.repeat_mode_off;
                    break;
                }
                MenuItem repeatItem = repeatSubMenu.findItem(repeatModeId);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable lists act here: a manager status of EXPANDED triggers a new expansion
        // and SAVED a reload with a 24-hour max age; any other status does nothing.
        if (playlistExpandable) {

            ActivityDispatcher.onRestart();
            PlaylistStatus status = Audio77522_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Don't let the list get too stale.
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {

        super.onRestoreInstanceState(state);

        // Kept until onResume, which hands it to the list view and clears it.
        listState = state.getParcelable("listState");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore the scroll position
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
        
        //Save current position and top of list item (scroll, orientation change, etc).
        super.onSaveInstanceState(outState);
        listState = ((ListView)getListView()).onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // Save track info.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // Save scrolling view scrollY position.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);
            if (v != null) {
                // Read from the live view only while dialog 2 is shown; otherwise no scroll value
                // is written to the bundle.
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        // Save track info.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // refreshInProgress is saved as StartProgressWhenActionReady, so a spinner that was
        // pending during recreation comes back once the menu exists.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    /**
     * Binds to AudioService and AudioCacheService once and registers the four receivers; each is
     * null while unregistered, so repeated starts never register twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityDispatcher.onStart(this);
        
        ActionBarHelper.applyStyle(getSupportActionBar(), themeId);
        
        streamMode = PodcastPreferences.getPlayerType(this);

        // Bind to the service.
        if (!serviceBound && !bindRequested) {

            bindRequested = true;

            final Intent i = new Intent("com.garvario.tamerhussni2016.audio.action.START", null,
                    Audio77522.this, AudioService.class);
            i.putExtra(
                    "com.garvario.tamerhussni2016.extra.PLAYER_TYPE",
                    0);

            bindService(i, playerConnection, Context.BIND_AUTO_CREATE);
            // Both bindings share bindRequested and serviceBound, so onStop unbinds them together.
            bindService(new Intent("com.garvario.tamerhussni2016.AudioCache.action.START", null,
                    Audio77522.this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        
        //
        // Register receivers.
        //

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED");
            filter.addAction("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.garvario.tamerhussni2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio77522$AudioServiceReceiver(Audio77522.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        //
        // Register the ringtone receiver.
        // 
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.garvario.tamerhussni2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio77522$SetRingtoneReceiver(Audio77522.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        //
        // Register the playlist manager receiver.
        //
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.garvario.tamerhussni2016.Audio77522.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio77522$PlaylistManagerReceiver(Audio77522.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        //
        // Register the cache service receiver.
        //
        if (cacheReceiver == null) {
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
            // This receiver has no constructor taking the activity, so its field is set before
            // registering.
            cacheReceiver = new Audio77522$AudioCacheServiceReceiver();
            cacheReceiver.activity = Audio77522.this;
            registerReceiver(cacheReceiver, filter);
        }
        
        // Syncs the bar with a service that is already there; with none it just disables the bar.
        updateSeekBar();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        // Save changes to the playlist container disk file.
        if (playlistExpandable) {
            // Skipped while the manager reports that it is saving or expanding.
            if (!Audio77522_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        
        // Stop the cache-sync task.
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }
        
        // Unbind from the service.
        if (serviceBound) {
            // serviceBound guards both unbinds, and resetting bindRequested lets the next onStart
            // bind again.
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
            unbindService(cacheConnection);
            serviceStarting = false;
        }
        
        //
        // Unregister receivers.
        //
        
        if (audioServiceReceiver != null) {            
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        // Ringtone receiver.
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Playlist manager receiver.
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cache service receiver.
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        
        // The cached views are dropped so later calls look them up again with findViewById.
        trackTitleView = null;
        seekBar = null;

        // Removes the spinner and also clears refreshInProgress.
        hideRefreshProgress();
        ActivityDispatcher.onStop(this);
    }
       
    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }
}
