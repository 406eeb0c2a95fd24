package com.lorbero.weblib.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resource.LocalResource.ResourceLocalAdapter;
import com.lorbero.weblib.service.download.DownloadService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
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

    static LibraryServer startServer() throws Exception {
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
            Path file = Files.write(dir.resolve("f" + i), bytes[i]);
            JsonObject r = new JsonObject();
            r.addProperty("id", 60 + i);
            r.addProperty("groupId", 101);
            r.addProperty("priority", 3 + i);
            r.addProperty("name", names[i]);
            r.addProperty("file", file.toString());
            r.addProperty("owner", "zhangsan");
            r.addProperty("created", "2024-03-01 10:00:00");
            resources.add(r);
        }
        Path seedFile = Files.write(dir.resolve("seed.json"), seed.toString().getBytes(StandardCharsets.UTF_8));
        return LibraryServer.start(0, "4.1", seedFile, null);
    }

    /** Logs in and runs DownloadService the way the device would for the screens' startService/bindService. */
    static MainActivity login(LibraryServer server) {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(TestSupport.app()).setComponentNameAndServiceForBindService(
                new ComponentName(TestSupport.app(), DownloadService.class), service.onBind(new Intent()));
        return main;
    }

    /** Taps a tile of the resources page and opens the screen it starts, loaded. */
    static <T extends Activity> T open(Activity from, int tile, Class<T> screen) {
        from.findViewById(tile).performClick();
        T activity = Robolectric.buildActivity(screen, TestSupport.waitForStarted(from, screen)).setup().get();
        TestSupport.waitFor("the listing", () -> !((android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(R.id.ll_refresh)).isRefreshing());
        return activity;
    }

    static ResourceLocalAdapter adapter(Activity activity) {
        return org.robolectric.util.ReflectionHelpers.getField(activity, "mNodeDataAdapter");
    }

    static NewNode node(Activity activity, String name) {
        ResourceLocalAdapter adapter = adapter(activity);
        for (int i = 0; i < adapter.getItemCount(); i++)
            if (adapter.getNodeByPosition(i).getDisplayName().equals(name)) return adapter.getNodeByPosition(i);
        return null;
    }

    /** The row view showing the named node (laid out first). */
    static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv_resourcemanage);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (int id : new int[]{R.id.tv_folder, R.id.weblib_item_name}) {
                TextView text = row.findViewById(id);
                if (text != null && text.getVisibility() == View.VISIBLE && name.contentEquals(text.getText())) return row;
            }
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
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The next activity started for a result with the given action (others before it are skipped). */
    static Intent startedForResult(Activity activity, String action) {
        for (org.robolectric.shadows.ShadowActivity.IntentForResult i; (i = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            if (action.equals(i.intent.getAction())) return i.intent;
        throw new AssertionError("not started: " + action);
    }

    /** The device on Wi-Fi, so Wi-Fi-only mode asks nothing. */
    static void wifi() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) TestSupport.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, true));
    }

    /** Runs the steps while the stand-in answers no request (its handlers hold its state's lock), as over a stalled network. */
    static void stalled(LibraryServer server, Runnable steps) {
        synchronized (org.robolectric.util.ReflectionHelpers.<Object>getField(server, "state")) {
            steps.run();
        }
    }

    static File local(String path) {
        return new File(com.lorbero.weblib.utils.PathUtil.getPersonalRepositoryPath(), path);
    }
}
