package com.lorbero.weblib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.login.chooseserver.ChooseServerActivity;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.utils.JsonUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.LibraryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stand-in server started in-process, the server stored in the app the
 * way ChooseServerActivity stores one the user added, and the login walked through the screens.
 */
public final class TestSupport {

    public static final String SERVER_NAME = "测试服务器";

    private TestSupport() {
    }

    /** The stand-in on a free port, from its seed, reporting the given system version. */
    public static LibraryServer startServer(String systemVersion) throws Exception {
        return LibraryServer.start(0, systemVersion, null, null);
    }

    /** Stores the server in the added-server list (prefs "server_list", key "server"). */
    public static void addServer(LibraryServer server) {
        SharedPreferences sp = app().getSharedPreferences("server_list", Context.MODE_PRIVATE);
        List<ServerInfo> list = new ArrayList<>();
        ServerInfo info = new ServerInfo();
        info.set_id(2);
        info.setServerName(SERVER_NAME);
        info.setServerURL(server.url());
        info.setServerDesc("");
        info.setServerIconPath("ic_scn.png");
        list.add(info);
        sp.edit().putString("server", JsonUtil.putServerList(sp, list)).commit();
    }

    public static WebLibApplication app() {
        return WebLibApplication.getMyApplication();
    }

    /** Runs the main looper until the condition holds (background calls post back to it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity the given one started, checked to be of that class. */
    public static Intent nextStarted(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the activity starts one of the given class, and gives its intent. */
    public static Intent waitForStarted(Activity from, Class<?> expected) {
        Intent[] found = new Intent[1];
        waitFor("start of " + expected.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(expected.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Picks the server on the login screen (the chooser's answer fed back as it gives it) and
     * types the account and password.
     */
    public static ActivityController<LoginActivity> loginScreen(LibraryServer server, String account, String password) {
        addServer(server);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        activity.findViewById(R.id.login_tv_server).performClick();
        Intent chooser = nextStarted(activity, ChooseServerActivity.class);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("url", server.url()).putExtra("name", SERVER_NAME));
        ((EditText) activity.findViewById(R.id.login_edt_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        return login;
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    public static ActivityController<MainActivity> login(LibraryServer server, String account, String password) {
        LoginActivity activity = loginScreen(server, account, password).get();
        activity.findViewById(R.id.login_btn_login).performClick();
        Intent main = waitForStarted(activity, MainActivity.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void assertVisible(View view) {
        assertTrue(view.isShown());
    }
}
