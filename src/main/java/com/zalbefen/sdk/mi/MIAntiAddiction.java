/*
 * Asks the real-name library for the age of the account whose id it last stored, stores that age
 * on the user component and starts the play timer. Registration only opens the entry dialog.
 */
package com.zalbefen.sdk.mi;

import com.zalbefen.sdk.core.ComponentFactory;
import com.zalbefen.sdk.core.IAntiAddiction;
import com.zalbefen.sdk.core.SDKCore;
import com.zalbefen.sdk.realnamesdk.RealNameSdk;

/**
 * Anti-addiction on the real-name library that MISdk sets up, for the account of the last login.
 */
public class MIAntiAddiction implements IAntiAddiction {

    @Override
    public void antiAddictionQuery() {
        // This is whatever SetUserId stored last; the channel test calls SetUserId before making
        // the query.
        final String uid = RealNameSdk.getInstance().GetUserId();
        final String channelId = SDKCore.getInstance().getSDKParams().getChannelId();
        RealNameSdk.getInstance().onLogin(uid, channelId, new RealNameSdk.OnRealNameCallBack() {
            @Override
            public void OnSuccess(int age) {
                ((MIUser) ComponentFactory.getInstance().getComponent(1)).setRealNameInfo(age);
                // as for a minor's login: the timer starts only for a minor
                RealNameSdk.getInstance().setUserInfo(uid, channelId, age);
                RealNameSdk.getInstance().StartTimer();
            }

            @Override
            public void OnFail(int erorr_code) {
            }
        });
    }

    @Override
    public void antiAddictionRegister() {
        RealNameSdk.getInstance().ShowRealNameSimpleView();
    }
}
