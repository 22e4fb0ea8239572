/*
 * Adds the real-name age query to the user component's operations.
 */
package com.zalbefen.sdk.core;

public interface IUserEx3 extends IUserEx2 {
    /** The player's age from the real-name check, or a negative value when it is unknown. */
    int getRealNameInfo();
}
