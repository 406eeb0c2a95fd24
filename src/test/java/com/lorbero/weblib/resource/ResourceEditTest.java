/*
 * Exercises editing in the personal repository against a stub server at protocol "4.1", with a
 * fresh login for every test. Helpers open the personal screen, optionally after adding copies on
 * the server, drive the new-folder popup and the rename dialog, and press edit-bar buttons by id.
 * Results are checked on screen as row names, on the server through onServer, and in some tests in
 * the local database or in files under the personal repository path. The server started in setUp
 * is the one tearDown stops.
 */
package com.lorbero.weblib.resource;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.bean.entity.DBResourceDao;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;
import com.lorbero.weblib.resourcesharing.ResourceSharingActivity;
import com.lorbero.weblib.utils.PathUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;

import stubserver.LibraryServer;

import static com.lorbero.weblib.resource.Screens.names;
import static com.lorbero.weblib.resource.Screens.onServer;
import static com.lorbero.weblib.resource.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In the personal repository (group 101): create, rename, delete, order, move by drag. */
@RunWith(RobolectricTestRunner.class)
public class ResourceEditTest {
    private LibraryServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("4.1");
        main = TestSupport.login(server, "zhangsan", "zhang123").get();
        Screens.serveDownloads();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The personal repository after the given number of copies of 笔记.txt were put at its top level. */
    private ResourceManageActivity personal(int notes) {
        // Zero adds nothing; any positive count adds that many copies before the screen opens.
        if (notes > 0) Screens.copyOnServer(21, 101, 0, notes);
        main.findViewById(R.id.ll_person_resource).performClick();
        ResourceManageActivity screen = Screens.next(main, ResourceManageActivity.class);
        // Waiting for the folder row means the first listing has arrived.
        Screens.waitForRows(screen, "我的文档");
        return screen;
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
    }

    private static void editBar(ResourceManageActivity screen, int button) {
        // Looks up the button inside bottom_bar_edit, because the same button ids also exist under
        // bottom_bar (createFolder uses button_custom1 there).
        screen.findViewById(R.id.bottom_bar_edit).findViewById(button).performClick();
    }

    private void createFolder(ResourceManageActivity screen, String name) {
        screen.findViewById(R.id.bottom_bar).findViewById(R.id.button_custom1).performClick();
        // The bottom bar's button opens a popup window, and the new-folder item in it opens the
        // name dialog.
        shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_new_folder).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.et_new_folder_name)).setText(name);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void newFolderGoesOnTopAndToTheServerAndNeedsAName() {
        ResourceManageActivity screen = personal(0);
        createFolder(screen, "");
        // An empty name is refused with a toast, and no folder is created.
        TestSupport.waitForToast("文件夹名不可以为空");

        createFolder(screen, "课程资料");
        TestSupport.waitForToast("新建文件夹成功");
        // The new folder is listed first and also exists on the server.
        assertEquals("课程资料", names(screen).get(0));
        assertTrue(onServer(-101).contains("课程资料"));
        String path = TestSupport.app().getDaoSession().getDBResourceDao().queryBuilder()
                .where(DBResourceDao.Properties.Name.eq("课程资料")).unique().getNodePath();
        // The database row for the folder keeps its path under the personal repository path.
        assertEquals(PathUtil.getPersonalRepositoryPath() + "/课程资料", path);
    }

    private void rename(ResourceManageActivity screen, String name, String newName, String newDesc) {
        // The long click enters edit mode with this row selected, so the rename button edits it.
        row(screen, name).findViewById(R.id.rv_flag).performLongClick();
        editBar(screen, R.id.button_custom5);
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(newName);
        ((EditText) dialog.findViewById(R.id.desc)).setText(newDesc);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Leaves edit mode so that the next long click starts from a single selection.
        screen.findViewById(R.id.button_edit_cancel).performClick();
    }

    @Test
    public void renameShowsTheNewNameHereAndOnTheServer() {
        ResourceManageActivity screen = personal(0);
        rename(screen, "照片.jpg", "海边", "夏天拍的");
        // The name is typed without its extension, so "海边" becomes "海边.jpg", while the folder's
        // "文档" stays bare.
        Screens.waitForRows(screen, "海边.jpg");
        rename(screen, "我的文档", "文档", "");
        Screens.waitForRows(screen, "文档");
        assertEquals(Arrays.asList("文档", "海边.jpg"), onServer(-101));
    }

    /** A screen opened again lists from the database first (here the server is gone meanwhile). */
    @Test
    public void renamesAndDescriptionsAreKeptInTheDatabase() {
        // Adds 风景.jpg, whose description comes from the server.
        Screens.copyOnServer(2, 101, 0, 1);
        ResourceManageActivity screen = personal(0);
        Screens.waitForRows(screen, "风景.jpg");
        rename(screen, "照片.jpg", "海边", "");
        Screens.waitForRows(screen, "海边.jpg");
        server.stop();
        ResourceManageActivity cached = personal(0);
        TestSupport.waitForToast("加载资源失败");
        // The cached listing keeps the new name and the original order after the server is
        // stopped.
        assertEquals(Arrays.asList("我的文档", "海边.jpg", "风景.jpg"), names(cached).subList(0, 3));
        row(cached, "风景.jpg").findViewById(R.id.rv_flag).performLongClick();
        editBar(cached, R.id.button_custom5);
        // The rename dialog is pre-filled from the database, so the server's description survives
        // offline.
        assertEquals("一张风景照片", ((EditText) dialog().findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void deleteOneBySwipeAndSeveralBySelection() {
        // Two copies of 笔记.txt are added, so the screen shows the folder, the photo and two notes.
        ResourceManageActivity screen = personal(2);
        Screens.waitForRows(screen, "笔记.txt");
        row(screen, "照片.jpg").findViewById(R.id.item_delete).performClick();
        // The positive button deletes on the server, unlike the neutral button used later for
        // local copies.
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitForToast("删除资源成功");
        assertEquals(Arrays.asList("我的文档", "笔记.txt", "笔记.txt"), names(screen).subList(0, 3));

        shadowOf(screen).clickMenuItem(R.id.action_edit);
        // The delete button stays disabled until something is selected.
        assertFalse(screen.findViewById(R.id.bottom_bar_edit).findViewById(R.id.button_custom2).isEnabled());
        // Both notes have the same name, so they are picked by position (rows 1 and 2) rather than
        // by name.
        Screens.rows(screen.findViewById(R.id.rv_resourcemanage)).get(1).findViewById(R.id.list_cb).performClick();
        Screens.rows(screen.findViewById(R.id.rv_resourcemanage)).get(2).findViewById(R.id.list_cb).performClick();
        editBar(screen, R.id.button_custom2);
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Four rows (folder, two notes, footer) minus the two deleted leaves 2.
        TestSupport.waitFor("rows gone", () -> names(screen).size() == 2);
        assertEquals("我的文档", names(screen).get(0));
        assertEquals(Arrays.asList("我的文档"), onServer(-101));
    }

    /** The edit bar's share button hands the selected items to the sharing screen. */
    @Test
    public void editBarSharesTheSelectedItems() {
        ResourceManageActivity screen = personal(0);
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        row(screen, "照片.jpg").findViewById(R.id.list_cb).performClick();
        // With the photo ticked, the share button opens the sharing screen listing exactly that
        // item.
        editBar(screen, R.id.button_custom4);
        ResourceSharingActivity sharing = Screens.next(screen, ResourceSharingActivity.class);
        assertEquals(Arrays.asList("照片.jpg"), names(sharing, R.id.resource_list_view));
    }

    @Test
    public void deleteOnlyTheDownloadedCopy() {
        ResourceManageActivity screen = personal(0);
        File photo = new File(PathUtil.getPersonalRepositoryPath(), "照片.jpg");
        // Tapping the file row downloads it, which creates the file under the personal repository
        // path.
        row(screen, "照片.jpg").findViewById(R.id.rv_flag).performClick();
        TestSupport.waitForToast("下载完成");
        assertTrue(photo.exists());

        row(screen, "照片.jpg").findViewById(R.id.item_delete).performClick();
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        TestSupport.waitForToast("删除本地资源成功");
        assertFalse(photo.exists());
        assertEquals(Arrays.asList("我的文档", "照片.jpg"), names(screen).subList(0, 2));
        // The neutral delete removes only the file. The row stays on screen and the entry stays on
        // the server.
        assertEquals(Arrays.asList("我的文档", "照片.jpg"), onServer(-101));
    }

    /** A folder inside another, downloaded from the edit bar (on mobile data: asked first) and then
     *  deleted locally, takes all its files off the folder above. */
    @Test
    public void deletingADownloadedFolderClearsTheFolderAbove() {
        Screens.copyOnServer(1, 1, 20, 1);   // 我的文档/教学课件 with its two files
        ResourceManageActivity top = personal(0);
        row(top, "我的文档").findViewById(R.id.rv_flag).performClick();
        ResourceManageActivity docs = Screens.next(top, ResourceManageActivity.class);
        Screens.waitForRows(docs, "教学课件");
        row(docs, "教学课件").findViewById(R.id.rv_flag).performLongClick();
        // Marks Wi-Fi disconnected, so the download below triggers the mobile-data question.
        shadowOf((ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        editBar(docs, R.id.button_custom3);   // on mobile data in Wi-Fi-only mode: asked first
        assertEquals("本次下载将使用移动网络流量，确定是否继续下载？", shadowOf(dialog()).getMessage().toString());
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        File docsFolder = new File(PathUtil.getPersonalRepositoryPath(), "我的文档");
        TestSupport.waitFor("both files", () -> new File(docsFolder, "教学课件/风景.jpg").exists() && new File(docsFolder, "教学课件/使用说明.pdf").exists());

        // Reopens the folder so the subfolder row is loaded again and can show its downloaded
        // state.
        row(top, "我的文档").findViewById(R.id.rv_flag).performClick();
        ResourceManageActivity again = Screens.next(top, ResourceManageActivity.class);
        TestSupport.waitFor("the folder marked downloaded", () -> ((Resource) TransferSupport.node(again, "教学课件")).isLocal());
        row(again, "教学课件").findViewById(R.id.item_delete).performClick();
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        TestSupport.waitForToast("删除本地资源成功");
        // Deleting the inner folder's local copy removes the outer folder's directory too.
        assertFalse(docsFolder.exists());
    }

    @Test
    public void dragReordersAndTheServerKeepsTheOrder() throws Exception {
        // One note is added, so it sits after the photo in the listing.
        ResourceManageActivity screen = personal(1);
        Screens.waitForRows(screen, "笔记.txt");
        shadowOf(screen).clickMenuItem(R.id.action_edit);
        // Dragging by -1 moves the note up one place, between the folder and the photo.
        Screens.drag(screen, "笔记.txt", -1);
        TestSupport.waitForToast("修改资源排序成功");
        screen.findViewById(R.id.button_edit_cancel).performClick();
        Screens.pull(screen);
        // A pull reloads from the server, so the new order must hold there as well as on screen.
        TestSupport.waitFor("refreshed", () -> names(screen).get(1).equals("笔记.txt"));
        assertEquals(Arrays.asList("我的文档", "笔记.txt", "照片.jpg"), onServer(-101));
    }

    @Test
    public void dragSelectedOntoAFolderMovesItThereAfterConfirming() {
        ResourceManageActivity screen = personal(0);
        row(screen, "照片.jpg").findViewById(R.id.rv_flag).performLongClick();
        // With the photo selected, dragging it up one place drops it onto the folder, which asks
        // for confirmation.
        Screens.drag(screen, "照片.jpg", -1);
        AlertDialog confirm = dialog();
        assertEquals("确定要将文件移动到“我的文档”中？", shadowOf(confirm).getMessage().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitForToast("移动资源成功");
        assertFalse(names(screen).contains("照片.jpg"));
        assertEquals(Arrays.asList("我的文档"), onServer(-101));
        // After the move, onServer(20) lists the folder's existing note together with the photo.
        assertEquals(Arrays.asList("笔记.txt", "照片.jpg"), onServer(20));
    }
}
