/*
 * Adds an int watchId to BaseResponse. It reads 0 when the reply did not set it.
 */
package com.lorbero.weblib.bean.response.watch;

import com.lorbero.weblib.bean.response.BaseResponse;

/**
 * 按群组查询收藏 id 的回应数据子类
 */
public class GetWatchIdResponse extends BaseResponse {

    private int watchId;

    public int getWatchId() {
        return watchId;
    }
}
