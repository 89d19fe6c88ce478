package com.garvario.tamerhussni2016;

/** AudioService's state; the names are broadcast and stored, so they keep this spelling. */
enum PlaybackState {
    /**
     * PlaylistAdapter shows pause for Preparing as well as Paused.
     */
    Preparing,
    Playing,
    Paused,
    Stopped
}
