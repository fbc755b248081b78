/*
 * Reads a sign-in reply: a status code and message, plus a data object holding the userinfo object
 * and a sign object whose only field is a golds count.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

public class SignInResponse2 {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public SignInData data;

    public static final class SignInData {
        @SerializedName("userinfo")
        public UserInfo userInfo;

        @SerializedName("sign")
        public SignInBonus signIn;

        public static final class SignInBonus {
            @SerializedName("golds")
            public Integer golds;
        }
    }
}
