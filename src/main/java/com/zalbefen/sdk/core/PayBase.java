/*
 * SDKCore.pay casts component 2 to this class, so a configured pay class must extend it.
 */
package com.zalbefen.sdk.core;

/**
 * The pay component (component 2).
 */
public abstract class PayBase {
    public abstract void pay(PayParams data);
}
