/*
 * Lets the logged-in user change a password. onCreate lays out the form, wires the bottom bar,
 * reads the account from the launching Intent and locks that field. Tapping save runs gotoyz to
 * check the three password fields, and only if they pass does gotoeditserver send the old and new
 * passwords through one of two Retrofit services. The asynchronous callback stores the HTTP code,
 * result and message in fields that gotojudge reads to choose between a toast and gotoupdate.
 * gotoupdate writes the new password into the local User row and closes the screen.
 */
package com.lorbero.weblib.settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.newApiService;
import com.lorbero.weblib.bean.entity.DaoSession;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.bean.entity.UserDao;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.retrofit.RetrofitUtils;
import com.lorbero.weblib.utils.MyUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.greendao.query.QueryBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditPasswordActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Compared with the server's result string in gotojudge; any other value counts as failure.
     */
    private static String OPERATE_SUCCESS = "true";
    private static String OPERATE_FAILD = "false";
    /**
     * Message used when the reply has no body.
     */
    private static String OPERATE_FAILPW = "新密码不符合规则!";
    private static String OPERATE_FAILSERVER = "服务器连接失败！";

    private String TAG = "editpassword:";
    BottomBar bottomBar;
    private ApiService mApiService;
    private newApiService mNewApiService;
    public String old_password;
    public String useraccount;
    private EditText editText_useraccount;
    private EditText editText_oldpw;
    private EditText editText_newpw;
    private EditText editText_surenewpw;
    private Button btn_save;
    private User mLoginUser;
    private CompareTime compareTime;
    /**
     * Set by the callback of each save request and then read by gotojudge; a later request
     * overwrites them.
     */
    private String result;
    private String resultmessage;
    private int resultcode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_password);
        initview();
        initdata();
    }

    private void initview() {
        editText_useraccount = findViewById(R.id.editpassword_useraccount);
        editText_oldpw = findViewById(R.id.editpassword_oldpassword);
        editText_newpw = findViewById(R.id.editpassword_newpassword);
        editText_surenewpw = findViewById(R.id.editpassword_surepassword);
        btn_save = findViewById(R.id.editpassword_save);
        bottomBar = findViewById(R.id.editpassword_bottom_bar);
        btn_save.setOnClickListener(this);
        bottomBar.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
        bottomBar.setCustomButton(R.id.button_custom4, R.drawable.ic_home_white);
        // Alias used inside the bottom-bar lambda: the back button finishes this screen, and the
        // home button starts MainActivity on top of it.
        EditPasswordActivity activity = this;
        bottomBar.setOnButtonClickListener(v -> {
            switch (v.getId()) {
                case R.id.button_custom5:
                    activity.finish();
                    break;
                case R.id.button_custom4:
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    break;
                default:
                    break;
            }
        });
    }

    private void initdata() {
        // Both services point at the currently selected server; gotoeditserver picks one per
        // request.
        mApiService = RetrofitUtils.createService(ApiService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        mNewApiService = RetrofitUtils.createService(newApiService.class, WebLibApplication.getMyApplication().getCurrentServer().getServerURL());
        mLoginUser = MyUtil.getInstance().getLoginUser();

        Intent intent = getIntent();
        // The extra keys must match the ones the launching screen puts; old_password is kept, but
        // the server receives what the user types into the old-password field.
        useraccount = intent.getStringExtra("useraccunt");
        old_password = intent.getStringExtra("userpassword");

        editText_useraccount.setText(useraccount);
        // The account is shown only for reference; gotoupdate finds the local row through
        // mLoginUser instead.
        editText_useraccount.setEnabled(false);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.editpassword_save:
                // The request is sent only when local validation passes, so empty or mismatched
                // fields never reach the server.
                if(gotoyz()){
                    gotoeditserver();
                }
                break;
            default:
        }
    }
    private void gotoeditserver(){
        //调用远程编辑服务
        Call<ResponseBody> call;
        // Servers with systemVersion below 5 use the older API without a token; newer ones get
        // weiServicePressenter.token as the first argument.
        if (LoginActivity.systemVersion < 5)
        {
             call = mApiService.edituserpw(editText_oldpw.getText().toString().trim(), editText_newpw.getText().toString().trim());
        }else {
             call = mNewApiService.edituserpw(weiServicePressenter.token,editText_oldpw.getText().toString().trim(), editText_newpw.getText().toString().trim());
        }
        // On Android, Retrofit delivers callbacks on the main thread, which lets gotojudge show
        // toasts and finish the activity directly.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    JSONObject jsonObj = null;
                    try {
                        resultcode = response.code();
                        // Removes line breaks before parsing; for example,
                        // {"result":"true",\r\n"message":"ok"} becomes a single line, while a body
                        // that isn't JSON throws JSONException and ends in the server-failure
                        // toast.
                        String resultstring = response.body().string().replaceAll("\r\n", "");
                        jsonObj = new JSONObject(resultstring);
                        Log.d(TAG, "返回的结果不为空!");
                        // getString throws JSONException when a key is missing, so a reply without
                        // result or message is also reported as a server failure.
                        result = jsonObj.getString("result") == null ? "" : jsonObj.getString("result");
                        Log.d(TAG, "不为空的结果为：" + result);
                        resultmessage = jsonObj.getString("message") == null ? "" : jsonObj.getString("message");
                        Log.d(TAG, "不为空的结果信息为：" + resultmessage);
                        compareTime = new CompareTime();
                        // compare is called only when the two stored times differ.
                        if (!CompareTime.lasttime.equals(CompareTime.currenttime)) {
                            compareTime.compare(CompareTime.lasttime, CompareTime.currenttime);
                        }
                        gotojudge();
                    } catch (IOException | JSONException | NullPointerException e) {
                        e.printStackTrace();
                        ToastUtil.show(EditPasswordActivity.this, OPERATE_FAILSERVER);
                    }
                } else {
                    // Retrofit gives no body for a non-2xx reply such as 400, so that case is
                    // treated as a rule failure: result becomes "false" and the message becomes
                    // OPERATE_FAILPW.
                    Log.d(TAG, "返回的结果为空!");
                    resultcode = response.code();
                    resultmessage = OPERATE_FAILPW;
                    result = OPERATE_FAILD;
                    Log.d(TAG, "为空的结果信息为：" + resultmessage);
                    gotojudge();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network or conversion failure is mapped to code 500, so gotojudge shows
                // OPERATE_FAILSERVER without reading result.
                resultcode = 500;
                resultmessage = t.getMessage();
                gotojudge();
            }
        });
    }
    private void gotojudge(){
        // The 500 check runs first, so an actual HTTP 500 without a body also shows the
        // server-failure toast rather than OPERATE_FAILPW.
        if (resultcode == 500){
            ToastUtil.show(this,OPERATE_FAILSERVER);
        }
        else if(result.equals(OPERATE_SUCCESS)){
            gotoupdate();
        }
        else {
            ToastUtil.show(this,resultmessage);
        }
    }
    private void gotoupdate(){
        DaoSession daoSession = WebLibApplication.getMyApplication().getDaoSession();
        QueryBuilder<User> queryBuilder = daoSession.getUserDao().queryBuilder();
        // Matching on both account and server id means the same account saved under another server
        // is left untouched.
        queryBuilder.where(UserDao.Properties.Account.eq(mLoginUser.getAccount()));
        queryBuilder.where(UserDao.Properties.ServerId.eq(mLoginUser.getServerId()));
        List<User> accounts = queryBuilder.list();
        // When no row matches, nothing is written, but the success message is still shown and the
        // screen closes; when several rows match, only the first is updated.
        if (accounts.size() >= 1) {
            User acc = accounts.get(0);
            // The local copy gets the trimmed new password, the same string that was sent to the
            // server.
            acc.setPassword(editText_newpw.getText().toString().trim());
            daoSession.getUserDao().update(acc);
        }
        ToastUtil.show(this,resultmessage);
        finish();
    }
    private boolean gotoyz(){
        String oldpassword = editText_oldpw.getText().toString().trim();
        String password = editText_newpw.getText().toString().trim();
        String passwordsure = editText_surenewpw.getText().toString().trim();
        // Checks run in order (old, new, confirmation, then equality), so only the first problem
        // is shown; because input is trimmed, whitespace-only fields count as empty.
        if (oldpassword.equals("")){
            ToastUtil.show(this, "旧密码不能为空！");
            return false;
        }else{
            if (password.equals("")){
                ToastUtil.show(this, "新密码不能为空！");
                return false;
            }else {
                if (passwordsure.equals("")){
                    ToastUtil.show(this, "确定密码不能为空！");
                    return false;
                }else {
                    // Only the two new entries are compared; the typed old password is not checked
                    // against old_password here.
                    if (passwordsure.equals(password)){
                        return true;
                    }else {
                        ToastUtil.show(this, "两次密码输入的不一致！");
                        return false;
                    }
                }
            }
        }
    }
}
