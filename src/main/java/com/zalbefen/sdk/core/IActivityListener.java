/*
 * Lifecycle callbacks that SDKCore forwards from the game's activity to the single listener a
 * component sets; calls that arrive before a listener is set are dropped.
 */
package com.zalbefen.sdk.core;

import android.content.Intent;

/**
 * The game activity's callbacks, handed on by SDKCore to the listener that a component registers.
 */
public interface IActivityListener {
    void onNewIntent(Intent intent);
    void onStop();
    void onDestroy();
    void onResume();
    void onPause();
    void onActivityResult(int requestCode, int resultCode, Intent intent);
    void onExit();
    void onRestart();
    void onBackPressed();
}
