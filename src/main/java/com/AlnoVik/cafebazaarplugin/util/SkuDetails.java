package com.AlnoVik.cafebazaarplugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's details as the store reports them.
 */
public class SkuDetails {
    private final String sku;
    private final String json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = jsonSkuDetails;
        // Only productId is read. The raw JSON is kept verbatim for toString, and a missing
        // productId gives an empty sku.
        this.sku = new JSONObject(jsonSkuDetails).optString("productId");
    }

    public String getSku() {
        return sku;
    }

    /**
     * "SkuDetails:" and the details JSON; the bridge strips the prefix.
     */
    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
