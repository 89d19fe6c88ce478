package com.garvario.tamerhussni2016;

/**
 * The kind of a track, from its token in R.array.<Screen>_track_types: a bundled asset, a remote
 * file that may be cached, a live Shoutcast stream, or an M3U playlist that expansion replaces.
 */
enum TrackType {
    ASSET("asset"),
    FILE("file"),
    STREAM("stream"),
    PLAYLIST("playlist");

    private final String token;

    TrackType(String token) {
        this.token = token;
    }

    /** The token as written in the resource arrays and the playlist file. */
    String getToken() {
        return token;
    }

    /** The kind of a token; an unknown token is a remote file. */
    static TrackType fromToken(String token) {
        for (TrackType type : values()) {
            // The match ignores case and surrounding spaces. Null compares as "", which no token
            // equals, so null gives FILE.
            if (type.token.equalsIgnoreCase(token == null ? "" : token.trim())) {
                return type;
            }
        }
        // An unknown token falls back to FILE, so a mistyped token in a resource array still loads
        // as a remote file.
        return FILE;
    }

    /** A live stream: no download, no ringtone, Shoutcast data for its track info. */
    boolean isLiveStream() {
        return this == STREAM;
    }

    /** A bundled asset: nothing to download. */
    boolean isLocal() {
        return this == ASSET;
    }
}
