/*
 * Lookup tables that turn an enum constant's ordinal into a fixed case number, for switches over
 * PlayOrder, PlaylistStatus, PlaybackState and RepeatMode. Each array is sized by the enum's
 * values().length and filled once, when this class is initialised. Any constant not assigned here
 * maps to 0.
 */
package com.garvario.tamerhussni2016;

final class EnumSwitchMaps {
    /**
     * Indexed by ordinal; for example, PlaybackState.Paused maps to 4 whatever its position in the
     * enum, so reordering constants keeps the case numbers stable.
     */
    static final int[] $SwitchMap$com$garvario$tamerhussni2016$PlayOrder;
    static final int[] $SwitchMap$com$garvario$tamerhussni2016$PlaylistError;
    static final int[] $SwitchMap$com$garvario$tamerhussni2016$PlaybackState;
    static final int[] $SwitchMap$com$garvario$tamerhussni2016$RepeatMode;

    static {
        $SwitchMap$com$garvario$tamerhussni2016$PlayOrder = new int[PlayOrder.values().length];

        try {
            // If a named constant cannot be resolved at run time, NoSuchFieldError is caught, that
            // entry stays 0 and the remaining entries are still filled.
            $SwitchMap$com$garvario$tamerhussni2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$garvario$tamerhussni2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        // This table is keyed by PlaylistStatus ordinals and covers three error values numbered 1
        // to 3.
        $SwitchMap$com$garvario$tamerhussni2016$PlaylistError = new int[PlaylistStatus.values().length];

        try {
            $SwitchMap$com$garvario$tamerhussni2016$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$garvario$tamerhussni2016$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$garvario$tamerhussni2016$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        // The four playback states map to 1 to 4 in the order Preparing, Stopped, Playing, Paused.
        $SwitchMap$com$garvario$tamerhussni2016$PlaybackState = new int[PlaybackState.values().length];

        try {
            $SwitchMap$com$garvario$tamerhussni2016$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$garvario$tamerhussni2016$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$garvario$tamerhussni2016$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$garvario$tamerhussni2016$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        // The repeat modes map to 1 to 3 in the order OFF, ONE_TRACK, ALL_TRACKS.
        $SwitchMap$com$garvario$tamerhussni2016$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$garvario$tamerhussni2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$garvario$tamerhussni2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$com$garvario$tamerhussni2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

}
