package com.garvario.tamerhussni2016;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playlist entry: index i of a screen's four track arrays, or a track that an M3U list names.
 * The url is an http URL, or for an asset a path relative to the playlist's folder; it is also the
 * cache key. Public, because it travels in intents and saved state (Parcel reads CREATOR by
 * reflection).
 */
public final class AudioItem implements Parcelable {
    /**
     * EMPTY has an empty url, so isSameAs never matches it.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET, null, null, null);

    private final String url;
    private final String title;
    private final String description;
    private final TrackType source;
    private final String artist;
    private final String album;
    private final String year;

    AudioItem(String url, String title, String description, TrackType source, String artist, String album, String year) {
        this.url = url == null ? "" : url;
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        // A null kind becomes FILE. The tags stay null, while url, title and description become
        // empty strings.
        this.source = source == null ? TrackType.FILE : source;
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /** The "no item" sentinel: it matches no track, itself included. */
    static AudioItem empty() {
        return EMPTY;
    }

    String getUrl() {
        return url;
    }

    String getTitle() {
        return title;
    }

    String getDetails() {
        return description;
    }

    /** The tags of the label "Title (artist, album, year)"; null when unknown. */
    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    /** The track kind. */
    TrackType getSource() {
        return source;
    }

    /** A file bundled in the APK assets, under the playlist's folder. */
    boolean isAsset() {
        return source == TrackType.ASSET;
    }

    /** A remote file that may be downloaded to the cache (never a live stream). */
    boolean isCacheable() {
        return source == TrackType.FILE;
    }

    /** A remote track (file or stream): the labels append its URL. */
    boolean isLink() {
        return source == TrackType.FILE || source == TrackType.STREAM;
    }

    /** The same track: same url and kind. False against null and against empty() (no url). */
    boolean isSameAs(AudioItem other) {
        // The empty-url check keeps two empty items from matching. An ASSET and a FILE with the
        // same url are different tracks.
        return other != null && url.length() > 0 && url.equals(other.url) && source == other.source;
    }

    /** Null-safe isSameAs: two nulls are the same, a null and an item are not. */
    static boolean isSameTrack(AudioItem first, AudioItem second) {
        return first == null ? second == null : first.isSameAs(second);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeString(title);
        out.writeString(description);
        // The kind is written as its token and read back with fromToken. Null tags are written as
        // null.
        out.writeString(source.getToken());
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Fields are read in writeToParcel's order; a null url, title or description comes
            // back as an empty string.
            return new AudioItem(in.readString(), in.readString(), in.readString(), TrackType.fromToken(in.readString()),
                    in.readString(), in.readString(), in.readString());
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
