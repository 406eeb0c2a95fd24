package com.lorbero.weblib.bean.response;

/**
 * 取消分享的回应数据子类
 */
public class DeleteSharedResponse extends BaseResponse {
}
