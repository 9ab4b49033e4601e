/*
 * Holds the video ad the server returned. It is Serializable so that it can be passed as an intent
 * or bundle extra. The skip settings keep their defaults unless the server data sets them.
 */
package agency.deema.sdk.models;

import java.io.Serializable;

/**
 * A video ad the server offers: its VAST document in adm and its skip settings.
 */
public class SuccessVideoResponse implements Serializable {
    private String deal;
    private int placementId;
    private String adm;
    private double pricing_cpm;
    /**
     * Defaults to true, the same default DeemaActivity uses when EXTRA_SKIP is missing.
     */
    private boolean skip = true;
    /**
     * Defaults to 5, the same fallback DeemaActivity uses for EXTRA_SKIP_MIN, which it reads as
     * seconds (5 becomes a 5000 ms delay).
     */
    private int skipmin = 5;

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    public String getAdm() {
        return adm;
    }

    public void setAdm(String adm) {
        this.adm = adm;
    }

    public void setPricing_cpm(double pricing_cpm) {
        this.pricing_cpm = pricing_cpm;
    }

    public boolean getSkip() {
        return skip;
    }

    public void setSkip(boolean skip) {
        this.skip = skip;
    }

    public int getSkipmin() {
        return skipmin;
    }

    public void setSkipmin(int skipmin) {
        this.skipmin = skipmin;
    }
}
