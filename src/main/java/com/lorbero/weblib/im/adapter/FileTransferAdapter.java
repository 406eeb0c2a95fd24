/*
 * Lists directory paths followed by file paths so the user can pick files, with at most nine
 * selected. Directory rows pass taps to the listener from setDirClickListener, with the path in
 * the row tag. File rows keep a selection list and a running byte total in step with their
 * checkboxes. Each selection change is reported to the hosting Context.
 */
package com.lorbero.weblib.im.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.im.listener.FileCheckedChangeListener;
import com.lorbero.weblib.utils.FileUtil;
import com.lorbero.weblib.utils.ImageUtil;
import com.lorbero.weblib.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class FileTransferAdapter extends RecyclerView.Adapter<FileTransferAdapter.FileDetailHolder> {

    private ArrayList<String> mDirList;
    private ArrayList<String> mFileList;
    /**
     * Holds the selected paths and the sum of their sizes in bytes; both change only inside the
     * checkbox listener.
     */
    private ArrayList<String> mSelectedFiles;
    private long mSelectedFileSize;
    private Context mContext;
    private View.OnClickListener mDirClickListener;
    private FileCheckedChangeListener listener;
    private Comparator<String> stringComparator;

    public FileTransferAdapter(Context context) {
        mDirList = new ArrayList<>();
        mFileList = new ArrayList<>();
        mSelectedFiles = new ArrayList<>();
        mSelectedFileSize = 0;
        mContext = context;

        // The hosting Context must implement FileCheckedChangeListener; otherwise construction
        // fails with a RuntimeException.
        if (context instanceof FileCheckedChangeListener) {
            listener = (FileCheckedChangeListener) context;
        } else {
            throw new RuntimeException(context.toString() + "must implement FileCheckedChangeListener");
        }

        stringComparator = String::compareToIgnoreCase;
    }

    /**
     * Copies both lists, so later edits to the caller's lists don't show here, and leaves the
     * selection as it was. Sorting ignores case, so "b.txt", "A.txt" becomes "A.txt", "b.txt". It
     * runs only on API 24 and up, where List.sort exists.
     */
    public void updateFileList(ArrayList<String> dirList, ArrayList<String> fileList) {
        mDirList.clear();
        mDirList.addAll(dirList);
        mFileList.clear();
        mFileList.addAll(fileList);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mDirList.sort(stringComparator);
            mFileList.sort(stringComparator);
        }
    }

    public void setDirClickListener(View.OnClickListener dirListener) {
        this.mDirClickListener = dirListener;
    }

    @Override
    @NonNull
    public FileDetailHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FileDetailHolder holder = new FileDetailHolder(LayoutInflater.from(mContext).inflate(R.layout.list_item_file_transfer, parent, false));
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull FileDetailHolder holder, int position) {
        // Directory rows come first: with 3 directories and 5 files, positions 0 to 2 are
        // directories, and position 4 shows file index 4 - 3 = 1.
        if (position < mDirList.size()) {
            String filePath = mDirList.get(position);
            File mFile = new File(filePath);

            holder.mCheckBox.setVisibility(View.INVISIBLE);
            holder.mSplitLine.setVisibility(View.INVISIBLE);
            // Shows how many entries listFiles returns, or 0 when it returns null, as it does for
            // an unreadable folder.
            holder.mFileSize.setText("文件：" + (mFile.listFiles() != null ? mFile.listFiles().length : 0));
            holder.mFileName.setText(mFile.getName());
            holder.mFileIcon.setImageResource(R.drawable.folder);

            if (mDirClickListener != null) {
                holder.itemView.setOnClickListener(mDirClickListener);
            }

            holder.itemView.setTag(filePath);
        } else {
            String filePath = mFileList.get(position - mDirList.size());
            File mFile = new File(filePath);
            long mFileSize = FileUtil.getFileSize(mFile);

            holder.mCheckBox.setVisibility(View.VISIBLE);
            holder.mSplitLine.setVisibility(View.VISIBLE);

            // Removes the old listener before setChecked, so restoring a recycled row's state
            // doesn't run the previous row's selection logic.
            holder.mCheckBox.setOnCheckedChangeListener(null);
            // This compares the absolute path, while the selection stores the path as given, so a
            // row shows as checked only when its listed path is already absolute.
            if (mSelectedFiles.contains(mFile.getAbsolutePath())) {
                holder.mCheckBox.setChecked(true);
            } else {
                holder.mCheckBox.setChecked(false);
            }

            holder.mFileSize.setText(FileUtil.formatFileSize(mFileSize));
            holder.mFileName.setText(mFile.getName());
            holder.mFileIcon.setImageResource(ImageUtil.getFileImageFromType(StringUtil.getFileType(mFile.getName())));

            holder.mCheckBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                if (!compoundButton.isChecked()) {
                    // Unchecking removes the path and its size: with 100 and 250 bytes selected
                    // the total is 350, and unchecking the first file leaves 250 with a count of
                    // 1.
                    mSelectedFiles.remove(filePath);
                    mSelectedFileSize -= mFileSize;
                    listener.onCheckedChange(false, mSelectedFileSize, mSelectedFiles.size());
                } else {
                    // Nine files is the cap: a tenth check is switched back off, and the listener
                    // is told the count is 9.
                    if (mSelectedFiles.size() < 9) {
                        mSelectedFiles.add(filePath);
                        mSelectedFileSize += mFileSize;
                        listener.onCheckedChange(true, mSelectedFileSize, mSelectedFiles.size());
                    } else {
                        compoundButton.setChecked(false);
                        listener.onCheckedChange(true, mSelectedFileSize, 9);
                    }
                }
            });

            // Tapping the row toggles the checkbox, so row taps and checkbox taps go through the
            // same listener.
            holder.itemView.setOnClickListener(view -> {
                holder.mCheckBox.setChecked(!holder.mCheckBox.isChecked());
            });
            holder.itemView.setTag(filePath);
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<String> getSelectedFiles() {
        return mSelectedFiles;
    }

    @Override
    public int getItemCount() {
        return mDirList.size() + mFileList.size();
    }

    static class FileDetailHolder extends RecyclerView.ViewHolder {

        CheckBox mCheckBox;
        View mSplitLine;
        ImageView mFileIcon;
        TextView mFileName;
        TextView mFileSize;

        FileDetailHolder(View itemView) {
            super(itemView);
            mCheckBox = itemView.findViewById(R.id.checkbox);
            mSplitLine = itemView.findViewById(R.id.split_line);
            mFileIcon = itemView.findViewById(R.id.file_icon);
            mFileName = itemView.findViewById(R.id.file_name);
            mFileSize = itemView.findViewById(R.id.file_size);
        }
    }
}
