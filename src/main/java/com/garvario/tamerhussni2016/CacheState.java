package com.garvario.tamerhussni2016;

/** The state of a cache entry, broadcast by name with AudioCache.broadcast.STATUS_CHANGE. */
enum CacheState {
    /**
     * Broadcast by name, so renaming a constant changes what receivers see.
     */
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    STREAMING,
    PLAYING,
    PAUSED,
    STOPPED,
    ERROR,
    CANCELLED
}
