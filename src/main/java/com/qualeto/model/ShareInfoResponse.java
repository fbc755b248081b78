/*
 * Gson target for share data: code and msg plus a data object carrying the goods id, counts,
 * several URL variants, the fanli rate and flags.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

public class ShareInfoResponse {

    @SerializedName("code")
    public Integer code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public ShareInfo info;

    public static final class ShareInfo {
        @SerializedName("goods_id")
        public String goodsId;

        @SerializedName("count")
        public Integer count;

        /**
         * check_mobile_success is an Integer, not a boolean.
         */
        @SerializedName("check_mobile_success")
        public Integer checkMobileSuccess;

        @SerializedName("url")
        public String url;

        @SerializedName("long_url")
        public String longUrl;

        @SerializedName("short_url")
        public String shortUrl;

        @SerializedName("deeplink_url")
        public String deeplinkUrl;

        @SerializedName("look")
        public String look;

        /**
         * fanli_rate is a Double and stays null if the key is missing.
         */
        @SerializedName("fanli_rate")
        public Double fanliRate;

        @SerializedName("shareUrl")
        public String shareUrl;

        @SerializedName("inviteAwardCount")
        public Integer inviteAwardCount;

        /**
         * A primitive boolean, so an absent key leaves false, whereas the Integer fields stay
         * null.
         */
        @SerializedName("everydayOrder")
        public boolean everydayOrder;
    }
}
