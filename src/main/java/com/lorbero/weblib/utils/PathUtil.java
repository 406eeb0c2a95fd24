package com.lorbero.weblib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local folders. Downloads live under "WebLib" on external storage (app-private storage when none
 * is mounted), one folder per server and account, holding the personal and common repositories as
 * mirrors of the server tree: a resource's nodePath is its download path. The cache is the app's
 * cache folder, so clearing it never touches downloads.
 */
public class PathUtil {
    private static final String ROOT_DIR = "WebLib";
    private static final String PERSONAL_REPOSITORY_DIR = "个人资源库";
    private static final String COMMON_REPOSITORY_DIR = "公共资源库";
    private static final String LOCAL_REPOSITORY_DIR = "本地资源库";
    private static final String WATCH_DIR = "我的关注";
    private static final String UPLOAD_CACHE_DIR = "upload";

    /* LoginActivity.onRequestPermissionsResult reads three results for this request code */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 下载根目录下的路径，returnPath("") 即下载根目录。
     */
    public static String returnPath(String path) {
        File root = hasSDCard() ? Environment.getExternalStorageDirectory()
                : WebLibApplication.getMyApplication().getFilesDir();
        return root.getAbsolutePath() + File.separator + ROOT_DIR + File.separator + path;
    }

    /**
     * 缓存目录下的路径，returnCachePath("") 即缓存目录。
     */
    public static String returnCachePath(String path) {
        return WebLibApplication.getMyApplication().getCacheDir().getAbsolutePath() + File.separator + path;
    }

    public static String getPersonalRepositoryPath() {
        return getAccountPath() + PERSONAL_REPOSITORY_DIR;
    }

    public static String getCommonRepositoryPath() {
        return getAccountPath() + COMMON_REPOSITORY_DIR;
    }

    public static String getLocalRepositoryPath() {
        return getAccountPath() + LOCAL_REPOSITORY_DIR;
    }

    /**
     * For a watched group whose place in the tree is not known yet.
     */
    public static String getTemporaryWatchPath(String name) {
        return getAccountPath() + WATCH_DIR + File.separator + name;
    }

    /**
     * The current server and account, the same pair the database rows are keyed by; the account
     * must be a folder of its own in the path (Node.getDirectPath relies on it).
     */
    private static String getAccountPath() {
        ServerInfo serverInfo = WebLibApplication.getMyApplication().getCurrentServer();
        return returnPath(serverInfo.getServerName() + File.separator
                + serverInfo.getSavedAccount() + File.separator);
    }

    /**
     * The file path behind a content Uri. When the provider gives no path (document providers),
     * the content is copied into the cache and that copy's path is returned. Never null: a Uri
     * that cannot be read gives "", which callers treat as a missing file.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME};
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0 && cursor.getString(dataIndex) != null
                        && new File(cursor.getString(dataIndex)).exists()) {
                    return cursor.getString(dataIndex);
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            // Some providers refuse the _data column; the copy below still works for them.
            e.printStackTrace();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null) {
            return "";
        }
        File file = new File(returnCachePath(UPLOAD_CACHE_DIR), new File(name).getName());
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return "";
            }
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks for storage and camera access when any of them is missing; the answer arrives in the
     * activity's onRequestPermissionsResult with request code 1.
     */
    public static void verifyStoragePermissions(Activity activity) {
        for (String permission : PERMISSIONS_STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                return;
            }
        }
    }
}
