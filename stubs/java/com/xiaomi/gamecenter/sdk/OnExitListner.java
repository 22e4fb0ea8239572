// Stand-in for the Xiaomi game SDK (sign-in, billing, exit), which no registry serves: only what
// this project calls.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
