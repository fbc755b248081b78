/*
 * Helpers for the app's storage directory. storageDir is computed once when the class loads: it
 * prefers the app-specific external files directory when external storage is mounted and falls
 * back to internal files. saveBitmap writes JPEGs there, while folderSize and deleteFile walk
 * directory trees recursively.
 */
package com.qualeto.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.qualeto.app.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {

    /**
     * Static initialisation goes through MyApplication.getInstance(), so the application instance
     * must be available before this class is first touched.
     */
    public static String storageDir = FileUtils.getStorageDir()+File.separator;

    /**
     * 递归获取文件夹大小
     * @param file
     * @return
     */
    public static long folderSize(File file){
        long size = 0;
        // A missing file yields 0; nested folders are summed recursively, so a folder with a
        // 10-byte file and a subfolder holding 5 bytes gives 15.
        if(file.exists()){
            File[] children = file.listFiles();
            for (int i = 0; i < children.length; i++) {
                if (children[i].isDirectory()) {
                    size+=folderSize(children[i]);
                } else {
                    size+=children[i].length();
                }
            }
        }
        return size;
    }

    /**
     * 获取文件夹路径
     * @return
     */
    public static String getStorageDir() {
        boolean hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        String dir;
        File dirFile;
        if (hasSDCard) { // 优先保存到SD卡中
            dirFile = MyApplication.getInstance().getApplicationContext().getExternalFilesDir(null);
            // getExternalFilesDir can return null even while storage is mounted, so the internal
            // directory is used then too.
            if (dirFile != null)
                dir = dirFile.getAbsolutePath();
            else
                dir = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        } else
            // 如果SD卡不存在或无法使用，则进入保存到手机目录
            dir = MyApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
        return dir;
    }


    public static String saveBitmap(Bitmap bitmap){

        // The millisecond timestamp prefix keeps names distinct between saves, giving storageDir
        // followed by the time and goodsPic.jpg.
        String strFileName =storageDir+ System.currentTimeMillis()+"goodsPic.jpg";
        boolean imgResult=false;
        try {
            FileOutputStream fos = new FileOutputStream(strFileName);
            imgResult=bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Callers get an empty string, not null, when compress returned false or an IOException
        // was caught.
        return imgResult?strFileName:"";
    }

    /**
     * 根据path删除文件
     * @param file
     */
    public static void deleteFile(File file){
        //如果是目录，删除该目录下的所有文件夹
        if(file.isDirectory()){
            // Children are deleted first because File.delete only removes a directory once it is
            // empty.
            File[] files = file.listFiles();
            for(File f:files){
                deleteFile(f);
            }
        }
        file.delete();
    }
}
