/*
 * Drives the resource-sharing screens through Robolectric against a stub library server that each
 * test starts fresh and stops afterwards. One test builds a full share from the shares page, with
 * a person, a team, a file and a message, and then checks that a member of that team receives it.
 * Another leaves the receiver picker while its requests hang, and lets them fail afterwards. A
 * third starts from a contact's detail and checks that a send with no resource or no receiver is
 * refused. Opening started screens, finding rows and answering dialogs go through the statically
 * imported Shares helpers.
 */
package com.lorbero.weblib.resourcesharing;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.contact.detail.ContactDetailActivity;
import com.lorbero.weblib.data.contact.Member;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resourceshare.ResourceShareFragment;
import com.lorbero.weblib.resourcesharing.contact.SharingContactActivity;
import com.lorbero.weblib.resourcesharing.group.SharingContactGroupActivity;
import com.lorbero.weblib.resourcesharing.resource.ResourceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import stubserver.LibraryServer;

import static com.lorbero.weblib.resourceshare.Shares.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendShareTest {
    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        newProcess();
        server = TestSupport.startServer("4.1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sendFromSharesPageReachesPersonAndTeam() throws Exception {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        ResourceShareFragment page = sharesPage(main);
        // The add button on the shares page starts the sharing screen; open is handed the starting
        // activity and the class it expects.
        page.getView().findViewById(R.id.add_share).performClick();
        ResourceSharingActivity sharing = open(main, ResourceSharingActivity.class);

        // receivers: lisi from the recent tab, the team 后端组 from the organisation tree
        sharing.findViewById(R.id.add_receiver_view).performClick();
        SharingContactActivity contacts = open(sharing, SharingContactActivity.class);
        // Ticking the checkbox on 李四's row in the recent list picks him as a single member.
        row(contacts.findViewById(R.id.recycler_view), "李四").findViewById(R.id.contact_checkbox).performClick();
        ((TabLayout) contacts.findViewById(R.id.tab_layout)).getTabAt(2).select();
        row(contacts.findViewById(R.id.contact_recycler_view), "组织").performClick();
        SharingContactGroupActivity tree = open(contacts, SharingContactGroupActivity.class);
        // Tapping 研发中心 descends into it, so the 后端组 row is looked up at that new level and picked
        // by its checkbox.
        row(tree.findViewById(R.id.content_recycler_view), "研发中心").performClick();
        row(tree.findViewById(R.id.content_recycler_view), "后端组").findViewById(R.id.contact_checkbox).performClick();
        tree.findViewById(R.id.button_custom5).performClick();
        tree.findViewById(R.id.button_custom5).performClick();
        // The picks travel back one screen at a time: from the tree to the contact picker here,
        // and from the contact picker to the sharing screen after its confirm button.
        answer(contacts, tree);
        contacts.findViewById(R.id.button_custom1).performClick();
        answer(sharing, contacts);

        // resources: 照片.jpg from the personal repository
        sharing.findViewById(R.id.add_resource_view).performClick();
        // The add-resource tap shows a dialog, and its item 0 chooses where resources are picked
        // from.
        shadowOf(dialog()).clickOnItem(0);
        ResourceActivity resources = open(sharing, ResourceActivity.class);
        row(resources.findViewById(R.id.content_recycler_view), "照片.jpg").findViewById(R.id.resource_checkbox).performClick();
        resources.findViewById(R.id.button_custom1).performClick();
        answer(sharing, resources);

        ((EditText) sharing.findViewById(R.id.message_text_view)).setText("周末的照片");
        sharing.findViewById(R.id.button_custom1).performClick();
        // The confirm text counts what was picked: 后端组 is the one group, 李四 the one member, there
        // are no folders, 照片.jpg is the one file, and the message comes last.
        confirm("用户组：1个\n成员：1个\n文件夹：0个\n文件：1个\n附言：周末的照片");
        TestSupport.waitForToast("发送成功");
        // A successful send closes the sharing screen.
        assertTrue(sharing.isFinishing());

        // wangwu gets it through the team
        MainActivity receiver = TestSupport.login(server, "wangwu", "wang123").get();
        // wangwu was never picked himself, so finding the message in his list at index 0 shows
        // delivery through the team.
        assertNotNull(row(list(receiver, 0), "周末的照片"));
    }

    /** The receiver picker is left while its contacts are still loading, and the load then fails. */
    @Test
    public void leavingTheReceiverPickerBeforeItsContactsFailIsHarmless() throws Exception {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        sharesPage(main).getView().findViewById(R.id.add_share).performClick();
        ResourceSharingActivity sharing = open(main, ResourceSharingActivity.class);
        sharing.findViewById(R.id.add_receiver_view).performClick();
        // With the server stopped, a plain socket on the same port accepts connections into its
        // backlog but never reads or replies, so the picker's loads hang.
        server.stop();
        try (ServerSocket silent = new ServerSocket(server.port())) {   // takes the requests, answers none
            // The picker is built from the intent the sharing screen started, then set up, paused,
            // stopped and destroyed while its requests still wait.
            Robolectric.buildActivity(SharingContactActivity.class, TestSupport.waitForStarted(sharing, SharingContactActivity.class))
                    .setup().pause().stop().destroy();
        }
        // Leaving the try block closes the socket, which makes the waiting requests fail only
        // after the picker is gone. About half a second of 20 ms sleeps, each followed by draining
        // the main looper, lets those failure callbacks run. The test passes as long as none of
        // them throws.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** From a contact's detail (no contacts loaded yet) the receiver is filled in; sending without a resource, or (after
     *  taking the receiver off) without a receiver, gives the code's message and sends nothing. */
    @Test
    public void fromContactDetailNoResourceOrNoReceiverIsRefused() throws Exception {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        // Starts the detail screen for 李四 from the main screen; Robolectric records the start, and
        // open builds the screen from it.
        ContactDetailActivity.activityStart(main, new Member("lisi", "李四", "", "", "", "", "", "", "", "", null));
        ContactDetailActivity detail = open(main, ContactDetailActivity.class);
        detail.findViewById(R.id.share_resource_button).performClick();
        ResourceSharingActivity sharing = open(detail, ResourceSharingActivity.class);
        RecyclerView receivers = sharing.findViewById(R.id.receiver_list_view);
        // Finding the row shows that the receiver was filled in from the contact, with no contact
        // list loaded.
        row(receivers, "李四");

        // There is a receiver but no resource, so the resource message is the one expected.
        sharing.findViewById(R.id.button_custom1).performClick();
        TestSupport.waitForToast("资源列表为空，请添加后再分享。");
        receivers.getChildAt(0).performClick();   // a tap takes the receiver off
        sharing.findViewById(R.id.button_custom1).performClick();
        TestSupport.waitForToast("成员列表为空，请添加后再分享。");
        // Asking the server, as lisi, for what he has received finds nothing from zhangsan, so
        // neither refused attempt reached the server.
        assertFalse(ask(server, "lisi", "li123456", "/group/getMyReceive.action", "").contains("zhangsan"));
    }
}
