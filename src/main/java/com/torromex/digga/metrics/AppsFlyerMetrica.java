/*
 * Logs events to the AppsFlyer SDK with the Android context given at construction, and reports
 * purchases as af_purchase revenue events.
 */
package com.torromex.digga.metrics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.torromex.digga.model.shop.entities.ShopItem;
import com.torromex.utils.delegates.Action;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerMetrica implements IMetrica {

    private Context context;

    public AppsFlyerMetrica(Context context) {
        this.context = context;
    }

    @Override
    public void sendEvent(String eventName, Action<MetricaError> handler) {
        // AppsFlyer is given an empty map when there are no parameters.
        AppsFlyerLib.getInstance().logEvent(context, eventName, new HashMap<>());
    }

    @Override
    public void sendEvent(String eventName, Map<String, Object> params) {
        AppsFlyerLib.getInstance().logEvent(context, eventName, params);
    }

    public void sendRevenue(ShopItem shopItem) {
        Map<String, Object> params = new HashMap<>();
        // Revenue comes from the item's equivalent, always in USD with quantity 1, and the SKU
        // identifies the content.
        params.put("af_revenue", shopItem.getEquivalent());
        params.put("af_currency", "USD");
        params.put("af_quantity", 1);
        params.put("af_content_id", shopItem.getSku());

        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", params);
    }

    /**
     * Errors are not reported to AppsFlyer.
     */
    @Override
    public void sendError(String errorName, Action<MetricaError> handler) {

    }
}
