/*
 * Holds the query parameters of an ad request as a plain bean. Each field has one getter and one
 * setter that read or overwrite it with no check or conversion. Any value, including null,
 * negative or empty ones, is stored as given. Numeric fields that are never set read as 0 or 0.0
 * and strings as null, so an explicit 0 cannot be told apart from a field that was never set.
 */
package agency.deema.sdk.models;

/**
 * The query parameters of an ad request.
 */
public class SendParameter {
    private String c;
    private String res;
    private String m;
    /**
     * Kept as an int, while the Builders in this package take the placement id as a String. A
     * numeric text such as "1001" must be parsed to 1001 before it fits here.
     */
    private int placementId;
    private String ip;
    private String ua;
    private int app;
    private String name;
    private String bundle;
    private String os;
    private String make;
    private String model;
    private int w;
    private int h;
    private String ifa;
    private String hwv;
    private String osv;
    private String macSha1;
    private int js;
    private String carrier;
    private int paid;
    private String ver;
    private String country;
    private int geo_type;
    private String city;
    /**
     * lat and lon default to 0.0, which is also a valid coordinate pair, so an unset location
     * reads the same as the point (0, 0).
     */
    private double lat;
    private double lon;
    private int utCoffSet;
    private String region;
    /**
     * Only whole values fit, because the field is an int.
     */
    private int bidfloor;
    /**
     * Null until set, like every String field here.
     */
    private String gdprConsent;

    public String getC() {
        return c;
    }

    public void setC(String c) {
        this.c = c;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getM() {
        return m;
    }

    public void setM(String m) {
        this.m = m;
    }

    public int getPlacementId() {
        return placementId;
    }

    public void setPlacementId(int placementId) {
        this.placementId = placementId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getUa() {
        return ua;
    }

    public void setUa(String ua) {
        this.ua = ua;
    }

    public int getApp() {
        return app;
    }

    public void setApp(int app) {
        this.app = app;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBundle() {
        return bundle;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getIfa() {
        return ifa;
    }

    public void setIfa(String ifa) {
        this.ifa = ifa;
    }

    public String getHwv() {
        return hwv;
    }

    public void setHwv(String hwv) {
        this.hwv = hwv;
    }

    public String getOsv() {
        return osv;
    }

    public void setOsv(String osv) {
        this.osv = osv;
    }

    public String getMacSha1() {
        return macSha1;
    }

    public void setMacSha1(String macSha1) {
        this.macSha1 = macSha1;
    }

    public int getJs() {
        return js;
    }

    public void setJs(int js) {
        this.js = js;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getGeo_type() {
        return geo_type;
    }

    public void setGeo_type(int geo_type) {
        this.geo_type = geo_type;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLat() {
        return lat;
    }

    /**
     * No range check is made, so a latitude outside -90..90 is stored as given.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getUtCoffSet() {
        return utCoffSet;
    }

    public void setUtCoffSet(int utCoffSet) {
        this.utCoffSet = utCoffSet;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getBidfloor() {
        return bidfloor;
    }

    /**
     * Negative values are stored as given.
     */
    public void setBidfloor(int bidfloor) {
        this.bidfloor = bidfloor;
    }

    public String getGdprConsent() {
        return gdprConsent;
    }

    public void setGdprConsent(String gdprConsent) {
        this.gdprConsent = gdprConsent;
    }
}
