/*
 * Groups goods text by day: a status code and message, then a list of days, each holding goods
 * entries with an item value and docs text.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DocsResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public List<DocsDay> days;

    public static final class DocsDay {
        @SerializedName("day")
        public String day;

        @SerializedName("goods")
        public List<DocsGoods> goods;

        public static final class DocsGoods {
            @SerializedName("item")
            public String item;

            @SerializedName("docs_text")
            public String docsText;

            /**
             * A primitive, so an absent isSelect gives false.
             */
            @SerializedName("isSelect")
            public boolean selected;
        }
    }
}
