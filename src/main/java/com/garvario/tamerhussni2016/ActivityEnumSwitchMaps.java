/*
 * Builds four static lookup tables that turn the ordinal of a PlayOrder, PlaylistStatus,
 * PlaybackState or RepeatMode constant into a case number counted from 1, so a switch can branch
 * on a dense int. Each table is sized from values() of its enum, so every ordinal has a slot, and
 * a slot with no number assigned keeps 0. The static block fills the tables once, on first load of
 * the class. Each assignment has its own try, so a constant that is missing at run time
 * (NoSuchFieldError) leaves only its own slot at 0.
 */
package com.garvario.tamerhussni2016;

final class ActivityEnumSwitchMaps
{
	/**
	 * This table is allocated in its field initializer, which runs before the static block that
	 * fills it because static initializers run in textual order.
	 */
	static final int[] $SwitchMap$com$garvario$tamerhussni2016$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$garvario$tamerhussni2016$PlaylistStatus;
	/**
	 * Despite its name, this table is indexed by PlaybackState ordinals, as its allocation in the
	 * static block shows.
	 */
	static final int[] $SwitchMap$com$garvario$tamerhussni2016$PlayerState;
	static final int[] $SwitchMap$com$garvario$tamerhussni2016$RepeatMode;

	static
	{
		try
		{
			// Example: SEQUENTIAL maps to 1 and SHUFFLE to 2 whatever their ordinals are, so case
			// 1 still means SEQUENTIAL if the enum's constants are reordered.
			$SwitchMap$com$garvario$tamerhussni2016$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$garvario$tamerhussni2016$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		$SwitchMap$com$garvario$tamerhussni2016$PlaylistStatus = new int[PlaylistStatus.values().length];
		try
		{
			$SwitchMap$com$garvario$tamerhussni2016$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$garvario$tamerhussni2016$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$garvario$tamerhussni2016$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		$SwitchMap$com$garvario$tamerhussni2016$PlayerState = new int[PlaybackState.values().length];
		try
		{
			$SwitchMap$com$garvario$tamerhussni2016$PlayerState[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$garvario$tamerhussni2016$PlayerState[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$garvario$tamerhussni2016$PlayerState[PlaybackState.Playing.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$garvario$tamerhussni2016$PlayerState[PlaybackState.Paused.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		$SwitchMap$com$garvario$tamerhussni2016$RepeatMode = new int[RepeatMode.values().length];
		try
		{
			$SwitchMap$com$garvario$tamerhussni2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$garvario$tamerhussni2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			$SwitchMap$com$garvario$tamerhussni2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
