package com.garvario.tamerhussni2016;

/** How the screens play: always by streaming through AudioService. */
enum PlayerType {
    /**
     * The only value, so every screen streams through AudioService.
     */
    STREAM
}
