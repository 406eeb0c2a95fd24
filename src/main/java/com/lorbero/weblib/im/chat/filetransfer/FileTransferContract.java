/*
 * MVP contract for the file picker: the presenter lists a directory and handles back navigation,
 * while the view shows separate directory and file path lists.
 */
package com.lorbero.weblib.im.chat.filetransfer;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;

import java.util.ArrayList;

public class FileTransferContract {
	interface Presenter extends BasePresenter {
		void getLocalFiles(String path);
		boolean isInterceptBackPress();
	}
	
	interface View extends BaseView<FileTransferContract.Presenter> {
		void updateFileList(ArrayList<String> dirList, ArrayList<String> fileList);
	}
}
