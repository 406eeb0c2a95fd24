/*
 * Tests file transfers in a chat. Files picked in the app's file browser go to lisi, and the
 * picker refuses a tenth file. A file offered by lisi is declined and listed. lisi's side uses
 * Smack's FileTransferManager: a listener accepts every incoming file and saves it in the cache
 * directory, and offer() sends a file to the app. Only the chat screen and the picker are built by
 * hand from their recorded intents.
 */
package com.lorbero.weblib.im;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.im.chat.IMChatActivity;
import com.lorbero.weblib.im.chat.filetransfer.FileTransferActivity;

import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.lorbero.weblib.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Files sent to the other person, and a file the other person offers. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IMFileTest extends ImTest {

    @Before
    public void lisiOnAndroid() throws Exception {
        start("Android"); // file transfers go to the resource the app logs in with
    }

    /** The row of that name in the file browser, scrolled to. */
    private static View row(RecyclerView files, String name) {
        // The RecyclerView only holds views for rows on screen, so each poll scrolls down by 100
        // pixels until the named row is bound. Once the row is found, scrollBy(0, 0) keeps the
        // list where it is.
        waitFor(name, () -> {
            files.scrollBy(0, find(files, name) == null ? 100 : 0);
            return find(files, name) != null;
        });
        return find(files, name);
    }

    @Test
    public void ninePickedFilesGoToTheOtherPersonTheTenthIsRefused() throws Exception {
        // External storage must read as mounted for the browser to list the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStoragePublicDirectory(""), "资料");
        folder.mkdirs();
        // Files f1 to f10 hold 100 * i zero bytes each, that is 100 to 1000 bytes.
        for (int i = 1; i <= 10; i++) {
            Files.write(new File(folder, "f" + i + ".txt").toPath(), new byte[100 * i]);
        }
        File received = TestSupport.app().getCacheDir();
        // The listener runs on Smack's threads while the test thread reads the list, so a
        // copy-on-write list is used.
        List<FileTransfer> transfers = new CopyOnWriteArrayList<>();
        FileTransferManager.getInstanceFor(lisi).addFileTransferListener(request -> {
            try {
                // A failure to accept or save is rethrown as an AssertionError on the listener's
                // thread.
                IncomingFileTransfer transfer = request.accept();
                transfers.add(transfer);
                transfer.receiveFile(new File(received, request.getFileName()));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        say(lisi, "发个文件给我", "李四", 1600000000L);
        // The row must exist so that chatFromRow can open the chat.
        waitFor("the row", () -> rows().contains("发个文件给我"));
        IMChatActivity chat = chatFromRow().get();

        chat.findViewById(R.id.image_function).performClick();
        waitFor("functions", () -> first(chat.findViewById(R.id.function_container), GridView.class) != null);
        // Cell 0 of the function grid starts the file picker, FileTransferActivity.
        first(chat.findViewById(R.id.function_container), GridView.class).performItemClick(null, 0, 0);
        Intent pick = TestSupport.waitForStarted(chat, FileTransferActivity.class);
        FileTransferActivity picker = Robolectric.buildActivity(FileTransferActivity.class, pick).setup().get();
        RecyclerView files = picker.findViewById(R.id.file_recycler_view);
        row(files, "资料").performClick();
        // All ten files are clicked; the tenth goes over the limit of nine.
        for (int i = 1; i <= 10; i++) {
            row(files, "f" + i + ".txt").performClick();
        }
        TestSupport.waitForToast("最多只能选择9个文件");
        assertFalse(((CheckBox) row(files, "f10.txt").findViewById(R.id.checkbox)).isChecked());
        assertEquals("9", TestSupport.text(picker.getWindow().getDecorView(), R.id.file_count));
        // The nine picked files total 100 * (1 + ... + 9) = 4500 bytes, and 4500 / 1024 = 4.394,
        // shown with two decimals as 4.39KB.
        assertEquals("4.39KB", TestSupport.text(picker.getWindow().getDecorView(), R.id.file_size));
        picker.findViewById(R.id.button_custom1).performClick();
        // Robolectric does not deliver results between activities, so the picker's result code and
        // intent are handed to the chat with the original request intent.
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The wait ends once nine transfers exist and every one of them is done.
        waitFor("nine files", () -> transfers.size() == 9 && transfers.stream().allMatch(FileTransfer::isDone));
        for (int i = 1; i <= 9; i++) {
            // Each received file has its sent size, so the whole content arrived.
            assertEquals(100 * i, new File(received, "f" + i + ".txt").length());
        }
        RecyclerView messages = chat.findViewById(R.id.chat_recycler_view);
        // There are ten items: lisi's first message plus one message per sent file.
        assertEquals(10, messages.getAdapter().getItemCount());
        // A file message shows the sender, the file name and the size; 800 bytes, being under
        // 1024, is shown as "800B".
        assertTrue(texts(messages).endsWith("陈晓明|f8.txt|800B|陈晓明|f9.txt|900B|"));
    }

    private OutgoingFileTransfer offer(String name, int size) throws Exception {
        File file = new File(TestSupport.app().getCacheDir(), name);
        Files.write(file.toPath(), new byte[size]);
        OutgoingFileTransfer offer = FileTransferManager.getInstanceFor(lisi)
                .createOutgoingFileTransfer(JidCreate.entityFullFrom("chenxiaoming@localhost/Android"));
        offer.sendFile(file, "李四");
        return offer;
    }

    @Test
    public void aFileOfferedIsShownWithNameAndSizeAndDeclined() throws Exception {
        OutgoingFileTransfer offer = offer("report.pdf", 2048);
        // The row shows "[文件]" as its last message with one unread. The middle field is matched by
        // .* and not checked.
        waitFor("the row", () -> rows().matches("\\(1\\)李四\\|\\|.*\\|\\[文件]\\|\n"));
        waitFor("declined", offer::isDone);
        // The app declines the offer, which lisi's side sees as the refused status.
        assertEquals(FileTransfer.Status.refused, offer.getStatus());

        // another screen of the app in front: the main screen keeps the offer until it is back
        main.pause().stop();
        offer("notes.txt", 0);
        // The stopped main screen keeps the new offer in getUnHandleMessages instead of handling
        // it.
        waitFor("kept", () -> !main.get().getUnHandleMessages().isEmpty());
        main.restart().resume();
        // On resume the kept offer is handled, which raises the unread count to 2.
        assertTrue(rows().matches("\\(2\\)李四\\|\\|.*\\|\\[文件]\\|\n"));
        // 2048 bytes is shown as "2.00KB" and 0 bytes as "0B". The offer handled after resume
        // shows the account "lisi" as its sender.
        assertEquals("李四|report.pdf|2.00KB|lisi|notes.txt|0B|",
                texts(chatFromRow().get().findViewById(R.id.chat_recycler_view)));
    }
}
