package com.lorbero.weblib.resourceshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.data.contact.source.ContactRepository;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;
import com.lorbero.weblib.main.MainActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.LibraryServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the share tests share: the shares page, rows found by their text, pickers run and answered. */
public final class Shares {

    private Shares() {
    }

    /** The stand-in from its seed plus n shares of 风景.jpg and 使用说明.pdf from lisi to zhangsan,
     *  newer than the seed's ("通知1" .. "通知n"). */
    public static LibraryServer serverWithShares(String systemVersion, int n) throws Exception {
        Path seed = Paths.get("stubs/server/seed.json").toAbsolutePath();
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement r : root.getAsJsonArray("resources"))
            if (r.getAsJsonObject().has("file"))
                r.getAsJsonObject().addProperty("file", seed.resolveSibling(r.getAsJsonObject().get("file").getAsString()).toString());
        for (int i = 1; i <= n; i++)
            root.getAsJsonArray("shares").add(JsonParser.parseString("{\"id\": " + (1000 + i) + ", \"provider\": \"lisi\", "
                    + "\"date\": \"2024-04-01 10:00:00\", \"remark\": \"通知" + i + "\", \"accounts\": [\"zhangsan\"], \"resources\": [2, 3]}"));
        Path more = Files.createTempFile("seed", ".json");
        more.toFile().deleteOnExit();
        Files.write(more, root.toString().getBytes(StandardCharsets.UTF_8));
        return LibraryServer.start(0, systemVersion, more, null);
    }

    /** The stand-in's answer to another session of the account (its own login), as JSON text. */
    public static String ask(LibraryServer server, String account, String password, String path, String form) throws Exception {
        HttpURLConnection login = post(server, "/login/authenticate.action", "account=" + account + "&password=" + password, null, null);
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        JsonElement token = JsonParser.parseString(read(login)).getAsJsonObject().get("token");
        return read(post(server, path, form, cookie, token == null ? null : token.getAsString()));
    }

    private static HttpURLConnection post(LibraryServer server, String path, String form, String cookie, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path.substring(1)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (token != null) c.setRequestProperty("Authorization", token);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Each test is a new device and app process, but the JVM keeps the statics of the test
     *  before: FileProvider's folder roots (the settings page next to the shares page asks it)
     *  and the contacts (cache, and requests whose answers went to the looper of that test). */
    public static void newProcess() throws ReflectiveOperationException {
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        field(ContactRepository.class, "INSTANCE").set(null, null);
        ((Map<?, ?>) field(ContactRemoteRepository.class, "mGetContactDataCallbackMap").get(ContactRemoteRepository.getInstance())).clear();
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Opens the shares page of the main screen (its tab in the bottom bar). */
    public static ResourceShareFragment sharesPage(MainActivity main) {
        main.findViewById(R.id.shareresource).performClick();
        ResourceShareFragment[] page = new ResourceShareFragment[1];
        TestSupport.waitFor("shares page", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments())
                if (f instanceof ResourceShareFragment) page[0] = (ResourceShareFragment) f;
            return page[0] != null && page[0].getView() != null;
        });
        return page[0];
    }

    /** The list of the shares page's tab (0 我的接收, 1 分享记录). */
    public static RecyclerView list(MainActivity main, int tab) throws Exception {
        ResourceShareFragment page = sharesPage(main);
        TabHost tabs = page.getView().findViewById(R.id.share_tabHost);
        tabs.setCurrentTab(tab);   // what a tap on the tab does
        return page.getView().findViewById(tab == 0 ? R.id.receive_list : R.id.share_list);
    }

    /** The row of the list that shows the text (waits for it). */
    public static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        TestSupport.waitFor("row " + text, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));   // lets frames and scrolls run
            for (int i = 0; i < list.getChildCount(); i++)
                if (holds(list.getChildAt(i), text)) found[0] = list.getChildAt(i);
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean holds(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (holds(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static final Map<Activity, Intent> ASKED = new HashMap<>();

    /** Starts the activity the given one asked for (for a result) and gives it. The intent goes
     *  through a Parcel, as on a device, so both sides hold their own copies of its extras. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = TestSupport.waitForStarted(from, type);
        T child = Robolectric.buildActivity(type, parcelled(intent)).setup().get();
        ASKED.put(child, intent);
        return child;
    }

    /** Hands the child's result back (through a Parcel) to the activity that started it. */
    public static void answer(Activity from, Activity child) {
        Intent result = shadowOf(child).getResultIntent();
        shadowOf(from).receiveResult(ASKED.remove(child), shadowOf(child).getResultCode(), result == null ? null : parcelled(result));
    }

    private static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /** Checks the message of the dialog shown last and confirms it. */
    public static void confirm(String message) {
        AlertDialog shown = dialog();
        assertEquals(message, ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The dialog shown last (a dialog fragment shows once the looper runs). */
    public static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
