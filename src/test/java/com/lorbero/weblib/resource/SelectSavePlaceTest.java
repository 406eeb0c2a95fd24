/*
 * Tests the save-place picker that copy and move open from the personal repository's edit menu,
 * against a stub server on version 4.1. setUp logs in, makes DownloadService bindable, opens the
 * personal repository and waits for its photo row. Each test long-presses a row to select it, then
 * uses pick to choose copy or move and a repository. It walks the picker's list and confirms. The
 * picker's result intent is then passed to the personal screen by hand with receiveResult. The
 * outcome is checked through the toast and the server's own listings.
 */
package com.lorbero.weblib.resource;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;
import com.lorbero.weblib.resource.selectsaveplace.SelectSavePlaceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import stubserver.LibraryServer;

import static com.lorbero.weblib.resource.Screens.names;
import static com.lorbero.weblib.resource.Screens.onServer;
import static com.lorbero.weblib.resource.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The save-place picker: copy and move of selected items through the edit menu. */
@RunWith(RobolectricTestRunner.class)
public class SelectSavePlaceTest {
    /**
     * The picker's list of places, which is passed as the list id to the Screens helpers.
     */
    private static final int PLACES = R.id.content_recycler_view;
    private LibraryServer server;
    private ResourceManageActivity personal;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("4.1");
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        // The resource screens bind to DownloadService, so the binder is provided before the
        // personal screen opens.
        Screens.serveDownloads();
        main.findViewById(R.id.ll_person_resource).performClick();
        personal = Screens.next(main, ResourceManageActivity.class);
        Screens.waitForRows(personal, "照片.jpg");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Picks copy or move from the edit menu and the repository (0 personal, 1 public), and opens the picker. */
    private SelectSavePlaceActivity pick(int menuItem, int repository) {
        // The first custom button of the edit bar opens a popup. menuItem is tapped in that popup,
        // and a dialog then asks for the repository by item index.
        personal.findViewById(R.id.bottom_bar_edit).findViewById(R.id.button_custom1).performClick();
        shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(menuItem).performClick();
        TestSupport.waitFor("repository dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(repository);
        return Screens.next(personal, SelectSavePlaceActivity.class);
    }

    /**
     * Waits for the name to appear, then taps the first row showing it. Screens.row uses indexOf,
     * so with duplicate names the first one is opened.
     */
    private static void open(SelectSavePlaceActivity picker, String name) {
        TestSupport.waitFor(name, () -> names(picker, PLACES).contains(name));
        row(picker, PLACES, name).performClick();
    }

    private static void waitForPlaces(SelectSavePlaceActivity picker, String... names) {
        // The list must match exactly and in order, including the footer text row.
        TestSupport.waitFor(Arrays.toString(names), () -> names(picker, PLACES).equals(Arrays.asList(names)));
    }

    private static boolean confirmable(SelectSavePlaceActivity picker) {
        // A clickable confirm view means the current level is one the selection can be saved into.
        return picker.findViewById(R.id.confirm_view).isClickable();
    }

    private static void back(Activity screen) {
        // A back press is sent as a key-down followed by a key-up.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void copyIntoAFolderPickedThroughCategoriesGroupsAndFolders() {
        Screens.copyOnServer(4, 1, 0, 41);   // 公共文档库: its folder, 43 files, then a copy of the folder
        Screens.copyOnServer(1, 1, 0, 1);
        // A long press on the row's flag enters edit mode with that row selected.
        row(personal, "照片.jpg").findViewById(R.id.rv_flag).performLongClick();
        SelectSavePlaceActivity picker = pick(R.id.item_copy_resource, 1);
        // The start intent is taken now so it can be passed back to receiveResult once the picker
        // finishes.
        Intent started = shadowOf(personal).getNextStartedActivityForResult().intent;
        waitForPlaces(picker, "公共资源", "部门文档");
        // Saving is not allowed at the category level.
        assertFalse(confirmable(picker));
        open(picker, "公共资源");
        open(picker, "公共文档库");
        // Inside a group, the two same-named folders and the footer are listed, and saving is
        // allowed there.
        waitForPlaces(picker, "教学课件", "教学课件", "共2项，已全部加载");
        assertTrue(confirmable(picker));
        open(picker, "教学课件");
        // After going into the folder, the locating bar shows three tabs.
        assertEquals(3, names(picker, R.id.locating_tab_recycler_view).size());
        back(picker);
        // Back returns one level, to the group's listing.
        waitForPlaces(picker, "教学课件", "教学课件", "共2项，已全部加载");
        // The first tab jumps to the top of the repository, where confirm is off again.
        Screens.rows(picker.findViewById(R.id.locating_tab_recycler_view)).get(0).performClick();
        waitForPlaces(picker, "教学资料", "公共文档库", "只读资料");
        assertFalse(confirmable(picker));
        open(picker, "公共文档库");
        open(picker, "教学课件");
        TestSupport.waitFor("confirm", () -> confirmable(picker));
        picker.findViewById(R.id.confirm_view).performClick();

        assertTrue(picker.isFinishing());
        shadowOf(personal).receiveResult(started, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestSupport.waitForToast("复制资源成功");
        // The copy lands in folder 1 after that folder's existing files.
        assertEquals(Arrays.asList("风景.jpg", "使用说明.pdf", "照片.jpg"), onServer(1));
        // The personal top level still holds the photo, because a copy leaves its source in place.
        assertEquals(Arrays.asList("我的文档", "照片.jpg"), onServer(-101));
    }

    @Test
    public void moveIntoTheFolderItIsInIsRefusedIntoAnotherMoves() {
        row(personal, "照片.jpg").findViewById(R.id.rv_flag).performLongClick();
        SelectSavePlaceActivity picker = pick(R.id.item_move_resource, 0);
        waitForPlaces(picker, "我的文档", "共1项，已全部加载");
        // Confirming at the personal top level targets the folder the photo is already in, so the
        // move is refused.
        picker.findViewById(R.id.confirm_view).performClick();
        shadowOf(personal).receiveResult(shadowOf(personal).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TestSupport.waitForToast("您所要移动的资源已在当前文件夹");

        // The photo is still selected, so the move is repeated, this time into the folder.
        SelectSavePlaceActivity again = pick(R.id.item_move_resource, 0);
        open(again, "我的文档");
        TestSupport.waitFor("confirm", () -> confirmable(again));
        again.findViewById(R.id.confirm_view).performClick();
        shadowOf(personal).receiveResult(shadowOf(personal).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(again).getResultIntent());
        TestSupport.waitForToast("移动资源成功");
        assertFalse(names(personal).contains("照片.jpg"));
        assertEquals(Arrays.asList("我的文档"), onServer(-101));
        // After the move, the photo is missing from the personal list and from the top level.
        // Folder 20 now lists it after its existing file.
        assertEquals(Arrays.asList("笔记.txt", "照片.jpg"), onServer(20));
    }
}
