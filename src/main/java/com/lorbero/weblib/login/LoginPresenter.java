/*
 * Drives the login screen. start() fills the form from the stored account. login() checks the
 * input, then either checks the stored password offline or runs a chain of callbacks:
 * authenticate, select the first member, fetch the status, look up the server's ims address. The
 * chain ends in onLoginSuccess, which saves the account, sets the current user and opens the main
 * screen. loginStatus is shared between the status callback and onLoginSuccess, so onLoginSuccess
 * relies on the status having been parsed first. getApkNewVersion runs apart from login and
 * downloads a newer apk on its own thread.
 */
package com.lorbero.weblib.login;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lorbero.weblib.BuildConfig;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ResourceApiService;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.bean.response.LoginAuthResponse;
import com.lorbero.weblib.bean.response.SelectMemberResponse;
import com.lorbero.weblib.data.ApkVersion;
import com.lorbero.weblib.data.WebLibStatus;
import com.lorbero.weblib.data.global.Service;
import com.lorbero.weblib.data.global.source.CachedGlobalDataSource;
import com.lorbero.weblib.data.global.source.GlobalDataRepository;
import com.lorbero.weblib.data.global.source.GlobalRemoteDataRepository;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.utils.RetrofitUtils;
import com.lorbero.weblib.utils.SpUtil;
import com.lorbero.weblib.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录页的 presenter：系统版本 5 以下（以及 6）的服务器用 cookie 会话登录。
 * 负责自动填充保存的账号、指纹登录的入口、登录流程、登录成功后的保存，以及 apk 版本检查。
 */
public class LoginPresenter implements LoginContract.ILoginPresenter {
    private static final String TAG = "LoginPresenter";

    /**
     * Set once a login in this process has succeeded.
     */
    public static boolean isSuccess = false;

    private Context mContext;
    private LoginContract.ILoginView mView;
    private LoginContract.ILoginModel mModel = new LoginModel();
    /**
     * Filled by the status answer and read again in onLoginSuccess.
     */
    private WebLibStatus loginStatus = new WebLibStatus();
    /**
     * Kept from start(boolean) so the account callback in initEdit, which may run later, can still
     * read it.
     */
    private boolean mIsLogout = false;

    public LoginPresenter(Context context, LoginContract.ILoginView view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void start() {
        // The plain start counts as a normal entry rather than one after a logout, so the
        // fingerprint prompt may appear.
        start(false);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void start(boolean isLogout) {
        // Must be set before initEdit below, whose callback reads it.
        mIsLogout = isLogout;
        mModel.getServerInfoList();
        initEdit();    //初次进入时，显示保存过的上次登录的用户信息
    }

    @Override
    public void getDbAccount(LoginContract.ILoginModel.getAccountCallback callback) {
        mModel.getdbAccount(callback);
    }

    @Override
    public void login(int version, String account, String password, String serverUrl, String serverName) {
        // Stored before any check, so it changes even when the login is then refused for empty
        // input.
        LoginActivity.systemVersion = version;

        // Checks run in the order server, account, password; only the first missing one is
        // reported.
        if (StringUtil.isEmpty(serverUrl)) {
            mView.showToast("需要选择登录的服务器");
            return;
        }
        if (StringUtil.isEmpty(account)) {
            mView.showToast("账号不可以为空");
            return;
        }
        if (StringUtil.isEmpty(password)) {
            mView.showToast("密码不可以为空");
            return;
        }

        // The status callback reads the current server back to look up the ims address.
        WebLibApplication.getMyApplication().setCurrentServer(serverUrl, serverName);
        // When the view reports offline mode, no request is sent; the current server was already
        // set above so loginOffline can read its id.
        if (mView.isNetworking()) {
            loginOffline(account, password);
            return;
        }
        // The dialog is shown only on the online path; each end of the callback chain below closes
        // it again.
        mView.showLoadingDialog("登录中");

        mModel.login(account, password, mContext, new Callback<LoginAuthResponse>() {
            @Override
            public void onResponse(Call<LoginAuthResponse> call, Response<LoginAuthResponse> response) {
                LoginAuthResponse loginAuthResponse = response.body();
                // A non-200 code or an empty body fails before the subclass hook runs.
                if (response.code() != 200 || loginAuthResponse == null) {
                    loginFailed("登录失败，检查账号及网络");
                    return;
                }
                // Runs before the member check, so a subclass (weiServicePressenter keeps the
                // token) stores it even when the member list then turns out empty.
                onAuthenticated(loginAuthResponse);
                // 获取账号信息，只用第一个成员
                List<LoginAuthResponse.MembersEntity> members = loginAuthResponse.getMembers();
                if (members == null || members.size() == 0) {
                    loginFailed("登录失败，检查账号及网络");
                    return;
                }
                // The first member's id goes on to getStatus and from there to onLoginSuccess and
                // the stored account.
                final int memberId = members.get(0).getId();
                mModel.selectMember(Integer.toString(memberId), new Callback<SelectMemberResponse>() {
                    @Override
                    public void onResponse(Call<SelectMemberResponse> call, Response<SelectMemberResponse> response) {
                        // The select-member answer is not inspected: any response, even an error
                        // code, moves on to the status request.
                        getStatus(account, password, memberId);
                    }

                    @Override
                    public void onFailure(Call<SelectMemberResponse> call, Throwable t) {
                        loginFailed("登录失败");
                    }
                });
            }

            @Override
            public void onFailure(Call<LoginAuthResponse> call, Throwable t) {
                loginFailed("登录失败");
            }
        });
    }

    /**
     * Called with the authenticate answer before the member is selected.
     */
    protected void onAuthenticated(LoginAuthResponse response) {
    }

    private void getStatus(String account, String password, int memberId) {
        mModel.getStatus(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For an error response body() is null; the NullPointerException that follows
                    // is caught with the read and parse errors. Example: a body of "{\r\n...}"
                    // reaches parseJSON as "{...}".
                    String result = response.body().string().replaceAll("\r\n", "");
                    // The parsed status stays in the field because onLoginSuccess reads it again
                    // for insertAccount.
                    loginStatus.parseJSON(result);
                } catch (IOException | JSONException | NullPointerException e) {
                    e.printStackTrace();
                    loginFailed("未获取到状态");
                    return;
                }
                // Only the status "login" counts as success.
                if (!"login".equals(loginStatus.getStatus())) {
                    loginFailed("登录失败，检查账号及网络");
                    return;
                }
                // 主要是得到 ims 地址
                GlobalDataRepository.getInstance(GlobalRemoteDataRepository.getInstance()).getService(WebLibApplication.getMyApplication().getCurrentServer(), new CachedGlobalDataSource.GetServiceCallback() {
                    @Override
                    public void onLoaded(Service service) {
                        // getIms() may be empty; onLoginSuccess then turns instant messaging off
                        // instead of failing.
                        onLoginSuccess(account, password, loginStatus.getPicUrl(), memberId, service.getIms());
                    }

                    @Override
                    public void onFailed(String message) {
                        // This path does not go through loginFailed; login stops here even though
                        // authentication and status succeeded.
                        mView.dismissDialog();
                        mView.showToast("提示切换到离线模式");
                        mView.showToast("获取ims地址失败");
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loginFailed("未获取到状态");
            }
        });
    }

    /**
     * 离线登录：不访问服务器，用本机保存过的该账号进入主界面；没有 ims，即时通讯关闭。
     * 只认本机为该账号保存的密码（勾选记住密码时保存），其他密码或未保存密码都不能登录。
     */
    private void loginOffline(String account, String password) {
        // An account saved without "remember password" has an empty stored password, and login()
        // has already refused an empty typed one, so such an account can never log in offline.
        User loginUser = mModel.getLoginUser(account, WebLibApplication.getMyApplication().getCurrentServer().get_id());
        if (loginUser == null || !password.equals(loginUser.getPassword())) {
            loginFailed("登录失败，检查账号及网络");
            return;
        }
        // No ims address is known offline, so IM stays off; isSuccess is not set on this path.
        MainActivity.IS_IM_ENABLED = false;
        WebLibApplication.getMyApplication().setCurrentUser(loginUser);
        mView.gotoMain();
    }

    private void loginFailed(String message) {
        mView.dismissDialog();
        mView.showToast(message);
    }

    @Override
    public void updateServerInfo(String serverName, String accountStr) {
        // Every stored server's selected flag is rewritten, then the whole list is written back in
        // one updateInTx transaction.
        List<ServerInfo> serverInfos = mModel.getServerInfoList();
        // Only servers named serverName end up selected; an empty account keeps the saved one.
        for (ServerInfo server : serverInfos) {
            server.setIsSelected(false);
            if (server.getServerName().equals(serverName)) {
                server.setIsSelected(true);
                if (!accountStr.isEmpty())
                    server.setSavedAccount(accountStr);
            }
        }
        WebLibApplication.getMyApplication().getDaoSession().getServerInfoDao().updateInTx(serverInfos);
    }

    /**
     * 登录成功后要保存一些信息，在首页显示
     */
    @Override
    public void onLoginSuccess(String accountStr, String passwordStr, String iconPath, int memberId, String ims) {
        // The current server was set in login() before the requests started.
        ServerInfo server = WebLibApplication.getMyApplication().getCurrentServer();
        updateServerInfo(server.getServerName(), accountStr);
        //不保存密码时，只保存用户名及服务器地址
        mModel.insertAccount((int) server.get_id(), accountStr, mView.isSaveAccount() ? passwordStr : "", -1, memberId, loginStatus, iconPath);

        // 根据之前账号登录的用户，设置当前登录的用户
        User loginUser = mModel.getLoginUser(accountStr, server.get_id());
        // A missing user ends the login here, but the server flags and account written above stay
        // saved.
        if (loginUser == null) {
            loginFailed("获取登录用户信息失败");
            return;
        }

        if (StringUtil.isEmpty(ims)) {
            MainActivity.IS_IM_ENABLED = false;
        } else {
            MainActivity.IS_IM_ENABLED = true;
            // 将 xmpp 服务器地址保存起来；ims 形如 "host:port" 再加一个结尾字符，与 LoginAgain 相同
            String[] imsUrl = ims.split(":");
            // Example: ims "abc:5222/" splits into "abc" and "5222/"; dropping the last character
            // leaves port 5222.
            WebLibApplication.getMyApplication().setXMPPServerInfo(imsUrl[0],
                    Integer.parseInt(imsUrl[1].substring(0, imsUrl[1].length() - 1)));
        }

        // The typed password goes to setXMPPLoginInfo below even when the stored account received
        // an empty one.
        WebLibApplication.getMyApplication().setCurrentUser(loginUser);
        //单独保存 xmpp 连接账号信息，方便使用
        WebLibApplication.getMyApplication().setXMPPLoginInfo(accountStr, passwordStr);
        //保存当前服务器账号
        WebLibApplication.getMyApplication().setCurrentServerAccount(accountStr);
        // Static, so it stays true for the rest of the process; this class never clears it.
        isSuccess = true;
        mView.dismissDialog();
        mView.gotoMain();
    }

    /**
     * 从数据库里获得已经存储过的账号密码，进行自动填充
     */
    @Override
    public void initEdit() {
        // Clears the fields first, so the form stays empty when no stored account exists (onFailed
        // does nothing).
        mView.showSavedAccount("", "");
        mModel.getdbAccount(new LoginContract.ILoginModel.getAccountCallback() {
            @Override
            public void onGetAccount(String account, String password, ServerInfo serverInfo) {
                // Making the stored server current lets getApkNewVersion find a server URL before
                // any login.
                WebLibApplication.getMyApplication().setServerInfo(serverInfo);
                mView.setSavedAccount(account, password, serverInfo.getServerName(), serverInfo.getServerURL());
                // No fingerprint prompt right after a logout or when the setting is off.
                if (!mIsLogout && SpUtil.getInstance().getBooleanValue("mIsIdentifyOn"))
                    mView.callFingerPrint();
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * Asks the current server (before any login: the one last selected) for the newest apk; a
     * newer one is downloaded and handed to the view to install. Does nothing without a server.
     */
    @Override
    public void getApkNewVersion() {
        // The URL check is repeated each pass, so a selected server is taken only while there is
        // still no current URL.
        for (ServerInfo server : mModel.getServerInfoList()) {
            if (server.getIsSelected() && StringUtil.isEmpty(WebLibApplication.getMyApplication().getCurrentServer().getServerURL()))
                WebLibApplication.getMyApplication().setServerInfo(server);
        }
        // Still no URL after the loop: no request is made.
        if (StringUtil.isEmpty(WebLibApplication.getMyApplication().getCurrentServer().getServerURL())) return;
        mModel.getApkNewVersion(mContext, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ApkVersion apkVersion = new ApkVersion();
                try {
                    // A null body raises NullPointerException, caught here; the check then ends
                    // with only a stack trace.
                    apkVersion.parseJSON(response.body().string());
                } catch (IOException | JSONException | NullPointerException e) {
                    e.printStackTrace();
                    return;
                }
                Log.d(TAG, "服务器apk版本：" + apkVersion.getApkCode());
                // Example: server code 12 against VERSION_CODE 11 starts a download; an equal or
                // lower code does nothing.
                if (apkVersion.getApkCode() > BuildConfig.VERSION_CODE) {
                    // downloadApk blocks on execute(), so it runs on a new thread rather than on
                    // the callback's thread.
                    new Thread(() -> downloadApk()).start();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.w(TAG, "获取apk版本失败", t);
            }
        });
    }

    /**
     * Runs off the main thread: writes the newest apk into the app's external files folder and
     * hands it to the view on the main thread.
     */
    private void downloadApk() {
        // The file name is fixed, and FileOutputStream truncates, so each download overwrites the
        // previous apk.
        File file = new File(mContext.getExternalFilesDir(null), "WebLiblastest.apk");
        Call<ResponseBody> call = RetrofitUtils.createService(ResourceApiService.class).downloadApkResource("WebLib", "lastest");
        try {
            // execute() blocks until the answer arrives; an empty body ends silently without
            // telling the view.
            ResponseBody body = call.execute().body();
            if (body == null) return;
            // try-with-resources closes both streams even when a read or write fails; that
            // IOException then reaches the catch below.
            try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file)) {
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                byte[] buffer = new byte[8 * 1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "下载apk失败", e);
            return;
        }
        // The view is handed the file only on the main looper, since this method runs on a worker
        // thread.
        new Handler(Looper.getMainLooper()).post(() -> mView.openfile(file));
    }
}
