package com.lorbero.weblib.im;

import android.support.v4.widget.SwipeRefreshLayout;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.utils.PathUtil;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

import static com.lorbero.weblib.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The conversation list of the IM page. */
public class IMContactListTest extends ImTest {

    /** Long press on that person's row, then the popup's item. */
    private void menu(String who, int item) {
        find(main.get().findViewById(R.id.IM_list), who).performLongClick();
        shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    @Test
    public void rowsCountUnreadPinMarkDeleteAndRefresh() throws Exception {
        start("im-test");
        // messages from two people whose client sends no name: the rows show the accounts
        XMPPTCPConnection wangwu = peer("wangwu", "wang123", "im-test");
        say(wangwu, "下午开会", "", 1600000100L);
        waitFor("wangwu", () -> rows().contains("下午开会"));
        wangwu.disconnect();
        say(lisi, "第一条", "", 1600000200L);
        waitFor("lisi", () -> rows().contains("第一条"));
        say(lisi, "第二条", "", 1600000300L);
        waitFor("lisi again", () -> rows().equals("(2)lisi||2020/09/13|第二条|\n(1)wangwu||2020/09/13|下午开会|\n"));

        menu("wangwu", R.id.tv_set_topping);
        assertEquals("(1)wangwu||2020/09/13|下午开会|\n(2)lisi||2020/09/13|第二条|\n", rows());
        menu("lisi", R.id.tv_set_read);
        menu("wangwu", R.id.tv_set_read);
        assertEquals("wangwu||2020/09/13|下午开会|\nlisi||2020/09/13|第二条|\n", rows());
        menu("lisi", R.id.tv_set_read);
        assertTrue(rows().endsWith("(1)lisi||2020/09/13|第二条|\n"));
        File chatFile = new File(PathUtil.returnPath("imc/P2P/") + "wangwu.txt");
        assertTrue(chatFile.exists());
        menu("wangwu", R.id.tv_delete);
        assertEquals("(1)lisi||2020/09/13|第二条|\n", rows());
        assertFalse(chatFile.exists());

        // pull to refresh (the spinner's end calls the layout's listener; Robolectric runs no view
        // animation): names and portraits from the contacts
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.get().findViewById(R.id.IM_container))).onRefresh();
        waitFor("names", () -> rows().equals("(1)李四||2020/09/13|第二条|\n"));
        main.pause().resume();
        assertEquals("(1)李四||2020/09/13|第二条|\n", rows());
    }
}
