package com.lorbero.weblib.im;

import android.support.v4.widget.SwipeRefreshLayout;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.utils.PathUtil;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.waitFor;
import static com.lorbero.weblib.im.ImSupport.rows;
import static org.junit.Assert.*;

/** Job 2: the conversation list of the IM page. */
@RunWith(RobolectricTestRunner.class)
public class IMContactListTest {
    private LibraryServer server;
    private XMPPTCPConnection lisi, wangwu;
    private MainActivity main;

    @After
    public void tearDown() throws Exception {
        lisi.disconnect();
        wangwu.disconnect();
        ImSupport.closeIm();
        server.stop();
    }

    /** Long press on the row of that person, then the popup's item. */
    private void menu(String who, int item) {
        ImSupport.find(main.findViewById(R.id.IM_list), who).performLongClick();
        shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void rowsCountUnreadPinMarkDeleteAndRefresh() throws Exception {
        server = TestSupport.startServer("4.1");
        ActivityController<MainActivity> controller = ImSupport.openIm(server, "chenxiaoming", "chen123");
        main = controller.get();
        ImSupport.online();
        // messages from two people whose client sends no name: the rows show the accounts
        wangwu = ImSupport.peer("wangwu", "wang123", "im-test");
        lisi = ImSupport.peer("lisi", "li123456", "im-test");
        ImSupport.say(wangwu, "chenxiaoming", "下午开会", "", 1600000100L);
        waitFor("wangwu", () -> rows(main).contains("下午开会"));
        ImSupport.say(lisi, "chenxiaoming", "第一条", "", 1600000200L);
        waitFor("lisi", () -> rows(main).contains("第一条"));
        ImSupport.say(lisi, "chenxiaoming", "第二条", "", 1600000300L);
        waitFor("lisi again", () -> rows(main).equals(
                "(2)lisi||2020/09/13|第二条|\n(1)wangwu||2020/09/13|下午开会|\n"));

        menu("wangwu", R.id.tv_set_topping);
        assertEquals("(1)wangwu||2020/09/13|下午开会|\n(2)lisi||2020/09/13|第二条|\n", rows(main));
        menu("lisi", R.id.tv_set_read);
        menu("wangwu", R.id.tv_set_read);
        assertEquals("wangwu||2020/09/13|下午开会|\nlisi||2020/09/13|第二条|\n", rows(main));
        menu("lisi", R.id.tv_set_read);
        assertTrue(rows(main).endsWith("(1)lisi||2020/09/13|第二条|\n"));

        File chatFile = new File(PathUtil.returnPath("imc/P2P/") + "wangwu.txt");
        assertTrue(chatFile.exists());
        menu("wangwu", R.id.tv_delete);
        assertEquals("(1)lisi||2020/09/13|第二条|\n", rows(main));
        assertFalse(chatFile.exists());

        // pull to refresh (the spinner's end calls the layout's listener; Robolectric runs no view
        // animation): names and portraits from the contacts
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.IM_container))).onRefresh();
        waitFor("names", () -> rows(main).equals("(1)李四||2020/09/13|第二条|\n"));
        controller.pause().resume();
        assertEquals("(1)李四||2020/09/13|第二条|\n", rows(main));
    }
}
