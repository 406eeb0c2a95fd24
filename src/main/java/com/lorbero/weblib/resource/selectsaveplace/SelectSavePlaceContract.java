/*
 * Declares the two sides of the save-place picker. SelectSavePlaceFragment implements the View,
 * which shows directory listings, a breadcrumb tab bar, paging footer states and the final confirm
 * or cancel result. The fragment calls the Presenter when the user opens a node, taps a tab, pulls
 * to refresh, presses back or confirms. The Presenter answers through the View's update methods.
 */
package com.lorbero.weblib.resource.selectsaveplace;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.data.resource.NewNode;

import java.util.List;

/**
 * 选择资源保存目录的契约：View、Presenter接口
 */

public interface SelectSavePlaceContract {
    interface View extends BaseView<Presenter> {

        /**
         * 让 view 显示获取到的数据
         * @param nodes 当前目录下的资源列表
         */
        void updateNodes(List<NewNode> nodes);

        /**
         * 让 view 显示获取到的数据
         * @param nodes 当前目录下的资源列表
         * @param isEnd 是否加载至末尾
         */
        void updateNodes(List<NewNode> nodes, boolean isEnd);

        /**
         * 在资源列表后追加显示数据
         * @param nodes 被追加的数据
         */
        void appendNodes(List<NewNode> nodes);

        //加载结束
        void loadingNodesFinish();

        //加载资源列表失败
        void loadingNodesError(boolean isFirstPage);

        //加载资源列表
        void loadingNodes(boolean isRefresh);

        //更新导航栏
        void updateNodeTabs(List<NewNode> nodes);

        //展示信息
        void showMessage(String msg);

        //取消选择资源保存位置
        void cancel();

        //确定选择资源保存位置
        void confirm(int id, int groupId, String resourceName);

        //是否能点击确定
        void enableConfirm(boolean enable);
    }

    /**
     * In the fragment, start runs on every onResume and destroy runs in onDestroy.
     */
    interface Presenter extends BasePresenter {
        void backToRoot();

        void backToResource(NewNode node);

        void getRootResourceList();

        void openResource(NewNode node);

        void updateCurResourceList();

        void back();

        void confirmSelection();
    }
}
