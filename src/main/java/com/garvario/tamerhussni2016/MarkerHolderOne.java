/*
 * Holds the single shared MarkerOne, created when this class is first initialised.
 */
package com.garvario.tamerhussni2016;

final class MarkerHolderOne {
    public static final MarkerOne instance;

    static {
        instance = new MarkerOne((byte) 0);
    }
}
