package com.lorbero.weblib.service.xmpp;

import android.util.Log;

import com.lorbero.weblib.service.xmpp.model.XMPPMsgInfo;
import com.lorbero.weblib.utils.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jxmpp.jid.DomainBareJid;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

/**
 * xmpp 连接
 * */
public class MyXMPPTCPConnection extends XMPPTCPConnection {

    private static final String TAG = "MyXMPPTCPConnection";

    
    private static String DOMAIN;//xmpp域名
    private static String HOST;//主机名
    private static int PORT;//端口号

    private static String USERNAME;//用户名
    private static String PASSWORD;//密码
    private static String RESOURCE = "Android";//客户端名称

    private static ChatManager chatManager;//消息管理
    private static OfflineMessageManager offlineManager;//离线消息管理
    private static FileTransferManager fileManager;//文件传输管理
    private static Roster roster;//好友管理

    private static MyXMPPTCPConnection connection;//xmpp链接

    /**
     * 保存登录信息
     * */
    public static void setXMPPLoginInfo(String name,String password){
        Log.d(TAG, "setXMPPLoginInfo: name: "+name);
        USERNAME = name;
        PASSWORD = password;
    }

    /**
     * 保存服务器信息
     * */
    public static void setXMPPServerInfo(String host,int port){
        Log.d(TAG, "setXMPPServerInfo: host: "+host +" port: "+port);
        HOST = host;
        DOMAIN = HOST;
        PORT = port;
    }

    private MyXMPPTCPConnection(XMPPTCPConnectionConfiguration config) {
        super(config);
    }


    /**
     * 获取xmpp连接
     * */
    public static synchronized MyXMPPTCPConnection getInstance() throws XmppStringprepException {
        if (connection == null) {

            XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
            builder.setUsernameAndPassword(USERNAME,PASSWORD);//设置用户名和密码
            builder.setConnectTimeout(10000);
            //关闭安全模式
            builder.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            builder.setResource(RESOURCE);

            DomainBareJid serviceName = JidCreate.domainBareFrom(DOMAIN);
            //设置xmpp服务器域名,域名与服务器地址一致
            builder.setXmppDomain(serviceName);

            /**
             * 通过服务器地址和端口号来构造连接配置
             * */
            try {
                InetAddress inetAddress = InetAddress.getByName(HOST);
                builder.setHostAddress(inetAddress);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
            // 服务器端口
            builder.setPort(PORT);
            /**
             * 设置主机确认解决策略
             * true to match and false to not match.
             * */
            HostnameVerifier verifier = (hostname, session) -> {
                return false;
            };
            builder.setHostnameVerifier(verifier);

            connection = new MyXMPPTCPConnection(builder.build());
        }
        if (chatManager == null){
            chatManager = ChatManager.getInstanceFor(connection);
        }
        if (roster == null){
            roster = Roster.getInstanceFor(connection);
        }
        if(fileManager == null){
            fileManager = FileTransferManager.getInstanceFor(connection);
        }
        if(offlineManager == null){
            offlineManager = new OfflineMessageManager(connection);
        }
        return connection;
    }

    private static synchronized void destroyInstance(){
        ProviderManager.removeExtensionProvider("userinfo", "weblib");
        chatManager = null;
        fileManager = null;
        offlineManager = null;
        roster = null;
        connection = null;
    }

    /**
     * 登录服务器
     *
     * */
    void loginToServer() throws InterruptedException, XMPPException, SmackException, IOException {
        Log.d(TAG, "connectToServer: 正在尝试登录");
        if(connection!=null){
            // A connection that is up but not authenticated only logs in again: connect would
            // throw AlreadyConnectedException.
            if (!connection.isConnected()) {
                connection.connect();
            }
            connection.login();
            Presence presence = new Presence(Presence.Type.available);
            connection.sendStanza(presence);
        }
    }


    /**
     * 登出服务器
     * */
    void logoutToServer() throws SmackException.NotConnectedException, InterruptedException {
        Log.d(TAG, "logoutToServer: 正在尝试登出");
        try {
            if(connection!=null){
                // 将离线状态发送到Server
                Presence presence = new Presence(Presence.Type.unavailable);
                connection.sendStanza(presence);
                connection.disconnect();
            }
        } finally {
            // 连接已断开时发送离线状态会抛出异常，旧连接（及其账号）也不能留给下次登录
            destroyInstance();
        }

    }

    /**
     * 发送消息
     * @param userAccount 目标用户名
     * @param loginName 登录名
     * @param timestamp 发送消息时间戳
     * @param text 发送内容
     * @throws XmppStringprepException xmpp异常
     * @throws SmackException.NotConnectedException xmpp未连接异常
     * @throws InterruptedException 中断异常
     */
    void sendChat(String userAccount, String loginName, long timestamp, CharSequence text) throws XmppStringprepException, SmackException.NotConnectedException, InterruptedException {
        //接收者id
        EntityBareJid jid = JidCreate.entityBareFrom(userAccount + "@" + DOMAIN);

        Chat chat = chatManager.chatWith(jid);

        Message msg = new Message();

        msg.setBody(text);


        XMPPMsgInfo userInfo = new XMPPMsgInfo();
        userInfo.setName(loginName);
        userInfo.setTimestamp(timestamp);
        msg.addExtension(userInfo);

        Log.d(TAG, "sendChat: "+msg.toXML(""));
        chat.send(msg);
    }


    /**
     * 发送文件
     * @param filePath 文件路径
     * @param account 目标用户名
     * @param file_desc 文件描述
     */
    void sendLocalFile(String filePath, String account, String file_desc){
        Log.d(TAG, "sendLocalFile: 发送文件"+filePath +" "+file_desc);
        File mFile = new File(filePath);
        if (mFile.isFile() && mFile.exists()) {
            new Thread(() -> {
                //接收者id
                EntityFullJid jid;
                try {
                    jid = (EntityFullJid) JidCreate.from(account + "@" + DOMAIN + "/" + RESOURCE);
                } catch (XmppStringprepException e) {
                    e.printStackTrace();
                    return;
                }

                OutgoingFileTransfer transfer = fileManager.createOutgoingFileTransfer(jid);
                try {
                    transfer.sendFile(mFile, file_desc);
                    while (!transfer.isDone()) {
                        Log.d(TAG, "sendLocalFile: " + TimeUtil.getCurTimestamp10());
                        if (transfer.getStatus().equals(FileTransfer.Status.error)) {
                            System.out.println("ERROR!!! " + transfer.getError());
                            Log.d(TAG, "sendLocalFile: 文件发送出错");
                        } else {
                            Log.d(TAG, "sendLocalFile: " + transfer.getStatus());
                            Log.d(TAG, "sendLocalFile: " + transfer.getProgress());
                        }
                        Thread.sleep(1000);
                    }
                } catch (SmackException | InterruptedException e) {
                    e.printStackTrace();
                }

            }).start();
        }else{
            Log.d(TAG, "sendLocalFile: 文件发送异常"+filePath +" "+file_desc);
        }
    }

    /**
     * 获取离线消息
     * @return 本地离线消息
    */
    List<Message> getOfflineMessage(){
        List<Message> messages =  new ArrayList<>();
        try {
            if (offlineManager.getMessageCount() > 0) {
                messages = offlineManager.getMessages();
                offlineManager.deleteMessages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messages;
    }

    /**
     * 打印当前用户的好友列表
     * */
    void getOnlineContact(){
        if (roster != null) {
            Collection<RosterEntry> entries  = roster.getEntries();
            for (RosterEntry entry : entries) {
                Log.d(TAG, "getOnlineContact: " + entry.toString());
            }
        }
    }




}
