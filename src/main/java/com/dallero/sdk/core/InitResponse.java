/*
 * Extends the base response parse with a device id. parseInitResponse runs the base parse, copies
 * its four fields into a new InitResponse, then reads deviceId from the same JSON text. The
 * overridden fromJson routes base-type parsing here.
 */
package com.dallero.sdk.core;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import com.dallero.sdk.storage.LogUtils;

/**
 * This class produced to parse and sore response data in public class object
 */
class InitResponse extends PublicResponse {


    /**
     * Stays 0 when the reply lacks a usable deviceId. It is not one of the fields that the
     * inherited writeToParcel writes.
     */
    private int deviceId;

    private void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }


    int getDeviceId() {
        return deviceId;
    }

    public InitResponse parseInitResponse(Context context, String jsonString) {
        // Must call the base fromJson through super, because this class overrides fromJson to call
        // back into this method, and a virtual call would recurse without end.
        PublicResponse tempResponse = super.fromJson(context,jsonString);//getting parent class response from super
        InitResponse response = new InitResponse();

        //set parent data in new response class
        response.setTime(tempResponse.getTime());
        response.setDate(tempResponse.getDate());
        response.setResponseCode(tempResponse.getResponseCode());
        response.setResponseMessage(tempResponse.getResponseMessage());

        try {
            // Parses the raw string, not the base parse's copy with its first "null" removed. A
            // missing or non-integer deviceId and invalid JSON are each logged and leave deviceId
            // at 0.
            JSONObject reader = new JSONObject(jsonString);
            try {
                response.setDeviceId(reader.getInt("deviceId"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11123 ------>>>");
                LogUtils.logException(context,e);
            }
        } catch (JSONException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11124 ------>>>");
            LogUtils.logException(context,e);
        }
        return response;

    }

    //parsing through the base type also yields the device id
    @Override
    public PublicResponse fromJson(Context context, String jsonString) {
        return parseInitResponse(context,jsonString);

    }

    @Override
    public String toString() {
        return "InitResponse{" +
                "time='" + super.getTime() + '\'' +
                ", date='" + super.getDate() + '\'' +
                ", responseCode=" + super.getResponseCode() +
                ", responseMessage='" + super.getResponseMessage() + '\'' +
                ", deviceId=" + deviceId +
                '}';
    }
}
