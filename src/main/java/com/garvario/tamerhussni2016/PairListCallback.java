/*
 * Delivers one result as two raw lists, named files and folders.
 */
package com.garvario.tamerhussni2016;

import java.util.List;

public interface PairListCallback
{
	public void onResult(List files, List folders);
}
