/*
 * Two long counters, used and total, with only getters. It does not extend BaseResponse.
 */
package com.lorbero.weblib.bean.response.resource;

/**
 * 获取个人空间用量的回应数据子类：已用与总量，单位为KB。
 */
public class GetResourceSizeResponse {

    private long resourcesSize;
    private long totalSize;

    public long getResourcesSize() {
        return resourcesSize;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
