/*
 * Pairs the resource home screen's presenter with its view: the presenter refreshes data and opens
 * a chosen module, which may throw URISyntaxException, and the view shows modules, watches,
 * messages or a web page.
 */
package com.lorbero.weblib.resource.home;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.BaseView;
import com.lorbero.weblib.data.global.Module;

import java.net.URISyntaxException;
import java.util.List;

public interface ResourceHomeContract {
    interface Presenter extends BasePresenter {
        void refresh();

        void openModule(Module module) throws URISyntaxException;
    }


    interface View extends BaseView<Presenter> {
        void updateModuleList(List<Module> moduleList);

        void showMyWatchesView();

        void showMessage(String message);

        void showWebsiteView(String url);
    }
}
