/*
 * Decides from two time stamps whether to log in again. Each new instance writes the current time
 * as a yyyyMMddHHmmss string into the static currenttime, and compare measures the gap between two
 * such strings. Past 600 seconds, compare asks the selected server for its system version. It then
 * passes LoginActivity.aesId, aesPass and the selected server url and name to LoginAgain for
 * versions below 5, or to weiServiceLogin otherwise. Both static fields are shared by every
 * instance.
 */
package com.lorbero.weblib.data.global;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.GlobalApiService;
import com.lorbero.weblib.bean.response.global.GetSystemVersionResponse;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServiceLogin;
import com.lorbero.weblib.loginLMS.LoginAgain;
import com.lorbero.weblib.utils.RetrofitUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Checks how long has passed since a recorded time and, after more than ten minutes, logs in again
 * against the selected server. Made with new after server calls, also on background threads, so it
 * is a plain object and uses the application context.
 */
public class CompareTime {
    private String TAG = "CompareTime";
    /**
     * Overwritten by every constructor call, so it holds the creation time of the newest
     * CompareTime.
     */
    public static String currenttime;
    /**
     * Written only when compare starts a re-login, so it stays null until the first one.
     */
    public static String lasttime;

    public CompareTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        currenttime = sdf.format(curDate);
    }

    public void compare(String lastdate,String currentdate){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        long newtime = 0;
        long oldtime = 0;
        // A ParseException on either string leaves both times at 0, since both strings are parsed
        // before either time is stored; the gap is then 0 and no login starts.
        try {
            date = simpleDateFormat.parse(lastdate);
            date = simpleDateFormat.parse(currentdate);

            oldtime = simpleDateFormat.parse(lastdate).getTime();
            newtime = simpleDateFormat.parse(currentdate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        long diff = newtime - oldtime;
        long day = diff / (24 * 60 * 60 * 1000);
        long hour = (diff / (60 * 60 * 1000) - day * 24);
        long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
        // Whole seconds, truncated: 600999 ms gives 600 and no login, while 601000 ms gives 601
        // and a login.
        long s = diff / 1000;
        Log.d(TAG,String.valueOf(s));
        //如果curr和last相差大于600秒，则自动登录
        if(s > 600){
            final Context context = WebLibApplication.getMyApplication();
            final LoginAgain mLoginPresenter = new LoginAgain(context);
            final weiServiceLogin mServicePressenter = new weiServiceLogin(context);

            RetrofitUtils.createService(GlobalApiService.class,
                    LoginActivity.mSelectedServerUrl, context).getSystemVersion()
                    .enqueue(new Callback<GetSystemVersionResponse>() {
                        @Override
                        public void onResponse(Call<GetSystemVersionResponse> call,
                                               Response<GetSystemVersionResponse> response) {
                            if (response.body() == null) return;
                            GetSystemVersionResponse getSystemVersionResponse = response.body();
                            String versionLetter = null;
                            int version = 0;
                            // Only the first character is read: "4.2" gives 4 and LoginAgain,
                            // "5.0" gives weiServiceLogin, "12.0" gives 1, and an empty or
                            // non-digit start keeps 0.
                            if (!getSystemVersionResponse.getSystemVersion().isEmpty()
                                    && Character.isDigit(getSystemVersionResponse.getSystemVersion().charAt(0))) {
                                versionLetter = getSystemVersionResponse.getSystemVersion().substring(0,1);
                                version = Integer.parseInt(versionLetter);
                            }
                            if (version < 5) {
                                mLoginPresenter.login(version, LoginActivity.aesId,
                                        LoginActivity.aesPass, LoginActivity.mSelectedServerUrl,
                                        LoginActivity.mSelectedServerName);
                            } else {
                                mServicePressenter.login(version, LoginActivity.aesId,
                                        LoginActivity.aesPass, LoginActivity.mSelectedServerUrl,
                                        LoginActivity.mSelectedServerName);
                            }
                        }

                        @Override
                        public void onFailure(Call<GetSystemVersionResponse> call, Throwable t) {

                            Toast.makeText(context, "获取服务器版本失败", Toast.LENGTH_SHORT).show();
                        }
                    });
            // Runs as soon as the request is queued, before any reply, so lasttime advances even
            // if the version call or the login fails; it copies the static currenttime, not the
            // currentdate argument.
            lasttime = currenttime;
        }
    }
}
