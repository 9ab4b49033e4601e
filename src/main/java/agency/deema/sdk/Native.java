/*
 * Requests a native ad through RequestAPI with type "n" and turns the "native" object in its adm
 * JSON into a NativeResponse with parse. parse also downloads each image asset. Builder.build
 * sends both the parsed result and any failure to the NativeListener through a Handler on the main
 * looper. A parse or download exception is turned into its string and reported as an error, not
 * thrown.
 */
package agency.deema.sdk;

import agency.deema.sdk.models.SuccessNativeResponse;
import agency.deema.sdk.network.HttpTools;
import agency.deema.sdk.network.RequestAPI;
import agency.deema.sdk.utils.listeners.onRequestNative;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A native ad: the server's native markup (adm) turned into a NativeResponse, its images
 * downloaded, for the caller to lay out.
 */
public class Native {

    /**
     * Both methods are called on the main thread, because build posts them through a main-looper
     * Handler.
     */
    public interface NativeListener {
        void onSuccess(NativeResponse response);

        void onError(String error);
    }

    public static class Builder {
        private final Context context;
        private String placementId;
        private NativeListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setCallBack(NativeListener listener) {
            this.listener = listener;
            return this;
        }

        public void build() {
            final Handler main = new Handler(Looper.getMainLooper());
            // A context that is not an Activity is passed as a null activity, together with the
            // plain context.
            Activity activity = context instanceof Activity ? (Activity) context : null;
            new RequestAPI(activity, context, placementId, "n").getResponseNative(new onRequestNative() {
                @Override
                public void onSuccess(SuccessNativeResponse response) {
                    try {
                        // parse, and with it every image download, runs on the thread that
                        // delivers the response, before anything is posted.
                        NativeResponse ad = parse(new JSONObject(response.getAdm()).getJSONObject("native"));
                        main.post(() -> listener.onSuccess(ad));
                    } catch (Exception e) {
                        // Any exception, such as a missing "link" or "assets", reaches the
                        // listener as String.valueOf(e), so the class name and message are its
                        // error text.
                        onError(String.valueOf(e));
                    }
                }

                @Override
                public void onError(String error) {
                    main.post(() -> listener.onError(error));
                }
            });
        }
    }

    /**
     * Reads the native markup: version, link with its click trackers, impression trackers,
     * js tracker and the title, data and image assets (images downloaded).
     */
    static NativeResponse parse(JSONObject json) throws Exception {
        NativeResponse ad = new NativeResponse();
        // optString gives "" for a missing "ver" or "jstracker", while the required "link", "url"
        // and "assets" throw when missing.
        ad.setVersion(json.optString("ver"));
        JSONObject link = json.getJSONObject("link");
        Links links = new Links();
        links.setUrl(link.getString("url"));
        links.setClicktrackers(strings(link.optJSONArray("clicktrackers")));
        ad.setLinks(links);
        ad.setImptrackers(strings(json.optJSONArray("imptrackers")));
        ad.setJstracker(json.optString("jstracker"));
        Assets assets = new Assets();
        List<Data> data = new ArrayList<>();
        List<Image> images = new ArrayList<>();
        JSONArray list = json.getJSONArray("assets");
        // Each asset is sorted by the first key it has, in the order title, data, img, and assets
        // with none of these keys are skipped. A later title replaces an earlier one.
        for (int i = 0; i < list.length(); i++) {
            JSONObject asset = list.getJSONObject(i);
            if (asset.has("title")) {
                assets.setTitle(new Title(asset.getJSONObject("title").getString("text")));
            } else if (asset.has("data")) {
                data.add(new Data(asset.getJSONObject("data").getString("value")));
            } else if (asset.has("img")) {
                JSONObject img = asset.getJSONObject("img");
                Image image = new Image();
                // An asset without "id" gets optInt's 0, so its id becomes "0", and a missing "w"
                // or "h" becomes 0 the same way.
                image.setId(String.valueOf(asset.optInt("id")));
                image.setWidth(img.optInt("w"));
                image.setHeight(img.optInt("h"));
                try (InputStream in = HttpTools.getHttpConnectionByOkHttp(img.getString("url"))) {
                    // A null stream leaves the image without bytes or bitmap, but the image is
                    // still added to the list.
                    if (in != null) {
                        image.setImageBytes(in.readAllBytes());
                        image.setImage(BitmapFactory.decodeByteArray(image.getImageBytes(), 0, image.getImageBytes().length));
                    }
                }
                images.add(image);
            }
        }
        // Data and images keep the order they have in the JSON array.
        assets.setData(data.toArray(new Data[0]));
        assets.setImage(images.toArray(new Image[0]));
        ad.setAssets(assets);
        return ad;
    }

    private static String[] strings(JSONArray array) throws Exception {
        // A missing array (null) gives an empty result, not an error.
        String[] out = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.getString(i);
        }
        return out;
    }
}
