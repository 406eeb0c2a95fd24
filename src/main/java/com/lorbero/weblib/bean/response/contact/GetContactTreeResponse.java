/*
 * Holds one level of the contact tree as three independent lists: folders, teams and members, each
 * a small record of strings with only getters. Nothing here has setters, and a list that was never
 * filled stays null, so callers must check before iterating. It does not extend BaseResponse.
 */
package com.lorbero.weblib.bean.response.contact;

import java.util.List;

/**
 * 获取组织结构树一层的回应数据子类：其下的文件夹、群组或成员。
 */
public class GetContactTreeResponse {

    /**
     * Folders and teams have the same id and text shape. Only the list an entry sits in tells
     * which kind it is, because the entries carry no type field.
     */
    private List<FolderEntity> folder;
    private List<TeamEntity> team;
    private List<MemberEntity> members;

    public List<FolderEntity> getFolder() {
        return folder;
    }

    public List<TeamEntity> getTeam() {
        return team;
    }

    public List<MemberEntity> getMembers() {
        return members;
    }

    /**
     * The same two fields as TeamEntity. It is kept as a separate type only because it sits in the
     * folder list.
     */
    public static class FolderEntity {
        private String id;
        private String text;

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    public static class TeamEntity {
        private String id;
        private String text;

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * A member of a team: fullName is the display name, text the account.
     */
    public static class MemberEntity {
        private String id;
        private String text;
        private String fullName;
        /**
         * picUrl is kept exactly as given, and nothing in this class completes or checks it.
         */
        private String picUrl;
        private String company;
        private String department;
        private String position;
        private String email;
        /**
         * im, phone and mobile are three separate plain strings, and each may be null.
         */
        private String im;
        private String phone;
        private String mobile;

        public String getId() {
            return id;
        }

        public String getText() {
            return text;
        }

        public String getFullName() {
            return fullName;
        }

        public String getPicUrl() {
            return picUrl;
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
    }
}
