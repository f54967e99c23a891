package com.tencent.ktsdk.common.activity;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Resources of the app's package looked up by name; styleables through the generated R class.
 */
public class ResHelper {
    public static int getLayoutResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getIdResIDByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /** The int[] of the styleable named name, or null. */
    public static int[] getStyleableIntArrayByName(Context context, String name) {
        Object value = styleableField(context, name);
        return value instanceof int[] ? (int[]) value : null;
    }

    public static int[] getStyleableIntArrayByName2(Context context, String name) {
        return getStyleableIntArrayByName(context, name);
    }

    /** The index of the styleable attribute named name (e.g. "X_attr"), or 0. */
    public static int getSytleableResIDByName(Context context, String name) {
        Object value = styleableField(context, name);
        return value instanceof Integer ? (Integer) value : 0;
    }

    private static Object styleableField(Context context, String name) {
        try {
            Class<?> styleable = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = styleable.getField(name);
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
