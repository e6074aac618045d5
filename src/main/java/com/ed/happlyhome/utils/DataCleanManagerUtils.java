/*
 * Adds up the size of a file tree by recursion and formats the total in 1024-based units. It also
 * deletes a tree, children first.
 */
package com.ed.happlyhome.utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * @Detail：缓存大小统计与清理
 */
public class DataCleanManagerUtils {

    /**
     * 目录(或文件)的总大小, 格式如 "0K", "12.5KB", "3.2MB"
     */
    public static String getCacheSize(File file) throws Exception {
        return getFormatSize(getFolderSize(file));
    }

    /**
     * A null or missing path counts as 0. listFiles returns null on an I/O error, and that branch
     * also adds nothing.
     */
    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * Divides by 1024 until the value is below 1024 or the unit is TB. For example, 3,355,443
     * bytes become 3276.8 KB, then 3.19999 MB, which rounds to "3.2MB" after trailing zeros are
     * dropped. Anything under 1024 bytes gives "0K".
     */
    private static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = kb;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + units[i];
    }

    /**
     * 删除目录下的所有文件和子目录; deleteThisPath 为 true 时连同该目录本身一起删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (filePath == null || filePath.length() == 0) {
            return;
        }
        File file = new File(filePath);
        File[] files = file.isDirectory() ? file.listFiles() : null;
        if (files != null) {
            for (File f : files) {
                // Children are removed first because File.delete fails on a directory that still
                // has entries. Failed deletes are ignored.
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
