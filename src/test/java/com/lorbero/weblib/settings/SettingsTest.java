/*
 * Tests the settings tab of the main screen against a stub library server whose data lives in a
 * temporary folder. It covers the profile, changing the avatar by album or camera with cropping,
 * space use, work mode, Wi-Fi-only transfers, fingerprint login, the privacy pages, logout and a
 * password change. Robolectric records started activities and services without running them, so
 * the tests play the system's part. They answer recorded intents with receiveResult, build
 * activities and services from recorded intents, and write image files where crop or camera
 * intents point. openSettings and save are shared with EditPasswordTest in both directions.
 */
package com.lorbero.weblib.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.bean.entity.UserDao;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.plugin.website.WebsiteActivity;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;
import com.lorbero.weblib.service.download.DownloadService;
import com.lorbero.weblib.service.xmpp.MyXMPPTCPConnection;
import com.lorbero.weblib.service.xmpp.XMPPService;
import com.lorbero.weblib.utils.MyUtil;
import com.lorbero.weblib.utils.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import stubserver.LibraryServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LibraryServer server;
    private Path data;

    @Before
    public void setUp() throws Exception {
        data = folder.getRoot().toPath();
        server = LibraryServer.start(0, "4.1", null, data);
        // the user has granted what the app asks for
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The settings tab of the main screen, opened through its bottom-bar button. */
    public static SettingsFragment openSettings(MainActivity main) {
        main.findViewById(R.id.tabsetting).performClick();
        // Running the queued main-looper work lets the tab's fragment attach before the fragment
        // manager is searched.
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SettingsFragment) return (SettingsFragment) f;
        // Reached only when no SettingsFragment is attached after the tab click.
        throw new AssertionError("no settings page");
    }

    public static void press(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String shown(SettingsFragment f) {
        // The controller's string form carries the uri it loads, and the tests match it with
        // contains.
        return String.valueOf(f.mAvatar.getController());
    }

    /** A picture as the camera or the crop app writes it. */
    static byte[] picture(int color) {
        // Makes a 64 by 64 image of one colour and compresses it as a JPEG at quality 90.
        // Different colours give different bytes, so an upload can be matched to the image it came
        // from.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static void write(File file, byte[] bytes) throws Exception {
        // Parent folders are created first, since the targets sit in storage folders that may not
        // exist yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    @Test
    public void profileShowsUserServerDefaultAvatarAndVersion() {
        SettingsFragment f = openSettings(TestSupport.login(server, "zhangsan", "zhang123").get());
        View page = f.getView();
        assertEquals("张三", TestSupport.text(page, R.id.user_nickname));
        assertEquals("zhangsan", TestSupport.text(page, R.id.user_account));
        assertEquals(TestSupport.SERVER_NAME, TestSupport.text(page, R.id.server_name));
        assertEquals("8.6.10", TestSupport.text(page, R.id.version_text));
        // The default avatar is a drawable resource, so it appears as a res uri.
        assertTrue(shown(f), shown(f).contains("uri=res:///2131165626"));
    }

    @Test
    public void avatarFromAlbumIsCroppedAndUploaded() throws Exception {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        SettingsFragment f = openSettings(main);
        ShadowActivity activity = shadowOf(main);
        // a crop left over from an earlier change, and a cancelled pick: no crop opens
        write(new File(Environment.getExternalStorageDirectory(), "temp_crop_avatar.jpg"), picture(Color.BLUE));
        f.getView().findViewById(R.id.user_avatar).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The positive button opens the album picker.
        Intent pick = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        activity.receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick starts nothing, so the leftover crop file is never cropped or uploaded.
        assertNull(activity.getNextStartedActivity());
        // picked, then the crop is cancelled: nothing is uploaded
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The second profile row opens the same avatar dialog.
        f.getView().findViewById(R.id.user_more).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        activity.receiveResult(activity.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = activity.getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The picked photo's uri becomes the crop intent's data.
        assertEquals(photo, crop.getData());
        activity.receiveResult(crop, Activity.RESULT_CANCELED, null);
        // picked and cropped: the crop app writes where the intent points
        f.getView().findViewById(R.id.user_avatar).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        activity.receiveResult(activity.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
        crop = activity.getNextStartedActivity();
        byte[] cropped = picture(Color.RED);
        // Writes the cropped image to the path in EXTRA_OUTPUT, as a crop app would, before
        // reporting success.
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), cropped);
        activity.receiveResult(crop, Activity.RESULT_OK, null);
        TestSupport.waitForToast("头像修改成功");

        User user = TestSupport.app().getDaoSession().getUserDao().queryBuilder()
                .where(UserDao.Properties.Account.eq("zhangsan")).unique();
        String url = user.getProfilePicName();
        // The profile picture name is a path under the server's url. The server returns exactly
        // the red image, not the blue leftover.
        assertArrayEquals(cropped, readAll(server.url() + url));
        // Only one avatar file is on the server, so neither cancelled attempt uploaded anything.
        assertEquals(1, data.resolve("avatars").toFile().list().length);
        assertTrue(shown(f), shown(f).contains("uri=" + server.url() + url));
        // the next login shows the picture the server holds
        SettingsFragment next = openSettings(TestSupport.login(server, "zhangsan", "zhang123").get());
        assertTrue(shown(next), shown(next).contains("uri=" + server.url() + url));
    }

    @Test
    public void spaceUseComesFromTheServer() {
        SettingsFragment f = openSettings(TestSupport.login(server, "zhangsan", "zhang123").get());
        View page = f.getView();
        TestSupport.waitFor("space use", () -> page.findViewById(R.id.space_use_text).isShown());
        // zhangsan's stored files take 4352 bytes of his 100 MB
        assertEquals("已用空间4KB，总空间100.00MB", TestSupport.text(page, R.id.space_use_text));
        // Maximum and progress are in KB. 100 MB is 102400 KB, and 4352 bytes divided by 1024 is
        // 4.25, kept as 4, which the text also shows as 4KB.
        assertEquals(102400, f.mSpaceUsePb.getMax());
        assertEquals(4, f.mSpaceUsePb.getProgress());
        assertEquals("在线", TestSupport.text(page, R.id.work_mode_text));
    }

    @Test
    public void offlineModeHidesWhatNeedsTheNetworkUntilOnlineAgain() {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        SettingsFragment f = openSettings(main);
        View page = f.getView();
        // The work-mode switch goes offline, and the space text gives way to a tip.
        f.mWorkMode.performClick();
        assertEquals("离线", TestSupport.text(page, R.id.work_mode_text));
        assertEquals("离线模式下不显示空间使用情况", TestSupport.text(page, R.id.space_use_tips));
        assertFalse(page.findViewById(R.id.space_use_text).isShown());
        // In offline mode the shares tab hides its add button.
        main.findViewById(R.id.shareresource).performClick();
        idle();
        assertFalse(main.findViewById(R.id.add_share).isShown());
        // Back on settings, a second tap goes online again; space use is fetched anew, so the test
        // waits for it before checking that the add button returns.
        openSettings(main);
        f.mWorkMode.performClick();
        TestSupport.waitFor("space use", () -> page.findViewById(R.id.space_use_text).isShown());
        main.findViewById(R.id.shareresource).performClick();
        idle();
        assertTrue(main.findViewById(R.id.add_share).isShown());
    }

    @Test
    public void wifiOnlyIsRestoredAndMobileDataTransfersAsk() {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        SettingsFragment f = openSettings(main);
        // Wi-Fi-only is on for a first login.
        assertTrue(f.mWifiMode.isChecked());
        f.mWifiMode.performClick();
        // the next start: a new process holds the field's initial value
        main.finish();
        // Putting the static field back to true means the unchecked state below can only come from
        // what the app saved.
        SettingsFragment.mIsWifiMode = true;
        main = TestSupport.login(server, "zhangsan", "zhang123").get();
        f = openSettings(main);
        assertFalse(f.mWifiMode.isChecked());
        assertFalse(SettingsFragment.mIsWifiMode);
        // Wi-Fi-only is turned back on before the upload, so the mobile-data question is asked.
        f.mWifiMode.performClick();
        // on mobile data (no Wi-Fi), an upload from the personal repository asks first
        shadowOf(TestSupport.app()).setComponentNameAndServiceForBindService(new ComponentName(main, DownloadService.class),
                run(main, DownloadService.class).get().onBind(null));
        main.findViewById(R.id.resourcemanage).performClick();
        idle();
        main.findViewById(R.id.ll_person_resource).performClick();
        Activity resources = Robolectric.buildActivity(ResourceManageActivity.class,
                TestSupport.waitForStarted(main, ResourceManageActivity.class)).setup().get();
        resources.findViewById(R.id.bottom_bar).findViewById(R.id.button_custom1).performClick();
        // The bottom bar's first button opens a popup, and its upload item is tapped.
        shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_upload_files).performClick();
        idle();
        assertEquals("本次上传将使用移动网络流量，确实是否继续上传？",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        // The question comes before the upload begins, since no file picker has been started yet.
        assertNull(shadowOf(resources).getNextStartedActivity());
    }

    @Test
    public void fingerprintSwitchIsStoredForLoginAndPrivacyPagesOpen() {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        SettingsFragment f = openSettings(main);
        f.mIdentifyMode.performClick();
        // The switch stores its state in shared preferences under IS_IDENTIFY_ON, which the login
        // screen reads.
        assertTrue(SpUtil.getInstance().getBooleanValue(SettingsFragment.IS_IDENTIFY_ON));
        // the login screen of the next start asks for the fingerprint (this device has no sensor)
        ShadowToast.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        TestSupport.waitForToast("当前设备不支持指纹");
        // Each privacy row starts the in-app web page with its own URL extra.
        f.getView().findViewById(R.id.secret).performClick();
        assertEquals("http://library.example/pages/c/service.html",
                TestSupport.nextStarted(main, WebsiteActivity.class).getStringExtra("URL"));
        f.getView().findViewById(R.id.service_agreement).performClick();
        assertEquals("http://library.example/pages/c/legal.html",
                TestSupport.nextStarted(main, WebsiteActivity.class).getStringExtra("URL"));
    }

    @Test
    public void logoutClosesChatAndOpensLoginInLogoutMode() throws Exception {
        ActivityController<MainActivity> controller = TestSupport.login(server, "zhangsan", "zhang123");
        MainActivity main = controller.get();
        ServiceController<XMPPService> chat = run(main, XMPPService.class);
        XMPPConnection connection = MyXMPPTCPConnection.getInstance();
        // The chat service is created from the start the main screen recorded, and its shared
        // connection is awaited until it logs in, so the logout has something to close.
        TestSupport.waitFor("chat login", connection::isAuthenticated);
        SettingsFragment f = openSettings(main);
        // Fingerprint login is turned on, so finding no toast on the login screen later shows that
        // logout mode skips the automatic prompt.
        f.mIdentifyMode.performClick();
        // Earlier starts are cleared, so nextStarted finds the login intent.
        shadowOf(main).clearNextStartedActivities();
        f.getView().findViewById(R.id.logout_layout).performClick();
        assertEquals("确认从" + TestSupport.SERVER_NAME + "登出？",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent login = TestSupport.nextStarted(main, LoginActivity.class);
        assertTrue(login.getBooleanExtra("isLogout", false));
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask checks that both flags are set, whatever other flags the intent carries.
        assertEquals(flags, login.getFlags() & flags);
        // CLEAR_TASK: the system ends the main screen, and with it the chat service it stops
        controller.destroy();
        while (!shadowOf(main).getNextStoppedService().getComponent().getClassName().equals(XMPPService.class.getName())) ;
        // Destroying the service, as the system would after the stop, is what closes the
        // connection; the wait confirms it.
        chat.destroy();
        TestSupport.waitFor("chat closed", () -> !connection.isConnected());
        // the login screen: the saved account, no automatic fingerprint, and Back leaves the app
        ShadowToast.reset();
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals("zhangsan", TestSupport.text(screen.getWindow().getDecorView(), R.id.login_edt_account));
        assertEquals(0, ShadowToast.shownToastCount());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void tokenServerTakesCameraAvatarSpaceAndPassword() throws Exception {
        // A server started with "5.0" over the same data folder replaces the one from setUp.
        server.stop();
        server = LibraryServer.start(0, "5.0", null, data);
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        SettingsFragment f = openSettings(main);
        TestSupport.waitFor("space use", () -> f.mSpaceUseText.isShown());
        assertEquals("已用空间4KB，总空间100.00MB", f.mSpaceUseText.getText().toString());
        // the camera writes its photo where the intent points, the crop starts from that photo
        f.mAvatar.performClick();
        // The neutral button opens the camera.
        press(DialogInterface.BUTTON_NEUTRAL);
        ShadowActivity activity = shadowOf(main);
        Intent camera = activity.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera must write its photo to the uri in EXTRA_OUTPUT, so the test writes a green
        // image there through the content resolver.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(photo)) {
            out.write(picture(Color.GREEN));
        }
        activity.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = activity.getNextStartedActivity();
        assertEquals(photo, crop.getData());
        byte[] cropped = picture(Color.RED);
        write(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), cropped);
        activity.receiveResult(crop, Activity.RESULT_OK, null);
        TestSupport.waitForToast("头像修改成功");
        String url = MyUtil.getInstance().getLoginUser().getProfilePicName();
        assertArrayEquals(cropped, readAll(server.url() + url));
        TestSupport.waitFor("the fetched picture", () -> shown(f).contains("uri=content://media/"));

        // The password change on this server goes through the shared save helper, and a login with
        // the new password follows.
        f.getView().findViewById(R.id.modifypassword_layout).performClick();
        EditPasswordActivity edit = Robolectric.buildActivity(EditPasswordActivity.class,
                TestSupport.nextStarted(main, EditPasswordActivity.class)).setup().get();
        EditPasswordTest.save(edit, "zhang123", "zhang456", "zhang456");
        TestSupport.waitForToast("密码修改成功！");
        TestSupport.login(server, "zhangsan", "zhang456");
    }

    /** The system runs a service the activity started (Robolectric only records the start). */
    static <T extends Service> ServiceController<T> run(Activity from, Class<T> type) {
        Intent started;
        while (!(started = shadowOf(from).getNextStartedService()).getComponent().getClassName().equals(type.getName())) ;
        return Robolectric.buildService(type, started).create();
    }

    static byte[] readAll(String url) throws Exception {
        // Reads the whole response at the URL, used to compare uploaded bytes with what the server
        // returns.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
