/*
 * Checks the contact list tab and its storage. The first test covers the A–Z list with letter
 * bands and side-bar jumps. The second covers reloading from the database in a new process, a pull
 * refresh from the server, and a failed refresh once the server is stopped. The third checks that
 * the database repository stores one account's list without touching another account's. The fourth
 * checks that an unknown account is not found, both from the cache and from the server. Each test
 * calls Contacts.newProcess() and starts a LibraryServer reporting "4.1"; tearDown stops it.
 */
package com.lorbero.weblib.contact;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.bean.entity.DBContactDao;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.ContactDataSource;
import com.lorbero.weblib.data.contact.source.ContactRepository;
import com.lorbero.weblib.data.contact.source.local.ContactDatabaseRepository;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;
import com.lorbero.weblib.widget.SideBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.LibraryServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h400dp")
public class ContactListTest {
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        Contacts.newProcess();
        server = TestSupport.startServer("4.1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Everyone by pinyin initial, a band on the first of each letter, side bar letters jump. */
    @Test
    public void azListWithBandsAndSideBar() {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        RecyclerView list = Contacts.open(main, 1);
        assertEquals(Arrays.asList("组织架构", "陈晓明", "李四", "刘洋"), Contacts.rows(list));
        // 24 marks a row drawn with a letter band (the first of its letter), 0 a row sharing the
        // previous row's letter. Pixels equal dp at Robolectric's default mdpi density.
        assertEquals(Arrays.asList(0, 24, 24, 0), bands(list));

        SideBar bar = main.findViewById(R.id.contact_side_bar);
        touch(bar, 'L');
        // Touching L scrolls so the first L row is on top.
        assertEquals(Arrays.asList("李四", "刘洋", "王五", "张三"), Contacts.rows(list));
        assertEquals(Arrays.asList(24, 0, 24, 24), bands(list));
        // The letter popup is hidden again after the finger lifts.
        assertEquals(View.GONE, main.findViewById(R.id.side_bar_text_view).getVisibility());
        touch(bar, 'A');
        assertEquals("李四", Contacts.rows(list).get(0));
        // The arrow, first in LETTERS, scrolls back to the organisation row.
        touch(bar, '\u2191');
        assertEquals("组织架构", Contacts.rows(list).get(0));
    }

    /**
     * Opened again (a new process) the list comes from the database, as stored; pulling it
     * down reloads it from the server and stores that; with the server gone, the menu's refresh
     * says so and the list stays.
     */
    @Test
    public void reopenedListComesFromDatabaseAndRefreshReloads() throws Exception {
        ActivityController<MainActivity> first = TestSupport.login(server, "zhangsan", "zhang123");
        Contacts.open(first.get(), 1);
        DBContactDao dao = TestSupport.app().getDaoSession().getDBContactDao();
        // The first open stores five members.
        TestSupport.waitFor("stored", () -> dao.count() == 5);
        first.pause().stop().destroy();
        // Deletes the logged-in account's row directly, so a list shown from the database differs
        // from the server's.
        dao.queryBuilder().where(DBContactDao.Properties.Account.eq("zhangsan")).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        Contacts.newProcess();

        // The same intent as the first main screen, as a relaunch would deliver it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, first.getIntent()).setup().get();
        RecyclerView list = Contacts.open(main, 1);
        Contacts.row(list, "刘洋");
        // The adapter holds one row more than the stored members: 4 stored give 5 items, and after
        // the reload 5 stored give 6.
        assertEquals(5, list.getAdapter().getItemCount());

        pull(main.findViewById(R.id.contact_swipe_refresh_layout));
        TestSupport.waitFor("reload", () -> list.getAdapter().getItemCount() == 6);
        TestSupport.waitFor("stored", () -> dao.count() == 5);

        // With the server stopped, the menu refresh fails; the toast appears and the loaded rows
        // stay.
        server.stop();
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        TestSupport.waitForToast("通讯录加载失败");
        assertEquals(6, list.getAdapter().getItemCount());
    }

    /** Storing one account's list replaces that account's rows; another account's stay. */
    @Test
    public void storingOneAccountsContactsKeepsAnothers() {
        ContactDatabaseRepository db = ContactDatabaseRepository.getInstance();
        // The two entries share the server URL and differ only by account.
        ServerInfo zhangsan = new ServerInfo(2, "", "", server.url(), "zhangsan", true, false, false, "");
        ServerInfo lisi = new ServerInfo(2, "", "", server.url(), "lisi", true, false, false, "");
        db.saveData(Arrays.asList(member("a", "甲"), member("b", "乙")), zhangsan);
        db.saveData(Collections.singletonList(member("c", "丙")), lisi);
        // Saving again for the same account replaces its earlier two rows with one.
        db.saveData(Collections.singletonList(member("d", "丁")), zhangsan);
        assertEquals(Collections.singletonList("丁"), stored(db, zhangsan));
        assertEquals(Collections.singletonList("丙"), stored(db, lisi));
    }

    /** An account no contact has is not found, rather than standing for the first contact. */
    @Test
    public void unknownAccountIsNoOtherContact() {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        RecyclerView list = Contacts.open(main, 1);
        ContactRepository repository = ContactRepository.getInstance(ContactRemoteRepository.getInstance(),
                ContactDatabaseRepository.getInstance());
        assertEquals("李四", repository.getContactByAccountFromCache("lisi").getName());
        // An unknown account yields null from the cache, not the first contact.
        assertNull(repository.getContactByAccountFromCache("nobody"));
        String[] failed = new String[1];
        repository.getContactByAccount("nobody", new ContactDataSource.GetContactDataCallback() {
            @Override
            public void onLoaded(List<Member> data, ServerInfo requestServerInfo) {
                // A wrong hit writes the found name, so the assertion message shows it.
                failed[0] = "found " + data.get(0).getName();
            }

            @Override
            public void onFailed(String msg, ServerInfo requestServerInfo) {
                failed[0] = msg;
            }
        }, TestSupport.app().getCurrentServer());
        TestSupport.waitFor("answer", () -> failed[0] != null);
        assertEquals("账户不存在", failed[0]);
    }

    private static Member member(String account, String name) {
        return new Member(account, name, "", "", "", "", "", "", "", "", "#");
    }

    private static List<String> stored(ContactDatabaseRepository db, ServerInfo who) {
        List<String> names = new ArrayList<>();
        // One-element arrays let the anonymous callback set values that the wait condition reads.
        boolean[] done = new boolean[1];
        db.getContactData(new ContactDataSource.GetContactDataCallback() {
            @Override
            public void onLoaded(List<Member> data, ServerInfo requestServerInfo) {
                for (Member m : data) names.add(m.getName());
                done[0] = true;
            }

            @Override
            public void onFailed(String msg, ServerInfo requestServerInfo) {
            }
        }, who);
        // onFailed sets nothing, so a failed read shows as a 15-second timeout in waitFor.
        TestSupport.waitFor("read", () -> done[0]);
        return names;
    }

    /** The top of each row's band space (24dp where a letter band is drawn). */
    private static List<Integer> bands(RecyclerView list) {
        List<Integer> bands = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            bands.add(list.getLayoutManager().getTopDecorationHeight(list.getChildAt(i)));
        return bands;
    }

    /**
     * A pull: the layout calls its listener when its spinner's animation ends, which needs drawn
     * frames Robolectric does not make, so the test calls it as the layout would.
     */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // The listener is private; it is read by reflection because nothing public fires it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /**
     * 28 entries: the arrow, A to Z, and "#". touch computes positions from this order.
     */
    private static final String LETTERS = "\u2191ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    /** A tap on the side bar's letter, through the screen that holds it. */
    private static void touch(SideBar bar, char c) {
        ViewGroup parent = (ViewGroup) bar.getParent();
        // Coordinates are in the parent's frame, because the events are dispatched to the parent.
        float x = bar.getLeft() + bar.getWidth() / 2f;
        // The letter's centre over a height split into 28.5 cells; e.g. a 570 px bar gives 20 px
        // cells, so 'A' (index 1) is 30 px below the bar's top.
        float y = bar.getTop() + (LETTERS.indexOf(c) + 0.5f) * bar.getHeight() / (LETTERS.length() + 0.5f);
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, completing the tap.
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Waits for the relayout the scroll triggers before rows are read.
        TestSupport.waitFor("layout", () -> !bar.getRootView().isLayoutRequested());
    }
}
