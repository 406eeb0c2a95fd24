/*
 * A checked exception whose message and getDetail both return the detail that was passed in.
 */
package com.lorbero.weblib.data.common;

/**
 * 服务器回应的 code 不是 200 时抛出的异常，带着服务器给的 detail，原样显示给用户。
 */
public class ErrorResponse extends Exception {

    private final String detail;

    public ErrorResponse(int code, String detail) {
        super(detail);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
