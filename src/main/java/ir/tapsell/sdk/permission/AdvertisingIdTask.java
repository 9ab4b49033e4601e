/*
 * Runs on a background thread. It reads the device advertising info and stores the id and the
 * limit-ad-tracking flag in AppSession.
 */
package ir.tapsell.sdk.permission;

import android.content.Context;

import ir.tapsell.sdk.AppSession;
import ir.tapsell.sdk.network.requestmodels.AdInfo;
import ir.tapsell.sdk.network.requestmodels.AdvertisingInfoProvider;

final class AdvertisingIdTask implements Runnable
{
    final Context context;

    AdvertisingIdTask(Context context)
    {
        this.context = context;
    }

    @Override
    public void run()
    {
        try
        {
            AdInfo info = AdvertisingInfoProvider.getAdInfo(context);
            // Nothing is stored when the lookup returns no id. Together with the catch below, a
            // failure leaves the id unset, so the next fetchAdvertisingId call starts another
            // attempt.
            if (info != null && info.getAdvertisingId() != null)
            {
                AppSession.getInstance().setAdvertisingId(context, info.getAdvertisingId());
                AppSession.getInstance().setLimitAdTrackingEnabled(context, info.getLimitAdTrackingEnabled());
            }
        }
        catch (Throwable ignored)
        {}
    }
}
