/*
 * onCreate reads the selection limit, wires the grid and the done button, and then loads the
 * photos. If read-storage access is missing, it asks for it first and loads from
 * onRequestPermissionsResult instead. mPhotoList and mSelectedList hold all the state: the adapter
 * binds rows from both, and taps toggle paths in the selection list. returnResult sends the
 * selection back to the caller. When permission is refused, the activity finishes without a
 * result.
 */
package com.lorbero.weblib.utils.photopicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.utils.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从相册选择图片：shows the device's images (newest first) and returns the chosen file paths as the
 * string list extra "picker_result". Extra "max_num": the most images that can be chosen. Its
 * callers all ask for several images ("select_mode" 1), so that is the only mode it has.
 */
public class PhotoPickerActivity extends AppCompatActivity {

    private static final String EXTRA_MAX_NUM = "max_num";
    private static final String KEY_RESULT = "picker_result";
    private static final int DEFAULT_MAX_NUM = 9;
    /**
     * Only compared inside this activity's own onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_READ_STORAGE = 1;

    /**
     * Grid positions are indexes into this list; the adapter and the click listener both read it
     * by position.
     */
    private final List<String> mPhotoList = new ArrayList<>();
    /**
     * Kept as an ArrayList because putStringArrayListExtra takes one; paths stay in the order they
     * were tapped.
     */
    private final ArrayList<String> mSelectedList = new ArrayList<>();
    private int mMaxNum;
    private PhotoAdapter mAdapter;
    private Button mDoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        setTitle("选择图片");

        // With no extra the limit is 9, so the button first reads "完成(0/9)".
        mMaxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, DEFAULT_MAX_NUM);

        GridView gridView = findViewById(R.id.photo_grid_view);
        mAdapter = new PhotoAdapter();
        gridView.setAdapter(mAdapter);
        // The tapped position is turned into its path, so a selection stays tied to a file rather
        // than to a row.
        gridView.setOnItemClickListener((parent, view, position, id) -> selectPhoto(mPhotoList.get(position)));

        mDoneButton = findViewById(R.id.photo_picker_done_button);
        mDoneButton.setOnClickListener(v -> returnResult());
        updateDoneButton();

        // When permission is already held the photos load at once; otherwise loading waits for the
        // answer in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadPhotos();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_CODE_READ_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_READ_STORAGE) {
            // The results array is empty when the request is interrupted, so that counts as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhotos();
            } else {
                ToastUtil.show(this, "缺少读取存储权限，无法选择图片");
                // setResult is never called on this path, so the caller receives RESULT_CANCELED
                // and no extra.
                finish();
            }
        }
    }

    /**
     * Reads the paths of all images in the MediaStore, newest first; files that no longer exist are
     * skipped.
     */
    private void loadPhotos() {
        // Cleared first so that a second load does not add each path twice.
        mPhotoList.clear();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor simply leaves the list empty, which then shows the empty-album toast.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // The DATA column can be null or can point to a deleted file; both are left out of
                // the grid.
                if (path != null && new File(path).exists()) {
                    mPhotoList.add(path);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        if (mPhotoList.isEmpty()) {
            ToastUtil.show(this, "相册中没有图片");
        }
    }

    private void selectPhoto(String path) {
        // Removal is checked before the limit, so a chosen photo can still be unchecked when the
        // limit has been reached.
        if (mSelectedList.contains(path)) {
            mSelectedList.remove(path);
        } else if (mSelectedList.size() >= mMaxNum) {
            ToastUtil.show(this, String.format("最多只能选择%d张图片", mMaxNum));
            return;
        } else {
            mSelectedList.add(path);
        }
        mAdapter.notifyDataSetChanged();
        // The whole grid is refreshed because the tapped row's check box is drawn from
        // mSelectedList in getView.
        updateDoneButton();
    }

    private void updateDoneButton() {
        // Disabled while nothing is chosen, so an empty result can never be returned.
        mDoneButton.setEnabled(!mSelectedList.isEmpty());
        mDoneButton.setText(String.format("完成(%d/%d)", mSelectedList.size(), mMaxNum));
    }

    private void returnResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra(KEY_RESULT, mSelectedList);
        setResult(RESULT_OK, data);
        finish();
    }

    private class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mPhotoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mPhotoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids; the list only changes in loadPhotos, which refreshes the
            // whole grid.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so each field below is set on every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_photo, parent, false);
            }
            String path = mPhotoList.get(position);
            // Passing the old controller lets Fresco reuse it when a recycled row gets a new
            // photo.
            SimpleDraweeView imageView = convertView.findViewById(R.id.photo_image_view);
            // Thumbnails are decoded small so that a large album fits in memory.
            imageView.setController(Fresco.newDraweeControllerBuilder()
                    .setOldController(imageView.getController())
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                            .setResizeOptions(new ResizeOptions(200, 200))
                            .build())
                    .build());
            CheckBox checkBox = convertView.findViewById(R.id.photo_check_box);
            // Set on every bind, so a recycled row never keeps the check mark of the photo it
            // showed before.
            checkBox.setChecked(mSelectedList.contains(path));
            return convertView;
        }
    }
}
