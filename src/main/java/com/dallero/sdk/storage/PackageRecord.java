/*
 * Holds one tracked package row: ids, package name, token, a yyyyMMdd date and integer status
 * flags. Setters and getters are not paired: id, prizeEnable and createdAt have only getters,
 * while isRemoved and isRemoveSent have only setters. Fields are package-private, so other classes
 * in this package can read and write them directly.
 */
package com.dallero.sdk.storage;

public class PackageRecord {

    int id;
    String packageName;
    int advId;
    int multimediaId;
    int prizeEnable;
    int isRemoveSent;
    int isRemoved;
    String createdAt;
    String token;
    /**
     * An int in yyyyMMdd form, as AdCardView writes it.
     */
    int date;
    int bid;
    /**
     * AdCardView inserts new records with isSent, isInstalled, isRemoved and isRemoveSent all at
     * 0.
     */
    int isSent;
    int isInstalled;

    public PackageRecord() {
    }

    public int getId() {
        return id;
    }

    public void setMultimediaId(int mutemediaId) {
        this.multimediaId = mutemediaId;

    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setAdvId(int advId) {
        this.advId = advId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getMultimediaId() {
        return multimediaId;
    }

    public void setDate(int date) {
        this.date = date;
    }

    public int getAdvId() {
        return advId;
    }

    public void setIsInstalled(int isInstalled) {
        this.isInstalled = isInstalled;
    }

    public int getPrizeEnable() {
        return prizeEnable;
    }

    public void setIsSent(int isSent) {
        this.isSent = isSent;
    }

    public int getDate() {
        return date;
    }

    public void setIsRemoved(int isRemoved) {
        this.isRemoved = isRemoved;
    }

    public int getIsInstalled() {
        return isInstalled;
    }

    public void setIsRemoveSent(int isRemoveSent) {
        this.isRemoveSent = isRemoveSent;
    }

    public int getIsSent() {
        return isSent;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public int getBid() {
        return bid;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        // Prints all thirteen fields under the label PackageTableItem, with createdAt shown as
        // created_at.
        return "PackageTableItem{" +
                "id=" + id +
                ", packageName='" + packageName + '\'' +
                ", created_at='" + createdAt + '\'' +
                ", advId=" + advId +
                ", multimediaId=" + multimediaId +
                ", prizeEnable=" + prizeEnable +
                ", token=" + token +
                ", date=" + date +
                ", bid=" + bid +
                ", isSent=" + isSent +
                ", isInstalled=" + isInstalled +
                ", isRemoved=" + isRemoved +
                ", isRemoveSent=" + isRemoveSent +
                '}';
    }
}
