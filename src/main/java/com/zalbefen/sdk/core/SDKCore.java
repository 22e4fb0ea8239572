/*
 * Process-wide hub between the game's activity, the components and the native game. setContext
 * stores the activity and loads its settings, pay looks up component 2 through ComponentFactory,
 * and login and pay results go to the game through SdkJniHelper. Each lifecycle call is forwarded
 * to the one registered listener, if there is one.
 */
package com.zalbefen.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.zalbefen.sdk.helper.SdkJniHelper;

/**
 * Holds the game's activity and settings, hands the activity's callbacks to the registered
 * listener and passes login and pay results on to the game.
 */
public class SDKCore {
    private static SDKCore instance;
    private Activity context;
    /**
     * Starts with empty settings, so getSDKParams never returns null; every value reads "" until
     * setContext replaces them.
     */
    private SDKParams sdkParams = new SDKParams(null);
    /**
     * Holds only one listener: setting another replaces it, and setting null turns forwarding off.
     */
    private IActivityListener activityCallback;

    public static synchronized SDKCore getInstance() {
        if (instance == null) {
            instance = new SDKCore();
        }
        return instance;
    }

    /** The start calls this with the game's activity before any component is created. */
    public void setContext(Activity activity) {
        context = activity;
        sdkParams = new SDKParams(activity);
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    /** Runs r now when called on the main thread, else posts it there. */
    public void runOnMainThread(Runnable r) {
        // Compares the loopers by identity, which is true only on the main thread, so there r runs
        // synchronously and its effects are visible when this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public void setActivityCallback(IActivityListener listener) {
        activityCallback = listener;
    }

    public void pay(PayParams data) {
        // Null when COMPONENT_2 is unset or its class failed to build, and then nothing is called
        // and no result comes back. A configured class that isn't a PayBase throws
        // ClassCastException here.
        PayBase payComponent = (PayBase) ComponentFactory.getInstance().getComponent(2);
        if (payComponent != null) {
            payComponent.pay(data);
        }
    }

    public void onLoginResult(LoginResult result) {
        SdkJniHelper.onLoginToCocos(result);
    }

    public void onPayResult(PayResult result) {
        SdkJniHelper.onPayToCocos(result);
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) activityCallback.onNewIntent(intent);
    }

    public void onStop() {
        if (activityCallback != null) activityCallback.onStop();
    }

    public void onDestroy() {
        if (activityCallback != null) activityCallback.onDestroy();
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, intent);
    }

    public void onExit() {
        if (activityCallback != null) activityCallback.onExit();
    }

    public void onRestart() {
        if (activityCallback != null) activityCallback.onRestart();
    }

    public void onBackPressed() {
        if (activityCallback != null) activityCallback.onBackPressed();
    }
}
