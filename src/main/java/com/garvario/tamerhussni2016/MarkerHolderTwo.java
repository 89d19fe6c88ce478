/*
 * Holds the single shared MarkerTwo, created when this class is first initialised.
 */
package com.garvario.tamerhussni2016;

final class MarkerHolderTwo {
    public static final MarkerTwo instance;

    static {
        instance = new MarkerTwo((byte) 0);
    }
}
