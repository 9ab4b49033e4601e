/*
 * All the work starts in the constructor, so an instance holds no state and exists only to launch
 * the thread. The listener is invoked from that worker thread, not the main thread, so UI code
 * must switch threads itself.
 */
package agency.deema.sdk.utils.tools;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Looks up, on its own thread, the advertising id (unset, "", without Play services) and the
 * device's IPv4 address, then reports both to the listener.
 */
public class GetPhoneInfo {
    private static final String TAG = "DeemaSDKLog:GetPhoneInfo";

    public GetPhoneInfo(final Context context, final GetDeviceInfoListener listener) {
        new Thread(() -> {
            String advertisingId = "";
            try {
                // A failure here is logged and the id stays empty; the IP lookup still runs after
                // it.
                advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                VastLog.w(TAG, "advertising id unavailable: " + e);
            }
            try {
                String ip = "";
                for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                        // The isEmpty check keeps the first non-loopback IPv4 address in
                        // enumeration order and ignores any later ones. The ip stays empty when no
                        // such address exists.
                        if (!address.isLoopbackAddress() && address instanceof Inet4Address && ip.isEmpty()) {
                            ip = address.getHostAddress();
                        }
                    }
                }
                listener.onFinish(advertisingId, ip);
            } catch (Exception e) {
                // A failure of the interface enumeration leads here, while a failed advertising id
                // lookup alone never reaches onError.
                listener.onError(String.valueOf(e));
            }
        }).start();
    }
}
