import static testutil.Host.find;
import static testutil.Host.startNext;
import static testutil.Host.unityMessage;
import static testutil.Host.until;

import android.widget.ImageView;

import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.ad.view.ImageLoaderView;
import com.dallero.sdk.storage.AdSettings;
import com.dallero.unitysdk.DalleroUnity;
import com.unity3d.player.UnityPlayer;

import adserver.dallero.DalleroServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        ADView ad = startNext(ADView.class);
        unityMessage(2);
        find(ad.getWindow().getDecorView(), v -> v instanceof ImageView && v.hasOnClickListeners()
                && !(v.getParent() instanceof ImageLoaderView)).performClick(); // the player closes the ad
        unityMessage(3);
        DalleroUnity.setAdShowInterval(2);
        System.out.println("showInterstitialAd -> " + DalleroUnity.showInterstitialAd("AdManager", "OnInterstitial", 1, true));
        DalleroUnity.verifyToken("AdManager", "OnTokenVerified", "vt1");
        unityMessage(4);
        dallero.stop();
    }
}
