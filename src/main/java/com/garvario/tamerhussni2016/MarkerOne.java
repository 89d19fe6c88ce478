/*
 * A stateless marker type; the byte constructor ignores its argument and delegates to the private
 * one.
 */
package com.garvario.tamerhussni2016;

public final class MarkerOne {
    MarkerOne(byte byteValue) {
        this();
    }

    private MarkerOne() {
    }
}
