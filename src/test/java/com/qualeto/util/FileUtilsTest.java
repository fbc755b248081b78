/*
 * Checks that saveBitmap writes a file ending in goodsPic.jpg under FileUtils.storageDir. It also
 * checks that folderSize adds up byte lengths across subfolders, and that deleteFile removes the
 * whole folder.
 */
package com.qualeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileUtilsTest {

    @Test
    public void savesPicturesAndClearsTheCache() throws Exception {
        File root = new File(FileUtils.storageDir);
        root.mkdirs();
        // Measured first so files already in the folder do not upset the sum: the result must be
        // this value plus the picture's length plus 100.
        long before = FileUtils.folderSize(root);
        File saved = new File(FileUtils.saveBitmap(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
        assertTrue(saved.getName().endsWith("goodsPic.jpg"));
        File dir = new File(root, "imageCache");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a"))) {
            out.write(new byte[100]);
        }
        assertEquals(before + saved.length() + 100, FileUtils.folderSize(root));

        FileUtils.deleteFile(root);
        assertFalse(root.exists());
    }
}
