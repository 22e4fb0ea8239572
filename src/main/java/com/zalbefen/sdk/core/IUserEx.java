/*
 * Adds a pause call to the user component's operations.
 */
package com.zalbefen.sdk.core;

public interface IUserEx extends IUser {
    void pause();
}
