/*
 * Holds lookup tables that turn an enum constant's ordinal into a fixed case number from 1 upward,
 * one table per enum. They are filled once, in the static initializer, when the class loads.
 * Because each slot is keyed by ordinal, the case numbers stay the same whatever order the
 * constants are declared in.
 */
package com.garvario.tamerhussni2016;

final class EnumSwitchMaps2
{

    /**
     * Sized by PlayOrder even though the field name says PlaybackOrder; only this table is created
     * at its declaration, and the other three are created in the static block before being filled.
     */
    static final int[] $SwitchMap$com$garvario$tamerhussni2016$PlaybackOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$garvario$tamerhussni2016$PlaylistError;
    static final int[] $SwitchMap$com$garvario$tamerhussni2016$PlaybackState;
    static final int[] $SwitchMap$com$garvario$tamerhussni2016$RepeatMode;

    /**
     * Each assignment has its own try, so a constant that is missing at run time throws
     * NoSuchFieldError for that slot alone. That slot stays 0, matching no case number, and the
     * other slots are still filled.
     */
    static 
    {
        try
        {
            $SwitchMap$com$garvario$tamerhussni2016$PlaybackOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$garvario$tamerhussni2016$PlaybackOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        // Sized by PlaylistStatus; ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1, 2 and 3,
        // and any other status stays 0.
        $SwitchMap$com$garvario$tamerhussni2016$PlaylistError = new int[PlaylistStatus.values().length];
        try
        {
            $SwitchMap$com$garvario$tamerhussni2016$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        try
        {
            $SwitchMap$com$garvario$tamerhussni2016$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$com$garvario$tamerhussni2016$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        $SwitchMap$com$garvario$tamerhussni2016$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$garvario$tamerhussni2016$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$com$garvario$tamerhussni2016$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        try
        {
            $SwitchMap$com$garvario$tamerhussni2016$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        try
        {
            $SwitchMap$com$garvario$tamerhussni2016$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        // For example, the slot at RepeatMode.ONE_TRACK.ordinal() holds 2.
        $SwitchMap$com$garvario$tamerhussni2016$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$garvario$tamerhussni2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
        try
        {
            $SwitchMap$com$garvario$tamerhussni2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror10) { }
        try
        {
            $SwitchMap$com$garvario$tamerhussni2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror11) { }
    }
}
