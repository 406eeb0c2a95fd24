/*
 * MVP contract for the resource picker: the View shows lists, tabs, the empty state and dialogs,
 * and the Presenter handles navigation, selection changes and confirming or cancelling.
 */
package com.lorbero.weblib.resourcesharing.resource;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.data.resource.Node;

import java.util.ArrayList;
import java.util.List;

public interface ResourceContract {
    interface View extends BaseView<Presenter> {
        void showResourceList(List<Node> resourceList);

        void showResourceTabList(List<Node> resourceTabList);

        void showAddedResourceList(ArrayList<Node> addedResourceList);

        void hideNoDataView();

        void showNoDataView();

        void cancel();

        /**
         * Receives the final list of selected resources when the selection is confirmed.
         */
        void confirm(ArrayList<Node> addedResourceList);

        void showCancelDialog();

        void enableConfirm(boolean enable);

        void showMessage(String msg);

        void setRefreshing(boolean refreshing);
    }

    interface Presenter extends BasePresenter {
        void openResource(Node node);

        void backToResource(Node node);

        void backToRoot();

        void getRootResourceList();

        void updateAddedResourceList(Node resource, boolean isChecked);

        void updateCurResourceList();

        void back();

        void cancelSelection();

        void confirmSelection();
    }
}
