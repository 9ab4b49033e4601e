/*
 * Short-lived activity that runs one purchase flow for the bridge: onCreate reads the SKU and
 * payload from its intent and starts the helper's purchase flow with itself as result target.
 * onActivityResult lets the helper handle the result, copies response code, purchase data and
 * signature into fields, verifies the signature against the public key, and adds a verified
 * purchase to the shared inventory. It then finishes, and onDestroy reports the collected fields
 * to CafeBazaarBridge.OnPurchaseItem, so Unity hears once each time the activity is destroyed. A
 * broadcast with the finish action closes it early.
 */
package com.AlnoVik.cafebazaarplugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.AlnoVik.cafebazaarplugin.util.IabHelper;
import com.AlnoVik.cafebazaarplugin.util.IabResult;
import com.AlnoVik.cafebazaarplugin.util.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityProxyActivity extends Activity implements IabHelper.OnIabPurchaseFinishedListener
{
	static final String TAG = "Unity";
	static final String ACTION_FINISH = "org.onepf.openiab.ACTION_FINISH";
	private BroadcastReceiver broadcastReceiver;

	/**
	 * Defaults reported when no result arrives: response -1, result 0, empty data, not verified.
	 */
	int _resultCode=0;
	int _responseCode=-1;
	String _purchaseData="";
	String _dataSignature="";
	boolean _verificationResult=false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Logger.log(TAG, "onCreate: UnityProxyActivity");

		broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Logger.log(TAG, "Finish broadcast was received");
				// Skips finish when the activity is already closing.
				if (!isFinishing())
				{
					finish();
				}
			}
		};
		registerReceiver(broadcastReceiver, new IntentFilter(ACTION_FINISH));

		Intent intent = getIntent();
		String sku = intent.getStringExtra("sku");
		String developerPayload = intent.getStringExtra("developerPayload");
		boolean inapp = intent.getBooleanExtra("inapp", true);
		
		try {
			// 10001 is the request code that comes back in onActivityResult; if launching throws,
			// the activity finishes and onDestroy reports the defaults.
			CafeBazaarBridge.GetBazaarHelper().launchPurchaseFlow(this, sku, 10001, this, developerPayload);
		} catch (Exception e) {
			Logger.log(TAG, "BazaarNative: " + e.getMessage());
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Pairs with the registration in onCreate.
		unregisterReceiver(broadcastReceiver);

		CafeBazaarBridge.OnPurchaseItem(_responseCode, _resultCode, _purchaseData, _dataSignature, _verificationResult);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ", " + data);

		if (!CafeBazaarBridge.GetBazaarHelper().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode != 1001 && requestCode != 10001) {
			Logger.log(TAG, "BazaarNative: " + "onActivityResult: unhandled requestCode: " + requestCode);
		} else {
			if (data == null) {
				Logger.log(TAG, "BazaarNative: onActivityResult: data is null.");
				finish();
				return;
			}

			// A missing response code reads as 0.
			_responseCode = data.getIntExtra("RESPONSE_CODE", 0);
			_purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			_dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			_resultCode = resultCode;

			if (resultCode == RESULT_OK) {
				try {
					_verificationResult = Security.verifyPurchase(CafeBazaarBridge.GetPublicKey(), _purchaseData,
							_dataSignature);

					JSONObject jo    = new JSONObject(_purchaseData);
					String sku       = jo.getString("productId");

					// Only verified purchases enter the inventory, so ConsumePurchase cannot find
					// unverified ones.
					if(_verificationResult) {
						// Purchase data carrying an autoRenewing key is stored as a subscription,
						// anything else as in-app.
						String itemTypeName = jo.has("autoRenewing") ? "subs" : "inapp";
						CafeBazaarBridge.GetInventory().addPurchase(new com.AlnoVik.cafebazaarplugin.util.Purchase(itemTypeName, _purchaseData, _dataSignature));
					}

					Logger.log(TAG, "BazaarNative: You have bought the " + sku + ". Excellent choice");
				}
				catch (JSONException e) {
					Logger.log(TAG, "BazaarNative: Failed to parse purchase data.");
				}
			}
		}

		finish();
	}

	// Callback for when a purchase is finished
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	}

}
