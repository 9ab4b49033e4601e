/*
 * Two maps keyed by sku, filled through the package-private add methods and read by sku; a later
 * entry with the same sku replaces the earlier one, and an unknown sku reads as null.
 */
package com.AlnoVik.cafebazaarplugin.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The item details and owned purchases that one inventory query found, by sku.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();
    private final Map<String, Purchase> purchases = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }
}
