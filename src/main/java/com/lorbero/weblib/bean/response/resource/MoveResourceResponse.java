package com.lorbero.weblib.bean.response.resource;

import com.lorbero.weblib.bean.response.BaseResponse;

/**
 * 移动资源的回应数据子类
 */
public class MoveResourceResponse extends BaseResponse {
}
