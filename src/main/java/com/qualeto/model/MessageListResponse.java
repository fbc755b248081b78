/*
 * Gson target for a message list. Both classes implement Serializable, so the response can go
 * wherever a Serializable is required. Each item keeps its content, image URL and create time as
 * strings.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MessageListResponse implements Serializable{

    @SerializedName("code")
    public Integer code;

    @SerializedName("data")
    public List<MessageItem> messages;

    public static final class MessageItem implements Serializable {

        @SerializedName("match_content")
        public String matchContent;

        @SerializedName("str_content")
        public String strContent;

        @SerializedName("image_url")
        public String imageUrl;

        @SerializedName("createtime")
        public String createTime;
    }
}
