/*
 * Serializable Gson target with nested data: longUrl plus an inner data object holding
 * coupon_click_url.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShortUrlResponse implements Serializable{

    /**
     * A primitive int, so a missing code reads as 0 rather than null.
     */
    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public ShortUrlData data;

    public static final class ShortUrlData implements Serializable{

        @SerializedName("longUrl")
        public String longUrl;

        @SerializedName("data")
        public CouponData couponData;

        public static final class CouponData implements Serializable{
            @SerializedName("coupon_click_url")
            public String couponClickUrl;
        }
    }
}
