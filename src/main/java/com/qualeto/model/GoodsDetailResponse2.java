/*
 * Reads one goods detail object: its id, title and platform, two lists of picture URLs, and price
 * and sales figures.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodsDetailResponse2 {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public GoodsDetail data;

    public static final class GoodsDetail {
        @SerializedName("item_id")
        public String itemId;

        @SerializedName("mainPics")
        public List<String> mainPics;

        @SerializedName("detailPics")
        public List<String> detailPics;

        @SerializedName("platform")
        public String platform;

        @SerializedName("title")
        public String title;

        @SerializedName("marketSum")
        public Integer marketSum;

        /**
         * Prices come as Strings, while the sales figures are Integers and countZero is a Long, so
         * countZero can hold values beyond the int range.
         */
        @SerializedName("theirPrice")
        public String theirPrice;

        @SerializedName("originalPrice")
        public String originalPrice;

        @SerializedName("salesSum")
        public Integer salesSum;

        @SerializedName("countZero")
        public Long countZero;

        @SerializedName("winMarket")
        public Integer winMarket;
    }
}
