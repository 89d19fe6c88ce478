package com.garvario.tamerhussni2016;

/** A PlaylistManager's status, broadcast and kept in its preferences by name. */
enum PlaylistStatus {
    /**
     * Stored by name, so renaming a value loses a saved status.
     */
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    CANCELLED_EXPANDING,
    ERROR_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
