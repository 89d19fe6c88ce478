package com.garvario.tamerhussni2016;

/**
 * Milliseconds as "m:ss"; an unknown (negative) time shows as "0:00".
 */
final class TimeFormatter {
    static String format(int milliseconds) {
        // Integer division floors, so 61999 ms gives 61 s and shows as "1:01".
        int seconds = Math.max(0, milliseconds) / 1000;
        return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
    }
}
