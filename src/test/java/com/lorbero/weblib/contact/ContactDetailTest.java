/*
 * Checks the contact detail screen, reached the way a user reaches it: log in to a LibraryServer
 * started on a free port for each test, open the A–Z contact list, and tap a person. One test
 * checks the shown fields and the intents started by the mail, phone, menu, share and chat
 * controls; the other checks a person without mail or mobile number. Contacts.newProcess() runs
 * before each server start, and tearDown stops the server.
 */
package com.lorbero.weblib.contact;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.contact.detail.ContactDetailActivity;
import com.lorbero.weblib.im.chat.IMChatActivity;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.resourcesharing.ResourceSharingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Arrays;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailTest {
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

    /** The person's details; mail, phone, share and chat hand on to their screens and apps. */
    @Test
    public void detailShowsPersonAndHandsOn() throws Exception {
        // Registers handlers in the shadow package manager, so an implicit dial intent for tel:
        // and a sendto intent for mailto: have an activity to resolve to.
        install(Intent.ACTION_DIAL, "tel");
        install(Intent.ACTION_SENDTO, "mailto");
        Activity detail = detailOf("李四");
        View root = detail.getWindow().getDecorView();
        // All fields go in one list comparison, so a mismatch shows every value together.
        assertEquals(Arrays.asList("李四", "lisi", "lisi@example.com", "13800000002", "示例学校", "研发中心", "产品经理"),
                Arrays.asList(text(root, R.id.contact_detail_name), text(root, R.id.uid_text_view),
                        text(root, R.id.email_text_view), text(root, R.id.phone_text_view),
                        text(root, R.id.organization_text_view), text(root, R.id.department_text_view),
                        text(root, R.id.position_text_view)));

        detail.findViewById(R.id.button_custom1).performClick();
        // The mail button's intent is a wrapper; the mailto intent travels inside it as
        // EXTRA_INTENT.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:lisi@example.com", mail.getDataString());
        detail.findViewById(R.id.button_custom2).performClick();
        // The phone button, unlike mail, starts the tel: URI intent directly.
        assertEquals("tel:13800000002", shadowOf(detail).getNextStartedActivity().getDataString());
        shadowOf(detail).clickMenuItem(R.id.action_phone);
        assertEquals(Intent.ACTION_DIAL, shadowOf(detail).getNextStartedActivity().getAction());

        // The share intent carries the person's account and type 2; the sharing screen opened from
        // it lists that person as the only receiver.
        detail.findViewById(R.id.share_resource_button).performClick();
        Intent share = TestSupport.nextStarted(detail, ResourceSharingActivity.class);
        assertEquals("lisi", share.getStringExtra("account"));
        assertEquals(2, share.getIntExtra("type", 0));
        Activity sharing = Robolectric.buildActivity(ResourceSharingActivity.class, share).setup().get();
        RecyclerView receivers = sharing.findViewById(R.id.receiver_list_view);
        // Rows are read only after the RecyclerView stops requesting layout, so its children are
        // bound.
        TestSupport.waitFor("layout", () -> !receivers.isLayoutRequested());
        assertEquals(Arrays.asList("李四"), Contacts.rows(receivers));

        detail.findViewById(R.id.contact_detail_chat_button).performClick();
        Intent chat = TestSupport.nextStarted(detail, IMChatActivity.class);
        assertEquals("lisi", chat.getStringExtra("ACCOUNT"));
        assertEquals("李四", chat.getStringExtra("NAME"));
    }

    /** Someone without mail or mobile number: no mail or phone buttons or menu items. */
    @Test
    public void noMailOrPhoneHidesThem() {
        Activity detail = detailOf("刘洋");
        // INVISIBLE rather than GONE, so the buttons keep their space in the layout.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.button_custom1).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.button_custom2).getVisibility());
        assertFalse(shadowOf(detail).getOptionsMenu().findItem(R.id.action_phone).isVisible());
        assertFalse(shadowOf(detail).getOptionsMenu().findItem(R.id.action_email).isVisible());
        // Sharing does not depend on mail or phone, so its button still shows.
        assertTrue(detail.findViewById(R.id.share_resource_button).isShown());
    }

    /** The detail the A–Z list opens for the named person. */
    private Activity detailOf(String name) {
        MainActivity main = TestSupport.login(server, "zhangsan", "zhang123").get();
        RecyclerView list = Contacts.open(main, 1);
        Contacts.row(list, name).performClick();
        // Waits rather than reading the next started activity at once, because the tap may start
        // the detail only after background work posts back to the main looper.
        Intent intent = TestSupport.waitForStarted(main, ContactDetailActivity.class);
        return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
    }

    /** Another app on the device that takes the given action for the given scheme. */
    private static void install(String action, String scheme) throws Exception {
        ShadowPackageManager pm = shadowOf(TestSupport.app().getPackageManager());
        // The component is named from the scheme, e.g. "tel" gives other.tel/other.tel.Main.
        ComponentName app = new ComponentName("other." + scheme, "other." + scheme + ".Main");
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity resolve only to filters with CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        pm.addIntentFilterForActivity(app, filter);
    }
}
