/*
 * Carries only the new-received count and does not extend BaseResponse.
 */
package com.lorbero.weblib.bean.response;

/**
 * 获取新接收数量的回应数据子类
 */
public class GetMyNewReceiveCountResponse {

    private int count;

    public int getCount() {
        return count;
    }
}
