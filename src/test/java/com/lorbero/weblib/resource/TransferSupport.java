package com.lorbero.weblib.resource;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resource.LocalResource.ResourceLocalAdapter;
import com.lorbero.weblib.service.download.DownloadService;
import com.lorbero.weblib.utils.PathUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Random;

import stubserver.LibraryServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the upload, download, open-file, watch and local-screen tests share: the stand-in started
 * from its seed plus a few files of the kinds the viewers take, the download service the device
 * would run, and the rows of a resource screen.
 */
final class TransferSupport {
    /** Files added to zhangsan's personal repository (ids 60..64), their bytes made here. */
    static final String BIG = "大文件.bin", PDF = "手册.pdf", VIDEO = "片段.mp4", DOC = "报告.docx", ZIP = "数据.zip";
    static final byte[] BIG_BYTES = new byte[300 * 1024];

    private TransferSupport() {
    }

    static LibraryServer startServer(String systemVersion) throws Exception {
        Path dir = Files.createTempDirectory("weblib-res2-seed");
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray resources = seed.getAsJsonArray("resources");
        for (JsonElement r : resources)
            if (r.getAsJsonObject().has("file"))
                r.getAsJsonObject().addProperty("file", Paths.get("stubs/server", r.getAsJsonObject().get("file").getAsString()).toAbsolutePath().toString());
        new Random(7).nextBytes(BIG_BYTES);
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
                + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >> endobj\n");
        for (int p = 3; p <= 5; p++) pdf.append(p).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] >> endobj\n");
        byte[][] bytes = {BIG_BYTES, pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n").toString().getBytes(StandardCharsets.US_ASCII),
                "video".getBytes(), "docx".getBytes(), "zip".getBytes()};
        String[] names = {BIG, PDF, VIDEO, DOC, ZIP};
        for (int i = 0; i < names.length; i++) {
            JsonObject r = JsonParser.parseString("{groupId: 101, owner: zhangsan, created: '2024-03-01 10:00:00'}").getAsJsonObject();
            r.addProperty("id", 60 + i);
            r.addProperty("priority", 3 + i);
            r.addProperty("name", names[i]);
            r.addProperty("file", Files.write(dir.resolve("f" + i), bytes[i]).toString());
            resources.add(r);
        }
        return LibraryServer.start(0, systemVersion, Files.write(dir.resolve("seed.json"), seed.toString().getBytes(StandardCharsets.UTF_8)), null);
    }

    /** Logs in and runs DownloadService the way the device would for the screens' startService/bindService. */
    static MainActivity login(LibraryServer server) {
        // FileProvider keeps the roots it read (the data folder) in a static cache; each test here has a new data folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // the password is remembered: LocalResourceTest logs in offline with it afterwards
        LoginActivity screen = TestSupport.loginScreen(server, "zhangsan", "zhang123").get();
        ((CheckBox) screen.findViewById(R.id.login_cb_rempwd)).setChecked(true);
        screen.findViewById(R.id.login_btn_login).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.waitForStarted(screen, MainActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(TestSupport.app()).setComponentNameAndServiceForBindService(
                new ComponentName(TestSupport.app(), DownloadService.class), service.onBind(new Intent()));
        return main;
    }

    /** Taps a tile of the resources page and opens the screen it starts, loaded. */
    static <T extends Activity> T open(Activity from, int tile, Class<T> screen) {
        from.findViewById(tile).performClick();
        return loaded(Robolectric.buildActivity(screen, TestSupport.waitForStarted(from, screen)).setup().get());
    }

    static <T extends Activity> T loaded(T activity) {
        TestSupport.waitFor("the listing", () -> !((SwipeRefreshLayout) activity.findViewById(R.id.ll_refresh)).isRefreshing());
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // earlier starts are not what this screen starts
        }
        return activity;
    }

    static ResourceLocalAdapter adapter(Activity activity) {
        return ReflectionHelpers.getField(activity, "mNodeDataAdapter");
    }

    static NewNode node(Activity activity, String name) {
        ResourceLocalAdapter adapter = adapter(activity);
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getNodeByPosition(i).getDisplayName().equals(name)) return adapter.getNodeByPosition(i);
        return null;
    }

    static View row(Activity activity, String name) {
        return row(activity.findViewById(R.id.rv_resourcemanage), name, R.id.tv_folder, R.id.weblib_item_name);
    }

    /** The child of the list (laid out first) whose text view of one of the ids shows the name. */
    static View row(RecyclerView list, String name, int... textIds) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++)
            for (int id : textIds) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (text != null && text.getVisibility() == View.VISIBLE && name.contentEquals(text.getText())) return list.getChildAt(i);
            }
        throw new AssertionError("no row " + name);
    }

    static void tap(Activity activity, String name) {
        row(activity, name).findViewById(R.id.rv_flag).performClick();
    }

    static void bottomButton(Activity activity, int bar, int button) {
        activity.findViewById(bar).findViewById(button).performClick();
    }

    static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device on Wi-Fi, so Wi-Fi-only mode asks nothing. */
    static void wifi() {
        shadowOf((ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /** Runs the steps while the stand-in answers no request (its handlers hold its state's lock), as over a stalled network. */
    static void stalled(LibraryServer server, Runnable steps) {
        synchronized (ReflectionHelpers.<Object>getField(server, "state")) {
            steps.run();
        }
    }

    static File local(String path) {
        return new File(PathUtil.getPersonalRepositoryPath(), path);
    }
}
