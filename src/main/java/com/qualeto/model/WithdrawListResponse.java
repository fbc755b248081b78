/*
 * Gson target with msg and a data array of withdrawal records; there is no code field.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WithdrawListResponse {

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public List<WithdrawRecord> records;

    public static final class WithdrawRecord {


        @SerializedName("cash_money")
        public String cashMoney;

        /**
         * Reads the key auth_commont into authComment.
         */
        @SerializedName("auth_commont")
        public String authComment;

        @SerializedName("createtime")
        public String createTime;

        @SerializedName("msg_record")
        public String msgRecord;

        /**
         * cash_status is an Integer, while cash_money stays a string.
         */
        @SerializedName("cash_status")
        public Integer cashStatus;
    }
}
