/*
 * Gson reads a reply whose data is a flat array of goods, each with id, main picture, title,
 * price, daily sales and commission rate.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodsListResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public List<GoodsItem> goods;

    public static final class GoodsItem {
        @SerializedName("goodsId")
        public String goodsId;

        @SerializedName("mainPic")
        public String mainPicUrl;

        @SerializedName("title")
        public String title;

        /**
         * The numbers are boxed Doubles and Integers, so each one is null when its key is missing.
         */
        @SerializedName("actualPrice")
        public Double actualPrice;

        @SerializedName("dailySales")
        public Integer dailySales;

        @SerializedName("commissionRate")
        public Double commissionRate;
    }
}
