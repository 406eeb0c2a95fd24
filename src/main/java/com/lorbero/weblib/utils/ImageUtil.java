/*
 * Picks drawable icons for list entries and decodes local images off the main thread.
 * getImageResourceFromType handles folders, categories and groups itself. For plain files it
 * derives a type from the file name and passes that type to getFileImageFromType. loadImage
 * connects a LoadImageSingle, which decodes on the io scheduler, to a LoadImageObserver, which
 * receives the bitmap on the main thread and sets it only if the ImageView still exists.
 */
package com.lorbero.weblib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.ImageView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.common.ErrorResponse;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class ImageUtil {

    private static final String TAG = "ImageUtil";

    /**
     * 根据文件类型获取图片
     *
     * @param type，1表示文件夹，2表示文件
     * @param file_name，文件名
     **/
    public static int getImageResourceFromType(String type, String file_name) {
        // type.equals is called on type, so type must not be null; any value other than the four
        // listed falls back to the generic file icon.
        if (type.equals("1")) {
            return R.drawable.folder;
        } else if (type.equals("category")) {
            return R.drawable.category;
        } else if (type.equals("group")) {
            return R.drawable.cabinet;
        } else if (type.equals("2")) {
            return getFileImageFromType(StringUtil.getFileType(file_name));
        } else {
            return R.drawable.file_on;
        }
    }

    /**
     * 获取网络文档、资源相关图标
     */
    public static int getFileImageFromType(String fileType) {
        // Keys are compared as exact strings and mix MIME types with short names such as "zip";
        // anything else gets the generic icon, and a null fileType makes the String switch throw
        // NullPointerException.
        switch (fileType) {
            case "audio/*":
                return R.drawable.music;
            case "video/*":
                return R.drawable.video;
            case "text/plain":
                return R.drawable.txt;
            case "application/pdf":
                return R.drawable.pdf;
            case "application/msword":
                return R.drawable.doc;
            case "application/vnd.ms-excel":
                return R.drawable.xls;
            case "application/vnd.ms-powerpoint":
                return R.drawable.ppt;
            case "vsd":
                return R.drawable.vsd;
            case "zip":
                return R.drawable.zip;
            case "project":
                return R.drawable.project;
            case "image/*":
                return R.drawable.photo;
            default:
                return R.drawable.file_on;
        }
    }

    //对本地高清图的加载进行优化 （重要：高清晰大图的内存优化）

    /**
     * 在后台线程加载本地图片并设置到ImageView
     * <p>
     * inSampleSize: 采样率，指的是原图是缩放后的多少分之一，inSampleSize设为2，说明缩放成原图的二分之一的大小；
     * inPreferredConfig: 图片的色彩格式，RGB_565每个像素占2byte
     *
     * @param filePath:文件路径
     */
    public static void loadImage(@NonNull ImageView imageView, @NonNull String filePath) {
        Single.create(new LoadImageSingle(filePath))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoadImageObserver(imageView));
    }

    /**
     * Decodes the file twice: a first pass at a fixed 1/3 sample learns the orientation and scaled
     * width, then a second pass uses a sample factor that depends on that result. The first bitmap
     * is recycled before the second decode.
     */
    private static class LoadImageSingle implements SingleOnSubscribe<Bitmap> {

        private final String filePath;

        LoadImageSingle(@NonNull String filePath) {
            this.filePath = filePath;
        }

        @Override
        public void subscribe(SingleEmitter<Bitmap> e) {
            //使用inSampleSize属性可以缩放图片的长和宽；
            //inPreferredConfig属性可以改变图片色彩格式；
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 通过options.inSampleSize=2表示缩放的大小为原来的1/2，这样图片的长宽都为原来的1/2
            options.inSampleSize = 3;   // 缩放为原来的1/3，否则一直默认为1
            options.inPreferredConfig = Bitmap.Config.RGB_565;   // 改变之后，一个像素占2byte空间
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
            // decodeFile returns null when the file is missing or can't be decoded, and that case
            // is reported as an ErrorResponse instead of a bitmap.
            if (bmp == null) {
                e.onError(new ErrorResponse(5002, "图片文件不存在"));
                return;
            }
            Log.d(TAG, "AAAAA" + bmp.getWidth() + "    bbbb:" + bmp.getHeight());

            BitmapFactory.Options options1 = new BitmapFactory.Options();
            options1.inPreferredConfig = Bitmap.Config.RGB_565;
            //根据图片长款判断缩放比例
            //公式： 	缩放比例（inSampleSize）=原图的大小（outWidth） / 想要得到的大小（maxWidth）
            if (bmp.getWidth() > bmp.getHeight()) {
                // outWidth holds the width after the first pass's sampling, so a first-pass width
                // of 600 gives 600 / 200 = 3. Widths from 200 to 399 give 1 and narrower ones give
                // 0, and BitmapFactory treats any value at or below 1 as no subsampling.
                options1.inSampleSize = options.outWidth / 200;
            } else {
                // Portrait and square images are always halved, whatever their size.
                options1.inSampleSize = 2;
            }
            bmp.recycle();
            bmp = BitmapFactory.decodeFile(filePath, options1);
            if (bmp != null) {
                e.onSuccess(bmp);
            } else {
                e.onError(new ErrorResponse(5002, "图片文件不存在"));
            }
        }
    }

    private static class LoadImageObserver implements SingleObserver<Bitmap> {

        /**
         * Held weakly so that a pending decode doesn't keep the ImageView, and through it its
         * Context, from being collected; if the view is gone at delivery, the bitmap is dropped.
         */
        private final WeakReference<ImageView> imageView;

        LoadImageObserver(@NonNull ImageView imageView) {
            this.imageView = new WeakReference<>(imageView);
        }

        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            ImageView imageView = this.imageView.get();
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Failures, including a missing file, are only logged, so the ImageView keeps whatever
            // it showed before.
            Log.i(TAG, e.toString());
        }
    }

}
