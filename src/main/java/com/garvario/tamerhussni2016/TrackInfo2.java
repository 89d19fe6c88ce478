package com.garvario.tamerhussni2016;

/**
 * The tags read from one track, built by MetadataBuilder. A missing tag reads as "".
 */
final class TrackInfo2 {
    /**
     * This is the one shared instance that empty() returns.
     */
    private static final TrackInfo2 EMPTY = new MetadataBuilder().build();

    private final String artist;
    private final String album;
    private final String year;

    /**
     * Null tags become "", so the getters never return null.
     */
    TrackInfo2(String artist, String album, String year) {
        this.artist = orEmpty(artist);
        this.album = orEmpty(album);
        this.year = orEmpty(year);
    }

    /** The result when no tags could be read. */
    static TrackInfo2 empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    private static String orEmpty(String tag) {
        return tag != null ? tag : "";
    }
}
