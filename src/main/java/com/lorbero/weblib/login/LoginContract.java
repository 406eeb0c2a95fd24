/*
 * Declares the three roles of the login screen as nested interfaces. The view shows data and
 * reports checkbox states, the presenter drives sign-in, server choice and update checks, and the
 * model handles network calls, stored accounts and server lists. Calls run from view to presenter
 * to model, and results return through Retrofit callbacks and getAccountCallback.
 */
package com.lorbero.weblib.login;

import android.content.Context;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.bean.response.LoginAuthResponse;
import com.lorbero.weblib.bean.response.SelectMemberResponse;
import com.lorbero.weblib.data.WebLibStatus;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Callback;

/**
 * Login界面Contract
 * View、Presenter和Model之间彼此接口
 */
public class LoginContract {


    /**
     * Presenter层提供以下功能
     */
    public interface ILoginPresenter extends BasePresenter {

        /**
         * isLogout tells whether the screen was opened by logging out; LoginActivity passes its
         * intent extra on each resume.
         */
        void start(boolean isLogout);

        /**
         * LoginActivity passes the first digit of the server version on the online path, or its
         * static systemVersion when offline.
         */
        void login(int systemVersion, String aesId, String aesPass, String selectedServerUrl, String selectedServerName);

        void getApkNewVersion();

        void initEdit();

        /**
         * LoginActivity passes an empty URL here after a server is picked.
         */
        void updateServerInfo(String selectedServerName, String selectedServerUrl);

        void onLoginSuccess(String account, String password, String appName, int systemVersion, String baseUrl);

        /**
         * Answers through the callback rather than a return value.
         */
        void getDbAccount(ILoginModel.getAccountCallback callback);

    }

    /**
     * View层实现以下功能
     *
     */
    public interface ILoginView {

        void showSavedAccount(String account, String password);

        void setSavedAccount(String account, String password, String selectedServerName, String selectedServerUrl);

        void gotoMain();

        void showToast(String message);

        void showLoadingDialog(String message);

        void dismissDialog();

        void openfile(File file);

        boolean isSaveAccount();

        /**
         * LoginActivity returns the offline checkbox state here, so true means offline.
         */
        boolean isNetworking();

        void callFingerPrint();

    }

    /**
     * Model层提供以下功能
     */
    public interface ILoginModel  {

        void updateSavedAccount(String hash);

        void getStatus(Callback<ResponseBody> callback);

        /**
         * The sign-in result arrives through the Retrofit callback.
         */
        void login(String ServerUrl, String Basehash, Context mContext, Callback<LoginAuthResponse> callback);

        void getApkNewVersion(Context mContext, Callback<ResponseBody> callback);

        void insertAccount(int server_ID, String account, String passwordHash, int lastId, int version, WebLibStatus webLibStatus, String servername );

        User getLoginUser(String account, long server_ID);

        void initDefaultServer();

        List<ServerInfo> getServerInfoList();

        void selectMember(String hashId,Callback<SelectMemberResponse> listener);

        /**
         * LoginActivity fills the account and password fields from onGetAccount.
         */
        void getdbAccount(getAccountCallback callback);//根据服务器名称查询账号密码
        interface getAccountCallback{
            void onGetAccount(String account,String password,ServerInfo serverInfo);//把选择的数据库服务器返回，里面包括账号密码
            /**
             * LoginActivity clears both fields when this is called.
             */
            void onFailed();

        }

    }
}
