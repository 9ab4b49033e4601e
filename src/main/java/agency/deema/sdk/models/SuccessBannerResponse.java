/*
 * Holds the banner ad the server returned. Banner.build reads only adm, width and height. deal,
 * placementId, pricing_cpm and instl have setters but no getters in this class.
 */
package agency.deema.sdk.models;

/**
 * A banner ad the server offers: its markup and size.
 */
public class SuccessBannerResponse {
    private String deal;
    private int placementId;
    private String adm;
    /**
     * width and height are used as dp by Banner, so 0 gives a zero-size WebView.
     */
    private int width;
    private int height;
    private double pricing_cpm;
    private int instl;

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

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPricing_cpm(double pricing_cpm) {
        this.pricing_cpm = pricing_cpm;
    }

    public void setInstl(int instl) {
        this.instl = instl;
    }
}
