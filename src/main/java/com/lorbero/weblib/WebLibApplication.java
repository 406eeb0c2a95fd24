/*
 * Application subclass that, at startup, begins X5 web kernel setup, opens the greenDAO database
 * webdb, initializes Fresco and tracks the last resumed activity. It then acts as a process-wide
 * holder reached through getMyApplication: the DAO session, the current ServerInfo chosen by
 * setCurrentServer, the current User and a networking flag. XMPP login and server settings are
 * only passed on to MyXMPPTCPConnection.
 */
package com.lorbero.weblib;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.lorbero.weblib.bean.entity.DaoMaster;
import com.lorbero.weblib.bean.entity.DaoSession;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.entity.ServerInfoDao;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.service.xmpp.MyXMPPTCPConnection;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.smtt.sdk.QbSdk;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class WebLibApplication extends Application {

    /**
     * Rewritten on every onActivityResumed, so it points at the last resumed activity; being weak,
     * it lets that activity be collected, so get() can return null.
     */
    public WeakReference<Activity> mCurrentActivity; // 当前的activity上下文
    public static final String APP_VERSION = "8.6.10";
    private DaoSession daoSession;
    private ServerInfo serverInfo;
    private User currentUser;
    private static WebLibApplication instance;

    /**
     * Starts as true and changes only through setNetworking; nothing here checks the real
     * connection.
     */
    Boolean networking = true;

    @Override
    public void onCreate() {
        // Set first so getCurrentServer and setCurrentServerAccount never see null, even before
        // any server is chosen.
        serverInfo = new ServerInfo();
        super.onCreate();
        QbSdk.initX5Environment(getApplicationContext(),  new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.d("print"," onViewInitFinished is "+arg0);
            }

            @Override
            public void onCoreInitFinished() {

            }

        });
        instance = this;

        // Opens or creates the database file webdb; the one session built from it serves all DAO
        // access through getDaoSession.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "webdb");

        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();

        Fresco.initialize(this);

        this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = new WeakReference<>(activity); //获取当前栈顶Activity

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

        });
        // Runs last and does nothing below API level 28.
        disableAPIDialog();
    }

    private void disableAPIDialog() {
        if (Build.VERSION.SDK_INT < 28) return;
        try
        {
            // Reaches the process's ActivityThread by reflection and sets its
            // mHiddenApiWarningShown flag to true; any failure, such as a missing class, method or
            // field, is caught and only printed, so startup goes on.
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until onCreate has assigned instance.
     */
    public static WebLibApplication getMyApplication() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public ServerInfo getCurrentServer() {
        return serverInfo;
    }

    /**
     * Loads saved servers whose URL equals serverURL and keeps the one whose name also matches; if
     * several match, the last in the list wins, and with none the current server stays unchanged.
     * Example: rows (A, X) and (A, Y) with name Y select the second.
     */
    public void setCurrentServer(String serverURL, String serverName) {
        QueryBuilder<ServerInfo> queryBuilder = daoSession.getServerInfoDao().queryBuilder();
        List<ServerInfo> serverInfoList = queryBuilder.where(ServerInfoDao.Properties.ServerURL.eq(serverURL)).list();
        if(serverInfoList.size()>0) {
            for (int i = 0; i < serverInfoList.size(); i++) {
                if (TextUtils.equals(serverName, serverInfoList.get(i).getServerName())) {
                    setServerInfo(serverInfoList.get(i));
                }
            }
        }
    }

    public Boolean getNetworking() {
        return networking;
    }

    /**
     * True only when the Wi-Fi network reports connected; a connection over mobile data alone
     * gives false.
     */
    public Boolean getWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public void setNetworking(Boolean networking) {
        this.networking = networking;
    }

    /**
     * Changes the in-memory ServerInfo only; nothing here writes it back to the database.
     */
    public void setCurrentServerAccount(String account){
        serverInfo.setSavedAccount(account);
    }

    public void setServerInfo(ServerInfo serverInfo) {
        this.serverInfo = serverInfo;
    }

    public void setCurrentUser(@NonNull User user) {
        this.currentUser = user;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * Requires setCurrentUser to have run first; with no user set, this throws a
     * NullPointerException.
     */
    public int getPersonalRepositoryId() {
        return currentUser.getPersonNodeId();
    }

    public int getPersonalRepositoryGroupId() {
        return currentUser.getPersonGroupId();
    }

    /**
     * Both XMPP setters delegate to static methods of MyXMPPTCPConnection and keep no copy in this
     * class.
     */
    public void setXMPPLoginInfo(String xmppAccount, String xmppPassword) {
        MyXMPPTCPConnection.setXMPPLoginInfo(xmppAccount, xmppPassword);
    }

    public void setXMPPServerInfo(String host, int port) {
        MyXMPPTCPConnection.setXMPPServerInfo(host, port);
    }
}
