/*
 * Returns the File for a path, creating missing parent directories; the result of mkdirs is not
 * checked.
 */
package com.xc.hdscreen.novicamkit.utils;

import java.io.File;

public class FileUtil {

    /**
     * 返回文件夹，不存在时创建
     */
    public static File getDir(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
