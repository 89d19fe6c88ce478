package com.garvario.tamerhussni2016;

/** The state of a load, save or expansion. */
enum TaskState {
    PENDING,
    RUNNING,
    FINISHED,
    FAILED,
    CANCELLED
}
