package com.lorbero.weblib.im;

import android.widget.EditText;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.im.chat.IMChatActivity;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.service.xmpp.MyXMPPTCPConnection;
import com.lorbero.weblib.service.xmpp.model.XMPPMsgInfo;
import com.lorbero.weblib.utils.PathUtil;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.waitFor;
import static com.lorbero.weblib.im.ImSupport.rows;
import static com.lorbero.weblib.im.ImSupport.texts;
import static org.junit.Assert.*;

/** Job 3: a chat with another person, from a row of the IM page. */
@RunWith(RobolectricTestRunner.class)
public class IMChatTest {
    private LibraryServer server;
    private XMPPTCPConnection lisi;
    private final LinkedBlockingQueue<Message> toLisi = new LinkedBlockingQueue<>();
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("4.1");
        main = ImSupport.openIm(server, "chenxiaoming", "chen123");
        ImSupport.online();
        lisi = ImSupport.peer("lisi", "li123456", "im-test");
        ChatManager.getInstanceFor(lisi).addIncomingListener((from, m, c) -> toLisi.add(m));
        // the first message of someone not yet in the list, while no chat is open
        ImSupport.say(lisi, "chenxiaoming", "你好", "李四", 1600000000L);
        waitFor("the row", () -> rows(main.get()).contains("(1)李四||2020/09/13|你好|"));
    }

    @After
    public void tearDown() throws Exception {
        lisi.disconnect();
        ImSupport.closeIm();
        server.stop();
    }

    private ActivityController<IMChatActivity> openChat() {
        ImSupport.find(main.get().findViewById(R.id.IM_list), "李四").performClick();
        return ImSupport.openChat(main);
    }

    private void send(IMChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.sms_text)).setText(text);
        chat.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void textsGoBothWaysAndTheHistoryIsKept() throws Exception {
        ActivityController<IMChatActivity> chat = openChat();
        assertEquals("李四|你好|", texts(chat.get().findViewById(R.id.chat_recycler_view)));

        send(chat.get(), "收到");
        Message got = toLisi.poll(15, TimeUnit.SECONDS);
        assertEquals("收到", got.getBody());
        XMPPMsgInfo info = got.getExtension("userinfo", "weblib");
        assertEquals("陈晓明", info.getName());
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(info.getTimestamp()), 60);

        ImSupport.say(lisi, "chenxiaoming", "再见", "李四", 1600000200L);
        waitFor("the answer in the chat", () -> texts(chat.get().findViewById(R.id.chat_recycler_view)).endsWith("再见|"));
        ImSupport.closeChat(chat, main);
        // read: the row has the last message and no unread count
        assertTrue(rows(main.get()), rows(main.get()).startsWith("李四||2020/09/13|再见|\n"));
        File file = new File(PathUtil.returnPath("imc/P2P/") + "lisi.txt");
        assertFalse(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("收到"));

        assertEquals("李四|你好|陈晓明|收到|李四|再见|", texts(openChat().get().findViewById(R.id.chat_recycler_view)));
    }

    @Test
    public void anOverlongTextLosesTheConnectionAndTheSnackbarReconnects() throws Exception {
        ActivityController<IMChatActivity> chat = openChat();
        char[] text = new char[300 * 1024];
        java.util.Arrays.fill(text, 'a');
        send(chat.get(), new String(text));
        // the server closes the stream (policy-violation): a lost connection, not a login elsewhere
        waitFor("snackbar", () -> ImSupport.find(chat.get().getWindow().getDecorView(), "连接中断，点击重连", true) != null);
        ImSupport.find(chat.get().getWindow().getDecorView(), "重连", true).performClick();
        MyXMPPTCPConnection connection = MyXMPPTCPConnection.getInstance();
        waitFor("reconnected", connection::isAuthenticated);
        send(chat.get(), "又连上了");
        assertEquals("又连上了", toLisi.poll(15, TimeUnit.SECONDS).getBody());
    }
}
