package com.lorbero.weblib.im;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.contact.detail.ContactDetailActivity;
import com.lorbero.weblib.im.adapter.EmotionGridViewAdapter;
import com.lorbero.weblib.im.chat.IMChatActivity;
import com.lorbero.weblib.main.MainActivity;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.waitFor;
import static org.junit.Assert.*;

/** Job 4: the emoji keyboard, in a chat opened from a contact's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IMEmotionTest {
    private LibraryServer server;
    private XMPPTCPConnection lisi;

    @After
    public void tearDown() throws Exception {
        lisi.disconnect();
        ImSupport.closeIm();
        server.stop();
    }

    /** Contacts tab, its A-Z list, 李四's detail, and the chat button there. */
    static ActivityController<IMChatActivity> chatFromContactDetail(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        ((ViewPager) main.findViewById(R.id.contact_view_pager)).setCurrentItem(1, false);
        RecyclerView contacts = main.findViewById(R.id.contact_recycler_view);
        waitFor("contacts", () -> ImSupport.find(contacts, "李四") != null);
        ImSupport.find(contacts, "李四").performClick();
        Intent detail = TestSupport.waitForStarted(main, ContactDetailActivity.class);
        ActivityController<ContactDetailActivity> c = Robolectric.buildActivity(ContactDetailActivity.class, detail).setup();
        c.get().findViewById(R.id.contact_detail_chat_button).performClick();
        return ImSupport.openChat(c);
    }

    @Test
    public void anEmojiGoesInAtTheCursorShowsAsItsPictureAndTheLastCellDeletesIt() throws Exception {
        server = TestSupport.startServer("4.1");
        MainActivity main = ImSupport.openIm(server, "chenxiaoming", "chen123").get();
        ImSupport.online();
        lisi = ImSupport.peer("lisi", "li123456", "im-test");
        LinkedBlockingQueue<Message> toLisi = new LinkedBlockingQueue<>();
        ChatManager.getInstanceFor(lisi).addIncomingListener((from, m, c) -> toLisi.add(m));
        IMChatActivity chat = chatFromContactDetail(main).get();

        chat.findViewById(R.id.image_face).performClick();
        TestSupport.assertVisible(chat.findViewById(R.id.emotion_container));
        waitFor("the emoji grid", () -> ImSupport.first(chat.findViewById(R.id.emotion_container), GridView.class) != null);
        GridView grid = ImSupport.first(chat.findViewById(R.id.emotion_container), GridView.class);
        EmotionGridViewAdapter emotions = (EmotionGridViewAdapter) grid.getAdapter();
        String smile = emotions.getItem(0);
        EditText input = chat.findViewById(R.id.sms_text);
        input.setText("ab");
        input.setSelection(1);
        grid.performItemClick(null, 0, 0);
        assertEquals("a" + smile + "b", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        grid.performItemClick(null, emotions.getCount() - 1, 0);
        assertEquals("ab", input.getText().toString());

        grid.performItemClick(null, 0, 0);
        chat.findViewById(R.id.send_button).performClick();
        assertEquals("a" + smile + "b", toLisi.poll(15, TimeUnit.SECONDS).getBody());
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        waitFor("the message", () -> list.getChildCount() == 1);
        TextView shown = list.getChildAt(0).findViewById(R.id.chat_msg);
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);

        // a typed token that names no emoji stays text
        input.setText("[_ok_]");
        chat.findViewById(R.id.send_button).performClick();
        assertEquals("[_ok_]", toLisi.poll(15, TimeUnit.SECONDS).getBody());
        waitFor("the text", () -> list.getChildCount() == 2);
        assertEquals("[_ok_]", ((TextView) list.getChildAt(1).findViewById(R.id.chat_msg)).getText().toString());
    }
}
