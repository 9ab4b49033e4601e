/*
 * Base type for server replies, holding time, date, responseCode and responseMessage. fromJson
 * fills these from JSON, and Parcelable support lets a response be passed between Android
 * components. InitResponse reuses fromJson through super and adds a device id.
 */
package com.dallero.sdk.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.dallero.sdk.storage.LogUtils;

/**
 * This class should extend by all specific dallero api response
 * you can use this class for base token return from server
 */
public class PublicResponse implements Parcelable {

    private String time, date;
    private int responseCode;

    private String responseMessage;

    //protected because Super and Sub classes should use it
    protected PublicResponse() {
    }


    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other assigns values to the wrong fields.
     */
    protected PublicResponse(Parcel itemIn) {
        time = itemIn.readString();
        date = itemIn.readString();
        responseCode = itemIn.readInt();
        responseMessage = itemIn.readString();

    }


    /**
     * Removes only the first literal "null" in the text, wherever it is, so a reply that begins
     * with null followed by an object parses as that object. Each key is read in its own try, so a
     * missing or mistyped key leaves only that field at null or 0. Invalid JSON returns a response
     * with no field set. A null jsonString throws NullPointerException at replaceFirst, which is
     * not caught.
     */
    protected PublicResponse fromJson(Context context, String jsonString) {
        PublicResponse response = new PublicResponse();
        String cleanedJson = jsonString.replaceFirst("null", "");
        JSONObject reader = null;
        try {
            reader = new JSONObject(cleanedJson);
            try {
                response.setTime(reader.getString("time"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11125 ------>>>");
                LogUtils.logException(context,e);
            }
            try {
                response.setDate(reader.getString("date"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11126 ------>>>");
                LogUtils.logException(context,e);
            }
            try {
                response.setResponseCode(reader.getInt("responseCode"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11127 ------>>>");
                LogUtils.logException(context,e);
            }
            try {
                response.setResponseMessage(reader.getString("responseMessage"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11128 ------>>>");
                LogUtils.logException(context,e);
            }

        } catch (JSONException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11129 ------>>>");
            LogUtils.logException(context,e);
        }
        return response;
    }

    /**
     * 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setDate(String date) {
        this.date = date;
    }

    protected void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setTime(String time) {
        this.time = time;
    }

    protected void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }


    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public String toString() {
        return "PublicResponse{" +
                "time='" + time + '\'' +
                ", date='" + date + '\'' +
                ", responseCode=" + responseCode +
                ", responseMessage='" + responseMessage + '\'' +
                '}';
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(time);
        dest.writeString(date);
        dest.writeInt(responseCode);
        dest.writeString(responseMessage);

    }

    /**
     * Always rebuilds a plain PublicResponse, so an object read back from a parcel has only the
     * four base fields and the base type, whatever subclass wrote it.
     */
    public static final Parcelable.Creator<PublicResponse> CREATOR
            = new Parcelable.Creator<PublicResponse>() {
        public PublicResponse createFromParcel(Parcel in) {
            return new PublicResponse(in);
        }

        public PublicResponse[] newArray(int size) {
            return new PublicResponse[size];
        }
    };


}
