/*
 * Response subclasses inherit code and detail from here; only getters are provided, with no
 * setters.
 */
package com.lorbero.weblib.bean.response;

/**
 * 回应数据的基类：code 为 200 表示成功，否则 detail 是服务器给出的说明。
 */
public class BaseResponse {

    private int code;
    private String detail;

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
