/*
 * Gson target for an activity response: code plus a data object with title, picture, tips, tags,
 * url and a list of goods.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivityResponse {

    @SerializedName("code")
    public Integer code;

    @SerializedName("data")
    public ActivityDetail detail;

    public static final class ActivityDetail {

        @SerializedName("title")
        public String title;

        /**
         * The key pic fills picture; any key absent from the JSON leaves its field null.
         */
        @SerializedName("pic")
        public String picture;

        @SerializedName("tips")
        public String tips;

        @SerializedName("tags")
        public String tags;

        @SerializedName("url")
        public String url;

        @SerializedName("goods")
        public List<ActivityGoods> goods;

        public static final class ActivityGoods {

            @SerializedName("main_pic")
            public String mainPic;

            /**
             * The price is kept as a string, not parsed as a number.
             */
            @SerializedName("original_price")
            public String originalPrice;
        }
    }
}
