package com.garvario.tamerhussni2016;

/** Where a playlist comes from: the screens build theirs from their resources. */
enum PlaylistSource {
    /**
     * The only value.
     */
    AUTOMATIC
}
