package com.zalbefen.sdk.util;

import android.app.Activity;

public class Utils {
    /** The activity's current orientation, a Configuration.ORIENTATION_* value. */
    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }
}
