package com.garvario.tamerhussni2016;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Store links for Market70783: the store app's link when a store answers it, else the web page.
 */
final class MarketUtils {
    private static final String DETAILS_PREFIX = "details?id=";

    /** Amazon's devices open Amazon's store. */
    static boolean isAmazonMarket() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** No other store is supported. */
    static boolean isOtherMarket() {
        return false;
    }

    /** Amazon's link for a "details?id=package" sub-link, or "" for any other sub-link. */
    static String getAmazonId(String sublink) {
        if (sublink == null || !sublink.startsWith(DETAILS_PREFIX)) {
            return "";
        }
        // For example, "details?id=com.x" gives "android?p=com.x".
        return "android?p=" + sublink.substring(DETAILS_PREFIX.length());
    }

    static String resolveLink(Context context, String sublink) {
        return "market://" + sublink;
    }

    static void openMarket(Context context, String marketUri, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri));
        // With no app for the market link, e.g. no store installed, the web URL opens instead.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
        }
        // NEW_TASK lets a context that is not an activity start the store.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
