package com.lorbero.weblib;

/**
 * Base interface that all MVP Presenter classes should implement.
 */
public interface BasePresenter {

    /**
     *
     * MVP中返回到前台的接口
     */
    void start();

    /**
     * Counterpart to start(); this interface enforces no call order.
     */
    void destroy();

}
