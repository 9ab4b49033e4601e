/*
 * Holds one ad delivered by the server, adding its own fields to the response code, message and
 * time kept by PublicResponse. parseAd reads a raw reply into a new AdObject and fills the ad
 * fields only for response code 2001. Each field is read on its own, so a missing key leaves only
 * that field at its default. The class is Parcelable so AdLauncher can pass it to ADView in a
 * Bundle, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.dallero.sdk.ad.launch;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dallero.sdk.core.PublicResponse;
import com.dallero.sdk.storage.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdObject extends PublicResponse {

    private int adId;
    private int adType;
    private String IconUrl;
    private String advName;
    private String advLink;
    private String advEndPicUrl;
    private String action;
    private int actionType;
    private String packageName;
    /**
     * parseAd does not set this field; it changes only through setMultimediaId or a parcel.
     */
    private int multimediaId;
    private int forceLink;
    /**
     * parseAd does not set this field; it stays 0 unless setOrientation is called or a parcel
     * supplies it.
     */
    private int orientation;
    private String startPicUrl;
    /**
     * This field is neither parceled nor set anywhere here; it appears only in toString.
     */
    private int startPicOrientation;
    /**
     * Filled from the reply's tariff key.
     */
    private int bid;
    /**
     * Kept here rather than in PublicResponse, because getDate and setDate are overridden to use
     * this field.
     */
    private String date;
    /**
     * Filled from the reply's token key. AdLauncher hands it to ActionCall as the token passed to
     * the listener.
     */
    private String extraInfo;

    public AdObject() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, starting with the
     * PublicResponse part through super(in). adType is read twice because it is written twice, and
     * the second read is the value kept. Any change here needs the same change in writeToParcel.
     */
    private AdObject(Parcel in) {
        super(in);
        adId = in.readInt();
        orientation = in.readInt();
        IconUrl = in.readString();
        advName = in.readString();
        advLink = in.readString();
        adType = in.readInt();
        advEndPicUrl = in.readString();
        adType = in.readInt();
        actionType = in.readInt();
        action = in.readString();
        packageName = in.readString();
        multimediaId = in.readInt();
        forceLink = in.readInt();
        bid = in.readInt();
        startPicUrl = in.readString();
        date = in.readString();
        extraInfo = in.readString();
    }

    public int getAdType() {
        return adType;
    }

    /**
     * Returns a new AdObject instead of filling this one, so callers must use the return value, as
     * AdLauncher does with new AdObject().parseAd.
     */
    protected AdObject parseAd(Context context, String json) {

        // Calls the PublicResponse parser explicitly, because this class overrides fromJson to
        // call parseAd and an unqualified call would recurse.
        PublicResponse pr = super.fromJson(context, json);
        AdObject ad = new AdObject();

        ad.setTime(pr.getTime());
        // setDate is overridden, so the date is stored in this class's date field.
        ad.setDate(pr.getDate());
        ad.setResponseCode(pr.getResponseCode());
        ad.setResponseMessage(pr.getResponseMessage());

        // only a 2001 response carries the ad fields
        if (ad.getResponseCode() == 2001) {

            JSONObject jObject = null;
            // strip the first "null" from the raw response before parsing
            json = json.replaceFirst("null", "");

            try {
                jObject = new JSONObject(json);
                // Each field has its own try, so a missing or mistyped key logs and skips only
                // that field. getInt and getString throw JSONException when a key is absent.
                try {
                    ad.setAdId(jObject.getInt("id"));
                } catch (JSONException e) {
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 11100 ------>>>");
                    LogUtils.logException(context, e);
                }
                try {
                    ad.setAdType(jObject.getInt("type"));
                } catch (JSONException e) {
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 11101 ------>>>");
                    LogUtils.logException(context, e);
                }
                try {
                    ad.setIconUrl(jObject.getString("logo"));
                } catch (JSONException e) {
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 11102 ------>>>");
                    LogUtils.logException(context, e);
                }
                try {
                    ad.setAdvName(jObject.getString("name"));
                } catch (JSONException e) {
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 11103 ------>>>");
                    LogUtils.logException(context, e);
                }
                try {
                    ad.setAdvLink(jObject.getString("link"));
                } catch (JSONException e) {
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 11104 ------>>>");
                    LogUtils.logException(context, e);
                }
                try {
                    ad.setAdvEndPicUrl(jObject.getString("endPic"));
                } catch (JSONException e) {
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 11105 ------>>>");
                    LogUtils.logException(context, e);
                }
                try {
                    ad.setAction(jObject.getString("action"));
                } catch (JSONException e) {
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 11106 ------>>>");
                    LogUtils.logException(context, e);
                }
                try {
                    ad.setActionType(jObject.getInt("actionType"));
                } catch (JSONException e) {
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 11107 ------>>>");
                    LogUtils.logException(context, e);
                }
                try {
                    ad.setPackageName(jObject.getString("packageName"));
                } catch (JSONException e) {
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 11108 ------>>>");
                    LogUtils.logException(context, e);
                }
                try {
                    ad.setForceLink(jObject.getInt("forceLink"));
                } catch (JSONException e) {
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 11109 ------>>>");
                    LogUtils.logException(context, e);
                }
                try {
                    ad.setStartPicUrl(jObject.getString("startPicUrl"));
                } catch (JSONException e) {
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 11110 ------>>>");
                    LogUtils.logException(context, e);
                }
                try {
                    ad.setBid(jObject.getInt("tariff"));
                } catch (JSONException e) {
                    Log.e("DALLERO", "<<<------ Exception on Ad : Error 11111 ------>>>");
                    LogUtils.logException(context, e);
                }
                try {
                    // Unlike the other fields, a missing token is logged through LogUtils without
                    // a Log.e line, and extraInfo then stays null.
                    ad.setExtraInfo(jObject.getString("token"));
                } catch (JSONException e) {
                    LogUtils.logException(context, e);
                }
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11112 ------>>>");
                LogUtils.logException(context, e);
            }
        }

        return ad;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setIconUrl(String iconUrl) {
        IconUrl = iconUrl;
    }

    /**
     * Lets callers typed as PublicResponse get an AdObject; the result is a new instance, not this
     * one.
     */
    @Override
    protected PublicResponse fromJson(Context context, String json) {
        return parseAd(context, json);
    }

    public String getIconUrl() {
        return IconUrl;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setAdvName(String advName) {
        this.advName = advName;
    }

    public String getAdvName() {
        return advName;
    }

    public void setForceLink(int forceLink) {
        this.forceLink = forceLink;
    }

    public void setAdvLink(String advLink) {
        this.advLink = advLink;
    }

    public String getAdvLink() {
        return advLink;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setAdvEndPicUrl(String advEndPicUrl) {
        this.advEndPicUrl = advEndPicUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    public String getAdvEndPicUrl() {
        return advEndPicUrl;
    }

    public void setMultimediaId(int multimediaId) {
        this.multimediaId = multimediaId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setStartPicUrl(String startPicUrl) {
        this.startPicUrl = startPicUrl;
    }

    public int getActionType() {
        return actionType;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    @Override
    public void setDate(String date) {
        this.date = date;
    }

    public int getForceLink() {
        return forceLink;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getMultimediaId() {
        return multimediaId;
    }

    public int getAdId() {
        return adId;
    }

    public String getStartPicUrl() {
        return startPicUrl;
    }

    @Override
    public String getDate() {
        return date;
    }

    public int getBid() {
        return bid;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public String toString() {
        // Lists the response and ad fields for logging; extraInfo is not included.
        return "AdObject{" +
                ", time='" + super.getTime() + '\'' +
                ", date='" + getDate() + '\'' +
                ", responseCode=" + super.getResponseCode() +
                ", responseMessage='" + super.getResponseMessage() + '\'' +
                ", mId=" + adId +
                ", mAdType=" + adType +
                ", mIconUrl='" + IconUrl + '\'' +
                ", mAdvName='" + advName + '\'' +
                ", mAdvLink='" + advLink + '\'' +
                ", mAdvEndPicURL='" + advEndPicUrl + '\'' +
                ", mAction='" + action + '\'' +
                ", mActionType=" + actionType +
                ", packageName='" + packageName + '\'' +
                ", hasForceLink=" + forceLink +
                ", multimediaId=" + multimediaId +
                ", mOrientation=" + orientation +
                ", mStartPicUrl='" + startPicUrl + '\'' +
                ", mStartPicOrientation=" + startPicOrientation +
                ", bid=" + bid +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the PublicResponse part first, then the ad fields in the order the Parcel
        // constructor reads them. startPicOrientation is not written, so it is 0 after
        // unparceling.
        super.writeToParcel(dest, flags);
        dest.writeInt(adId);
        dest.writeInt(orientation);
        dest.writeString(IconUrl);
        dest.writeString(advName);
        dest.writeString(advLink);
        dest.writeInt(adType);
        dest.writeString(advEndPicUrl);
        dest.writeInt(adType);
        dest.writeInt(actionType);
        dest.writeString(action);
        dest.writeString(packageName);
        dest.writeInt(multimediaId);
        dest.writeInt(forceLink);
        dest.writeInt(bid);
        dest.writeString(startPicUrl);
        dest.writeString(date);
        dest.writeString(extraInfo);
    }


    /**
     * Android uses this to rebuild AdObject instances, singly or as arrays, when the Bundle
     * carrying them is read back.
     */
    public static final Parcelable.Creator<AdObject> CREATOR = new Parcelable.Creator<AdObject>() {
        @Override
        public AdObject createFromParcel(Parcel in) {
            return new AdObject(in);
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };

}
