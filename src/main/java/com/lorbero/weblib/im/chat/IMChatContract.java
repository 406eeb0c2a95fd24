/*
 * Pairs a chat screen view with its presenter. The presenter side takes actions such as
 * refreshing, sending messages and files, and editing, saving or sorting topics. The view side
 * receives the lists and items it renders. Topics have sort, point and card layouts, and presenter
 * calls switch between point and card.
 */
package com.lorbero.weblib.im.chat;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.im.model.IMChatItem;
import com.lorbero.weblib.im.model.IMTopicInfo;
import com.lorbero.weblib.im.model.IMTopicItem;
import com.lorbero.weblib.service.xmpp.XMPPService;

import java.util.ArrayList;
import java.util.List;

/**
 * This specifies the contract between the presenter and the view for IM chat
 */
public interface IMChatContract {

    /**
     * Rendering side; the topic layout methods receive both the chat list and the topic list they
     * draw.
     */
    interface View extends BaseView<Presenter> {

        void showChatList(List<IMChatItem> list);

        void setRefreshing(boolean refreshing);

        void showSnackBar(String content, String action, android.view.View.OnClickListener l);

        void showContactDetailView(String contactName);

        void showChatAfterAdd(IMChatItem item);

        void showTopicSortLayout(List<IMChatItem> chatList, List<IMTopicItem> topicList);

        void showTopicPointLayout(List<IMChatItem> chatList, List<IMTopicItem> topicList);

        void showTopicCardLayout(List<IMChatItem> chatList, List<IMTopicItem> topicList);

        void hideTopicSortLayout();

        void showSpecificTopicItem(long topicId);

        void showTopicEditDialog(IMTopicItem topic, IMTopicInfo info, int position);

        void showTopicAddCard(List<IMTopicItem> list);

        void showTopicAddPoint(List<IMTopicItem> list);

        void showTopicAfterEdit(List<IMTopicItem> list, int position);

        void refreshItemAfterTopicSort(List<IMChatItem> list, int position);
    }

    /**
     * Action side: its methods take inputs such as list positions, topic ids, keywords and file
     * paths.
     */
    interface Presenter extends BasePresenter {

        void refreshChatList();

        void gotoContactDetail();

        void sendSms(String phoneNumber);

        void addNewMessage(String from, String to, long date, String content, int topicId);

        void setBinder(XMPPService.XMPPBinder binder);

        void updateLocalRecord();

        void sendFiles(ArrayList<String> filePaths);

        void updateLatestMessage();

        void updateItemTopic(int position, int topicId);

        void getSpecificTopic(int topicId);

        void runTopicEdit(int position);

        void runTopicSave(int topicId, String keyword, String note);

        void runTopicSort();

        void addCardItem();

        void addPointItem();

        void runPointToCard();

        void runCardToPoint();

        void addNewServerMessage(int num);
    }
}
