/*
 * Repeats the server login in the background without a screen. It checks the inputs, sets the
 * current server and authenticates, then stores the returned token in weiServicePressenter.token
 * and selects the first member. Each failure only logs and stops, with no retry. The status, ims
 * and account-saving steps of LoginPresenter are not run here.
 */
package com.lorbero.weblib.login.weiService;

import android.content.Context;
import android.util.Log;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.bean.response.LoginAuthResponse;
import com.lorbero.weblib.bean.response.SelectMemberResponse;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.LoginContract;
import com.lorbero.weblib.login.LoginModel;
import com.lorbero.weblib.utils.StringUtil;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 登录超时后在后台再次登录（系统版本 5 及以上）：重新验证账号、换取新的 token 并选择成员，不显示界面
 */
public class weiServiceLogin {
    private static final String TAG = "weiServiceLogin";

    private Context mContext;
    private LoginContract.ILoginModel mModel = new LoginModel();

    public weiServiceLogin(Context context) {
        mContext = context;
    }

    public void login(int version, String account, String password, String serverUrl, String serverName) {
        // Stored before the input check, as in LoginPresenter.login, so it changes even when
        // nothing is sent.
        LoginActivity.systemVersion = version;
        if (StringUtil.isEmpty(serverUrl) || StringUtil.isEmpty(account) || StringUtil.isEmpty(password)) {
            Log.w(TAG, "没有可用于再次登录的账号或服务器");
            return;
        }
        // Set before the request, in the same order as LoginPresenter.login.
        WebLibApplication.getMyApplication().setCurrentServer(serverUrl, serverName);

        mModel.login(account, password, mContext, new Callback<LoginAuthResponse>() {
            @Override
            public void onResponse(Call<LoginAuthResponse> call, Response<LoginAuthResponse> response) {
                LoginAuthResponse loginAuthResponse = response.body();
                // On a non-200 code or an empty body the earlier token is left in place.
                if (response.code() != 200 || loginAuthResponse == null) {
                    Log.w(TAG, "再次登录验证失败：" + response.code());
                    return;
                }
                // Replaced before the member check, so the new token is kept even when there is no
                // member to select.
                weiServicePressenter.token = loginAuthResponse.getToken();
                List<LoginAuthResponse.MembersEntity> members = loginAuthResponse.getMembers();
                if (members == null || members.size() == 0) {
                    return;
                }
                mModel.selectMember(Integer.toString(members.get(0).getId()), new Callback<SelectMemberResponse>() {
                    @Override
                    public void onResponse(Call<SelectMemberResponse> call, Response<SelectMemberResponse> response) {
                        // The response code is not checked; any answer counts as a finished
                        // re-login.
                        Log.d(TAG, "超时再次登录");
                    }

                    @Override
                    public void onFailure(Call<SelectMemberResponse> call, Throwable t) {
                        Log.w(TAG, "再次登录选择成员失败", t);
                    }
                });
            }

            @Override
            public void onFailure(Call<LoginAuthResponse> call, Throwable t) {
                Log.w(TAG, "再次登录失败", t);
            }
        });
    }
}
