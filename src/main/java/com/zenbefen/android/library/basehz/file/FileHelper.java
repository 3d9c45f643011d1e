/*
 * File helpers: initModule registers and creates the file and log directories, fileExist forwards
 * to AdUtil, and copyFile streams one file to another, reporting success as a boolean.
 */
package com.zenbefen.android.library.basehz.file;

import android.content.Context;

import com.zenbefen.android.library.basehz.common.Variable;
import com.zenbefen.android.library.basehz.util.AdUtil;
import com.zenbefen.android.library.basehz.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class FileHelper {

    /**
     * 文件模块初始化：登记并创建文件、日志目录。
     */
    public static void initModule(Context c) {
        // Variable.FILE_PATH and LOG_PATH must be set before this runs, since their current values
        // are copied into the map.
        Map<String, String> map = new HashMap<String, String>();
        map.put("file", Variable.FILE_PATH);
        map.put("log", Variable.LOG_PATH);
        for (String path : map.values()) {
            // mkdirs creates missing parent directories too and does nothing for one that already
            // exists.
            new File(path).mkdirs();
        }
        // The module map is published only after both directories have been attempted.
        Variable.mModuleMap = map;
    }

    public static boolean fileExist(String path, String name) {
        return AdUtil.fileExist(path, name);
    }

    public static boolean copyFile(String srcDir, String srcName, String dstDir, String dstName) {
        InputStream in = null;
        OutputStream out = null;
        try {
            // The target directory is created first so a new path can be written; an existing file
            // of the target name is overwritten.
            new File(dstDir).mkdirs();
            in = new FileInputStream(new File(srcDir, srcName));
            out = new FileOutputStream(new File(dstDir, dstName));
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop after the last chunk is
            // written.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (Exception e) {
            Util.e("copy file error : " + e);
            // Any failure, such as a missing source, is logged and reported as false, not thrown.
            return false;
        } finally {
            // Both streams are closed in finally whether the copy worked or not.
            Util.closeStream(in);
            Util.closeStream(out);
        }
    }
}
