/*
 * Parsing runs on a worker thread and the result is posted to the main thread. There a
 * VideoDownloader is started, and its callbacks come back through this class's
 * VideoDownloaderAsyncResponse methods before being relayed to the VASTPlayerListener. The cache
 * path instead reloads a model saved per placement and checks that its file still exists. play
 * must follow a successful load, because it packs the model and the skip, orientation and dialog
 * settings into the intent for DeemaActivity. The static videoList and playingListener are shared
 * by every instance.
 */
package agency.deema.sdk.vast;

import agency.deema.sdk.DialogConfig;
import agency.deema.sdk.Video;
import agency.deema.sdk.VideoOrientation;
import agency.deema.sdk.models.VastModel;
import agency.deema.sdk.network.HttpTools;
import agency.deema.sdk.network.VideoDownloader;
import agency.deema.sdk.ui.activitys.DeemaActivity;
import agency.deema.sdk.utils.listeners.VideoDownloaderAsyncResponse;
import agency.deema.sdk.utils.tools.Tools;
import agency.deema.sdk.utils.tools.VastLog;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a VAST document into a VastModel (following wrappers up to a limit), downloads its media
 * file to the cache and starts the player activity on it.
 */
public class DeemaPlayer implements VideoDownloaderAsyncResponse {
    private static final String TAG = "DeemaSDKLog:DeemaPlayer";
    /**
     * Documents at depths 0 to 4 may be fetched through, so at most five wrapper fetches happen; a
     * wrapper found at depth 5 gets code 6.
     */
    private static final int WRAPPER_LIMIT = 5;
    /** The videos built so far, one a placement. */
    public static final List<Video> videoList = new CopyOnWriteArrayList<>();
    /** The listener of the ad on screen, for DeemaActivity. */
    public static VASTPlayerListener playingListener;

    private final Context context;
    private final VASTPlayerListener listener;
    private final Activity activity;
    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private VastModel vastModel;
    private boolean skip = true;
    /**
     * These are defaults until a load sets them. Only loadVideoWithData sets orientation, so a
     * cache load keeps whatever orientation was set before.
     */
    private int skipMin = 5;
    private VideoOrientation orientation = VideoOrientation.DEFAULT;

    public DeemaPlayer(Context context, VASTPlayerListener listener, Activity activity) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
        // The listener must be a Video, since its placement id is read through a cast. The
        // contains check keeps the same Video from being registered twice in the shared list.
        this.placementId = ((Video) listener).placementId;
        if (!videoList.contains(listener)) {
            videoList.add((Video) listener);
        }
    }

    public void loadVideoWithData(final String vastXml, Boolean isSkip, int skipMin, VideoOrientation orientation) {
        this.skip = isSkip;
        this.skipMin = skipMin;
        this.orientation = orientation;
        // Parsing runs off the main thread because following a wrapper makes a network request.
        // The result is posted back so that listener calls and the downloader start happen on the
        // main thread.
        new Thread(() -> {
            VastModel model = new VastModel();
            // A fresh model is built for each load, so trackers from an earlier load never mix in;
            // the field is replaced only when the read succeeds.
            int error = read(vastXml, model, 0);
            mainHandler.post(() -> {
                if (error != 0) {
                    listener.downloadFailed();
                    listener.vastError(error);
                    return;
                }
                vastModel = model;
                VideoDownloader downloader = new VideoDownloader(context);
                downloader.activity = activity;
                downloader.placementId = placementId;
                downloader.vastModel = model;
                downloader.delegate = this;
                // The downloader reports back through onFinish, onError and updateProgress on this
                // object.
                downloader.execute();
            });
        }).start();
    }

    /**
     * The ad downloaded earlier for this placement, if its file is still there.
     */
    public void loadVideoFromCache(boolean isSkip, int skipMin) {
        this.skip = isSkip;
        this.skipMin = skipMin;
        // This runs synchronously on the calling thread. The model's picked media URL is checked
        // as a local file path, and both a missing model and a missing file end in downloadFailed
        // followed by vastError.
        VastModel model = (VastModel) Tools.getObjFromFile(context, "vObj.tmp" + placementId);
        if (model != null && new File(model.getPickedMediaFileURL()).exists()) {
            vastModel = model;
            listener.vastReady();
        } else {
            listener.downloadFailed();
            listener.vastError("Cached video not found");
        }
    }

    public void play(boolean backDisabled, boolean showDialog, DialogConfig dialogConfig) {
        // This is set before the activity starts so that DeemaActivity finds this ad's listener; a
        // later play by another instance replaces it.
        playingListener = listener;
        Intent intent = new Intent(activity != null ? activity : context, DeemaActivity.class)
                .putExtra(DeemaActivity.EXTRA_VAST, vastModel)
                .putExtra(DeemaActivity.EXTRA_SKIP, skip)
                .putExtra(DeemaActivity.EXTRA_SKIP_MIN, skipMin)
                .putExtra(DeemaActivity.EXTRA_BACK_DISABLED, backDisabled)
                .putExtra(DeemaActivity.EXTRA_SHOW_DIALOG, showDialog)
                .putExtra(DeemaActivity.EXTRA_DIALOG_CONFIG, dialogConfig)
                .putExtra(DeemaActivity.EXTRA_ORIENTATION, orientation);
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which
            // is why the flag is added only on this branch.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Fills the model from the document; 0, or the error code that Video reports.
     */
    private static int read(String xml, VastModel model, int depth) {
        Element ad;
        try {
            // A parse error gives 3, and a root other than VAST or a missing Ad element gives 4.
            // Only the first Ad is read.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            NodeList ads = document.getElementsByTagName("Ad");
            if (!"VAST".equals(document.getDocumentElement().getTagName()) || ads.getLength() == 0) {
                return 4;
            }
            ad = (Element) ads.item(0);
        } catch (Exception e) {
            VastLog.e(TAG, "VAST parse: " + e);
            return 3;
        }
        // Impressions, click trackers and start/complete trackers are appended before the wrapper
        // check, so each level of a wrapper chain adds its own to the same model.
        addTexts(ad, "Impression", model.impressions);
        addTexts(ad, "ClickTracking", model.clickTrackers);
        // getElementsByTagName searches all descendants, so a Tracking element anywhere under the
        // Ad counts. Events other than start and complete are ignored.
        NodeList trackings = ad.getElementsByTagName("Tracking");
        for (int i = 0; i < trackings.getLength(); i++) {
            Element tracking = (Element) trackings.item(i);
            if ("start".equals(tracking.getAttribute("event"))) model.startTrackers.add(tracking.getTextContent().trim());
            if ("complete".equals(tracking.getAttribute("event"))) model.completeTrackers.add(tracking.getTextContent().trim());
        }
        NodeList wrapped = ad.getElementsByTagName("VASTAdTagURI");
        if (wrapped.getLength() > 0) {
            if (depth >= WRAPPER_LIMIT) {
                return 6;
            }
            // A fetch or read failure of the wrapped document gives 2. Otherwise the nested read's
            // own code is returned unchanged; for example, a depth-5 wrapper's 6 passes up through
            // every level.
            try (InputStream in = HttpTools.getHttpConnectionByOkHttp(wrapped.item(0).getTextContent().trim())) {
                return read(new String(in.readAllBytes(), StandardCharsets.UTF_8), model, depth + 1);
            } catch (Exception e) {
                VastLog.e(TAG, "VAST wrapper: " + e);
                return 2;
            }
        }
        // ClickThrough and MediaFile are read only from the final, non-wrapper document, because
        // the wrapper branch always returns first.
        NodeList clickThrough = ad.getElementsByTagName("ClickThrough");
        if (clickThrough.getLength() > 0) {
            model.setClickThrough(clickThrough.item(0).getTextContent().trim());
        }
        NodeList media = ad.getElementsByTagName("MediaFile");
        // Walking back from the last MediaFile, the first one visited is taken and any video/mp4
        // overrides it, so the earliest mp4 in document order wins. For example, with [webm A, mp4
        // B, mp4 C] the walk takes C, then B, and A leaves B in place. With no mp4 at all, the
        // last file is kept.
        for (int i = media.getLength() - 1; i >= 0; i--) {
            if (model.getPickedMediaFileURL() == null || "video/mp4".equals(((Element) media.item(i)).getAttribute("type"))) {
                model.setPickedMediaFileURL(media.item(i).getTextContent().trim());
            }
        }
        // An Ad with no MediaFile gives 5.
        return model.getPickedMediaFileURL() == null ? 5 : 0;
    }

    private static void addTexts(Element ad, String tag, List<String> into) {
        NodeList nodes = ad.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            into.add(nodes.item(i).getTextContent().trim());
        }
    }

    @Override
    public void onFinish() {
        // This is called directly on whatever thread the downloader uses, unlike onError, which
        // posts to the main thread.
        listener.vastDownloaded();
        listener.vastReady();
    }

    @Override
    public void onError(final String error) {
        mainHandler.post(() -> {
            listener.downloadFailed();
            listener.vastError(error);
        });
    }

    @Override
    public void updateProgress(int percent) {
        // The percent is forwarded as given, on the downloader's calling thread.
        listener.setDownloadProgress(percent);
    }
}
