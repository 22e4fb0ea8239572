/*
 * Age query for the current account, and the dialog that registers a real name.
 */
package com.zalbefen.sdk.core;

/**
 * The anti-addiction component (component 3).
 */
public interface IAntiAddiction {
    void antiAddictionQuery();
    void antiAddictionRegister();
}
