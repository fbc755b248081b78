/*
 * Reads a goods page in which data is an object whose list key holds the entries, unlike
 * GoodsListResponse, where data is the array itself.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodsPageResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public GoodsPage page;

    public static final class GoodsPage {
        @SerializedName("list")
        public List<GoodsEntry> goodsList;

        public static final class GoodsEntry {
            /**
             * A Long here, so a goodsId that is not a whole number fails to parse.
             */
            @SerializedName("goodsId")
            public Long goodsId;

            @SerializedName("mainPic")
            public String mainPicUrl;

            @SerializedName("title")
            public String title;

            @SerializedName("dtitle")
            public String dTitle;

            /**
             * Prices and commission rate arrive as Strings, while monthSales and shopType are
             * Integers.
             */
            @SerializedName("actualPrice")
            public String actualPrice;

            @SerializedName("couponPrice")
            public String couponPrice;

            @SerializedName("commissionRate")
            public String commissionRate;

            @SerializedName("monthSales")
            public Integer monthSales;

            @SerializedName("shopType")
            public Integer shopType;

            @SerializedName("shopName")
            public String shopName;
        }
    }
}
