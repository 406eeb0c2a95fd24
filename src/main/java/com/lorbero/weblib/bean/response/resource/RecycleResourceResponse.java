package com.lorbero.weblib.bean.response.resource;

import com.lorbero.weblib.bean.response.BaseResponse;

/**
 * 资源放入回收站的回应数据子类
 */
public class RecycleResourceResponse extends BaseResponse {
}
