package com.lorbero.weblib.bean.response.watch;

import com.lorbero.weblib.bean.response.BaseResponse;

/**
 * 添加收藏的回应数据子类
 */
public class AddWatchResponse extends BaseResponse {
}
