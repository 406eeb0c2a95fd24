package com.lorbero.weblib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyUtil {
    private static MyUtil instance;

    /**
     * Receives where the camera will write the photo, before the camera opens.
     */
    public interface OnCameraListener {
        void onCamera(String path, Uri uri);
    }

    private MyUtil() {
    }

    public static synchronized MyUtil getInstance() {
        if (instance == null) {
            instance = new MyUtil();
        }
        return instance;
    }

    /**
     * 当前登录的用户，登录之前为 null。
     */
    public User getLoginUser() {
        return WebLibApplication.getMyApplication().getCurrentUser();
    }

    /**
     * 打开相机拍照。The photo goes to a new file in the cache folder, shared with the camera through
     * the app's FileProvider; the listener gets its path and Uri first, then the result comes back
     * to the activity's onActivityResult with requestCode.
     */
    public static void openCamera(Activity activity, OnCameraListener listener, int requestCode) {
        String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
        File file = new File(PathUtil.returnCachePath("camera"), fileName);
        file.getParentFile().mkdirs();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        listener.onCamera(file.getAbsolutePath(), uri);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void showKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
