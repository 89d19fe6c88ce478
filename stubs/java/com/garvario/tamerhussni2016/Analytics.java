// Stand-in for the analytics service, which this build does not have: it is never enabled.
package com.garvario.tamerhussni2016;

final class Analytics {
    static boolean isEnabled() {
        return false;
    }
}
