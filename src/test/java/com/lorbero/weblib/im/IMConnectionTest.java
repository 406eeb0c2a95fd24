package com.lorbero.weblib.im;

import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.service.xmpp.MyXMPPTCPConnection;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.waitFor;
import static com.lorbero.weblib.im.ImSupport.rows;
import static org.junit.Assert.*;

/** Job 1: the XMPP connection of the IM page. */
@RunWith(RobolectricTestRunner.class)
public class IMConnectionTest {
    private LibraryServer server;
    private XMPPTCPConnection lisi, elsewhere;

    @After
    public void tearDown() throws Exception {
        if (lisi != null) lisi.disconnect();
        if (elsewhere != null) elsewhere.disconnect();
        ImSupport.closeIm();
        server.stop();
    }

    @Test
    public void logsInWithTheWebAccountAndReconnectsOnATap() throws Exception {
        server = TestSupport.startServer("4.1");
        MainActivity main = ImSupport.openIm(server, "chenxiaoming", "chen123").get();
        ImSupport.online();
        lisi = ImSupport.peer("lisi", "li123456", "im-test");
        ImSupport.say(lisi, "chenxiaoming", "在吗", "李四", 1600000000L);
        waitFor("the message", () -> rows(main).contains("在吗"));

        // the same account logs in on another device: the server closes this connection
        elsewhere = ImSupport.peer("chenxiaoming", "chen123", "Android");
        waitFor("login elsewhere", () -> rows(main).contains("检测到您的账号在多台设备上登录\n连接中断，点击重连"));
        ImSupport.find(main.findViewById(com.lorbero.weblib.R.id.IM_list), "点击重连").performClick();
        waitFor("reconnected", () -> !rows(main).contains("点击重连") && !elsewhere.isConnected());
        ImSupport.say(lisi, "chenxiaoming", "又来了", "李四", 1600000100L);
        waitFor("the next message", () -> rows(main).contains("又来了"));

        // logged in elsewhere again, then the main screen is left: the service drops the lost
        // connection too (closeIm waits for that), so the next login makes a new one
        MyXMPPTCPConnection connection = MyXMPPTCPConnection.getInstance();
        elsewhere.disconnect();
        elsewhere = ImSupport.peer("chenxiaoming", "chen123", "Android");
        waitFor("login elsewhere again", () -> rows(main).contains("检测到您的账号在多台设备上登录"));
        ImSupport.closeIm();
        assertFalse(connection.isConnected());
    }

    @Test
    public void aRefusedPasswordShowsItsOwnState() throws Exception {
        // the web password was changed; the chat server still has the old one
        Path seed = Paths.get("stubs/server/seed.json").toAbsolutePath();
        Path changed = Files.createTempFile("seed", ".json");
        Files.write(changed, new String(Files.readAllBytes(seed), "UTF-8").replace("chen123", "chen456")
                .replace("\"files/", "\"" + seed.getParent() + "/files/").getBytes("UTF-8"));
        server = LibraryServer.start(0, "4.1", changed, null);
        MainActivity main = ImSupport.openIm(server, "chenxiaoming", "chen456").get();
        waitFor("refused", () -> rows(main).contains("服务器登陆失败，请重新检查账号密码"));
        Files.delete(changed);
    }
}
