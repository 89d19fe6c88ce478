package com.garvario.tamerhussni2016;

/** What follows the end of a track; the name is kept in the preference "REPEAT_MODE". */
enum RepeatMode {
    /**
     * Stored by name, so renaming a value loses the saved choice.
     */
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
