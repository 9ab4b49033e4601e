package store.jaldatia;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jaldatia.bazaar.IInAppBillingService;
import com.jaldatia.bazaar.ILoginCheckService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the store app com.jaldatia.bazaar (billing and sign-in services, not rebuilt): the
 * Binder services of its login check and billing, bound for the store's intents by the example and
 * the tests, and the answer of its purchase screen. It sells the catalog in stubs/data/store.
 * Unpaid: it owns nothing and a purchase ends in a cancel, unless a test's own call says
 * otherwise. It holds no signing key, so what it reports never passes signature verification.
 */
public class StoreApp {
    public static final String PACKAGE = "com.jaldatia.bazaar";
    public static final Intent LOGIN_INTENT = new Intent("com.jaldatia.bazaar.service.LoginCheckService.BIND").setPackage(PACKAGE);
    public static final Intent BILLING_INTENT = new Intent("com.jaldatia.bazaar.service.BillingService.BIND").setPackage(PACKAGE);
    public static final ComponentName LOGIN_SERVICE = new ComponentName(PACKAGE, PACKAGE + ".service.LoginCheckService");
    public static final ComponentName BILLING_SERVICE = new ComponentName(PACKAGE, PACKAGE + ".service.BillingService");

    /** The login check's answer, as the run sets it. */
    public boolean loggedIn;
    /** False: the purchase screen ends in a cancel. Only a test's own call sets it. */
    public boolean paysPurchases;
    private final Context context;
    private final Map<String, JSONObject> catalog = new LinkedHashMap<>();
    /** Owned purchases: token to purchase JSON. */
    private final Map<String, String> owned = new LinkedHashMap<>();
    private int nextOrder = 1;

    public StoreApp(Context context) throws Exception {
        this.context = context;
        JSONArray items = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs", "data", "store", "catalog.json")), StandardCharsets.UTF_8));
        for (int i = 0; i < items.length(); i++) {
            catalog.put(items.getJSONObject(i).getString("productId"), items.getJSONObject(i));
        }
    }

    /** Records the user as owning the sku; returns the purchase token. Only a test calls it. */
    public synchronized String own(String sku, String developerPayload) throws Exception {
        String token = "token-" + nextOrder;
        owned.put(token, new JSONObject().put("orderId", "order-" + nextOrder++).put("packageName", context.getPackageName())
                .put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                .put("developerPayload", developerPayload).put("purchaseToken", token).toString());
        return token;
    }

    public final ILoginCheckService.Stub loginService = new ILoginCheckService.Stub() {
        public boolean isLoggedIn() {
            return loggedIn;
        }
    };

    public final IInAppBillingService.Stub billingService = new IInAppBillingService.Stub() {
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return "inapp".equals(type) ? 0 : 3;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (catalog.containsKey(sku)) details.add(catalog.get(sku).toString());
            }
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            synchronized (StoreApp.this) {
                Bundle answer = new Bundle();
                answer.putInt("RESPONSE_CODE", 0);
                answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
                ArrayList<String> signatures = new ArrayList<>();
                for (int i = 0; i < owned.size(); i++) signatures.add("");
                answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
                return answer;
            }
        }

        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            if (!catalog.containsKey(sku)) {
                answer.putInt("RESPONSE_CODE", 4);
                return answer;
            }
            Intent screen = new Intent("com.jaldatia.bazaar.PURCHASE").setPackage(PACKAGE)
                    .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
            answer.putInt("RESPONSE_CODE", 0);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }

        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (StoreApp.this) {
                return owned.remove(purchaseToken) != null ? 0 : 8;
            }
        }
    };

    /** What the purchase screen started by a buy intent returns: its result code. */
    public int purchaseResultCode() {
        return paysPurchases ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    /** What the purchase screen started by a buy intent returns: its data. */
    public Intent purchaseResultData(Intent screen) throws Exception {
        Intent data = new Intent();
        if (!paysPurchases) {
            return data.putExtra("RESPONSE_CODE", 1);
        }
        String token = own(screen.getStringExtra("sku"), screen.getStringExtra("developerPayload"));
        return data.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", owned.get(token))
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }
}
