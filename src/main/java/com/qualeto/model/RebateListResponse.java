/*
 * Gson target with msg and a data array of rebate entries; it has no code field. Every entry
 * field, including isuse, is a string read as-is.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RebateListResponse {


    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public List<RebateItem> rebates;

    public static final class RebateItem {



        @SerializedName("rebate")
        public String rebate;

        @SerializedName("meet")
        public String meetAmount;

        @SerializedName("expiretime_text")
        public String expireTimeText;

        @SerializedName("isuse")
        public String isUsed;

    }
}
