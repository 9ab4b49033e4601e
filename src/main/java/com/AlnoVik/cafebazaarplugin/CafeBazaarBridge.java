/*
 * Static bridge between a Unity game and the store's in-app billing: Unity calls these methods,
 * and each result goes back through UnitySendMessage to the CafeBazaarHandle object, as JSON, a
 * response code, or text starting with "Error ". Init must run first; it creates the IabHelper,
 * and when setup succeeds it asks BazaarLoginCheck for the login state and only then marks the
 * bridge initialized. GetItemDetails fills a shared BetterInventory with details and owned
 * purchases, which ConsumePurchase later searches by token. Purchases run in UnityProxyActivity,
 * which reports back through OnPurchaseItem.
 */
package com.AlnoVik.cafebazaarplugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.AlnoVik.cafebazaarplugin.util.IabHelper;
import com.AlnoVik.cafebazaarplugin.util.IabResult;
import com.AlnoVik.cafebazaarplugin.util.Inventory;
import com.AlnoVik.cafebazaarplugin.util.Purchase;
import com.AlnoVik.cafebazaarplugin.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class CafeBazaarBridge {
	private static final String TAG = "Unity";
	private static final String ErrorResponse = "Error ";
	private static final String UnityGameObject = "CafeBazaarHandle";
	/**
	 * Activity passed to Init; used to bind the login service, show toasts and the dialog, and
	 * open store links.
	 */
	private static Activity myActivity;
	private static boolean EnableLog, EnableToast;
	private static IabHelper mHelper;
	/**
	 * isInitializing stays true once Init has run, so Init's body runs at most once while these
	 * statics live.
	 */
	private static boolean initialized, isLoggedIn, isInitializing;
	private static BetterInventory m_inventory;
	/**
	 * Set by PurchaseItem and cleared only in OnPurchaseItem, so one purchase flow runs at a time.
	 */
	private static boolean isPurchasing;
	private static String myPublicKey="";
	
	public static Activity GetMainActivity(){
		return myActivity;
	}
	
	public static boolean GetEnableLog(){
		return EnableLog;
	}
	
	/**
	 * Creates the inventory lazily; GetItemDetails sets it to null on failure, so the next call
	 * here starts an empty one.
	 */
	public static BetterInventory GetInventory(){
		if(m_inventory == null){
			m_inventory = new BetterInventory();
		}
		return m_inventory;
	}
	
	public static String GetPublicKey(){
		return myPublicKey;
	}

	public static IabHelper GetBazaarHelper(){
		return mHelper;
	}
	
	public static boolean IsLoggedIn(){
		return isLoggedIn;
	}
	
	public static boolean IsInitialized(){
		return initialized;
	}
	
	public static boolean IsInitializing(){
		return isInitializing;
	}
	
    public static void Init(Activity activity, final String publicKey, boolean enableToast, boolean enableLog)
    {
    	if(IsInitialized() == true || IsInitializing() == true)
    		return;
    	
    	isInitializing = true;
    	EnableLog = enableLog;
    	EnableToast = enableToast;
		myActivity = activity;
		myPublicKey = publicKey;
		mHelper = new IabHelper(activity, publicKey);
		
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// Ignores a setup callback that arrives after initialization has already
				// completed.
				if(initialized)
					return;
				if (!result.isSuccess()) {
					Logger.log(TAG, "Problem setting up In-app Billing: " + result);		

					// show toast
					if(EnableToast == true)
						Toast.makeText(myActivity,  "لطفا آخرین نسخه برنامه کافه بازار را نصب کنید.\n" + result.getResponse(), Toast.LENGTH_LONG).show();

					// send error message to unity
					UnityPlayer.UnitySendMessage(UnityGameObject, "OnInitializationFailure", Integer.toString(result.getResponse()));
					return;
				}else{
					// check user log status
					BazaarLoginCheck.GetLoginStatus(new BazaarLoginCheck.LoginCheckResult() {
					
					@Override
					public void OnLoginResult(boolean result) {
						// Runs when the login service answers; initialized is set even when the
						// user is signed out, so GetItemDetails may proceed and later set
						// isLoggedIn.
						isLoggedIn = result;
						initialized = true;


						if(result == false && EnableToast == true)
							Toast.makeText(myActivity, "لطفا در برنامه کافه بازار وارد حساب کاربری خود شوید.\n", Toast.LENGTH_LONG).show();

						Logger.log(TAG, "isLoggedIn: " + isLoggedIn + " initialized: "+ initialized);
						Logger.log(TAG, "onIabSetupFinished");
					}
					});
				}
			}
		});
	}
    
    public static void onDestroy(){
        // The null check makes a call before Init, or a second call, do nothing.
        if(mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    
    public static void OpenLoginWindow(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("bazaar://login"));
        intent.setPackage("com.jaldatia.bazaar");
		myActivity.startActivity(intent);
    }
	
	/**
	 * A request made while another purchase is in flight is dropped without any reply to Unity.
	 */
	public static void PurchaseItem(String productId, final String developerPayload){
		if(isPurchasing == true)
			return;

		isPurchasing = true;
		startProxyPurchaseActivity(productId, true, developerPayload);
	}

    /**
     * Called from UnityProxyActivity.onDestroy with the fields that activity collected; when no
     * result came back, the defaults arrive, e.g. responseCode -1 and resultCode 0.
     */
    public static void OnPurchaseItem(int responseCode,int resultCode,
                                      String purchaseData,
                                      String dataSignature,
                                      boolean verification){
		isPurchasing = false;
        try {
            JSONObject msg = new JSONObject();
            msg.put("responseCode", responseCode);
            msg.put("resultCode", resultCode);
            msg.put("purchaseData", purchaseData);
            msg.put("dataSignature", dataSignature);
            msg.put("verificationResult", verification);

            UnityPlayer.UnitySendMessage(UnityGameObject, "OnPurchaseItem", msg.toString());
        }catch (Exception exception)
        {
            Logger.log(TAG, "BazaarNative: " + exception.getMessage());
            UnityPlayer.UnitySendMessage(UnityGameObject, "OnPurchaseItem", ErrorResponse + exception.getMessage());
        }
    }
    
    public static void ConsumePurchase(String productToken) {
		
		try {
			Purchase consumable = null;
			// Only purchases already in the shared inventory, added by GetItemDetails or by a
			// verified purchase in the proxy, can be found; an unknown token yields "Error Item
			// not found".
			for(Purchase item : GetInventory().getAllPurchases())
				if(item.getToken().equals(productToken)){
					consumable = item;
					break;
				}
			if(consumable == null){
				UnityPlayer.UnitySendMessage(UnityGameObject, "OnConsumePurchase", ErrorResponse + "Item not found");
				return;
			}
			
			mHelper.consumeAsync(consumable,new IabHelper.OnConsumeFinishedListener() {
				public void onConsumeFinished(Purchase purchase,
											  IabResult result) {
                        // Sends the numeric response code whether or not the consume succeeded, so
                        // Unity must judge the outcome from the number.
                        UnityPlayer.UnitySendMessage(UnityGameObject, "OnConsumePurchase", Integer.toString(result.getResponse()));
				}
			});

		} catch (Exception exception)
        {
            Logger.log(TAG, "BazaarNative: " + exception.getMessage());
			UnityPlayer.UnitySendMessage(UnityGameObject, "OnConsumePurchase", ErrorResponse + exception.getMessage());
		}
	}
    
    public static void GetItemDetails(final String... skuList){
        // Requires that the login check has answered after setup; details and owned purchases for
        // all listed SKUs come back in one reply.
        if(initialized == false) {
			UnityPlayer.UnitySendMessage(UnityGameObject, "OnGetItemDetails", ErrorResponse + "NotInitialized");
            return;
        }

        mHelper.queryInventoryAsync(true, new ArrayList<>(Arrays.asList(skuList)), new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                  Inventory inventory) {

                if (result.isFailure()) {
	                m_inventory = null;
                    // A billing error (6) is reported as its number, other failures by the message text.
                    if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ERROR) {
                        UnityPlayer.UnitySendMessage(UnityGameObject, "OnGetItemDetails", ErrorResponse + result.getResponse());
                    } else {
                        UnityPlayer.UnitySendMessage(UnityGameObject, "OnGetItemDetails", ErrorResponse + result.getMessage());
                    }
                    return;
                }
                // A successful query sets isLoggedIn true, overriding a false from the login
                // check.
                isLoggedIn = true;
                JSONArray jsonResult = new JSONArray();
                // SKUs with no details are skipped, so the array can be shorter than skuList:
                // three SKUs with one unknown give two entries. Any JSON error aborts the whole
                // reply and clears the inventory.
                for (int i = 0; i < skuList.length; i++) {
                    try {
                        JSONObject msg = new JSONObject();
                        SkuDetails item = inventory.getSkuDetails(skuList[i]);
                        if (item != null) {
							// Strips the "SkuDetails:" prefix from toString to leave parseable
							// JSON text.
							msg.put("details", new JSONObject(item.toString().replace("SkuDetails:", "")));
							GetInventory().addSkuDetails(item);
                            Purchase purchase = inventory.getPurchase(skuList[i]);
                            if (purchase != null) {
								msg.put("purchase", new JSONObject(PurePurchaseJson(purchase.toString())));
								GetInventory().addPurchase(purchase);
                            }
                            jsonResult.put(msg);
                        }
                    }
                    catch (Exception exception)
                    {
                        Logger.log(TAG, "BazaarNative: " + "onQueryInventory: " + exception.getMessage());
	                    m_inventory = null;
                        UnityPlayer.UnitySendMessage(UnityGameObject, "OnGetItemDetails", ErrorResponse + exception.getMessage());
                        return;
                    }
                }
                UnityPlayer.UnitySendMessage(UnityGameObject, "OnGetItemDetails", jsonResult.toString());
            }
        });
    }

	/**
	 * Returns the text after the first "):", e.g. "x(inapp):{...}" gives "{...}". If the marker is
	 * absent, indexOf gives -1 and the substring starts at 1, dropping only the first character.
	 */
	private static String PurePurchaseJson(String text) {
			int i = text.indexOf("):");
			return text.substring(i + 2, text.length());
	}

    private static void startProxyPurchaseActivity(String sku, boolean inApp, String developerPayload){
		// Starts the proxy from Unity's current activity; if starting fails, Unity gets an Error
		// reply on OnPurchaseItem.
		Intent intent = new Intent(UnityPlayer.currentActivity, UnityProxyActivity.class);
		intent.putExtra("sku", sku);
		intent.putExtra("inapp", inApp);
		intent.putExtra("developerPayload", developerPayload);
		try{
			UnityPlayer.currentActivity.startActivity(intent);
		}catch (Exception exception){
			Logger.log(TAG, "BazaarNative: " + exception.getMessage());
			UnityPlayer.UnitySendMessage(UnityGameObject, "OnPurchaseItem", ErrorResponse + exception.getMessage());

		}
	}
	
	public static void ShowInstallDialog () {

		// The Material alert theme is used only from API 21, where it exists; older versions get
		// the default dialog theme.
		AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				? new AlertDialog.Builder(myActivity, android.R.style.Theme_Material_Dialog_Alert)
				: new AlertDialog.Builder(myActivity);

		builder.setTitle("Install Cafe Bazaar")
				.setMessage("شما باید برنامه کافه بازار را نصب کنید")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Yes opens the store website through ACTION_VIEW; No only closes the
						// dialog.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("http://www.cafebazaar.ir"));
						myActivity.startActivity(intent);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert)
				.show();
	}

}
