/*
 * Wraps the replies to one of the user's shares, each holding an account, the reply text and a
 * date. It does not extend BaseResponse, so no code or detail comes with it.
 */
package com.lorbero.weblib.bean.response;

import java.util.List;

/**
 * 获取我的分享详情的回应数据子类：接收者的回复列表。
 */
public class GetMySharedDetailsResponse {

    private List<responseEntity> responses;

    public List<responseEntity> getResponses() {
        return responses;
    }

    /**
     * One reply: the replying recipient's account, the reply text and its date.
     */
    public static class responseEntity {
        private String account;
        private String response;
        private String responseDate;

        public String getAccount() {
            return account;
        }

        public String getResponse() {
            return response;
        }

        public String getResponseDate() {
            return responseDate;
        }
    }
}
