/*
 * Gson target for a user list: code plus an array of entries with id, avatar, nickname, create
 * time and first_award.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserListResponse {

    @SerializedName("code")
    public Integer code;

    @SerializedName("data")
    public List<UserItem> users;

    public static final class UserItem {

        @SerializedName("id")
        public Integer id;

        @SerializedName("avatar")
        public String avatar;

        @SerializedName("nickname")
        public String nickname;

        @SerializedName("createtime")
        public String createTime;

        /**
         * first_award is kept as a string.
         */
        @SerializedName("first_award")
        public String firstAward;
    }
}
