/*
 * Maps a banner reply onto plain fields with Gson: a status code plus one Banner2 object for each
 * element of the "data" array.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public List<Banner2> banners;

    public static final class Banner2 {
        /**
         * Must be a JSON array of strings. A single string under bg_color makes Gson fail to parse
         * the whole reply.
         */
        @SerializedName("bg_color")
        public List<String> bgColors;

        @SerializedName("pic")
        public String picUrl;

        @SerializedName("title")
        public String title;

        @SerializedName("tips")
        public String tips;

        @SerializedName("url")
        public String linkUrl;

        @SerializedName("tags")
        public String tags;
    }
}
