package com.lorbero.weblib.resource;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.widget.GridView;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.LibraryServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private LibraryServer server;
    private ResourceManageActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TransferSupport.startServer();
        screen = TransferSupport.open(TransferSupport.login(server), R.id.ll_person_resource, ResourceManageActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void addMenu(int item) {
        TransferSupport.bottomButton(screen, R.id.bottom_bar, R.id.button_custom1);
        shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void uploadsPickedFileWithProgressAndListsIt() throws Exception {
        addMenu(R.id.item_upload_files);
        // Wi-Fi-only mode (the default) on mobile data asks first, before the picker and again before the upload
        assertEquals("本次上传将使用移动网络流量，确实是否继续上传？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TransferSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent picker = TransferSupport.startedForResult(screen, Intent.ACTION_GET_CONTENT);
        File picked = new File(screen.getFilesDir(), "picked/会议纪要.txt");
        picked.getParentFile().mkdirs();
        byte[] bytes = new byte[50000];
        java.util.Arrays.fill(bytes, (byte) 'x');
        Files.write(picked.toPath(), bytes);
        Uri uri = FileProvider.getUriForFile(screen, screen.getPackageName() + ".fileprovider", picked);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        TransferSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);

        UploadDialog dialog = (UploadDialog) ShadowDialog.getLatestDialog();
        TestSupport.waitFor("the upload to end", () -> !dialog.isShowing());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.upload_progress)).getProgress());
        assertEquals("已结束", ((TextView) dialog.findViewById(R.id.upload_state)).getText().toString());
        TestSupport.waitFor("the new file listed", () -> TransferSupport.node(screen, "会议纪要.txt") != null);
        assertEquals(50000, ((Resource) TransferSupport.node(screen, "会议纪要.txt")).getSize());
    }

    /** The device's media store, holding the album images. */
    public static class Album extends ContentProvider {
        static final List<String> paths = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void uploadsAlbumImagesAndCameraPhoto() throws Exception {
        byte[] jpeg = Files.readAllBytes(new File("stubs/server/files/landscape.jpg").toPath());
        for (String name : new String[]{"DCIM/a.jpg", "DCIM/b.jpg", "DCIM/c.jpg"}) {
            File f = new File(screen.getFilesDir(), name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), jpeg);
            Album.paths.add(f.getPath());
        }
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowContentResolver.registerProviderInternal("media", Robolectric.setupContentProvider(Album.class));

        addMenu(R.id.item_upload_images);
        TransferSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        GridView grid = picker.findViewById(R.id.photo_grid_view);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);
        picker.findViewById(R.id.photo_picker_done_button).performClick();
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TransferSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the album upload", () -> !ShadowDialog.getLatestDialog().isShowing());

        addMenu(R.id.item_upload_photo);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        try (OutputStream out = screen.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg);
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
        TransferSupport.clickDialog(AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor("the photo upload", () -> !ShadowDialog.getLatestDialog().isShowing());

        String photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).getName();
        for (String name : new String[]{"a.jpg", "c.jpg", photo})
            TestSupport.waitFor(name + " listed", () -> TransferSupport.node(screen, name) != null
                    && ((Resource) TransferSupport.node(screen, name)).getSize() == jpeg.length);
        assertNull(TransferSupport.node(screen, "b.jpg"));
    }
}
