/*
 * A stateless marker type; the byte constructor ignores its argument and delegates to the private
 * one.
 */
package com.garvario.tamerhussni2016;

public final class MarkerTwo {

    MarkerTwo(byte byteValue) {
        this();
    }

    private MarkerTwo() {

    }
}
