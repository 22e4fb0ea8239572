// Stand-in for the Xiaomi game SDK (sign-in, billing, exit), which no registry serves: only what
// this project calls.
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {
    void onMiSplashEnd();

    void finishInitProcess(List<String> list, int code);
}
