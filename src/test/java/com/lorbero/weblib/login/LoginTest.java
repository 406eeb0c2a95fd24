/*
 * Runs the login screen against a stub library server. Version 4.1 uses a cookie session and 5.0 a
 * token kept in weiServicePressenter.token. Tests cover a wrong or empty password, a remembered
 * password, offline login, fingerprint, the apk update check and re-login after idle time.
 * newVisit clears LoginActivity's statics to act like a new process, and signIn taps login and
 * builds the MainActivity from the intent that was started. Each test starts its own server and
 * tearDown stops it; a test that stops it early sets the field to null first.
 */
package com.lorbero.weblib.login;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorbero.weblib.BuildConfig;
import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.data.global.CompareTime;
import com.lorbero.weblib.login.weiService.weiServicePressenter;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.retrofit.cookie.MyCookieJar;
import com.lorbero.weblib.widget.dialog.FingerPrintDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Login jobs: password login (cookie and token), remember password, offline, fingerprint, update check, idle re-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Null before a test starts a server and after a test has stopped it itself, so tearDown stops
     * a server only once.
     */
    private LibraryServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** The login screen opened again as in a new process (which starts without these statics). */
    static LoginActivity newVisit() {
        // Statics outlive an activity in one JVM; without this reset the next screen would start
        // with the server and version of the earlier login.
        LoginActivity.mSelectedServerName = null;
        LoginActivity.mSelectedServerUrl = null;
        LoginActivity.systemVersion = 0;
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static MainActivity signIn(LoginActivity login, boolean remember) {
        ((CheckBox) login.findViewById(R.id.login_cb_rempwd)).setChecked(remember);
        login.findViewById(R.id.login_btn_login).performClick();
        // Robolectric only records the intent the login screen started, so the test builds and
        // sets up MainActivity from it.
        return Robolectric.buildActivity(MainActivity.class, waitForStarted(login, MainActivity.class)).setup().get();
    }

    /** The settings page shows the user and the space the server reports for them. */
    static void assertUserShown(MainActivity main) {
        main.findViewById(R.id.tabsetting).performClick();
        // The space text shows only after the server has answered, so this waits for that answer
        // before the name is read.
        waitFor("space use", () -> main.findViewById(R.id.space_use_text).isShown());
        assertEquals("张三", text(main.getWindow().getDecorView(), R.id.user_nickname));
    }

    @Test
    public void loginBelow5UsesCookieSession() throws Exception {
        server = startServer("4.1");
        assertUserShown(login(server, "zhangsan", "zhang123").get());
        // The server reports "4.1", and the login screen keeps its major version, 4.
        assertEquals(4, LoginActivity.systemVersion);
    }

    @Test
    public void login5UsesToken() throws Exception {
        server = startServer("5.0");
        // Cleared first, so the non-null check below proves that this login set the token.
        weiServicePressenter.token = null;
        MainActivity main = login(server, "zhangsan", "zhang123").get();
        assertNotNull(weiServicePressenter.token);
        assertUserShown(main);
    }

    @Test
    public void wrongPasswordOrEmptyFieldStaysOnLogin() throws Exception {
        server = startServer("4.1");
        LoginActivity login = loginScreen(server, "zhangsan", "zhang124").get();
        login.findViewById(R.id.login_btn_login).performClick();
        waitForToast("登录失败，检查账号及网络");
        ((EditText) login.findViewById(R.id.et_password)).setText("");
        // Kept so that an identity check can show the empty field created no new presenter, that
        // is, no sign-in started.
        LoginPresenter presenter = login.mLoginPresenter;
        login.findViewById(R.id.login_btn_login).performClick();
        waitForToast("请输入账号或者密码");
        assertSame("no sign-in is started", presenter, login.mLoginPresenter);
        assertFalse(login.isFinishing());
    }

    @Test
    public void rememberedPasswordIsFilledNextVisit() throws Exception {
        server = startServer("4.1");
        signIn(loginScreen(server, "zhangsan", "zhang123").get(), true);
        LoginActivity next = newVisit();
        assertFields(next, "zhangsan", "zhang123", true);
        signIn(next, false);
        // A sign-in with remember off keeps the account but drops the saved password, and the box
        // stays unchecked.
        assertFields(newVisit(), "zhangsan", "", false);
    }

    private static void assertFields(LoginActivity login, String account, String password, boolean remember) {
        assertEquals(TestSupport.SERVER_NAME, text(login.getWindow().getDecorView(), R.id.login_tv_server));
        assertEquals(account, text(login.getWindow().getDecorView(), R.id.login_edt_account));
        assertEquals(password, text(login.getWindow().getDecorView(), R.id.et_password));
        assertEquals(remember, ((CheckBox) login.findViewById(R.id.login_cb_rempwd)).isChecked());
    }

    @Test
    public void offlineLoginOpensMainWithoutServer() throws Exception {
        server = startServer("4.1");
        signIn(loginScreen(server, "zhangsan", "zhang123").get(), true);
        server.stop();
        server = null;
        LoginActivity login = newVisit();
        CheckBox offline = login.findViewById(R.id.login_cb_offline);
        offline.setChecked(true);
        // Turning offline on and off again must leave networking on; only the third toggle makes
        // this login offline.
        offline.setChecked(false);
        assertTrue(app().getNetworking());
        offline.setChecked(true);
        // offline only the password kept on this device lets in
        ((EditText) login.findViewById(R.id.et_password)).setText("nottherightone");
        login.findViewById(R.id.login_btn_login).performClick();
        // A wrong offline password gets the same toast as a failed online login, and the screen
        // stays open.
        waitForToast("登录失败，检查账号及网络");
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.et_password)).setText("zhang123");
        MainActivity main = signIn(login, false);
        // After an offline login both networking and IM are off.
        assertFalse(app().getNetworking());
        assertFalse(MainActivity.IS_IM_ENABLED);
        main.findViewById(R.id.tabsetting).performClick();
        waitFor("settings page", () -> main.findViewById(R.id.work_mode_text) != null);
        assertEquals("离线", text(main.getWindow().getDecorView(), R.id.work_mode_text));
        assertEquals("张三", text(main.getWindow().getDecorView(), R.id.user_nickname));
    }

    @Test
    public void fingerprintSignsInOnReturn() throws Exception {
        server = startServer("5.0");
        MainActivity main = signIn(loginScreen(server, "zhangsan", "zhang123").get(), true);
        main.findViewById(R.id.tabsetting).performClick();
        waitFor("settings page", () -> main.findViewById(R.id.identify_mode_switch) != null);
        main.findViewById(R.id.identify_mode_switch).performClick();
        // Fingerprint hardware, an enrolled print and a secure keyguard are set before newVisit,
        // since the dialog is expected as soon as that screen opens.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager finger = Shadow.extract(app().getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);
        shadowOf(app().getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // The token from the password login, kept to show that the fingerprint login fetched a new
        // one.
        String token = weiServicePressenter.token;

        LoginActivity login = newVisit();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FingerPrintDialog && dialog.isShowing());
        // A failed read shows a toast and keeps the dialog up; only the later success starts the
        // main screen.
        finger.authenticationFails();
        waitForToast("指纹识别不通过，请重试");
        finger.authenticationSucceeds();
        waitForStarted(login, MainActivity.class);
        assertEquals(5, LoginActivity.systemVersion);
        assertNotEquals(token, weiServicePressenter.token);
    }

    /** The login screen opened (as after a restart) against a server offering this apk code. */
    private LoginActivity loginScreenOffering(int apkCode) throws Exception {
        LibraryServer.Settings settings = new LibraryServer.Settings();
        // Port 0 lets the system choose a free port.
        settings.port = 0;
        settings.systemVersion = "4.1";
        settings.apkCode = apkCode;
        server = LibraryServer.start(settings);
        // This saves the server and the account; the fresh screen built next then checks the
        // version against this server as it opens.
        loginScreen(server, "zhangsan", "zhang123");
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void newerApkIsFetchedAndHandedToInstaller() throws Exception {
        LoginActivity login = loginScreenOffering(BuildConfig.VERSION_CODE + 1);
        Intent[] install = new Intent[1];
        // Each try takes one started intent, so waitFor passes over earlier intents until an
        // ACTION_VIEW arrives; the array lets the lambda hand it out.
        waitFor("installer", () -> (install[0] = shadowOf(login).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(app().getExternalFilesDir(null), "WebLiblastest.apk");
        assertEquals(apk.getName(), install[0].getData().getLastPathSegment());
        // The downloaded file must match the stub server's apk byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/WebLiblastest.apk")), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameApkVersionInstallsNothing() throws Exception {
        LoginActivity login = loginScreenOffering(BuildConfig.VERSION_CODE);
        // The version answer is awaited in the log so that the check has run before login is
        // tapped.
        waitFor("version answer", () -> ShadowLog.getLogsForTag("LoginPresenter").stream()
                .anyMatch(l -> l.msg.contains("服务器apk版本")));
        ((EditText) login.findViewById(R.id.login_edt_account)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.et_password)).setText("zhang123");
        login.findViewById(R.id.login_btn_login).performClick();
        List<String> started = new ArrayList<>();
        waitFor("main screen", () -> {
            // Each try drains every started intent, so an ACTION_VIEW started before or after the
            // main screen is still recorded.
            for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; ) started.add(i.getAction() + " " + i.getComponent());
            return started.toString().contains("MainActivity");
        });
        assertFalse(started.toString(), started.toString().contains(Intent.ACTION_VIEW));
    }

    private static String minutesAgo(int minutes) {
        // The long literal keeps minutes * 60000 in long; 11 minutes go back 660000 ms.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /** Main screen open, ten idle minutes, then the resources page asks the server again. */
    private ActivityController<MainActivity> idleThenCall(ActivityController<MainActivity> main) {
        // Eleven minutes back is one past the ten idle minutes; the lifecycle then replays a
        // return to the screen, which checks the idle time.
        CompareTime.lasttime = minutesAgo(11);
        return main.pause().stop().restart().start().resume();
    }

    @Test
    public void idleReloginBelow5() throws Exception {
        server = startServer("4.1");
        ActivityController<MainActivity> main = login(server, "zhangsan", "zhang123");
        // Reads the stored cookies, so a changed value after the idle return shows that a new
        // session was made.
        String cookie = new MyCookieJar(null).getCookies();
        idleThenCall(main);
        waitFor("new session", () -> !cookie.equals(new MyCookieJar(null).getCookies()));
        assertUserShown(main.get());
        assertFalse(main.get().isFinishing());

        server.stop();
        server = null;
        // The resources tab is selected first, so the return after idle asks the missing server
        // and fails.
        main.get().findViewById(R.id.resourcemanage).performClick();
        idleThenCall(main);
        waitFor("failure toast", () -> ShadowToast.showedToast("获取服务器版本失败"));
    }

    @Test
    public void idleRelogin5() throws Exception {
        server = startServer("5.0");
        ActivityController<MainActivity> main = login(server, "zhangsan", "zhang123");
        String token = weiServicePressenter.token;
        idleThenCall(main);
        // A new token shows that the 5.0 path signed in again rather than reusing the old token.
        waitFor("new token", () -> !token.equals(weiServicePressenter.token));
        assertUserShown(main.get());
    }
}
