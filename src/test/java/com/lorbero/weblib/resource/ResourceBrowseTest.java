/*
 * Drives resource browsing against a stub library server started per test at a given protocol
 * version. There is no setup method: every test calls login, which starts the server, logs in,
 * calls Screens.serveDownloads and opens a tile. Navigation is row by row, each tap yielding the
 * next ResourceManageActivity. Assertions read row names, footer text, toasts, dialogs and the
 * image controller through the Screens and TestSupport helpers.
 */
package com.lorbero.weblib.resource;

import android.app.Dialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.LibraryServer;

import static com.lorbero.weblib.resource.Screens.names;
import static com.lorbero.weblib.resource.Screens.next;
import static com.lorbero.weblib.resource.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The public repository's tree, a group's listing page by page, refresh, thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class ResourceBrowseTest {
    private LibraryServer server;
    private MainActivity main;

    @After
    public void tearDown() {
        server.stop();
    }

    private ResourceManageActivity login(String version, int tile) throws Exception {
        // Sets the field that tearDown stops, so every test must call login before it ends.
        server = TestSupport.startServer(version);
        main = TestSupport.login(server, "zhangsan", "zhang123").get();
        Screens.serveDownloads();
        main.findViewById(tile).performClick();
        return next(main, ResourceManageActivity.class);
    }

    private static ResourceManageActivity open(ResourceManageActivity from, String name) {
        // Rows arrive asynchronously, so the named row is waited for before it is clicked.
        Screens.waitForRows(from, name);
        row(from, name).findViewById(R.id.rv_flag).performClick();
        return next(from, ResourceManageActivity.class);
    }

    @Test
    public void categoriesThenGroupsFromServerThenFromDatabase() throws Exception {
        ResourceManageActivity common = login("4.1", R.id.ll_publicresource);
        Screens.waitForRows(common, "公共资源");
        assertEquals(Arrays.asList("公共资源", "部门文档"), names(common));
        ResourceManageActivity category = open(common, "公共资源");
        List<String> rows = Arrays.asList("教学资料", "公共文档库", "只读资料");
        Screens.waitForRows(category, rows.toArray(new String[0]));
        assertEquals(rows, names(category));

        server.stop();
        // With the server gone the load fails and toasts, yet the same three rows still show,
        // coming from what the first visit stored.
        ResourceManageActivity again = open(common, "公共资源");
        TestSupport.waitForToast("加载资源失败");
        assertEquals(rows, names(again));
        Screens.pull(again);
        // A pull shows the refresh dialog, and after the failed refresh the dialog must close.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestSupport.waitFor("refresh dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** More items than a page (40) holds; pages after the first must reach the server too. */
    private void listsEveryPage(String version) throws Exception {
        ResourceManageActivity common = login(version, R.id.ll_publicresource);
        // Adds 45 entries. With the three original entries the footer reports 3 + 45 = 48, and
        // readme.txt appears 1 + 45 = 46 times.
        Screens.copyOnServer(4, 1, 0, 45);
        ResourceManageActivity group = open(open(common, "公共资源"), "公共文档库");
        // The footer row is part of names(), so its text shows that loading reached the last page.
        TestSupport.waitFor("every page", () -> names(group).contains("共48项，已全部加载"));
        List<String> rows = names(group);
        assertEquals(Arrays.asList("教学课件", "readme.txt", "校园.png"), rows.subList(0, 3));
        assertEquals(46, Collections.frequency(rows, "readme.txt"));
        // The description row shows the size, five spaces, then the timestamp.
        assertEquals("1KB     2024-02-21 09:00:00", TestSupport.text(row(group, "readme.txt"), R.id.descTextView));
    }

    @Test
    public void groupListsEveryPageV4() throws Exception {
        listsEveryPage("4.1");
    }

    @Test
    public void groupListsEveryPageV5() throws Exception {
        // The same paging check runs against the 5.0 protocol.
        listsEveryPage("5.0");
    }

    @Test
    public void localModeListsOnlyDownloadedFiles() throws Exception {
        ResourceManageActivity personal = login("4.1", R.id.ll_person_resource);
        Screens.waitForRows(personal, "照片.jpg");
        // Tapping a file row downloads it, and the completion toast is awaited.
        row(personal, "照片.jpg").findViewById(R.id.rv_flag).performClick();
        TestSupport.waitForToast("下载完成");
        main.findViewById(R.id.ll_local_resource).performClick();
        ResourceManageActivity local = next(main, ResourceManageActivity.class);
        // Only the downloaded photo and a footer counting one item may appear.
        TestSupport.waitFor("downloaded only", () -> names(local).equals(Arrays.asList("照片.jpg", "共1项，已全部加载")));
    }

    @Test
    public void pullToRefreshReloadsAndAFailedRefreshLetsTheScreenGo() throws Exception {
        ResourceManageActivity personal = login("4.1", R.id.ll_person_resource);
        Screens.waitForRows(personal, "我的文档", "照片.jpg");
        // One added entry must appear after a pull, proving the refresh reloads from the server.
        Screens.copyOnServer(21, 101, 0, 1);
        Screens.pull(personal);
        Screens.waitForRows(personal, "笔记.txt");

        server.stop();
        Screens.pull(personal);
        TestSupport.waitForToast("加载资源失败");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // After the failed refresh the dialog is already dismissed, so the screen is not left
        // blocked.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void imageRowsShowAThumbnailMadeByTheServer() throws Exception {
        ResourceManageActivity personal = login("4.1", R.id.ll_person_resource);
        Screens.waitForRows(personal, "照片.jpg");
        String[] url = new String[1];
        TestSupport.waitFor("thumbnail", () -> {
            SimpleDraweeView icon = row(personal, "照片.jpg").findViewById(R.id.iv_node_img);
            String controller = String.valueOf(icon.getController());
            // Looks in the drawee controller's string for "uri=" followed by the server's URL.
            int at = controller.indexOf("uri=" + server.url());
            // The offset of 4 skips "uri=", and the URL ends at the next comma. No match leaves
            // null, so polling continues.
            url[0] = at < 0 ? null : controller.substring(at + 4, controller.indexOf(',', at));
            return url[0] != null;
        });
        // Fetches the URL the row uses, showing that the server produced a 128 by 96 image.
        BufferedImage thumbnail = ImageIO.read(new URL(url[0]));
        assertEquals(128, thumbnail.getWidth());
        assertEquals(96, thumbnail.getHeight());
    }
}
