/*
 * Sku details and purchases are kept in insertion-ordered maps keyed by sku. Adding an entry for
 * an existing sku replaces its value but keeps its original position.
 */
package com.AlnoVik.cafebazaarplugin;

import com.AlnoVik.cafebazaarplugin.util.Purchase;
import com.AlnoVik.cafebazaarplugin.util.SkuDetails;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bridge's own inventory, kept across calls: item details and purchases, by sku.
 */
public class BetterInventory {
    private final Map<String, SkuDetails> skuDetails = new LinkedHashMap<>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();

    public void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Iterable<Purchase> getAllPurchases() {
        // This is a live view of the map's values, so later additions show up through it.
        return purchases.values();
    }
}
