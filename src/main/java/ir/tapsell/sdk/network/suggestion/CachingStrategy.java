package ir.tapsell.sdk.network.suggestion;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's advice on asking for ads to cache: whether to ask, and for how long that holds.
 */
public class CachingStrategy implements Serializable {
    /**
     * Primitives: a response missing these keys leaves 0 and false, which means do not send, valid
     * for 0 ms.
     */
    @SerializedName("validityInMillis")
    private long validityInMillis;
    @SerializedName("sendRequest")
    private boolean sendRequest;

    public long getValidityInMillis() {
        return validityInMillis;
    }

    public boolean isSendRequest() {
        return sendRequest;
    }
}
