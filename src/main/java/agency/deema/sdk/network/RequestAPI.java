/*
 * Requests one server response and turns it into a typed model. The caller picks
 * getResponseBanner, getResponseVideo or getResponseNative, which stores the matching listener and
 * starts a chain: Parameter gathers device data, addParameterUrl builds a GET query, HttpTools
 * fetches the JSON on a worker thread, and jsonToModel picks a parser by the cType given to the
 * constructor. Each parser calls only its own listener, so the cType must match the getResponse
 * method used. All success and error callbacks run on the HttpTools worker thread.
 */
package agency.deema.sdk.network;

import agency.deema.sdk.models.SendParameter;
import agency.deema.sdk.models.SuccessBannerResponse;
import agency.deema.sdk.models.SuccessNativeResponse;
import agency.deema.sdk.models.SuccessVideoResponse;
import agency.deema.sdk.utils.listeners.onDeemaResponse;
import agency.deema.sdk.utils.listeners.onParameterResponse;
import agency.deema.sdk.utils.listeners.onRequestBanner;
import agency.deema.sdk.utils.listeners.onRequestNative;
import agency.deema.sdk.utils.listeners.onRequestVideo;
import agency.deema.sdk.utils.tools.VastLog;

import android.app.Activity;
import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAPI {//Deema Protocol Connector

    private onRequestVideo requestVideo;
    private onRequestBanner requestBanner;
    private onRequestNative requestNative;

    private Activity activity;
    private Context context;
    private String placementId;
    /**
     * jsonToModel only recognises "b", "v" and "n". Any other value produces neither a success nor
     * an error callback.
     */
    private String cType = null;

    public RequestAPI(Activity activity, Context context, String placementId, String cType) {

        this.activity = activity;
        this.context = context;
        this.placementId = placementId;
        this.cType = cType;
    }

    /**
     * Each getResponse call starts a fresh parameter gathering and HTTP request. Listeners stored
     * by earlier calls on the same instance stay set, which affects the error routing below.
     */
    public void getResponseBanner(onRequestBanner requestBanner) {
        this.requestBanner = requestBanner;

        getParameter();
    }

    public void getResponseVideo(onRequestVideo requestVideo) {
        this.requestVideo = requestVideo;

        getParameter();
    }

    public void getResponseNative(onRequestNative requestNative) {
        this.requestNative = requestNative;

        getParameter();
    }

    private void getParameter() {

        Parameter parameter = new Parameter();
        parameter.getParameter(activity, context, placementId, cType, new onParameterResponse() {
                    @Override
                    public void processFinish(SendParameter sendParameter) {

                        String url = addParameterUrl(sendParameter);

                        HttpTools.httpGetURLDeemaByOkhttp(url, new onDeemaResponse() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                // If the parser or a listener's onSuccess throws, the exception is
                                // caught in HttpTools and comes back through the onError just
                                // below.
                                jsonToModel(response, cType);
                            }

                            @Override
                            public void onError(String error) {
                                // A null message, such as one from an exception without a message,
                                // is dropped, and no listener hears about that failure.
                                if (error != null) {
                                    // Errors go to the first non-null listener in the order
                                    // banner, video, native. With one getResponse call per
                                    // instance, exactly one listener is set.
                                    if (requestBanner != null) {
                                        requestBanner.onError(error);
                                    } else if (requestVideo != null) {
                                        requestVideo.onError(error);
                                    } else if (requestNative != null) {
                                        requestNative.onError(error);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        if (error != null) {
                            if (requestBanner != null) {
                                requestBanner.onError(error);
                            } else if (requestVideo != null) {
                                requestVideo.onError(error);
                            } else if (requestNative != null) {
                                requestNative.onError(error);
                            }
                        }
                    }
                }
        );
    }


    private void jsonToModel(JSONObject response, String cType) {

        // A switch on a null String throws NullPointerException. That exception reaches HttpTools'
        // catch and is reported through onError.
        switch (cType) {
            case "b":
                jsonToModelTypeB(response);
                break;
            case "v":
                jsonToModelTypeV(response);
                break;
            case "n":
                jsonToModelTypeN(response);
                break;
        }
    }

    private void jsonToModelTypeB(JSONObject response) {

        SuccessBannerResponse successVideoResponse = new SuccessBannerResponse();

        String error = null;
        // getString throws when the "error" key is absent, which leaves error null. A present
        // "error" key therefore always means failure, whatever the other fields hold.
        try {
            error = response.getString("error");
        } catch (JSONException ignore) {

        }

        if (error == null) {
            try {
                // deal is optional. When it is missing the setter is skipped, only a log line is
                // written, and parsing goes on.
                successVideoResponse.setDeal(response.getString("deal"));
            } catch (JSONException e) {
                VastLog.i("Request", "Banner test mode");
            }

            try {
                // These fields are required. The first one that is missing or has the wrong type
                // throws, and the listener gets onError instead of a partially filled model.
                successVideoResponse.setPlacementId(response.getInt("placementId"));
                successVideoResponse.setAdm(response.getString("adm"));

                successVideoResponse.setWidth(response.getInt("width"));
                successVideoResponse.setHeight(response.getInt("height"));
                successVideoResponse.setPricing_cpm(response.getDouble("pricing-cpm"));
                successVideoResponse.setInstl(response.getInt("instl"));

                requestBanner.onSuccess(successVideoResponse);
            } catch (JSONException e) {
                e.printStackTrace();
                requestBanner.onError(e.getMessage());
            }
        } else {
            requestBanner.onError(error);
        }
    }

    private void jsonToModelTypeV(JSONObject response) {

        SuccessVideoResponse successVideoResponse = new SuccessVideoResponse();

        String error = null;
        try {
            error = response.getString("error");
        } catch (JSONException ignore) {

        }

        if (error == null) {
            try {
                successVideoResponse.setDeal(response.getString("deal"));
            } catch (JSONException e) {
                VastLog.i("Request", "Video test mode");
            }

            try {
                successVideoResponse.setPlacementId(response.getInt("placementId"));
                successVideoResponse.setAdm(response.getString("adm"));
                successVideoResponse.setPricing_cpm(response.getDouble("pricing-cpm"));
                // skip 1 sets skip to true and then requires skipmin, and skip 0 sets it to false.
                // Any other number leaves the model's default in place, and the result is still
                // reported as success.
                int skip = response.getInt("skip");

                if (skip == 1) {
                    successVideoResponse.setSkip(true);
                    successVideoResponse.setSkipmin(response.getInt("skipmin"));
                } else if (skip == 0) {
                    successVideoResponse.setSkip(false);
                }

                requestVideo.onSuccess(successVideoResponse);
            } catch (JSONException e) {
                requestVideo.onError(e.getMessage());
            }
        } else {
            requestVideo.onError(error);
        }
    }

    private void jsonToModelTypeN(JSONObject response) {

        SuccessNativeResponse successNativeResponse = new SuccessNativeResponse();

        String error = null;
        try {
            error = response.getString("error");
        } catch (JSONException ignore) {

        }

        if (error == null) {
            try {
                // The "n" format needs no deal field and only these three keys.
                successNativeResponse.setPlacementId(response.getInt("placementId"));
                successNativeResponse.setAdm(response.getString("adm"));
                successNativeResponse.setPricing_cpm(response.getDouble("pricing-cpm"));

                requestNative.onSuccess(successNativeResponse);
            } catch (JSONException e) {
                requestNative.onError(e.getMessage());
            }
        } else {
            requestNative.onError(error);
        }
    }

    /**
     * Free-text values (device, app, network and place names) are URL encoded, so spaces, '&' or
     * '#' in fields such as name or carrier stay inside their own parameter. Note that the model
     * is sent under the key "models".
     */
    private String addParameterUrl(SendParameter sendParameter) {

        // The base comes from a system property, with a built-in fallback, and is used as is. A
        // base that already contains a query string would end up with a second '?'.
        String url = System.getProperty("agency.deema.sdk.baseUrl", "https://admin.adserver.example/");

        String prefix = url + "?";

        // Values not wrapped in encode, such as ip, bundle, ifa, osv and macsha1, are inserted
        // raw. They must not contain '&', '#' or spaces, or they will split or cut the query.
        String query =
                "c=" + sendParameter.getC() +
                        "&res=" + sendParameter.getRes() +
                        "&m=" + sendParameter.getM() +
                        "&placementId=" + sendParameter.getPlacementId() +
                        "&ip=" + sendParameter.getIp() +
                        "&ua=" + encode(sendParameter.getUa()) +
                        "&app=" + sendParameter.getApp() +
                        "&name=" + encode(sendParameter.getName()) +
                        "&bundle=" + sendParameter.getBundle() +
                        "&os=" + sendParameter.getOs() +
                        "&make=" + encode(sendParameter.getMake()) +
                        "&models=" + encode(sendParameter.getModel()) +
                        "&w=" + sendParameter.getW() +
                        "&h=" + sendParameter.getH() +
                        "&ifa=" + sendParameter.getIfa() +
                        "&hwv=" + encode(sendParameter.getHwv()) +
                        "&osv=" + sendParameter.getOsv() +
                        "&macsha1=" + sendParameter.getMacSha1() +
                        "&js=" + sendParameter.getJs() +
                        "&carrier=" + encode(sendParameter.getCarrier()) +
                        "&paid=" + sendParameter.getPaid() +
                        "&ver=" + encode(sendParameter.getVer()) +
                        "&country=" + encode(sendParameter.getCountry()) +
                        "&geo_type=" + sendParameter.getGeo_type() +
                        "&city=" + encode(sendParameter.getCity()) +
                        "&lat=" + sendParameter.getLat() +
                        "&lon=" + sendParameter.getLon() +
                        "&utcoffset=" + sendParameter.getUtCoffSet() +
                        "&region=" + encode(sendParameter.getRegion()) +
                        "&bidfloor=" + sendParameter.getBidfloor() +
                        "&gdpr_consent=" + sendParameter.getGdprConsent();

        return prefix + query;
    }

    private static String encode(String value) {
        try {
            // String.valueOf turns null into the text "null", so a missing name or carrier is sent
            // as "null" rather than as an empty value. URLEncoder encodes a space as '+', so "My
            // App" is sent as "My+App".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
