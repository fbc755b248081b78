/*
 * Gson target with msg and a data object nesting the user record under userinfo; there is no code
 * field.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

public class UserInfoResponse {

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public UserInfoData info;

    public static final class UserInfoData {

        @SerializedName("userinfo")
        public UserInfo userInfo;
    }
}
