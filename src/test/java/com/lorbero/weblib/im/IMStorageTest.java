/*
 * Tests the local stores directly. IMContactLocalRepository keeps conversation rows with unread
 * counts, pins and deletion in the database. IMChatLocalRepository keeps per-person chat files
 * that must not hold plain text and must read back whole. Closing a chat trims the kept history to
 * the newest thirty messages. Rows are read through a fresh DAO session so the app session's cache
 * cannot hide what reached the database, and writes are awaited with waitFor.
 */
package com.lorbero.weblib.im;

import android.support.v7.widget.RecyclerView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.bean.entity.DBIMContact;
import com.lorbero.weblib.bean.entity.DaoMaster;
import com.lorbero.weblib.im.chat.IMChatActivity;
import com.lorbero.weblib.im.data.IMChatLocalRepository;
import com.lorbero.weblib.im.data.IMContactLocalRepository;
import com.lorbero.weblib.im.model.IMChatItem;
import com.lorbero.weblib.im.model.IMContactItem;
import com.lorbero.weblib.utils.PathUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lorbero.weblib.TestSupport.waitFor;
import static org.junit.Assert.*;

/** The local stores the chat jobs rest on: conversation rows and chat files. */
public class IMStorageTest extends ImTest {

    /** The row as stored in the database (a new session, so nothing comes from memory). */
    private static DBIMContact stored(String account) {
        // A new session over the same database has an empty cache, so each call reads the stored
        // row itself.
        List<DBIMContact> rows = new DaoMaster(TestSupport.app().getDaoSession().getDatabase())
                .newSession().getDBIMContactDao().queryRaw("WHERE LOGIN_ACCOUNT = ? AND ACCOUNT = ?", "chenxiaoming", account);
        // Returns null when there is no row, which the deletion check relies on.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Test
    public void aConversationCountsUnreadMessagesAndKeepsItsPin() {
        IMContactLocalRepository repository = new IMContactLocalRepository();
        // The first argument is the logged-in account; the second takes the position that the last
        // test fills with the current server's id.
        repository.updateIMPMessage("chenxiaoming", 2, "李四", "", "lisi", 1600000000L, "一", false);
        repository.updateIMPMessage("chenxiaoming", 2, "李四", "", "lisi", 1600000100L, "二", false);
        repository.updateIMPMessage("zhangsan", 2, "李四", "", "lisi", 1600000100L, "别人的", false);
        // Two messages from lisi form a single row, and zhangsan's row is kept apart by its login
        // account.
        List<IMContactItem> rows = repository.getContactDataFromDao("chenxiaoming", 2);
        assertEquals(1, rows.size());
        // getHasRead holds the unread count: 2 after two unread messages.
        assertEquals(2, rows.get(0).getHasRead());
        assertEquals("二", rows.get(0).getMessage());

        repository.updateIMPRead("chenxiaoming", 2, "lisi", true);
        repository.updateIMPTopping("chenxiaoming", 2, "lisi", true);
        // Marking the row read sets the count to 0. The stored rows are polled because the writes
        // can land later.
        waitFor("read and pinned", () -> stored("lisi").getHasRead() == 0 && stored("lisi").isTopping());
        repository.updateIMPRead("chenxiaoming", 2, "lisi", false);
        repository.updateIMPMessage("chenxiaoming", 2, "李四", "", "lisi", 1600000200L, "三", false);
        // After being marked unread, one new message brings the count to 2, so the unread mark
        // itself counts as one.
        waitFor("two unread", () -> stored("lisi").getHasRead() == 2 && stored("lisi").getMessage().equals("三"));
        // The pin survives new messages.
        assertTrue(stored("lisi").isTopping());
        // a message read at once (the open chat, a sent one) leaves no unread count
        repository.updateIMPMessage("chenxiaoming", 2, "李四", "", "lisi", 1600000300L, "四", true);
        waitFor("read", () -> stored("lisi").getHasRead() == 0);
        repository.delIMPContact("chenxiaoming", 2, "lisi");
        waitFor("deleted", () -> stored("lisi") == null);
    }

    @Test
    public void aChatFileIsEncryptedAndReadBackWhole() throws Exception {
        IMChatLocalRepository files = IMChatLocalRepository.getInstance();
        // The text holds double quotes and a backslash, to check that the record format keeps them
        // intact.
        String quoted = "他说\"路径是 C:\\资料\"";
        files.saveLocalRecord("lisi", 1, Arrays.asList(
                new IMChatItem("李四", "", "lisi", quoted, 1600000000L, 0),
                new IMChatItem("陈晓明", "pic.png", "chenxiaoming", "a.pdf##&&1.00KB", 1600000100L, 1, 1, 7)));
        File file = new File(PathUtil.returnPath("imc/P2P/") + "lisi.txt");
        String content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Neither the name nor the field name "smsText" appears in the file, so the record is not
        // stored as plain text.
        assertFalse(content.contains("李四"));
        assertFalse(content.contains("smsText"));

        // appendRecord adds to the existing file, and the two earlier items are still read back.
        files.appendRecord("lisi", 1, new IMChatItem("李四", "", "lisi", "好", 1600000200L, 0));
        List<IMChatItem> back = files.loadLocalRecord("lisi", 1);
        assertEquals(3, back.size());
        assertEquals(quoted, back.get(0).getSmsText());
        IMChatItem fileItem = back.get(1);
        // All eight fields come back equal; the topic id is compared as 7L because it is read back
        // as a long.
        assertEquals(Arrays.asList("陈晓明", "pic.png", "chenxiaoming", "a.pdf##&&1.00KB", 1600000100L, 1, 1, 7L),
                Arrays.asList(fileItem.getName(), fileItem.getPortrait(), fileItem.getAccount(), fileItem.getSmsText(),
                        fileItem.getTimestamp(), fileItem.getType(), fileItem.getMsgType(), fileItem.getTopicId()));
        assertEquals("好", back.get(2).getSmsText());
        // A person with no file gives null, not an empty list.
        assertNull(files.loadLocalRecord("wangwu", 1));

        // delLocalRecord returns true only when a file was deleted, so a second call returns
        // false.
        assertTrue(files.delLocalRecord("lisi", 1));
        assertNull(files.loadLocalRecord("lisi", 1));
        assertFalse(files.delLocalRecord("lisi", 1));
    }

    @Test
    public void closingAChatKeepsTheNewestThirtyMessages() throws Exception {
        // Only this test starts a server and opens the IM page here; the tests above use the
        // repositories alone.
        server = TestSupport.startServer("4.1");
        openIm("chen123");
        // a conversation kept from before, 35 messages long (30 is the storage setting's default)
        List<IMChatItem> history = new ArrayList<>();
        for (int i = 1; i <= 35; i++) {
            // The timestamps run from 1600000001 to 1600000035, oldest first.
            history.add(new IMChatItem("李四", "", "lisi", "第" + i + "条", 1600000000L + i, 0));
        }
        IMChatLocalRepository.getInstance().saveLocalRecord("lisi", 1, history);
        // The IM page lists only conversations that have a row, so one is written for lisi,
        // already marked read.
        IMContactLocalRepository.getInstance().updateIMPMessage("chenxiaoming",
                TestSupport.app().getCurrentServer().get_id(), "李四", "", "lisi", 1600000035L, "第35条", true);
        // Pausing and resuming makes the page reload its rows.
        main.pause().resume();
        waitFor("the row", () -> rows().contains("第35条"));
        ActivityController<IMChatActivity> chat = chatFromRow();
        // Opening the chat still shows all 35 messages; trimming happens only on close.
        assertEquals(35, ((RecyclerView) chat.get().findViewById(R.id.chat_recycler_view)).getAdapter().getItemCount());
        closeChat(chat);
        List<IMChatItem> kept = IMChatLocalRepository.getInstance().loadLocalRecord("lisi", 1);
        assertEquals(30, kept.size());
        // Of 35 messages, the 5 oldest are dropped, so the first kept one is 第6条.
        assertEquals("第6条", kept.get(0).getSmsText());
    }
}
