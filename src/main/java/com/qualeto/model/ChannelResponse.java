/*
 * Reads a channel reply in which one data object carries the category tabs and a goods feed. The
 * feed pairs a min_id value with its list of items. Only FeedItem is Serializable, so a single
 * item can be serialized on its own while the enclosing types cannot.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChannelResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public ChannelData data;

    public static final class ChannelData {
        @SerializedName("categoryList")
        public List<ChannelCategory> categories;

        @SerializedName("gooldsList")
        public GoodsFeed goodsFeed;

        public static final class ChannelCategory {
            @SerializedName("cname")
            public String categoryName;

            /**
             * Unlike the String cid of CategoryResponse, this is an Integer, so a non-numeric cid
             * makes Gson fail on this reply.
             */
            @SerializedName("cid")
            public Integer categoryId;
        }

        public static final class GoodsFeed {
            @SerializedName("min_id")
            public Integer minId;

            @SerializedName("data")
            public List<FeedItem> items;

            public static final class FeedItem implements Serializable {
                @SerializedName("itemid")
                public String itemId;

                @SerializedName("itemshorttitle")
                public String shortTitle;

                /**
                 * Prices and money amounts are Strings, so they must be parsed before any
                 * arithmetic, and a null or non-numeric value has to be handled at that point.
                 */
                @SerializedName("itemprice")
                public String itemPrice;

                @SerializedName("shoptype")
                public String shopType;

                @SerializedName("tkmoney")
                public String tkMoney;

                @SerializedName("couponurl")
                public String couponUrl;

                @SerializedName("couponmoney")
                public String couponMoney;

                @SerializedName("itemendprice")
                public String endPrice;

                @SerializedName("itempic")
                public String itemPicUrl;

                @SerializedName("dy_video_url")
                public String videoUrl;

                @SerializedName("dy_video_like_count")
                public String videoLikeCount;

                @SerializedName("first_frame")
                public String firstFramePic;

                /**
                 * A primitive, so a missing if_zan reads as false, never null.
                 */
                @SerializedName("if_zan")
                public boolean liked;
            }
        }
    }
}
