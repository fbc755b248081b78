/*
 * Gson target with code, msg and a data object nesting the UserInfo record under the userinfo key.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

public class UserResponse {
    @SerializedName("code")
    public Integer code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public UserData data;

    public static final class UserData {

        @SerializedName("userinfo")
        public UserInfo userInfo;
    }
}
