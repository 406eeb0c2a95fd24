/*
 * Adds a success flag to the inherited code and detail.
 */
package com.lorbero.weblib.bean.response;

/**
 * 资源放入回收站的回应数据子类；成功与否看 success，失败时 detail 是服务器的说明。
 */
public class RecycleResponse extends BaseResponse {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
