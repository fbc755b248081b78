/*
 * Gson target: code plus data, an array of objects whose kw key fills each item's keyword field.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class KeywordResponse {

    @SerializedName("code")
    public Integer code;

    @SerializedName("data")
    public List<KeywordItem> keywords;

    public static final class KeywordItem {
        @SerializedName("kw")
        public String keyword;
    }
}
