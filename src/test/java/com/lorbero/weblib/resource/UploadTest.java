/*
 * Drives uploads end to end against a LibraryServer that is started for each test and stopped
 * after it, working from the personal resource screen that setUp opens after logging in. Both
 * tests go through addMenu, which opens the bottom bar's add popup and clicks one item in it. Each
 * test then answers the picker or camera request through the screen's shadow with receiveResult,
 * and calls uploaded to confirm the upload dialog and wait until it closes. The file test reads
 * the dialog's final progress and downloads the file back to compare its bytes. The image test
 * registers its own media provider so the real photo picker lists files the test wrote, and then
 * checks which names the list shows.
 */
package com.lorbero.weblib.resource;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.data.resource.Resource;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;
import com.lorbero.weblib.utils.photopicker.PhotoPickerActivity;
import com.lorbero.weblib.widget.dialog.UploadDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.LibraryServer;

import static com.lorbero.weblib.resource.TransferSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Uploads against the stand-in in its token form (system version 5), on mobile data with Wi-Fi-only mode on (the default). */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    /**
     * A separate server for each test, started in setUp and stopped in tearDown.
     */
    private LibraryServer server;
    /**
     * The personal resources screen, reached from the main screen's person-resource entry; every
     * step of both tests acts on it or waits on its list.
     */
    private ResourceManageActivity screen;

    @Before
    public void setUp() throws Exception {
        server = startServer("5.0");
        screen = open(login(server), R.id.ll_person_resource, ResourceManageActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * getLatestPopupWindow only finds the add popup if no other popup has been shown since the
     * bottom-bar tap, so the item click must follow the tap directly.
     */
    private void addMenu(int item) {
        bottomButton(screen, R.id.bottom_bar, R.id.button_custom1);
        shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    /**
     * Confirms the upload dialog and blocks until the latest dialog is no longer showing; what
     * only names the wait.
     */
    private void uploaded(String what) {
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor(what, () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadsAPickedFileShowingProgressAndTheServerHasIt() throws Exception {
        addMenu(R.id.item_upload_files);
        // The first dialog is the mobile-data warning, and the file picker is started only after
        // its positive button is clicked.
        assertEquals("本次上传将使用移动网络流量，确实是否继续上传？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        // The screen starts the picker for a result, so the intent is taken from the shadow and
        // answered below with receiveResult instead of running a picker.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The file sits under the app's files dir so FileProvider can give a content URI for it,
        // and its name is the row text looked up after the upload.
        File picked = new File(screen.getFilesDir(), "picked/会议纪要.txt");
        picked.getParentFile().mkdirs();
        // Exactly 50000 bytes: Arrays.copyOf truncates BIG_BYTES or pads it with zeros, and these
        // same bytes are compared after the download.
        Files.write(picked.toPath(), Arrays.copyOf(BIG_BYTES, 50000));
        // The authority must equal the app's declared FileProvider authority, package name plus
        // ".fileprovider", or getUriForFile fails.
        Uri uri = FileProvider.getUriForFile(screen, screen.getPackageName() + ".fileprovider", picked);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        uploaded("the upload");
        // When uploaded returns, the closed dialog is still the latest one, so its progress bar
        // and state text can still be read.
        UploadDialog dialog = (UploadDialog) ShadowDialog.getLatestDialog();
        // A progress of 100 means the whole file was sent.
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.upload_progress)).getProgress());
        assertEquals("已结束", TestSupport.text(dialog.getWindow().getDecorView(), R.id.upload_state));

        // listed after the dialog's refresh; downloading it gives the bytes back
        TestSupport.waitFor("the new file listed", () -> node(screen, "会议纪要.txt") != null);
        // Tapping the row raises a dialog whose positive button starts the download, and the row's
        // Resource reports isLocal once the file is stored.
        tap(screen, "会议纪要.txt");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("downloaded", () -> ((Resource) node(screen, "会议纪要.txt")).isLocal());
        // The download reads the file back from the server, so byte equality shows the server
        // stored exactly what was uploaded.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(local("会议纪要.txt").toPath()));
    }

    /** The device's media store, holding the album images. */
    public static class Album extends ContentProvider {
        /**
         * A static list, so it is filled before the provider is registered, and cleared first
         * because statics outlive a test in the JVM.
         */
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the projection, selection and order and returns a single DATA column with one
         * row per path, in the order added; the test clicks grid positions 0 and 2 and expects
         * a.jpg and c.jpg.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }
        /**
         * The write and type operations do nothing: they return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void uploadsChosenAlbumImagesAndACameraPhoto() throws Exception {
        // The same JPEG bytes back every album image and the camera photo; the path is relative to
        // the working directory.
        byte[] jpeg = Files.readAllBytes(new File("stubs/server/files/landscape.jpg").toPath());
        Album.paths.clear();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File f = new File(screen.getFilesDir(), "DCIM/" + name);
            f.getParentFile().mkdirs();
            // Files.write returns the written path, and its string is what the provider reports as
            // DATA.
            Album.paths.add(Files.write(f.toPath(), jpeg).toString());
        }
        // Both permissions are granted up front so the picker and the camera steps are not held up
        // by a permission request.
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Registers Album under "media", the authority that MediaStore content URIs use, so the
        // picker's MediaStore queries reach it.
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(Album.class));

        addMenu(R.id.item_upload_images);
        // Confirms the mobile-data warning before the picker starts.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker activity is built from the captured intent and fills its grid from the Album
        // provider.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.photo_grid_view);
        // Selecting positions 0 and 2 picks a.jpg and c.jpg and leaves out b.jpg, which the final
        // assertNull checks.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.photo_picker_done_button).performClick();
        // The picker's own result code and intent are passed back to the screen as the answer to
        // its request.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        uploaded("the album upload");

        addMenu(R.id.item_upload_photo);
        // Here the capture intent is read straight after the menu click, with no confirmation
        // clicked first.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // EXTRA_OUTPUT is where a camera app writes the photo; the test writes the JPEG there
        // itself in the camera's place.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(photo)) {
            out.write(jpeg);
        }
        // Null result data is enough because the photo is already at EXTRA_OUTPUT; the screen then
        // asks for a crop.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Answering the crop with OK and no data brings up the upload dialog.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        uploaded("the photo upload");

        // The photo's row is named after the last path segment of its output URI.
        for (String name : new String[]{"a.jpg", "c.jpg", photo.getLastPathSegment()})
            TestSupport.waitFor(name + " listed", () -> node(screen, name) != null);
        // The unselected album image must not have been uploaded.
        assertNull(node(screen, "b.jpg"));
    }
}
