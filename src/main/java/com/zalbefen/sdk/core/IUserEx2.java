/*
 * Adds a login-state query and back-button handling to the user component.
 */
package com.zalbefen.sdk.core;

public interface IUserEx2 extends IUserEx {
    int getLoginState();
    void androidBackPressed();
}
