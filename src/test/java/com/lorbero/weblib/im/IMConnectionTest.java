package com.lorbero.weblib.im;

import com.lorbero.weblib.R;
import com.lorbero.weblib.service.xmpp.MyXMPPTCPConnection;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;

/** The XMPP connection of the IM page. */
public class IMConnectionTest extends ImTest {

    @Test
    public void logsInWithTheWebAccountAndReconnectsOnATap() throws Exception {
        start("im-test");
        say(lisi, "在吗", "李四", 1600000000L);
        waitFor("the message", () -> rows().contains("在吗"));
        // the same account logs in on another device: the server closes this connection
        XMPPTCPConnection elsewhere = peer("chenxiaoming", "chen123", "Android");
        waitFor("login elsewhere", () -> rows().contains("检测到您的账号在多台设备上登录\n连接中断，点击重连"));
        find(main.get().findViewById(R.id.IM_list), "点击重连").performClick();
        waitFor("reconnected", () -> !rows().contains("点击重连") && !elsewhere.isConnected());
        say(lisi, "又来了", "李四", 1600000100L);
        waitFor("the next message", () -> rows().contains("又来了"));

        // lost again, then the main screen is left: the service drops the lost connection too
        // (closeIm waits for that), so the next login makes a new one
        MyXMPPTCPConnection connection = MyXMPPTCPConnection.getInstance();
        XMPPTCPConnection again = peer("chenxiaoming", "chen123", "Android");
        waitFor("login elsewhere again", () -> rows().contains("检测到您的账号在多台设备上登录"));
        closeIm();
        assertFalse(connection.isConnected());
        again.disconnect();
    }

    @Test
    public void aRefusedPasswordShowsItsOwnState() throws Exception {
        // the web password was changed; the chat server still has the old one
        Path seed = Paths.get("stubs/server/seed.json").toAbsolutePath();
        Path changed = Files.createTempFile("seed", ".json");
        Files.write(changed, new String(Files.readAllBytes(seed), "UTF-8").replace("chen123", "chen456")
                .replace("\"files/", "\"" + seed.getParent() + "/files/").getBytes("UTF-8"));
        server = LibraryServer.start(0, "4.1", changed, null);
        openIm("chen456");
        waitFor("refused", () -> rows().contains("服务器登陆失败，请重新检查账号密码"));
        Files.delete(changed);
    }
}
