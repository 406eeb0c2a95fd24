/*
 * Defines the presenter contract for the LMS login: a start that knows about logout, and a login
 * that reports to a resource home view.
 */
package com.lorbero.weblib.loginLMS;

import com.lorbero.weblib.BasePresenter;
import com.lorbero.weblib.data.global.Module;
import com.lorbero.weblib.resource.home.ResourceHomeContract;

public class LoginLMSContract {

    public interface ILoginPresenter extends BasePresenter{

        void start(boolean isLogout);
        /**
         * The view and module are passed through to the outcome step and not used when the request
         * is made.
         */
        void login(ResourceHomeContract.View myView, Module lmsmodel, String strFullName, String strPassword, String serverUrl);

    }


}
