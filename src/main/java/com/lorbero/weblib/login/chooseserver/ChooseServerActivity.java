/*
 * Lets the user pick, add and delete servers, and hands the picked one back to the calling
 * activity. initView fills a RecyclerView from every ServerInfo in the DAO session and wires row
 * taps, the delete menu and the bottom bar. Saving in the add dialog runs gotojudge, which checks
 * the fields and builds a ServerInfo, then gotoyanz, which asks that server for its status and
 * calls success() when the JSON reply's type is "success". A failed https attempt is retried by
 * rerunning gotojudge. Added servers are kept as JSON in the "server_list" preferences under the
 * "server" key, and deletes are refused for names found among the default servers in an assets XML
 * file.
 */
package com.lorbero.weblib.login.chooseserver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorbero.weblib.R;
import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.bean.entity.DaoSession;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.LoginModel;
import com.lorbero.weblib.retrofit.RetrofitUtils;
import com.lorbero.weblib.utils.JsonUtil;
import com.lorbero.weblib.utils.StringUtil;
import com.lorbero.weblib.utils.ToastUtil;
import com.lorbero.weblib.widget.BottomBar;
import com.lorbero.weblib.widget.adapter.ChooseServerAdapter;
import com.lorbero.weblib.widget.recyclerview.slideswaphelper.PlusItemSlideCallback;
import com.lorbero.weblib.widget.recyclerview.slideswaphelper.WItemTouchHelperPlus;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChooseServerActivity extends AppCompatActivity {

    private static final String SERVER_FILE_PATH = "defaultserver.xml";
    /**
     * Name of the SharedPreferences file that holds added servers; SERVER_ADDRESS is the key their
     * JSON is stored under.
     */
    private static String SERVER_LIST = "server_list";
    private static String SERVER_ADDRESS = "server";

    private SharedPreferences sp;
    /**
     * Servers kept in the preferences JSON: read in initView, appended by success(), pruned by id
     * on delete, and written back whole each time.
     */
    private List<ServerInfo> serverInfos;
    /**
     * Rows the adapter shows: all DAO servers at start plus ones added since; a delete replaces
     * this list with a fresh DAO load.
     */
    private List<ServerInfo> server_list;
    private EditText edit_desc;
    private EditText edit_name;
    private EditText edit_host;
    private AlertDialog dlg;
    /**
     * Set to 1 by success() and back to 0 by gotoyanz before each request; success() itself
     * dismisses the add dialog.
     */
    private int resultcode;
    private static final String TAG = "ChooseServerActivity";
    private CompareTime compareTime;
    private static String CONTENT_EMPTY = "输入信息不能为空!";
    private static String CONTENT_WRONG = "输入的协议不符要求！";
    /**
     * Trimmed field values of the latest save attempt, written by gotojudge once name and host are
     * non-empty.
     */
    public static  String host;
    public static  String name;
    public static String desc;
    private ApiService mApiService; // 用于进行验证
    /**
     * Taken from the application when the activity object is built, before onCreate runs.
     */
    public DaoSession session = WebLibApplication.getMyApplication().getDaoSession();
    ChooseServerAdapter mAdapter;
    private WItemTouchHelperPlus mItemSwipeHelper;

    public int retryCount = 0; // 重试次数
    int httpFallback = 0; // 是否降为http的标志，1为无法重新发送https,0为可以发送https
    public int attemptScheme = 0; //配置是否是http
    public boolean isServerReachable = true; //用于监听服务器是否可达的标识，true为可达，false为不可达


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_server);
        initView();
    }

    private void initView() {
        server_list = new ArrayList<>();
        serverInfos = new ArrayList<>();
        sp = getSharedPreferences(SERVER_LIST,MODE_PRIVATE);
        serverInfos = JsonUtil.getServerInfo(sp);
        // JsonUtil may return null when nothing is stored; it is replaced by an empty list so that
        // success() and deletes can add to it and remove from it.
        if (serverInfos == null) {
            serverInfos = new ArrayList<>();
        }
          // 添加recycleview
        RecyclerView mServerRecView = findViewById(R.id.rv_server);
        mAdapter = new ChooseServerAdapter(this);
        mServerRecView.setAdapter(mAdapter);

        mAdapter.setItemMenuOnClickListener(new ChooseServerAdapter.MenuOnClickListener() {
            @Override
            public void onItemDeleteMenuClick(View view, ServerInfo serinfo) {
                showDeleteServerDialog(serinfo);
            }
        });
          mServerRecView.setLayoutManager(new LinearLayoutManager(this));
//        分割线
        mServerRecView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        //RecyclerView点击逻辑
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's ServerInfo is read from the clicked view's tag; the caller gets its
                // URL and name as the "url" and "name" extras with RESULT_OK.
                ServerInfo serverinfo = (ServerInfo) v.getTag();
                Log.d(TAG, "onClick:" + serverinfo.getServerURL());
                Intent intent = new Intent(getBaseContext(), LoginActivity.class);
                intent.putExtra("url", serverinfo.getServerURL());
                intent.putExtra("name", serverinfo.getServerName());
                setResult(RESULT_OK, intent);
                finish();
            }
        };

        mAdapter.setItemOnClickListener(listener);

        /**
         * 底部底部按键
         */
        BottomBar bottomBar = findViewById(R.id.bottom_bar);
        // button_custom5 becomes the back button, which closes the activity; button_custom4
        // becomes the add button, which opens the edit dialog.
        bottomBar.setCustomButton(R.id.button_custom5, R.drawable.ic_arrow_back_white);
        bottomBar.setCustomButton(R.id.button_custom4, R.drawable.ic_add_white);

        ChooseServerActivity anActivity = this;
        bottomBar.setOnButtonClickListener(
                (view) ->{
                    switch (view.getId()) {
                        // 返回上一级
                        case R.id.button_custom5:
                            anActivity.finish();
                            break;
                        // 添加一个新的server
                        case R.id.button_custom4:
                            anActivity.showServerEditDialog();
                            break;
                    }
                }
        );

        /**
         *  向recycleview添加数据
         */
        List<ServerInfo> servers = session.loadAll(ServerInfo.class);
        server_list.addAll(servers);//降默认服务器添加到服务器列表后
        mAdapter.updateData(server_list);

        mAdapter.setItemOnClickListener(listener);

        // 添加滑动切换逻辑
        PlusItemSlideCallback itemSlideCallback = new PlusItemSlideCallback("slideContainer");
        mItemSwipeHelper = new WItemTouchHelperPlus(itemSlideCallback);
        mItemSwipeHelper.attachToRecyclerView(mServerRecView);
    }

    /**
     * 可编辑对话框
     */

    private void showServerEditDialog() {
        View view = null;
        LayoutInflater factory = LayoutInflater.from(ChooseServerActivity.this);
        // The dialog's fields are kept in activity fields because gotojudge reads them, including
        // on retries started from onFailure.
        view = factory.inflate(R.layout.activity_add_server_item, null);
        edit_desc = view.findViewById(R.id.addserver_desc);
        edit_name = view.findViewById(R.id.addserver_servername);
        edit_host = view.findViewById(R.id.addserver_host);

        // The positive button gets a null listener here and a View listener after show(), because
        // AlertDialog closes itself after its own click handling; the replaced listener keeps the
        // dialog open when a check fails.
        dlg = new AlertDialog.Builder(ChooseServerActivity.this)
                .setView(view)
                .setPositiveButton(getText(R.string.save), null)//按钮
                .setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            // Uses reflection to set the private mShowing field, declared by the
                            // dialog class's superclass, to true; any exception is only printed,
                            // so the cancel still goes through.
                            Field field = arg0.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                                field.set(arg0, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).create();
        dlg.show();

        Button b = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both counters start at zero on each tap, so every save begins as a first https
                // attempt.
                retryCount = 0;
                httpFallback = 0;
                gotojudge();
                // The request is asynchronous; when the check passes, success() is what dismisses
                // dlg.
                if(resultcode==1)
                    dlg.dismiss();
            }
        });

    }

    /**
     * 判断格式，确保保存的数据没问题（验证）
     */
    private void gotojudge() {
        // Name and host must be non-empty after trimming, while the description may be empty;
        // otherwise only the CONTENT_EMPTY toast is shown.
        if (!TextUtils.isEmpty(edit_name.getText().toString().trim()) &&
                !TextUtils.isEmpty(edit_host.getText().toString().trim()) ) {
            host = edit_host.getText().toString().trim();
            name = edit_name.getText().toString().trim();
            desc = edit_desc.getText().toString().trim();
            Log.d(TAG, "输出的i的值为：" + httpFallback);
                ServerInfo serverInfo = new ServerInfo();
                String host1 = host;
                if (!host1.contains("http") && !host1.contains("https")) {
                    if (httpFallback == 1) {
                        host1 = "http" + "://" + host1;
                        serverInfo.setIsHTTPS(false);
                        serverInfo.setIsSSL(false);
                        httpFallback = 0;
                        retryCount ++;
                    } else {
                        httpFallback = 1;
                        host1 = "https" + "://" + host1;
                        serverInfo.setIsHTTPS(true);
                        serverInfo.setIsSSL(false);
                        retryCount ++ ;
                    }
                }
                // Ids 1 to 10 are the default servers' (ChooseServerAdapter offers no delete for
                // them), so an added one gets one past the largest id listed or stored, at least 11:
                // after a delete no two servers share an id.
                long id = 10;
                // For example, with listed ids 1 to 10 and 14 the new server gets 15; with only
                // the default ids it gets 11.
                for (ServerInfo s : server_list) id = Math.max(id, s.get_id());
                for (ServerInfo s : serverInfos) id = Math.max(id, s.get_id());
                serverInfo.set_id(id + 1);
                serverInfo.setServerName(name);
                // A slash is appended when StringUtil.judgeStr returns false for host1; the result
                // is both the stored URL and the Retrofit base URL.
                if (!StringUtil.judgeStr(host1)) {
                    host1 = host1 + "/";
                }
                serverInfo.setServerURL(host1);
                // IsSSL ends up false on every new entry; IsHTTPS is set only when a scheme was
                // added above.
                serverInfo.setIsSSL(false);
                serverInfo.setServerDesc(desc);
                serverInfo.setServerIconPath("ic_scn.png");
                gotoyanz(serverInfo, host1);

        } else {
            ToastUtil.show(ChooseServerActivity.this,CONTENT_EMPTY);

        }
    }
    /**
     * Checks a candidate server before it is saved: builds a Retrofit service with host1 as its
     * base, sends getServerStatus asynchronously and shows a progress dialog that the callbacks
     * close.
     */
    private void gotoyanz( ServerInfo serverInfo, String host1) {
        // attemptScheme records the scheme of this attempt: 0 for https, 1 for http. onFailure
        // reads it to decide on a retry.
        if (host1.contains("https")) {
            attemptScheme = 0;
        } else {
            attemptScheme = 1;
        }
        final ProgressDialog progressDialog = new ProgressDialog(this);
        resultcode = 0;
        // A new service is built for each attempt because the base URL changes between the https
        // try and the http retry.
        mApiService = RetrofitUtils.createService(ApiService.class, host1, this);
        Call<ResponseBody> call = mApiService.getServerStatus();
        Log.d(TAG, call.request().toString());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit gives a null body for non-2xx replies, so that case marks the server
                // unreachable; any body counts as reachable, even one that fails the check below.
                if (response.body() != null) {
                    isServerReachable = true;
                    try {
                        // The body can be read only once, and CRLF pairs are removed before
                        // parsing. A missing "type" key throws JSONException and ends in the same
                        // toast as a wrong value.
                        String resultstring = response.body().string().replaceAll("\r\n", "");
                        JSONObject jsonObject = new JSONObject(resultstring);
                        if (TextUtils.equals(jsonObject.getString("type"), "success")) {
                            // Stores the server, closes the add dialog and refreshes the rows
                            // before this attempt's progress dialog is closed.
                            success(serverInfo);
                            Log.d(TAG,"增加成功");
                            progressDialog.cancel();
                            progressDialog.dismiss();
                        } else {
                            ToastUtil.show(getBaseContext(), "服务器无法通过验证");
                            progressDialog.dismiss();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.show(getBaseContext(), "服务器无法通过验证");
                        progressDialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(getBaseContext(), "服务器无法通过验证");
                        progressDialog.dismiss();
                    }
                } else {
                    ToastUtil.show(getBaseContext(), "服务器无法通过验证");
                    isServerReachable = false;
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Falls back to http only when the failed attempt was https (attemptScheme == 0) and
                // retryCount < 2. The first https try leaves retryCount at 1, the retry raises it to 2
                // and then 3 here. Each tap on save resets retryCount, so every attempt gets its http
                // retry.
                if ((attemptScheme == 0) && (retryCount < 2)) {
                    Log.d(TAG, "重新测试");
                    gotojudge();
                    retryCount ++;

                }
                Log.d(TAG, "k的值为：" + retryCount);
                Log.d(TAG, "输出的j的值为：" + attemptScheme);
                Log.d(TAG, "取消框");
                // This attempt's progress dialog is closed and the failure toast shown even when a
                // retry has just started; the retry shows its own dialog.
                isServerReachable = false;
                progressDialog.setCancelable(true);

                progressDialog.cancel();
                progressDialog.dismiss();
                Log.d(TAG, "SDSDS");
                ToastUtil.show(getBaseContext(), "服务器地址验证失败！");

            }
        });
        progressDialog.setTitle("正在发送中");
        progressDialog.setMessage("......");
        progressDialog.setCancelable(false);
        // The request above is asynchronous, so isServerReachable still holds the previous
        // attempt's outcome here. It is not the result of this request.
        if (isServerReachable == false) {
            progressDialog.setCancelable(true);

        }
        // Retrofit on Android delivers callbacks on the main thread, and this method runs there,
        // so neither callback can close the dialog before this show().
        progressDialog.show();

    }
    /**
     * Records a server that passed the check: appends it to the shown list and the stored list,
     * writes the stored list's JSON under SERVER_ADDRESS with a blocking commit, closes the add
     * dialog and refreshes the rows. The DAO session is not written to here.
     */
    private void success(ServerInfo serverInfo) {
        SharedPreferences.Editor editor = sp.edit();
        server_list.add(serverInfo);
        serverInfos.add(serverInfo);
        String json = JsonUtil.putServerList(sp, serverInfos);
        editor.putString(SERVER_ADDRESS, json);
        editor.commit();

            ToastUtil.show(ChooseServerActivity.this,"增加成功！");

        resultcode = 1;
        dlg.dismiss();
        mAdapter.updateData(server_list);
        mAdapter.notifyDataSetChanged();
    }
    /*删除新增服务器:利用XmlParser遍历默认服务器，默认服务器不可删除*/
    private void showDeleteServerDialog(@NonNull final ServerInfo serverInfo) {
        Dialog dialog = new AlertDialog.Builder(this)
                        .setTitle("删除新增服务器")
                        .setMessage("确认删除吗？")
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                int i = 0;
                                List<ServerInfo> newSevers = new ArrayList<ServerInfo>();
                                try (InputStream is = WebLibApplication.getMyApplication().getAssets().open(SERVER_FILE_PATH)) {
                                    newSevers = LoginModel.ServerParser.parseXML(is);
                                    Log.d(TAG,"服务器的数量为："+newSevers.size());
                                    Log.d(TAG,serverInfo.getServerName());
                                    // i stops at the first name match; it reaches newSevers.size()
                                    // only when no default server has this name.
                                    for(i=0;i<newSevers.size();i++){
                                        if(serverInfo.getServerName().equals(newSevers.get(i).getServerName())) {
                                            ToastUtil.show(ChooseServerActivity.this, "不可删除默认服务器！");
                                            break;
                                        }
                                    }
                                }catch (IOException e) {
                                    // If the asset can't be opened or parsed, newSevers keeps its
                                    // empty list, i stays 0 and the delete below goes ahead.
                                    e.printStackTrace();
                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                }
                                // For example, with 3 default servers and no name match, i ends at
                                // 3 and the delete runs; after a match at index 1, i is 1 and
                                // nothing is removed.
                                if(i>=newSevers.size()) {
                                    Log.d(TAG,"i的值为："+i);
                                    SharedPreferences.Editor editor = sp.edit();
                                    // Removes the server from the shown list by equals; that list
                                    // is replaced right after by a fresh DAO load.
                                    server_list.remove(serverInfo);
                                    // The stored list holds other objects than the DAO's: match by id.
                                    for (int n = serverInfos.size() - 1; n >= 0; n--)
                                        if (serverInfos.get(n).get_id() == serverInfo.get_id()) serverInfos.remove(n);
                                    // The server is deleted through the application's session, so
                                    // the reload that follows shows only the DAO's remaining
                                    // servers.
                                    WebLibApplication.getMyApplication().getDaoSession().delete(serverInfo);
                                    server_list = session.loadAll(ServerInfo.class);
                                    for (int k =0;k<server_list.size();k++){
                                        Log.d(TAG,server_list.get(k).getServerName());
                                    }
                                    // The other added servers stay stored.
                                    editor.putString(SERVER_ADDRESS, JsonUtil.putServerList(sp, serverInfos));
                                    editor.commit();
                                    mAdapter.updateData(server_list);
                                    mAdapter.notifyDataSetChanged();
                                    ToastUtil.show(ChooseServerActivity.this,"删除成功！");
                                }

                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            //取消按钮事件
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling leaves every list unchanged and only shows a toast.
                                Toast.makeText(ChooseServerActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .create();

                dialog.show();

    }
}
