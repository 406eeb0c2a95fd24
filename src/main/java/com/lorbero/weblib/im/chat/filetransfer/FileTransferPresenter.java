/*
 * Keeps a directory history for the file picker and sends each listing to the view. It starts at
 * the public external storage root when an SD card is present, otherwise at an empty path.
 * getLocalFiles records the path and splits its visible entries into directories and files.
 * isInterceptBackPress pops the history to go up one level. destroy nulls the view and history, so
 * start, getLocalFiles and isInterceptBackPress must not be called after it.
 */
package com.lorbero.weblib.im.chat.filetransfer;

import android.os.Environment;

import com.lorbero.weblib.utils.PathUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class FileTransferPresenter implements FileTransferContract.Presenter {
	private FileTransferContract.View mView;
	
	private String mCurPath;
	private LinkedList<String> mFilePathLink;
	
	FileTransferPresenter(FileTransferContract.View view) {
		mView = view;
		mView.setPresenter(this);
		
		if (PathUtil.hasSDCard()) {
			mCurPath = Environment.getExternalStoragePublicDirectory("").toString();
		} else {
			mCurPath = "";
		}
		
		mFilePathLink = new LinkedList<>();
	}
	
	@Override
	public void destroy() {
		mView = null;
		mFilePathLink = null;
	}
	
	@Override
	public void start() {
		if (!mCurPath.isEmpty()) {
			mFilePathLink.add(mCurPath);
		}
		getLocalFiles(mCurPath);
	}
	
	@Override
	public void getLocalFiles(String path) {
		mCurPath = path;
		// Only the top entry is compared, so listing the same directory again pushes nothing,
		// while a new directory is pushed.
		if (mFilePathLink.isEmpty() || !mFilePathLink.getLast().equals(mCurPath)) {
			mFilePathLink.add(mCurPath);
		}
		
		File file = new File(path);
		File[] fileList = file.listFiles();
		ArrayList<String> dirPathList = new ArrayList<>();
		ArrayList<String> filePathList = new ArrayList<>();
		// listFiles() returns null for unreadable or non-existent directories
		if (fileList != null && fileList.length > 0) {
			for (File mFile : fileList) {
				// Names starting with a dot are skipped, and entries that are neither files nor
				// directories are dropped as well.
				if (mFile.getName().startsWith(".")) {
					// Ignore hidden files and Directories
				} else if (mFile.isFile()) {
					filePathList.add(mFile.getAbsolutePath());
				} else if (mFile.isDirectory()) {
					dirPathList.add(mFile.getAbsolutePath());
				}
			}
		}
		mView.updateFileList(dirPathList, filePathList);
	}
	
	@Override
	public boolean isInterceptBackPress() {
		// With one entry or fewer there is no parent to return to, so the activity handles the
		// back press itself.
		if (mFilePathLink.size() <= 1) {
			return false;
		} else {
			// Example: history [root, root/a] while at root/a pops root/a, sets mCurPath to root
			// and lists it; getLocalFiles then finds root already on top and pushes nothing.
			if (mFilePathLink.pollLast().equals(mCurPath)) {
				mCurPath = mFilePathLink.getLast();
				getLocalFiles(mCurPath);
				return true;
			} else {
				return false;
			}
		}
	}
}
