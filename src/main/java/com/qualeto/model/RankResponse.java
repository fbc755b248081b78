/*
 * Describes a ranking reply: a status code and message, plus a data object whose list holds ranked
 * goods with short and full titles, three prices, shop name, monthly sales, commission rate and
 * shop type.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public RankData data;

    public static final class RankData {
        @SerializedName("list")
        public List<RankGoods> goods;

        public static final class RankGoods {
            @SerializedName("goodsId")
            public String goodsId;

            @SerializedName("mainPic")
            public String mainPicUrl;

            /**
             * dtitle and title map to separate fields, so either one can be null independently of
             * the other.
             */
            @SerializedName("dtitle")
            public String dTitle;

            @SerializedName("title")
            public String title;

            /**
             * The prices are boxed Doubles, so each is null when its key is missing.
             */
            @SerializedName("couponPrice")
            public Double couponPrice;

            @SerializedName("originalPrice")
            public Double originalPrice;

            @SerializedName("actualPrice")
            public Double actualPrice;

            @SerializedName("shopName")
            public String shopName;

            @SerializedName("monthSales")
            public Integer monthSales;

            @SerializedName("commissionRate")
            public Double commissionRate;

            @SerializedName("shopType")
            public Integer shopType;
        }
    }
}
