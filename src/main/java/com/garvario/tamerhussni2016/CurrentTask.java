package com.garvario.tamerhussni2016;

/**
 * A screen's running track-info task, kept so that the screen can cancel it when dialog 3 goes.
 */
interface CurrentTask {
    /**
     * Same signature as AsyncTask.cancel, so the task classes implement it as is.
     */
    boolean cancel(boolean mayInterruptIfRunning);
}
