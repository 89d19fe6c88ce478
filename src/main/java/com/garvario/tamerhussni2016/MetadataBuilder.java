package com.garvario.tamerhussni2016;

/**
 * Collects a track's tags, any of which may be null, into a TrackInfo2. The track-info dialog
 * shows no title, duration or genre tag, so those are not kept.
 */
final class MetadataBuilder {
    private String artist;
    private String album;
    private String year;

    /**
     * The tag is accepted and dropped, so a caller may chain every setter.
     */
    MetadataBuilder setTitle(String title) {
        return this;
    }

    MetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    MetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    MetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    MetadataBuilder setDuration(String duration) {
        return this;
    }

    MetadataBuilder setGenre(String genre) {
        return this;
    }

    /**
     * Tags that were never set reach TrackInfo2 as null.
     */
    TrackInfo2 build() {
        return new TrackInfo2(artist, album, year);
    }
}
