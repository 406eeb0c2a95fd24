/*
 * Walks the organisation tree screen opened from the top row of the A–Z contact list. Each tap on
 * a group row replaces the rows with that group's children and sets the toolbar title; the tab
 * strip lists the path below the root. Tapping a member starts the detail screen with the member
 * as a parcelable extra. A tab tap or Back goes up a level, and Back at the root finishes the
 * activity. Each test gets a new LibraryServer reporting version "5.0".
 */
package com.lorbero.weblib.contact;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.contact.detail.ContactDetailActivity;
import com.lorbero.weblib.contact.group.ContactGroupActivity;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.LibraryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactGroupTest {
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        Contacts.newProcess();
        server = TestSupport.startServer("5.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 组织: folders, then teams, then members; a member opens the detail; tabs and Back go up. */
    @Test
    public void treeOpensLevelsAndGoesBack() {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        RecyclerView list = Contacts.open(main, 1);
        Contacts.row(list, "组织架构").performClick();
        Intent intent = TestSupport.waitForStarted(main, ContactGroupActivity.class);
        Activity group = Robolectric.buildActivity(ContactGroupActivity.class, intent).setup().get();
        RecyclerView rows = group.findViewById(R.id.content_recycler_view);
        RecyclerView tabs = group.findViewById(R.id.locating_tab_recycler_view);
        Toolbar toolbar = group.findViewById(R.id.toolbar);
        // The root level, titled after the row that opened the screen.
        shows(rows, "研发中心", "综合管理部");
        assertEquals("组织架构", toolbar.getTitle());

        Contacts.row(rows, "研发中心").performClick();
        shows(rows, "前端组", "后端组");
        assertEquals("研发中心", toolbar.getTitle());
        Contacts.row(rows, "前端组").performClick();
        shows(rows, "张三", "李四");
        // The tabs hold one entry per level opened below the root, in order.
        assertEquals(Arrays.asList("研发中心", "前端组"), Contacts.rows(tabs));
        Contacts.row(rows, "李四").performClick();
        // The tapped member arrives as a parcelable extra named "MEMBER", with account and
        // position filled.
        Member lisi = TestSupport.waitForStarted(group, ContactDetailActivity.class).getParcelableExtra("MEMBER");
        assertEquals("lisi", lisi.getAccount());
        assertEquals("产品经理", lisi.getPosition());

        // Tapping an earlier tab jumps to that level and drops the deeper ones.
        Contacts.row(tabs, "研发中心").performClick();
        shows(rows, "前端组", "后端组");
        back(group);
        shows(rows, "研发中心", "综合管理部");
        assertEquals("组织架构", toolbar.getTitle());
        // A Back press at the root level finishes the activity instead of going up.
        back(group);
        assertTrue(group.isFinishing());
    }

    private static void shows(RecyclerView rows, String... names) {
        List<String> expected = Arrays.asList(names);
        // Waits until the rows equal the names exactly, in order; loading posts back through the
        // main looper.
        TestSupport.waitFor("rows " + expected, () -> expected.equals(Contacts.rows(rows)));
    }

    private static void back(Activity activity) {
        // Both key actions are sent, because Activity handles Back on the up event that follows a
        // tracked down event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A condition that is always true runs exactly one idle pass of the main looper.
        TestSupport.waitFor("back", () -> true);
    }
}
