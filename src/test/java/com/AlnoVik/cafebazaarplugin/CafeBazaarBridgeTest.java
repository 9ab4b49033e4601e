/*
 * Drives the static store-billing bridge the way the Unity game calls it, under Robolectric. The
 * host is a UnityPlayerActivity, and a fake StoreApp is bound in place of the billing service.
 * Results are read back from UnityPlayer.messages, the strings the bridge sends to the Unity
 * handler. unityMessage(n) counts those messages from 1, as purchase() shows with sent + 1.
 * Because the bridge keeps its state in static fields, setUp resets them by reflection before each
 * test.
 */
package com.AlnoVik.cafebazaarplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.bindStore;
import static testutil.Host.startNext;
import static testutil.Host.unityMessage;
import static testutil.Host.until;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.galtadex.obbhandler.DummyActivity;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import store.jaldatia.StoreApp;

@RunWith(RobolectricTestRunner.class)
public class CafeBazaarBridgeTest {
    /**
     * The key passed to Init. The fake store's purchases are unsigned, so none of them verifies
     * against it.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5";
    private Activity activity;
    private StoreApp store;

    @Before
    public void setUp() throws Exception {
        // A new game process: the bridge's static state starts over.
        for (String name : new String[]{"initialized", "isInitializing", "isLoggedIn", "isPurchasing"}) {
            // The fields are private and static, so they are opened by reflection and written with
            // a null target.
            Field field = CafeBazaarBridge.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        // Clears the inventory, so items from an earlier test's init cannot show up.
        Field inventory = CafeBazaarBridge.class.getDeclaredField("m_inventory");
        inventory.setAccessible(true);
        inventory.set(null, null);
        // messages is static and shared across tests, so the numbering starts over here.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        store = new StoreApp(activity);
    }

    /**
     * Binds the fake store first, then waits on IsInitialized, so later calls find the bridge set
     * up.
     */
    private void init() {
        bindStore(store);
        CafeBazaarBridge.Init(activity, PUBLIC_KEY, false, true);
        until(CafeBazaarBridge::IsInitialized);
    }

    @Test
    public void initSetsUpBillingThenAsksTheLoginCheck() {
        store.loggedIn = true;
        init();
        assertTrue(CafeBazaarBridge.IsLoggedIn());
    }

    @Test
    public void initReportsASetupFailureToUnity() {
        // Making the billing action unbindable makes setup fail. Failure code 3 must be the first
        // message, and the bridge stays uninitialized.
        shadowOf(activity.getApplication()).declareActionUnbindable(StoreApp.BILLING_INTENT.getAction());
        CafeBazaarBridge.Init(activity, PUBLIC_KEY, false, true);
        assertEquals("CafeBazaarHandle.OnInitializationFailure(3)", unityMessage(1));
        assertFalse(CafeBazaarBridge.IsInitialized());
    }

    @Test
    public void getItemDetailsSendsTheDetailsOfKnownSkusAndNoUnverifiedPurchase() throws Exception {
        // Before init, item details are refused with a NotInitialized error.
        CafeBazaarBridge.GetItemDetails("coins_100");
        assertEquals("CafeBazaarHandle.OnGetItemDetails(Error NotInitialized)", unityMessage(1));
        init();
        store.own("coins_100", "");
        // The unknown sku is dropped, which leaves two items. The JSON array is the text between
        // the first '(' and the closing ')'.
        CafeBazaarBridge.GetItemDetails("coins_100", "no_ads", "unknown");
        String message = unityMessage(2);
        JSONArray items = new JSONArray(message.substring(message.indexOf('(') + 1, message.length() - 1));
        assertEquals(2, items.length());
        assertEquals("coins_100", items.getJSONObject(0).getJSONObject("details").getString("productId"));
        assertEquals("25,000 Rial", items.getJSONObject(1).getJSONObject("details").getString("price"));
        assertFalse("the store's unsigned purchase does not verify", items.getJSONObject(0).has("purchase"));
    }

    /**
     * Records how many messages were sent, so the purchase's reply is the next one.
     */
    private JSONObject purchase(String sku, String payload) throws Exception {
        int sent = UnityPlayer.messages.size();
        CafeBazaarBridge.PurchaseItem(sku, payload);
        // The purchase runs through UnityProxyActivity, which starts the store screen for a
        // result.
        ActivityController<UnityProxyActivity> proxy = startNext(UnityProxyActivity.class);
        ShadowActivity.IntentForResult screen = shadowOf(proxy.get()).getNextStartedActivityForResult();
        // Passes the fake store's result code and data back to the proxy, as the store screen
        // would.
        shadowOf(proxy.get()).receiveResult(screen.intent, store.purchaseResultCode(), store.purchaseResultData(screen.intent));
        // The proxy must finish itself once it has passed the result on.
        assertTrue(proxy.get().isFinishing());
        proxy.pause().stop().destroy();
        String message = unityMessage(sent + 1);
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }

    @Test
    public void purchaseItemReportsTheStoresCancelOrAnUnverifiedPurchaseOnce() throws Exception {
        init();
        JSONObject canceled = purchase("no_ads", "pay-1");
        // By default the fake store cancels, which arrives as responseCode 1 with RESULT_CANCELED
        // and no verification.
        assertEquals(1, canceled.getInt("responseCode"));
        assertEquals(Activity.RESULT_CANCELED, canceled.getInt("resultCode"));
        assertFalse(canceled.getBoolean("verificationResult"));

        // From here on the fake store completes purchases, and the second one echoes its sku and
        // payload.
        store.paysPurchases = true;
        JSONObject paid = purchase("coins_100", "pay-2");
        assertEquals(0, paid.getInt("responseCode"));
        assertEquals(Activity.RESULT_OK, paid.getInt("resultCode"));
        JSONObject purchaseData = new JSONObject(paid.getString("purchaseData"));
        assertEquals("coins_100", purchaseData.getString("productId"));
        assertEquals("pay-2", purchaseData.getString("developerPayload"));
        assertFalse(paid.getBoolean("verificationResult"));
        // Two messages in total: one for each purchase and none from init.
        assertEquals(2, UnityPlayer.messages.size());

        CafeBazaarBridge.ConsumePurchase(purchaseData.getString("purchaseToken"));
        // Consuming the unverified purchase fails with Item not found, because it was not kept.
        assertEquals("CafeBazaarHandle.OnConsumePurchase(Error Item not found)", unityMessage(3));
    }

    @Test
    public void theStoreScreensOpenAndOnDestroyDisposesTheHelper() {
        init();
        CafeBazaarBridge.OpenLoginWindow();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("bazaar://login"), login.getData());
        assertEquals("com.jaldatia.bazaar", login.getPackage());

        CafeBazaarBridge.ShowInstallDialog();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The install dialog's positive button opens the store's web page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("http://www.cafebazaar.ir"), shadowOf(activity).getNextStartedActivity().getData());

        // Counts the unbound connections first, so exactly one new unbind can be attributed to
        // onDestroy.
        int unbound = shadowOf(activity.getApplication()).getUnboundServiceConnections().size();
        CafeBazaarBridge.onDestroy();
        // onDestroy drops the helper and unbinds its service connection.
        assertNull(CafeBazaarBridge.GetBazaarHelper());
        assertEquals(unbound + 1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void dummyActivityFinishesAtOnce() {
        // DummyActivity must already be finishing when it is started.
        DummyActivity.launch(activity);
        assertTrue(startNext(DummyActivity.class).get().isFinishing());
    }
}
