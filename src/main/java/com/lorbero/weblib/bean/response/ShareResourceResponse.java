package com.lorbero.weblib.bean.response;

/**
 * 分享资源的回应数据子类
 */
public class ShareResourceResponse extends BaseResponse {
}
