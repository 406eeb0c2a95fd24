package com.lorbero.weblib.login.weiService;

import android.content.Context;

import com.lorbero.weblib.bean.response.LoginAuthResponse;
import com.lorbero.weblib.login.LoginContract;
import com.lorbero.weblib.login.LoginPresenter;

/**
 * 系统版本 5、7、8、9 的服务器登录：步骤与 LoginPresenter 相同，另外保存登录回应中的 token，
 * 之后所有 New* 服务都把它放在 Authorization 请求头中发送
 */
public class weiServicePressenter extends LoginPresenter {

    /**
     * The token of the latest login, null until one succeeds.
     */
    public static String token;

    public weiServicePressenter(Context context, LoginContract.ILoginView view) {
        super(context, view);
    }

    @Override
    protected void onAuthenticated(LoginAuthResponse response) {
        token = response.getToken();
    }
}
