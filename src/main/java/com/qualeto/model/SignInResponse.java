/*
 * Gson target for sign-in status: code and msg plus data with the is_signs flag, a list of per-day
 * entries (type, golds) and a list of red packets.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SignInResponse {

    @SerializedName("code")
    public Integer code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public SignInData signIn;

    public static final class SignInData {

        @SerializedName("is_signs")
        public Boolean isSigns;

        @SerializedName("signList")
        public List<SignDay> signDays;

        @SerializedName("redPacketList")
        public List<RedPacket> redPackets;

        public static final class SignDay {
            @SerializedName("type")
            public Integer type;

            @SerializedName("golds")
            public Integer golds;
        }

        public static final class RedPacket {

            @SerializedName("id")
            public Integer id;

            /**
             * Reads the JSON key vlaue, so a key spelled value is ignored.
             */
            @SerializedName("vlaue")
            public Integer value;

            @SerializedName("meet")
            public Integer meet;

            @SerializedName("rebate")
            public Integer rebate;

            /**
             * The status stays a string, while the amounts are Integers.
             */
            @SerializedName("is_status")
            public String status;
        }
    }
}
