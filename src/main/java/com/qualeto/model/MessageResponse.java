/*
 * Gson reads a status code and a data array of messages, each holding a type string and its
 * content text.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public List<MessageItem> items;

    public static final class MessageItem {
        @SerializedName("type")
        public String type;

        @SerializedName("content")
        public String content;
    }
}
