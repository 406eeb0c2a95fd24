/*
 * Holds what login authentication returns: the member list and a token string that stays null when
 * the server sends none.
 */
package com.lorbero.weblib.bean.response;

import java.util.List;

/**
 * 登录验证的回应数据子类：账号下的成员列表，以及系统版本5及以上的会话token。
 */
public class LoginAuthResponse {

    private List<MembersEntity> members;

    private String token;

    public List<MembersEntity> getMembers() {
        return members;
    }

    public String getToken() {
        return token;
    }

    /**
     * Each member carries only its id.
     */
    public static class MembersEntity {

        private int id;

        public int getId() {
            return id;
        }
    }
}
