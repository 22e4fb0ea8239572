/*
 * Builds each component once from the class that the setting COMPONENT_<type> names, using its
 * no-argument constructor, and caches it by type number, null included. SDKCore.setContext must
 * run before the first lookup, or every name reads as "" and that type stays null for the life of
 * the process.
 */
package com.zalbefen.sdk.core;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates each component once, from the class that the setting COMPONENT_<type> names: 1 user,
 * 2 pay, 3 anti-addiction.
 */
public class ComponentFactory {
    private static ComponentFactory instance;
    private final Map<Integer, Object> components = new HashMap<>();

    public static synchronized ComponentFactory getInstance() {
        if (instance == null) {
            instance = new ComponentFactory();
        }
        return instance;
    }

    /** The component for type, or null when the settings name none or it can't be created. */
    public synchronized Object getComponent(int type) {
        // containsKey rather than a null test, so a type whose class was unset or failed to build
        // is never tried again.
        if (!components.containsKey(type)) {
            String name = SDKCore.getInstance().getSDKParams().getString("COMPONENT_" + type);
            Object component = null;
            try {
                if (!name.isEmpty()) {
                    component = Class.forName(name).getDeclaredConstructor().newInstance();
                }
            } catch (Exception e) {
                Log.e("ComponentFactory", "component " + type + ": " + e);
            }
            components.put(type, component);
        }
        return components.get(type);
    }
}
