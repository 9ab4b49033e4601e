// The store app's billing service: the calls that IabHelper makes. Every Bundle carries
// RESPONSE_CODE (0 is OK).
package com.jaldatia.bazaar;

import android.os.Bundle;

interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    // skusBundle holds ITEM_ID_LIST; the answer holds DETAILS_LIST, one JSON text a sku.
    Bundle getSkuDetails(int apiVersion, String packageName, String type, in Bundle skusBundle);

    // INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST of the owned items.
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);

    // BUY_INTENT, a PendingIntent of the store's purchase screen.
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    int consumePurchase(int apiVersion, String packageName, String purchaseToken);
}
