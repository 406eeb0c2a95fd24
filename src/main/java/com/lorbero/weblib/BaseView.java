/*
 * Generic MVP view contract that binds a view to its presenter of type T.
 */
package com.lorbero.weblib;

/**
 *
 * MVP模式接口设计
 */
public interface BaseView<T> {

    void setPresenter(T presenter);

}
