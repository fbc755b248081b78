/*
 * Maps a withdraw summary: a msg text and a data object with the total earnings, withdraw deposit
 * and ruzhang amounts, all kept as strings.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

public class WithdrawResponse {
    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public WithdrawSummary data;

    public static final class WithdrawSummary {
        @SerializedName("total_earnings")
        public String totalEarnings;

        @SerializedName("withdraw_deposit")
        public String withdrawDeposit;

        @SerializedName("ruzhang")
        public String enterDeposit;
    }
}
