/*
 * Starts a one-off background thread to look up the advertising id, but only while AppSession has
 * none stored for the context.
 */
package ir.tapsell.sdk.permission;

import android.content.Context;

import ir.tapsell.sdk.AppSession;

public class AdvertisingIdFetcher
{
	public static void fetchAdvertisingId(Context context)
	{
		if (AppSession.getInstance().getAdvertisingId(context) == null)
		{
            Thread thread = new Thread(new AdvertisingIdTask(context));
            thread.start();
		}
	}
}
