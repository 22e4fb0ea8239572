/*
 * Loads the key-value settings once from the assets file when constructed and answers every lookup
 * from memory, giving "" for any absent key.
 */
package com.zalbefen.sdk.core;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read from assets/sdk_params.properties. Without a context there is nothing
 * to read, and every value is "".
 */
public class SDKParams {
    private final Properties properties = new Properties();

    public SDKParams(Context context) {
        if (context == null) {
            return;
        }
        // A missing or unreadable file is logged and leaves the settings empty, so every getter
        // gives "" rather than failing.
        try (InputStream in = context.getAssets().open("sdk_params.properties")) {
            // Properties.load decodes a byte stream as ISO 8859-1.
            properties.load(in);
        } catch (Exception e) {
            Log.e("SDKParams", "sdk_params.properties: " + e);
        }
    }

    public String getString(String key) {
        return properties.getProperty(key, "");
    }

    public String getAppId() {
        return getString("APP_ID");
    }

    public String getChannelId() {
        return getString("CHANNEL_ID");
    }

    public String getProjectName() {
        return getString("PROJECT_NAME");
    }
}
