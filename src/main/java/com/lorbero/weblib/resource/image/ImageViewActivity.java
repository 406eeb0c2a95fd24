/*
 * Shows one downloaded image. onCreate reads the resource and parent ids from the intent and loads
 * the parent's local resources on an io thread. It picks the entry with the matching id, decodes
 * its file with decodeImage, and sets the title and bitmap on the main thread. If no entry
 * matches, the screen closes with a toast; a file that cannot be decoded keeps it open with a
 * different toast. onDestroy disposes the pending load.
 */
package com.lorbero.weblib.resource.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.data.resource.source.local.ResourceDatabaseAndFileRepository;
import com.lorbero.weblib.resource.pdf.ZoomImageView;
import com.lorbero.weblib.utils.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;

/**
 * 查看已下载的图片：the image is found among the downloaded files of its parent node, by its
 * resource id, and shown zoomable.
 */
public class ImageViewActivity extends AppCompatActivity {

    private static final String TAG = "ImageViewActivity";
    private static final String DATA_RESOURCE_ID = "resourceId";
    private static final String DATA_PARENT_ID = "parentId";

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Both ids travel as int extras; onCreate reads them back with -1 as the default.
     */
    public static void activityStart(Activity activity, int resourceId, int parentId) {
        Intent intent = new Intent(activity, ImageViewActivity.class);
        intent.putExtra(DATA_RESOURCE_ID, resourceId);
        intent.putExtra(DATA_PARENT_ID, parentId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        ZoomImageView imageView = findViewById(R.id.image_view);

        // -1 when the extra is missing.
        int resourceId = getIntent().getIntExtra(DATA_RESOURCE_ID, -1);
        int parentId = getIntent().getIntExtra(DATA_PARENT_ID, -1);

        mDisposables.add(ResourceDatabaseAndFileRepository.getInstance()
                .getLocalResources(parentId, WebLibApplication.getMyApplication().getCurrentServer())
                .map(resources -> {
                    for (Resource resource : resources) {
                        if (resource.getId() == resourceId) {
                            return new Pair<>(resource.getDisplayName(), decodeImage(resource.getLocalFilePath()));
                        }
                    }
                    // Throwing inside map sends the stream to the error consumer, which shows a
                    // toast and finishes the activity.
                    throw new FileNotFoundException("resource " + resourceId + " is not downloaded");
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(image -> {
                    setTitle(image.first);
                    // null means the entry was found but its file could not be decoded; the screen
                    // stays open with only the title set.
                    if (image.second == null) {
                        ToastUtil.show(this, "图片无法打开");
                    } else {
                        imageView.setImageBitmap(image.second);
                    }
                }, e -> {
                    Log.i(TAG, e.toString());
                    ToastUtil.show(this, "图片不存在，请重新下载");
                    finish();
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing keeps a late result from touching the views of an activity that is already
        // destroyed.
        mDisposables.clear();
    }

    /**
     * Decodes the file scaled down by powers of two until its longer side is at most twice the
     * screen's, which leaves room for zooming. Returns null if the file cannot be decoded.
     */
    private Bitmap decodeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size into outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Example: a 1080x2340 screen gives maxSide 4680; for a 6000x4000 photo 6000/1 is over
        // 4680, so the sample size becomes 2, and 6000/2 = 3000 fits, decoding about 3000x2000.
        int maxSide = 2 * Math.max(dm.widthPixels, dm.heightPixels);
        options.inSampleSize = 1;
        // If the bounds pass fails, outWidth and outHeight are -1, so the loop stops at 1 and the
        // second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSide) {
            // Doubling keeps the sample size a power of two, which the decoder applies exactly.
            options.inSampleSize *= 2;
        }
        // The second pass decodes the pixels with the chosen sample size.
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
