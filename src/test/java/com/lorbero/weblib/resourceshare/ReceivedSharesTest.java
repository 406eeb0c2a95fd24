/*
 * Covers the received-shares tab: paging, saving a share and deleting it with its swipe buttons,
 * and, on the detail screen, replying, saving one file and deleting. Each test clears leftover
 * statics with newProcess, starts its own server (5.0 or 4.1, one with extra generated shares),
 * logs in as the receiving account and takes tab 0 of the shares page. Child screens are opened
 * with open and their results returned with answer. Afterwards ask checks the server state on a
 * separate login of its own.
 */
package com.lorbero.weblib.resourceshare;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.resource.selectsaveplace.SelectSavePlaceActivity;
import com.lorbero.weblib.resourceshare.receive.ReceiveDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.text;
import static com.lorbero.weblib.resourceshare.Shares.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceivedSharesTest {
    /**
     * Set in each test, because each test picks its own system version and seed; tearDown stops
     * whichever server was started.
     */
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Version 5: the received list goes with the token. 101 new shares and the seed's two: a page
     *  of 100, again after a pull to refresh, then the rest when the list is scrolled to its end. */
    @Test
    public void receivedListNewestFirstAndPages() throws Exception {
        server = serverWithShares("5.0", 101);
        RecyclerView list = list(TestSupport.login(server, "zhangsan", "zhang123").get(), 0);
        // 101 rows: the 100 shares of the first page plus one footer row.
        TestSupport.waitFor("first page", () -> list.getAdapter().getItemCount() == 101);
        // The sender's name is filled in from the contacts after the list appears, so the test
        // waits for it in the newest share's row, which comes first.
        TestSupport.waitFor("sender's name from the contacts", () -> text(row(list, "通知101"), R.id.user_name).equals("李四"));
        // The file column names the first resource and counts the share's two resources.
        assertEquals("风景.jpg等2条资源", text(row(list, "通知101"), R.id.file_name));
        // a pull to refresh loads the first page again, and paging goes on from it
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getRootView().findViewById(R.id.receive_layout))).onRefresh();
        // The count is 101 again, not 201, so the reloaded first page replaced the old rows.
        TestSupport.waitFor("first page again", () -> list.getAdapter().getItemCount() == 101);
        // Position 100 is the footer, which shows the loading text while more pages may follow.
        list.scrollToPosition(100);
        row(list, "正在加载中...");
        // Position 90 holds share number 11, since the generated shares run newest first from
        // number 101.
        list.scrollToPosition(90);
        row(list, "通知11");
        list.smoothScrollToPosition(100);   // the user's scroll to the end loads the next page
        // 104 rows: the 101 generated shares, the two seed shares and the footer.
        TestSupport.waitFor("second page", () -> list.getAdapter().getItemCount() == 104);
        list.scrollToPosition(103);
        // The last rows are the two older seed shares, and the footer then reports that there is
        // no more data.
        TestSupport.waitFor("second page's sender", () -> text(row(list, "新首页设计稿"), R.id.user_name).equals("王五"));
        row(list, "请查收课件");
        row(list, "没有更多数据了");
    }

    /** Version 5: the copy goes with the token. */
    @Test
    public void saveReceivedBySwipeCopiesIntoChosenFolder() throws Exception {
        server = TestSupport.startServer("5.0");
        RecyclerView list = list(TestSupport.login(server, "zhangsan", "zhang123").get(), 0);
        // The save button behind the row's swipe opens a choice dialog; item 0 leads to picking a
        // folder.
        row(list, "请查收课件").findViewById(R.id.item_save).performClick();
        shadowOf(dialog()).clickOnItem(0);
        // open takes the save-place activity that the main screen started, builds it from a
        // parcelled copy of the intent and keeps the intent so answer can return the result.
        SelectSavePlaceActivity place = open((Activity) list.getContext(), SelectSavePlaceActivity.class);
        row(place.findViewById(R.id.content_recycler_view), "我的文档").performClick();
        place.findViewById(R.id.confirm_view).performClick();
        // The chosen folder goes back to the main screen as the activity result, and the copy on
        // the server follows.
        answer((Activity) list.getContext(), place);
        TestSupport.waitForToast("资源成功保存至我的文档");
        // The folder is listed on a separate session, and both files of the share must be in it.
        String folder = ask(server, "zhangsan", "zhang123", "/group/getResources_v2.action", "parentId=20");
        assertTrue(folder, folder.contains("风景.jpg") && folder.contains("使用说明.pdf"));
    }

    @Test
    public void deleteReceivedBySwipe() throws Exception {
        server = TestSupport.startServer("4.1");
        RecyclerView list = list(TestSupport.login(server, "zhangsan", "zhang123").get(), 0);
        row(list, "请查收课件").findViewById(R.id.item_delete).performClick();
        TestSupport.waitForToast("删除成功");
        // Two rows remain: the other seed share and the footer.
        TestSupport.waitFor("list without it", () -> list.getAdapter().getItemCount() == 2);
        row(list, "新首页设计稿");
        // The server must no longer list the share for the receiving account.
        String received = ask(server, "zhangsan", "zhang123", "/group/getMyReceive.action", "memberId=1001");
        assertFalse(received, received.contains("请查收课件"));
    }

    @Test
    public void receivedDetailRepliesSavesOneFileAndDeletes() throws Exception {
        server = TestSupport.startServer("4.1");
        RecyclerView list = list(TestSupport.login(server, "zhangsan", "zhang123").get(), 0);
        // The row is opened only after the contacts have filled in the sender's name.
        TestSupport.waitFor("sender's name", () -> text(row(list, "请查收课件"), R.id.user_name).equals("李四"));
        row(list, "请查收课件").findViewById(R.id.content_layout).performClick();
        ReceiveDetailActivity detail = open((Activity) list.getContext(), ReceiveDetailActivity.class);
        assertEquals("李四", text(detail.getWindow().getDecorView(), R.id.user_name));
        assertEquals("2024-03-01 09:30:00", text(detail.getWindow().getDecorView(), R.id.receive_date));
        // The header shows the sender, the date and a count of the share's two resources.
        assertEquals("全部共2条资源", text(detail.getWindow().getDecorView(), R.id.file_count));

        // The third custom button is pressed before the reply is typed and sent.
        detail.findViewById(R.id.button_custom3).performClick();
        ((EditText) detail.findViewById(R.id.send_reply_text)).setText("收到，谢谢");
        detail.findViewById(R.id.send_reply).performClick();
        TestSupport.waitForToast("发送成功");
        assertEquals("收到，谢谢", text(detail.getWindow().getDecorView(), R.id.reply_text));
        // The sender's own session reads the share's replies and must find the receiving account
        // together with the reply text.
        String details = ask(server, "lisi", "li123456", "/group/getMySharedDetails.action", "onlyResponse=true&shareId=40");
        assertTrue(details, details.contains("\"account\":\"zhangsan\"") && details.contains("收到，谢谢"));

        // Tapping a single file saves only that file, unlike the swipe save, which copies the
        // whole share.
        row(detail.findViewById(R.id.receive_list), "使用说明.pdf").performClick();
        shadowOf(dialog()).clickOnItem(0);
        SelectSavePlaceActivity place = open(detail, SelectSavePlaceActivity.class);
        // The folder row is only waited for, not clicked, so confirming keeps the starting place,
        // and the toast names the personal library instead.
        row(place.findViewById(R.id.content_recycler_view), "我的文档");
        place.findViewById(R.id.confirm_view).performClick();
        answer(detail, place);
        TestSupport.waitForToast("资源成功保存至个人资源库");
        // The listing must hold the tapped file and not the other one.
        String top = ask(server, "zhangsan", "zhang123", "/group/getResources_v2.action", "parentId=-101");
        assertTrue(top, top.contains("使用说明.pdf") && !top.contains("风景.jpg"));

        // The second custom button asks to confirm deleting the share; on success the detail
        // finishes and its result goes back to the main screen.
        detail.findViewById(R.id.button_custom2).performClick();
        confirm("确认删除来自李四的分享？");
        TestSupport.waitForToast("删除成功");
        assertTrue(detail.isFinishing());
        answer((Activity) list.getContext(), detail);
        // Two rows remain: the other seed share and the footer.
        TestSupport.waitFor("list without it", () -> list.getAdapter().getItemCount() == 2);
    }
}
