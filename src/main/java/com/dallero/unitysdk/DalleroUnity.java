/*
 * Connects Unity C# scripts to the Dallero ad SDK through static methods called from the Unity
 * side. Each request method stores a target game object and a callback method name in static
 * fields, then calls the SDK with UnityPlayer.currentActivity and a listener. When the SDK
 * replies, the listener passes the result's ordinal and any token to a sendMessageToUnity method.
 * That method reads the same static fields and delivers a string through
 * UnityPlayer.UnitySendMessage. Because every request writes the one shared gameObject field, a
 * later request redirects any reply still pending to its own game object.
 */
package com.dallero.unitysdk;

import android.util.Log;

import com.dallero.sdk.ADView.ADUtils.ADResultListener;
import com.dallero.sdk.ADView.ADUtils.VerifyTokenListener;
import com.dallero.sdk.ADView.Dallero;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class DalleroUnity extends UnityPlayerActivity {

			/**
			 * Callback names start as empty strings and gameObject starts as null. Each keeps the
			 * value from the last request that set it, and the sender methods read them only when
			 * a reply arrives, not when the request was made.
			 */
			static String onAdExistsMethodName = "" ;
			static String gameObject ;
			static String onShowAdFinishedMethodName = "" ;
			static String onShowInterstitialAdFinishedMethodName = "" ;
			static String onCheckPrizeMethodName = "" ;
			static String onTokenVerifiedMethodName = "";

			/**
			 * Passes Unity's current activity rather than an instance of this class, since every
			 * method here is static.
			 */
			public static  void initialize(String apiKey){

		  	 Log.d("Unity in java"," INITILIAZE IS CALLED + " +apiKey );

		     Dallero.initialize(UnityPlayer.currentActivity, apiKey);

		}

		/**
		 * The answer is not returned; it reaches Unity only through the listener, which forwards
		 * to sendMessageToUnityOnIsAdAvailable.
		 */
		public static  void isAdAvailable(final String gameObject,final String onAdExists,final int adType){

			onAdExistsMethodName = onAdExists ;

			DalleroUnity.gameObject = gameObject ;

			Log.d("Unity in java","ADD EXISTS is called -  Ad exists method is : " +onAdExistsMethodName );



	   	    ADResultListener resultListener = new ADResultListener() {

				@Override
				public void onAdResult(final ADResult adResult, final String token) {

		        	// Sends the enum's ordinal, so Unity decodes results by constant position, and
		        	// reordering ADResult constants changes the codes Unity sees.
		        	sendMessageToUnityOnIsAdAvailable(adResult.ordinal(), token);

		        }
		    };

			Dallero.hasAvailableAd(UnityPlayer.currentActivity,getADType(adType),resultListener );

		}

		/**
		 * Unlike showAd, this returns the SDK's boolean directly, in addition to the later reply
		 * through the listener.
		 */
		public static  boolean showInterstitialAd(final String gameObject,final String methodName,final int adType,final boolean closeIcon){

			onShowInterstitialAdFinishedMethodName = methodName ;

			DalleroUnity.gameObject = gameObject ;

			Log.d("Unity in java","SHOW INERSTITIAL AD is called - show InterStitioal method is : " +methodName);

			final ADResultListener resultListener = new ADResultListener() {

				@Override
				public void onAdResult(final ADResult adResult, final String token) {

		        	  sendMessageToUnityOnShowInterstitialAdFinished(
		                     adResult.ordinal(), token);
		        }
		    };

			return Dallero.showInterstitialAd(UnityPlayer.currentActivity, getADType(adType),closeIcon, resultListener);

		}

		public static  void showAd(final String gameObject,final String methodName,final int adType,final boolean closeIcon){

			onShowAdFinishedMethodName = methodName ;

			DalleroUnity.gameObject = gameObject ;

			Log.d("Unity in java","SHOW AD is called - SHOW ADD NAME IS :  " +onShowAdFinishedMethodName +" Game Object Name is : "+ DalleroUnity.gameObject);

			ADResultListener resultListener = new ADResultListener() {

				@Override
				public void onAdResult(final ADResult adResult, final String token) {

					Log.d("Unity in java"," ON Show AD RESULT finished  ");

		            sendMessageToUnityOnShowADFinished(
		                     adResult.ordinal(),
		                     token);

					Log.d("Unity in java"," The Add Is finished an callback is done");

		        }
		    };

			// closeIcon is passed through unchanged, and the outcome reaches Unity through
			// sendMessageToUnityOnShowADFinished.
			Dallero.showAd(UnityPlayer.currentActivity,getADType(adType),closeIcon, resultListener);



		}

		public static void verifyToken(final String gameObject,final String onTokenVerified,final String token){

			onTokenVerifiedMethodName = onTokenVerified ;
			DalleroUnity.gameObject = gameObject ;

			Log.d("Unity in java","SHOW AD is called - SHOW ADD NAME IS :  " +onShowAdFinishedMethodName +" Game Object Name is : "+ DalleroUnity.gameObject);

			// The reply carries only the TokenResult ordinal, with no token or message attached.
			Dallero.verifyToken(UnityPlayer.currentActivity, token, new VerifyTokenListener() {

				@Override
				public void onTokenVerified(TokenResult result) {
					Log.d("Unity in java"," ON Token REsult finished  ");
					sendMessageToUnityOnTokenVerifyFinished(result.ordinal());

					Log.d("Unity in java"," The onTokenVerified Is finished an callback is done");

				}
			});

		}

		/**
		 * Forwards the interval unchanged to the SDK, which applies it to Unity's current
		 * activity.
		 */
		public static void setAdShowInterval(final int interval){
			Dallero.setAdShowInterval(UnityPlayer.currentActivity, interval);
		}

		public static void setTestEnable(boolean enabled){
			Dallero.setTestEnable(UnityPlayer.currentActivity, enabled);
		}

			 public static void sendMessageToUnityOnShowADFinished(
					    final int errorCode,final String message) {


			Log.d("Unity in java","sendMessageToUnityOnShowADFinished is called ");

			// An empty name means no callback was registered for show results, so nothing is sent
			// and the skip is only logged.
			if(! onShowAdFinishedMethodName.equals("")){
					// The payload joins the ordinal and message with ";;;". For example, code 2
					// with token abc becomes "2;;;abc", so the Unity handler splits on that
					// separator.
					UnityPlayer.UnitySendMessage(gameObject,
																			 onShowAdFinishedMethodName,
																															 (new StringBuilder())
																															 .append(errorCode)
																															 .append(";;;")
																															 .append(message)
																															 .toString());
			}else {
					Log.d("Unity in java","onShowAdFinishedMethodName IS EMPTY");
			}

		}
		 public static void sendMessageToUnityOnShowInterstitialAdFinished(
				    final int errorCode,
				    final String message) {

			Log.d("Unity in java","sendMessageToUnityOnShowInterstitialAdFinished is called ");

			// The reply is sent whenever the name is non-null, with the same ";;;" payload format
			// as the other ad replies.
			if (DalleroUnity.onShowInterstitialAdFinishedMethodName != null)
			   UnityPlayer.UnitySendMessage(DalleroUnity.gameObject,
			                               DalleroUnity.onShowInterstitialAdFinishedMethodName,
			                               (new StringBuilder()).append(errorCode).append(";;;").append(message)
			                                                    .toString());

		}

		public static void sendMessageToUnityOnCheckPrizeFinished(
			    final int errorCode,
			    final String message) {

			Log.d("Unity in java","sendMessageToUnityOnCheckPrizeFinished is called ");

			// Uses a comma separator instead of ";;;", so a Unity handler for this callback must
			// split on commas.
			if (onCheckPrizeMethodName != null)
			  UnityPlayer.UnitySendMessage(gameObject, onCheckPrizeMethodName,
			                               (new StringBuilder()).append(errorCode).append(",")
			                                                    .append(message).toString());

		}

		public static void sendMessageToUnityOnIsAdAvailable(
			    final int errorCode,
			    final String message) {

			Log.d("Unity in java","sendMessageToUnityOnIsAdAvailable is called ");
		// This reply goes to whichever game object the most recent request stored, not necessarily
		// the one that asked.
		if (onAdExistsMethodName != null){
		 	UnityPlayer.UnitySendMessage(gameObject,
		                               									onAdExistsMethodName,
		                               									(new StringBuilder()).append(errorCode)
		                                                      .append(";;;").append(message)
		                              											 .toString());
		 	Log.d("Unity in java"," ad availeble message sent to unity");
			}
		}

	 	protected static void sendMessageToUnityOnTokenVerifyFinished(
	 			final int errorCode) {

			Log.d("Unity in java","sendMessageToUnityOnTokenVerifyFinished is called ");

			if (onTokenVerifiedMethodName != null){
				// The payload is only the ordinal as text, for example "1", with no separator.
				UnityPlayer.UnitySendMessage(gameObject,
                                    	onTokenVerifiedMethodName,
                                    	(new StringBuilder()).append(errorCode)
					                                              .toString());
					Log.d("Unity in java"," ad availeble message sent to unity");
			}
		}

		// Maps the Unity-side ad type (1) to the SDK's type 0, everything else to 1
		private static int getADType(int adType){
			return adType == 1 ? 0 : 1;

		}

}
