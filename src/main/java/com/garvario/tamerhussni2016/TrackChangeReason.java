package com.garvario.tamerhussni2016;

/** Why the current track changes. */
enum TrackChangeReason {
    MANUAL
}
