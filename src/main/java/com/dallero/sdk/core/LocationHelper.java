/*
 * Gets a coarse network-provider location for the SDK. getLastLocation checks that
 * ACCESS_COARSE_LOCATION is declared and the network provider is enabled. On Android M and later
 * it also checks that the permission is granted, then calls requestLocation. requestLocation
 * registers a listener, reads the last known fix into one-element arrays shared with the caller,
 * and stores the coordinates in AdSettings. The result is {latitude, longitude}, with -1 in each
 * place that could not be read.
 */
package com.dallero.sdk.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dallero.sdk.storage.AdSettings;
import com.dallero.sdk.storage.LogUtils;

/**
 * this class return last known location  coordinate as double array
 */
public class LocationHelper {

    /**
     * lat and lon are one-element arrays so the anonymous listener, which can capture only final
     * variables, can write into them. Updates arrive after this method returns, so the listener's
     * values reach callers only through AdSettings. The last-known read below fills the caller's
     * arrays directly.
     */
    private static void requestLocation(final LocationManager service, final Context context, final double[] lat, final double[] lon) {
        Location location = service.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // Define a listener that responds to location updates
        LocationListener locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                // Called when a new location is found by the network location provider.
                lat[0] = location.getLatitude();
                lon[0] = location.getLongitude();

                AdSettings.setLatitude(context, lat[0] + "");
                AdSettings.setLongitude(context, lon[0] + "");
                service.removeUpdates(this);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        // Registers a listener for updates every 10000 ms or 10 m; it stores the first update's
        // latitude and longitude, then removes itself, so each call leaves no listener behind.
        service.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 10, locationListener);
        if (service != null) {
            // When there is no cached fix, getLastKnownLocation returns null and getLatitude
            // throws NullPointerException. The generic catch below logs it, and the arrays and
            // AdSettings stay unchanged.
            try {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    location = service.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    lat[0] = location.getLatitude();
                    lon[0] = location.getLongitude();

                    AdSettings.setLatitude(context, lat[0] + "");
                    AdSettings.setLongitude(context, lon[0] + "");
                }
            } catch (NoSuchMethodError e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 20102 ------>>>");
                Log.e("Dallero library", "Your support-v4 library does not have \"" + "checkSelfPermission" + "\" method. you should use at least version \"" + "23.0.0" + "\" of the support library.");
                LogUtils.logError(context, e);
                //without the permission check, still read the last known location
                location = service.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                lat[0] = location.getLatitude();
                lon[0] = location.getLongitude();

                AdSettings.setLatitude(context, lat[0] + "");
                AdSettings.setLongitude(context, lon[0] + "");
            } catch (Exception ex) {
                LogUtils.logException(context,ex);
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 15114 ------>>>");
            }
        }
    }

    /**
     * Checks only whether the manifest requests the permission, through the requested-permissions
     * list, not whether the user granted it. A null list or any exception gives false.
     */
    private static boolean hasPermission(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null)
                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
        } catch (Exception ex) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 15115 ------>>>");
            LogUtils.logException(context,ex);
        }
        return false;
    }


    /**
     * Returns {-1, -1} when the permission is not declared, the provider is disabled, the runtime
     * permission is denied, or no cached fix exists.
     */
    public static double[] getLastLocation(Context context) {
        double[] lat = new double[1];
        double[] lon = new double[1];
        lat[0] = -1;
        lon[0] = -1;

        //before requesting location we have to check weather COARSE_LOCATION permisson is given or not!
        if (hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            try {
                LocationManager service = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                boolean enabled = service.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                if (enabled) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) //Android M Or Over
                    {
                        // A missing checkSelfPermission, or any other exception from this check,
                        // still leads to a requestLocation call, and requestLocation's own checks
                        // then decide whether a fix is read.
                        try {
                            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                requestLocation(service, context, lat, lon);
                            }
                        } catch (NoSuchMethodError e) {
                            Log.e("DALLERO", "<<<------ Exception on Ad : Error 20101 ------>>>");
                            Log.e("Dallero library", "Your support-v4 library does not have \"" + "checkSelfPermission method" + "\".  you should use at least version \"" + "23.0.0" + "\" of the support library.");
                            LogUtils.logError(context, e);
                            //fall back to requesting without the permission check
                            requestLocation(service, context, lat, lon);
                        }catch (Exception ex){
                            Log.e("DALLERO", "<<<------ Exception on Ad : Error 15112 ------>>>");
                            LogUtils.logException(context, ex);
                            requestLocation(service, context, lat, lon);
                        }
                    } else {
                        requestLocation(service, context, lat, lon);
                    }
                }
            } catch (Exception ex) {
                // Also catches exceptions thrown by requestLocation, such as from registering the
                // listener. Whatever values were already read, or the -1 defaults, are returned.
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 15113 ------>>>");
                LogUtils.logException(context, ex);
            }
        }
        double[] coordinations = new double[2];
        coordinations[0] = lat[0];
        coordinations[1] = lon[0];

        return coordinations;
    }

}
