/*
 * Adds one boolean, success, to BaseResponse. An unset flag reads false.
 */
package com.lorbero.weblib.bean.response.resource;

import com.lorbero.weblib.bean.response.BaseResponse;

/**
 * 修改资源名称及描述的回应数据子类；成功与否看 success。
 */
public class ModifyResourceResponse extends BaseResponse {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
