/*
 * Declares the two sides of the contact list: the View that shows contacts, opens chats and shows
 * refresh state, and the Presenter that loads local or online contacts, applies read, pin and
 * delete actions, and takes in new XMPP messages.
 */
package com.lorbero.weblib.im.contact;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.im.model.IMChatItem;
import com.lorbero.weblib.im.model.IMContactItem;
import com.lorbero.weblib.service.xmpp.XMPPService;

import java.util.List;

/**
 * Desc: IM联系人列表 契约接口
 */

public interface IMContactContract
{
    /***** UI 和 逻辑层 接口 *****/

    interface View extends BaseView<IMContactContract.Presenter>
    {
        /**
         * 返回显示联系人列表
         *
         * @param IMContacts 联系人
         */
        void showContactList(List<IMContactItem> IMContacts);

        /**
         * act is one of the ACTION_ codes the view sent to updateContactState, so the view knows
         * how to redraw.
         */
        void updateContactAfterAction(List<IMContactItem> IMContacts,int act);

        void goToChatRoom(IMContactItem item);

        void setRefreshing(boolean refreshing);
    }

    interface Presenter extends BasePresenter
    {
        /**
         * 获取本地会话联系人列表
         */
        void getLocalContactData();

        /**
         * 连接服务器获取在线会话联系人列表
         */
        void getOnlineContactData();

        /**
         * 打开聊天室
         */
        void openChatRoom(IMContactItem item);

        /**
         * 更新联系人
         */
        void updateContactState(String account,int act);

        /**
         * Receives the XMPP service binder once the view's service connection is made.
         */
        void setBinder(XMPPService.XMPPBinder binder);

        void addNewMessage(String account, String from, long date, String body, int from_pp);

        void addNewMessage(List<IMChatItem> items);

        void loginToOpenFire();
    }
}
