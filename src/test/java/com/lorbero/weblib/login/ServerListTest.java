/*
 * Tests the server list that the login screen starts for a result: choosing a server, adding one
 * through a dialog that checks the address, and deleting by swipe. The helpers build the chooser
 * from the intent the login screen started and pass its result back by hand. They idle the main
 * looper so list changes are laid out, and find rows by name or host text. Persistence is checked
 * by building a new login screen and chooser, which load the stored list. The delete test seeds
 * the "server_list" preferences directly with three added servers.
 */
package com.lorbero.weblib.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.login.chooseserver.ChooseServerActivity;
import com.lorbero.weblib.utils.JsonUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The server list: choose, add, delete (ChooseServerActivity, opened from the login screen). */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    /**
     * Only tests that need a live server start one; tearDown stops it if it is set.
     */
    private LibraryServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** Taps the server on the login screen and opens the chooser with the intent it started. */
    private static ChooseServerActivity openChooser(LoginActivity login) {
        login.findViewById(R.id.login_tv_server).performClick();
        // Robolectric only records the intent, so the chooser is built from it here.
        return Robolectric.buildActivity(ChooseServerActivity.class, nextStarted(login, ChooseServerActivity.class)).setup().get();
    }

    /** The list as drawn (a frame passes first, so changes are laid out). */
    private static RecyclerView list(ChooseServerActivity chooser) {
        // Idling 100 ms lets queued layout run; row and names call this each time, so they read
        // the current rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return chooser.findViewById(R.id.rv_server);
    }

    private static View row(ChooseServerActivity chooser, String nameOrHost) {
        RecyclerView list = list(chooser);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row matches on its name or its host; null means no row shows it, which the tests
            // assert after failed adds.
            if (nameOrHost.equals(text(row, R.id.tv_server_name)) || nameOrHost.equals(text(row, R.id.tv_server_host))) return row;
        }
        return null;
    }

    private static List<String> names(ChooseServerActivity chooser) {
        RecyclerView list = list(chooser);
        List<String> names = new ArrayList<>();
        // Only attached children are read, so these are the rows on screen, in order.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i), R.id.tv_server_name));
        return names;
    }

    /** Taps the row; the chooser's answer goes back to the login screen as the system hands it on. */
    private static void pick(LoginActivity login, ChooseServerActivity chooser, String name) {
        row(chooser, name).performClick();
        // Robolectric matches the given intent to the started request, so the chooser's result
        // code and data reach the login screen's result handler.
        shadowOf(login).receiveResult(new Intent(login, ChooseServerActivity.class),
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    @Test
    public void choosingServerFillsItsSavedAccount() throws Exception {
        server = startServer("4.1");
        login(server, "zhangsan", "zhang123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ChooseServerActivity chooser = openChooser(login);
        // The default 本地服务器 comes first, then the stub server the login saved.
        assertEquals(Arrays.asList("本地服务器", SERVER_NAME), names(chooser));
        pick(login, chooser, "本地服务器");
        assertEquals("本地服务器", text(login.getWindow().getDecorView(), R.id.login_tv_server));
        // No account is saved for 本地服务器, so the field is empty; going back to the stub server
        // fills in zhangsan again.
        assertEquals("", text(login.getWindow().getDecorView(), R.id.login_edt_account));
        pick(login, openChooser(login), SERVER_NAME);
        assertEquals(SERVER_NAME, text(login.getWindow().getDecorView(), R.id.login_tv_server));
        assertEquals("zhangsan", text(login.getWindow().getDecorView(), R.id.login_edt_account));
    }

    /** Types name and host into the add dialog and taps save. */
    private static void save(AlertDialog dialog, String name, String host) {
        ((EditText) dialog.findViewById(R.id.addserver_servername)).setText(name);
        ((EditText) dialog.findViewById(R.id.addserver_host)).setText(host);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void addedServerIsCheckedAndKept() throws Exception {
        server = startServer("4.1");
        ChooseServerActivity chooser = openChooser(Robolectric.buildActivity(LoginActivity.class).setup().get());
        chooser.findViewById(R.id.button_custom4).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A host of spaces counts as empty.
        save(dialog, "新服务器", "   ");
        waitForToast("输入信息不能为空!");
        int closed;
        // The port of a socket that was just closed is free, so a connection there is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        save(dialog, "新服务器", "localhost:" + closed);
        // The progress dialog closing marks the end of both address attempts.
        waitFor("https and http tried", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        waitForToast("服务器地址验证失败！");
        assertNull(row(chooser, "新服务器"));
        // a web server that is no library server: its page is no status, and the wait ends
        HttpServer web = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        web.createContext("/", exchange -> {
            // A length of 0 makes the HttpServer send a chunked body, which close ends.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html></html>".getBytes());
            exchange.close();
        });
        web.start();
        save(dialog, "新服务器", "localhost:" + web.getAddress().getPort());
        waitForToast("服务器无法通过验证");
        waitFor("the wait ends", () -> !ShadowDialog.getLatestDialog().isShowing());
        web.stop(0);
        assertNull(row(chooser, "新服务器"));
        // Only the stub library server passes the check, and the dialog then closes.
        save(dialog, "新服务器", "localhost:" + server.port());
        waitForToast("增加成功！");
        assertFalse(dialog.isShowing());
        View added = row(chooser, "新服务器");
        assertEquals("http://localhost:" + server.port() + "/", text(added, R.id.tv_server_host));
        // An added server's row carries a visible delete action.
        assertEquals(View.VISIBLE, added.findViewById(R.id.item_delete).getVisibility());

        // The app started again: its login screen loads the stored list.
        assertTrue(names(openChooser(Robolectric.buildActivity(LoginActivity.class).setup().get())).contains("新服务器"));
    }

    /** Drags the row's content to the left as a finger does, and lets go. */
    private static void swipeLeft(RecyclerView list, View row) {
        // The list is drawn after each move so that row offsets set while it draws take effect.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        // The finger starts 10 px inside the right edge at the row's middle; ten 30 px moves take
        // it 300 px left, where it lifts.
        float y = row.getY() + row.getHeight() / 2f, x = list.getWidth() - 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x - step * 30, y, 0));
            list.draw(canvas);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
        list.draw(canvas);
        // One second of idle time lets the row settle in its open or closed place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Swipes the row open, taps its delete action and confirms. */
    private static void delete(ChooseServerActivity chooser, String nameOrHost) {
        View row = row(chooser, nameOrHost);
        swipeLeft(chooser.findViewById(R.id.rv_server), row);
        // A negative offset on tv_flag shows the row's content slid left and exposed the delete
        // action.
        assertTrue(row.findViewById(R.id.tv_flag).getTranslationX() < 0);
        row.findViewById(R.id.item_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static ServerInfo added(long id, String name, String url) {
        ServerInfo info = new ServerInfo();
        info.set_id(id);
        info.setServerName(name);
        info.setServerURL(url);
        info.setServerDesc("");
        info.setServerIconPath("ic_scn.png");
        return info;
    }

    @Test
    public void swipeDeletesOnlyAnAddedServer() throws Exception {
        // Three servers added earlier (ids past the ten kept for defaults), one named like a default.
        List<ServerInfo> list = Arrays.asList(added(11, "甲", "http://a.example/"), added(12, "乙", "http://b.example/"),
                added(13, "本地服务器", "http://c.example/"));
        SharedPreferences sp = app().getSharedPreferences("server_list", Context.MODE_PRIVATE);
        // putServerList gives the stored text for the list, and commit writes it at once, before
        // the chooser loads it.
        sp.edit().putString("server", JsonUtil.putServerList(sp, list)).commit();
        ChooseServerActivity chooser = openChooser(Robolectric.buildActivity(LoginActivity.class).setup().get());

        View defaultRow = row(chooser, "http://localhost:8080/");
        swipeLeft(chooser.findViewById(R.id.rv_server), defaultRow);
        // A default server's row does not open on a swipe; its offset stays 0.
        assertEquals(0, defaultRow.findViewById(R.id.tv_flag).getTranslationX(), 0);

        // Its id is past ten, but with a default's name its delete is refused.
        delete(chooser, "http://c.example/");
        waitForToast("不可删除默认服务器！");
        assertNotNull(row(chooser, "http://c.example/"));

        delete(chooser, "甲");
        waitForToast("删除成功！");
        assertNull(row(chooser, "甲"));

        // a server added after the delete gets an id no other server holds
        server = startServer("4.1");
        chooser.findViewById(R.id.button_custom4).performClick();
        // The stub server must be running so the new address passes the check.
        save((AlertDialog) ShadowDialog.getLatestDialog(), "丙", "localhost:" + server.port());
        waitForToast("增加成功！");

        // The app started again: only 甲 is gone.
        assertEquals(Arrays.asList("本地服务器", "乙", "本地服务器", "丙"),
                names(openChooser(Robolectric.buildActivity(LoginActivity.class).setup().get())));
    }
}
