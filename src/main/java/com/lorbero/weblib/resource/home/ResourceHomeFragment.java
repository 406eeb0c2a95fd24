/*
 * Renders the resource home screen: three entry rows that launch repository screens, and a
 * four-column grid of modules supplied through the presenter. Tapping a module opens its URL in a
 * web view or, when its schema contains "lms", hands off to an external app by package name, first
 * downloading and installing that app's APK if it is absent. The download runs on a worker thread
 * and reports progress to a Handler. It shares the mutable flag with the dialog's cancel button,
 * and the copy loop polls that flag after each chunk. Lifecycle drives the presenter: start runs
 * on first visibility, refresh on every onStart and destroy on onDestroy.
 */
package com.lorbero.weblib.resource.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ResourceApiService;
import com.lorbero.weblib.data.global.Module;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.plugin.watch.WatchListActivity;
import com.lorbero.weblib.plugin.website.WebsiteActivity;
import com.lorbero.weblib.resource.LocalResource.ResourceLocalActivity;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;
import com.lorbero.weblib.utils.RetrofitUtils;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.LazyLoadBaseFragment;
import com.lorbero.weblib.widget.adapter.ModuleAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 资源首页
 */
public class ResourceHomeFragment extends LazyLoadBaseFragment implements ResourceHomeContract.View, View.OnClickListener {
    private static final String TAG = "ResourceHomeFragment";
    /**
     * Set through setPresenter; every lifecycle call guards against it still being null.
     */
    private ResourceHomeContract.Presenter mPresenter;

    @BindView(R.id.ll_person_resource)
    LinearLayout personresource;
    @BindView(R.id.ll_publicresource)
    LinearLayout publicresource;
    @BindView(R.id.ll_local_resource)
    LinearLayout llLocalResource;
    @BindView(R.id.additional_feature_recycler_view)
    RecyclerView recyclerView;
    private ModuleAdapter mAdapter;


    /**
     * Created anew for each APK download on the thread handling the click, so worker messages and
     * posts run there; notifyDownloadFailed and downloadversion assume it is already set.
     */
    private Handler mHandler;
    /**
     * Message codes: the first carries a 0–100 percentage in obj, the second only signals failure.
     */
    private static final int DOWNLOAD_MESSAGE_CODE = 100001;
    private static final int DOWNLOAD_MESSAGE_FAIL_CODE = 100002;
    private static final String APP_PACKAGE_NAME = "com.ccnl.lms.sunflower";
    /**
     * Request code used when asking for the camera permission at view creation.
     */
    private static final int OPEN_CAMERA = 1;
    /**
     * Keep-going flag for the download. A module tap resets it to true. The cancel button,
     * notifyDownloadFailed and a missing server body clear it. Once it is false, the copy loop
     * stops and the install is skipped.
     */
    public boolean flag = true;

    /**
     * Static, so the value outlives this instance. When online, the personal and public rows set
     * it true and the local row sets it false; when offline, only the local row sets it, to false.
     */
    public static boolean open;

    /**
     * Binds the views, wires the three entry rows to onClick and attaches the module grid. The
     * camera permission is requested here if not yet granted. With no network the grid is hidden
     * but still laid out.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource_manage, container, false);
        Log.d(TAG, toString() + " create view: " + view.toString());
        ButterKnife.bind(this, view);

        personresource.setOnClickListener(this);
        publicresource.setOnClickListener(this);
        llLocalResource.setOnClickListener(this);

        mAdapter = new ModuleAdapter();
        // Each grid item carries its Module as the view tag.
        mAdapter.setItemOnClickListener(v -> {
            Module module = (Module) v.getTag();
            Log.d(TAG,module.getSchema() + "  " + module.getUrl() + "  ");
            try {
                doStartApplicationWithSchema("com.ccnl.lms.sunflower",module);

            } catch (Exception e) {
                showMyWatchesView();
            }
        });

        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(mAdapter);
        int checkCameraPermission = ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.CAMERA);
        if(checkCameraPermission != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.CAMERA},OPEN_CAMERA);
        }
        if (!WebLibApplication.getMyApplication().getNetworking())
        recyclerView.setVisibility(View.INVISIBLE);
        return view;
    }



    /**
     * Refreshes on every start, so returning from a launched screen reloads the module list.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mPresenter != null) {
            mPresenter.refresh();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.destroy();
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        Log.i(TAG, toString() + " visible changed visible");
    }

    /**
     * start runs only once, on the first visibility, while refresh runs on each onStart.
     */
    @Override
    protected void onFragmentFirstVisible() {
        Log.d(TAG, toString() + " first visible");
        if (mPresenter != null) {
            mPresenter.start();
        }
    }

    /**
     * Routes the three entry rows; with no context the tap is ignored.
     */
    @Override
    public void onClick(View v) {
        // 判断是否获取到上下文
        if (getContext() != null) {
            // Online, the local and personal rows open the same managed personal repository and
            // differ only in the open value they set.
            if (WebLibApplication.getMyApplication().getNetworking()) {
                switch (v.getId()) {
                    case R.id.ll_local_resource:
                        open = false;
                        ResourceManageActivity.activityStartAtPersonalRepository(getContext(), WebLibApplication.getMyApplication().getPersonalRepositoryGroupId(), WebLibApplication.getMyApplication().getPersonalRepositoryId());
                        break;
                    case R.id.ll_person_resource:
                        open = true;
                        Log.d(TAG, String.valueOf(WebLibApplication.getMyApplication().getPersonalRepositoryGroupId()));
                        ResourceManageActivity.activityStartAtPersonalRepository(getContext(), WebLibApplication.getMyApplication().getPersonalRepositoryGroupId(), WebLibApplication.getMyApplication().getPersonalRepositoryId());
                        break;
                    case R.id.ll_publicresource:
                        open = true;
                        ResourceManageActivity.activityStartAtCommonRepository(getContext());
                        break;
                    default:
                        break;
                }
            }else {
                // Offline, the local row switches to the local-resource screen, while the other
                // two rows open the same managed screens as online without touching open.
                switch (v.getId()) {
                    case R.id.ll_local_resource:
                        open = false;
                        ResourceLocalActivity.activityStartAtPersonalRepository(getContext(), WebLibApplication.getMyApplication().getPersonalRepositoryGroupId(), WebLibApplication.getMyApplication().getPersonalRepositoryId());
                        break;
                    case R.id.ll_person_resource:
                        ResourceManageActivity.activityStartAtPersonalRepository(getContext(), WebLibApplication.getMyApplication().getPersonalRepositoryGroupId(), WebLibApplication.getMyApplication().getPersonalRepositoryId());

                        break;
                    case R.id.ll_publicresource:
                        ResourceManageActivity.activityStartAtCommonRepository(getContext());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void setPresenter(ResourceHomeContract.Presenter presenter) {
        this.mPresenter = presenter;
    }


    @Override
    public void showMyWatchesView() {
        WatchListActivity.activityStart(getContext());
    }

    @Override
    public void showMessage(String message) {
        ToastUtil.show(getContext(), message);
    }

    /**
     * Replaces the adapter data and redraws the whole grid.
     */
    @Override
    public void updateModuleList(List<Module> moduleList) {
        mAdapter.updateData(moduleList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showWebsiteView(String url) {
        WebsiteActivity.activityStart(getContext(), url);
    }

    /**
     * Decides how a module opens: a schema containing "lms" goes to the external app, probed by
     * packagename, and anything else opens the module URL in a web view.
     */
    private void doStartApplicationWithSchema(String packagename, Module module) {
        // Reset so that a cancel from an earlier download does not abort this one.
        flag = true;
        if (module.getSchema().indexOf("lms")!=-1) {
            PackageInfo packageInfo = null;
            try {
                // getPackageInfo throws NameNotFoundException when the app is not installed, which
                // leaves packageInfo null and takes the download branch.
                packageInfo = getContext().getPackageManager().getPackageInfo(packagename, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageInfo == null) {
                Call<ResponseBody> call = RetrofitUtils.createService(ResourceApiService.class).downloadApkResource("LMS","lastest");
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View dialogView = layoutInflater.inflate(R.layout.my_progressbar, null);
                // Progress dialog with a determinate 0–100 bar; it cannot be cancelled with the
                // back key, so only its cancel button or the download code closes it.
                final Dialog dialog = new Dialog(getContext(), R.style.dialog);
                dialog.setContentView(dialogView);
                TextView title = dialogView.findViewById(R.id.title);
                TextView verion = dialogView.findViewById(R.id.verion);
                title.setVisibility(View.VISIBLE);
                verion.setVisibility(View.VISIBLE);
                final ProgressBar progressBar = dialog.findViewById(R.id.progressBar1);
                progressBar.setMax(100); // 最大值
                progressBar.incrementProgressBy(0);
                progressBar.setIndeterminate(false); // 显示确定的进度
                dialog.setCancelable(false); // true 表示可以通过手机返回按钮取消对话框
                dialog.show();
                // Handles worker messages on this thread's looper. Progress 100 dismisses the
                // dialog, while the failure code only shows a toast.
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case DOWNLOAD_MESSAGE_CODE:
                                // obj is a Long built in downloadversion, so it is parsed from its
                                // string form.
                                int progress = Integer.parseInt(msg.obj.toString());
                                progressBar.setProgress(progress);
                                if (progress == 100) {
                                    dialog.dismiss();
                                }
                                break;
                            case DOWNLOAD_MESSAGE_FAIL_CODE:
                                Toast.makeText(getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                                break;
                        }
                    }
                };
                // The network calls are synchronous, so they run on a new thread. The first
                // request only checks whether the server returns a body. With no body, the dialog
                // closes and a hint is posted; otherwise the body is closed and downloadversion
                // issues a second request to stream the file.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ResponseBody body = call.execute().body();
                            if (body == null){
                                dialog.dismiss();
                                mHandler.post(() -> showMessage("请到安卓应用商店下载向日葵课堂应用"));
                                return;
                            }else {
                                body.close();
                            }

                        } catch (IOException e) {
                            // An I/O failure on this probe still falls through to downloadversion,
                            // which repeats the request.
                            e.printStackTrace();
                        }
                        downloadversion(module, dialog);
                    }
                }).start();
                //取消按钮
                Button btndialogCancel = dialogView.findViewById(R.id.cancel_button);
                // Cancelling only clears flag; the worker notices after its next chunk, deletes
                // the partial file and skips the install.
                btndialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Toast.makeText(getContext(), "下载失败", Toast.LENGTH_SHORT).show();
                        flag = false;

                    }
                });

            } else {
                openApp(module);
            }
        } else {
            showWebsiteView(module.getUrl());

        }
    }

    public void openApp(Module module) {
        String a = module.getUrl();
        if (a.endsWith("/")) {
            a = a.substring(0, a.length() - 1);
        }
        Log.d(TAG, "lms://login?serverName=" + WebLibApplication.getMyApplication().getCurrentServer().getServerName() + "&username=" + LoginActivity.aesId + "&password=***" + "&serverUrl=" + a);
        try {
            startActivity(new Intent("android.intent.action.VIEW", Uri.parse("lms://login?serverName=" + WebLibApplication.getMyApplication().getCurrentServer().getServerName() + "&username=" + LoginActivity.aesId + "&password=" + LoginActivity.aesPass + "&serverUrl=" + a)).setPackage(APP_PACKAGE_NAME));
        } catch (Exception e) {
            // If no activity handles the intent, startActivity throws and a fixed login page opens
            // in the web view instead.
            showWebsiteView("http://lms.example/#/login");
        }
    }

    /**
     * Runs on the worker thread. It streams the APK to external storage in 8 KB chunks, posts
     * progress as it goes, and opens the installer unless flag was cleared.
     */
    private void downloadversion(Module module,Dialog dialog) {
        // Bytes written so far; because it starts at 0, it also serves as the empty-length test
        // below.
        long currentTotalLength = 0;
        Call<ResponseBody> callToDownload = RetrofitUtils.createService(ResourceApiService.class).downloadApkResource("LMS","lastest");
        ResponseBody body = null;
        InputStream are = null;
        FileOutputStream fos = null;
        // Any earlier copy is deleted first because the stream below opens in append mode; without
        // this, a new download would be added after the old bytes.
        File file = new File(Environment.getExternalStorageDirectory() + "/", "LMSlastest" + ".apk");
        if (file.exists()) {
            file.delete();
        }
        try {
            //同步请求
            body = callToDownload.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (body!=null){
            long totalLength = body.contentLength();
            // A content length of 0 means there is nothing to fetch, so the dialog closes and the
            // method stops. An unknown length of -1 passes this test.
            if (totalLength==currentTotalLength){
                mHandler.post(() -> Toast.makeText(getContext(), "文件不存在", Toast.LENGTH_SHORT).show());
                dialog.dismiss();
                body.close();
                return;
            }
            are = body.byteStream();
            try {
                //true：如果文件已存在，在文件末尾追加新数据
                //false：如果文件已存在，则清空并从头开始写入数据
                fos = new FileOutputStream(file, true);
                byte[] bys = new byte[1024*8];
                int len = 0;
                Message message;
                while ((len = are.read(bys)) != -1) {
                    currentTotalLength += len;
                    fos.write(bys, 0, len);
                    // Checked after each chunk is written, so a cancel still writes one more chunk
                    // before the partial file is deleted.
                    if (flag == false) {
                        notifyDownloadFailed(file);
                        body.close();
                        fos.close();
                        break;
                    } else {
                        message = Message.obtain();
                        // Percentage by integer division: 8192 of 204800 bytes gives 819200 /
                        // 204800 = 4. With an unknown length it stays 0, and the dialog closes
                        // only at the end.
                        message.obj = totalLength > 0 ? (currentTotalLength * 100L) / totalLength : 0;
                        message.what = DOWNLOAD_MESSAGE_CODE;
                        mHandler.sendMessage(message);
                    }

                }

            } catch (FileNotFoundException e) {
                notifyDownloadFailed(file);
                e.printStackTrace();
                body.close();
            } catch (IOException e) {
                notifyDownloadFailed(file);
                body.close();
                e.printStackTrace();
            }
            body.close();
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // flag is still true only if nothing cancelled or failed, so the installer opens only
            // for a complete file.
            if (flag ==true){
                dialog.dismiss();
                openfile(file);
            }

        }else {
            // No body came back on the second request, so flag is cleared, the dialog is closed
            // and the store hint is shown on the handler's thread.
            flag = false;
            dialog.dismiss();
            if (body != null) {
                body.close();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            mHandler.post(() -> Toast.makeText(getContext(), "请到安卓应用商店下载向日葵课堂应用", Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * 通知下载失败并删除未完成的文件
     */
    private void notifyDownloadFailed(File file) {
        // Clearing flag first makes the tail of downloadversion skip the install.
        flag = false;
        Message messageFail = Message.obtain();
        messageFail.what = DOWNLOAD_MESSAGE_FAIL_CODE;
        mHandler.sendMessage(messageFail);
        file.delete();
    }

    /**
     * Hands the APK to the system installer; FLAG_ACTIVITY_NEW_TASK starts it in a new task.
     */
    public void openfile(File file){
        // The FileProvider authority is built from the package name; getUriForFile fails unless a
        // provider with this authority, and a path covering the file, is configured.
        String providerPath = getContext().getPackageName() + ".fileprovider";
        Log.d(TAG,"文件路径："+file.toString());
        Uri apkUri = FileProvider.getUriForFile(getContext(), providerPath, file);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            install.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
        }
        startActivity(install);
    }
}
