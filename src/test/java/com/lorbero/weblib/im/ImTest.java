package com.lorbero.weblib.im;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.im.chat.IMChatActivity;
import com.lorbero.weblib.im.model.IMContactItem;
import com.lorbero.weblib.main.MainActivity;
import com.lorbero.weblib.service.xmpp.MyXMPPTCPConnection;
import com.lorbero.weblib.service.xmpp.XMPPService;
import com.lorbero.weblib.service.xmpp.model.XMPPMsgInfo;
import com.lorbero.weblib.widget.Circle;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;

import stubserver.LibraryServer;

import static com.lorbero.weblib.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the chat tests share, the device's part included: a fresh process (the app's singletons),
 * the XMPP service the main screen starts and binds, the activity stack around the chat screen,
 * and 李四, a seed account on a plain Smack client. The app logs in as chenxiaoming. Robolectric
 * mixes up an ordered broadcast sent while another one to the same receiver is still queued, so a
 * test lets each XMPP event arrive before it causes the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ImTest {
    LibraryServer server;
    ActivityController<MainActivity> main;
    XMPPTCPConnection lisi;
    final LinkedBlockingQueue<Message> toLisi = new LinkedBlockingQueue<>();
    private ServiceController<XMPPService> service;

    @After
    public void closeAll() throws Exception {
        if (lisi != null) lisi.disconnect();
        closeIm();
        if (server != null) server.stop();
    }

    /** The stand-in, the app online on its IM page, and 李四 logged in with that resource. */
    void start(String lisiResource) throws Exception {
        server = TestSupport.startServer("4.1");
        openIm("chen123");
        MyXMPPTCPConnection connection = MyXMPPTCPConnection.getInstance();
        waitFor("online", () -> MainActivity.IM_LOGIN_STATE == 0 && connection.isAuthenticated());
        lisi = peer("lisi", "li123456", lisiResource);
        ChatManager.getInstanceFor(lisi).addIncomingListener((from, m, c) -> toLisi.add(m));
    }

    /** Logs in, runs the XMPP service the main screen started, and swipes to the IM page. */
    void openIm(String password) throws Exception {
        for (String[] f : new String[][]{{"im.data.IMContactLocalRepository", "instance"},
                {"im.data.IMTopicLocalRepository", "instance"}, {"data.contact.source.ContactRepository", "INSTANCE"}}) {
            Field field = Class.forName("com.lorbero.weblib." + f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        MainActivity.IM_LOGIN_STATE = 1;
        main = TestSupport.login(server, "chenxiaoming", password);
        Intent started;
        do {
            started = shadowOf(main.get()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(XMPPService.class.getName()));
        service = Robolectric.buildService(XMPPService.class, started).create();
        shadowOf(TestSupport.app()).setComponentNameAndServiceForBindService(
                new ComponentName(TestSupport.app(), XMPPService.class), service.get().onBind(started));
        ((ViewPager) main.get().findViewById(R.id.viewPager)).setCurrentItem(2, false);
    }

    /** The service stopped as on leaving the main screen; waits until its logout dropped the connection. */
    void closeIm() throws Exception {
        if (service == null) return;
        service.destroy();
        service = null;
        Field field = MyXMPPTCPConnection.class.getDeclaredField("connection");
        field.setAccessible(true);
        waitFor("logout", () -> {
            try {
                return field.get(null) == null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    static XMPPTCPConnection peer(String account, String password, String resource) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(account, password).setXmppDomain("localhost")
                .setHostAddress(InetAddress.getLoopbackAddress()).setPort(5222).setResource(resource)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        c.connect().login();
        return c;
    }

    /** A text to the app's user as the app sends it: body and userinfo (sender name, time in s). */
    static void say(XMPPTCPConnection from, String text, String name, long time) throws Exception {
        Message m = new Message();
        m.setBody(text);
        XMPPMsgInfo info = new XMPPMsgInfo();
        info.setName(name);
        info.setTimestamp(time);
        m.addExtension(info);
        ChatManager.getInstanceFor(from).chatWith(JidCreate.entityBareFrom("chenxiaoming@localhost")).send(m);
    }

    /** The chat screen the given screen started, with the activity stack a device keeps. */
    static ActivityController<IMChatActivity> openChat(ActivityController<? extends Activity> from) {
        Intent intent = TestSupport.waitForStarted(from.get(), IMChatActivity.class);
        from.pause();
        ActivityController<IMChatActivity> chat = Robolectric.buildActivity(IMChatActivity.class, intent).setup();
        from.stop();
        return chat;
    }

    ActivityController<IMChatActivity> chatFromRow() {
        find(main.get().findViewById(R.id.IM_list), "李四").performClick();
        return openChat(main);
    }

    /** Back from the chat screen to the main screen. */
    void closeChat(ActivityController<IMChatActivity> chat) {
        chat.pause();
        main.restart().resume();
        chat.stop().destroy();
    }

    /** The IM page's rows, a line each: texts, and the unread count in () when its circle shows. */
    String rows() {
        RecyclerView list = main.get().findViewById(R.id.IM_list);
        View screen = main.get().getWindow().getDecorView();
        list.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(0, 0, screen.getWidth(), screen.getHeight());
        list.getItemAnimator().endAnimations();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(texts(list.getChildAt(i))).append('\n');
        }
        return sb.toString();
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        if (v instanceof Circle) return "(" + ((IMContactItem) ((View) v.getParent()).getTag()).getHasRead() + ")";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View child = ((ViewGroup) v).getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) sb.append(texts(child));
        }
        return sb.toString();
    }

    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The first view under root that takes clicks and whose texts contain text. */
    static View find(View root, String text) {
        return find(root, text, false);
    }

    /** As find, or (only) the first view that shows just that text. */
    static View find(View root, String text, boolean only) {
        if (only ? texts(root).equals(text + "|") : root.isClickable() && texts(root).contains(text)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text, only);
            if (found != null) return found;
        }
        return null;
    }
}
