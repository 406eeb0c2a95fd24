/*
 * Checks the screen that lists files downloaded earlier. Setup downloads a photo, a document and a
 * folder while online, then logs in again and opens the local tile, so every test starts from
 * those three entries. Tests then open, locally delete and rename entries on that screen.
 */
package com.lorbero.weblib.resource;

import android.app.AlertDialog;
import android.widget.EditText;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resource.LocalResource.ResourceLocalActivity;
import com.lorbero.weblib.resource.image.ImageViewActivity;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.LibraryServer;

import static com.lorbero.weblib.resource.TransferSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LocalResourceTest {
    private LibraryServer server;
    private ResourceLocalActivity local;

    /** Files downloaded online; then the app logged in again with the login screen's offline box ticked and the local tile opened. */
    @Before
    public void setUp() throws Exception {
        server = TransferSupport.startServer("4.1");
        ResourceManageActivity online = open(TransferSupport.login(server), R.id.ll_person_resource, ResourceManageActivity.class);
        wifi();
        tap(online, "照片.jpg");
        tap(online, DOC);
        row(online, "我的文档").findViewById(R.id.item_download).performClick();
        // the folder row ends idle but not marked local (its child count is not known yet); the database has it local
        TestSupport.waitFor("the downloads", () -> ((Resource) node(online, DOC)).isLocal() && ((Resource) node(online, "照片.jpg")).isLocal()
                && ((Resource) node(online, "我的文档")).getDownloadState() == 0);

        LoginActivity login = TestSupport.loginScreen(server, "zhangsan", "zhang123").get();
        login.findViewById(R.id.login_cb_offline).performClick();
        login.findViewById(R.id.login_btn_login).performClick();
        // The main screen is built from the intent that the login screen launched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.waitForStarted(login, MainActivity.class)).setup().get();
        local = open(main, R.id.ll_local_resource, ResourceLocalActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsOpensDeletesAndRenamesDownloadedFiles() {
        // The photo, the document and the folder, matching the three downloads made in setup.
        assertEquals(3, adapter(local).getItemCount());
        tap(local, "照片.jpg");
        TestSupport.nextStarted(local, ImageViewActivity.class);
        tap(local, "我的文档");
        // Tapping the folder launches another local screen. It is built from that intent and
        // loaded before its child is looked up.
        ResourceLocalActivity folder = loaded(Robolectric.buildActivity(ResourceLocalActivity.class, TestSupport.nextStarted(local, ResourceLocalActivity.class)).setup().get());
        assertNotNull(node(folder, "笔记.txt"));

        row(local, DOC).findViewById(R.id.item_delete).performClick();
        // The neutral button removes only the local copy, so the row disappears from this screen
        // and the file from disk.
        clickDialog(AlertDialog.BUTTON_NEUTRAL);
        TestSupport.waitFor("the local copy gone", () -> node(local, DOC) == null);
        assertFalse(local(DOC).exists());

        // The long click selects the photo, and the edit bar's rename button opens a dialog. The
        // name entered has no extension, so "风光" becomes "风光.jpg".
        row(local, "照片.jpg").findViewById(R.id.rv_flag).performLongClick();
        bottomButton(local, R.id.bottom_bar_edit, R.id.button_custom5);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.name)).setText("风光");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the new name", () -> node(local, "风光.jpg") != null);
    }
}
