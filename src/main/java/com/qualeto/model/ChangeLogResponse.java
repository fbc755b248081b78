/*
 * Holds a log of golds changes: a message, then one entry per change with its explanation, amount,
 * change text and creation time.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChangeLogResponse {
    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public List<GoldsChange> changes;

    public static final class GoldsChange {
        @SerializedName("explain")
        public String explain;

        /**
         * Boxed, so a missing golds value stays null rather than becoming 0.
         */
        @SerializedName("golds")
        public Integer golds;

        @SerializedName("change")
        public String change;

        @SerializedName("createtime_text")
        public String createTime;
    }
}
