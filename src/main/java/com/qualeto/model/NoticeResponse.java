/*
 * Reads a notice list: a status code and a data array of notices, each with title, content,
 * failure text and a creation time kept as a string.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoticeResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public List<NoticeItem> items;

    public static final class NoticeItem {
        @SerializedName("title")
        public String title;

        @SerializedName("content")
        public String content;

        @SerializedName("failure")
        public String failure;

        @SerializedName("createtime")
        public String createTime;
    }
}
