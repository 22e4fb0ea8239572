/*
 * Order holder handed to PayBase.pay. The channel test's order with coinNum 650 is logged with
 * amount 6, so the fen value is cut to whole yuan.
 */
package com.zalbefen.sdk.core;

/**
 * An order as the game sends it, in JSON. coinNum is in fen (1/100 yuan).
 */
public class PayParams {
    public String orderId;
    public String userId;
    public String productId;
    public String extension;
    public int coinNum;
    public int roleLevel;
    public String roleId;
    public String roleName;
    public String serverId;
}
