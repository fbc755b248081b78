/*
 * Summarizes three record kinds: golds, withdraw and redbag. Each record pairs a count with a
 * single content object, not a list, that holds text and a creation time kept as a string. The
 * withdraw content also has a failure field. The kinds share key names but have separate classes,
 * so a JSON change for one kind touches only its class.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

public class GoldsResponse {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public GoldsData data;

    public static final class GoldsData {
        @SerializedName("golds")
        public GoldsRecord golds;

        @SerializedName("withdraw")
        public WithdrawRecord withdraw;

        @SerializedName("redbag")
        public RedbagRecord redbag;

        public static final class RedbagRecord {
            /**
             * Boxed, so a missing count stays null, and unboxing it into an int then throws a
             * NullPointerException.
             */
            @SerializedName("count")
            public Integer count;

            @SerializedName("content")
            public RedbagContent content;

            public static final class RedbagContent {
                @SerializedName("content")
                public String content;

                @SerializedName("createtime")
                public String createTime;
            }
        }

        public static final class WithdrawRecord {
            @SerializedName("count")
            public Integer count;

            @SerializedName("content")
            public WithdrawContent content;

            public static final class WithdrawContent {
                @SerializedName("content")
                public String content;

                /**
                 * Read as text. Gson also accepts a numeric JSON value for this String field.
                 */
                @SerializedName("failure")
                public String failure;

                @SerializedName("createtime")
                public String createTime;
            }
        }

        public static final class GoldsRecord {
            @SerializedName("count")
            public Integer count;

            @SerializedName("content")
            public GoldsRecordDetail content;

            public static final class GoldsRecordDetail {
                @SerializedName("content")
                public String content;

                @SerializedName("createtime")
                public String createTime;
            }
        }
    }
}
