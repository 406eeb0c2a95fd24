/*
 * Runs the sign-in screen. It gathers account, password and chosen server, then hands them to one
 * of two presenters, LoginPresenter or weiServicePressenter, which report back through the
 * ILoginView methods below. The server choice comes back from ChooseServerActivity through
 * onActivityResult and is kept in public static fields that the sign-in steps read. A per-server
 * "remember password" flag list is kept as JSON in the "info" preferences and reapplied to the
 * checkbox whenever the shown server name matches an entry. onResume calls the presenter's start
 * on every return to the screen, and a fingerprint success replays a tap on the sign-in button.
 */
package com.lorbero.weblib.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.GlobalApiService;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.response.global.GetSystemVersionResponse;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.chooseserver.ChooseServerActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.plugin.website.WebsiteActivity;
import com.lorbero.weblib.utils.FingerPrintUtil;
import com.lorbero.weblib.utils.JsonUtil;
import com.lorbero.weblib.utils.PathUtil;
import com.lorbero.weblib.utils.RetrofitUtils;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.dialog.FingerPrintDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录页
 * 实现LoginContract中的ILoginView接口，用于接收ILoginPresenter发送的消息
 */
public class LoginActivity extends AppCompatActivity implements LoginContract.ILoginView {

    /**
     * Request code for ChooseServerActivity; onActivityResult reads the returned url and name only
     * when the code matches.
     */
    public static final int REQUEST_SERVER = 1;

    /**
     * Remember-password checkbox. Its state is stored per server name on each online sign-in tap
     * and restored from that stored list.
     */
    CheckBox isSaveAccount;
    @BindView(R.id.login_tv_server)
    TextView tv_server;//这个改为按钮了

    EditText edit_account, edit_password;

    /**
     * Replaced in onActivityResult and on each sign-in tap, so earlier presenter instances are
     * dropped.
     */
    LoginPresenter mLoginPresenter;

    /**
     * Created only on a sign-in tap, so it is null before the first one. It handles servers whose
     * version starts with 5, 7, 8 or 9.
     */
    weiServicePressenter mServicePressenter;

    /**
     * Version handed to the offline sign-in. Nothing in this class assigns it, so it keeps its
     * initial value unless it is set from outside.
     */
    public static int systemVersion = 0;

    public static boolean saved = false;

    private ProgressDialog progressDialog;

    /**
     * Account and password as last read from the fields or set by the presenter. They are static,
     * so they outlive this activity instance.
     */
    public static String aesId;

    public static String aesPass;

    /**
     * Selected server, static so it survives recreation of the activity. A null URL blocks sign-in
     * with a prompt.
     */
    public static String mSelectedServerUrl = null;
    public static String mSelectedServerName = null;

    public static int d = 0;

    private static final String TAG = "LoginActivity";

    public String aa = null;

    /**
     * A ticked box means offline: isNetworking() returns this box's state, and the application
     * flag is set to its inverse.
     */
    @BindView(R.id.login_cb_offline)
    CheckBox isNetworking;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Holds one JudgeSave per online sign-in tap, with the server name and remember flag. It is
     * loaded from and written back to the "info" preferences.
     */
    private List<JudgeSave> serverinfo = new ArrayList<>();
    private CompareTime compareTime;

    /**
     * Built lazily on first show and reused afterwards.
     */
    private FingerPrintDialog dialog;


    /**
     * 供外部调用的简单跳转函数
     *
     * @param context
     */
    public static void activityStartByLogout(Context context) {
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so the login screen becomes
        // its only entry. The isLogout extra is read back in onResume.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isLogout", true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // ButterKnife fills tv_server and isNetworking here. The lines below need it first.
        ButterKnife.bind(this);

        Log.d(TAG, "重新执行");

        // 用StrictMode在非主线程中访问主线程
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        PathUtil.verifyStoragePermissions(this);//这里的判断再考虑一下
        // Each creation starts in online mode; only toggling the offline checkbox changes this
        // later.
        WebLibApplication.getMyApplication().setNetworking(true);

        progressDialog = new ProgressDialog(this);
        // Must exist before onResume, which calls start on it.
        mLoginPresenter = new LoginPresenter(this, this);
        // Once per opening of the login screen: onResume would ask again after a declined install.
        mLoginPresenter.getApkNewVersion();

        final LoginActivity activity = this;

        Button SignInButton = findViewById(R.id.login_btn_login);
        edit_account = findViewById(R.id.login_edt_account);
        edit_password = findViewById(R.id.et_password);
        isSaveAccount = findViewById(R.id.login_cb_rempwd);
        Button secret = findViewById(R.id.secret);
        Button agreement = findViewById(R.id.service_agreement);

        preferences = getSharedPreferences("info", Context.MODE_PRIVATE);
        // A null result from JsonUtil becomes an empty list, so the loop and the later add calls
        // still work.
        serverinfo = JsonUtil.getServerSaveInfo(preferences);
        if (serverinfo == null) {
            serverinfo = new ArrayList<JudgeSave>();
        }
        isSaveAccount.setChecked(false);
        int k = 0;
        // The last matching entry wins. With entries (A,true) then (A,false) and label A, the box
        // ends unchecked. An empty server label skips every entry, and an exception is swallowed
        // for that entry only.
        for (int i = 0; i < serverinfo.size(); i++) {
            servername = serverinfo.get(i).getServername();
            Log.d(TAG, "输出服务器名称：" + servername);
            try {
                if (tv_server.getText().equals("")) {

                } else {
                    if (servername.equals(tv_server.getText())){
                        k++;
                        Log.d(TAG, "服务器：" + servername + "是否记住密码：" + serverinfo.get(i).isSaved());
                        isSaveAccount.setChecked(serverinfo.get(i).isSaved());
                    }
                }
            } catch (Exception e) {

            }
        }
        // No entry matched the shown server name, so the box falls back to unchecked.
        if (k == 0) {
            isSaveAccount.setChecked(false);
        }

        secret.setOnClickListener(view -> {
            WebsiteActivity.activityStart(activity.getBaseContext(), "http://library.example/pages/c/service.html");
        });
        agreement.setOnClickListener(v -> {
            WebsiteActivity.activityStart(activity.getBaseContext(), "http://library.example/pages/c/legal.html");
        });
        //这是登陆的判断
        SignInButton.setOnClickListener(view -> {
            aesId = activity.edit_account.getText().toString();
            aesPass = activity.edit_password.getText().toString();
            // Both fields must be filled and a server chosen before any network call is made.
            if (aesId.equals("") || aesPass.equals("")) {
                activity.showToast("请输入账号或者密码");
                return;
            }

            if (mSelectedServerUrl == null) {
                activity.showToast("请选择服务器");
                return;
            }

            Log.d("选择服务器：", "assId:" + aesId + "mSelectedServerUrl:" + mSelectedServerUrl + "servername" + mSelectedServerName);

            activity.mLoginPresenter = new LoginPresenter(activity, activity);
            activity.mServicePressenter = new weiServicePressenter(activity, activity);
            // Offline the server is not asked for its version; the presenter signs in locally.
            if (activity.isNetworking()) {
                activity.mLoginPresenter.login(systemVersion, aesId, aesPass, mSelectedServerUrl, mSelectedServerName);
                return;
            }

            // Online path: the server's version is fetched first, and the presenter is picked from
            // it.
            final GlobalApiService globalApiService = RetrofitUtils.createService(GlobalApiService.class, mSelectedServerUrl, activity.getBaseContext());
            globalApiService.getSystemVersion().enqueue(new Callback<GetSystemVersionResponse>() {
                @Override
                public void onResponse(Call<GetSystemVersionResponse> call, Response<GetSystemVersionResponse> response) {
                    // A response without a body does nothing: there is no sign-in and no message.
                    if (response.body() != null) {
                        Log.d(TAG, "获取服务器版本成功");
                        GetSystemVersionResponse getSystemVersionResponse = response.body();
                        String version = getSystemVersionResponse.getSystemVersion();
                        Log.d(TAG, "服务器版本是：" + version);
                        // Only the first character counts: "5.2" gives 5 and "10.1" gives 1. An
                        // empty version or a non-digit first character gives 0.
                        int firstLetter = 0;
                        if (!version.isEmpty() && Character.isDigit(version.charAt(0))) {
                            String first = String.valueOf(version.substring(0, 1));
                            firstLetter = Integer.parseInt(first);
                        }
                        Log.d(TAG, "值为：" + firstLetter);
                        // Examples: "5.2" gives 5, which goes to weiServicePressenter. "6.0" gives
                        // 6 and "4.1" gives 4, which go to LoginPresenter. "10.1" gives 1, which
                        // also goes to LoginPresenter.
                        if (firstLetter >= 5 && firstLetter != 6) {
                            activity.mServicePressenter.login(firstLetter, aesId, aesPass, mSelectedServerUrl, mSelectedServerName);
                        } else {
                            activity.mLoginPresenter.login(firstLetter, aesId, aesPass, mSelectedServerUrl, mSelectedServerName);
                        }
                    }
                }

                @Override
                public void onFailure(Call<GetSystemVersionResponse> call, Throwable t) {
                    // This toast is the only reaction to a failed request; the remember flag below
                    // is still recorded.
                    Toast.makeText(activity, "获取服务器版本失败",Toast.LENGTH_SHORT).show();
                }
            });

            // Runs right after the request is queued and before any reply, so the flag is stored
            // whether or not sign-in later succeeds. Each tap appends a new entry, and the whole
            // list is rewritten under "servertt".
            activity.editor = preferences.edit();
            JudgeSave judge = new JudgeSave();
            judge.setSaved(isSaveAccount.isChecked());
            judge.setServername(mSelectedServerName);
            serverinfo.add(judge);

            String judgestring = JsonUtil.putJudgeList(preferences, serverinfo);
            editor.putString("servertt", judgestring);
            editor.commit();

        });


        /**
         * 实现离线功能
         */
        isNetworking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A ticked offline box turns networking off; unticking turns it on again.
                WebLibApplication.getMyApplication().setNetworking(!isChecked);
            }
        });

        // Opening the chooser clears the remember box until a matching stored flag is applied
        // again.
        tv_server.setOnClickListener(v -> {/*选择服务器*/

            Intent intent = new Intent(activity, ChooseServerActivity.class);
            isSaveAccount.setChecked(false);
            activity.startActivityForResult(intent, REQUEST_SERVER);

            //向数据库模块发送根据服务器名称查询账号密码
            activity.mLoginPresenter.getDbAccount(new LoginContract.ILoginModel.getAccountCallback() {
                @Override
                public void onGetAccount(String account, String password,ServerInfo curServerInfo) {
                    edit_account.setText(account);
                    edit_password.setText(password);
                }

                @Override
                public void onFailed() {
                    edit_account.setText("");
                    edit_password.setText("");
                }
            });

        });
        // Seeds the static credentials from whatever the fields hold at creation.
        aesId = edit_account.getText().toString();
        aesPass = edit_password.getText().toString();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as backing out of the chooser, leaves the selected server
        // unchanged and only replaces the presenter.
        if (resultCode == RESULT_OK) {//RESULT_OK[Activity类中常量字段]
            if (requestCode == REQUEST_SERVER) {
                String url = data.getStringExtra("url");
                String name = data.getStringExtra("name");
                tv_server.setText(name);
                // An empty URL only triggers a warning and is still stored. The sign-in tap checks
                // the URL for null, not for emptiness.
                if (url.equals("")) {
                    this.showToast("请选择服务器");
                }
                mSelectedServerUrl = url;
                mSelectedServerName = name;
                Log.d("选择服务器：", "url:" + url + ",name:" + name);

                mLoginPresenter = new LoginPresenter(LoginActivity.this, LoginActivity.this);

                /*把用户选择的服务器信息放到数据库里面 */
                mLoginPresenter.updateServerInfo(name, "");
                mLoginPresenter.initEdit();
            }
        }else{
            mLoginPresenter = new LoginPresenter(LoginActivity.this, LoginActivity.this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Code 1 expects 0 (PERMISSION_GRANTED) in the first three slots. An empty result or
            // any denial sends the task to the background instead of closing it.
            if (grantResults.length <= 0 || grantResults[0] != 0 || grantResults[1] != 0 || grantResults[2] != 0) {
                moveTaskToBack(true);//todo 完成手机端扩张存储权限的使用
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Storage permission is checked again whenever the activity returns from being stopped.
        PathUtil.verifyStoragePermissions(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在这进行了活动启动的判断，主要判断是从哪里启动的，因为所有活动启动登陆页都要执行这里
        mLoginPresenter.start(getIntent().getBooleanExtra("isLogout", false));
    }

    @Override
    public void showSavedAccount(String account, String password) {
        // Updates both the static credentials and the visible fields.
        aesId = account;
        aesPass = password;
        edit_account.setText(account);
        edit_password.setText(password);
    }

    /**
     * Scratch variable shared by the two matching loops.
     */
    private String servername;

    @Override
    public void setSavedAccount(String account, String password, String serverName, String serverUrl) {
        aesId = account;
        aesPass = password;
        mSelectedServerName = serverName;
        mSelectedServerUrl = serverUrl;

        edit_account.setText(account);
        edit_password.setText(password);
        // Fills the server label only when it is empty, so a name shown earlier is kept.
        if (tv_server.getText().length() == 0) {

            tv_server.setText(serverName);
        }

        preferences = getSharedPreferences("info", Context.MODE_PRIVATE);
        serverinfo = JsonUtil.getServerSaveInfo(preferences);
        if (serverinfo == null) {
            serverinfo = new ArrayList<JudgeSave>();
        }
        //解析判断的xml函数
        int k = 0;
        // Same matching as in onCreate, now against the label that may have just been set. The
        // last match wins, and no match unchecks the box.
        for (int i = 0; i < serverinfo.size(); i++) {
            servername = serverinfo.get(i).getServername();
            Log.d(TAG, "输出服务器名称：" + servername);
            try {
                if (tv_server.getText().equals("")) {

                } else {
                    if (servername.equals(tv_server.getText())) {
                        k++;
                        Log.d(TAG, "服务器：" + servername + "是否记住密码：" + serverinfo.get(i).isSaved());
                        isSaveAccount.setChecked(serverinfo.get(i).isSaved());
                    }
                }
            } catch (Exception e) {

            }
        }
        if (k == 0) {
            isSaveAccount.setChecked(false);
        }
    }

    @Override
    protected void onPause() {
        // Closes the progress dialog so it is not left showing while the screen is paused.
        progressDialog.dismiss();
        super.onPause();
    }

    @Override
    public void gotoMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing means Back in MainActivity does not return here.
        this.finish();
    }

    @Override
    public void showToast(String text) {
        ToastUtil.show(this, text);
    }

    @Override
    public void showLoadingDialog(String text) {
        // The text argument is not used; the title and message are fixed.
        progressDialog.setTitle("登录中");
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    @Override
    public void dismissDialog() {
        progressDialog.dismiss();
    }

    @Override
    public void openfile(File file) {
        // The authority must match the FileProvider declared under this package name.
        String authority = getApplicationContext().getPackageName() + ".fileprovider";
        Uri apkUri = FileProvider.getUriForFile(getBaseContext(), authority, file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // On API 24 and above the installer gets a content URI with a read grant. Older versions
        // receive a plain file URI instead.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    @Override
    public boolean isSaveAccount() {
        return isSaveAccount.isChecked();
    }

    @Override
    public boolean isNetworking() {
        // Returns the offline checkbox state, so true means offline. The sign-in tap reads this to
        // skip the version request.
        return isNetworking.isChecked();
    }

    @Override
    public void callFingerPrint() {
        // Closes the progress dialog before the fingerprint prompt appears.
        dismissDialog();
        FingerPrintUtil.callFingerPrint(new FingerPrintUtil.OnCallBackListener() {
            @Override
            public void onSupportFailed() {
                showToast("当前设备不支持指纹");
            }

            @Override
            public void onInsecurity() {
                showToast("当前设备未处于安全保护中");
            }

            @Override
            public void onEnrollFailed() {
                showToast("请到设置中设置指纹");
            }

            @Override
            public void onAuthenticationStart() {
                // The dialog is shown when scanning starts. Errors and success close it, while a
                // failed match or help message only shows a toast and leaves it open.
                showFingerPrintDialog();
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                dismissFingerPrintDialog();
                showToast(errString.toString());
            }

            @Override
            public void onAuthenticationFailed() {
                showToast("指纹识别不通过，请重试");
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                showToast(helpString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                dismissFingerPrintDialog();
                // Signs in as the login button does: the server's version picks the presenter.
                findViewById(R.id.login_btn_login).performClick();
            }
        }, this);
    }

    /**
     * Because creation is lazy, the listener, size and divider styling are applied only once.
     */
    private void showFingerPrintDialog() {
        final LoginActivity activity = this;
        if (dialog == null) {
            dialog = new FingerPrintDialog(this);
            // Fixed size in pixels: 800 wide, 700 high.
            dialog.getWindow().setLayout(800, 700);
            dialog.setOnNegativeListener((v) -> {
                // The negative button cancels scanning through FingerPrintUtil and closes the
                // progress dialog.
                FingerPrintUtil.cancel();
                activity.dismissDialog();
            });
            // Neither Back nor an outside touch closes it; only the negative button or the
            // callbacks that dismiss it end it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            try {
                // Looks up the platform title divider by name. If it is absent, the lookup yields
                // 0 and findViewById finds nothing, and the resulting exception is caught and only
                // logged.
                int dividerID = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerID);
                divider.setBackgroundColor(Color.TRANSPARENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog.show();
    }

    private void dismissFingerPrintDialog() {
        // Does nothing when the dialog was never created or is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
