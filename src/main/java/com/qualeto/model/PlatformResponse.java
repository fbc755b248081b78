/*
 * Maps a reply whose data array holds platform goods with title, main picture, price strings, and
 * sales and market figures.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlatformResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public List<PlatformGoods> platformGoods;

    public static final class PlatformGoods {
        /**
         * The list key is read as an Integer, so it must be a JSON number or a numeric string;
         * anything else fails to parse.
         */
        @SerializedName("list")
        public Integer listId;

        @SerializedName("platform")
        public String platform;

        @SerializedName("title")
        public String title;

        @SerializedName("marketSum")
        public Integer marketSum;

        @SerializedName("mainPic")
        public String mainPicUrl;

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
