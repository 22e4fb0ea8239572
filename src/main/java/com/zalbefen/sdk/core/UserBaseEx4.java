/*
 * Abstract user component that stores the real-name age pushed in through setRealNameInfo, as
 * MIAntiAddiction does after a query. It also declares user-center and currency hooks for
 * subclasses to fill.
 */
package com.zalbefen.sdk.core;

/**
 * Base of a user component that knows the player's real-name age: it keeps the value that
 * setRealNameInfo sets for getRealNameInfo.
 */
public abstract class UserBaseEx4 implements IUserEx3 {
    private int realNameInfo = 0;

    public void setRealNameInfo(int info) {
        realNameInfo = info;
    }

    @Override
    public int getRealNameInfo() {
        return realNameInfo;
    }

    public abstract void openUserCenter();

    public abstract void querySkuCurrency(String skuDetails);
}
