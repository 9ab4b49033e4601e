/*
 * Runs several ad and store integrations one after another in a single Robolectric test. Each one
 * is driven through its bridge with the calls a Unity script would make, and then the test acts as
 * player and device by clicking views, calling listener callbacks and advancing the main looper.
 * Each ad section starts its own server object before its calls and stops it afterwards. The wait
 * conditions read that server's recorded requests to tell when background work has reached it. The
 * sections share process state, such as UnityPlayer.currentActivity, so the order of steps inside
 * the one method matters.
 */
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.bindStore;
import static testutil.Host.find;
import static testutil.Host.startNext;
import static testutil.Host.unityMessage;
import static testutil.Host.until;

import agency.deema.sdk.Ads;
import agency.deema.sdk.DeemaVideoListener;
import agency.deema.sdk.Native;
import agency.deema.sdk.NativeResponse;
import agency.deema.sdk.Video;
import agency.deema.sdk.models.SuccessBannerResponse;
import agency.deema.sdk.ui.activitys.DeemaActivity;
import agency.deema.sdk.utils.listeners.onRequestBanner;
import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.VideoView;
import android.widget.ImageView;

import com.AlnoVik.cafebazaarplugin.CafeBazaarBridge;
import com.AlnoVik.cafebazaarplugin.UnityProxyActivity;
import com.dallero.sdk.ADView.ADView;
import com.galtadex.obbhandler.DummyActivity;
import com.dallero.sdk.ad.view.AdCardView;
import com.dallero.sdk.ad.view.ImageLoaderView;
import com.dallero.sdk.storage.AdSettings;
import com.dallero.unitysdk.DalleroUnity;
import com.unity3d.player.UnityPlayer;

import adserver.dallero.DalleroServer;
import adserver.deema.DeemaServer;
import adserver.tapsell.TapsellServer;
import ir.tapsell.sdk.TapsellAdActivity;
import ir.tapsell.sdk.TapsellExtraPlatforms;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import store.jaldatia.StoreApp;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start: Android (Robolectric) launches the game's main activity, and this does Unity's part,
 * calling the bridges as the game's scripts do against the stand-in servers.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * A single long test keeps every step in a fixed order, because each step relies on the
     * activities, settings and server state left by the steps before it.
     */
    @Test
    public void start() throws Exception {
        // The server is started before any SDK call, and its recorded requests are what the waits
        // below check.
        DalleroServer dallero = new DalleroServer().start();
        // setup() takes the activity through create, start and resume, and the lines below then
        // read UnityPlayer.currentActivity.
        Robolectric.buildActivity(DalleroUnity.class).setup();
        System.out.println("== com.dallero.unitysdk.DalleroUnity");
        // Test mode is switched on before initialize, so initialization already runs with it.
        DalleroUnity.setTestEnable(true);
        DalleroUnity.initialize("demo-api-key");
        // The condition treats -1 as "no device id stored yet", so the ad calls below begin only
        // after initialize has stored one.
        until(() -> AdSettings.getDeviceId(UnityPlayer.currentActivity) != -1);
        // The first two arguments name the Unity object and method that get the result, and the
        // number tells this request apart from the others; the later DalleroUnity calls follow the
        // same pattern.
        DalleroUnity.isAdAvailable("AdManager", "OnAdExists", 1);
        // Each numbered unityMessage call comes right after a step that answers Unity, so the
        // answers are read in step order.
        unityMessage(1);
        DalleroUnity.showAd("AdManager", "OnShowAd", 1, true);
        // showAd starts an ADView activity, and startNext returns it so its view tree can be
        // searched.
        ADView ad = startNext(ADView.class).get();
        unityMessage(2);
        // The filter skips ImageViews whose parent is an ImageLoaderView, which hold the ad
        // picture, so the match is a clickable ImageView outside the picture.
        find(ad.getWindow().getDecorView(), v -> v instanceof ImageView && v.hasOnClickListeners()
                && !(v.getParent() instanceof ImageLoaderView)).performClick(); // the player closes the ad
        unityMessage(3);
        // With the interval set to 2, both calls below print their return value, and only one
        // ADView is taken afterwards, so the output shows how the interval treats each call.
        DalleroUnity.setAdShowInterval(2);
        System.out.println("showInterstitialAd -> " + DalleroUnity.showInterstitialAd("AdManager", "OnInterstitial", 1, true));
        System.out.println("showInterstitialAd -> " + DalleroUnity.showInterstitialAd("AdManager", "OnInterstitial", 1, true));
        ADView interstitial = startNext(ADView.class).get();
        unityMessage(4);
        ((AdCardView) find(interstitial.getWindow().getDecorView(), v -> v instanceof AdCardView)).getADImage().getAdImage().performClick(); // the player taps the ad
        unityMessage(5);
        // getNextStartedActivity returns the intent the tap started, or null if it started none.
        System.out.println("the tap opened -> " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The install broadcast is sent from the interstitial's own context with a package: URI,
        // and the wait below holds until the server has recorded the install stat request.
        interstitial.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.advertised"))); // the advertised app gets installed
        until(() -> !dallero.requests("api/v1/setinstallstat").isEmpty());
        DalleroUnity.verifyToken("AdManager", "OnTokenVerified", "vt1");
        unityMessage(6);
        // Registers the address the video ad will load, built from the com.dallero.sdk.baseUrl
        // system property, with a 2000 ms length and no preparation delay, so the shadow media
        // player has something to play there.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("com.dallero.sdk.baseUrl") + "media/video.mp4"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        DalleroUnity.showAd("AdManager", "OnShowAd", 2, true);
        ADView video2 = startNext(ADView.class).get();
        SurfaceView surface = (SurfaceView) find(video2.getWindow().getDecorView(), v -> v instanceof SurfaceView);
        // Robolectric creates no real surface, so every registered SurfaceHolder callback is told
        // by hand that the surface now exists.
        shadowOf(surface).getFakeSurfaceHolder().getCallbacks().forEach(c -> c.surfaceCreated(surface.getHolder())); // the device shows the surface
        // Advancing the main looper by 3 s goes past the registered 2000 ms length, so playback
        // reaches its end and the completion path runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // and plays the video to its end
        unityMessage(7);
        find(video2.getWindow().getDecorView(), v -> v instanceof ImageView && v.hasOnClickListeners()
                && !(v.getParent() instanceof ImageLoaderView)).performClick();
        unityMessage(8);
        // The condition is an exact count of 3, so a fourth setstat request recorded before a
        // check would keep it from ever holding.
        until(() -> dallero.requests("api/v1/setstat").size() == 3); // the video's stat is in
        // The count taken before the second initialize marks where its requests begin, so the
        // subList below prints only what the later start sent.
        int sent = dallero.received.size();
        DalleroUnity.initialize("demo-api-key"); // a later start checks the install's age; no error to upload
        System.out.println("a later start sent -> " + dallero.received.subList(sent, dallero.received.size()));
        dallero.stop();

        System.out.println("== com.AlnoVik.cafebazaarplugin.CafeBazaarBridge");
        // The store app is built on the current game activity and marked logged in before it goes
        // to bindStore, so the bridge meets a logged-in user from Init onward.
        StoreApp store = new StoreApp(UnityPlayer.currentActivity);
        store.loggedIn = true;
        bindStore(store);
        CafeBazaarBridge.Init(UnityPlayer.currentActivity, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC5", false, true);
        // No item call is made until IsInitialized returns true.
        until(CafeBazaarBridge::IsInitialized);
        System.out.println("IsInitialized -> " + CafeBazaarBridge.IsInitialized() + ", IsLoggedIn -> " + CafeBazaarBridge.IsLoggedIn());
        CafeBazaarBridge.GetItemDetails("coins_100", "no_ads");
        unityMessage(9);
        // PurchaseItem starts a UnityProxyActivity, which the next line picks up.
        CafeBazaarBridge.PurchaseItem("coins_100", "level-3");
        ActivityController<UnityProxyActivity> proxy = startNext(UnityProxyActivity.class);
        // The proxy opened the store's purchase screen for a result, and its intent is kept so
        // that the store app can build the matching answer.
        Intent screen = shadowOf(proxy.get()).getNextStartedActivityForResult().intent; // the store's purchase screen
        // receiveResult hands the proxy the code and data that the store app produces for that
        // screen, as if the screen had just finished.
        shadowOf(proxy.get()).receiveResult(screen, store.purchaseResultCode(), store.purchaseResultData(screen));
        // The proxy is taken down through pause, stop and destroy, as the system does once it
        // finishes.
        proxy.pause().stop().destroy();
        CafeBazaarBridge.ConsumePurchase("token-1");
        unityMessage(11);
        CafeBazaarBridge.OpenLoginWindow();
        System.out.println("OpenLoginWindow -> " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        CafeBazaarBridge.ShowInstallDialog();
        // Reads the latest dialog that Robolectric recorded.
        System.out.println("ShowInstallDialog -> showing " + ShadowDialog.getLatestDialog().isShowing());
        CafeBazaarBridge.onDestroy();
        DummyActivity.launch(UnityPlayer.currentActivity);
        // Prints whether DummyActivity is already finishing right after launch.
        System.out.println("DummyActivity.launch -> finishing " + startNext(DummyActivity.class).get().isFinishing());

        System.out.println("== agency.deema.sdk.Ads");
        DeemaServer deema = new DeemaServer().start();
        Activity game = UnityPlayer.currentActivity;
        // A copy-on-write list, because the listener may add events while the wait conditions
        // iterate over it from another thread.
        List<String> events = new CopyOnWriteArrayList<>();
        Video video = new Ads(game).createVideo().setActivity(game).setPlacementId("1001").setCallBack(new DeemaVideoListener() {
            // Every callback goes through on, which records the event name (with its argument) and
            // prints it.
            void on(String event) { events.add(event); System.out.println("DeemaVideoListener <- " + event); }
            public void videoReady() { on("videoReady"); }
            public void videoComplete(boolean completed) { on("videoComplete " + completed); }
            public void videoDismiss() { on("videoDismiss"); }
            public void videoError(String error) { on("videoError " + error); }
            public void playRequestCanceled() { on("playRequestCanceled"); }
        }).build();
        // play is called only after videoReady has arrived.
        until(() -> events.contains("videoReady"));
        video.play();
        ActivityController<DeemaActivity> player = startNext(DeemaActivity.class);
        VideoView screen2 = (VideoView) find(player.get().getWindow().getDecorView(), v -> v instanceof VideoView);
        // Calling the VideoView's stored listeners runs DeemaActivity's own handlers. Prepared
        // starts playback and fires the impression and start trackers; completion fires the
        // complete trackers, reports vastComplete(true) and finishes. null is passed because those
        // handlers ignore the player argument.
        shadowOf(screen2).getOnPreparedListener().onPrepared(null); // the device plays the file to its end
        shadowOf(screen2).getOnCompletionListener().onCompletion(null);
        // Destroying the player runs its onDestroy, which reports vastDismiss, and the wait below
        // expects this as videoDismiss.
        player.pause().stop().destroy();
        until(() -> events.contains("videoDismiss"));
        // The banner's result is only printed, and nothing waits for it.
        new Ads(game).createBanner().setPlacementId("1002").setCallBack(new onRequestBanner() {
            public void onSuccess(SuccessBannerResponse response) { System.out.println("banner shown -> " + response.getAdm()); }
            public void onError(String error) { System.out.println("banner error -> " + error); }
        }).build();
        // A one-element array, because the anonymous listener can only hand back a value through
        // an effectively final local.
        NativeResponse[] nativeAd = new NativeResponse[1];
        new Ads(game).createNative().setPlacementId("1003").setCallBack(new Native.NativeListener() {
            public void onSuccess(NativeResponse response) { nativeAd[0] = response; }
            public void onError(String error) { System.out.println("native error -> " + error); }
        }).build();
        until(() -> nativeAd[0] != null);
        System.out.println("native -> " + nativeAd[0].toByteArray().length + " bytes for Unity");
        nativeAd[0].onNativeAdDisplay();
        // The display report must produce exactly one impression request for placement 1003 at the
        // server.
        until(() -> deema.count("/track?p=1003&e=impression") == 1);
        deema.stop();

        System.out.println("== ir.tapsell.sdk.TapsellExtraPlatforms");
        TapsellServer tapsell = new TapsellServer().start();
        // Granted before initialize, so the permission is already in place when the SDK starts.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE); // the player allows it
        System.out.println("initialize -> " + TapsellExtraPlatforms.initialize(game, "demo-app-key"));
        TapsellExtraPlatforms.setMaxAllowedBandwidthUsagePercentage(game, 50);
        System.out.println("requestAd -> " + TapsellExtraPlatforms.requestAd(game, "5c6a8bd1e9b2c20001a1b2c3", true));
        // unityMessage returns the text sent to Unity at this step, and the ad id used below is
        // read from it.
        String available = unityMessage(12);
        System.out.println("isAdReadyToShow -> " + TapsellExtraPlatforms.isAdReadyToShow(game, "5c6a8bd1e9b2c20001a1b2c3"));
        // The JSON is the text after the first '(' up to, but not including, the last character;
        // for M({"adId":"a"}) that gives {"adId":"a"}. With no '(' in the text, indexOf gives -1
        // and the cut starts at 0.
        TapsellExtraPlatforms.showAd(game, new JSONObject(available.substring(available.indexOf('(') + 1, available.length() - 1)).getString("adId"), true, false, 0, false);
        ActivityController<TapsellAdActivity> ad2 = startNext(TapsellAdActivity.class);
        VideoView screen3 = (VideoView) find(ad2.get().getWindow().getDecorView(), v -> v instanceof VideoView);
        // Only completion is called here; the prepared callback is never called for this player.
        shadowOf(screen3).getOnCompletionListener().onCompletion(null); // the device plays the video to its end
        ad2.pause().stop().destroy();
        // Waits for at least one POST to /v2/suggestions/get-reward after the ad activity is gone.
        until(() -> !tapsell.requests("POST /v2/suggestions/get-reward").isEmpty());
        unityMessage(13); // Unity learns how the show ended
        // Asked again after the show, so the output has the readiness from before and after it.
        System.out.println("isAdReadyToShow -> " + TapsellExtraPlatforms.isAdReadyToShow(game, "5c6a8bd1e9b2c20001a1b2c3"));
        tapsell.stop();
    }
}
