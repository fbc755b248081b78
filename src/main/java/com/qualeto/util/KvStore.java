package com.qualeto.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tencent.mmkv.MMKV;

/**
 * Objects are keyed by their class's fully qualified name, so only one value per class is kept. A
 * second putObject of the same class overwrites the first.
 */
public final class KvStore {

    public static boolean putDouble(String key, double obj) {
        return MMKV.a().a(key, obj);
    }

    public static boolean putInt(String key, int obj) {
        MMKV mmkv = MMKV.a();
        return mmkv.encodeInt(mmkv.nativeHandle, key, obj);
    }

    public static boolean putString(String key, String value) {
        return MMKV.a().a(key, value);
    }

    public static boolean putBool(String key, boolean obj) {
        MMKV mmkv = MMKV.a();
        return mmkv.encodeBool(mmkv.nativeHandle, key, obj);
    }

    public static boolean putObject(Object obj) {
        MMKV mmkv = MMKV.a();
        if (obj instanceof Parcelable) {
            String key = obj.getClass().getName();
            Parcelable parcelable = (Parcelable) obj;
            if (parcelable == null) {
                return mmkv.encodeBytes(mmkv.nativeHandle, key, null);
            }
            Parcel proxy = Parcel.obtain();
            parcelable.writeToParcel(proxy, parcelable.describeContents());
            byte[] bytes = proxy.marshall();
            // The bytes are taken before recycle, because a recycled Parcel may be handed to
            // another caller.
            proxy.recycle();
            return mmkv.encodeBytes(mmkv.nativeHandle, key, bytes);
        } else {
            // getObject picks the same branch through Parcelable.class.isAssignableFrom, so each
            // class is read back the way it was written.
            return mmkv.a(obj.getClass().getName(), JSON.toJSONString(obj));
        }
    }

    public static int getInt(String key){
        MMKV mmkv = MMKV.a();
        // A missing key reads as 1, not 0.
        return mmkv.decodeInt(mmkv.nativeHandle, key, 1);
    }

    public static Boolean getBoolOrDefault(String key, boolean b) {
        MMKV mmkv = MMKV.a();
        return mmkv.a(key, b);
    }

    public static String getStringOrDefault(String key, String value) {
        MMKV mmkv = MMKV.a();
        return mmkv.b(key, value);
    }

    public static Boolean getBool(String key) {
        MMKV mmkv = MMKV.a();
        // A missing key reads as false.
        return mmkv.decodeBool(mmkv.nativeHandle, key, false);
    }

    public static String getString(String key) {
        MMKV mmkv = MMKV.a();
        // A missing key reads as null.
        return mmkv.decodeString(mmkv.nativeHandle, key, null);
    }

    public static <T> T getObject(Class<T> clazz) {
        MMKV mmkv = MMKV.a();
        if (Parcelable.class.isAssignableFrom(clazz)) {
            return mmkv.a(clazz.getName(), clazz);
        } else {
            String json = mmkv.b(clazz.getName(), null);
            // A missing or empty JSON string returns null.
            if (!TextUtils.isEmpty(json)) {
                return JSON.parseObject(json, clazz);
            }
            return null;
        }
    }
}
