package com.lorbero.weblib.resource.pdf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbero.weblib.R;
import com.lorbero.weblib.utils.ToastUtil;

import java.io.File;
import java.io.IOException;

/**
 * This fragment has a big {@link ImageView} that shows PDF pages, and 2 {@link android.widget.Button}s to move between
 * pages. We use a {@link PdfRenderer} to render PDF pages as {@link Bitmap}s.
 */
@SuppressLint("ValidFragment")
public class PdfRendererBasicFragment extends Fragment
        implements View.OnClickListener {

    /**
     * Key string for saving the state of current page index.
     */
    private static final String STATE_CURRENT_PAGE_INDEX = "current_page_index";
    /**
     * Key of the file path in the arguments, which a fragment the framework recreates still has.
     */
    private static final String ARGUMENT_PATH = "path";
    /**
     * 保存状态或关闭渲染器后置为 1，使 showPage 不再关闭当前页
     */
    private int flag = 0;
    /**
     * 记录第几页
     */
    private int cpg = 0;
    /**
     * File descriptor of the PDF.
     */
    private ParcelFileDescriptor mFileDescriptor;

    /**
     * {@link PdfRenderer} to render the PDF.
     */
    private PdfRenderer mPdfRenderer;

    /**
     * Page that is currently shown on the screen.
     */
    private PdfRenderer.Page mCurrentPage;

    private ImageView mImageView;

    /**
     * {@link Button} to move to the previous page.
     */
    private Button mButtonPrevious;

    /**
     * {@link Button} to move to the next page.
     */
    private Button mButtonNext;

    private Bitmap bitmap = null;

    /**
     * PDF page index
     */
    private int mPageIndex;

    /**
     * 文件路径
     */
    private String path;

    /**
     * 文件名
     */
    private String filename;
    private ZoomImageView zv;

    /**
     * filename is the last "/" segment, e.g. "/sdcard/docs/a.pdf" gives "a.pdf". A path with no
     * "/" is used whole, and a null path throws. The path is also kept in the arguments.
     */
    @SuppressLint("ValidFragment")
    public PdfRendererBasicFragment(String path) {
        this.path = path;
        String[] strings = path.split("/");
        filename = strings[strings.length - 1];
        Bundle arguments = new Bundle();
        arguments.putString(ARGUMENT_PATH, path);
        setArguments(arguments);
    }

    /**
     * Used by the framework when it recreates the fragment; onViewCreated reads the path back.
     */
    public PdfRendererBasicFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pdf_renderer_basic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (path == null) {
            path = getArguments().getString(ARGUMENT_PATH);
            String[] strings = path.split("/");
            filename = strings[strings.length - 1];
        }

        zv = view.findViewById(R.id.image);
        mButtonPrevious = view.findViewById(R.id.previous);
        mButtonNext = view.findViewById(R.id.next);

        mButtonPrevious.setOnClickListener(this);
        mButtonNext.setOnClickListener(this);
        // file_name, bt1 and file_page are looked up in the host activity, not in this fragment's
        // view, so the activity layout must contain them.
        TextView textView = getActivity().findViewById(R.id.file_name);


        textView.setText(filename);
        Button mRb = getActivity().findViewById(R.id.bt1);
        mRb.setOnClickListener(this);

        // Retain information about which page is currently open.
        mPageIndex = 0;
        // A restored index may be past the last page; showPage ignores such an index.
        if (null != savedInstanceState) {
            mPageIndex = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Open the PdfRenderer and show the saved page, or the restored one.
        try {
            // The renderer is opened on every onStart and closed on every onStop, so it only
            // exists while the fragment is started.
            openRenderer(path);
            // cpg holds the page saved by onSaveInstanceState and wins once over mPageIndex, then
            // is cleared. A saved page 0 falls through to mPageIndex.
            if (cpg > 0) {
                showPage(cpg);
                cpg = 0;
            } else {
                showPage(mPageIndex);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Error! " + e.getMessage(), Toast.LENGTH_SHORT).show();
            // Without a renderer there is no page to move from or to.
            mButtonPrevious.setEnabled(false);
            mButtonNext.setEnabled(false);
            getActivity().findViewById(R.id.bt1).setEnabled(false);
        }
    }

    @Override
    public void onStop() {
        // Close renderer before Fragment ends up removed.
        try {
            // closeRenderer closes the page, then the renderer, then the descriptor. PdfRenderer
            // will not close while a page is still open.
            closeRenderer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mCurrentPage) {
            outState.putInt(STATE_CURRENT_PAGE_INDEX, mCurrentPage.getIndex());
            // flag = 1 below tells the next showPage not to close the current page, because
            // onStop's closeRenderer already closes it and a page cannot be closed twice.
            cpg = mCurrentPage.getIndex();
        }
        flag = 1;
    }

    /**
     * Sets up a {@link PdfRenderer} and related resources.
     */
    private void openRenderer(String path) throws IOException {

        File file = new File(path);
        if (!file.exists()) {

            ToastUtil.show(getActivity(), "该文件没有下载成功，请重新下载");

        }
        // This is the PdfRenderer we use to render the PDF.
        mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        if (mFileDescriptor == null) {
            return;
        }
        mPdfRenderer = new PdfRenderer(mFileDescriptor);


    }

    /**
     * Closes the {@link PdfRenderer} and related resources.
     *
     * @throws IOException When the PDF file cannot be closed.
     */
    private void closeRenderer() throws IOException {
        if (null != mCurrentPage) {
            mCurrentPage.close();
            flag = 1;
        }
        if (null != mPdfRenderer) {
            mPdfRenderer.close();
        }
        if (null != mFileDescriptor) {
            mFileDescriptor.close();
        }
    }

    /**
     * Shows the specified page of PDF to the screen.
     * <p>
     * This method will open the page {@code index}, and show it on {@link #zv}.
     *
     * @param index The page index.
     */
    private void showPage(int index) {
        // Indexes at or past the page count are ignored. Negative indexes are not checked here:
        // the previous button is disabled on page 0 and the dialog clamps to 0.
        if (mPdfRenderer.getPageCount() <= index) {
            return;
        }

        // Close the current page before opening another one.
        if (null != mCurrentPage && flag == 0) {
            // PdfRenderer keeps only one page open at a time, so the old page must be closed
            // before openPage.
            mCurrentPage.close();
        }
        // Use `openPage` to open a specific page in PDF.
        mCurrentPage = mPdfRenderer.openPage(index);

        // Frees the previous page's pixels before a new bitmap replaces it on the view.
        if (bitmap != null) bitmap.recycle();
        // Important: the destination bitmap must be ARGB (not RGB).

        bitmap = Bitmap.createBitmap(mCurrentPage.getWidth() * 2, mCurrentPage.getHeight() * 2, Bitmap.Config.ARGB_8888);
        // With a null clip and transform, the page is scaled to fill the whole bitmap.
        mCurrentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        zv.setImageBitmap(bitmap);
        // Back to normal, so the next page change closes this page first.
        flag = 0;

        updateUi();
    }

    /**
     * Updates the state of 2 control buttons in response to the current page index.
     */
    private void updateUi() {
        int index = mCurrentPage.getIndex();
        int pageCount = mPdfRenderer.getPageCount();
        // For a 5-page file at index 4 the label reads "5/5" and next is disabled.
        mButtonPrevious.setEnabled(0 != index);
        mButtonNext.setEnabled(index + 1 < pageCount);
        TextView textView = getActivity().findViewById(R.id.file_page);
        textView.setText(((index + 1) + "/" + (pageCount)));

    }

    /**
     * Only valid between onStart and onStop, while the renderer is open.
     */
    public int getPageCount() {
        return mPdfRenderer.getPageCount();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.previous: {
                // Move to the previous page
                showPage(mCurrentPage.getIndex() - 1);
                break;
            }
            case R.id.next: {
                // Move to the next page
                showPage(mCurrentPage.getIndex() + 1);
                break;
            }
            case R.id.bt1: {
                // Inflated with no parent; the dialog supplies the container.
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_page_change, null);
                EditText toPage = dialogView.findViewById(R.id.to_page);

                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setTitle("页面跳转")
                        .setView(dialogView)
                        .setNegativeButton("取消", (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                        })
                        .setPositiveButton("确定", (dialogInterface, i) -> {

                            // Input is 1-based and clamped. For a 10-page file, "0" shows the
                            // first page, "25" shows page 10 (index 9) and "3" shows index 2.
                            // Empty or non-numeric input only shows a toast, and the dialog still
                            // closes.
                            String cpage = toPage.getText().toString();
                            // Empty or unparsable input is treated as invalid
                            Integer pageNumber = null;
                            try {
                                pageNumber = Integer.parseInt(cpage);
                            } catch (NumberFormatException e) {
                                pageNumber = null;
                            }
                            if (pageNumber == null) {
                                ToastUtil.show(getActivity(), "输入的页面有误，请重新输入！");
                            } else if (pageNumber < 1) {
                                showPage(0);
                            } else if (pageNumber > mPdfRenderer.getPageCount()) {
                                showPage(mPdfRenderer.getPageCount() - 1);
                            } else {
                                showPage(pageNumber - 1);
                            }

                            dialogInterface.dismiss();
                        })
                        .create();

                dialog.show();

                break;
            }
        }
    }
}
