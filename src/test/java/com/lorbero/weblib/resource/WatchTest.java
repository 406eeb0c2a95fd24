/*
 * Checks watching groups, both from the resource screens and from the watch list, against a
 * LibraryServer that is started and logged into before each test. Watch state is read back in
 * three ways: the selected state of a row's star, the drawable resource id of the group screen's
 * star button, and each Group's watch id in the category list, which is 0 once a watch is
 * cancelled. category() reopens the public category from the main screen every time, so each call
 * loads what the server holds at that moment. The last two tests cover the watch list when the
 * server is stopped and when it is stalled.
 */
package com.lorbero.weblib.resource;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.data.resource.Group;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.plugin.watch.WatchListActivity;
import com.lorbero.weblib.resource.manage.ResourceManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.LibraryServer;

import static com.lorbero.weblib.resource.TransferSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchTest {
    private LibraryServer server;
    /**
     * The main screen after login; category() and watchList() both start from it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TransferSupport.startServer("5.0");
        main = TransferSupport.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The public repository's category 公共资源, holding the groups 公共文档库 (watched in the seed) and 只读资料. */
    private ResourceManageActivity category() {
        // Opens the public repository from the main screen, then taps the category row, which
        // starts a nested ResourceManageActivity.
        ResourceManageActivity root = open(main, R.id.ll_publicresource, ResourceManageActivity.class);
        tap(root, "公共资源");
        // The started intent is built into a real activity and passed through loaded before its
        // rows are used.
        return loaded(Robolectric.buildActivity(ResourceManageActivity.class, TestSupport.nextStarted(root, ResourceManageActivity.class)).setup().get());
    }

    /**
     * Returns the resource id the star button's drawable was created from, or 0 when the button
     * has no drawable, so the result can be compared with R.drawable ids.
     */
    private static int starIcon(ResourceManageActivity screen) {
        Drawable star = ((ImageView) screen.findViewById(R.id.bottom_bar).findViewById(R.id.button_custom3)).getDrawable();
        return star == null ? 0 : shadowOf(star).getCreatedFromResId();
    }

    @Test
    public void starOnARowAndTheButtonInAGroupWatchAndUnwatch() {
        ResourceManageActivity category = category();
        // Starring a row sends the watch to the server; after the toast the row's button is
        // selected.
        row(category, "只读资料").findViewById(R.id.button_watch).performClick();
        TestSupport.waitForToast("收藏成功");
        assertTrue(row(category, "只读资料").findViewById(R.id.button_watch).isSelected());

        tap(category, "只读资料");
        Intent groupIntent = TestSupport.nextStarted(category, ResourceManageActivity.class);
        ResourceManageActivity group = loaded(Robolectric.buildActivity(ResourceManageActivity.class, groupIntent).setup().get());
        // The group screen gets its watch state from the server, so the test waits for the orange
        // star before toggling it.
        TestSupport.waitFor("the star from the server", () -> starIcon(group) == R.drawable.ic_star_orange);
        // The third custom button toggles the watch; here it cancels it, and the icon turns to the
        // white border star.
        bottomButton(group, R.id.bottom_bar, R.id.button_custom3);
        TestSupport.waitForToast("取消收藏成功");
        assertEquals(R.drawable.ic_star_border_white, starIcon(group));

        // A fresh category load reads the server again: the cancelled group now has watch id 0,
        // while the group watched in the seed keeps a nonzero id.
        ResourceManageActivity again = category();
        assertEquals(0, ((Group) node(again, "只读资料")).getWatchId());
        assertNotEquals(0, ((Group) node(again, "公共文档库")).getWatchId());
    }

    /** The watch module, first on the home page's module grid, opens the watch list. */
    private WatchListActivity watchList() {
        RecyclerView modules = main.findViewById(R.id.additional_feature_recycler_view);
        // The module grid fills after the screen is shown, so the test waits for at least one
        // module before finding the watch module by its name.
        TestSupport.waitFor("the modules", () -> modules.getAdapter().getItemCount() > 0);
        row(modules, main.getString(R.string.module_watch), R.id.module_name_text_view).performClick();
        return Robolectric.buildActivity(WatchListActivity.class, TestSupport.nextStarted(main, WatchListActivity.class)).setup().get();
    }

    private static RecyclerView watches(WatchListActivity list) {
        return list.findViewById(R.id.watch_list_recycler_view);
    }

    @Test
    public void watchListOpensAGroupAndCancelsAWatchOnTheServer() {
        WatchListActivity list = watchList();
        // The only watch at this point is the seed's.
        TestSupport.waitFor("the watches", () -> watches(list).getAdapter().getItemCount() == 1);
        row(watches(list), "公共文档库", R.id.watch_name_text_view).performClick();
        Intent group = TestSupport.nextStarted(list, ResourceManageActivity.class);
        // Opening a watch passes the group's id and a parentId of -1 to the resource screen.
        assertEquals(1, group.getIntExtra("groupId", 0));
        assertEquals(-1, group.getIntExtra("parentId", 0));

        // The cancel button is inside the same row; after the server confirms, the list is empty
        // and the category shows the group with watch id 0.
        row(watches(list), "公共文档库", R.id.watch_name_text_view).findViewById(R.id.watch_cancel_button).performClick();
        TestSupport.waitForToast("取消收藏成功");
        assertEquals(0, watches(list).getAdapter().getItemCount());
        assertEquals(0, ((Group) node(category(), "公共文档库")).getWatchId());
    }

    @Test
    public void watchListStopsLoadingWhenTheServerIsGone() {
        // With the server stopped before the list opens, the load fails; the test expects the
        // offline-mode prompt and the refresh spinner turned off.
        server.stop();
        WatchListActivity list = watchList();
        TestSupport.waitForToast("是否转入离线模式");
        assertFalse(((SwipeRefreshLayout) list.findViewById(R.id.watch_list_swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void watchListShowsTheLocalCopyWhileTheServerIsSlow() {
        // The first open loads the watch from the server.
        WatchListActivity first = watchList();
        TestSupport.waitFor("the watches", () -> watches(first).getAdapter().getItemCount() == 1);
        // While the server is stalled, a second list still shows the one watch, which therefore
        // comes from what was stored locally.
        stalled(server, () -> {
            WatchListActivity second = watchList();
            TestSupport.waitFor("the local copy", () -> watches(second).getAdapter().getItemCount() == 1);
            row(watches(second), "公共文档库", R.id.watch_name_text_view);
        });
    }
}
