package agency.deema.sdk;

/**
 * Orientation of the video player; DEFAULT keeps the device's.
 */
public enum VideoOrientation {
    /**
     * DeemaActivity requests no orientation for DEFAULT or for a missing value.
     */
    DEFAULT,
    PORTRAIT,
    LANDSCAPE
}
