/*
 * Checks that the clipboard reads back an empty string before anything is copied, and then returns
 * the copied text exactly, including the space and non-ASCII characters.
 */
package com.qualeto.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardUtilTest {

    @Test
    public void readsBackWhatWasCopied() {
        assertEquals("", ClipboardUtil.getClipboardText());
        ClipboardUtil.copyToClipboard("邀请码 A1B2");
        assertEquals("邀请码 A1B2", ClipboardUtil.getClipboardText());
    }
}
