package com.garvario.tamerhussni2016;

/**
 * Receives a live stream's SHOUTcast status from an ItemInfoTask, on the UI thread;
 * StreamMetadata.empty() when none could be read.
 */
interface ExtendedInfoListener {
    /**
     * Called only while the task is not cancelled; a cancelled task delivers nothing.
     */
    void onMetadataReceived(StreamMetadata streamMetadata);
}
