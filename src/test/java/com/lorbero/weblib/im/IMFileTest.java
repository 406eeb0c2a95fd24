package com.lorbero.weblib.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.im.chat.IMChatActivity;
import com.lorbero.weblib.im.chat.filetransfer.FileTransferActivity;
import com.lorbero.weblib.main.MainActivity;

import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.waitFor;
import static com.lorbero.weblib.im.ImSupport.rows;
import static com.lorbero.weblib.im.ImSupport.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 and 6: files sent to the other person, and a file the other person offers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IMFileTest {
    private LibraryServer server;
    private XMPPTCPConnection lisi;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer("4.1");
        main = ImSupport.openIm(server, "chenxiaoming", "chen123");
        ImSupport.online();
        // file transfers go to the resource the app logs in with
        lisi = ImSupport.peer("lisi", "li123456", "Android");
    }

    @After
    public void tearDown() throws Exception {
        lisi.disconnect();
        ImSupport.closeIm();
        server.stop();
    }

    @Test
    public void ninePickedFilesGoToTheOtherPersonTheTenthIsRefused() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStoragePublicDirectory(""), "资料");
        folder.mkdirs();
        for (int i = 1; i <= 10; i++) {
            Files.write(new File(folder, "f" + i + ".txt").toPath(), new byte[100 * i]);
        }
        File received = Files.createTempDirectory("received").toFile();
        List<IncomingFileTransfer> transfers = new ArrayList<>();
        FileTransferManager.getInstanceFor(lisi).addFileTransferListener(request -> {
            try {
                IncomingFileTransfer transfer = request.accept();
                transfer.receiveFile(new File(received, request.getFileName()));
                synchronized (transfers) {
                    transfers.add(transfer);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        ImSupport.say(lisi, "chenxiaoming", "发个文件给我", "李四", 1600000000L);
        waitFor("the row", () -> rows(main.get()).contains("发个文件给我"));
        ImSupport.find(main.get().findViewById(R.id.IM_list), "李四").performClick();
        IMChatActivity chat = ImSupport.openChat(main).get();

        chat.findViewById(R.id.image_function).performClick();
        waitFor("functions", () -> ImSupport.first(chat.findViewById(R.id.function_container), GridView.class) != null);
        ImSupport.first(chat.findViewById(R.id.function_container), GridView.class).performItemClick(null, 0, 0);
        Intent pick = TestSupport.waitForStarted(chat, FileTransferActivity.class);
        FileTransferActivity picker = Robolectric.buildActivity(FileTransferActivity.class, pick).setup().get();
        RecyclerView files = picker.findViewById(R.id.file_recycler_view);
        waitFor("folder", () -> ImSupport.find(files, "资料") != null);
        ImSupport.find(files, "资料").performClick();
        for (int i = 1; i <= 10; i++) {
            String name = "f" + i + ".txt";
            waitFor(name, () -> {
                files.scrollBy(0, ImSupport.find(files, name) == null ? 100 : 0);
                return ImSupport.find(files, name) != null;
            });
            ImSupport.find(files, name).performClick();
        }
        TestSupport.waitForToast("最多只能选择9个文件");
        assertFalse(((CheckBox) ImSupport.find(files, "f10.txt").findViewById(R.id.checkbox)).isChecked());
        assertEquals("9", TestSupport.text(picker.getWindow().getDecorView(), R.id.file_count));
        assertEquals("4.39KB", TestSupport.text(picker.getWindow().getDecorView(), R.id.file_size));
        picker.findViewById(R.id.button_custom1).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        waitFor("nine files received", () -> {
            synchronized (transfers) {
                return transfers.size() == 9 && transfers.stream().allMatch(FileTransfer::isDone);
            }
        });
        for (int i = 1; i <= 9; i++) {
            assertEquals(100 * i, new File(received, "f" + i + ".txt").length());
        }
        RecyclerView messages = chat.findViewById(R.id.chat_recycler_view);
        assertEquals(10, messages.getAdapter().getItemCount());
        assertTrue(texts(messages).endsWith("陈晓明|f8.txt|800B|陈晓明|f9.txt|900B|"));
    }

    private OutgoingFileTransfer offer(File file) throws Exception {
        OutgoingFileTransfer offer = FileTransferManager.getInstanceFor(lisi)
                .createOutgoingFileTransfer(JidCreate.entityFullFrom("chenxiaoming@localhost/Android"));
        offer.sendFile(file, "李四");
        return offer;
    }

    @Test
    public void aFileOfferedIsShownWithNameAndSizeAndDeclined() throws Exception {
        File report = Files.createTempFile("report", ".pdf").toFile();
        Files.write(report.toPath(), new byte[2048]);
        OutgoingFileTransfer offer = offer(report);
        waitFor("the row", () -> rows(main.get()).matches("\\(1\\)李四\\|\\|.*\\|\\[文件]\\|\n"));
        waitFor("declined", offer::isDone);
        assertEquals(FileTransfer.Status.refused, offer.getStatus());

        // another screen of the app in front: the main screen keeps the offer until it is back
        main.pause().stop();
        File notes = Files.createTempFile("notes", ".txt").toFile();
        offer = offer(notes);
        waitFor("kept", () -> !main.get().getUnHandleMessages().isEmpty());
        main.restart().resume();
        assertTrue(rows(main.get()).matches("\\(2\\)李四\\|\\|.*\\|\\[文件]\\|\n"));
        ImSupport.find(main.get().findViewById(R.id.IM_list), "李四").performClick();
        IMChatActivity chat = ImSupport.openChat(main).get();
        assertEquals("李四|" + report.getName() + "|2.00KB|lisi|" + notes.getName() + "|0B|",
                texts(chat.findViewById(R.id.chat_recycler_view)));
        report.delete();
        notes.delete();
    }
}
