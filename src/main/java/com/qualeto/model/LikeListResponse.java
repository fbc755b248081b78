/*
 * Maps a liked goods list: a status code and an array of goods, each with ids, picture, title,
 * several price strings, shop and sales data, a coupon link, a like flag and a view count. Both
 * types are Serializable.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LikeListResponse implements Serializable {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public List<LikeGoods> goods;

    public static final class LikeGoods implements Serializable {
        @SerializedName("id")
        public Integer id;

        @SerializedName("item_id")
        public String itemId;

        @SerializedName("goods_pic")
        public String goodsPicUrl;

        @SerializedName("title")
        public String title;

        @SerializedName("selling_price")
        public String sellingPrice;

        @SerializedName("rebate_price")
        public String rebatePrice;

        @SerializedName("coupon_price")
        public String couponPrice;

        @SerializedName("fanli_price")
        public String fanliPrice;

        @SerializedName("shop_type")
        public String shopType;

        @SerializedName("month_sales")
        public Integer monthSales;

        @SerializedName("coupon_link")
        public String couponLink;

        /**
         * A boxed Boolean with three states: true, false, or null when islike is absent. Unboxing
         * the null case throws.
         */
        @SerializedName("islike")
        public Boolean liked;

        @SerializedName("look_num")
        public Integer lookNum;
    }
}
