/*
 * Checks a one-to-one chat with lisi. Before each test lisi sends a first message, so that an
 * unread row appears while no chat is open. Each test then opens the chat from that row. Texts
 * sent from the app are read from lisi's queue toLisi, and replies arrive through say. The history
 * is checked on screen and in the chat file after closeChat.
 */
package com.lorbero.weblib.im;

import android.widget.EditText;

import com.lorbero.weblib.R;
import com.lorbero.weblib.im.chat.IMChatActivity;
import com.lorbero.weblib.service.xmpp.MyXMPPTCPConnection;
import com.lorbero.weblib.service.xmpp.model.XMPPMsgInfo;
import com.lorbero.weblib.utils.PathUtil;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.lorbero.weblib.TestSupport.waitFor;
import static org.junit.Assert.*;

/** A chat with another person, from a row of the IM page. */
public class IMChatTest extends ImTest {

    @Before
    public void firstMessage() throws Exception {
        start("im-test");
        // the first message of someone not yet in the list, while no chat is open
        say(lisi, "你好", "李四", 1600000000L);
        // The row joins its fields with '|' and starts with the unread count, here "(1)".
        waitFor("the row", () -> rows().contains("(1)李四||2020/09/13|你好|"));
    }

    private static String messages(IMChatActivity chat) {
        // texts joins every text in the list, each followed by '|', giving for example "李四|你好|".
        return texts(chat.findViewById(R.id.chat_recycler_view));
    }

    private static void send(IMChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.sms_text)).setText(text);
        chat.findViewById(R.id.send_button).performClick();
    }

    @Test
    public void textsGoBothWaysAndTheHistoryIsKept() throws Exception {
        ActivityController<IMChatActivity> chat = chatFromRow();
        assertEquals("李四|你好|", messages(chat.get()));
        send(chat.get(), "收到");
        // poll waits up to 15 seconds and returns null on timeout, so a missing message fails at
        // getBody.
        Message got = toLisi.poll(15, TimeUnit.SECONDS);
        assertEquals("收到", got.getBody());
        // The sent message carries a "userinfo" extension in the "weblib" namespace, holding the
        // sender's name and a timestamp in seconds.
        XMPPMsgInfo info = got.getExtension("userinfo", "weblib");
        assertEquals("陈晓明", info.getName());
        // The timestamp is in seconds and may differ from the test's clock by up to 60.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(info.getTimestamp()), 60);

        say(lisi, "再见", "李四", 1600000200L);
        waitFor("the answer in the chat", () -> messages(chat.get()).endsWith("再见|"));
        closeChat(chat);
        // read: the row has the last message and no unread count
        assertTrue(rows(), rows().startsWith("李四||2020/09/13|再见|\n"));
        File file = new File(PathUtil.returnPath("imc/P2P/") + "lisi.txt");
        // The sent text must not appear as plain text in the stored chat file.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("收到"));
        // Reopening the chat loads all three messages in order from the kept history, including
        // the one sent from this side.
        assertEquals("李四|你好|陈晓明|收到|李四|再见|", messages(chatFromRow().get()));
    }

    @Test
    public void anOverlongTextLosesTheConnectionAndTheSnackbarReconnects() throws Exception {
        IMChatActivity chat = chatFromRow().get();
        // 300 * 1024 gives 307200 characters of 'a'.
        char[] text = new char[300 * 1024];
        Arrays.fill(text, 'a');
        send(chat, new String(text));
        // the server closes the stream (policy-violation): a lost connection, not a login elsewhere
        waitFor("snackbar", () -> find(chat.getWindow().getDecorView(), "连接中断，点击重连", true) != null);
        find(chat.getWindow().getDecorView(), "重连", true).performClick();
        MyXMPPTCPConnection connection = MyXMPPTCPConnection.getInstance();
        // The reconnect works on the shared connection singleton, which must be authenticated
        // again before sending.
        waitFor("reconnected", connection::isAuthenticated);
        send(chat, "又连上了");
        // The message sent after reconnecting reaches lisi.
        assertEquals("又连上了", toLisi.poll(15, TimeUnit.SECONDS).getBody());
    }
}
