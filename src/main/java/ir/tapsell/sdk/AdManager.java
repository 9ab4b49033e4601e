package ir.tapsell.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.sdk.cache.CacheOptionsFactory;
import ir.tapsell.sdk.cache.CachePolicy;
import ir.tapsell.sdk.cache.DownloadListener;
import ir.tapsell.sdk.cache.DownloadManager;
import ir.tapsell.sdk.model.AdCompletionJson;
import ir.tapsell.sdk.model.CacheInfo;
import ir.tapsell.sdk.model2.Suggestion;
import ir.tapsell.sdk.network.request.ApiClient;
import ir.tapsell.sdk.network.request.RequestSender;
import ir.tapsell.sdk.network.request.ResponseListener;
import ir.tapsell.sdk.network.requestmodels.RewardRequest;
import ir.tapsell.sdk.network.requestmodels.SuggestionsRequest;
import ir.tapsell.sdk.network.suggestion.SuggestionList;
import ir.tapsell.sdk.network.suggestion.model.SuggestionResponse;
import ir.tapsell.sdk.permission.AdCallbackDispatcher;
import ir.tapsell.sdk.utils.ConnectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The ad lifecycle: fetching a zone's ad and caching its media, finding a valid one, showing it,
 * and reporting its end to the server.
 */
public class AdManager {
    /** The state sent when an ad closes before its end. */
    static final int STATE_SHOWN = 1;
    /** The state sent when an ad was watched to its end. */
    static final int STATE_DONE = 2;
    /** The fetched ad of each zone. */
    private static final Map<String, TapsellAd> ads = Collections.synchronizedMap(new HashMap<String, TapsellAd>());

    public static void resetBandwidthUsage(Context context) {
        CachePolicy.reset(context);
    }

    public static void setMaxAllowedBandwidthUsage(Context context, long bytesPerSecond) {
        CachePolicy.setTimeLimit(context, bytesPerSecond);
    }

    public static void setMaxAllowedBandwidthUsagePercentage(Context context, int percent) {
        CachePolicy.setCountLimit(context, percent);
    }

    public static boolean isAdReady(Context context, String zoneId) {
        // findAd also drops an invalid ad from the map, so checking readiness can change what
        // shows later.
        return findAd(context, zoneId, null) != null;
    }

    /**
     * The zone's fetched ad while it is valid: not expired, its suggestion's rule holds, its media
     * cached. An invalid one is dropped.
     */
    public static TapsellAd findAd(Context context, String zoneId, AdListener listener) {
        // One ad per zone; a later successful fetch for the zone replaces it.
        TapsellAd ad = ads.get(zoneId);
        if (ad == null) {
            return null;
        }
        // A null expiration means the ad never expires by time.
        Long expires = ad.getSuggestion().getExpirationTimeInMillis();
        // Expiration is compared against the device clock in milliseconds.
        if ((expires != null && expires < System.currentTimeMillis()) || !ad.getSuggestion().isValid(context)
                || !new File(ad.getMediaPath()).exists()) {
            // Only the map entry is removed here; the media file stays on disk.
            ads.remove(zoneId);
            return null;
        }
        return ad;
    }

    /**
     * Asks the server for the zone's ad, then caches its media; the outcome reaches the host
     * through AdCallbackDispatcher.
     */
    public static void fetchAd(final Context context, final String zoneId, final TapsellAdRequestOptions options, AdListener listener) {
        final AdCallbackDispatcher dispatcher = AdCallbackDispatcher.getInstance();
        // Without a connection the server is not asked, and only the no-network event is sent.
        if (!ConnectionUtils.isConnected(context)) {
            dispatcher.notifyNoNetwork(zoneId);
            return;
        }
        SuggestionsRequest request = new SuggestionsRequest();
        request.setZoneId(zoneId);
        request.setCacheType(options.getCacheType());
        request.setSuggestions(new ArrayList<>());
        ApiClient.postSuggestion(context, new ResponseListener<SuggestionList>() {
            @Override
            public void onSuccess(SuggestionList list) {
                // The server's user id is stored whenever one comes back, even when no ad follows.
                if (list.getTapsellUserId() != null) {
                    AppSession.getInstance().setUserId(context, list.getTapsellUserId().toString());
                }
                list.extractInvalidSuggestions(context);
                if (list.getSuggestions() == null || list.getSuggestions().isEmpty()) {
                    dispatcher.notifyNoAd(zoneId);
                    return;
                }
                // Only an explicit true shuffles; null counts as false.
                if (Boolean.TRUE.equals(list.getSelectDirectAdRandomly())) {
                    list.shuffle();
                }
                // Only the first suggestion is used. The ad becomes available only once its media
                // is cached, not here.
                cacheMedia(context, new TapsellAd(zoneId, options.getCacheType(), list.getSuggestions().get(0)));
            }

            @Override
            public void onError(int errorCode, Throwable error) {
                // A null message appears as "null" in this text.
                dispatcher.notifyError(zoneId, "Ad request failed (" + errorCode + "): " + error.getMessage());
            }

            @Override
            public void onComplete() {
            }
        }, request);
    }

    private static void cacheMedia(Context context, final TapsellAd ad) {
        final AdCallbackDispatcher dispatcher = AdCallbackDispatcher.getInstance();
        DownloadManager.getInstance().getFile(context, ad.getSuggestion().getCreative().getVideoUrl(),
                CacheOptionsFactory.createOptions(context), ad.getId(), new DownloadListener() {
                    @Override
                    public void onDownloaded(String url, File file) {
                        // The path is set before the ad is stored, so findAd never sees the ad
                        // without its media. Storing it replaces any earlier ad of the zone.
                        ad.setMediaPath(file.getAbsolutePath());
                        ads.put(ad.getZoneId(), ad);
                        dispatcher.notifyAdAvailable(ad.getZoneId(), ad);
                    }

                    @Override
                    public void onError(String url) {
                        dispatcher.notifyError(ad.getZoneId(), "Could not cache the ad's media");
                    }

                    @Override
                    public void onNoNetwork(String url) {
                        dispatcher.notifyNoNetwork(ad.getZoneId());
                    }
                });
    }

    /**
     * Opens the ad screen on the activity; a missing ad is reported as an error.
     */
    public static void prepareAndShow(TapsellAd ad, boolean enableBack, boolean enableRotate, int theme, boolean backDisable, Activity activity) {
        // Reported with a null zone, since without an ad no zone is known.
        if (ad == null) {
            AdCallbackDispatcher.getInstance().notifyError(null, "No ad to show");
            return;
        }
        // Back is enabled only when enableBack is true and backDisable is false.
        activity.startActivity(new Intent(activity, TapsellAdActivity.class).putExtra(TapsellAdActivity.EXTRA_AD, ad)
                .putExtra(TapsellAdActivity.EXTRA_BACK, enableBack && !backDisable)
                .putExtra(TapsellAdActivity.EXTRA_ROTATE, enableRotate));
    }

    /**
     * The ad screen closed: its new state, and once watched its reward, go to the server; a Unity
     * host is told how the show ended; its install tracker is kept for SuggestionWorker; the ad
     * leaves the caches.
     */
    static void onAdClosed(Context context, TapsellAd ad, boolean watched) {
        SuggestionResponse suggestion = ad.getSuggestion();
        // Sent first, for both outcomes: state 2 when the ad was watched, 1 otherwise.
        RequestSender.sendNewState(context, ad.getId(), watched ? STATE_DONE : STATE_SHOWN);
        if (watched) {
            RequestSender.sendSuggestionReward(context, new RewardRequest(
                    Collections.singletonList(suggestion.toRequestModel(ad.getCacheType())), new ArrayList<>()));
        }
        if (CacheInfo.usesUnity()) {
            // The watched value fills both completion flags.
            UnityPlayer.UnitySendMessage("TapsellManager", "NotifyAdShowFinished",
                    new AdCompletionJson(ad.getZoneId(), ad.getId(), watched, watched).toJson());
        }
        if (suggestion.getTracker() != null) {
            AppSession.getInstance().addSuggestion(context, Suggestion.fromResponse(suggestion));
        }
        // Removed only if the map still holds this same ad. A newer ad fetched for the zone while
        // this one was showing stays.
        TapsellAd held = ads.get(ad.getZoneId());
        if (held != null && held.getId().equals(ad.getId())) {
            ads.remove(ad.getZoneId());
        }
        TapsellExtraPlatforms.removeCachedAd(ad);
        // Deleted last, after every report has read the ad. From then on findAd would drop any ad
        // pointing at this path.
        new File(ad.getMediaPath()).delete();
    }
}
