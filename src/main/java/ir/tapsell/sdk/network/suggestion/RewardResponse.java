package ir.tapsell.sdk.network.suggestion;

import java.io.Serializable;

/**
 * The server's answer to a reward request; its body carries nothing the sdk reads.
 */
public class RewardResponse implements Serializable {
}
