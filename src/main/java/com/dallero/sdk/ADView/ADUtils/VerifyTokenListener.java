package com.dallero.sdk.ADView.ADUtils;

/**
 * Result of a token verification. The ordinal is the code sent to Unity.
 */
public interface VerifyTokenListener {

    enum TokenResult {
        SUCCESS,
        TOKEN_NOT_FOUND,
        NOT_USED,
        TOKEN_EXPIRED,
        /**
         * New results go after INTERNAL_ERROR so existing codes keep their ordinals.
         */
        INTERNAL_ERROR
    }

    void onTokenVerified(TokenResult result);
}
