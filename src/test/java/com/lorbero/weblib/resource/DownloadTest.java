/*
 * Exercises downloads from the personal repository screen against a stub library server at
 * protocol "4.1". Each test starts logged in with the screen open and Wi-Fi set. A download starts
 * in one of three ways: tapping a row, pressing a row's download button, or selecting rows and
 * pressing the edit bar's download button. Tests then poll the row's Resource until it reports
 * local and compare the written bytes with the expected content. Some tests stop or stall the
 * server on purpose, to check failure, queueing, resuming and cancelling.
 */
package com.lorbero.weblib.resource;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.data.resource.NewNode;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import stubserver.LibraryServer;

import static com.lorbero.weblib.resource.TransferSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private LibraryServer server;
    private ResourceManageActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TransferSupport.startServer("4.1");
        screen = open(TransferSupport.login(server), R.id.ll_person_resource, ResourceManageActivity.class);
        wifi();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits for the row's local flag before reading, because a file can already exist while only
     * partly written, as in the resume test. After that it compares the whole file byte for byte.
     */
    private void waitDownloaded(String name, File file, byte[] bytes) {
        TestSupport.waitFor(name + " downloaded", () -> ((Resource) node(screen, name)).isLocal());
        assertArrayEquals(bytes, read(file));
    }

    /**
     * Turns any read failure, such as a missing file, into an AssertionError, so the test fails
     * without needing a checked throws clause.
     */
    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Expected contents are read from the stub server's seed directory, resolved against the
     * directory the tests run from.
     */
    private static byte[] seed(String file) {
        return read(new File("stubs/server/files", file));
    }

    @Test
    public void downloadsFileFolderAndSelection() {
        // Names of rows that were reported changed while in download state 1. This proves that
        // both a file row and a folder row passed through that state at some point.
        Set<String> shownDownloading = new HashSet<>();
        RecyclerView list = screen.findViewById(R.id.rv_resourcemanage);
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int position, int count, Object payload) {
                // The node is looked up by position at the moment of the change notification,
                // because the list may shift later.
                NewNode node = adapter(screen).getNodeByPosition(position);
                if (node instanceof Resource && ((Resource) node).getDownloadState() == 1) shownDownloading.add(node.getDisplayName());
            }
        });
        tap(screen, BIG);
        waitDownloaded(BIG, local(BIG), BIG_BYTES);

        row(screen, "我的文档").findViewById(R.id.item_download).performClick();
        // Waits on the child file's length rather than on the folder row, whose local flag is not
        // set when its download ends (see LocalResourceTest's setup).
        TestSupport.waitFor("folder downloaded", () -> local("我的文档/笔记.txt").length() == seed("notes.txt").length);
        assertArrayEquals(seed("notes.txt"), read(local("我的文档/笔记.txt")));

        // A long click enters edit mode with that row selected. Ticking the photo adds a second
        // row, so the edit bar's download button fetches both.
        row(screen, ZIP).findViewById(R.id.rv_flag).performLongClick();
        row(screen, "照片.jpg").findViewById(R.id.list_cb).performClick();
        bottomButton(screen, R.id.bottom_bar_edit, R.id.button_custom3);
        waitDownloaded("照片.jpg", local("照片.jpg"), seed("landscape.jpg"));
        // The stub content of the ZIP is just the bytes of "zip".
        waitDownloaded(ZIP, local(ZIP), "zip".getBytes());
        assertTrue(shownDownloading.containsAll(Arrays.asList(BIG, "我的文档")));
    }

    @Test
    public void secondStartOfRunningDownloadSaysQueuedAndKeepsOneDownload() {
        // While stalled, the first download is still running when the row is tapped twice more.
        // Each repeat must only toast the queued message. One complete matching copy afterwards
        // shows that no second download wrote to the file.
        stalled(server, () -> {
            tap(screen, BIG);
            tap(screen, BIG);
            assertEquals("资源已经在下载队列中", ShadowToast.getTextOfLatestToast());
            tap(screen, BIG);
            assertEquals("资源已经在下载队列中", ShadowToast.getTextOfLatestToast());
        });
        waitDownloaded(BIG, local(BIG), BIG_BYTES);
    }

    @Test
    public void unreachableServerIsReportedAndTheFileCanBeTriedAgain() {
        // The server is stopped before any tap, so the connection fails and its exception text is
        // toasted.
        server.stop();
        tap(screen, BIG);
        // String.valueOf turns a missing toast into "null", so the poll keeps waiting instead of
        // throwing.
        TestSupport.waitFor("the failure shown", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("java.net.ConnectException"));
        // The reset clears the first toast, so the second wait can only pass on a new failure from
        // the retry.
        ShadowToast.reset();
        tap(screen, BIG);
        TestSupport.waitFor("the failure shown again", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("java.net.ConnectException"));
    }

    @Test
    public void resumesPartialFileFromItsLength() throws Exception {
        // The parent folder may not exist before the first download, so it is created before
        // writing.
        local(BIG).getParentFile().mkdirs();
        // Writes the first 100000 bytes as a partial file. The result equals BIG_BYTES only if the
        // download continues from byte 100000 and does not append the whole file again.
        Files.write(local(BIG).toPath(), Arrays.copyOf(BIG_BYTES, 100000));
        tap(screen, BIG);
        waitDownloaded(BIG, local(BIG), BIG_BYTES);
    }

    @Test
    public void cancelOfWaitingDownloadLeavesNoFile() {
        // With BIG stalled, PDF, VIDEO and DOC queue behind it, and DOC shows state 3. Tapping a
        // waiting row asks to cancel, and the positive button confirms.
        stalled(server, () -> {
            tap(screen, BIG);
            tap(screen, PDF);
            tap(screen, VIDEO);
            tap(screen, DOC);
            assertEquals(3, ((Resource) node(screen, DOC)).getDownloadState());
            tap(screen, DOC);
            assertEquals("取消下载“报告.docx”？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            clickDialog(AlertDialog.BUTTON_POSITIVE);
        });
        // VIDEO was queued ahead of DOC, so its completion means the queue has moved past the
        // point where DOC would have started.
        waitDownloaded(VIDEO, local(VIDEO), "video".getBytes());
        TestSupport.waitFor("the cancel", () -> ((Resource) node(screen, DOC)).getDownloadState() == 0);
        assertFalse(local(DOC).exists());
        assertFalse(((Resource) node(screen, DOC)).isLocal());
    }
}
