/*
 * Records when a caching strategy was applied and the counts in force then, so later code can ask
 * whether a request may be sent; Gson and Java serialization both store it under the given field
 * names.
 */
package ir.tapsell.sdk.model2;

import com.google.gson.annotations.SerializedName;

import ir.tapsell.sdk.network.suggestion.CachingStrategy;

import java.io.Serializable;

public class SendCondition implements Serializable {

    @SerializedName("doingCount")
    private int doingCount;
    @SerializedName("doneCount")
    private int doneCount;
    @SerializedName("validityInMillis")
    private long validityInMillis;
    @SerializedName("validityCheckingTime")
    private long validityCheckingTime;
    @SerializedName("sendRequest")
    private boolean sendRequest;

    public static SendCondition fromStrategy(CachingStrategy strategyField, int doingCount, int doneCount) {
        SendCondition result = new SendCondition();
        result.doingCount = doingCount;
        result.doneCount = doneCount;
        // Wall-clock time of creation, the start of the validity window.
        result.validityCheckingTime = System.currentTimeMillis();
        result.validityInMillis = strategyField.getValidityInMillis();
        result.sendRequest = strategyField.isSendRequest();
        return result;
    }

    public boolean isSendRequest() {
        return sendRequest;
    }

    /**
     * True only when both counts are within the limits and the validity window has passed: created
     * at time t with validityInMillis 60000, it returns false before t+60000 and true from then
     * on, if doing and done are not above doingCount and doneCount.
     */
    public boolean shouldSend(int doing, int done) {
        return doing <= doingCount
                && done <= doneCount
                && validityCheckingTime + validityInMillis <= System.currentTimeMillis();
    }
}
