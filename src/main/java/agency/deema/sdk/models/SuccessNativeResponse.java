package agency.deema.sdk.models;

/**
 * A native ad the server offers: its native markup in adm.
 */
public class SuccessNativeResponse {
    private int placementId;
    /**
     * adm holds JSON text with a "native" object, which Native.parse reads.
     */
    private String adm;
    private double pricing_cpm;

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
}
