/*
 * Describes a coupon goods reply. The data object holds a list of goods, and any item may embed an
 * advertisement object that has its own title, tags, picture and link.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CouponListResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public CouponListData data;

    public static final class CouponListData {
        @SerializedName("list")
        public List<CouponGoods> list;

        public static final class CouponGoods {
            @SerializedName("title")
            public String title;

            /**
             * zk_final_price is a String while the coupon amounts are Doubles, so parse it before
             * comparing it with them.
             */
            @SerializedName("zk_final_price")
            public String zkFinalPrice;

            @SerializedName("coupon_amount")
            public Double couponAmount;

            @SerializedName("coupon_after_price")
            public Double couponAfterPrice;

            @SerializedName("commission_rate")
            public String commissionRate;

            @SerializedName("volume")
            public Integer volume;

            @SerializedName("shop_type")
            public String shopType;

            @SerializedName("item_id")
            public String itemId;

            @SerializedName("pict_url")
            public String pictUrl;

            /**
             * Null when the item has no isAdvertisement object. A JSON value here that is not an
             * object, such as false, makes parsing fail.
             */
            @SerializedName("isAdvertisement")
            public AdvertisementInfo advertisement;

            public static final class AdvertisementInfo {
                @SerializedName("title")
                public String title;

                @SerializedName("tags")
                public String tags;

                @SerializedName("pic")
                public String picUrl;

                @SerializedName("url")
                public String url;
            }
        }
    }
}
