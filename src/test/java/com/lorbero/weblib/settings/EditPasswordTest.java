/*
 * Tests the change-password screen, opened from the settings tab, against a stub server started
 * for each test. One test changes the password and then checks three things: the local user
 * record, that the old password no longer logs in, and a login with the new one. The other walks
 * through the screen's refusals, from empty fields to a wrong old password and then a stopped
 * server.
 */
package com.lorbero.weblib.settings;

import android.content.Intent;
import android.widget.EditText;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.bean.entity.UserDao;
import com.lorbero.weblib.login.LoginActivity;
import com.lorbero.weblib.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.LibraryServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EditPasswordTest {
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("4.1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The password screen as the settings page opens it. */
    private EditPasswordActivity open() {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        SettingsTest.openSettings(main).getView().findViewById(R.id.modifypassword_layout).performClick();
        Intent intent = TestSupport.nextStarted(main, EditPasswordActivity.class);
        return Robolectric.buildActivity(EditPasswordActivity.class, intent).setup().get();
    }

    /**
     * Fills the old, new and confirm fields in that order and presses save. It is package-level so
     * the settings tests can reuse it on a screen they open themselves.
     */
    static void save(EditPasswordActivity screen, String old, String next, String again) {
        ((EditText) screen.findViewById(R.id.editpassword_oldpassword)).setText(old);
        ((EditText) screen.findViewById(R.id.editpassword_newpassword)).setText(next);
        ((EditText) screen.findViewById(R.id.editpassword_surepassword)).setText(again);
        screen.findViewById(R.id.editpassword_save).performClick();
    }

    private void login(String password) {
        // Presses the login screen's own button, so the attempt runs through that screen's code
        // with the given password.
        TestSupport.loginScreen(server, "zhangsan", password).get().findViewById(R.id.login_btn_login).performClick();
    }

    @Test
    public void changedPasswordIsTheOneTheNextLoginTakes() {
        EditPasswordActivity screen = open();
        assertEquals("zhangsan", TestSupport.text(screen.getWindow().getDecorView(), R.id.editpassword_useraccount));
        save(screen, "zhang123", "zhang456", "zhang456");
        TestSupport.waitForToast("密码修改成功！");
        assertTrue(screen.isFinishing());
        // The password kept in the local user table follows the change.
        assertEquals("zhang456", TestSupport.app().getDaoSession().getUserDao().queryBuilder()
                .where(UserDao.Properties.Account.eq("zhangsan")).unique().getPassword());
        login("zhang123");
        TestSupport.waitForToast("登录失败，检查账号及网络");
        TestSupport.login(server, "zhangsan", "zhang456");
    }

    @Test
    public void emptyOrMismatchedFieldsAndAWrongOldPasswordAreRefused() {
        EditPasswordActivity screen = open();
        // Each call spoils one thing in an otherwise valid entry, so each message shows which
        // check catches it. The same screen stays open through all of them.
        save(screen, "", "a1", "a1");
        TestSupport.waitForToast("旧密码不能为空！");
        save(screen, "zhang123", "", "a1");
        TestSupport.waitForToast("新密码不能为空！");
        save(screen, "zhang123", "a1", "");
        TestSupport.waitForToast("确定密码不能为空！");
        save(screen, "zhang123", "a1", "a2");
        TestSupport.waitForToast("两次密码输入的不一致！");
        save(screen, "zhang999", "a1", "a1");
        TestSupport.waitForToast("旧密码错误！");
        assertFalse(screen.isFinishing());
        // Stopping the server makes an otherwise valid change fail on the connection.
        server.stop();
        save(screen, "zhang123", "a1", "a1");
        TestSupport.waitForToast("服务器连接失败！");
    }
}
