package com.dallero.sdk.ADView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dallero.sdk.ads.network.AdManager;
import com.dallero.sdk.storage.AdDatabaseHelper;
import com.dallero.sdk.storage.PackageRecord;

/**
 * Listens for installed and removed packages that belong to stored ads.
 */
public class ADsReceiver extends BroadcastReceiver {
    private final static String TAG = "ADsReceiver";

    public ADsReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The data URI has the form "package:<name>", so its scheme-specific part is the package
        // name.
        Uri data = intent.getData();
        if (data != null) {
            String pkg = data.getSchemeSpecificPart();
            AdDatabaseHelper dbHelper = new AdDatabaseHelper(context);
            PackageRecord packageRecord = dbHelper.findPackageByName(pkg);

            // Packages not tied to a stored ad are ignored.
            if (packageRecord != null) {


                // Every platform sends ACTION_PACKAGE_ADDED for an install (ACTION_PACKAGE_INSTALL
                // was never broadcast); any other action, including removal, counts as uninstall.
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    dbHelper.markInstalled(packageRecord.getId());
                    AdManager.recordInstall(context, packageRecord);
                } else {
                    dbHelper.markRemoved(packageRecord.getId());
                    AdManager.removeInstall(context, packageRecord);
                }
            }
        }
    }
}
