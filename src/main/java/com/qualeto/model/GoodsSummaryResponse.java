/*
 * Carries a goods summary with a msg text in place of a status code, followed by a flat data array
 * of goods with prices, sales, commission rate and shop type.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodsSummaryResponse {
    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public List<GoodsSummary> goods;

    public static final class GoodsSummary {
        @SerializedName("goodsId")
        public String goodsId;

        @SerializedName("mainPic")
        public String mainPicUrl;

        @SerializedName("title")
        public String title;

        /**
         * Boxed numeric fields stay null when their key is absent, so check them before unboxing.
         */
        @SerializedName("couponPrice")
        public Double couponPrice;

        @SerializedName("originalPrice")
        public Double originalPrice;

        @SerializedName("actualPrice")
        public Double actualPrice;

        @SerializedName("monthSales")
        public Integer monthSales;

        @SerializedName("commissionRate")
        public Double commissionRate;

        @SerializedName("shopType")
        public Integer shopType;
    }
}
