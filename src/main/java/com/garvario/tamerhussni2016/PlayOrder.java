package com.garvario.tamerhussni2016;

/** The order a playlist plays in; the name is kept in the preference "PLAYLIST_MODE". */
enum PlayOrder {
    /**
     * Stored by name, so a renamed constant no longer matches a saved value.
     */
    SEQUENTIAL,
    SHUFFLE
}
