/*
 * Gson target for one page of orders: code plus a data object with total and a list of order
 * entries. Each entry keeps its ids, times, status and type as strings.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderPageResponse {
    @SerializedName("code")
    public Integer code;

    @SerializedName("data")
    public OrderPage page;

    public static final class OrderPage {

        /**
         * Read from its own key; nothing here ties it to the length of orders.
         */
        @SerializedName("total")
        public Integer total;

        @SerializedName("list")
        public List<OrderItem> orders;

        public static final class OrderItem {

            @SerializedName("trade_id")
            public String tradeId;

            @SerializedName("item_img")
            public String itemImg;

            /**
             * The key hb fills rebateCoins as an Integer, while fanli is kept as a string.
             */
            @SerializedName("hb")
            public Integer rebateCoins;


            @SerializedName("fanli")
            public String fanli;


            @SerializedName("item_title")
            public String itemTitle;

            @SerializedName("tk_create_time")
            public String tkCreateTime;

            @SerializedName("order_type")
            public String orderType;

            @SerializedName("tk_earning_time")
            public String tkEarningTime;

            @SerializedName("msg")
            public String message;

            @SerializedName("order_status")
            public String orderStatus;
        }
    }
}
