/*
 * Keeps a shared fallback position for inline ad networks and forwards activity lifecycle calls to
 * whichever network instances exist. All state is static, so every FallbackManager shares one
 * position and one set of network instances. loadNextFallback advances the position, scans for a
 * network and shows it inline inside the given container. resetFallbackIndex puts the position
 * back to 0, so the next scan starts at 1 again. notifyStart, notifyPause and notifyResume call
 * the matching hook on each non-null network in one fixed order.
 */
package com.garvario.tamerhussni2016;

import android.app.Activity;
import android.view.View;

public final class FallbackManager implements FallbackController {
    /**
     * Compile-time switches: debugMode gates the only selection branch in loadNextFallback and the
     * lower term of maxFallbackIndex.
     */
    private static final boolean debugMode = false;
    private static final boolean testMode = false;
    /**
     * The position of the last fallback tried, where 0 means none yet. Each loadNextFallback call
     * with a non-null container increments it, so each scan starts one past the previous start.
     */
    private static int currentFallbackIndex = 0;
    /**
     * The inclusive upper bound of the scan in loadNextFallback.
     */
    private static final int maxFallbackIndex;
    /**
     * Each slot value starts at -1, except networkSlotG, which starts at 0.
     */
    private static int networkSlotA = -1;
    private static int networkSlotB = -1;
    private static int networkSlotC = -1;
    private static int networkSlotD = -1;
    private static int networkSlotE = -1;
    private static int networkSlotF = -1;
    private static int networkSlotG = 0;
    private static int networkSlotH = -1;
    private static int networkSlotI = -1;
    private static int networkSlotJ = -1;
    private static int networkSlotK = -1;
    private static int networkSlotL = -1;
    private static int networkSlotM = -1;
    private static int networkSlotN = -1;
    private static int networkSlotO = -1;
    private static int networkSlotP = -1;
    private static int networkSlotQ = -1;
    private static int networkSlotR = -1;
    private static int networkSlotS = -1;
    private static int networkSlotT = -1;
    private static int networkSlotU = -1;
    private static int networkSlotV = -1;
    private static int networkSlotW = -1;
    private static int networkSlotX = -1;
    private static int networkSlotY = -1;
    private static int networkSlotZ = -1;
    private static int networkSlotA2 = -1;
    private static int networkSlotB2 = -1;
    private static int networkSlotC2 = -1;
    private static int networkSlotD2 = -1;
    private static boolean loggingEnabled = false;
    /**
     * Network instances stay null until created; every lifecycle method below skips the null ones.
     */
    private static AdNetworkZeta fallbackNetworkThree;
    private static AdNetworkEta fallbackNetworkFive;
    private static AdNetworkTheta fallbackNetworkSeven;
    private static AdNetworkIota fallbackNetworkTen;
    private static AdNetworkAlpha primaryNetwork;
    private static AdNetworkBeta secondaryNetwork;
    private static AdNetworkGamma tertiaryNetwork;
    private static AdNetworkDelta quaternaryNetwork;
    private static AdNetworkEpsilon fallbackNetworkTwo;
    private static LeadBoltNetwork leadBoltNetwork;
    private static NoopFallbackNetworkFour fallbackNetworkFour;
    private static NoopFallbackNetworkFive fallbackNetworkSix;
    private static NoopFallbackNetworkThree fallbackNetworkEight;
    private static NoopFallbackNetworkTwo fallbackNetworkNine;
    private static NoopFallbackNetworkOne fallbackNetworkOne;

    static {
        // With debugMode false this is max(0, 9) = 9; with it true it is max(1, 9), which is still
        // 9.
        maxFallbackIndex = Math.max(debugMode ? 1 : 0, 9);
    }

    @Override
    public final void resetFallbackIndex() {
        String logMessage = "resetting mCurrentFallbackIndex from " + currentFallbackIndex
                + " to 0";
        // After this, the next loadNextFallback call raises the position to 1 and scans indices 1
        // through 9.
        currentFallbackIndex = 0;
    }

    @Override
    public final void loadNextFallback(Activity activity, View parentContainer) {
        // A null container returns before the position is touched, so the position does not
        // advance.
        if (parentContainer == null) {
            return;
        }
        String logMsg1 = "getNextFallbackNetwork - mCurrentFallbackIndex is: "
                + currentFallbackIndex;
        // The position advances even when no network is chosen: from 0 to 1 on the first call,
        // then 2 on the second, and so on until a reset.
        currentFallbackIndex++;
        String logMsg2 = "getNextFallbackNetwork starting from: " + currentFallbackIndex;
        FallbackNetwork selectedNetwork = null;
        int index = currentFallbackIndex;
        // The scan runs from the new position up to maxFallbackIndex. For example, starting at 1
        // it checks 1 to 9 and leaves the loop when index reaches 10.
        while (true) {
            if (index > maxFallbackIndex) {
                break;
            }
            if (debugMode) {
                // A network is chosen only in debug mode at index -1. It is then created once and
                // reused, and the shared position is set to that index.
                if (index == -1) {
                    currentFallbackIndex = index;
                    if (leadBoltNetwork == null) {
                        leadBoltNetwork = new LeadBoltNetwork();
                    }
                    selectedNetwork = leadBoltNetwork;
                    String logMsg0 = "chose LeadBolt, index: " + index;
                    break;
                }
            }
            index++;
        }
        // The chosen network is told to report back to this manager and to run in fallback mode
        // before anything is shown.
        if (selectedNetwork != null) {
            selectedNetwork.fallbackController = this;
            selectedNetwork.fallbackMode = true;
        }
        // With no network chosen, nothing is shown. With debugMode false, every call that gets
        // this far returns here.
        if (selectedNetwork == null) {
            return;
        }
        // The network's getPriority value is used as the id of the view looked up inside the
        // container. If no such view exists, the network stays configured but is not shown.
        View adView = ViewUtils.findView(parentContainer, selectedNetwork.getPriority());
        if (adView == null) {
            return;
        }
        selectedNetwork.showInline(activity, adView);
    }

    /**
     * Calls onStart on each non-null network in a fixed order: primary, secondary, tertiary,
     * quaternary, fallback one, fallback two, leadBoltNetwork, then fallback three through ten.
     */
    static void notifyStart(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.onStart(activity);
        }
        if (secondaryNetwork != null) {
            secondaryNetwork.onStart(activity);
        }
        if (tertiaryNetwork != null) {
            tertiaryNetwork.onStart(activity);
        }
        if (quaternaryNetwork != null) {
            quaternaryNetwork.onStart(activity);
        }
        if (fallbackNetworkOne != null) {
            fallbackNetworkOne.onStart(activity);
        }
        if (fallbackNetworkTwo != null) {
            fallbackNetworkTwo.onStart(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onStart(activity);
        }
        if (fallbackNetworkThree != null) {
            fallbackNetworkThree.onStart(activity);
        }
        if (fallbackNetworkFour != null) {
            fallbackNetworkFour.onStart(activity);
        }
        if (fallbackNetworkFive != null) {
            fallbackNetworkFive.onStart(activity);
        }
        if (fallbackNetworkSix != null) {
            fallbackNetworkSix.onStart(activity);
        }
        if (fallbackNetworkSeven != null) {
            fallbackNetworkSeven.onStart(activity);
        }
        if (fallbackNetworkEight != null) {
            fallbackNetworkEight.onStart(activity);
        }
        if (fallbackNetworkNine != null) {
            fallbackNetworkNine.onStart(activity);
        }
        if (fallbackNetworkTen != null) {
            fallbackNetworkTen.onStart(activity);
        }
    }

    static void clearNetworks() {

        if (primaryNetwork != null) {
        }
        if (secondaryNetwork != null) {
        }
        if (tertiaryNetwork != null) {
        }
        if (quaternaryNetwork != null) {
        }
        if (fallbackNetworkOne != null) {
        }
        if (fallbackNetworkTwo != null) {
        }
        if (leadBoltNetwork != null) {
        }
        if (fallbackNetworkThree != null) {
        }
        if (fallbackNetworkFour != null) {
        }
        if (fallbackNetworkFive != null) {
        }
        if (fallbackNetworkSix != null) {
        }
        if (fallbackNetworkSeven != null) {
        }
        if (fallbackNetworkEight != null) {
        }
        if (fallbackNetworkNine != null) {
        }
        if (fallbackNetworkTen != null) {
        }
    }

    /**
     * Uses the same order and null skipping as notifyStart, calling onPause.
     */
    static void notifyPause(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.onPause(activity);
        }
        if (secondaryNetwork != null) {
            secondaryNetwork.onPause(activity);
        }
        if (tertiaryNetwork != null) {
            tertiaryNetwork.onPause(activity);
        }
        if (quaternaryNetwork != null) {
            quaternaryNetwork.onPause(activity);
        }
        if (fallbackNetworkOne != null) {
            fallbackNetworkOne.onPause(activity);
        }
        if (fallbackNetworkTwo != null) {
            fallbackNetworkTwo.onPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onPause(activity);
        }
        if (fallbackNetworkThree != null) {
            fallbackNetworkThree.onPause(activity);
        }
        if (fallbackNetworkFour != null) {
            fallbackNetworkFour.onPause(activity);
        }
        if (fallbackNetworkFive != null) {
            fallbackNetworkFive.onPause(activity);
        }
        if (fallbackNetworkSix != null) {
            fallbackNetworkSix.onPause(activity);
        }
        if (fallbackNetworkSeven != null) {
            fallbackNetworkSeven.onPause(activity);
        }
        if (fallbackNetworkEight != null) {
            fallbackNetworkEight.onPause(activity);
        }
        if (fallbackNetworkNine != null) {
            fallbackNetworkNine.onPause(activity);
        }
        if (fallbackNetworkTen != null) {
            fallbackNetworkTen.onPause(activity);
        }
    }

    /**
     * Uses the same order and null skipping as notifyStart, calling onResume.
     */
    static void notifyResume(Activity activity) {
        if (primaryNetwork != null) {
            primaryNetwork.onResume(activity);
        }
        if (secondaryNetwork != null) {
            secondaryNetwork.onResume(activity);
        }
        if (tertiaryNetwork != null) {
            tertiaryNetwork.onResume(activity);
        }
        if (quaternaryNetwork != null) {
            quaternaryNetwork.onResume(activity);
        }
        if (fallbackNetworkOne != null) {
            fallbackNetworkOne.onResume(activity);
        }
        if (fallbackNetworkTwo != null) {
            fallbackNetworkTwo.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (fallbackNetworkThree != null) {
            fallbackNetworkThree.onResume(activity);
        }
        if (fallbackNetworkFour != null) {
            fallbackNetworkFour.onResume(activity);
        }
        if (fallbackNetworkFive != null) {
            fallbackNetworkFive.onResume(activity);
        }
        if (fallbackNetworkSix != null) {
            fallbackNetworkSix.onResume(activity);
        }
        if (fallbackNetworkSeven != null) {
            fallbackNetworkSeven.onResume(activity);
        }
        if (fallbackNetworkEight != null) {
            fallbackNetworkEight.onResume(activity);
        }
        if (fallbackNetworkNine != null) {
            fallbackNetworkNine.onResume(activity);
        }
        if (fallbackNetworkTen != null) {
            fallbackNetworkTen.onResume(activity);
        }
    }

    static void findActiveNetworks() {

        if (primaryNetwork != null) {
        }
        if (secondaryNetwork != null) {
        }
        if (tertiaryNetwork != null) {
        }
        if (quaternaryNetwork != null) {
        }
        if (fallbackNetworkOne != null) {
        }
        if (fallbackNetworkTwo != null) {
        }
        if (leadBoltNetwork != null) {
        }
        if (fallbackNetworkThree != null) {
        }
        if (fallbackNetworkFour != null) {
        }
        if (fallbackNetworkFive != null) {
        }
        if (fallbackNetworkSix != null) {
        }
        if (fallbackNetworkSeven != null) {
        }
        if (fallbackNetworkEight != null) {
        }
        if (fallbackNetworkNine != null) {
        }
        if (fallbackNetworkTen != null) {
        }
    }

    static void findLoadedNetworks() {
    }
}
