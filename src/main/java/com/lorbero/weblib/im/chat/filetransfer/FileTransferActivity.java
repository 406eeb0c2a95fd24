/*
 * Lets the user browse local storage and pick files to return to the caller. The presenter created
 * in onCreate registers itself through setPresenter, lists the current directory on every
 * onResume, and pushes each listing back through updateFileList. Tapping a directory navigates
 * into it. A back press first asks the presenter to step up one level and finishes only when the
 * presenter declines. The send button returns the selected paths in the "files" extra.
 */
package com.lorbero.weblib.im.chat.filetransfer;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.im.adapter.FileTransferAdapter;
import com.lorbero.weblib.im.listener.FileCheckedChangeListener;
import com.lorbero.weblib.utils.FileUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;

import java.util.ArrayList;

public class FileTransferActivity extends AppCompatActivity implements FileTransferContract.View,
		FileCheckedChangeListener {
	
	private static final String TAG = "FileTransferActivity";
	
	/**
	 * Used as the result code in setResult, not as a request code.
	 */
	public static final int TAG_SELECTED_FILES = 0x000B;
	
	private FileTransferContract.Presenter mPresenter;
	
	private BottomBar mBottomBr;
	private RecyclerView mFileListView;
	private TextView mFileCountText;
	private TextView mFileSizeText;
	
	private FileTransferAdapter mFileAdapter;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_file_transfer);
		
		// The presenter's constructor calls setPresenter on this view, so mPresenter is also
		// assigned through that callback.
		mPresenter = new FileTransferPresenter(this);
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mPresenter != null) {
			// Re-lists the current directory each time the activity resumes.
			mPresenter.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mPresenter != null) {
			// The presenter drops its view reference, so no further listings reach this activity.
			mPresenter.destroy();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mPresenter != null) {
			// Returning true means the presenter moved up a directory and consumed the press;
			// otherwise the default handling finishes the activity.
			if (!mPresenter.isInterceptBackPress()) {
				super.onBackPressed();
			}
		}
	}
	
	private void initView() {
		mBottomBr = findViewById(R.id.bottom_bar);
		mBottomBr.setCustomButton(R.id.button_custom1, R.drawable.ic_send_green);
		mBottomBr.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
		// custom1 sends the selection back; custom5 goes through the same path as the hardware
		// back key.
		mBottomBr.setOnButtonClickListener(view -> {
			int res_id = view.getId();
			switch (res_id) {
				case R.id.button_custom1:
					returnData();
					break;
				case R.id.button_custom5:
					onBackPressed();
					break;
				default:
					break;
			}
		});
		
		mFileListView = findViewById(R.id.file_recycler_view);
		mFileAdapter = new FileTransferAdapter(this);
		mFileAdapter.setDirClickListener(view -> {
			// The adapter stores each directory's path in the clicked view's tag; an empty path is
			// ignored.
			String path = (String) view.getTag();
			if (mPresenter != null) {
				if (!path.isEmpty()) {
					mPresenter.getLocalFiles(path);
				}
			}
		});
		
		RecyclerView.LayoutManager lm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		mFileListView.setAdapter(mFileAdapter);
		mFileListView.setLayoutManager(lm);
		
		mFileCountText = findViewById(R.id.file_count);
		mFileSizeText = findViewById(R.id.file_size);
	}
	
	@Override
	public void setPresenter(FileTransferContract.Presenter presenter) {
		mPresenter = presenter;
	}
	
	@Override
	public void updateFileList(ArrayList<String> dirList, ArrayList<String> fileList) {
		mFileAdapter.updateFileList(dirList, fileList);
		mFileAdapter.notifyDataSetChanged();
	}
	
	private void returnData() {
		Intent mIntent = new Intent();
		ArrayList<String> file_list = mFileAdapter.getSelectedFiles();
		// The extra is left out when nothing is selected, so the caller receives an intent without
		// "files" rather than an empty list.
		if (file_list.size() > 0) {
			mIntent.putExtra("files", file_list);
		}
		// This result code is returned with or without a selection; callers tell the cases apart
		// by the presence of the extra.
		setResult(TAG_SELECTED_FILES, mIntent);
		finish();
	}
	
	@Override
	public void onCheckedChange(boolean state, long file_size, int count) {
		// state true means a file was just checked; the notice appears when that check brings the
		// count to 9, and both labels are refreshed in every case.
		if (state && count == 9) {
			ToastUtil.show(this, "最多只能选择9个文件");
		}
		mFileSizeText.setText(FileUtil.formatFileSize(file_size));
		mFileCountText.setText(Integer.toString(count));
	}
}
