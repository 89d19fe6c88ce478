package com.garvario.tamerhussni2016;

import android.graphics.Color;

final class ColorParser {
    /** "#rrggbb" or "#aarrggbb" (or a colour name) as a colour int. */
    static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
