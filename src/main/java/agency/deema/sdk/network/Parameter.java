/*
 * Gathers device, app and network details into a SendParameter for a single request. getParameter
 * stores its inputs in fields and creates GetPhoneInfo with this object as its
 * GetDeviceInfoListener. onFinish then fills the model from AppTools plus the ifa and ip values it
 * is given, and hands the model to the onParameterResponse callback; onError forwards a failure
 * unchanged. Because both callbacks read the stored fields, a second getParameter call on the same
 * instance before the first callback arrives overwrites the earlier inputs.
 */
package agency.deema.sdk.network;

import agency.deema.sdk.models.SendParameter;
import agency.deema.sdk.utils.listeners.onParameterResponse;
import agency.deema.sdk.utils.tools.AppTools;
import agency.deema.sdk.utils.tools.GetDeviceInfoListener;
import agency.deema.sdk.utils.tools.GetPhoneInfo;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Parameter implements GetDeviceInfoListener {

    private Context context;
    private Activity activity;
    private String placementId = null;
    private onParameterResponse parameterResponse;
    private JSONObject jsonObject = new JSONObject();
    /**
     * The "b" default is replaced by every getParameter call, so a null cType passed there reaches
     * setC as null.
     */
    private String cType = "b";


    public Parameter() {
    }

    public void getParameter(Activity activity, Context context, String placementId, String cType, onParameterResponse parameterResponse) {

        this.context = context;

        this.placementId = placementId;
        this.parameterResponse = parameterResponse;

        this.activity = activity;

        this.cType = cType;

        // The fields are assigned before this call because onFinish and onError read them whenever
        // the device-info result comes back.
        new GetPhoneInfo(context, this);
    }

    @Override
    public void onFinish(String Ampid, String ip) {

        SendParameter sendParameter = new SendParameter();

        sendParameter.setC(cType);
        sendParameter.setRes("json");
        sendParameter.setM("api");

        // placementId must be a decimal integer once surrounding whitespace is trimmed, so " 123 "
        // becomes 123. A value of "abc" or null throws here inside the callback, and processFinish
        // is then never reached.
        sendParameter.setPlacementId(Integer.parseInt(placementId.trim()));

        sendParameter.setIp(ip);
        // Several values are constants rather than readings from the device: ua is always
        // "okhttp", city is empty, app is 1, js and paid are 0, bidfloor is 0 and consent is
        // "ALL".
        sendParameter.setUa("okhttp");
        sendParameter.setApp(1);
        sendParameter.setName(AppTools.getApplicationName(context));
        sendParameter.setBundle(AppTools.getApplicationPackageName(context));
        sendParameter.setOs("android");
        sendParameter.setMake(AppTools.getDeviceMake());
        sendParameter.setModel(AppTools.getDeviceModel());
        sendParameter.setW(AppTools.getDeviceWidth(context));
        sendParameter.setH(AppTools.getDeviceHeight(context));
        sendParameter.setIfa(Ampid);
        sendParameter.setHwv(AppTools.getDeviceID());
        sendParameter.setOsv(AppTools.getOsVersion());
        sendParameter.setMacSha1(AppTools.getMacAddress());
        sendParameter.setJs(0);
        sendParameter.setCarrier((AppTools.getSimOperatorName(context)));
        sendParameter.setPaid(0);
        sendParameter.setVer(AppTools.getAppVersion(context));
        sendParameter.setCountry(AppTools.getCountry());
        sendParameter.setGeo_type(AppTools.getGeoType(activity));
        sendParameter.setCity("");
        sendParameter.setLat(AppTools.getlat(activity));
        sendParameter.setLon(AppTools.getlon(activity));
        sendParameter.setUtCoffSet(AppTools.getUTC());
        sendParameter.setRegion(AppTools.getRegion(context));
        sendParameter.setBidfloor(0);
        sendParameter.setGdprConsent("ALL");

        onParameter(sendParameter);
    }

    @Override
    public void onError(String error) {
        // The error text from the device-info step passes through unchanged, so RequestAPI
        // receives exactly what GetPhoneInfo reported.
        parameterResponse.onError(error);
    }

    private void onParameter(SendParameter sendParameter) {
        // If no listener is set, the finished parameters are discarded without notice.
        if (parameterResponse != null) {
            parameterResponse.processFinish(sendParameter);
        }
    }



}
