/*
 * Progress window for a batch of uploads. The constructor adds one row per entity and keys it in a
 * map. updateProgress writes a percentage into that entity's row, and finish marks the row ended
 * and drops it from the map. Once the map is empty, the dialog closes and asks the presenter to
 * reload the folder.
 */
package com.lorbero.weblib.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.data.resource.upload.UploadEntity;
import com.lorbero.weblib.resource.manage.ResourceManageContract;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 上传进度对话框：每个上传的文件一行，显示进度；全部结束后关闭并刷新当前目录
 */
public class UploadDialog extends Dialog {

    private ResourceManageContract.Presenter mPresenter;
    /**
     * The row of each upload that has not ended yet.
     */
    private Map<UploadEntity, View> mRows = new HashMap<>();

    public UploadDialog(Context context, ResourceManageContract.Presenter presenter, List<UploadEntity> entities) {
        super(context);
        mPresenter = presenter;
        setTitle("上传文件");
        setContentView(R.layout.dialog_upload);
        // Taps outside do not close it, so the window stays until every upload has ended.
        setCanceledOnTouchOutside(false);
        LinearLayout list = findViewById(R.id.upload_list);
        for (UploadEntity entity : entities) {
            View row = LayoutInflater.from(context).inflate(R.layout.list_item_upload, list, false);
            ((TextView) row.findViewById(R.id.upload_name)).setText(entity.getFileName());
            list.addView(row);
            mRows.put(entity, row);
        }
    }

    public void updateProgress(UploadEntity entity, long current, long total) {
        View row = mRows.get(entity);
        // Ignores unknown or already finished entities, and a non-positive total that would divide
        // by zero.
        if (row == null || total <= 0) return;
        // Multiplying first, in long arithmetic, keeps precision: 512 of 2048 bytes gives 51200 /
        // 2048 = 25.
        int percent = (int) (current * 100 / total);
        ((ProgressBar) row.findViewById(R.id.upload_progress)).setProgress(percent);
        ((TextView) row.findViewById(R.id.upload_state)).setText(percent + "%");
    }

    /**
     * Called when an upload ends, whether it succeeded or failed. After the last one the dialog
     * closes and the folder is loaded again so new files show.
     */
    public void finish(UploadEntity entity) {
        View row = mRows.remove(entity);
        if (row != null) {
            ((TextView) row.findViewById(R.id.upload_state)).setText("已结束");
        }
        // Checked on every call, even for an entity not in the map, so a call after the last row
        // has ended dismisses and refreshes again.
        if (mRows.isEmpty()) {
            dismiss();
            mPresenter.refreshNodeData(false);
        }
    }
}
