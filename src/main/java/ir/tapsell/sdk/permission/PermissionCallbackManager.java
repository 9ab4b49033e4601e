/*
 * Keeps one callback per permission request code on a single shared instance. Each outcome reaches
 * the callback registered for its code once, because take removes the entry under the lock and a
 * second notify finds nothing.
 */
package ir.tapsell.sdk.permission;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the callback of each pending permission request until its outcome is known.
 */
public class PermissionCallbackManager {
    private static final PermissionCallbackManager instance = new PermissionCallbackManager();
    private final Map<Integer, PermissionCallback> callbacks = new HashMap<>();

    public static PermissionCallbackManager getInstance() {
        return instance;
    }

    public synchronized void register(Integer requestCode, PermissionCallback callback) {
        // Registering the same code again replaces the earlier callback, and that earlier callback
        // is never called.
        callbacks.put(requestCode, callback);
    }

    public void notifyGranted(Integer requestCode) {
        // The callback runs outside the lock, after its entry has been removed.
        PermissionCallback callback = take(requestCode);
        if (callback != null) callback.onGranted(requestCode);
    }

    public void notifyDenied(Integer requestCode) {
        PermissionCallback callback = take(requestCode);
        if (callback != null) callback.onFailedPermission(requestCode);
    }

    public void notifyCanceled(Integer requestCode) {
        PermissionCallback callback = take(requestCode);
        if (callback != null) callback.onFailedPermission(requestCode == null ? 0 : requestCode);
    }

    private synchronized PermissionCallback take(Integer requestCode) {
        // A null code matches nothing, so a notify call with null does nothing.
        return requestCode == null ? null : callbacks.remove(requestCode);
    }
}
