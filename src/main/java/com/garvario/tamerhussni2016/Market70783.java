/*
 * Opens a store page for the sublink read from string resources, choosing Amazon, another market
 * or Google Play forms from MarketUtils checks. Each branch hands MarketUtils.openMarket an
 * app-scheme target and a web URL built from the same sublink or derived id.
 */
package com.garvario.tamerhussni2016;

import android.content.Context;
import android.widget.Toast;

public class Market70783 {
    public void runIntent(final Context context) {
        final String sublink = context.getApplicationContext().getResources()
                .getString(R.string.Market70783_sublink);
        if (MarketUtils.isAmazonMarket()) {
            String id = MarketUtils.getAmazonId(sublink);
            // An empty Amazon id gives a toast instead of opening anything.
            if (id.length() > 0) {
                final String marketUrl = "http://www.amazon.com/gp/mas/dl/"
                    + id;
                final String marketAndroidPrefix = "amzn://apps/";
                MarketUtils.openMarket(context, marketAndroidPrefix + id, marketUrl);
            } else {
                Toast.makeText(context, R.string.unable_to_open_market_link,
                        Toast.LENGTH_SHORT).show();
            }
        } else if (MarketUtils.isOtherMarket()) {
            String packageName = MarketUtils.resolveLink(context, sublink);
            // A null or empty resolved name does nothing at all, with no toast, unlike the Amazon
            // branch.
            if (packageName != null && !packageName.equals("")) {
                MarketUtils.openMarket(context, packageName, packageName);
            }
        } else {
            final String marketAndroidPrefix = "market://";
            // Details and developer links live under the "apps" path of the web store
            final String marketUrl = ((sublink.startsWith("details?")
                || sublink.startsWith("developer?")) ?
                "http://play.google.com/store/apps/" : "http://play.google.com/store/") +
                sublink;
            MarketUtils.openMarket(context, marketAndroidPrefix + sublink, marketUrl);
        }
    }
}
