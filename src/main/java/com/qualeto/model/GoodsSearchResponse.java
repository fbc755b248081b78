/*
 * Maps a goods search reply: a status code and a flat data array of goods with prices, monthly
 * sales, commission rate and shop type.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodsSearchResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public List<SearchGoods> goods;

    public static final class SearchGoods {
        @SerializedName("goodsId")
        public String goodsId;

        @SerializedName("mainPic")
        public String mainPicUrl;

        @SerializedName("dtitle")
        public String dTitle;

        /**
         * Prices are Doubles here, unlike the String prices in GoodsPageResponse. A price sent as
         * a non-numeric string fails to parse.
         */
        @SerializedName("actualPrice")
        public Double actualPrice;

        @SerializedName("couponPrice")
        public Double couponPrice;

        @SerializedName("originalPrice")
        public Double originalPrice;

        @SerializedName("monthSales")
        public Integer monthSales;

        @SerializedName("commissionRate")
        public Double commissionRate;

        @SerializedName("shopType")
        public Integer shopType;
    }
}
