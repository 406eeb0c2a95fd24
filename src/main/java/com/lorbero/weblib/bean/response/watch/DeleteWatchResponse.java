package com.lorbero.weblib.bean.response.watch;

import com.lorbero.weblib.bean.response.BaseResponse;

/**
 * 取消收藏的回应数据子类
 */
public class DeleteWatchResponse extends BaseResponse {
}
