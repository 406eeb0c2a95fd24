/*
 * Logs in again in the background after a session times out, with no login screen shown. The chain
 * runs login, then authentication, then member selection, then a status check, then the service
 * lookup, then onLoginSuccess. Each step starts only from the previous step's successful callback.
 * Any failure along the way shows a toast and stops the chain. The shared loginStatus is filled
 * from the status response and later stored with the account. onLoginSuccess writes the server
 * selection, the stored account, the current user and the XMPP settings.
 */
package com.lorbero.weblib.loginLMS;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.entity.ServerInfoDao;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.bean.response.LoginAuthResponse;
import com.lorbero.weblib.bean.response.SelectMemberResponse;
import com.lorbero.weblib.data.WebLibStatus;
import com.lorbero.weblib.data.global.Service;
import com.lorbero.weblib.data.global.source.CachedGlobalDataSource;
import com.lorbero.weblib.data.global.source.GlobalDataRepository;
import com.lorbero.weblib.data.global.source.GlobalRemoteDataRepository;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.LoginContract;
import com.lorbero.weblib.login.LoginModel;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.utils.LogUtil;
import com.lorbero.weblib.utils.SpUtil;
import com.lorbero.weblib.utils.StringUtil;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录超时后再次登录的 presenter ，主要是初始化自动登录，和登录成功后的操作
 *
 */
public class LoginAgain implements LoginContract.ILoginPresenter
{
    /**
     * Used for every toast, so it must be a context that can show toasts from the network
     * callbacks.
     */
    private Context mContext;
    // The re-login runs in the background, with no login screen: start and initEdit, which need
    // one, are not used here.
    private LoginContract.ILoginView loginActivity;
    private SharedPreferences sp;
    private String TAG = "LoginAgain";
    /**
     * Shared between the status callback, which fills it through parseJSON, and onLoginSuccess,
     * which stores it with the account. Overlapping logins on one instance would overwrite each
     * other's status.
     */
    private WebLibStatus loginStatus = new WebLibStatus();

    /**
     * Read only in initEdit, where a true value stops the fingerprint prompt after an explicit
     * logout.
     */
    private boolean mIsLogout = false;
    private LoginContract.ILoginModel mModel = new LoginModel();

    public LoginAgain(Context context)
    {
        mContext = context;
    }

    @Override
    public void start()
    {
        start(false);
    }
    @Override
    public void destroy(){
    }

    @Override
    public void start(boolean isLogout)
    {
        mIsLogout = isLogout;
        // The returned list is discarded here.
        mModel.getServerInfoList();
        initEdit();    //初次进入时，显示保存过的上次登录的用户信息
    }

    @Override
    public void getDbAccount(LoginContract.ILoginModel.getAccountCallback callback)
    {
        mModel.getdbAccount(callback);
    }

    @Override
    public void login(int version, String account, String password, String serverUrl,String serverName)
    {
        // The static version is set before the checks, so even a rejected attempt changes it.
        LoginActivity.systemVersion = version;

        // The checks run in order: server, then account, then password. Only the first empty field
        // gets a toast, and no request is sent.
        if (StringUtil.isEmpty(serverUrl))
        {
            Toast.makeText(mContext, "需要选择登录的服务器",0).show();
            return;
        }

        if (StringUtil.isEmpty(account))
        {
            Toast.makeText(mContext, "账号不可以为空",0).show();
            return;
        }
        if (StringUtil.isEmpty(password))
        {
            Toast.makeText(mContext, "密码不可以为空",0).show();
            return;
        }

        // The current server must be set before the model's login call and before onLoginSuccess,
        // which both read it from the application. Setting it later would log in to, or store data
        // for, the previously selected server.
        WebLibApplication.getMyApplication().setCurrentServer(serverUrl, serverName);

        mModel.login(account, password, mContext, new Callback<LoginAuthResponse>()
        {
            SelectMemberResponse selectMemberResponse;
            @Override
            public void onResponse(Call<LoginAuthResponse> call, Response<LoginAuthResponse> response)
            {
                LoginAuthResponse loginAuthResponse = response.body();
                // A non-200 code or an empty body ends the chain with a toast. The other requests
                // are never sent.
                if (response.code() != 200 || loginAuthResponse == null)
                {
                    LogUtil.Log(this, "auth失败");
                    Toast.makeText(mContext,"登录失败，检查账号及网络",0).show();
                    return;
                }
                else
                {
                    // 获取账号信息
                    List<LoginAuthResponse.MembersEntity> members = loginAuthResponse.getMembers();
                    // With no members the chain stops silently, with no toast.
                    if (members == null ||members.size() == 0)
                    {
                        return;
                    }
                    else
                    {
                        // Only the first member is used, whatever the number of members. Its id is
                        // captured for selectMember and later for onLoginSuccess.
                        final int memberId = members.get(0).getId();
                        mModel.selectMember(Integer.toString(memberId), new Callback<SelectMemberResponse>()
                        {
                            @Override
                            public void onResponse(Call<SelectMemberResponse> call, Response<SelectMemberResponse> response)
                            {
                                // The status request is sent whatever this body holds. A null body
                                // here does not stop the chain.
                                selectMemberResponse = response.body();

                                mModel.getStatus(new Callback<ResponseBody>()
                                {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                                    {
                                        try
                                        {
                                            // A null body throws NullPointerException here; the
                                            // catch below prints the stack trace and shows the
                                            // failure toast.
                                            String result = response.body().string().replaceAll("\r\n", "");
                                            loginStatus.parseJSON(result);

                                            // Only the exact status "login" continues. A null
                                            // status throws NullPointerException, which the catch
                                            // below turns into the failure toast.
                                            if (loginStatus.getStatus().equals("login"))
                                            {
                                                /**
                                                 * 主要是得到 ims 地址
                                                 */
                                                GlobalDataRepository.getInstance(GlobalRemoteDataRepository.getInstance()).getService(WebLibApplication.getMyApplication().getCurrentServer(), new CachedGlobalDataSource.GetServiceCallback()
                                                {
                                                    @Override
                                                    public void onLoaded(Service service)
                                                    {
                                                        onLoginSuccess(account, password, loginStatus.getPicUrl(), memberId,service.getIms());
                                                    }

                                                    @Override
                                                    public void onFailed(String message)
                                                    {
                                                        // Both toasts are shown and onLoginSuccess is not
                                                        // called, so nothing is stored for this login.
                                                        Toast.makeText(mContext,"提示切换到离线模式",0).show();
                                                        Toast.makeText(mContext,"获取ims地址失败",0).show();
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                Toast.makeText(mContext,"登录失败，检查账号及网络",0).show();
                                            }
                                        }
                                        catch (IOException | JSONException | NullPointerException e)
                                        {
                                            e.printStackTrace();
                                            Toast.makeText(mContext,"登录失败，检查账号及网络",0).show();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t)
                                    {
                                        Toast.makeText(mContext,"未获取到状态",0).show();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Call<SelectMemberResponse> call, Throwable t)
                            {
                                Toast.makeText(mContext,"登录失败",0).show();
                            }
                        });

                    }
                }
            }

            @Override
            public void onFailure(Call<LoginAuthResponse> call, Throwable t)
            {
                Toast.makeText(mContext,"登录失败",0).show();
            }
        });
    }

    @Override
    public void updateServerInfo(String serverName,String accountStr){
        ServerInfoDao dao = WebLibApplication.getMyApplication().getDaoSession().getServerInfoDao();
        List<ServerInfo> serverInfos = mModel.getServerInfoList();
        for (ServerInfo server : serverInfos) {
            server.setIsSelected(false);
            if (server.getServerName().equals(serverName)) {
                server.setIsSelected(true);
                if (!accountStr.isEmpty())
                    server.setSavedAccount(accountStr);
            }
        }
        // All flag changes are written in one transaction, so the stored list never has a
        // half-updated selection.
        dao.updateInTx(serverInfos);
    }


    /**
     * 登录成功后要保存一些信息，在首页显示
     */
    @Override
    public void onLoginSuccess(String accountStr, String passwordStr, String iconPath, int memberId, String ims)
    {
        Log.d(TAG,"超时再次登录");
        updateServerInfo(WebLibApplication.getMyApplication().
                    getCurrentServer().getServerName(),accountStr);
        // Only the password depends on the remember choice made at login (a stored password); the
        // account and member id are stored either way.
        User savedUser = mModel.getLoginUser(accountStr, WebLibApplication.getMyApplication().getCurrentServer().get_id());
        // The user is looked up by account and current server id before the insert. A previously
        // stored non-empty password means the new password is stored too.
        if (savedUser != null && !StringUtil.isEmpty(savedUser.getPassword()))
        {
            mModel.insertAccount((int)(WebLibApplication.getMyApplication().getCurrentServer().get_id()), accountStr, passwordStr, -1, memberId, loginStatus, iconPath);
        }
        else
        {
            //不保存密码，只保存用户名及服务器地址
            mModel.insertAccount((int)(WebLibApplication.getMyApplication().getCurrentServer().get_id()), accountStr, "", -1, memberId, loginStatus, iconPath);
        }

        /**
         * 根据之前账号登录的用户，设置当前登录的用户
         */
        User loginUser = mModel.getLoginUser(accountStr, WebLibApplication.getMyApplication().getCurrentServer().get_id());
        // When no user is found, the current user and the XMPP settings are skipped.
        if(loginUser == null){
            Toast.makeText(mContext,"获取登录用户信息失败",0).show();
            return;
        }

        //这里要获取ims地址
        if (StringUtil.isEmpty(ims)) {
            MainActivity.IS_IM_ENABLED = false;
        }else{
            MainActivity.IS_IM_ENABLED = true;

            //将 xmpp 服务器地址保存起来
            String[] imsUrl = ims.split(":");
            WebLibApplication.getMyApplication().setXMPPServerInfo(imsUrl[0],
                    Integer.parseInt(imsUrl[1].substring(0, imsUrl[1].length() - 1)));

        }

        WebLibApplication.getMyApplication().setCurrentUser(loginUser);

        //单独保存 xmpp 连接账号信息，方便使用
        WebLibApplication.getMyApplication().setXMPPLoginInfo(accountStr, passwordStr);
        //保存当前服务器账号
        WebLibApplication.getMyApplication().setCurrentServerAccount(accountStr);
    }


    /**
     * 从数据库里获得已经存储过的账号密码，进行自动填充
     */
    @Override
    public void initEdit() {
        // Clears the fields before the asynchronous lookup fills them. If no account is found,
        // onFailed leaves them empty.
        loginActivity.showSavedAccount("", "");
        mModel.getdbAccount(new LoginContract.ILoginModel.getAccountCallback() {
            @Override
            public void onGetAccount(String account, String password, ServerInfo serverInfo) {
                // The found server becomes the application's server before the fields are shown,
                // so the server name and URL shown match the account.
                WebLibApplication.getMyApplication().setServerInfo(serverInfo);
                loginActivity.setSavedAccount(account, password, serverInfo.getServerName(), serverInfo.getServerURL());
                // The fingerprint prompt appears only after a found account, only when the launch
                // was not a logout, and only when the stored "mIsIdentifyOn" flag is true.
                if (!mIsLogout&& SpUtil.getInstance().getBooleanValue("mIsIdentifyOn"))
                    loginActivity.callFingerPrint();
            }
            @Override
            public void onFailed() { }
        });
    }

    @Override
    public void getApkNewVersion() {
    }

}
