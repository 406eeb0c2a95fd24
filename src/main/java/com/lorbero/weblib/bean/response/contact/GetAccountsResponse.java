/*
 * Wraps the full contact list. Each MemberEntity holds one account's name, company, department,
 * position, email, IM, phone and mobile numbers, and portrait path. It does not extend
 * BaseResponse, so no status code comes with it.
 */
package com.lorbero.weblib.bean.response.contact;

import java.util.List;

/**
 * 获取通讯录全部账号的回应数据子类
 */
public class GetAccountsResponse {

    /**
     * Null when the response has no accounts field; the getter returns the list itself, not a
     * copy.
     */
    private List<MemberEntity> accounts;

    public List<MemberEntity> getAccounts() {
        return accounts;
    }

    /**
     * One account; picUrl is the portrait path relative to the server URL.
     */
    public static class MemberEntity {
        private String account;
        private String name;
        private String company;
        private String department;
        private String position;
        private String email;
        private String im;
        /**
         * phone and mobile are Strings, so leading zeros and plus signs are kept.
         */
        private String phone;
        private String mobile;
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
