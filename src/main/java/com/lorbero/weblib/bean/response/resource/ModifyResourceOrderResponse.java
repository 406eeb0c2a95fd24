/*
 * Adds a success flag to BaseResponse. The flag reads false whenever the reply did not set it.
 */
package com.lorbero.weblib.bean.response.resource;

import com.lorbero.weblib.bean.response.BaseResponse;

/**
 * 修改资源顺序的回应数据子类。新的资源仓库看 code，旧的看 success。
 */
public class ModifyResourceOrderResponse extends BaseResponse {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
