/*
 * Serves the login screen in two ways: it sends Retrofit requests to the URL of the application's
 * current server, and it keeps server entries and saved accounts in a greenDAO session. Building
 * an instance rebuilds the server table. It parses a bundled XML asset, adds the servers stored in
 * shared preferences, and carries each old row's selection and saved account over to the new entry
 * with the same id. After a login, insertAccount stores the credentials keyed by account and
 * server, and getdbAccount later reads the selected server's saved account and looks up its
 * password. Server rows are read once into serverInfoList and served from there afterwards.
 */
package com.lorbero.weblib.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import com.lorbero.weblib.WebLibApplication;
import com.lorbero.weblib.api.ApiService;
import com.lorbero.weblib.api.GlobalApiService;
import com.lorbero.weblib.bean.entity.DaoSession;
import com.lorbero.weblib.bean.entity.ServerInfo;
import com.lorbero.weblib.bean.entity.User;
import com.lorbero.weblib.bean.entity.UserDao;
import com.lorbero.weblib.bean.response.LoginAuthResponse;
import com.lorbero.weblib.bean.response.SelectMemberResponse;
import com.lorbero.weblib.data.WebLibStatus;
import com.lorbero.weblib.retrofit.RetrofitUtils;
import com.lorbero.weblib.utils.JsonUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.greendao.query.QueryBuilder;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import retrofit2.Callback;

public class LoginModel implements LoginContract.ILoginModel {
    /**
     * Name of the SharedPreferences file whose contents JsonUtil turns into servers added on top
     * of the bundled defaults.
     */
    private static String SERVER_LIST = "server_list";
    private static final String TAG = "LoginLMSModel";//Log Tag
    private static final String SERVER_FILE_PATH = "defaultserver.xml";//default server list

    /**
     * After initDefaultServer this holds the servers read from preferences. It is null if JsonUtil
     * returned null, and an empty list if the asset could not be opened.
     */
    private List<ServerInfo> server_list;
    /**
     * Resolved when the object is built, so the application object must already exist and hold its
     * session.
     */
    DaoSession daoSession = WebLibApplication.getMyApplication().getDaoSession();
    /**
     * Lazily filled by getdbAccount or getServerInfoList. Once set it is only reassigned while
     * null, so later table changes are not reflected in it.
     */
    List<ServerInfo> serverInfoList = null;

    /**
     * Every new instance deletes and reinserts all server rows before any other method can run.
     */
    public LoginModel() {
        initDefaultServer();
    }

    @Override
    public void login(String accountStr, String passwordStr, Context context, Callback<LoginAuthResponse> loginCallback) {
        String serverURL = WebLibApplication.getMyApplication().getCurrentServer().getServerURL();
        RetrofitUtils.clearHttpClient();
        RetrofitUtils.createService(ApiService.class, serverURL, context).authenticate(accountStr, passwordStr)
                .enqueue(loginCallback);
    }

    @Override
    public void selectMember(String accountId, Callback<SelectMemberResponse> callback) {
        String serverURL = WebLibApplication.getMyApplication().getCurrentServer().getServerURL();
        // Built without a context, unlike login and getApkNewVersion.
        RetrofitUtils.createService(ApiService.class, serverURL).selectMember(accountId).enqueue(callback);
    }

    @Override
    public void getStatus(Callback<ResponseBody> callback) {
        String serverURL = WebLibApplication.getMyApplication().getCurrentServer().getServerURL();
        RetrofitUtils.createService(ApiService.class, serverURL)
                .getStatus()
                .enqueue(callback);
    }

    @Override
    public void getApkNewVersion(Context context, Callback<ResponseBody> callback) {
        String serverURL = WebLibApplication.getMyApplication().getCurrentServer().getServerURL();
        // Uses GlobalApiService rather than ApiService, but still targets the current server's
        // URL.
        RetrofitUtils.createService(GlobalApiService.class, serverURL, context)
                .getApkNewVersion()
                .enqueue(callback);
    }

    @Override
    public void updateSavedAccount(String accountNameStr) {
        // The raw clause selects rows flagged as selected and only the first is used. With none,
        // the method returns without changing anything.
        List<ServerInfo> serverInfoList = daoSession.getServerInfoDao().queryRaw("where IS_SELECTED=1");
        if (serverInfoList.size() < 1) return;
        ServerInfo selectedServer = serverInfoList.get(0);
        selectedServer.setSavedAccount(accountNameStr);
        // Updates the application's server info as well as the stored row, so that both carry the
        // new saved account.
        WebLibApplication.getMyApplication().setServerInfo(selectedServer);
        daoSession.getServerInfoDao().update(selectedServer);
    }

    /**
     * Parse default server list from "defaultserver.xml"
     * Read all existed server list from database before reload new server list
     * Add previous account information to new server list
     * Insert new generated server list to database
     */
    @Override
    public void initDefaultServer() {
        // Old rows must be read before deleteAll below, because their selection and saved account
        // are copied onto the rebuilt entries.
        List<ServerInfo> old_server_list = daoSession.loadAll(ServerInfo.class);
        server_list = new ArrayList<ServerInfo>();
        // The table is already empty at this point. If opening or parsing the asset fails, the
        // catch blocks only log, and no rows are inserted.
        daoSession.deleteAll(ServerInfo.class);    //clear existed ServerInfoTable
        try {
            InputStream serverFileInputstream = WebLibApplication.getMyApplication().getAssets().open(SERVER_FILE_PATH);
            List<ServerInfo> default_server_list;
            try {
                default_server_list = ServerParser.parseXML(serverFileInputstream);
            } finally {
                serverFileInputstream.close();
            }


            SharedPreferences sp = WebLibApplication.getMyApplication().getSharedPreferences(SERVER_LIST, Context.MODE_PRIVATE);
            // Servers from preferences are appended after the asset's defaults, so they are
            // matched and inserted after them.
            server_list = JsonUtil.getServerInfo(sp);
            if(server_list!=null)
                default_server_list.addAll(server_list);

            for (ServerInfo newServerInfo : default_server_list) {
                // Example: an old row with id 3 that is selected and has saved account "alice"
                // gives the new entry with id 3 selected=true and account "alice". Removing the
                // matched old row means a later entry with the same id cannot reuse it. Entries
                // with no match keep the values the parser or JsonUtil gave them.
                for (Iterator<ServerInfo> it = old_server_list.iterator(); it.hasNext(); ) {
                    ServerInfo oldServerInfo = it.next();
                    if (oldServerInfo.get_id() == newServerInfo.get_id()) {
                        newServerInfo.setIsSelected(oldServerInfo.getIsSelected());
                        newServerInfo.setSavedAccount(oldServerInfo.getSavedAccount());
                        it.remove();
                        break;
                    }
                }
                daoSession.insert(newServerInfo);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.w(TAG, "could not open server list file");
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            Log.w(TAG, "failed to parse server list file");
        }
    }

    /**
     * The insert the account information into database
     *
     * @param serverID   the server id
     * @param accountStr the account name
     * @param pwdStr     the pwdStr
     */
    @Override
    public void insertAccount(int serverID, String accountStr, String pwdStr, int typeID, int memberID, WebLibStatus status, String iconName) {

        // An account is identified by its name together with the server id. Both where calls are
        // combined, so both must match.
        QueryBuilder<User> queryBuilder = daoSession.getUserDao().queryBuilder();
        queryBuilder.where(UserDao.Properties.Account.eq(accountStr));//Find
        queryBuilder.where(UserDao.Properties.ServerId.eq(serverID));
        List< User> accounts = queryBuilder.list(); // immediately execute

        // A new user gets every field, including the member id.
        if (accounts.size() < 1) { // insert account into database
            User account = new User();
            account.setAccount(accountStr);
            account.setPassword(pwdStr);
            account.setServerId(serverID);
            account.setName(status.getName());
            account.setProfilePicName(iconName);
            account.setPersonGroupId(status.getPersonGroupId());
            account.setMemberId(memberID);

            daoSession.getUserDao().insert(account);

        } else {// update the existed account into database
            // The update branch rewrites the password, name, picture and group, but leaves the
            // stored member id as it was.
            User account = accounts.get(0);
            account.setPassword(pwdStr);
            account.setServerId(serverID);
            account.setAccount(accountStr);
            account.setName(status.getName());
            account.setProfilePicName(iconName);
            account.setPersonGroupId(status.getPersonGroupId());

            daoSession.getUserDao().update(account);
        }

    }

    @Override
    public User getLoginUser(String accountStr, long serverID){
        // Returns the first user matching both account and server id, or null when there is none.
        List<User> loginUsers = WebLibApplication.getMyApplication().getDaoSession().getUserDao().queryBuilder().where(com.lorbero.weblib.bean.entity.UserDao.Properties.Account.eq(accountStr),
                UserDao.Properties.ServerId.eq(serverID)).list();
        if (loginUsers.size()!=0) return loginUsers.get(0);
        else return null;
    }

    @Override
    public void getdbAccount(getAccountCallback getAccountCallback) {
        String selectedServerAccount = "";
        int selectedServerID = 0;
        ServerInfo selectedServerInfo = null;

        if (serverInfoList ==null)
            serverInfoList = daoSession.getServerInfoDao().loadAll();
        // If several rows are flagged selected, the last one in list order wins. If none is,
        // selectedServerInfo stays null and onFailed is reported.
        for (ServerInfo serverInfo : serverInfoList) {
            if (serverInfo.getIsSelected()) {
                selectedServerAccount = serverInfo.getSavedAccount();
                // The id is narrowed to int for the user query, which is compared against
                // ServerId.
                selectedServerID = (int) serverInfo.get_id();
                selectedServerInfo = serverInfo;
            }
        }
        // A selected server whose saved account is null fails here, before any user lookup.
        if (selectedServerAccount != null && selectedServerInfo!= null) {
            QueryBuilder<User> queryBuilder = daoSession.getUserDao().queryBuilder();
            queryBuilder.where(UserDao.Properties.Account.eq(selectedServerAccount));
            queryBuilder.where(UserDao.Properties.ServerId.eq(selectedServerID));
            List< User> accounts = queryBuilder.list();

            if (accounts.size() < 1) {
                getAccountCallback.onFailed();
                return;
            } else {
                // The stored password of the first matching user is handed back with the account
                // name, for example to log in again automatically.
                String selectedServerPassword = accounts.get(0).getPassword();
                getAccountCallback.onGetAccount(selectedServerAccount, selectedServerPassword, selectedServerInfo);
            }
        } else {
            getAccountCallback.onFailed();
        }
    }

    @Override
    public List<ServerInfo> getServerInfoList() {
        // Returns the same cached list instance on each call, loaded from the table on first use.
        if (serverInfoList ==null)
            serverInfoList = daoSession.getServerInfoDao().loadAll();
        return serverInfoList;
    }

    /**
     * XML Parser for server list
     */
    public static class ServerParser {
        private static final String SERVER_TAG = "server";
        private static final String SERVER_NAME_TAG = "name";
        private static final String SERVER_DESCRIPTION_TAG = "desc";
        private static final String SERVER_IS_SSL_TAG = "ssl";
        private static final String SERVER_ICON_FILE_PATH_TAG = "icon";
        private static final String SERVER_IS_HTTPS_TAG = "https";
        private static final String SERVER_HOST_TAG = "host";

        /**
         * The tag names are matched against the constants above, and any other tag is skipped.
         * Child tags fill the ServerInfo opened by the nearest server start tag, and the server
         * end tag appends it to the result.
         */
        public static List<ServerInfo> parseXML(InputStream inStream)
                throws IOException, XmlPullParserException {
            List<ServerInfo> serverList = new ArrayList<ServerInfo>();
            ServerInfo serverInfo = null;
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(inStream, "utf-8");
            int eventType = pullParser.getEventType();
            boolean isHTTPS = false;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if (SERVER_TAG.equals(pullParser.getName())) {
                            serverInfo = new ServerInfo();
                            // The id comes from the first attribute of the server tag, whatever
                            // its name. parseLong throws NumberFormatException for a non-numeric
                            // value.
                            serverInfo.set_id(Long.parseLong(pullParser.getAttributeValue(0)));
                            // The flag is reset for each server, so one server's https setting
                            // does not leak into the next.
                            isHTTPS = false;
                        } else if (SERVER_NAME_TAG.equals(pullParser.getName())) {
                            serverInfo.setServerName(pullParser.nextText());
                        } else if (SERVER_DESCRIPTION_TAG.equals(pullParser.getName())) {
                            serverInfo.setServerDesc(pullParser.nextText());
                        } else if (SERVER_IS_HTTPS_TAG.equals(pullParser.getName())) {
                            // Boolean.valueOf yields true only for the text "true", ignoring case.
                            // Any other text, including an empty value, gives false.
                            isHTTPS = Boolean.valueOf(pullParser.nextText());
                            serverInfo.setIsHTTPS(isHTTPS);
                        } else if (SERVER_HOST_TAG.equals(pullParser.getName())) {
                            serverInfo.setServerURL(isHTTPS ? ("https://" + pullParser.nextText()) : ("http://" + pullParser.nextText()));
                        } else if (SERVER_IS_SSL_TAG.equals(pullParser.getName())) {
                            serverInfo.setIsSSL(Boolean.valueOf(pullParser.nextText()));
                        } else if (SERVER_ICON_FILE_PATH_TAG.equals(pullParser.getName())) {
                            serverInfo.setServerIconPath(pullParser.nextText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (SERVER_TAG.equals(pullParser.getName())) {
                            serverList.add(serverInfo);
                        }
                        break;
                }
                // nextText has already moved the parser to the element's end tag, so this call
                // continues after it and does not read the same text twice.
                eventType = pullParser.next();
            }
            return serverList;
        }
    }

}
