import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.bindStore;
import static testutil.Host.find;
import static testutil.Host.startNext;
import static testutil.Host.unityMessage;
import static testutil.Host.until;

import android.content.Intent;
import android.widget.ImageView;

import com.AlnoVik.cafebazaarplugin.CafeBazaarBridge;
import com.AlnoVik.cafebazaarplugin.UnityProxyActivity;
import com.dallero.sdk.ADView.ADView;
import com.galtadex.obbhandler.DummyActivity;
import com.dallero.sdk.ad.view.ImageLoaderView;
import com.dallero.sdk.storage.AdSettings;
import com.dallero.unitysdk.DalleroUnity;
import com.unity3d.player.UnityPlayer;

import adserver.dallero.DalleroServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import store.jaldatia.StoreApp;

/**
 * The start: Android (Robolectric) launches the game's main activity, and this does Unity's part,
 * calling the bridges as the game's scripts do against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        DalleroServer dallero = new DalleroServer().start();
        Robolectric.buildActivity(DalleroUnity.class).setup();
        System.out.println("== com.dallero.unitysdk.DalleroUnity");
        DalleroUnity.setTestEnable(true);
        DalleroUnity.initialize("demo-api-key");
        until(() -> AdSettings.getDeviceId(UnityPlayer.currentActivity) != -1);
        DalleroUnity.isAdAvailable("AdManager", "OnAdExists", 1);
        unityMessage(1);
        DalleroUnity.showAd("AdManager", "OnShowAd", 1, true);
        ADView ad = startNext(ADView.class).get();
        unityMessage(2);
        find(ad.getWindow().getDecorView(), v -> v instanceof ImageView && v.hasOnClickListeners()
                && !(v.getParent() instanceof ImageLoaderView)).performClick(); // the player closes the ad
        unityMessage(3);
        DalleroUnity.setAdShowInterval(2);
        System.out.println("showInterstitialAd -> " + DalleroUnity.showInterstitialAd("AdManager", "OnInterstitial", 1, true));
        DalleroUnity.verifyToken("AdManager", "OnTokenVerified", "vt1");
        unityMessage(4);
        dallero.stop();

        System.out.println("== com.AlnoVik.cafebazaarplugin.CafeBazaarBridge");
        StoreApp store = new StoreApp(UnityPlayer.currentActivity);
        store.loggedIn = true;
        bindStore(store);
        CafeBazaarBridge.Init(UnityPlayer.currentActivity, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5", false, true);
        until(CafeBazaarBridge::IsInitialized);
        System.out.println("IsInitialized -> " + CafeBazaarBridge.IsInitialized() + ", IsLoggedIn -> " + CafeBazaarBridge.IsLoggedIn());
        CafeBazaarBridge.GetItemDetails("coins_100", "no_ads");
        unityMessage(5);
        CafeBazaarBridge.PurchaseItem("coins_100", "level-3");
        ActivityController<UnityProxyActivity> proxy = startNext(UnityProxyActivity.class);
        Intent screen = shadowOf(proxy.get()).getNextStartedActivityForResult().intent; // the store's purchase screen
        shadowOf(proxy.get()).receiveResult(screen, store.purchaseResultCode(), store.purchaseResultData(screen));
        proxy.pause().stop().destroy();
        CafeBazaarBridge.ConsumePurchase("token-1");
        unityMessage(7);
        CafeBazaarBridge.OpenLoginWindow();
        System.out.println("OpenLoginWindow -> " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        CafeBazaarBridge.ShowInstallDialog();
        System.out.println("ShowInstallDialog -> showing " + ShadowDialog.getLatestDialog().isShowing());
        CafeBazaarBridge.onDestroy();
        DummyActivity.launch(UnityPlayer.currentActivity);
        System.out.println("DummyActivity.launch -> finishing " + startNext(DummyActivity.class).get().isFinishing());
    }
}
