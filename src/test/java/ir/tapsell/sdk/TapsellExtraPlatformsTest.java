/*
 * Drives the static TapsellExtraPlatforms calls from a UnityPlayerActivity under Robolectric
 * against a local TapsellServer, checking the messages sent to Unity's TapsellManager object and
 * the requests the server records. setUp resets the sdk's static fields through newProcess, starts
 * the server, clears the Unity messages, builds the activity and grants READ_PHONE_STATE, in that
 * order. Messages carry a JSON object in parentheses, which payload pulls out, and
 * requestAvailableAd is the shared path the initialized tests use to get an ad id. Background
 * reports such as ad states, rewards and trackers are awaited with until before they are read.
 */
package ir.tapsell.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.find;
import static testutil.Host.startNext;
import static testutil.Host.unityMessage;
import static testutil.Host.until;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import adserver.tapsell.TapsellServer;
import ir.tapsell.sdk.network.suggestion.model.SuggestionResponse;
import ir.tapsell.sdk.permission.PermissionDialog;
import ir.tapsell.sdk.permission.SuggestionWorker;
import ir.tapsell.sdk.utils.GsonHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TapsellExtraPlatformsTest {
    /**
     * The server is expected to hold an ad for ZONE and none for EMPTY_ZONE.
     */
    private static final String ZONE = "5c6a8bd1e9b2c20001a1b2c3";
    private static final String EMPTY_ZONE = "5c6a8bd1e9b2c20001a1b2c4";
    private TapsellServer server;
    private Activity activity;

    /** A new game process: the sdk's static state starts over. */
    private static void newProcess() throws Exception {
        // Both fields are private and static, so they are reached by reflection; lastRunTime goes
        // back to 0 and TapsellLog.enabled to null, which only works because enabled is an object
        // type rather than a primitive.
        Field lastRun = SuggestionWorker.class.getDeclaredField("lastRunTime");
        lastRun.setAccessible(true);
        lastRun.set(null, 0L);
        Field enabled = ir.tapsell.sdk.log.TapsellLog.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Runs before anything touches the sdk, because static values left by a previous test in
        // the same JVM would otherwise carry over.
        newProcess();
        server = new TapsellServer().start();
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Granting the phone permission up front lets requests go through without the permission
        // dialog; one test denies it again to reach that dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JSONObject payload(String message) throws Exception {
        // Takes everything between the first '(' and the last character, so a message must end in
        // ')': TapsellManager.NotifyNoAdAvailable({"zoneId":"z"}) yields {"zoneId":"z"}.
        return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
    }

    /** Requests the zone's ad and returns the ad id that Unity is told. */
    private String requestAvailableAd() throws Exception {
        // Counting the messages first makes the next message's index sent + 1, whatever earlier
        // calls in the test sent.
        int sent = UnityPlayer.messages.size();
        assertTrue(TapsellExtraPlatforms.requestAd(activity, ZONE, true));
        String message = unityMessage(sent + 1);
        assertTrue(message, message.startsWith("TapsellManager.NotifyAdAvailable("));
        assertEquals(ZONE, payload(message).getString("zoneId"));
        return payload(message).getString("adId");
    }

    @Test
    public void requestAdFetchesTheZonesAdWhichIsThenReady() throws Exception {
        assertTrue(TapsellExtraPlatforms.initialize(activity, "demo-app-key"));
        // Right after initialize no ad is held for the zone yet.
        assertFalse(TapsellExtraPlatforms.isAdReadyToShow(activity, ZONE));
        assertEquals("6f1c2d3e-4a5b-4c6d-8e7f-112233445566", requestAvailableAd());
        assertTrue(TapsellExtraPlatforms.isAdReadyToShow(activity, ZONE));
        assertEquals("the bearer token was fetched for the developer key", 1, server.requests("GET /token/v2/token/").size());
        // The second suggestions request recorded is the one that names the zone.
        assertTrue(server.requests("POST /v2/suggestions/").get(1).contains("\"zoneId\":\"" + ZONE + "\""));

        // A second request for a zone that already holds an ad still answers NotifyAdAvailable,
        // and the count staying at two shows no new suggestions call went out.
        requestAvailableAd();
        assertEquals("the held ad answers the second request", 2, server.requests("POST /v2/suggestions/").size());
    }

    @Test
    public void requestAdReportsEachOtherOutcomeToUnity() throws Exception {
        // Before initialize the call returns false and Unity gets the error text instead of a
        // request.
        assertFalse(TapsellExtraPlatforms.requestAd(activity, ZONE, true));
        assertEquals("Tapsell must be initialized before requesting ad", payload(unityMessage(1)).getString("error"));
        TapsellExtraPlatforms.initialize(activity, "demo-app-key");
        // An empty zone yields NotifyNoAdAvailable, an unknown zone NotifyError, and no active
        // network NotifyNoNetwork, each carrying the zone id.
        TapsellExtraPlatforms.requestAd(activity, EMPTY_ZONE, false);
        assertEquals("TapsellManager.NotifyNoAdAvailable({\"zoneId\":\"" + EMPTY_ZONE + "\"})", unityMessage(2));
        TapsellExtraPlatforms.requestAd(activity, "unknown-zone", false);
        assertTrue(unityMessage(3).startsWith("TapsellManager.NotifyError("));
        // Setting the active network info to null makes ConnectivityManager report no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TapsellExtraPlatforms.requestAd(activity, ZONE, false);
        assertEquals("TapsellManager.NotifyNoNetwork({\"zoneId\":\"" + ZONE + "\"})", unityMessage(4));
    }

    @Test
    public void withoutThePhonePermissionTheDialogAsksFirst() throws Exception {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        TapsellExtraPlatforms.initialize(activity, "demo-app-key");
        assertFalse(TapsellExtraPlatforms.isAdReadyToShow(activity, ZONE));
        assertTrue(TapsellExtraPlatforms.requestAd(activity, ZONE, true));
        // Running the main looper commits the dialog fragment so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        PermissionDialog dialog = (PermissionDialog) activity.getFragmentManager().findFragmentByTag("PermissionFragment");
        assertNotNull(dialog);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // 0 is PackageManager.PERMISSION_GRANTED and 123 the request code passed back; with the
        // permission now held, the pending request goes on and Unity hears NotifyAdAvailable.
        dialog.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertTrue(unityMessage(1).startsWith("TapsellManager.NotifyAdAvailable("));
    }

    @Test
    public void showAdPlaysTheAdThenReportsItsStateAndRewardAndItsTrackerLater() throws Exception {
        TapsellExtraPlatforms.initialize(activity, "demo-app-key");
        String adId = requestAvailableAd();
        TapsellExtraPlatforms.showAd(activity, adId, false, false, 0, true);
        ActivityController<TapsellAdActivity> player = startNext(TapsellAdActivity.class);
        // With these arguments the back press is ignored; only the VideoView's completion, fired
        // here by hand with no player, finishes the activity.
        player.get().onBackPressed();
        assertFalse("back is disabled", player.get().isFinishing());
        VideoView video = (VideoView) find(player.get().getWindow().getDecorView(), v -> v instanceof VideoView);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.get().isFinishing());
        // Pause, stop and destroy run the rest of the lifecycle; the state report, the reward
        // request and the finished message are expected after it.
        player.pause().stop().destroy();
        until(() -> !server.requests("POST /v2/suggestions/" + adId + "/status/").isEmpty()
                && !server.requests("POST /v2/suggestions/get-reward").isEmpty());
        // newState 2 is what a completed showing reports here, against 1 for one closed early;
        // once shown, the zone holds no ready ad.
        assertTrue(server.requests("POST /v2/suggestions/" + adId + "/status/").get(0).contains("\"newState\":2"));
        assertEquals("TapsellManager.NotifyAdShowFinished({\"adId\":\"" + adId + "\",\"zoneId\":\"" + ZONE
                + "\",\"completed\":true,\"rewarded\":true})", unityMessage(2));
        assertFalse(TapsellExtraPlatforms.isAdReadyToShow(activity, ZONE));

        // Installing the sponsor package at version 3 and starting a new process makes the next
        // initialize report a tracker as done, and that request must carry the tracker id from the
        // server's data.
        PackageInfo sponsor = new PackageInfo();
        sponsor.packageName = "com.example.sponsor";
        sponsor.versionCode = 3;
        shadowOf(activity.getPackageManager()).installPackage(sponsor);
        newProcess();
        TapsellExtraPlatforms.initialize(activity, "demo-app-key");
        until(() -> server.requests("POST /v2/suggestions/tracker/done/").size() == 1);
        assertTrue(server.requests("POST /v2/suggestions/tracker/done/").get(0).contains("0a1b2c3d-4e5f-4a6b-8c7d-998877665544"));
    }

    @Test
    public void anAdClosedByBackBeforeItsEndIsReportedUnwatchedAndUnrewarded() throws Exception {
        TapsellExtraPlatforms.initialize(activity, "demo-app-key");
        String adId = requestAvailableAd();
        // Here the third argument is true and the test expects back to end the ad: it must be
        // reported as neither completed nor rewarded, with newState 1 and no reward request.
        TapsellExtraPlatforms.showAd(activity, adId, true, false, 0, false);
        ActivityController<TapsellAdActivity> player = startNext(TapsellAdActivity.class);
        player.get().onBackPressed();
        player.pause().stop().destroy();
        JSONObject finished = payload(unityMessage(2));
        assertFalse(finished.getBoolean("completed"));
        assertFalse(finished.getBoolean("rewarded"));
        until(() -> !server.requests("POST /v2/suggestions/" + adId + "/status/").isEmpty());
        assertTrue(server.requests("POST /v2/suggestions/" + adId + "/status/").get(0).contains("\"newState\":1"));
        assertTrue(server.requests("POST /v2/suggestions/get-reward").isEmpty());
    }

    @Test
    public void aVersionRuleWithoutAPackageLeavesTheSuggestionValid() {
        // A version rule of type 3 with a minVersion but no package name must not make the
        // suggestion invalid.
        SuggestionResponse suggestion = GsonHelper.getCustomGson().fromJson("{\"suggestionValidationRule\":{\"type\":3,\"minVersion\":2}}", SuggestionResponse.class);
        assertTrue(suggestion.isValid(activity));
    }

    @Test
    public void theSettingsReachTheSessionAndTheRequests() throws Exception {
        TapsellExtraPlatforms.initialize(activity, "demo-app-key");
        assertEquals("3.0.19", TapsellExtraPlatforms.getVersion());
        TapsellExtraPlatforms.setAppUserId(activity, "player-42");
        assertEquals("player-42", TapsellExtraPlatforms.getAppUserId(activity));
        // The user id, the bandwidth percentage and the developer key are expected as headers on
        // the next suggestions call; debug mode also sends TapsellManager.debugLog messages to
        // Unity.
        TapsellExtraPlatforms.setMaxAllowedBandwidthUsagePercentage(activity, 40);
        TapsellExtraPlatforms.setDebugMode(activity, true);
        assertTrue(TapsellExtraPlatforms.isDebugMode(activity));
        TapsellExtraPlatforms.requestAd(activity, "unknown-zone", false);
        until(() -> UnityPlayer.messages.stream().anyMatch(m -> m.startsWith("TapsellManager.debugLog(")));
        until(() -> !server.requests("POST /v2/suggestions/").isEmpty());
        assertEquals("player-42", server.lastHeaders.getFirst("customer-user-id"));
        assertEquals("40", server.lastHeaders.getFirst("t-network-cache-capacity"));
        assertEquals("demo-app-key", server.lastHeaders.getFirst("developer-key"));
        // Clearing the bandwidth limits leaves no cache policy, and turning off automatic
        // permission handling sets the session's permission mode to 0.
        TapsellExtraPlatforms.clearBandwidthUsageConstrains(activity);
        assertNull("no throttling", ir.tapsell.sdk.cache.CachePolicy.getPolicy(activity));
        TapsellExtraPlatforms.setAutoHandlePermissions(activity, false);
        assertEquals(0, AppSession.getInstance().getPermissionMode(activity));
    }
}
