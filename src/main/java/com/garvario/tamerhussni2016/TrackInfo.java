/*
 * A mutable record tied to a parent playlist, with title, artist, album and URL strings that start
 * empty and an item list that starts empty.
 */
package com.garvario.tamerhussni2016;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
    final Playlist parent;
    String title;
    String artist;
    String album;
    String url;
    List items;

    private TrackInfo(Playlist parent) {
        this.parent = parent;
        this.title = "";
        this.artist = "";
        this.album = "";
        this.url = "";
        this.items = new ArrayList();
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    TrackInfo(Playlist parent, byte byteValue) {
        this(parent);
    }
}
