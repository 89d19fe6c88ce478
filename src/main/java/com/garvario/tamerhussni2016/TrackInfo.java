package com.garvario.tamerhussni2016;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlist entry data whose text fields start empty rather than null.
 */
final class TrackInfo {
    final PlaylistEntryOwner parent;
    String title;
    String artist;
    String album;
    String url;
    List items;

    private TrackInfo(PlaylistEntryOwner parent) {
        this.parent = parent;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.url = "";
        this.items = new ArrayList();
    }

    /**
     * The byte value is ignored; this is the only constructor reachable from outside.
     */
    TrackInfo(PlaylistEntryOwner parent, byte byteValue) {
        this(parent);
    }
}
