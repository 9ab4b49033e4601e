/*
 * Writes debug logs only when Init enabled logging on the bridge.
 */
package com.AlnoVik.cafebazaarplugin;

import android.util.Log;

public class Logger {
	
	public static void log(String tag, String msg){
    	if(CafeBazaarBridge.GetEnableLog()){
    		Log.d(tag, msg);
    	}
	}
}
