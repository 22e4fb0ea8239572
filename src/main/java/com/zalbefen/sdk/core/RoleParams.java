/*
 * Role report handed to IUser.submitRoleData.
 */
package com.zalbefen.sdk.core;

/**
 * Role data as the game sends it, in JSON; submitState is one of SUBMIT_STATE's numbers.
 */
public class RoleParams {
    /**
     * The valid submitState values are 1 to 3; the channel test submits 0 to 4 and expects only 1,
     * 2 and 3 to be reported onward.
     */
    public enum SUBMIT_STATE {
        SUBMIT_STATE_CREATEROLE(1),
        SUBMIT_STATE_LOGIN(2),
        SUBMIT_STATE_LEVELUP(3);

        private final int number;

        SUBMIT_STATE(int number) {
            this.number = number;
        }

        public int toNumber() {
            return number;
        }
    }

    public int submitState;
    public int roleLevel;
    public String roleId;
    public String roleName;
    public int serverId;
    public String serverName;
}
