package com.alvaza.core.hybrid.bridges.camera.cordova;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Reads a field of the running app's BuildConfig (its class lies in the app's package).
 */
public class BuildHelper {

    /**
     * The value of the named BuildConfig field, or null when the class or the field is missing.
     */
    public static Object getBuildConfigValue(Context context, String key) {
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            Field field = clazz.getField(key);
            return field.get(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
