/*
 * Account operations that every user component must offer, from login to role reports.
 */
package com.zalbefen.sdk.core;

/**
 * The user component (component 1): the channel's login, logout, exit and role reports.
 */
public interface IUser {
    void login();
    void logout();
    void exit();
    void submitRoleData(RoleParams data);
}
