/*
 * Checks that downloaded files open in the right place. Images, PDFs and videos open in the app's
 * own viewer screens. Office documents go to an external reader only when a particular browser
 * package is installed. Other types go to any app that handles a view intent, and APKs open only
 * after the install-sources permission is granted. Setup downloads every item in the personal
 * repository through the edit bar. Two Robolectric shadows replace the PDF renderer and its page,
 * so the viewer can count and turn pages without drawing anything.
 */
package com.lorbero.weblib.resource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.resource.image.ImageViewActivity;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;
import com.lorbero.weblib.resource.pdf.pdfActivity;
import com.lorbero.weblib.resource.video.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.LibraryServer;

import static com.lorbero.weblib.resource.TransferSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {OpenFileTest.Renderer.class, OpenFileTest.Page.class})
public class OpenFileTest {
    private LibraryServer server;
    private ResourceManageActivity screen;

    /** The device's PDF renderer, which Robolectric lacks at SDK 35: pages counted from the file, drawn blank. */
    @Implements(PdfRenderer.class)
    public static class Renderer {
        /**
         * The renderer being shadowed. openPage passes it to the Page constructor.
         */
        @RealObject PdfRenderer real;
        int pages;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor fd) throws IOException {
            // Reads the file into a byte array sized from the descriptor's stat size.
            byte[] bytes = new byte[(int) fd.getStatSize()];
            new FileInputStream(fd.getFileDescriptor()).read(bytes);
            // ISO_8859_1 maps every byte to exactly one char, so the markers can be matched in
            // binary content without decoding errors.
            String text = new String(bytes, StandardCharsets.ISO_8859_1);
            // Throws for content that does not start with "%PDF". The broken-file test relies on
            // this to get a viewer with paging disabled.
            if (!text.startsWith("%PDF")) throw new IOException("file not in PDF format or corrupted");
            // Counts "/Type /Page" only when a word boundary follows, so "/Type /Pages" is
            // skipped. The -1 limit keeps trailing empty parts, so the count is the number of
            // parts minus one; for example, three markers give 4 parts and 3 pages.
            pages = text.split("/Type /Page\\b", -1).length - 1;
        }

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Calls the real Page constructor, which the Page shadow below intercepts to record
            // the index.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class Page {
        int index;
        boolean closed;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
        }

        @Implementation protected int getIndex() { return index; }
        /**
         * Every page reports a fixed 300 by 200 size, and render draws nothing.
         */
        @Implementation protected int getWidth() { return 300; }
        @Implementation protected int getHeight() { return 200; }
        @Implementation protected void render(Bitmap b, Rect r, Matrix m, int mode) { }
        @Implementation protected void close() {
            // A second close throws, as the real class does, so a viewer that closes a page twice
            // fails the test.
            if (closed) throw new IllegalStateException("Already closed");
            closed = true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TransferSupport.startServer("4.1");
        screen = open(TransferSupport.login(server), R.id.ll_person_resource, ResourceManageActivity.class);
        wifi();
        // everything downloaded through the edit bar: select all, download
        row(screen, ZIP).findViewById(R.id.rv_flag).performLongClick();
        screen.findViewById(R.id.button_select_all).performClick();
        bottomButton(screen, R.id.bottom_bar_edit, R.id.button_custom3);
        for (String name : new String[]{"照片.jpg", PDF, VIDEO, DOC, ZIP})
            TestSupport.waitFor(name + " downloaded", () -> ((Resource) node(screen, name)).isLocal());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T extends Activity> T opened(String name, Class<T> viewer) {
        tap(screen, name);
        // The viewer is built from the intent the tap actually started, so it sees the same extras
        // the app passed.
        return Robolectric.buildActivity(viewer, TestSupport.nextStarted(screen, viewer)).setup().get();
    }

    @Test
    public void opensEachKindInItsViewer() {
        ImageViewActivity image = opened("照片.jpg", ImageViewActivity.class);
        TestSupport.waitFor("the image", () -> ((ImageView) image.findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable);
        assertEquals("照片.jpg", image.getTitle().toString());

        pdfActivity pdf = opened(PDF, pdfActivity.class);
        assertEquals(PDF, TestSupport.text(pdf.getWindow().getDecorView(), R.id.file_name));
        // The counter starts on the first of the pages the shadow counted in the PDF.
        assertEquals("1/3", TestSupport.text(pdf.getWindow().getDecorView(), R.id.file_page));

        // The video viewer receives the downloaded file's local path in its "path" extra.
        assertEquals(local(VIDEO).getPath(), opened(VIDEO, VideoActivity.class).getIntent().getStringExtra("path"));

        // office files go to the X5 reader when QQ browser is installed; it returns 3 here and shows nothing
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mtt";
        shadowOf(screen.getPackageManager()).installPackage(qq);
        ShadowToast.reset();
        tap(screen, DOC);
        // No toast means the office file was sent to the reader, unlike the failure case in the
        // last test.
        assertNull(ShadowToast.getTextOfLatestToast());

        // Builds the view intent expected for the ZIP and registers a resolver for it, so some app
        // appears able to open it. filterEquals then compares action, data and type but ignores
        // extras.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                FileProvider.getUriForFile(screen, screen.getPackageName() + ".fileprovider", local(ZIP)), "zip");
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = viewer.activityInfo.name = "viewer";
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(view, viewer);
        tap(screen, ZIP);
        assertTrue(view.filterEquals(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void pdfPagesTurnAndTheJumpRefusesAWrongNumber() {
        pdfActivity pdf = opened(PDF, pdfActivity.class);
        // One turn from the first page shows "2/3".
        pdf.findViewById(R.id.next).performClick();
        assertEquals("2/3", TestSupport.text(pdf.getWindow().getDecorView(), R.id.file_page));
        // Each pair is the text typed into the jump dialog and the expected counter. A number past
        // the end lands on page 3, non-numeric text leaves it there, and "1" returns to the first
        // page.
        for (String[] jump : new String[][]{{"9", "3/3"}, {"第一页", "3/3"}, {"1", "1/3"}}) {
            pdf.findViewById(R.id.bt1).performClick();
            ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.to_page)).setText(jump[0]);
            clickDialog(AlertDialog.BUTTON_POSITIVE);
            assertEquals(jump[1], TestSupport.text(pdf.getWindow().getDecorView(), R.id.file_page));
        }
        // The latest toast is the error message, raised by a refused input in the loop.
        assertEquals("输入的页面有误，请重新输入！", ShadowToast.getTextOfLatestToast());
        // On page 1 the previous button is disabled.
        assertFalse(pdf.findViewById(R.id.previous).isEnabled());
    }

    @Test
    public void pdfSurvivesStopAndRecreationAndANonPdfLeavesNoPagingEnabled() throws IOException {
        tap(screen, PDF);
        ActivityController<pdfActivity> pdf = Robolectric.buildActivity(pdfActivity.class, TestSupport.nextStarted(screen, pdfActivity.class)).setup();
        // Pausing through restart and resuming must keep the viewer usable, so the next button
        // still turns to page 2.
        pdf.pause().stop().restart().resume();   // back from another screen
        pdf.get().findViewById(R.id.next).performClick();
        assertEquals("2/3", TestSupport.text(pdf.get().getWindow().getDecorView(), R.id.file_page));
        pdf.recreate();   // rotation: the framework makes the fragment again
        // After recreation the file name and page 2 are both restored.
        assertEquals(PDF, TestSupport.text(pdf.get().getWindow().getDecorView(), R.id.file_name));
        assertEquals("2/3", TestSupport.text(pdf.get().getWindow().getDecorView(), R.id.file_page));

        File notPdf = new File(screen.getFilesDir(), "错误页.pdf");
        // HTML text makes the renderer shadow throw, because the content does not start with
        // "%PDF".
        Files.write(notPdf.toPath(), "<html>404</html>".getBytes(StandardCharsets.UTF_8));
        // The viewer is opened directly with the same "path" extra the app passes.
        pdfActivity broken = Robolectric.buildActivity(pdfActivity.class, new Intent().putExtra("path", notPdf.getPath())).setup().get();
        for (int id : new int[]{R.id.previous, R.id.next, R.id.bt1})
            assertFalse(broken.findViewById(id).isEnabled());
    }

    @Test
    public void apkWithoutInstallPermissionGoesToTheInstallSourcesSetting() throws IOException {
        File apk = local("应用.apk");
        // The bytes only need to exist; with install requests refused, opening the file goes to
        // the settings screen first.
        Files.write(apk.toPath(), "apk".getBytes(StandardCharsets.UTF_8));
        shadowOf(screen.getPackageManager()).setCanRequestPackageInstalls(false);
        screen.openFile(apk);
        Intent setting = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, setting.getAction());
        // A cancelled result from that settings screen must end in the missing-permission toast.
        shadowOf(screen).receiveResult(setting, Activity.RESULT_CANCELED, null);
        assertEquals("缺少安装权限，无法打开 APK 文件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutQQBrowserOrAViewerItSaysSo() {
        // No browser package and no resolver are registered in this test, so both fallbacks toast.
        tap(screen, DOC);
        assertEquals("需要QQ浏览器的支持，未找到QQ浏览器", ShadowToast.getTextOfLatestToast());
        tap(screen, ZIP);
        assertEquals("未找到能够打开当前文件的应用", ShadowToast.getTextOfLatestToast());
    }
}
