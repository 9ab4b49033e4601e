/*
 * Tests the video, banner and native ad flows under Robolectric against a local ad server started
 * fresh for each test. Every listener callback is recorded as a string in events. Each test builds
 * its request from a new Ads object bound to a plain Activity. It then drives the player screen,
 * its dialogs and the main looper by hand, and checks events, cached files, toasts and the request
 * paths the server received.
 */
package agency.deema.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Host.find;
import static testutil.Host.startNext;
import static testutil.Host.until;

import agency.deema.sdk.models.SuccessBannerResponse;
import agency.deema.sdk.ui.activitys.DeemaActivity;
import agency.deema.sdk.utils.listeners.onRequestBanner;
import agency.deema.sdk.vast.DeemaPlayer;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.VideoView;

import adserver.deema.DeemaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private DeemaServer server;
    private Activity activity;
    /**
     * A copy-on-write list, so the test thread can read it while listener callbacks add to it from
     * whatever thread they run on.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Each callback adds a fixed string, and complete and error append their argument, so
     * assertions compare strings such as "complete true".
     */
    private final DeemaVideoListener listener = new DeemaVideoListener() {
        public void videoReady() { events.add("ready"); }
        public void videoComplete(boolean completed) { events.add("complete " + completed); }
        public void videoDismiss() { events.add("dismiss"); }
        public void videoError(String error) { events.add("error " + error); }
        public void playRequestCanceled() { events.add("canceled"); }
    };

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so its received list and its counts start empty.
        server = new DeemaServer().start();
        // videoList is static and would outlive a test, so it is cleared to keep an earlier test's
        // video from being handed back.
        DeemaPlayer.videoList.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The common builder for most tests: Ads, callbacks and player screen all bind to the same
     * activity.
     */
    private Video.Builder video(String placementId) {
        return new Ads(activity).createVideo().setActivity(activity).setPlacementId(placementId).setCallBack(listener);
    }

    @Test
    public void aVideoIsRequestedDownloadedAndReadyThenLoadedAgainFromTheCache() {
        // Building with preload on starts the request and the download with no call to play.
        Video video = video("1001").build();
        until(() -> events.contains("ready"));
        // The download is stored in the cache directory under the placement id, as 1001.mp4.
        assertTrue(new File(activity.getCacheDir(), "1001.mp4").length() > 0);
        // The first request the server saw is also the failure message, so a wrong query shows up
        // in the report.
        assertTrue(server.received.get(0), server.received.get(0).contains("placementId=1001"));

        video.vastError(7); // the player gives up on the ad
        // Building the same placement again returns the existing Video instance instead of a new
        // one.
        assertSame(video, video("1001").build());
        until(() -> events.stream().filter("ready"::equals).count() == 2);
        // A second ready with still only one request to /?c=v shows that the reload came from the
        // cached file.
        assertEquals(1, server.count("/?c=v"));
    }

    @Test
    public void aRefusedRequestEndsInVideoErrorAndAPlayWaitingOnItInAToast() {
        // Placement 9999 gets a refusal. With preload off, nothing is fetched until play is
        // called.
        Video video = video("9999").setPreloadDisabled(true).build();
        video.play();
        until(() -> !events.isEmpty());
        // The error comes first and carries the server's refusal text.
        assertEquals("error No v ad for placement 9999", events.get(0));
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The play that waited on the request then ends in the not-available toast from the string
        // resources.
        assertEquals(activity.getString(R.string.video_toast_notavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playShowsTheVideoThenReportsCompleteAndDismissAndPreloadsTheNext() {
        // Back is disabled, so onBackPressed below must leave the player open.
        Video video = video("1001").setBackDisabled(true).build();
        until(() -> events.contains("ready"));
        video.play();
        // play must have started DeemaActivity, and startNext hands over its controller.
        ActivityController<DeemaActivity> player = startNext(DeemaActivity.class);
        VideoView view = (VideoView) find(player.get().getWindow().getDecorView(), v -> v instanceof VideoView);
        // The video's prepared and completion listeners are fired by hand here.
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        player.get().onBackPressed();
        assertTrue("back is disabled", !player.get().isFinishing());
        // This click on the video is what the click tracker at the end counts.
        view.performClick();
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        until(() -> events.contains("complete true"));
        assertTrue(player.get().isFinishing());
        // Destroying the player screen is what produces the dismiss event.
        player.pause().stop().destroy();
        assertTrue(events.contains("dismiss"));
        // A second /?c=v request means the next video was requested after this one finished.
        until(() -> server.count("/?c=v") == 2);
        // Each tracker path is hit exactly once: complete from the completion and click from the
        // single tap.
        until(() -> server.count("/track?p=1001&e=complete") == 1 && server.count("/track?p=1001&e=click") == 1);
    }

    @Test
    public void skipAppearsAfterSkipminAndClosesThroughTheConfiguredDialog() {
        // The dialog is turned on, and its title is checked against the first configured text
        // below.
        Video video = video("1001").setShowDialog(true).setDialogConfig("Leave?", "No reward", "Leave", "Stay").build();
        until(() -> events.contains("ready"));
        video.play();
        ActivityController<DeemaActivity> player = startNext(DeemaActivity.class);
        VideoView view = (VideoView) find(player.get().getWindow().getDecorView(), v -> v instanceof VideoView);
        shadowOf(view).getOnPreparedListener().onPrepared(null);
        // The first Button in the player's view tree is taken as the skip button.
        Button skip = (Button) find(player.get().getWindow().getDecorView(), v -> v instanceof Button);
        // With four seconds idled skip is still GONE, and one more second shows it. So it appears
        // after 4 s and by 5 s from prepare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.GONE, skip.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Leave?", shadowOf(dialog).getTitle());
        // The positive button leaves the ad, which is reported as complete false and finishes the
        // player.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> events.contains("complete false"));
        assertTrue(player.get().isFinishing());
    }

    @Test
    public void playBeforeTheDownloadShowsTheWaitDialogWhoseCancelIsReported() {
        // With preload off, play comes before any download has started.
        Video video = video("1001").setPreloadDisabled(true).build();
        video.play();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The wait dialog is the latest AlertDialog, and it must hold a ProgressBar with the id
        // progressbar.
        assertNotNull(dialog.findViewById(R.id.progressbar));
        assertTrue(dialog.findViewById(R.id.progressbar) instanceof ProgressBar);
        // The neutral button cancels the play, which is reported as canceled.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        until(() -> events.contains("canceled"));
        // Cancelling the wait does not stop the download, so ready still arrives afterwards.
        until(() -> events.contains("ready"));
    }

    @Test
    public void aWaitedPlayGoesOnWhenTheGameMovesToAnotherOfItsScreens() {
        // The video is bound to this first screen, which is paused, replaced by a second resumed
        // screen, and then stopped.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        Video video = new Ads(first.get()).createVideo().setActivity(first.get()).setPlacementId("1001")
                .setCallBack(listener).setPreloadDisabled(true).build();
        first.pause();
        Robolectric.buildActivity(Activity.class).setup();
        first.stop(); // the first screen stops after the second one resumed
        video.play();
        until(() -> events.contains("ready"));
        // The play waits through the screen change without a cancel, and the player screen still
        // starts.
        assertFalse(events.contains("canceled"));
        startNext(DeemaActivity.class);
    }

    @Test
    public void reservedCharactersInTheCarrierNameStayInsideItsParameter() {
        // Puts a space, an ampersand and a hash into the carrier name.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimOperatorName("Sim & Co #1");
        video("1001").build();
        until(() -> !server.received.isEmpty());
        // The name must be form-encoded as Sim+%26+Co+%231 and sit between the & that opens it and
        // the paid parameter, so nothing leaks into other parameters.
        assertTrue(server.received.get(0), server.received.get(0).contains("&carrier=Sim+%26+Co+%231&paid=0&"));
    }

    @Test
    public void aBannerCreatedOnUnitysThreadShowsItsMarkupInTheContainer() throws Exception {
        final SuccessBannerResponse[] shown = new SuccessBannerResponse[1];
        // The banner is built on a thread other than the main one.
        Thread unity = new Thread(() -> new Ads(activity).createBanner().setPlacementId("1002").setCallBack(new onRequestBanner() {
            public void onSuccess(SuccessBannerResponse response) { shown[0] = response; }
            public void onError(String error) { events.add(error); }
        }).build());
        unity.start();
        // join makes sure build has returned before the test looks for the result.
        unity.join();
        until(() -> shown[0] != null);
        WebView web = (WebView) find(activity.getWindow().getDecorView(), v -> v instanceof WebView);
        // The WebView found in the activity's window must have loaded markup containing the
        // banner's link.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("https://shop.example/banner"));
    }

    @Test
    public void aNativeAdComesWithItsAssetsAndHitsItsTrackers() {
        final NativeResponse[] got = new NativeResponse[1];
        new Ads(activity).createNative().setPlacementId("1003").setCallBack(new Native.NativeListener() {
            public void onSuccess(NativeResponse response) { got[0] = response; }
            public void onError(String error) { events.add(error); }
        }).build();
        until(() -> got[0] != null);
        NativeResponse ad = got[0];
        // toByteArray must carry the ad's title and description as UTF-8 text.
        String text = new String(ad.toByteArray(), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("Sample native ad") && text.contains("A game worth a look"));
        // The first image asset must already hold its image.
        assertNotNull(ad.getAssets().getImage()[0].getImage());
        assertEquals("https://shop.example/native", ad.getRedirectUrl());
        // Each call hits its tracker once: display hits impression and click hits click.
        ad.onNativeAdDisplay();
        ad.onNativeAdClick();
        until(() -> server.count("/track?p=1003&e=impression") == 1 && server.count("/track?p=1003&e=click") == 1);
        ByteBuffer bytes = ByteBuffer.wrap(ad.toByteArray());
        // ByteBuffer reads big-endian, so the first four bytes must encode 3 and the next byte the
        // character '1'.
        assertEquals(3, bytes.getInt());
        assertEquals('1', (char) bytes.get());
    }
}
