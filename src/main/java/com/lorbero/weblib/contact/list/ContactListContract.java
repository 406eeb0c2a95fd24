package com.lorbero.weblib.contact.list;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.data.contact.Member;

import java.util.List;

/**
 * 联系人列表界面契约类，提供MVP例程的接口。
 */

public interface ContactListContract {
    /**
     * Implemented by the fragment. The presenter calls setRefreshing(true) before each load and
     * setRefreshing(false) when the load succeeds or fails.
     */
    interface View extends BaseView<Presenter> {

        /**
         * 更新通讯录界面。
         *
         * @param list 通讯录中数据集合
         */
        void setContactData(List<Member> list);

        /**
         * 是否处于加载状态。
         *
         * @param loading true：是 false：不是
         */
        void setRefreshing(boolean loading);

        /**
         * 发送提示信息。
         *
         * @param msg 提示信息的内容
         */
        void sendMessage(String msg);

        /**
         * 展示联系人详情界面。
         *
         * @param member 联系人的信息
         */
        void showContactDetailUi(Member member);

        /**
         * 展示组织信息界面。
         */
        void showOrganizationUi();

        /**
         * 展示联系人搜索界面。
         */
        void showSearchContactUi();
    }

    /**
     * Besides these methods, the view calls the inherited start() when it first becomes visible
     * and destroy() when it is torn down.
     */
    interface Presenter extends com.lorbero.weblib.BasePresenter {

        /**
         * 获取联系人数据。
         */
        void getContactData();

        /**
         * 打开联系人详情界面。
         *
         * @param member 联系人的信息
         */
        void openContactDetail(Member member);

        /**
         * 打开组织信息界面。
         */
        void openGroup();

        /**
         * 打开联系人搜索界面。
         */
        void searchContact();
    }

}
