package ir.tapsell.sdk.permission;

/**
 * The outcome of a permission request, by its request code.
 */
public interface PermissionCallback {
    /**
     * Each outcome carries the request code the callback was registered under.
     */
    void onGranted(int permissionRequestId);

    void onFailedPermission(int permissionRequestId);
}
