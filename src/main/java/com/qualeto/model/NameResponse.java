/*
 * Maps a status code and a data array of items, each holding a name, a msg text and an image URL.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NameResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public List<NameItem> items;

    public static final class NameItem {
        @SerializedName("name")
        public String name;

        @SerializedName("msg")
        public String message;

        @SerializedName("img")
        public String imgUrl;
    }
}
