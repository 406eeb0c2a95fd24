/*
 * Holds the recent-contacts reply: a list of teams and a list of accounts, each a record with only
 * getters. A person here is keyed by account and carries name directly, unlike the id and text
 * pair in the contact tree. A list that was never filled stays null. It does not extend
 * BaseResponse.
 */
package com.lorbero.weblib.bean.response.contact;

import java.util.List;

/**
 * 获取最近联系人的回应数据子类：最近联系的群组和账号。
 */
public class GetMyRecentContactsResponse {

    private List<TeamEntity> teams;
    private List<AccountEntity> accounts;

    public List<TeamEntity> getTeams() {
        return teams;
    }

    public List<AccountEntity> getAccounts() {
        return accounts;
    }

    /**
     * A recent team; its display name comes in signature.
     */
    public static class TeamEntity {
        private String id;
        private String signature;

        public String getId() {
            return id;
        }

        public String getSignature() {
            return signature;
        }
    }

    public static class AccountEntity {
        /**
         * account is the key for this record, and there is no separate id field.
         */
        private String account;
        private String name;
        private String company;
        private String department;
        private String position;
        private String email;
        private String im;
        private String phone;
        private String mobile;
        /**
         * picUrl comes last here, after the contact fields, and is kept exactly as given.
         */
        private String picUrl;

        public String getAccount() {
            return account;
        }

        public String getName() {
            return name;
        }

        public String getCompany() {
            return company;
        }

        public String getDepartment() {
            return department;
        }

        public String getPosition() {
            return position;
        }

        public String getEmail() {
            return email;
        }

        public String getIm() {
            return im;
        }

        public String getPhone() {
            return phone;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }
}
