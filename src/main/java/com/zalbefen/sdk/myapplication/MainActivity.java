/*
 * Loads the native game library. On creation it gives SDKCore the activity, builds all three
 * components in advance and routes toast messages from the native side. Every lifecycle override
 * calls super first and then the matching SDKCore method.
 */
package com.zalbefen.sdk.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.zalbefen.sdk.core.ComponentFactory;
import com.zalbefen.sdk.core.SDKCore;
import com.zalbefen.sdk.helper.SdkJniHelper;

/**
 * The game's activity: loads the native game, hands SDKCore the activity, creates the components
 * and passes its callbacks on to SDKCore.
 */
public class MainActivity extends Activity {
    static {
        // Runs once when the class loads, so the native game is in place before any instance
        // exists.
        System.loadLibrary("cocos2dcpp");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the loop below, because it loads the settings that name each
        // component's class.
        SDKCore.getInstance().setContext(this);
        // Builds types 1 to 3 now, on the main thread at start. Later lookups get these cached
        // results, null included.
        for (int type = 1; type <= 3; type++) {
            ComponentFactory.getInstance().getComponent(type);
        }
        // showTipDialog sends its info here
        SdkJniHelper.init(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // String.valueOf shows "null" for a message that carries no object, instead of
                // throwing.
                Toast.makeText(MainActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKCore.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKCore.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKCore.getInstance().onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKCore.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKCore.getInstance().onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKCore.getInstance().onRestart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SDKCore.getInstance().onBackPressed();
    }
}
