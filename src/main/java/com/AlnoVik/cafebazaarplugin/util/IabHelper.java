/*
 * Wraps the store's billing service through its bound AIDL interface. startSetup binds the service
 * and stores the binder in a field that queryInventoryAsync, consumeAsync and launchPurchaseFlow
 * all use. Those calls therefore need a completed setup, and they fail once the service
 * disconnects or dispose runs. The query and consume calls each run on a new thread and deliver
 * their result through one main-looper Handler. launchPurchaseFlow remembers a request code and
 * listener, which handleActivityResult uses once when the activity result returns.
 */
package com.AlnoVik.cafebazaarplugin.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.AlnoVik.cafebazaarplugin.Logger;
import com.AlnoVik.cafebazaarplugin.Security;
import com.AlnoVik.cafebazaarplugin.util.communication.BillingSupportCommunication;
import com.AlnoVik.cafebazaarplugin.util.communication.OnConnectListener;
import com.jaldatia.bazaar.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through the store app's billing service: setup, inventory query, purchase flow
 * and consume. Listeners are called on the main thread.
 */
public class IabHelper {
    /**
     * These are the store's response codes this class checks or reports itself; any other code
     * from the store is passed through unchanged in an IabResult.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final String TAG = "Unity";
    /**
     * Every service call passes version 3, and each call that takes an item type always passes
     * inapp.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * This is set on connection and cleared on disconnect or dispose. Every billing call reads it
     * directly, so a null here surfaces as an exception in that call.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * These hold the request code and listener of the one pending purchase flow. A new flow
     * overwrites both, and handleActivityResult clears the listener after use.
     */
    private int purchaseRequestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept so that the binding is not tied to the caller's
        // activity.
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    /**
     * Binds the store's billing service and checks that it supports in-app items.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Turns the support check's response code into the setup result; remote errors arrive
        // already wrapped in an IabResult.
        final BillingSupportCommunication support = new BillingSupportCommunication() {
            public void onBillingSupportResult(int responseCod) {
                listener.onIabSetupFinished(new IabResult(responseCod, responseCod == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Billing not supported."));
            }

            public void remoteExceptionHappened(IabResult result) {
                listener.onIabSetupFinished(result);
            }
        };
        final OnConnectListener onConnect = new OnConnectListener() {
            // This runs from onServiceConnected, which Android calls on the main thread, so the
            // support check also runs on the main thread.
            public void connected() {
                try {
                    support.onBillingSupportResult(
                            service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP));
                } catch (Exception e) {
                    support.remoteExceptionHappened(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                            "Error checking for billing support: " + e));
                }
            }
        };
        connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Android can call onServiceConnected again after the service restarts, which
                // repeats the support check and calls the setup listener again.
                service = IInAppBillingService.Stub.asInterface(binder);
                onConnect.connected();
            }

            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // The intent is pinned to the store app's package because Android requires an explicit
        // intent for bindService.
        Intent intent = new Intent("com.jaldatia.bazaar.service.BillingService.BIND");
        intent.setPackage("com.jaldatia.bazaar");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // After a failed bind nothing will connect, so the connection is dropped and dispose
            // then skips unbinding. The failure is posted rather than called directly, so the
            // listener is not called before startSetup returns.
            connection = null;
            mainHandler.post(() -> support.remoteExceptionHappened(new IabResult(
                    BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")));
        }
    }

    /**
     * Asks the store, on a worker thread, for the owned items and the details of the given skus.
     * An owned item whose signature does not verify is left out.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result;
            try {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
                // A Bundle without RESPONSE_CODE reads as 0, which is the OK code.
                int response = owned.getInt("RESPONSE_CODE");
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    // IabException carries the store's own code to the catch below, so the
                    // listener sees that code instead of the generic error 6.
                    throw new IabException(new IabResult(response, "Error refreshing inventory (querying owned items)."));
                }
                ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // Data and signature lists are paired by index. An item that fails verification is
                // logged and dropped while the rest are kept, and the overall result stays OK.
                for (int i = 0; i < data.size(); i++) {
                    if (Security.verifyPurchase(publicKey, data.get(i), signatures.get(i))) {
                        inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                    } else {
                        Logger.log(TAG, "Purchase signature verification failed: " + data.get(i));
                    }
                }
                if (querySkuDetails) {
                    Bundle query = new Bundle();
                    // moreSkus is copied into the query, so when querySkuDetails is true a null
                    // list throws here and the catch reports error 6.
                    query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreSkus));
                    Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
                    response = details.getInt("RESPONSE_CODE");
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        throw new IabException(new IabResult(response, "Error refreshing inventory (querying prices of items)."));
                    }
                    // Details are added alongside the purchases already collected, so a failing
                    // details query still leaves those purchases in the inventory the listener
                    // receives.
                    for (String json : details.getStringArrayList("DETAILS_LIST")) {
                        inventory.addSkuDetails(new SkuDetails(json));
                    }
                }
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
            } catch (IabException e) {
                result = e.result;
            } catch (Exception e) {
                // Anything else, such as a null service before setup or a missing list in the
                // bundle, becomes error 6 with the exception text.
                result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error refreshing inventory: " + e);
            }
            final IabResult finalResult = result;
            // The inventory is delivered even on failure, possibly only partly filled, so only the
            // result tells whether it is complete.
            mainHandler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
        }).start();
    }

    /**
     * Consumes the purchase at the store on a worker thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        new Thread(() -> {
            IabResult result;
            try {
                // The purchase's token identifies what is consumed, and the store's response code,
                // whether OK or not, becomes the result code.
                int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
                result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
            } catch (Exception e) {
                // A remote failure and a null service both give error 6.
                result = new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Error consuming sku " + purchase.getSku() + ": " + e);
            }
            final IabResult finalResult = result;
            mainHandler.post(() -> listener.onConsumeFinished(purchase, finalResult));
        }).start();
    }

    /**
     * Opens the store's purchase screen for the sku on the activity, for a result with the request
     * code. Throws when the store gives no purchase screen.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) throws Exception {
        // This runs on the caller's thread and throws directly, with no listener call, when the
        // service is missing or the store refuses. The developer payload is passed to the store
        // with the request.
        Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, developerPayload);
        int response = buy.getInt("RESPONSE_CODE");
        if (response != BILLING_RESPONSE_RESULT_OK) {
            throw new IllegalStateException("Unable to buy item, response " + response);
        }
        PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
        // These are stored only after the buy intent is obtained, so a refused request leaves an
        // earlier flow's code and listener in place.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        // The result returns to the activity's onActivityResult with this request code, and it
        // must be forwarded to handleActivityResult.
        act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    }

    /**
     * Handles the purchase screen's result; false for any other request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing is handled unless a flow is pending with this request code, so the caller can
        // pass other results on elsewhere.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Clearing the listener first makes each flow report only once; a repeated result for the
        // same code returns false.
        purchaseListener = null;
        // Null data means error 6, and a missing RESPONSE_CODE extra defaults to 0, the OK code.
        int response = data == null ? BILLING_RESPONSE_RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", 0);
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // A cancelled activity always reports code 1, whatever the extra says. Otherwise the
            // store's code is passed on: RESULT_OK with code 7 gives 7, and RESULT_OK with null
            // data gives 6.
            listener.onIabPurchaseFinished(new IabResult(resultCode == Activity.RESULT_CANCELED
                    ? BILLING_RESPONSE_RESULT_USER_CANCELED : response, "Purchase not completed."), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Missing purchase data or a missing signature also fails here, since verifyPurchase
        // returns false for empty inputs.
        if (!Security.verifyPurchase(publicKey, purchaseData, signature)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                    "Signature verification failed."), null);
            return true;
        }
        try {
            // If building the Purchase throws, the listener gets error 6 with no purchase.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase(ITEM_TYPE_INAPP, purchaseData, signature));
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                    "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * Unbinds the billing service; later calls fail until a new setup.
     */
    public void dispose() {
        // Unbinding happens only when a bind was accepted, since a failed bind already cleared the
        // connection.
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
        // With the listener cleared, a purchase result that arrives after dispose is not handled,
        // and handleActivityResult returns false.
        purchaseListener = null;
    }

    /**
     * This checked exception is used only inside queryInventoryAsync, where it carries a store
     * error code to its catch block.
     */
    private static class IabException extends Exception {
        final IabResult result;

        IabException(IabResult result) {
            super(result.getMessage());
            this.result = result;
        }
    }
}
