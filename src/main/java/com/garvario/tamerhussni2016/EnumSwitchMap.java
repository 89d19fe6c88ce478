/*
 * Builds four lookup tables that turn a constant's ordinal into a case number starting at 1, for
 * switches over PlayOrder, PlaylistStatus, PlaybackState and RepeatMode. The static initializer
 * fills all four once, when the class loads.
 */
package com.garvario.tamerhussni2016;

// Maps enum ordinals to switch case indices.
final class EnumSwitchMap
{

    /**
     * Each array has one slot per constant of its enum. A constant not listed below keeps 0, which
     * matches no case. Example: SHUFFLE_MODE_CASES[PlayOrder.SHUFFLE.ordinal()] is 2.
     */
    static final int[] SHUFFLE_MODE_CASES = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_ERROR_CASES;
    static final int[] PLAYBACK_STATE_CASES;
    static final int[] REPEAT_MODE_CASES;

    static
    {
        // Each constant is looked up by name at runtime. If one is missing, the NoSuchFieldError
        // is swallowed, that slot stays 0, and the remaining entries are still filled.
        try
        {
            SHUFFLE_MODE_CASES[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            SHUFFLE_MODE_CASES[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        PLAYLIST_ERROR_CASES = new int[PlaylistStatus.values().length];
        try
        {
            PLAYLIST_ERROR_CASES[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            PLAYLIST_ERROR_CASES[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            PLAYLIST_ERROR_CASES[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        // The case numbers come from this listing (Preparing 1, Stopped 2, Playing 3, Paused 4)
        // and do not depend on the ordinals.
        PLAYBACK_STATE_CASES = new int[PlaybackState.values().length];
        try
        {
            PLAYBACK_STATE_CASES[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            PLAYBACK_STATE_CASES[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            PLAYBACK_STATE_CASES[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            PLAYBACK_STATE_CASES[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError e) { }
        // RepeatMode numbering: OFF 1, ONE_TRACK 2, ALL_TRACKS 3.
        REPEAT_MODE_CASES = new int[RepeatMode.values().length];
        try
        {
            REPEAT_MODE_CASES[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            REPEAT_MODE_CASES[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError e) { }
        try
        {
            REPEAT_MODE_CASES[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError e) { }
    }

    EnumSwitchMap()
    {
    }
}
