/*
 * Checks that KvStore writes ints, booleans, strings, doubles and whole objects through the
 * default MMKV instance and reads them back, including the defaults it returns for keys never
 * written. Objects are stored and fetched by their class alone, with no key.
 */
package com.qualeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.qualeto.model.UserInfo;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KvStoreTest {

    @Test
    public void keepsEachKindOfValue() {
        assertTrue(KvStore.putInt("count", 7));
        assertTrue(KvStore.putBool("isFirst", false));
        assertTrue(KvStore.putString("code", "abc"));
        // No getDouble is used here, so the double is read back through MMKV.defaultMMKV()
        // directly. This shows KvStore writes to the default instance under the key as given.
        assertTrue(KvStore.putDouble("fanli", 0.35));

        assertEquals(7, KvStore.getInt("count"));
        assertFalse(KvStore.getBool("isFirst"));
        assertFalse(KvStore.getBoolOrDefault("isFirst", true));
        assertEquals("abc", KvStore.getString("code"));
        assertEquals("abc", KvStore.getStringOrDefault("code", "x"));
        // A delta of 0 demands the exact stored double.
        assertEquals(0.35, MMKV.defaultMMKV().decodeDouble("fanli"), 0);
    }

    @Test
    public void missingKeysGiveTheStatedDefaults() {
        // A missing int reads as 1, not 0, and a missing string reads as null.
        assertEquals(1, KvStore.getInt("none"));
        assertFalse(KvStore.getBool("none"));
        assertTrue(KvStore.getBoolOrDefault("none", true));
        assertNull(KvStore.getString("none"));
        assertEquals("x", KvStore.getStringOrDefault("none", "x"));
        // Reading an object type that has never been stored gives null rather than throwing.
        assertNull(KvStore.getObject(UserInfo.class));
        assertNull(KvStore.getObject(Point.class));
    }

    @Test
    public void keepsAnObjectAsJsonAndAParcelable() {
        UserInfo user = new UserInfo();
        user.token = "t1";
        user.userId = 42;
        user.nickname = "小明";
        // Each put returns true on success, and the later reads use only the class, so UserInfo
        // and Point each occupy their own slot.
        assertTrue(KvStore.putObject(user));
        assertTrue(KvStore.putObject(new Point(3, 4)));

        UserInfo read = KvStore.getObject(UserInfo.class);
        assertEquals("t1", read.token);
        assertEquals(Integer.valueOf(42), read.userId);
        assertEquals("小明", read.nickname);
        assertEquals(new Point(3, 4), KvStore.getObject(Point.class));
    }
}
