package com.garvario.tamerhussni2016;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One screen's list of AudioItems, built by PlaylistExpander. The rows (indices) never change; the
 * play order and repeat mode only decide which index previous() and advance() move to.
 * <p>
 * A Playlist is shared by reference with AudioService and read by worker threads: the items are
 * fixed at build time, and the current index, play sequence and modes change under the object's
 * lock (their reads are volatile).
 * <p>
 * Moving: with no current track (-1), previous() and advance() both go to the first track of the
 * play sequence. Inside the sequence they go one step back or forward. At the ends: under OFF they
 * stay (the player stops at the end of the list); under ALL_TRACKS and ONE_TRACK they wrap to the
 * other end (the player repeats the one track on completion itself, without calling advance; a
 * manual move still changes the track). The play sequence is the indices in row order under
 * SEQUENTIAL, and the permutation of the last shuffle() under SHUFFLE, whose first track is the one
 * that was current when it was shuffled. An empty playlist never moves.
 */
final class Playlist {
    private final String id;
    private final String title;
    private final List<AudioItem> items;
    private final String description;
    private final String author;
    private final String image;
    private final String category;
    private final String genre;
    private final String language;
    private final long date;
    private final Object history;
    private final Object settings;
    private final Object statistics;

    /**
     * -1 means no current track; any other value is always a valid index.
     */
    private volatile int currentIndex = -1;
    private volatile PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private volatile RepeatMode repeatMode = RepeatMode.OFF;
    private volatile PlaybackState state = PlaybackState.Stopped;
    /** The shuffled play sequence: a permutation of the indices. */
    private volatile int[] sequence;

    Playlist(PlaylistExpander from, List<AudioItem> items) {
        this.id = from.id;
        this.title = from.title;
        // Copied and wrapped, so neither the caller's list nor getTracks can change the rows.
        this.items = Collections.unmodifiableList(new ArrayList<AudioItem>(items));
        this.description = from.description;
        this.author = from.author;
        this.image = from.image;
        this.category = from.category;
        this.genre = from.genre;
        this.language = from.language;
        // A date of 0 means unset and is replaced by the build time.
        this.date = from.date != 0 ? from.date : System.currentTimeMillis();
        this.history = from.history;
        this.settings = from.settings;
        this.statistics = from.statistics;
        // Starts as the identity, so SHUFFLE set later without a shuffle() plays in row order.
        this.sequence = new int[items.size()];
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = i;
        }
        // A saved track out of range is ignored, and the playlist starts with none.
        if (isValidIndex(from.currentTrack)) {
            this.currentIndex = from.currentTrack;
        }
        if (from.playOrder != null) {
            this.playOrder = from.playOrder;
        }
        if (from.repeatMode != null) {
            this.repeatMode = from.repeatMode;
        }
        // Shuffled after the current index is set, so the saved track comes first in the sequence.
        if (this.playOrder == PlayOrder.SHUFFLE) {
            shuffle();
        }
    }

    /** True when any entry of the types array is {@code playlist}, with a file at that index. */
    static boolean isExpandable(Context context, int typesId, int filesId) {
        String[] types = context.getResources().getStringArray(typesId);
        String[] files = context.getResources().getStringArray(filesId);
        // Only pairs present in both arrays count; the extra entries of the longer array are
        // ignored.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.fromToken(types[i]) == TrackType.PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    /** The asset folder: the part of the id before '/' (the whole id when it has none). */
    String getFolder() {
        // For example, "rock/live" gives "rock", and "rock" gives "rock".
        if (id == null) {
            return "";
        }
        int slash = id.indexOf('/');
        return slash < 0 ? id : id.substring(0, slash);
    }

    int size() {
        return items.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    /** The item at the index; null when out of range. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    /** The url (cache key) of the item at the index; null when out of range. */
    String getItemKey(int index) {
        AudioItem item = getItem(index);
        return item == null ? null : item.getUrl();
    }

    /** The index of the first item that isSameAs the given one; -1 if none. */
    int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameAs(item)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the first item with that url; -1 if none. */
    int indexOf(String url) {
        for (int i = 0; i < items.size(); i++) {
            // A null url matches nothing.
            if (items.get(i).getUrl().equals(url)) {
                return i;
            }
        }
        return -1;
    }

    List<AudioItem> getTracks() {
        return items;
    }

    /** The current index; -1 for none. */
    int getCurrentIndex() {
        return currentIndex;
    }

    /** Sets the current index; an index out of range means none (-1). */
    synchronized void setCurrentIndex(int index) {
        currentIndex = isValidIndex(index) ? index : -1;
    }

    boolean isCurrentIndex(int index) {
        // -1 never counts as current, even when currentIndex is -1.
        return index >= 0 && index == currentIndex;
    }

    /** The item at the current index; null when there is none. */
    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    /** Sets the order; SHUFFLE plays the sequence of the last shuffle(). */
    synchronized void setPlayOrder(PlayOrder order) {
        // No new sequence is made here, so switching to SHUFFLE may not start at the current
        // track.
        playOrder = order;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    synchronized void setRepeatMode(RepeatMode mode) {
        repeatMode = mode;
    }

    /**
     * Makes a new random play sequence that starts with the current track; the indices and the
     * rows stay as they are.
     */
    synchronized void shuffle() {
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < items.size(); i++) {
            // The current track is left out here and put first after the shuffle, so play goes on
            // from it.
            if (i != currentIndex) {
                order.add(i);
            }
        }
        Collections.shuffle(order);
        // With no current track, all indices are shuffled.
        if (isValidIndex(currentIndex)) {
            order.add(0, currentIndex);
        }
        int[] shuffled = new int[order.size()];
        for (int i = 0; i < shuffled.length; i++) {
            shuffled[i] = order.get(i);
        }
        // Replaced whole, never changed in place, so a reader without the lock sees either the old
        // or the new sequence.
        sequence = shuffled;
    }

    /**
     * Moves to the next track of the play sequence (see the class comment for the ends). The
     * reason is MANUAL for every caller.
     */
    synchronized void advance(TrackChangeReason reason) {
        // The reason does not change the move.
        move(1);
    }

    /** Moves to the previous track of the play sequence. */
    synchronized void previous() {
        move(-1);
    }

    /**
     * Runs only under the lock, through advance and previous.
     */
    private void move(int step) {
        int count = items.size();
        if (count == 0) {
            return;
        }
        // Under SHUFFLE with sequence [2,0,1] and current index 0, the position is 1; a step of 1
        // then goes to index 1.
        int position = isValidIndex(currentIndex) ? positionOf(currentIndex) : -1;
        // With no current track, both directions start at the first track of the sequence.
        if (position < 0) {
            position = 0;
        } else if (position + step >= 0 && position + step < count) {
            position += step;
        } else if (repeatMode == RepeatMode.OFF) {
            return;
        } else {
            // Wraps around: forward past the end goes to position 0, and back from 0 goes to the
            // last position (4 when count is 5).
            position = step > 0 ? 0 : count - 1;
        }
        currentIndex = indexAt(position);
    }

    /** The index played at that position of the play sequence. */
    private int indexAt(int position) {
        // Under SEQUENTIAL the position is the index itself.
        return playOrder == PlayOrder.SHUFFLE ? sequence[position] : position;
    }

    private int positionOf(int index) {
        // Linear in the list size, and called once per move.
        for (int position = 0; position < items.size(); position++) {
            if (indexAt(position) == index) {
                return position;
            }
        }
        return -1;
    }

    /** The service's state, copied so the rows show it. */
    void setState(PlaybackState state) {
        // Not synchronized, because it is a single volatile write that the adapter reads.
        this.state = state;
    }

    PlaybackState getState() {
        return state;
    }

    /** The same object. */
    boolean sameAs(Playlist other) {
        // Compares identity, not content; matches and hasSameOrder are the looser tests.
        return this == other;
    }

    /** The same logical playlist: the same id. */
    boolean matches(Playlist other) {
        // A null id matches nothing, not even another null id.
        return other != null && id != null && id.equals(other.getId());
    }

    /** The same tracks in the same play order. */
    boolean hasSameOrder(Playlist other) {
        if (other == null || other.size() != size()) {
            return false;
        }
        for (int position = 0; position < items.size(); position++) {
            // Compares items in play order, so the same tracks shuffled differently do not match.
            if (!items.get(indexAt(position)).isSameAs(other.items.get(other.indexAt(position)))) {
                return false;
            }
        }
        return true;
    }

    String getDescription() {
        return description;
    }

    String getAuthor() {
        return author;
    }

    String getImage() {
        return image;
    }

    String getCategory() {
        return category;
    }

    String getGenre() {
        return genre;
    }

    String getLanguage() {
        return language;
    }

    /** The creation time in ms. */
    long getDate() {
        return date;
    }

    Object getHistory() {
        return history;
    }

    Object getSettings() {
        return settings;
    }

    Object getStatistics() {
        return statistics;
    }
}
