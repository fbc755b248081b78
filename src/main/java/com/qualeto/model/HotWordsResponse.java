/*
 * Reads a status code and a data object whose single hotWords array lists search words as strings.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotWordsResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public HotWords data;

    public static final class HotWords {
        @SerializedName("hotWords")
        public List<String> hotWords;
    }
}
