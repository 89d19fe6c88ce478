package com.garvario.tamerhussni2016;

/** The settings handed to a network's loadAd; this app sets none. */
public final class AdConfig {
}
