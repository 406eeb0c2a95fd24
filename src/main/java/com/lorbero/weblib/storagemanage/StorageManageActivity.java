/*
 * Shows how much storage the app's download and cache directories use, lets the user clear the
 * cache, and lets the user choose how many single-chat messages are kept. initView binds the views
 * and calls refreshUI, which measures both directories and updates the total, the clean button and
 * a share-of-device tip built by getSpaceTips. Clearing the cache deletes the cache folder and
 * then calls refreshUI again, so every size is recomputed. The dialog's confirm callback goes to
 * updateNumChatSave.
 */
package com.lorbero.weblib.storagemanage;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.utils.FileUtil;
import com.lorbero.weblib.utils.PathUtil;
import com.lorbero.weblib.utils.SpUtil;
import com.lorbero.weblib.utils.StringUtil;
import com.lorbero.weblib.widget.dialog.ChangeNumChatSaveDialog;

import java.io.File;

public class StorageManageActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView mSpaceTipsText;
    public TextView mTotalUseText;
    public TextView mNumChatSaveText;
    public LinearLayout mChatRecordLayout;
    public Button mCleanButton;
    // 下载文件所占的内存大小
    public long download_size;
    // 缓存文件所占的内存大小
    public long cache_size;
    // 总使用内存大小
    public long total_use_size;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage_manage);
        initView();
    }

    @SuppressLint("SetTextI18n")
    private void initView() {
        mTotalUseText = findViewById(R.id.total_use);
        mSpaceTipsText = findViewById(R.id.space_use_tips);
        mNumChatSaveText = findViewById(R.id.num_chat_save);
        // Reads the saved count under "chat_data_save" and falls back to 30 when nothing has been
        // stored; updateNumChatSave writes the same key.
        mNumChatSaveText.setText(Integer.toString(SpUtil.getInstance().getIntValue("chat_data_save", 30)));
        mChatRecordLayout = findViewById(R.id.chat_record);
        mChatRecordLayout.setOnClickListener(this);
        mCleanButton = findViewById(R.id.clean_storage);
        mCleanButton.setOnClickListener(this);
        refreshUI();
    }

    /**
     * 读取内存空间大小并刷新UI
     */
    @SuppressLint("SetTextI18n")
    private void refreshUI() {
        download_size = FileUtil.getFileSize(new File(PathUtil.returnPath("")));
        cache_size = FileUtil.getFileSize(new File(PathUtil.returnCachePath("")));
        // The sum is in bytes and is divided by 1024 with integer division before formatting, so a
        // total under 1024 bytes is passed on as 0; the button label divides the cache size the
        // same way.
        total_use_size = cache_size + download_size;
        // 总使用的内存大小
        mTotalUseText.setText(StringUtil.SizeFormat(total_use_size / 1024));
        // An empty cache makes the button unclickable and shows the no-cache label instead of a
        // size, so a click can't start a delete with nothing to remove.
        if (cache_size != 0) {
            mCleanButton.setClickable(true);
            mCleanButton.setText(getResources().getString(R.string.clean_cache)
                    + "(" + StringUtil.SizeFormat(cache_size / 1024) + ")");
        } else {
            mCleanButton.setClickable(false);
            mCleanButton.setText(R.string.no_cache);
        }
        // 机身总共的内存大小
        long total_memory = FileUtil.getTotalMemory();
        mSpaceTipsText.setText(getSpaceTips(total_use_size, total_memory));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_storage:    // 清除缓存
                File file = new File(PathUtil.returnCachePath(""));
                FileUtil.deleteFolder(file);
                refreshUI();
                break;
            case R.id.chat_record:      // 单聊信息保存数量
                String num = mNumChatSaveText.getText().toString();
                ChangeNumChatSaveDialog.Builder builder = new ChangeNumChatSaveDialog.Builder(this, num);
                builder.setConfirmListener((dialog,  pos) -> {
                    dialog.dismiss();
                    updateNumChatSave(pos);
                });
                builder.create().show();
                break;
            default:
                break;
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateNumChatSave(int pos) {
        // The dialog reports a zero-based position and each step is ten messages: position 0 gives
        // 10 and position 2 gives 30, which matches the default used in initView.
        int num = (pos + 1) * 10;
        mNumChatSaveText.setText(Integer.toString(num));
        SpUtil.getInstance().setIntValue("chat_data_save", num);
    }

    public String getSpaceTips(long total_use_size, long total_memory) {
        // Worked example: 600 used of 4000 gives 0.15, which passes the 10% branch, so floor(15.0)
        // yields "15%". If total_memory is 0, the division gives Infinity or NaN, every comparison
        // fails and the over-30% text is returned.
        double per = (double) total_use_size / total_memory;
        if (per <= 0.01) {
            return "WebLib占用了不足1%的系统空间";
        } else if (per <= 0.1) {
            return "WebLib占用了不足10%的系统空间";
        } else if (per <= 0.3) {
            int a = (int) Math.floor(per * 100);
            return "WebLib占用了" + a + "%的系统空间";
        }
        return "WebLib占用了超过30%的系统空间";
    }
}
