/*
 * Covers the sent-shares tab (tab 1): the row's receiver and file summary, cancelling a share with
 * its swipe button and from its detail screen, and paging. Each test starts from newProcess and a
 * 5.0 server, which sentListPages swaps for one with generated shares. After each cancel,
 * assertGoneFromReceivers logs in as both receiving accounts and requires the share's remark to be
 * missing from their received lists.
 */
package com.lorbero.weblib.resourceshare;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.data.contact.source.ContactDataSource;
import com.lorbero.weblib.data.contact.source.ContactRepository;
import com.lorbero.weblib.data.contact.source.local.ContactDatabaseRepository;
import com.lorbero.weblib.data.contact.source.remote.ContactRemoteRepository;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resourceshare.share.ShareDetailActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.text;
import static com.lorbero.weblib.resourceshare.Shares.*;
import static org.junit.Assert.*;

/** wangwu's seed share to the team 前端组 (zhangsan, lisi). Version 5: the sent list, its detail
 *  and the cancel go with the token. */
@RunWith(RobolectricTestRunner.class)
public class SentSharesTest {
    /**
     * The seed share is found in the lists by this remark text.
     */
    private static final String REMARK = "新首页设计稿，请前端组看看";
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        newProcess();
        server = TestSupport.startServer("5.0");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Logs in separately as each receiving account and checks that the remark no longer appears in
     * its received list.
     */
    private void assertGoneFromReceivers() throws Exception {
        assertFalse(ask(server, "zhangsan", "zhang123", "/group/getMyReceive.action", "").contains(REMARK));
        assertFalse(ask(server, "lisi", "li123456", "/group/getMyReceive.action", "").contains(REMARK));
    }

    @Test
    public void sentListAndCancelBySwipe() throws Exception {
        RecyclerView list = list(TestSupport.login(server, "wangwu", "wang123").get(), 1);
        View share = row(list, REMARK);
        // The receiver column counts the team and its two members as three receptions.
        assertEquals("前端组等3份接收", text(share, R.id.user_name));
        assertEquals("首页设计.png", text(share, R.id.file_name));
        share.findViewById(R.id.item_delete).performClick();
        TestSupport.waitForToast("取消成功");
        // With the share cancelled, the list is left with one row.
        TestSupport.waitFor("list without it", () -> list.getAdapter().getItemCount() == 1);
        assertGoneFromReceivers();
    }

    /** lisi's 101 more shares: his sent list shows a page of 100, then the rest at its end. */
    @Test
    public void sentListPages() throws Exception {
        // The server from setUp is replaced, and tearDown then stops the new one.
        server.stop();
        server = serverWithShares("5.0", 101);
        RecyclerView list = list(TestSupport.login(server, "lisi", "li123456").get(), 1);
        // 101 rows: the first page's 100 sent shares plus the footer.
        TestSupport.waitFor("first page", () -> list.getAdapter().getItemCount() == 101);
        list.scrollToPosition(90);
        // Position 90 holds share number 11, since the generated shares run newest first.
        row(list, "通知11");
        list.smoothScrollToPosition(100);
        // 103 rows: all 101 generated shares, the one seed share this account sent and the footer.
        TestSupport.waitFor("second page", () -> list.getAdapter().getItemCount() == 103);
        list.scrollToPosition(102);
        row(list, "请查收课件");
        row(list, "没有更多数据了");
    }

    @Test
    public void sentDetailShowsReceiversFilesRepliesAndCancels() throws Exception {
        // A reply is posted first on the receiver's own session, so the detail screen has a
        // comment to show.
        ask(server, "zhangsan", "zhang123", "/group/replyShare.action", "shareId=41&replyContent=很好看");
        MainActivity main = TestSupport.login(server, "wangwu", "wang123").get();
        // the receivers' names come from the contacts loaded before (as the contact list loads them)
        boolean[] loaded = new boolean[1];
        // onLoaded sets the flag that the wait below polls; onFailed leaves it unset.
        ContactRepository.getInstance(ContactRemoteRepository.getInstance(), ContactDatabaseRepository.getInstance())
                .getContactData(new ContactDataSource.GetContactDataCallback() {
                    public void onLoaded(List<Member> data, ServerInfo from) {
                        loaded[0] = true;
                    }

                    public void onFailed(String message, ServerInfo from) {
                    }
                }, TestSupport.app().getCurrentServer());
        TestSupport.waitFor("contacts", () -> loaded[0]);
        RecyclerView list = list(main, 1);
        row(list, REMARK).findViewById(R.id.content_layout).performClick();
        ShareDetailActivity detail = open((Activity) list.getContext(), ShareDetailActivity.class);
        View screen = detail.getWindow().getDecorView();
        assertEquals("王五", text(screen, R.id.user_name));
        assertEquals(REMARK, text(screen, R.id.share_remark));
        assertEquals("2KB", text(screen, R.id.resource_size));
        row(detail.findViewById(R.id.file_list), "首页设计.png");
        RecyclerView cards = detail.findViewById(R.id.recipient_list);
        // One card for each recipient: the team and each of its members.
        for (String name : new String[]{"前端组", "张三", "李四"}) row(cards, name);
        assertEquals("张三", text(row(detail.findViewById(R.id.comment_list), "很好看"), R.id.user_name));

        // The first custom button asks to cancel the share, and its confirmation uses the same
        // receiver summary as the list row.
        detail.findViewById(R.id.button_custom1).performClick();
        confirm("确认取消对前端组等3份接收的分享？");
        TestSupport.waitForToast("取消成功");
        assertTrue(detail.isFinishing());
        // The finished detail's result goes back to the main screen, which then drops the share
        // from its list.
        answer((Activity) list.getContext(), detail);
        TestSupport.waitFor("list without it", () -> list.getAdapter().getItemCount() == 1);
        assertGoneFromReceivers();
    }
}
