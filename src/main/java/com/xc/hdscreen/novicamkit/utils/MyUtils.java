/*
 * Assorted helpers: turning a gallery Uri into a file path through the MediaStore DATA column,
 * converting dp to pixels without rounding, and deleting a file or directory recursively.
 */
package com.xc.hdscreen.novicamkit.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 常用工具方法
 */
public class MyUtils {

    /**
     * 把图库返回的Uri转成文件路径；file:的Uri直接取路径
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: Uri already carries the path, so no query is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // A null or empty cursor leaves path null, so the caller gets null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
                // DATA column.
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public static float dp2px(Context context, int dp) {
        // Unlike DensityUtils.dp2px, this returns an unrounded float: 3dp at density 1.5 gives
        // 4.5.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 删除文件或整个文件夹
     */
    public static void delFileOrDirectory(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles can return null. Children are deleted first because File.delete cannot
            // remove a directory that is not empty.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delFileOrDirectory(child);
                }
            }
        }
        // The result of delete is not checked, so a file that fails to delete is skipped without
        // any notice.
        file.delete();
    }
}
