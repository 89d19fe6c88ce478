package com.garvario.tamerhussni2016;

import android.content.Context;

final class PodcastPreferences {
    /** The player the screens use; this app has only the streaming player. */
    static PlayerType getPlayerType(Context context) {
        // Returns the same player for every context.
        return PlayerType.STREAM;
    }
}
