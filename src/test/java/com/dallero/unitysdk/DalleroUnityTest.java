/*
 * Drives the static DalleroUnity calls under Robolectric against a local DalleroServer, then
 * checks two outputs: the messages the sdk sends to Unity through UnityPlayer.messages, read by
 * 1-based index with unityMessage, and the form bodies the server recorded per path. Every test
 * gets a fresh server, whose counters restart so the first ad it serves carries the token vt1, and
 * a fresh DalleroUnity activity used as the Context for settings, database and broadcasts. Most
 * tests call initialize first, because the server refuses getad and verifyad from device ids it
 * has not registered. Background work is awaited with until before its requests are read.
 */
package com.dallero.unitysdk;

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
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.dallero.sdk.ADView.ADUtils.ErrorCodes;
import com.dallero.sdk.ADView.ADView;
import com.dallero.sdk.ad.view.AdCardView;
import com.dallero.sdk.ad.view.ImageLoaderView;
import com.dallero.sdk.storage.AdDatabaseHelper;
import com.dallero.sdk.storage.AdSettings;
import com.dallero.sdk.storage.LogUtils;
import com.dallero.sdk.storage.PackageRecord;
import com.dallero.sdk.storage.ResourceExtractor;
import com.dallero.sdk.video.VideoAdView;
import com.unity3d.player.UnityPlayer;

import adserver.dallero.DalleroServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DalleroUnityTest {
    /**
     * A new instance per test starts with an empty request log, device ids from 1000 and its token
     * counter at 1.
     */
    private DalleroServer server;
    private DalleroUnity activity;

    @Before
    public void setUp() throws Exception {
        // start() binds a free port and writes its address into the com.dallero.sdk.baseUrl system
        // property, so it comes before the activity is built; the video tests read the same
        // property to build the media URL.
        server = new DalleroServer().start();
        // The list is static, so without clearing it the previous test's messages would shift the
        // indexes that unityMessage reads.
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(DalleroUnity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Registration is asynchronous: this waits until AdSettings holds a device id other than -1,
     * the value the tests treat as not yet registered.
     */
    private void initialize(String key) {
        DalleroUnity.initialize(key);
        until(() -> AdSettings.getDeviceId(activity) != -1);
    }

    @Test
    public void initializeRegistersTheDeviceThenUploadsTheErrorLog() {
        initialize("demo-api-key");
        // Waits for ResourceExtractor to report every resource present before the stored token is
        // checked.
        until(() -> ResourceExtractor.hasAllResources(activity));
        assertEquals("demo-api-key", AdSettings.getToken(activity));
        assertEquals(1, server.requests("api/v1/setdeviceid").size());

        // A saved log line is expected to go up with the next initialize, Base64-encoded in the
        // errors field of setsdklog; setdeviceid staying at one request shows a registered device
        // is not registered again.
        LogUtils.saveLog(activity, "disk full");
        DalleroUnity.initialize("demo-api-key");
        until(() -> !server.requests("api/v1/setsdklog").isEmpty());
        String errors = server.requests("api/v1/setsdklog").get(0).get("errors");
        assertTrue(errors, errors.contains(Base64.getEncoder().encodeToString("disk full".getBytes(StandardCharsets.UTF_8))));
        assertEquals(1, server.requests("api/v1/setdeviceid").size());
    }

    @Test
    public void isAdAvailableStoresTheAdAndAnswersFromTheCacheNextTime() {
        initialize("demo-api-key");
        // The location lookup needs both the coarse-location permission and an enabled network
        // provider; without them no listener would be registered for the checks below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = activity.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The first call fetches the ad with getad and answers code 0 with the server's first
        // token, vt1.
        DalleroUnity.isAdAvailable("Ads", "OnAdExists", 1);
        assertEquals("Ads.OnAdExists(0;;;vt1)", unityMessage(1));
        // A location listener stays registered while the request is open; one simulated fix plus
        // running the main looper must remove it.
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        shadowOf(locations).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the request's location listener is gone", shadowOf(locations).getLocationUpdateListeners().isEmpty());
        // The same token comes back while the server still counts one getad, so this answer comes
        // from the stored ad.
        DalleroUnity.isAdAvailable("Ads", "OnAdExists", 1);
        assertEquals("Ads.OnAdExists(0;;;vt1)", unityMessage(2));
        assertEquals(1, server.requests("api/v1/getad").size());
    }

    /**
     * Matches a clickable ImageView as the close control, skipping clickable images whose parent
     * is an ImageLoaderView.
     */
    private static View closeButton(ADView ad) {
        return find(ad.getWindow().getDecorView(), v -> v instanceof ImageView && v.hasOnClickListeners()
                && !(v.getParent() instanceof ImageLoaderView));
    }

    /**
     * The tests poll this picture's drawable to know the image has loaded before they click.
     */
    private static ImageView adImage(ADView ad) {
        AdCardView card = (AdCardView) find(ad.getWindow().getDecorView(), v -> v instanceof AdCardView);
        return card.getADImage().getAdImage();
    }

    @Test
    public void showAdShowsTheImageAdThenReportsItsCloseAndStat() {
        initialize("demo-api-key");
        DalleroUnity.showAd("Ads", "OnShowAd", 1, true);
        ADView ad = startNext(ADView.class).get();
        // 9 is the first code once the ad activity runs; the close click must then report 6 and
        // finish the activity.
        assertEquals("Ads.OnShowAd(9;;;vt1)", unityMessage(1));
        until(() -> adImage(ad).getDrawable() != null);
        closeButton(ad).performClick();
        assertEquals("Ads.OnShowAd(6;;;vt1)", unityMessage(2));
        assertTrue(ad.isFinishing());
        // The stat is sent in the background, so the test waits for it; adId 11 comes from the
        // server's ad data, verifyToken is the token the ad was served with, and actionCode 1 is
        // what this close sends.
        until(() -> !server.requests("api/v1/setstat").isEmpty());
        Map<String, String> stat = server.requests("api/v1/setstat").get(0);
        assertEquals("11", stat.get("adId"));
        assertEquals("vt1", stat.get("verifyToken"));
        assertEquals("1", stat.get("actionCode"));
    }

    @Test
    public void clickingTheAdOpensItsTargetAndTheInstallAndRemovalAreReported() {
        initialize("demo-api-key");
        DalleroUnity.showAd("Ads", "OnShowAd", 1, true);
        ADView ad = startNext(ADView.class).get();
        // Clicking the picture reports 5 and starts an activity for the ad's link on the
        // application.
        adImage(ad).performClick();
        assertEquals("Ads.OnShowAd(5;;;vt1)", unityMessage(2));
        Intent target = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("https://shop.example/app"), target.getData());

        // The added-package broadcast for the advertised package is expected to be reported once
        // through setinstallstat.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.advertised"));
        activity.sendBroadcast(added);
        until(() -> !server.requests("api/v1/setinstallstat").isEmpty());
        assertEquals("com.example.advertised", server.requests("api/v1/setinstallstat").get(0).get("installedPackageName"));
        DalleroUnity.initialize("demo-api-key"); // two later starts check the stored install's age
        DalleroUnity.initialize("demo-api-key");
        // Neither start may record an error: one would show both in the stored error logs and as a
        // setsdklog upload.
        assertTrue("nothing failed", new AdDatabaseHelper(activity).getErrorLogs().isEmpty());
        assertTrue(server.requests("api/v1/setsdklog").isEmpty());
        // Removing the same package is reported through setremovestat with its name.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.advertised")));
        until(() -> !server.requests("api/v1/setremovestat").isEmpty());
        assertEquals("com.example.advertised", server.requests("api/v1/setremovestat").get(0).get("uninstallAppPack"));
        // A package the ad never named must not be reported; idling the main looper lets any
        // handling of the broadcast run before the count is checked at one.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.app")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.requests("api/v1/setinstallstat").size());
    }

    @Test
    public void theVideoAdPlaysToTheEndThenShowsItsEndPicture() {
        initialize("demo-api-key");
        // Registers a 2000 ms clip with no preparation delay for the URL the sdk will play, so the
        // shadow MediaPlayer can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("com.dallero.sdk.baseUrl") + "media/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        DalleroUnity.showAd("Ads", "OnShowAd", 2, true);
        ADView ad = startNext(ADView.class).get();
        SurfaceView surface = (SurfaceView) find(ad.getWindow().getDecorView(), v -> v instanceof SurfaceView);
        SurfaceHolder holder = surface.getHolder();
        // The test itself calls surfaceCreated on every callback registered with the fake holder,
        // so the video view gets a surface to play on.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Three seconds of looper time passes the 2000 ms clip, so playback reaches its end before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Ads.OnShowAd(9;;;vt1)", unityMessage(1));
        closeButton(ad).performClick();
        // After the video has ended, closing reports 8 rather than the 6 that closing an image ad
        // gives.
        assertEquals("Ads.OnShowAd(8;;;vt1)", unityMessage(2));
    }

    @Test
    @Config(qualifiers = "land")
    public void aVideoAdKeepsItsPanelWhenRecreatedAndFitsAVideoNarrowerThanTheFrame() {
        initialize("demo-api-key");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("com.dallero.sdk.baseUrl") + "media/video.mp4"),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        DalleroUnity.showAd("Ads", "OnShowAd", 2, true);
        // recreate() destroys and rebuilds the ad activity as a configuration change would; the
        // rebuilt window must still hold a VideoAdView.
        ActivityController<ADView> controller = startNext(ADView.class).recreate();
        VideoAdView video = (VideoAdView) find(controller.get().getWindow().getDecorView(), v -> v instanceof VideoAdView);
        assertNotNull("the video panel is rebuilt", video);
        SurfaceView surface = (SurfaceView) find(video, v -> v instanceof SurfaceView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        shadowOf(Looper.getMainLooper()).idle();
        video.onVideoSizeChanged(video.getMediaPlayer(), 400, 300); // 4:3 in a wider landscape frame
        // 4:3 content in a frame wider than 4:3 is limited by height, so the fitted surface's
        // height may not exceed its parent frame's, and the frame must have been laid out.
        int frameHeight = ((View) surface.getParent()).getHeight();
        assertTrue(frameHeight > 0 && surface.getLayoutParams().height <= frameHeight);
    }

    @Test
    public void clientErrorCodesNameTheirDeclaredMeaning() {
        assertEquals("NO NETWORK CONNECT", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_NO_NETWORK_CONNECT));
        assertEquals("NO INTERNET ACCESS", ErrorCodes.serverCodeMapper(ErrorCodes.CODE_NO_INTERNET_ACCESS));
    }

    @Test
    public void aLaterStartJudgesStoredInstallsByTheTwentyFourHourClock() {
        // TimeZone.setDefault changes the zone for the whole JVM, so the old default is kept here
        // and put back in finally.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
        // Offset hours = (16 - utcHour + 36) % 24 - 12: utcHour 10 gives 42 % 24 - 12 = 6, UTC+6,
        // local 16:xx; utcHour 3 gives 49 % 24 - 12 = -11, UTC-11, 16:xx the day before. The +36
        // keeps the remainder positive and the -12 keeps the offset within -12..+11 hours.
        TimeZone.setDefault(new SimpleTimeZone(((16 - utcHour + 36) % 24 - 12) * 3600000, "afternoon")); // 16:xx here
        try {
            initialize("demo-api-key");
            AdDatabaseHelper db = new AdDatabaseHelper(activity);
            // Two rows go in through the helper; their creation stamps are then overwritten in SQL
            // to set their ages.
            for (String name : new String[]{"com.example.pending", "com.example.old"}) {
                PackageRecord record = new PackageRecord();
                record.setPackageName(name);
                record.setIsInstalled(name.endsWith("pending") ? 1 : 0);
                db.insertInstalledPackage(record);
            }
            // Stamps use dd/M/yyyy HH:mm:ss: with local time 16:xx, the pending row reads 09:xx
            // today (7 hours back) and the old row 09:xx two days back (55 hours).
            SimpleDateFormat format = new SimpleDateFormat("dd/M/yyyy HH:mm:ss");
            SQLiteDatabase sql = db.getWritableDatabase();
            String update = "UPDATE TABLE_PACKAGE_INSTALLED SET KEY_CREATED_AD = ? WHERE KEY_PACKAGE_NAME = ?";
            sql.execSQL(update, new Object[]{format.format(new Date(System.currentTimeMillis() - 7 * 3600000L)), "com.example.pending"});
            sql.execSQL(update, new Object[]{format.format(new Date(System.currentTimeMillis() - 55 * 3600000L)), "com.example.old"});
            sql.close();
            DalleroUnity.initialize("demo-api-key"); // 09:xx this morning is 7 hours ago, so the install is sent
            until(() -> !server.requests("api/v1/setinstallstat").isEmpty());
            assertEquals("com.example.pending", server.requests("api/v1/setinstallstat").get(0).get("installedPackageName"));
            // Only the pending row is sent; the old row is expected to be gone from the table
            // rather than reported.
            assertNull("2 days and 7 hours old", db.findPackageByName("com.example.old"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void isAdAvailableReportsEachOfTheServersOtherAnswers() throws Exception {
        initialize("demo-api-key");
        // Each step changes one thing and expects its own code, with a null token since no ad is
        // served: the ad under key 0 not ready, server 4003, Unity 1; that ad removed, 4002, 2;
        // device id 7, never issued since ids start at 1000, 3001, 4; an unknown api key, 4001, 3;
        // a stopped server, 10.
        server.ads.get(0).put("ready", false);
        DalleroUnity.isAdAvailable("Ads", "OnAdExists", 1);
        assertEquals("Ads.OnAdExists(1;;;null)", unityMessage(1));
        server.ads.remove(0);
        DalleroUnity.isAdAvailable("Ads", "OnAdExists", 1);
        assertEquals("Ads.OnAdExists(2;;;null)", unityMessage(2));
        AdSettings.setDeviceId(activity, 7);
        DalleroUnity.isAdAvailable("Ads", "OnAdExists", 2);
        assertEquals("Ads.OnAdExists(4;;;null)", unityMessage(3));
        DalleroUnity.initialize("unknown-key");
        DalleroUnity.isAdAvailable("Ads", "OnAdExists", 2);
        assertEquals("Ads.OnAdExists(3;;;null)", unityMessage(4));
        server.stop();
        DalleroUnity.isAdAvailable("Ads", "OnAdExists", 2);
        assertEquals("Ads.OnAdExists(10;;;null)", unityMessage(5));
    }

    @Test
    public void showInterstitialAdShowsOnEveryIntervalthCallWithTheTestFlag() {
        initialize("demo-api-key");
        // With interval 2 the first call returns false without showing and the second shows the
        // ad; only one getad is made, carrying isTestMode=true from setTestEnable. Interval 0
        // makes the next call return true again.
        DalleroUnity.setAdShowInterval(2);
        DalleroUnity.setTestEnable(true);
        assertFalse(DalleroUnity.showInterstitialAd("Ads", "OnInterstitial", 1, true));
        assertTrue(DalleroUnity.showInterstitialAd("Ads", "OnInterstitial", 1, true));
        startNext(ADView.class).get();
        assertEquals("Ads.OnInterstitial(9;;;vt1)", unityMessage(1));
        assertEquals(1, server.requests("api/v1/getad").size());
        assertEquals("true", server.requests("api/v1/getad").get(0).get("isTestMode"));
        DalleroUnity.setAdShowInterval(0);
        assertTrue(DalleroUnity.showInterstitialAd("Ads", "OnInterstitial", 1, true));
    }

    @Test
    public void verifyTokenSendsTheServersAnswerForAStoredAdShownLater() {
        initialize("demo-api-key");
        // vt9 is not among the server's issued tokens (4001), so Unity gets 1.
        DalleroUnity.verifyToken("Ads", "OnVerify", "vt9");
        assertEquals("Ads.OnVerify(1)", unityMessage(1));
        DalleroUnity.isAdAvailable("Ads", "OnAdExists", 1);
        // This call stores an ad served with vt1; its answer, message 2, is not checked. The next
        // verify finds vt1 issued but not viewed (4004) and reports 2.
        unityMessage(2);
        DalleroUnity.verifyToken("Ads", "OnVerify", "vt1");
        assertEquals("Ads.OnVerify(2)", unityMessage(3));
        // verifyad finds vt1 issued for a matching ad id and type and answers 2002 without issuing
        // a new token; message 4 is not read.
        DalleroUnity.showAd("Ads", "OnShowAd", 1, true);
        ADView ad = startNext(ADView.class).get();
        assertEquals("2002 shows the stored ad", 1, server.requests("api/v1/verifyad").size());
        closeButton(ad).performClick();
        assertEquals("Ads.OnShowAd(6;;;vt1)", unityMessage(5));
        until(() -> !server.requests("api/v1/setstat").isEmpty());
        // The close sent setstat with an actionCode above 0, which marks vt1 viewed on the server,
        // so the check now passes with 0; once the server is stopped the call reports 4.
        DalleroUnity.verifyToken("Ads", "OnVerify", "vt1");
        assertEquals("Ads.OnVerify(0)", unityMessage(6));
        server.stop();
        DalleroUnity.verifyToken("Ads", "OnVerify", "vt1");
        assertEquals("Ads.OnVerify(4)", unityMessage(7));
    }
}
