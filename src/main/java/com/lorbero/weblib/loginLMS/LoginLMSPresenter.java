/*
 * Logs in to an LMS server with an HTML-login request and opens a fixed URI when the server
 * answers with result "success". The response callback and its failure path store the HTTP code,
 * the result text and the message in instance fields. gotoLogin then reads those fields to choose
 * between a failure toast and the launch. The raw response headers are kept in the static cookie.
 */
package com.lorbero.weblib.loginLMS;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.data.global.Module;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.resource.home.ResourceHomeContract;
import com.lorbero.weblib.retrofit.RetrofitUtils;
import com.lorbero.weblib.utils.ToastUtil;

import java.io.IOException;
import java.net.URISyntaxException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginLMSPresenter implements LoginLMSContract.ILoginPresenter {

    /**
     * Holds the whole header block as text, not a single cookie value. It is overwritten by every
     * response that has a body.
     */
    public static String cookie;
    /**
     * Set to 500 by the failure callback, so a real HTTP 500 response and a network failure both
     * end in the same failure toast.
     */
    private int resultcode;
    private Context mContext;
    private String result,resultmessage;
    private String TAG = "autoLogin:";
    private boolean mIsLogout = false;

    public LoginLMSPresenter(Context context) {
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
    }

    @Override
       public void login(ResourceHomeContract.View myView,Module lmsmodel, String strFullName,String strPassword,String serverUrl) {
        // A new service is built for each call, so the serverUrl passed in decides the host for
        // this request only.
        ApiService apiService = RetrofitUtils.createService(ApiService.class, serverUrl, mContext);

        Call<ResponseBody> call = apiService.htmlLogin(strFullName,strPassword);
        Log.d("bbbbbbbb",call.request().toString());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A body without "result", or one that is not JSON, ends in the catch, which
                // shows the failure toast instead of calling gotoLogin.
                if (response.body() != null)
                    try {
                        // The headers, the code and the result are saved before gotoLogin reads
                        // them.
                        cookie = response.headers().toString();
                        resultcode = response.code();
                        String resultstring = response.body().string().replaceAll("\r\n", "");
                        JSONObject jsonObj = new JSONObject(resultstring);
                        // A JSON body without a "result" key throws JSONException, so this line
                        // never leaves result as null.
                        result = jsonObj.getString("result")==null?"":jsonObj.getString("result");
                        Log.d(TAG,"不为空的结果为："+result);
                        gotoLogin(myView,lmsmodel);
                    } catch (IOException | JSONException | NullPointerException e) {
                        e.printStackTrace();
                        ToastUtil.show(mContext,"登录失败");
                    }
                else {
                    Log.d(TAG, "返回的结果为空!");
                    Toast.makeText(mContext, "未获取到状态", 0).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The message is kept, but gotoLogin does not read it; the code 500 alone selects
                // the failure toast.
                resultcode = 500;
                resultmessage = t.getMessage();
                gotoLogin(myView,lmsmodel);
            }
        });
    }

    /**
     * Relies on the fields set just before the call. For example, resultcode 200 with result
     * "success" opens the URI, while 200 with result "fail" shows "登录失败".
     */
    private void gotoLogin(ResourceHomeContract.View myView,Module lmsmmodel){
        if(resultcode==500){
            ToastUtil.show(mContext,"登录失败");
        }else {
            if (result.equals("success")) {

                LoginActivity.mSelectedServerUrl.replace("weblib","lms");
                try {
                    // URI_INTENT_SCHEME parses the string into an intent rather than naming a
                    // fixed component. A malformed string only prints a stack trace, with no
                    // toast.
                    Intent intent = Intent.parseUri("http://lms.example/m", Intent.URI_INTENT_SCHEME);
                    // Starting an activity from the application context, which is not an activity,
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    WebLibApplication.getMyApplication().startActivity(intent);

                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            } else
               ToastUtil.show(mContext, "登录失败");
        }
    }
}
