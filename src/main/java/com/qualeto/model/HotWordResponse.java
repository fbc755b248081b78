/*
 * Gson target for a ranked word list: code plus data, an array of entries with title, words, tags,
 * label, trend, rank_num, j_type and to_url.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotWordResponse {

    @SerializedName("code")
    public Integer code;

    @SerializedName("data")
    public List<HotWord> words;

    public static final class HotWord {

        @SerializedName("title")
        public String title;

        @SerializedName("words")
        public String words;

        @SerializedName("tags")
        public String tags;

        @SerializedName("label")
        public String label;

        /**
         * trend is an Integer, while rank_num stays a string.
         */
        @SerializedName("trend")
        public Integer trend;

        @SerializedName("rank_num")
        public String rankNum;

        @SerializedName("j_type")
        public String jType;

        @SerializedName("to_url")
        public String toUrl;
    }
}
