package com.lorbero.weblib.bean.response;

/**
 * 选择成员的回应数据子类。登录流程只看请求是否有回应，不读其中的内容。
 */
public class SelectMemberResponse {
}
