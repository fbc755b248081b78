/*
 * Unwraps a coupon link reply in two layers. The outer status and message wrap an inner object
 * with its own code, and that inner object's data holds the coupon click URL and the tpwd_simple
 * text.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

public class CouponResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public CouponWrapper data;

    public static final class CouponWrapper {
        /**
         * This code belongs to the inner object and is read separately from the outer statusCode.
         */
        @SerializedName("code")
        public Integer code;

        @SerializedName("data")
        public CouponLinks data;

        public static final class CouponLinks {
            @SerializedName("coupon_click_url")
            public String couponClickUrl;

            @SerializedName("tpwd_simple")
            public String tpwdSimple;
        }
    }
}
