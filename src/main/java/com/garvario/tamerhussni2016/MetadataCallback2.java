package com.garvario.tamerhussni2016;

/**
 * Receives the tags a MetadataLoader or NetworkLoadTask has read, on the UI thread.
 */
interface MetadataCallback2 {
    /**
     * A cancelled task never calls this, because onCancelled drops the listener.
     */
    void onMetadataLoaded(TrackInfo2 trackInfo);
}
