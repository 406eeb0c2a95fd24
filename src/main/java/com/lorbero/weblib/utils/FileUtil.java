/*
 * File helpers for storage screens: recursive delete and size, a readable size string, a type
 * lookup by extension, and the total size of the data partition. The two recursive methods walk
 * folders depth-first through listFiles. Each treats a null listing, as for a plain file or an
 * unreadable folder, as having no children.
 */
package com.lorbero.weblib.utils;

import android.os.Environment;
import android.os.StatFs;

import com.lorbero.weblib.data.constant.FileType;

import java.io.File;
import java.util.Locale;

public class FileUtil {

    /**
     * 删除文件夹及其中的所有内容（也可删除单个文件）。
     * True when nothing is left; a missing file counts as deleted.
     */
    public static boolean deleteFolder(File file) {
        if (!file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children must be deleted first because File.delete fails on a non-empty folder.
                // A child's failure is not returned here, but it makes this folder's own delete
                // fail and return false.
                deleteFolder(child);
            }
        }
        return file.delete();
    }

    /**
     * 字节数转为可读的大小，如 1536 得到 "1.50KB"。
     */
    public static String formatFileSize(long size) {
        // Each step is 1024. Example: 1048576 bytes is not below 1024*1024, so it reaches the MB
        // branch and gives "1.00MB". Locale.US keeps the decimal separator a dot.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
    }

    /**
     * 文件的字节数；文件夹为其中所有文件之和，不存在时为 0。
     */
    public static long getFileSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * 根据文件名（或路径）的扩展名判断文件类型，大小写不限；无法识别时为 UN_KNOW。
     */
    public static FileType getFileTypeByFileName(String fileName) {
        // A name without a dot is unknown. "a.tar.gz" uses only the last suffix, gz, which maps to
        // ZIP. A trailing dot gives an empty suffix, which falls to the default.
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return FileType.UN_KNOW;
        }
        String suffix = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        switch (suffix) {
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": case "webp":
                return FileType.IMAGE;
            case "mp3": case "wav": case "amr": case "aac": case "m4a": case "ogg": case "flac": case "wma":
                return FileType.AUDIO;
            case "mp4": case "3gp": case "avi": case "mkv": case "mov": case "wmv": case "flv": case "rmvb": case "rm": case "mpg": case "mpeg":
                return FileType.VIDEO;
            case "txt": case "log":
                return FileType.TEXT;
            case "pdf":
                return FileType.PDF;
            case "doc": case "docx":
                return FileType.WORD;
            case "xls": case "xlsx":
                return FileType.EXCEL;
            case "ppt": case "pptx":
                return FileType.PPT;
            case "vsd": case "vsdx":
                return FileType.VSD;
            case "zip": case "rar": case "7z": case "tar": case "gz":
                return FileType.ZIP;
            case "mpp":
                return FileType.PROJECT;
            case "apk":
                return FileType.APK;
            case "pages":
                return FileType.PAGES;
            case "numbers":
                return FileType.NUMBERS;
            case "key":
                return FileType.KEYNOTE;
            default:
                return FileType.UN_KNOW;
        }
    }

    /**
     * 机身存储总大小（字节），即数据分区的大小。
     */
    public static long getTotalMemory() {
        // Environment.getDataDirectory is the internal data partition, not external storage.
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return statFs.getTotalBytes();
    }
}
