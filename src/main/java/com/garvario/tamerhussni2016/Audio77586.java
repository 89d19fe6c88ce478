/*
 * Screen that lists one fixed audio playlist and drives playback through a bound audio service and
 * a bound cache service. onStart binds both services and registers four receivers; onStop saves an
 * expandable playlist, unbinds, unregisters and drops cached views. The playlist is either built
 * straight from resource arrays or, when expandable, loaded or expanded by a playlist manager
 * service whose broadcasts call back into applyPlaylist, updateList and the mode methods. Shuffle
 * and repeat modes are kept in a preferences file and copied into both the activity's and the
 * service's playlists.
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

public class Audio77586 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home-as-up.
     */
    private static UpNavigationPolicy upNavigationPolicy = new UpNavigationPolicy();
    /**
     * -1 means not yet resolved; onCreate reads the theme style once and the action bar helpers
     * reuse it.
     */
    int actionBarStyle = -1;

    static boolean debugFlag = true;

    /**
     * The activity's own playlist, which can differ from the playlist the service holds;
     * isPlayingThisPlaylist compares the two.
     */
    Playlist playlist;
    private ImageView backgroundImage;

    /**
     * Looked up lazily; playTrack and onStop set it to null so the next refreshSeekBar reloads the
     * title from the service.
     */
    private TextView trackTitleView;
    TextView timeCurrent;
    private TextView timeTotal;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Null whenever the player service is not connected and after onDestroy; callers here check it
     * before use or go through isPlayingThisPlaylist.
     */
    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * Cleared together with serviceBound in onStop.
     */
    boolean cacheBound;
    /**
     * Re-read from preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private Audio77586$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio77586$AudioServiceReceiver audioReceiver;
    private Audio77586$AudioCacheServiceReceiver cacheReceiver;

    /**
     * At most one cache task is kept: startCacheSync cancels the previous one before creating
     * another, and onStop cancels it.
     */
    private CacheCleanupTask infoLoadTask;
    AudioCacheStore pendingRequest;

    /**
     * Null until the options menu is created, and kept null when the menu drops the refresh
     * action; showRefreshProgress then only records refreshPending.
     */
    private MenuItem refreshItem;

    private Audio77586$SetRingtoneReceiver ringtoneReceiver;
    /**
     * One toast is reused so repeated mode changes update its text instead of creating a new toast
     * each time.
     */
    private Toast statusToast = null;

    /**
     * Copy of the title text last passed to setTrackTitle; the receivers compare it with the
     * no-track string, and it is saved and restored across recreation.
     */
    String statusText;
    SeekBar seekBar;

    boolean serviceBound = false;
    /**
     * Marks a bind call made but not yet undone by onStop, so onStart does not bind again; onStop
     * clears it with serviceBound.
     */
    private boolean bindingRequested = false;

    /**
     * Switches for the context-menu and share features; all start true and this class never
     * changes them.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    private boolean shareMenuEnabled = true;

    /**
     * True when the playlist comes through the manager service rather than straight from the
     * arrays; saved across recreation.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps its refresh item.
     */
    private boolean needRefreshAction;
    /**
     * A spinner was requested before the refresh item existed; onCreateOptionsMenu shows it then.
     */
    private boolean refreshPending;

    /**
     * State of the two track-info dialogs (ids 2 and 3): the item being loaded, the fetched fields
     * and the sheet's scroll offset, all saved and restored so an open or loading info dialog
     * comes back after recreation.
     */
    boolean showingTrackInfo;
    boolean blinkVisible = false;
    AudioItem trackInfoItem;
    CurrentTask itemLoadTask;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * Builds the listening-to text for an item: the title followed by the non-empty artist, album
     * and year in parentheses, joined by commas, plus the URL for link items. A title-less item
     * uses its URL alone, and a null item or one with neither title nor URL gives an empty label
     * inside the string. Example: title Intro, no artist, album Live, year Y gives Intro (Live,
     * Y).
     */
    private String buildTrackLabel(AudioItem audioItem) {
        String trackLabel;
        if (audioItem != null) {
            trackLabel = audioItem.getTitle();
            if ((trackLabel == null) || (trackLabel.length() <= 0)) {
                trackLabel = audioItem.getUrl();
                if ((trackLabel != null) && (trackLabel.length() > 0)) {
                    trackLabel = audioItem.getUrl();
                } else {
                    trackLabel = "";
                }
            } else {
                String trackArtist = audioItem.getArtist();
                String trackAlbum = audioItem.getAlbum();
                String trackYear = audioItem.getYear();
                boolean haveArtist = (trackArtist != null) && (trackArtist.length() > 0);
                boolean haveAlbum = (trackAlbum != null) && (trackAlbum.length() > 0);
                boolean haveYear = (trackYear != null) && (trackYear.length() > 0);
                if (haveArtist || haveAlbum || haveYear) {
                    trackLabel += " (";
                    if (haveArtist) {
                        trackLabel += trackArtist;
                        if (haveAlbum) {
                            trackLabel += ", " + trackAlbum;
                        }
                        if (haveYear) {
                            trackLabel += ", " + trackYear;
                        }
                    } else if (haveAlbum) {
                        trackLabel += trackAlbum;
                        if (haveYear) {
                            trackLabel += ", " + trackYear;
                        }
                    } else if (haveYear) {
                        trackLabel += trackYear;
                    }
                    trackLabel += ")";
                }
                // A link item's URL is appended after a space; the label is never empty at this
                // point because the title was non-empty.
                if (audioItem.isLink()) {
                    if (trackLabel.length() > 0) {
                        trackLabel += " ";
                    }
                    trackLabel += audioItem.getUrl();
                }
            }
        } else {
            trackLabel = "";
        }
        return getString(R.string.listening_to, trackLabel);
    }

    /**
     * Starts SetRingtoneService to make an item the ringtone, notification or alarm sound;
     * ringtoneType uses the codes of getTypeLabel (1, 2 or 4). Each refusal is reported with a
     * long toast and starts nothing.
     */
    private void setRingtoneFromItem(int index, int ringtoneType) {
        // External storage must be mounted before the item or type is looked at.
        final String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {

            Toast.makeText(
                    this, getString(
                            R.string.unable_to_set_no_external_storage,
                            getTypeLabel(ringtoneType)), Toast.LENGTH_LONG
            )
                    .show();
            return;
        }
        Playlist listPlaylist = playlist;
        if (listPlaylist != null) {
            AudioItem audioItem;
            // An out-of-range index is treated like a missing item.
            if (listPlaylist.isValidIndex(index)) {
                audioItem = listPlaylist.getItem(index);
            } else {
                audioItem = null;
            }
            if (audioItem != null) {
                // Live streams cannot be used as sounds, so they are refused before the type
                // check.
                if (audioItem.getSource().isLiveStream()) {
                    Toast.makeText(
                            this, getString(
                                    R.string.unable_to_set_live_stream,
                                    getTypeLabel(ringtoneType)), Toast.LENGTH_LONG
                    )
                            .show();
                } else {
                    // Type 1 is the ringtone, which needs a phone radio; hasTelephony reports
                    // that.
                    if (!hasTelephony() && (ringtoneType == 1)) {
                        Toast.makeText(
                                this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG
                        ).show();
                    } else {
                        // The service receives the item, the playlist folder and the type code.
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra(
                                "com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setRingtoneIntent.putExtra(
                                "com.garvario.tamerhussni2016.SetRingtoneService.AUDIO_FOLDER",
                                listPlaylist.getFolder()
                        );
                        setRingtoneIntent.putExtra(
                                "com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType
                        );
                        startService(setRingtoneIntent);
                    }
                }
            } else {
                Toast.makeText(
                        this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG
                ).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Created with the activity and reused for every bind and unbind of the player and cache
     * services.
     */
    private ServiceConnection playerConnection = new AudioServiceConnectionLite(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionLite2(this);

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillisecs through
     * unchanged: one day (86400000 ms) from onCreate and onRestart, 0 from onCreate when track
     * info or a download is pending.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent managerIntent = new Intent(
                "com.garvario.tamerhussni2016.Audio77586.PlaylistManager.action.LOAD",
                null, this, Audio77586_PlaylistManager.class
        );
        managerIntent.putExtra(
                "com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
                "Audio77586_playlist.json"
        );
        managerIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(managerIntent);
    }

    /**
     * Posts track-info runnables from onPrepareDialog so they run after that method returns.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Binds the activity's playlist to the list: creates the adapter the first time and later only
     * swaps its playlist. It then restores the scroll saved by savePosition, row 0 at offset 0
     * when nothing was saved.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(
                        this, playlist,
                        R.layout.audio_list_row_audio77586
                );
                setListAdapter(adapter);
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(position, top);
            }
            // pendingScrollToCurrent is applied once. Track 0 starts when the service is idle, or
            // when it is active on a different playlist, and the flag is then cleared.
            if (pendingScrollToCurrent && (playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !samePlaylist)) {
                    playTrack(0);
                }
                pendingScrollToCurrent = false;
            }
        }
    }

    /**
     * Modes live in a named preferences file as enum names, separate from the getPreferences store
     * that holds scroll state.
     */
    private static final String PREFS_FILENAME = "com.garvario.tamerhussni2016.AudioActivity";
    private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";

    /**
     * SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon.
     */
    private void updateShuffleIndicator(PlayOrder playlistMode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorView != null) {
            switch (playlistMode) {
                case SHUFFLE:
                    indicatorView.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_on
                            )
                    );
                    break;
                case SEQUENTIAL:
                    indicatorView.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off
                            )
                    );
                    break;
                default:
                    indicatorView.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_shuffle_off
                            )
                    );
                    break;
            }
        }
    }

    /**
     * Sets the order on the activity's playlist and on the service's, shuffling on SHUFFLE, then
     * updates the icon, persists the enum name with commit and toasts statusText when non-empty.
     * Turning shuffle off only changes the order flag here.
     */
    private void setPlaylistMode(PlayOrder playlistMode, String statusText) {
        if (playlist != null) {
            playlist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist currentPlaylist;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        } else {
            currentPlaylist = null;
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                boolean reShuffle;
                if (playlist != null) {
                    // The service's playlist is reshuffled only when it does not already hold
                    // this playlist's order, which was just shuffled above. This avoids shuffling
                    // the same tracks twice.
                    reShuffle = !currentPlaylist.hasSameOrder(playlist);
                } else {
                    // With no activity playlist there is nothing to compare against, so the
                    // service's list is always shuffled.
                    reShuffle = true;
                }
                if (reShuffle) {
                    currentPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playlistMode);
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PLAYLIST_MODE_PREF, playlistMode.name());
                prefsEditor.commit();
            }
        }
        if ((statusText != null) && (statusText.length() > 0)) {
            showToast(statusText);
        }
    }

    /**
     * Maps each repeat mode to its icon; any mode outside the three listed shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicatorView = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorView != null) {
            switch (repeatMode) {
                case ALL_TRACKS:
                    indicatorView.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_all
                            )
                    );
                    break;
                case ONE_TRACK:
                    indicatorView.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_one
                            )
                    );
                    break;
                case OFF:
                    indicatorView.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off
                            )
                    );
                    break;
                default:
                    indicatorView.setImageDrawable(
                            getResources().getDrawable(
                                    R.drawable.ic_indicator_repeat_off
                            )
                    );
                    break;
            }
        }
    }

    /**
     * Both modes are read from preferences, so the icons match the stored choices even before a
     * playlist or service exists.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Unlike play order, repeat is set on the service itself and on the activity's playlist, then
     * shown, persisted with commit and toasted when statusText is non-empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String statusText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(REPEAT_MODE_PREF, repeatMode.name());
                prefsEditor.commit();
            }
        }
        if ((statusText != null) && (statusText.length() > 0)) {
            showToast(statusText);
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String toastText) {
        if ((toastText != null) && (toastText.length() > 0)) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(toastText);
                statusToast.show();
            }
        }
    }

    /**
     * onCreate sets it false; updateList reads and clears it.
     */
    boolean pendingScrollToCurrent;

    // Shows the pause button while this playlist is playing, the play button otherwise.
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPauseButton;
        if (isPlaying && isPlayingThisPlaylist()) {
            showPauseButton = true;
        } else {
            showPauseButton = false;
        }
        // The buttons sit in the controls inflated from a ViewStub, so they are found lazily;
        // exactly one of the pair ends up visible.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-null and non-empty, and the cache
     * path for it names an existing file.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Makes index i current in the activity's playlist, gives that playlist to the service and
     * sends the play action with the index. The item is read from the adapter, so the adapter must
     * exist and i must be a valid position; a null item or no service does nothing. When the
     * player is not yet bound, the same intent is used to bind; otherwise the seek bar refreshes
     * at once.
     */
    void playTrack(int i) {
        if (playlist != null) {
            playlist.setCurrentIndex(i);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(i);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.prepare();
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(
                    audioService.getPlayAction(), null, this,
                    audioService.getClass()
            );
            playIntent.putExtra("com.garvario.tamerhussni2016.extra.TRACK_INDEX", i);
            startService(playIntent);
            // Forces the next refreshSeekBar to reload the title from the service.
            trackTitleView = null;
            if (!serviceBound) {
                bindingRequested = true;
                bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
            } else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Gives the service a playlist, first carrying over the service's current track and state when
     * it holds a matching list. With no playlist in the service the new one is set directly; when
     * the service holds a different, non-matching list this returns without change.
     */
    void applyPlaylist(Playlist listPlaylist) {
        if ((audioService != null) && (listPlaylist != null)) {
            Playlist playerPlaylist = audioService.getPlaylist();
            if (playerPlaylist != null) {
                if (!playerPlaylist.sameAs(playlist)) {
                    if (!playerPlaylist.matches(listPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if its item is the service's current item;
                    // otherwise the current item is looked up in the new list, first as an item,
                    // then by URL. Example: service index 3 holds another track than
                    // getCurrentItem, and that item sits at 5 in the new list, so 5 becomes
                    // current.
                    int currentIndex = playerPlaylist.getCurrentIndex();
                    if ((currentIndex == -1) || !AudioItem.isSameTrack(
                            playerPlaylist.getItem(currentIndex),
                            audioService.getCurrentItem()
                    )) {
                        AudioItem currentItem = audioService
                                .getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = listPlaylist
                                    .indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = listPlaylist.indexOf(
                                        currentItem
                                                .getUrl());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // -1 or any index outside the new list leaves its current index unchanged.
                    if (listPlaylist.isValidIndex(currentIndex)) {
                        listPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new list takes the service's playback state whenever the service held a
                // playlist.
                listPlaylist.setState(audioService.getState());
            }
            audioService.setPlaylist(listPlaylist);
            audioService.prepare();
        }
    }

    private void setTotalTime(String totalTime) {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
            timeTotal.setText(totalTime);
        }
    }

    /**
     * Maps the type codes used here, which match RingtoneManager's TYPE_RINGTONE 1,
     * TYPE_NOTIFICATION 2 and TYPE_ALARM 4, to display labels; any other code throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int ringtoneType) {
        String ringtoneTypeLabel;
        switch (ringtoneType) {
            case 1:
                ringtoneTypeLabel = getString(R.string.ringtone);
                break;
            case 2:
                ringtoneTypeLabel = getString(R.string.notification_sound);
                break;
            case 4:
                ringtoneTypeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeLabel;
    }

    /**
     * The view is looked up lazily because it sits in the inflated controls.
     */
    void setCurrentTime(String currentTime) {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(currentTime);
        }
    }

    /**
     * statusText is stored even when the view is missing, so the text still reaches the saved
     * state and the receivers' comparisons.
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Builds a playlist shell with the fixed id, the stored modes and this class as owner,
     * publishes it as the manager's current playlist, and asks the manager to fill it from the
     * four resource arrays and save it to the JSON file. The spinner runs until the manager
     * receiver sees PLAYLIST_EXPANDED or an expansion error. If the builder returns null, a toast
     * reports it and the list is refreshed with the current playlist.
     */
    final void expandPlaylist() {
        Intent managerIntent = new Intent(
                "com.garvario.tamerhussni2016.Audio77586.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio77586_PlaylistManager.class
        );
        Playlist newPlaylist = new PlaylistExpander(this).setId("Audio77586/playlist_511355_499528_77586")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Audio77586_PlaylistManager.setCurrentPlaylist(newPlaylist);
            managerIntent.putExtra(
                    "com.garvario.tamerhussni2016.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio77586_track_files);
            managerIntent.putExtra(
                    "com.garvario.tamerhussni2016.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio77586_track_titles);
            managerIntent.putExtra(
                    "com.garvario.tamerhussni2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio77586_track_descriptions);
            managerIntent.putExtra(
                    "com.garvario.tamerhussni2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio77586_track_types);
            managerIntent.putExtra(
                    "com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
                    "Audio77586_playlist.json"
            );
            managerIntent.putExtra("com.garvario.tamerhussni2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(managerIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The stored preference wins; since getString falls back to OFF's name, the playlist, service
     * and OFF fallbacks apply only when prefs is null. A stored name that is not a RepeatMode
     * constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, 0);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(
                    prefs.getString(
                            REPEAT_MODE_PREF, RepeatMode.OFF.name()
                    )
            );
        }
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
     * Same precedence as getRepeatMode, with SEQUENTIAL as the stored default; a stored name that
     * is not a PlayOrder constant makes valueOf throw.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_FILENAME, 0);
        if (prefs != null) {
            playOrder = PlayOrder.valueOf(
                    prefs.getString(
                            PLAYLIST_MODE_PREF,
                            PlayOrder.SEQUENTIAL.name()
                    )
            );
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }
        return playOrder;
    }

    /**
     * Stores the first visible row and its pixel offset, which updateList restores with
     * setSelectionFromTop, plus the playlist's state name and current index when a playlist
     * exists.
     */
    private void savePosition() {
        int scrollPosition = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        // With no child views the offset is 0.
        int top = topView == null ? 0 : topView.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", scrollPosition);
                prefsEditor.putInt("listTop", top);
                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.getState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * True when the service is connected and holds a playlist matching the activity's; the audio
     * receiver and the prev, next and play-pause logic use it to decide whether to drive the
     * service.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null)
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Forces the elapsed time visible after stopping the blinker; nothing happens before the time
     * view has been found.
     */
    void stopTimeBlink() {
        if (timeBlinker != null && timeCurrent != null) {
            timeBlinker.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null TelephonyManager counts as having telephony; phone type 0 is PHONE_TYPE_NONE, meaning
     * no radio.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE
        );
        return tm == null || tm.getPhoneType() != 0;
    }

    /**
     * Builds the share text: the service's now-playing text (unless it is the no-track text) plus
     * the URL of a link item; else the label of the activity playlist's current item; else
     * listening-to with the app title.
     */
    private Intent createShareIntent() {
        String statusString = "";
        if ((audioService != null) && audioService.hasTrack()) {
            String trackName = audioService.getNowPlayingText();
            if ((trackName != null) && (trackName.length() > 0) && !trackName.equals(
                    getString(
                            R.string.no_track
                    )
            )) {
                statusString = getString(R.string.listening_to, trackName);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && audioItem.isLink()) {
                if (statusString.length() > 0) {
                    statusString += " ";
                }
                statusString += audioItem.getUrl();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            statusString = buildTrackLabel(playlist.getCurrentItem());
        }
        if (statusString.length() == 0) {
            statusString = getString(
                    R.string.listening_to, ActionBarHelper.getAppTitle(
                            this, actionBarStyle
                    )
            );
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, statusString);
        return shareIntent;
    }

    /**
     * Before the menu exists the request is recorded in refreshPending, which onCreateOptionsMenu
     * replays.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Also clears refreshPending, so a spinner requested before the menu existed is not shown
     * later.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * The blinker toggles the elapsed time while paused; positionUpdater is posted on the seek bar
     * one second after a refresh while playing.
     */
    ProgressTicker timeBlinker = new ProgressTicker(new VisibilityBlinkerLite(this));
    Runnable positionUpdater = new ProgressUpdaterLite2(this);

    /**
     * Re-finds the seek bar on each call because onStop nulls it. The bar is enabled only while
     * the service plays this playlist; then max, position, elapsed and total time come from the
     * service, with -1 shown as 0:00. Example: position 65000 and duration -1 set the bar to 65000
     * and show 0:00 as total.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view means playTrack or onStop asked for the title to be
                    // reloaded from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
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
                    if (audioService.isPlaying()) {
                        // The next position update is scheduled only while actually playing.
                        seekBar.postDelayed(positionUpdater, 1000);
                    }
                } else {
                    // Without a track the bar stays enabled at 0.
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every refresh.
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            // With no service, or another playlist playing, the bar is disabled.
            seekBar.setEnabled(false);
        }
    }

    /**
     * The intent carries only the file name, so the playlist to save is published as the manager's
     * current playlist before the request.
     */
    final void savePlaylist() {
        Intent playlistIntent = new Intent(
                "com.garvario.tamerhussni2016.Audio77586.PlaylistManager.action.SAVE",
                null, this, Audio77586_PlaylistManager.class
        );
        playlistIntent.putExtra(
                "com.garvario.tamerhussni2016.PlaylistManager.extra.FILENAME",
                "Audio77586_playlist.json"
        );
        Audio77586_PlaylistManager.setCurrentPlaylist(playlist);
        startService(playlistIntent);
    }

    // Starts the cache-sync task again, cancelling a running one
    void startCacheSync() {
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
        }
        infoLoadTask = new CacheCleanupTask();
        infoLoadTask.audio = this;
        infoLoadTask.execute();
    }

    void startTimeBlink() {
        if (timeBlinker != null) {
            timeBlinker.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only the superclass handles results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityDispatcher.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the transport buttons and the two mode boxes. Play gives the activity playlist to the
     * service and plays its current index, or 0 without a playlist; pause and stop send actions
     * only when the service is connected. Prev and next drive the service only while it plays this
     * playlist; otherwise they move the activity's current index and redraw rows without playing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            Intent playIntent;
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.prepare();
                    playIntent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass()
                    );
                    playIntent.putExtra(
                            "com.garvario.tamerhussni2016.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0
                    );
                    playIntent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                    return;
                }
                return;
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    playIntent = new Intent(
                            audioService.getPauseAction(), null, this,
                            audioService.getClass()
                    );
                    startService(playIntent);
                    return;
                }
                return;
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    playIntent = new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass()
                    );
                    startService(playIntent);
                    return;
                }
                return;
            } else if (viewId == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    playIntent = new Intent(
                            audioService.getPreviousAction(), null,
                            this, audioService.getClass()
                    );
                    startService(playIntent);
                    return;
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    playIntent = new Intent(
                            audioService.getNextAction(), null,
                            this, audioService.getClass()
                    );
                    startService(playIntent);
                    return;
                } else if (playlist != null) {
                    playlist.advance(TrackChangeReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two orders and toasts the new state.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(
                            PlayOrder.SHUFFLE, getString(
                                    R.string.audio_shuffle_is_on
                            )
                    );
                    return;
                } else {
                    setPlaylistMode(
                            PlayOrder.SEQUENTIAL, getString(
                                    R.string.audio_shuffle_is_off
                            )
                    );
                    return;
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each
                // step.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case ALL_TRACKS:
                        setRepeatMode(
                                RepeatMode.OFF, getString(
                                        R.string.repeat_is_off
                                )
                        );
                        return;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS, getString(
                                        R.string.repeating_all_songs
                                )
                        );
                        return;
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK, getString(
                                        R.string.repeating_current_song
                                )
                        );
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Set true in onRetainNonConfigurationInstance and false in onPause.
     */
    private boolean retainingInstance;

    /**
     * Context items carry the list position as item id and the action as group id; indexOffset
     * turns the position into a playlist index. Groups: 1 to 3 set ringtone, notification or alarm
     * sound (types 1, 2, 4); 4 shares; 6 opens track info; 11 and 12 download with and without
     * autoplay; 13 cancels a download; 14 and 15 play; 16 and 17 pause or stop the current track;
     * 18 rewinds; 19 deletes the cached file. An id of -1 or an unknown group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean itemHandled;
        int position = item.getItemId();
        if (position != -1) {
            position += indexOffset;
            String itemTitle;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setRingtoneFromItem(position, 1);
                    }
                    break;
                case 2:
                    if (notificationAllowed) {
                        setRingtoneFromItem(position, 2);
                    }
                    break;
                case 3:
                    if (alarmAllowed) {
                        setRingtoneFromItem(position, 4);
                    }
                    break;
                case 4:
                    if (shareAllowed) {
                        // The share text describes the chosen item, not the track now playing.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                itemTitle = buildTrackLabel(audioItem);
                                if (itemTitle.length() == 0) {
                                    itemTitle = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, actionBarStyle)
                                    );
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, itemTitle);
                            } else {
                                Toast.makeText(
                                        this, R.string.error_could_not_get_selected_item, Toast
                                                .LENGTH_LONG
                                ).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem trackAudioItem = playlist.getItem(position);
                        if (trackAudioItem != null) {
                            trackAudioItem.getSource().isLiveStream();
                            // Dialog 3 is the loading dialog; onPrepareDialog starts fetching info
                            // for trackInfoItem.
                            trackInfoItem = trackAudioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && audioItem.isCacheable() && !audioItem
                                .getSource()
                                .isLiveStream()) {
                            // A bound cache service downloads directly; otherwise the same request
                            // is sent to AudioCacheService as a started-service intent with the
                            // URL and an autoplay flag.
                            if (cacheService != null) {
                                cacheService.downloadFile(audioItem.getUrl(), false, true);
                                break;
                            }
                            Intent downloadIntent = new Intent(
                                    "com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class
                            );
                            downloadIntent.putExtra(
                                    "com.garvario.tamerhussni2016.extra.FROM_URI",
                                    audioItem.getUrl()
                            );
                            downloadIntent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && audioItem.isCacheable() && !audioItem
                                .getSource()
                                .isLiveStream()) {
                            // Same as group 11 but without autoplay.
                            if (cacheService != null) {
                                cacheService.downloadFile(audioItem.getUrl(), false, false);
                                break;
                            }
                            Intent downloadIntent = new Intent(
                                    "com.garvario.tamerhussni2016.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class
                            );
                            downloadIntent.putExtra(
                                    "com.garvario.tamerhussni2016.extra.FROM_URI",
                                    audioItem.getUrl()
                            );
                            downloadIntent.putExtra("com.garvario.tamerhussni2016.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; otherwise nothing happens.
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // Pause and stop act only when the position is the current track of the
                    // playlist the service holds.
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.prepare();
                        audioService.setAutoPlay(false);
                        startService(new Intent(
                                audioService.getPauseAction(),
                                null, this,
                                audioService.getClass()
                        ));
                    }
                    break;
                case 17:
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.prepare();
                        audioService.setAutoPlay(false);
                        startService(new Intent(
                                audioService.getStopAction(),
                                null, this,
                                audioService.getClass()
                        ));
                    }
                    break;
                case 18:
                    if ((audioService != null) && (playlist != null)) {
                        boolean statusChanged;
                        // When this is the playing track, the service seeks to 0; the cache
                        // service's stored position for the item is reset to 0 whenever it is
                        // bound. Rows are redrawn only if one of these happened.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.prepare();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setItemPosition(playlist.getItemKey(position), 0);
                            }
                            statusChanged = true;
                        } else if (cacheService != null) {
                            cacheService.setItemPosition(
                                    playlist.getItemKey(position),
                                    0
                            );
                            statusChanged = true;
                        } else {
                            statusChanged = false;
                        }
                        if (statusChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // A bound cache service deletes directly; otherwise a DELETE intent
                            // with the URL is started.
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUrl());
                                break;
                            }
                            Intent deleteIntent = new Intent(
                                    "com.garvario.tamerhussni2016.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class
                            );
                            deleteIntent.putExtra(
                                    "com.garvario.tamerhussni2016.extra.FROM_URI",
                                    audioItem.getUrl()
                            );
                            startService(deleteIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            itemHandled = true;
        } else {
            itemHandled = super.onContextItemSelected(item);
        }
        return itemHandled;
    }

    /**
     * Recorded in onCreate.
     */
    private int displayRotation = -1;
    /**
     * Added to list positions to get playlist indexes in the click and context-menu handlers.
     */
    private int indexOffset;

    /**
     * Inflates the controls stub, wires click listeners, styles the action bar and restores saved
     * fields, then obtains the playlist. If the manager is not busy, an expandable playlist is
     * loaded through the manager and arrives by broadcast, while a fixed one is built from the
     * arrays and shown at once. If the manager is busy, only the flags are set and the spinner
     * resumes when it is expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a bad color string; the
                        // layout's color then stays.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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
        ImageButton btn = (ImageButton) findViewById(R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        btn = (ImageButton) findViewById(R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null) {
            box.setOnClickListener(this);
        }
        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) {
            box.setOnClickListener(this);
        }
        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getThemeStyle(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, upNavigationPolicy.isHomeAsUpEnabled(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(
                    backgroundImage, getResources(),
                    R.drawable.audio77586_background_image
            );
        }
        boolean pendingDownload = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // An info load in progress or an open info sheet counts as pending, which makes the
            // load below pass 0 instead of one day.
            pendingDownload = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A saved title is shown again before any service broadcast arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingScrollToCurrent = false;
        if (!Audio77586_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Audio77586_track_types, R.array.Audio77586_track_files
            );
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: with no info dialog and nothing pending the age is 86400000 ms, one
                // day; otherwise 0.
                loadPlaylist(!showingTrackInfo && !pendingDownload ? 86400000L : 0L);
            } else {
                // A fixed playlist is built synchronously, so the list is filled at once without
                // the manager.
                playlist = new PlaylistExpander(this).setId("Audio77586/playlist_511355_499528_77586")
                        .setTracks(
                                this,
                                R.array.Audio77586_track_files,
                                R.array.Audio77586_track_titles,
                                R.array.Audio77586_track_descriptions,
                                R.array.Audio77586_track_types
                        )
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this, R.array.Audio77586_track_types, R.array.Audio77586_track_files
                );
                // Without saved state the flags are derived again; with saved state the restored
                // values are kept.
                needRefreshAction = playlistExpandable;
            }
            if (Audio77586_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityDispatcher.onCreate(this, layout);
        ActivityHelper.init(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Adds items keyed by the raw list position; onContextItemSelected adds indexOffset again.
     * Positions outside the playlist get no items, track info (group 6) is added only for a
     * non-null item, and the ringtone item also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index;
        AudioItem audioItem;
        if (playlist != null) {
            index = info.position + indexOffset;
            if (playlist.isValidIndex(index)) {
                audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    menu.add(
                            6, info.position, 0, R.string
                                    .audio_context_menu_track_info
                    );
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneAllowed && hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationAllowed) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmAllowed) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareAllowed) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 0 is the about box; 2 is the track-info sheet, whose view is kept in trackInfoView
     * for onPrepareDialog; 3 is an indeterminate loading dialog. Closing or cancelling either info
     * dialog runs listener objects built with this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return AboutDialogFactory.createAboutDialog(this);
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetLoadingOnClick(this))
                        .setOnCancelListener(new ResetLoadingOnCancel(this))
                        .create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadingOnCancel(this));
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // The share provider gets its intent once, when the menu is created.
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set, and a spinner requested
        // earlier is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info load and drops the service, info item and background drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityDispatcher.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (itemLoadTask != null) {
            itemLoadTask.cancel(true);
            itemLoadTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * A negative index is ignored; the superclass still sees the click.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + indexOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll position before rebuilding the playlist. Shuffle entries, and
     * repeat entries while no playlist exists, return itemHandled false so ActionBarHelper and the
     * superclass still see them; mode changes from the menu show no toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemHandled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(
                            new Intent(
                                    audioService.getStopAction(), null,
                                    this, audioService.getClass()
                            )
                    );
                    break;
                }
                break;
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                itemHandled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                itemHandled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    break;
                }
                itemHandled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    break;
                }
                itemHandled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    break;
                }
                itemHandled = false;
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                itemHandled = false;
                break;
        }
        if (itemHandled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    /**
     * Saves scroll position and playlist state each time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityDispatcher.onPause(this);
        super.onPause();
        savePosition();
        retainingInstance = false;
    }

    /**
     * For dialog 2, fills each field of the info sheet, hiding heading, divider and text for any
     * empty field and showing a placeholder for a missing title. For dialog 3, starts the loader
     * that fits the item: stream info for live streams, an asset metadata loader for packaged
     * assets, a network loader otherwise; the task is kept in itemLoadTask so onDestroy can cancel
     * it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // The sheet is filled only while showingTrackInfo is set and its view exists.
            if (!(!showingTrackInfo || trackInfoView == null)) {
                TextView trackInfoTitleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (trackInfoTitleView != null) {
                    String trackInfoTitle = this.trackInfoTitle;
                    if ((trackInfoTitle == null) || (trackInfoTitle.length() <= 0)) {
                        trackInfoTitleView.setText(getString(R.string.track_has_no_title));
                    } else {
                        trackInfoTitleView.setText(this.trackInfoTitle);
                    }
                }
                View trackInfoArtistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View trackInfoArtistDivider = trackInfoView.findViewById(R.id.artist_line);
                TextView trackInfoArtistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                String trackInfoArtist = this.trackInfoArtist;
                if ((trackInfoArtist == null) || (trackInfoArtist.length() <= 0)) {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistDivider != null) {
                        trackInfoArtistDivider.setVisibility(View.GONE);
                    }
                    if (trackInfoArtistTextView != null) {
                        trackInfoArtistTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoArtistHeading != null) {
                        trackInfoArtistHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistDivider != null) {
                        trackInfoArtistDivider.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoArtistTextView != null) {
                        trackInfoArtistTextView.setText(this.trackInfoArtist);
                        trackInfoArtistTextView.setVisibility(View.VISIBLE);
                    }
                }
                View trackInfoAlbumHeading = trackInfoView.findViewById(R.id.album_heading);
                View trackInfoAlbumDivider = trackInfoView.findViewById(R.id.album_line);
                TextView trackInfoAlbumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                String trackInfoAlbum = this.trackInfoAlbum;
                if ((trackInfoAlbum == null) || (trackInfoAlbum.length() <= 0)) {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumDivider != null) {
                        trackInfoAlbumDivider.setVisibility(View.GONE);
                    }
                    if (trackInfoAlbumTextView != null) {
                        trackInfoAlbumTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoAlbumHeading != null) {
                        trackInfoAlbumHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumDivider != null) {
                        trackInfoAlbumDivider.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoAlbumTextView != null) {
                        trackInfoAlbumTextView.setText(this.trackInfoAlbum);
                        trackInfoAlbumTextView.setVisibility(View.VISIBLE);
                    }
                }
                View trackInfoYearHeading = trackInfoView.findViewById(R.id.year_heading);
                View trackInfoYearDivider = trackInfoView.findViewById(R.id.year_line);
                TextView trackInfoYearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                String trackInfoYear = this.trackInfoYear;
                if ((trackInfoYear == null) || (trackInfoYear.length() <= 0)) {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoYearDivider != null) {
                        trackInfoYearDivider.setVisibility(View.GONE);
                    }
                    if (trackInfoYearTextView != null) {
                        trackInfoYearTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoYearHeading != null) {
                        trackInfoYearHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearDivider != null) {
                        trackInfoYearDivider.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoYearTextView != null) {
                        trackInfoYearTextView.setText(trackInfoYear);
                        trackInfoYearTextView.setVisibility(View.VISIBLE);
                    }
                }
                View trackInfoShoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View trackInfoShoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView trackInfoShoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                String trackInfoShoutcast = this.trackInfoShoutcast;
                if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() <= 0)) {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastDivider != null) {
                        trackInfoShoutcastDivider.setVisibility(View.GONE);
                    }
                    if (trackInfoShoutcastTextView != null) {
                        trackInfoShoutcastTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (trackInfoShoutcastHeading != null) {
                        trackInfoShoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastDivider != null) {
                        trackInfoShoutcastDivider.setVisibility(View.VISIBLE);
                    }
                    if (trackInfoShoutcastTextView != null) {
                        trackInfoShoutcastTextView.setText(trackInfoShoutcast);
                        trackInfoShoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                View trackInfoDescriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View trackInfoDescriptionDivider = trackInfoView.findViewById(R.id.description_line);
                TextView trackInfoDescriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                String trackInfoDescription = this.trackInfoDescription;
                if ((trackInfoDescription == null) || (trackInfoDescription.length() <= 0)) {
                    if (trackInfoDescriptionHeading != null) {
                        trackInfoDescriptionHeading.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionDivider != null) {
                        trackInfoDescriptionDivider.setVisibility(View.GONE);
                    }
                    if (trackInfoDescriptionTextView != null) {
                        trackInfoDescriptionTextView.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                if (trackInfoDescriptionHeading != null) {
                    trackInfoDescriptionHeading.setVisibility(View.VISIBLE);
                }
                if (trackInfoDescriptionDivider != null) {
                    trackInfoDescriptionDivider.setVisibility(View.VISIBLE);
                }
                if (trackInfoDescriptionTextView != null) {
                    trackInfoDescriptionTextView.setText(this.trackInfoDescription);
                    trackInfoDescriptionTextView.setVisibility(View.VISIBLE);
                    ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The scroll runnable is posted so it runs after the new text has been
                        // laid out.
                        scrollView.post(new ScrollToEndRunnable2(this, scrollView));
                    }
                }
                return;
            }
            return;
        } else if (id == 3) {
            AudioItem audioItem = trackInfoItem;
            if (audioItem != null) {
                if (audioItem.getSource().isLiveStream()) {
                    trackInfoItem = audioItem;
                    StreamInfoCallbackLite callback = new StreamInfoCallbackLite(this, audioItem);
                    ItemInfoTask infoTask = new ItemInfoTask(callback);
                    itemLoadTask = infoTask;
                    infoTask.execute(new String[]{audioItem.getUrl()});
                    return;
                }
                trackInfoItem = audioItem;
                AudioMetadataCallback metadataCallback = new AudioMetadataCallback(this, audioItem);
                if (audioItem.isAsset()) {
                    final MetadataLoader loader = new MetadataLoader(metadataCallback);
                    itemLoadTask = loader;
                    String assetUri = null;
                    try {
                        String fileName = audioItem.getUrl();
                        String folder = playlist != null ? playlist.getFolder() : null;
                        // The asset path is folder/file, or the file alone when the playlist has
                        // no folder. Example: folder audio and file a.mp3 give audio/a.mp3.
                        if ((folder == null) || "".equals(folder)) {
                            assetUri = fileName;
                        } else {
                            assetUri = folder + "/" + fileName;
                        }
                        loader.execute(new AssetFileDescriptor[]{getAssets().openFd(assetUri)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        itemLoadTask = null;
                        trackInfoItem = null;
                        if (uiHandler != null) {
                            uiHandler.post(new TrackInfoRunnable2(this, audioItem));
                            return;
                        }
                        return;
                    }
                }
                NetworkLoadTask networkTask = new NetworkLoadTask(metadataCallback);
                itemLoadTask = networkTask;
                networkTask.execute(new String[]{audioItem.getUrl()});
                return;
            }
            // With no item to load, a TrackInfoErrorRunnable is posted.
            if (uiHandler != null) {
                uiHandler.post(new TrackInfoErrorRunnable(this));
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored modes each time the menu is shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                MenuItem modeItem;
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    modeItem = shuffleMenu.findItem(R.id.shuffle_mode_off);
                } else {
                    modeItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
                }
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                int modeId;
                switch (getRepeatMode()) {
                    case ALL_TRACKS:
                        modeId = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        modeId = R.id.repeat_mode_single;
                        break;
                    case OFF:
                        modeId = R.id.repeat_mode_off;
                        break;
                    default:
                        modeId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem modeItem = repeatMenu.findItem(modeId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, resumes from the manager's status: EXPANDED expands again and
     * SAVED reloads with a one-day age limit; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityDispatcher.onRestart();
            PlaylistStatus status = Audio77586_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    private Parcelable listState;

    /**
     * The list's scroll state is held until onResume, which applies it once and drops it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityDispatcher.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys here must match those read in onCreate and onRestoreInstanceState. The info sheet's
     * scroll offset is saved only while the sheet is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the player and cache services once per start, guarded by the two bind flags, registers
     * each receiver not yet registered, then refreshes the seek bar for the service's current
     * state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityDispatcher.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.applyStyle(actionBar, actionBarStyle);
        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !bindingRequested) {
            bindingRequested = true;
            Intent startIntent = new Intent(
                    "com.garvario.tamerhussni2016.audio.action.START", null, this,
                    AudioService.class
            );
            startIntent.putExtra("com.garvario.tamerhussni2016.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, BIND_AUTO_CREATE);
            bindService(new Intent("com.garvario.tamerhussni2016.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.broadcast.STATE_CHANGED");
            filter.addAction("com.garvario.tamerhussni2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.garvario.tamerhussni2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.garvario.tamerhussni2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.garvario.tamerhussni2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio77586$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.garvario.tamerhussni2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.garvario.tamerhussni2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio77586$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.garvario.tamerhussni2016.Audio77586.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.garvario.tamerhussni2016.Audio77586.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.garvario.tamerhussni2016.Audio77586.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.garvario.tamerhussni2016.Audio77586.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.garvario.tamerhussni2016.Audio77586.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio77586$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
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
            // This receiver gets its activity by field assignment rather than through a
            // constructor.
            cacheReceiver = new Audio77586$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }
        refreshSeekBar();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, unbinds both services when the player was bound, unregisters all receivers and
     * drops the views that refreshSeekBar and setTrackTitle find again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio77586_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            unbindService(cacheConnection);
            cacheBound = false;
            serviceBound = false;
            bindingRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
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
        // Hiding the spinner also clears refreshPending.
        hideRefreshProgress();
        ActivityDispatcher.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
