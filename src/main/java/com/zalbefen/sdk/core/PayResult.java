/*
 * Immutable pay outcome for SDKCore.onPayResult. The channel test expects it to reach the game as
 * {"isSuc":false,"channelId":"mi",...}, so the field names are the JSON keys, and renaming one
 * changes what the game reads.
 */
package com.zalbefen.sdk.core;

/**
 * A pay result as the game receives it, in JSON.
 */
public class PayResult {
    private boolean isSuc;
    private String channelId;
    private String userId;
    private String orderId;

    public PayResult(boolean isSuc, String channelId, String userId, String orderId) {
        this.isSuc = isSuc;
        this.channelId = channelId;
        this.userId = userId;
        this.orderId = orderId;
    }
}
