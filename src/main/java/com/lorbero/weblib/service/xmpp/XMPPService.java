/*
 * Runs an XMPP session as a background Android service and reports its events to the rest of the
 * app as broadcasts. onCreate registers Smack listeners on the shared MyXMPPTCPConnection
 * instance, then starts a login through XMPPBinder. Each listener turns a connection,
 * reconnection, chat or file event into an Intent with action XMPP_BROADCAST, limited to this
 * app's package. Bound clients use the same binder to log in, send chats and files, and query
 * contacts. Network work in login, logout and sendSms runs on new threads; the other binder calls
 * run on the caller's thread.
 */
package com.lorbero.weblib.service.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lorbero.weblib.service.xmpp.model.XMPPMsgInfo;
import com.lorbero.weblib.service.xmpp.provider.MsgInfoProvider;

import java.io.IOException;
import java.util.Collection;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.chat2.OutgoingChatMessageListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.stringprep.XmppStringprepException;

/*
 * XMPP后台服务
 * 管理XMPP连接全过程
 */
public class XMPPService extends Service {
    private static final String TAG = "XMPPService";

    /**
     * Action shared by every Intent this service sends; the "type" extra tells receivers which of
     * the next three constants applies.
     */
    public static final String XMPP_BROADCAST = "xmpp_broadcast";
    /**
     * Permission a sender of XMPP_BROADCAST must hold; the manifest gives it to this app alone.
     */
    public static final String XMPP_BROADCAST_PERMISSION = "com.lorbero.weblib.permission.XMPP_BROADCAST";

    public static final int XMPP_SERVER = 0;
    public static final int XMPP_MSG = 1;
    public static final int XMPP_FILE = 2;

    /**
     * Login states carried in the "login_type" extra of server broadcasts; some calls also pass
     * these values as the "toast_type" extra.
     */
    public static final int ONLINE = 0;
    public static final int OFFLINE = 1;
    public static final int RECONNECTING = 2;
    public static final int CONFLICT = 3;
    public static final int FAILED = 4;

    /**
     * One binder for the service's lifetime; onCreate, onDestroy and every onBind use it, so all
     * clients share one login state.
     */
    private XMPPBinder xmppBinder = new XMPPBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "XMPPService created");

        // Maps connection lifecycle callbacks to server broadcasts; only connected and a normal
        // close report ONLINE or OFFLINE with XMPP_SERVER as toast type.
        ConnectionListener mMConnectionListener = new ConnectionListener() {
            @Override
            public void connected(XMPPConnection xmppConnection) {
                Log.d(TAG, "connected: OpenFire服务器连接成功");
                sendServerBroadcast("OpenFire服务器连接成功", XMPP_SERVER, ONLINE);
            }

            @Override
            public void authenticated(XMPPConnection xmppConnection, boolean b) {
                Log.d(TAG, "authenticated: OpenFire服务器授权成功");
            }

            @Override
            public void connectionClosed() {
                Log.d(TAG, "connectionClosed: OpenFire服务器连接关闭");
                sendServerBroadcast("OpenFire服务器连接关闭", XMPP_SERVER, OFFLINE);
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                // A stream error whose condition is conflict means the same account was logged in
                // elsewhere, and it is reported as CONFLICT. Any other stream error, or any other
                // exception, is reported as OFFLINE.
                if (e instanceof XMPPException.StreamErrorException) {
                    StreamError.Condition condition = ((XMPPException.StreamErrorException) e).getStreamError().getCondition();
                    if (condition.equals(StreamError.Condition.conflict)){
                        Log.d(TAG, "connectionClosedOnError: OpenFire服务器多登录冲突");
                        sendServerBroadcast("OpenFire服务器多登录冲突", RECONNECTING, CONFLICT);
                    } else {
                        sendServerBroadcast("OpenFire服务器连接异常关闭", RECONNECTING, OFFLINE);
                    }
                } else {
                    Log.d(TAG, "connectionClosedOnError: OpenFire服务器连接异常关闭");
                    sendServerBroadcast("OpenFire服务器连接异常关闭", RECONNECTING, OFFLINE);
                }
            }
        };

        ReconnectionListener mMReconnectionListener = new ReconnectionListener() {
            @Override
            public void reconnectingIn(int i) {
                // The argument is the number of seconds until the next attempt; it goes to the log
                // only, and the broadcast carries no countdown.
                Log.d(TAG, "reconnectingIn: 正在重连OpenFire服务器" + i + "秒");
                sendServerBroadcast("正在重连OpenFire服务器", OFFLINE, RECONNECTING);
            }

            @Override
            public void reconnectionFailed(Exception e) {
                Log.d(TAG, "reconnectionFailed: 重连失败");
                sendServerBroadcast("重连OpenFire服务器失败", RECONNECTING, OFFLINE);
            }
        };

        // The chat object is used only for logging; the sender address and message go on to
        // sendMessageBroadcast.
        IncomingChatMessageListener mMIncomingMessageListener = (entityBareJid, message, chat) -> {
            Log.d(TAG, "New message from " + entityBareJid + ": " + message.getBody() + "/" + chat.toString());
            sendMessageBroadcast(entityBareJid, message);
        };

        // Every incoming transfer is announced and then rejected, so no file is ever received
        // here. The broadcast goes out before reject, so receivers see the offer even if reject
        // throws. The requestor's text before the first "@" becomes the account, and the request's
        // description is used as the user name.
        FileTransferListener mFileTransferListener = fileTransferRequest -> {
            String userAccount = fileTransferRequest.getRequestor().toString().split("@")[0];
            String userName = fileTransferRequest.getDescription();
            String mFileName = fileTransferRequest.getFileName();
            long mFileSize = fileTransferRequest.getFileSize();
            sendFileBroadcast(userAccount, userName, mFileName, mFileSize);
            Log.d(TAG, "fileTransferRequest: 检测到新文件");
            try {
                fileTransferRequest.reject();
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                e.printStackTrace();
            }
        };

        // Only presence changes are logged; roster additions, updates and deletions are ignored.
        RosterListener mRosterListener = new RosterListener() {
            @Override
            public void entriesAdded(Collection<Jid> addresses) {

            }

            @Override
            public void entriesUpdated(Collection<Jid> addresses) {

            }

            @Override
            public void entriesDeleted(Collection<Jid> addresses) {

            }

            @Override
            public void presenceChanged(Presence presence) {
                Log.d(TAG, "presenceChanged: " + presence.getFrom() + " " + presence);
            }
        };

        OutgoingChatMessageListener mMOutgoingMessageListener = (entityBareJid, message, chat) -> {

        };

        // The extension provider and all listeners are registered before login is started, so
        // events from the first connection and the first incoming messages are not missed.
        try {
            // The element name and namespace here must match the pair sendMessageBroadcast passes
            // to getExtension, or the userinfo data is never found.
            ProviderManager.addExtensionProvider("userinfo", "weblib", new MsgInfoProvider());
            MyXMPPTCPConnection.getInstance().addConnectionListener(mMConnectionListener);
            ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(MyXMPPTCPConnection.getInstance());
            reconnectionManager.addReconnectionListener(mMReconnectionListener);

            ChatManager chatManager = ChatManager.getInstanceFor(MyXMPPTCPConnection.getInstance());
            chatManager.addIncomingListener(mMIncomingMessageListener);
            chatManager.addOutgoingListener(mMOutgoingMessageListener);

            FileTransferManager fileManager = FileTransferManager.getInstanceFor(MyXMPPTCPConnection.getInstance());
            fileManager.addFileTransferListener(mFileTransferListener);

            Roster roster = Roster.getInstanceFor(MyXMPPTCPConnection.getInstance());
            roster.addRosterListener(mRosterListener);

            // login runs on its own thread, so onCreate returns before the connection is made; the
            // result arrives later as a server broadcast.
            xmppBinder.login();
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: XMPPService destroyed");
        // Logout starts on a new thread after the service has already begun tearing down; a
        // failure is still reported by broadcast.
        xmppBinder.logout();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keeps the base Service's default return value and does nothing with the start Intent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Always sets "type" to XMPP_SERVER. The login_state argument is stored under the key
     * "login_type", which receivers must read by that name.
     */
    private void sendServerBroadcast(String msg, int toast_type, int login_state) {
        Intent intent = new Intent(XMPP_BROADCAST);
        intent.setPackage(getPackageName());
        intent.putExtra("type", XMPP_SERVER);
        intent.putExtra("msg", msg);
        intent.putExtra("toast_type", toast_type);
        intent.putExtra("login_type", login_state);
        sendBroadcast(intent);
    }

    /**
     * The account is the sender's bare JID up to the first "@", so "user1@host" gives "user1". The
     * name and the "CompareTime" extra come from the userinfo extension only when it parsed into
     * XMPPMsgInfo; without it, no CompareTime is added and the name falls back to the account.
     */
    private void sendMessageBroadcast(EntityBareJid entityBareJid, Message message) {
        Intent intent = new Intent(XMPP_BROADCAST);
        String userAccount = entityBareJid.toString().split("@")[0];
        String mMessage = message.getBody();
        String userName = "";
        ExtensionElement extensionElement = message.getExtension("userinfo", "weblib");
        if (extensionElement != null) {
            if (extensionElement instanceof XMPPMsgInfo) {
                XMPPMsgInfo extXMPPMsgInfo = (XMPPMsgInfo) extensionElement;
                userName = extXMPPMsgInfo.getName();
                String timestamp = extXMPPMsgInfo.getTimestamp();
                intent.putExtra("CompareTime", Long.parseLong(timestamp));
            }
        }

        intent.setPackage(getPackageName());
        intent.putExtra("type", XMPP_MSG);
        intent.putExtra("userAccount", userAccount);
        intent.putExtra("userName", userName.isEmpty() ? userAccount : userName);
        intent.putExtra("message", mMessage);
        // Sent as an ordered broadcast with no receiver permission; setPackage above keeps it
        // inside this app, and receivers get it one at a time by priority.
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Carries the offer details of a transfer that the listener then rejects. Like chat messages,
     * it goes out as an ordered broadcast limited to this app's package.
     */
    private void sendFileBroadcast(String userAccount, String userName, String mFileName, long mFileSize) {
        Intent intent = new Intent(XMPP_BROADCAST);
        intent.setPackage(getPackageName());
        intent.putExtra("type", XMPP_FILE);
        intent.putExtra("userAccount", userAccount);
        intent.putExtra("userName", userName);
        intent.putExtra("fileName", mFileName);
        intent.putExtra("fileSize", mFileSize);
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Client-facing API returned by onBind; all methods act on MyXMPPTCPConnection.getInstance().
     */
    public class XMPPBinder extends Binder {

        /**
         * Four outcomes: already connected and authenticated only reports ONLINE. Connected but
         * not authenticated, or not connected at all, calls loginToServer and then fetches offline
         * messages. A SASL error, meaning rejected credentials, reports FAILED; any other failure
         * reports OFFLINE. Offline messages are fetched only after loginToServer returns without
         * throwing.
         */
        public void login() {
            new Thread(() -> {
                try {
                    if (isConnected()) {
                        Log.d(TAG, "login: 服务器已连接");
                        // When the connection is up but not authenticated, login is attempted
                        // again.
                        if (isAuthenticated()) {
                            Log.d(TAG, "login: 服务器已授权");
                            sendServerBroadcast("用户已登陆", XMPP_SERVER, ONLINE);
                        } else {
                            MyXMPPTCPConnection.getInstance().loginToServer();
                            getOfflineMsg();
                        }
                    } else {
                        Log.d(TAG, "login: 服务器未连接且未授权，开始登录");
                        MyXMPPTCPConnection.getInstance().loginToServer();
                        getOfflineMsg();
                    }
                } catch (InterruptedException | IOException | SmackException | XMPPException e) {
                    if (e instanceof SASLErrorException) {
                        Log.d(TAG, "login: 账号或密码错误，登录失败");
                        sendServerBroadcast("OpenFire服务器登陆失败，请检查账号密码是否正确", XMPPService.RECONNECTING, XMPPService.FAILED);
                    } else {
                        Log.d(TAG, "OpenFire服务器登录失败");
                        sendServerBroadcast("OpenFire服务器登录失败", XMPPService.RECONNECTING, XMPPService.OFFLINE);
                    }
                    e.printStackTrace();
                }
            }).start();
        }

        /**
         * Runs on a new thread and returns at once; callers cannot tell when logout has finished.
         */
        public void logout() {
            new Thread(() -> {
                try {
                    MyXMPPTCPConnection.getInstance().logoutToServer();
                } catch (XmppStringprepException | SmackException.NotConnectedException | InterruptedException e) {
                    Log.d(TAG, "OpenFire服务器登出失败");
                    sendServerBroadcast("OpenFire服务器登出失败", XMPPService.RECONNECTING, XMPPService.OFFLINE);
                    e.printStackTrace();
                }
            }).start();

        }

        /**
         * The lock covers only starting the thread. Each call sends on its own thread, so two
         * quick calls may reach the server in either order. Failures are only logged, with no
         * broadcast.
         */
        public synchronized void sendSms(final String userAccount, final String userName, final long timestamp, final String text) {
            new Thread(() -> {
                try {
                    MyXMPPTCPConnection.getInstance().sendChat(userAccount, userName, timestamp, text);
                } catch (XmppStringprepException | InterruptedException | SmackException.NotConnectedException e) {
                    Log.d(TAG, "发送信息至" + userAccount + "失败");
                    e.printStackTrace();
                }
            }).start();
        }

        /**
         * Unlike login and sendSms, this runs on the caller's thread, so calling it from the main
         * thread does the work there.
         */
        public void sendFile(final String path, final String userName, final String description) {
            try {
                MyXMPPTCPConnection.getInstance().sendLocalFile(path, userName, description);
            } catch (XmppStringprepException e) {
                Log.d(TAG, "发送文件至" + description + "失败");
                e.printStackTrace();
            }
        }

        public void getOnlineContact() {
            Log.d(TAG, "getOnlineContact: 获取在线成员列表");
            try {
                MyXMPPTCPConnection.getInstance().getOnlineContact();
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
        }

        /**
         * Package-private helper that login calls right after a successful loginToServer.
         */
        void getOfflineMsg() {
            Log.d(TAG, "getOfflineMsg: 获取离线消息");
            try {
                MyXMPPTCPConnection.getInstance().getOfflineMessage();
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns false when getInstance throws, so login treats that case as not connected and
         * tries loginToServer.
         */
        boolean isConnected() {
            Log.d(TAG, "isConnected: 获取连接状态");
            try {
                return MyXMPPTCPConnection.getInstance().isConnected();
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Also returns false when getInstance throws, which leads login to try loginToServer
         * again.
         */
        boolean isAuthenticated() {
            Log.d(TAG, "isAuthenticated: 获取授权状态");
            try {
                return MyXMPPTCPConnection.getInstance().isAuthenticated();
            } catch (XmppStringprepException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Returns the same XMPPBinder to every client, whatever the Intent.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return xmppBinder;
    }
}
