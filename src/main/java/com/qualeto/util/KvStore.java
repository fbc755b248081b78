/*
 * Static facade over MMKV's default instance for primitives and whole objects. Objects are keyed
 * by the fully qualified name of their runtime class, so one instance per class is kept.
 * Parcelable objects use MMKV's Parcelable encoding and anything else is stored as a fastjson
 * string; getObject chooses the same path from the class it is given.
 */
package com.qualeto.util;

import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tencent.mmkv.MMKV;

public final class KvStore {

    public static boolean putDouble(String key, double value) {
        return MMKV.defaultMMKV().encode(key, value);
    }

    public static boolean putInt(String key, int value) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.encode(key, value);
    }

    public static boolean putString(String key, String value) {
        return MMKV.defaultMMKV().encode(key, value);
    }

    public static boolean putBool(String key, boolean value) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.encode(key, value);
    }

    public static boolean putObject(Object obj) {
        MMKV mmkv = MMKV.defaultMMKV();
        if (obj instanceof Parcelable) {
            String key = obj.getClass().getName();
            Parcelable parcelable = (Parcelable) obj;
            return mmkv.encode(key, parcelable);
        } else {
            // The key is the runtime class, so an object of a subclass is stored under the
            // subclass name and is not found by getObject with the parent class.
            return mmkv.encode(obj.getClass().getName(), JSON.toJSONString(obj));
        }
    }

    public static int getInt(String key){
        MMKV mmkv = MMKV.defaultMMKV();
        // A missing key returns 1, not 0.
        return mmkv.decodeInt(key, 1);
    }

    public static Boolean getBoolOrDefault(String key, boolean defaultValue) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.decodeBool(key, defaultValue);
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.decodeString(key, defaultValue);
    }

    public static Boolean getBool(String key) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.decodeBool(key, false);
    }

    public static String getString(String key) {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.decodeString(key, null);
    }

    public static <T> T getObject(Class<T> clazz) {
        MMKV mmkv = MMKV.defaultMMKV();
        if (Parcelable.class.isAssignableFrom(clazz)) {
            return clazz.cast(mmkv.decodeParcelable(clazz.getName(), clazz.asSubclass(Parcelable.class)));
        } else {
            String json = mmkv.decodeString(clazz.getName(), null);
            // A missing or empty string gives null rather than an empty object.
            if (!TextUtils.isEmpty(json)) {
                return JSON.parseObject(json, clazz);
            }
            return null;
        }
    }
}
