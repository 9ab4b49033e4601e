package com.AlnoVik.cafebazaarplugin.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON and the store's signature of it.
 */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        // Parsed first, so malformed JSON throws JSONException before any field is set.
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        // Kept verbatim so that toString returns exactly what the store sent.
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // A missing key yields an empty string rather than null.
        this.sku = json.optString("productId");
        this.token = json.optString("purchaseToken");
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    /**
     * "PurchaseInfo(type:inapp):" and the purchase JSON; the bridge reads the JSON after "):".
     */
    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
