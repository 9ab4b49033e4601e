package agency.deema.sdk;

import agency.deema.sdk.network.HttpTools;
import agency.deema.sdk.utils.tools.VastLog;

import java.nio.ByteBuffer;

public class NativeResponse {
    private String version;
    private Links links;
    private String[] imptrackers;
    private String jstracker;
    private Assets assets;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Links getLinks() {
        return links;
    }

    public void setLinks(Links links) {
        this.links = links;
    }

    public String[] getImptrackers() {
        return imptrackers;
    }

    public void setImptrackers(String[] imptrackers) {
        this.imptrackers = imptrackers;
    }

    public String getJstracker() {
        return jstracker;
    }

    public void setJstracker(String jstracker) {
        this.jstracker = jstracker;
    }

    public Assets getAssets() {
        return assets;
    }

    public void setAssets(Assets assets) {
        this.assets = assets;
    }

    public String getRedirectUrl() {
        return links.getUrl();

    }

    /**
     * Click trackers come from links, so links must be set before a click is reported.
     */
    public void onNativeAdClick() {

        fireUrls(links.getClicktrackers());


        VastLog.v("Deema Native", "Deema native Ad is calling click url");
    }

    public void onNativeAdDisplay() {

        VastLog.v("Deema Native", "Deema native Ad is calling impression url");
        fireUrls(imptrackers);

    }

    /**
     * A null array fires nothing; each url is requested one after another in array order.
     */
    private void fireUrls(String[] urls) {
        if (urls == null)
            return;

        for (String url : urls) {

             HttpTools.httpGetURLByOkhttp(url);
        }
    }

    /**
     * Layout: version, links, jstracker and assets, each as a 4-byte length then its bytes or a 0
     * length, followed by each impression tracker as a length and bytes. All five fields must be
     * non-null.
     */
    public byte[] toByteArray() {

        //init legths of elements
        int versionSize = version.getBytes().length + 4; // add 4 to know the size of version
        int linksSize = 4 + links.getLinkByteSize(); // 4 added to specify the length of the links
        // Each impression tracker takes a 4-byte length plus its bytes; no count is written ahead
        // of the trackers.
        int trackersSize = imptrackers.length * 4; // cause the array will be changed to bytes of [size1,element1,size2,element2,....]
        int jstrackerSize = 4 + jstracker.getBytes().length; // 4 added to specify the length of the jstracker
        int assetsSize = 4 + assets.getLinkByteSize(); //4 added to specify the length of the assets

        for (int i = 0; i < imptrackers.length; i++) {
            trackersSize = trackersSize + imptrackers[i].getBytes().length;
        }

        // For version 3 bytes, links 57, one tracker of 10, jstracker 5 and assets 104: 7 + 61 +
        // 14 + 9 + 108 = 199.
        int total = versionSize + linksSize + trackersSize + jstrackerSize + assetsSize;
        ByteBuffer buffer = ByteBuffer.allocate(total);

        //add length of the version
        if (version.getBytes().length > 0) { // if version exsist
            buffer.putInt(version.getBytes().length);
            VastLog.i("ContentValues", "NativeResponse:version :" + String.valueOf(version.getBytes().length));
            buffer.put(version.getBytes());
        } else {
            buffer.putInt(0);
            VastLog.i("ContentValues", "NativeResponse:version :" + String.valueOf(version.getBytes().length));

        }
        //add shift length of the Links
        if (links.getLinkByteSize() > 0) { // if links exsist
            buffer.putInt(links.getLinkByteSize());
            VastLog.i("ContentValues", "NativeResponse:links :" + String.valueOf(links.getLinkByteSize()));
            buffer.put(links.toByteArray());

        } else {
            buffer.putInt(0);
            VastLog.i("ContentValues", "NativeResponse:links :" + String.valueOf(links.getLinkByteSize()));

        }
        //add shift length of the jstracker
        if (links.getLinkByteSize() > 0) { // if linkbyt size more than 0 (not empty)
            buffer.putInt(jstracker.getBytes().length);
            VastLog.i("ContentValues", "NativeResponse:jstracker :" + String.valueOf(jstracker.getBytes().length));
            buffer.put(jstracker.getBytes());

        } else {
            buffer.putInt(0);
            VastLog.i("ContentValues", "NativeResponse:jstracker :" + String.valueOf(jstracker.getBytes().length));

        }
        //add shift length of the assets
        if (assets.getLinkByteSize() > 0) { // if linkbyt size more than 0 (not empty)
            buffer.putInt(assets.getLinkByteSize());
            VastLog.i("ContentValues", "NativeResponse:assets :" + String.valueOf(assets.getLinkByteSize()));
            buffer.put(assets.toByteArray());

        } else {
            buffer.putInt(0);
            VastLog.i("ContentValues", "NativeResponse:assets :" + String.valueOf(assets.getLinkByteSize()));

        }


        //convert array to byte
        for (int i = 0; i < imptrackers.length; i++) {
            buffer.putInt(imptrackers[i].getBytes().length);
            VastLog.i("ContentValues", "NativeResponse:imptrackers :" + String.valueOf(imptrackers[i].getBytes().length));
            buffer.put(imptrackers[i].getBytes());
        }

        VastLog.i("ContentValues", "NativeResponse:total** :" + String.valueOf(total));
        return buffer.array();
    }

    /**
     * This total holds 4 more bytes than toByteArray() allocates, because trackersSize starts at 4
     * here but at 0 there.
     */
    public int getLinkByteSize() {
        int versionSize = version.getBytes().length + 4; // add 4 to know the size of version
        int linksSize = 4 + links.getLinkByteSize(); // 4 added to specify the length of the links
        int trackersSize = 4 + imptrackers.length * 4; // cause the array will be changed to bytes of [size1,element1,size2,element2,....]
        int jstrackerSize = 4 + jstracker.getBytes().length; // 4 added to specify the length of the jstracker
        int assetsSize = 4 + assets.getLinkByteSize(); //4 added to specify the length of the assets

        for (int i = 0; i < imptrackers.length; i++) {
            trackersSize = trackersSize + imptrackers[i].getBytes().length;
        }

        return versionSize + linksSize + trackersSize + jstrackerSize + assetsSize;

    }

}
