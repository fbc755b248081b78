/*
 * Reads a list reply whose data object wraps entries that each carry a title, an icon URL, tags, a
 * type and a link URL, all as strings.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public ListData data;

    public static final class ListData {
        @SerializedName("list")
        public List<ListEntry> list;

        public static final class ListEntry {
            @SerializedName("l_title")
            public String title;

            @SerializedName("l_icon")
            public String iconUrl;

            @SerializedName("tags")
            public String tags;

            @SerializedName("l_type")
            public String type;

            @SerializedName("l_link")
            public String linkUrl;
        }
    }
}
