/*
 * Gson target for a goods detail response: code and msg, plus a data object with the item's ids,
 * title, prices, coupon fields, shop details, ratings and image strings. Numeric fields use boxed
 * Integer and Double, so any key absent from the JSON leaves null rather than zero.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

public class GoodsDetailResponse {

    @SerializedName("code")
    public Integer code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public GoodsDetail goods;

    public static final class GoodsDetail {
        /**
         * Two identifiers: id is parsed as an Integer, while goodsId is kept as a String.
         */
        @SerializedName("id")
        public Integer id;

        @SerializedName("goodsId")
        public String goodsId;

        @SerializedName("title")
        public String title;

        /**
         * Unlike the coupon times, which stay strings, prices are parsed to Double.
         */
        @SerializedName("originalPrice")
        public Double originalPrice;

        @SerializedName("actualPrice")
        public Double actualPrice;

        @SerializedName("shopType")
        public Integer shopType;

        @SerializedName("monthSales")
        public Integer monthSales;

        @SerializedName("couponLink")
        public String couponLink;

        /**
         * Coupon times are kept as raw strings; no date parsing happens here.
         */
        @SerializedName("couponEndTime")
        public String couponEndTime;

        @SerializedName("couponStartTime")
        public String couponStartTime;

        @SerializedName("couponPrice")
        public Double couponPrice;

        @SerializedName("freeshipRemoteDistrict")
        public Integer freeshipRemoteDistrict;

        @SerializedName("mainPic")
        public String mainPic;

        @SerializedName("commissionRate")
        public Double commissionRate;

        @SerializedName("shopName")
        public String shopName;

        @SerializedName("descScore")
        public Double descScore;

        @SerializedName("dsrScore")
        public Double dsrScore;

        @SerializedName("shipScore")
        public Double shipScore;

        @SerializedName("serviceScore")
        public Double serviceScore;

        /**
         * imgs and detailPics each hold one string, not a list, so any splitting is left to the
         * reader.
         */
        @SerializedName("imgs")
        public String imgs;

        @SerializedName("detailPics")
        public String detailPics;

        @SerializedName("shopLogo")
        public String shopLogo;

        @SerializedName("guessLikeStatus")
        public Integer guessLikeStatus;

        @SerializedName("guessLikeGoods")
        public String guessLikeGoods;
    }
}
