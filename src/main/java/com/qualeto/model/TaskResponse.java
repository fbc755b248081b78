/*
 * Gson target for a task list: code and msg plus a data object in which each task key fills its
 * own nested class. Most of those classes hold just isok and golds; TaskResult also carries name,
 * reach and finish. Every number is a boxed Integer, so a task key missing from the JSON leaves
 * its field null, and so does a missing number inside one.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

public class TaskResponse {

    @SerializedName("code")
    public Integer code;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public TaskData tasks;

    public static final class TaskData {

        /**
         * Keys and field names differ (bdphone fills phoneBind, tbsq fills tbAuth, and so on).
         * Renaming a field therefore leaves parsing unchanged, while editing a SerializedName
         * string changes which key is read.
         */
        @SerializedName("bdphone")
        public PhoneBindTask phoneBind;

        @SerializedName("tbsq")
        public TbAuthTask tbAuth;

        @SerializedName("ddsg")
        public DdTask ddTask;

        @SerializedName("sctx")
        public FirstWithdrawTask firstWithdraw;

        @SerializedName("daysign")
        public DaySignTask daySign;

        @SerializedName("llsp")
        public BrowseGoodsTask browseGoods;

        @SerializedName("mrsg")
        public DailyFirstBuyTask dailyFirstBuy;

        @SerializedName("spfx")
        public ShareTask shareTask;

        @SerializedName("tbbtss")
        public TaobaoTask taobaoTask;

        /**
         * result holds a TaskResult rather than one of the per-task classes; no task key shares
         * its type.
         */
        @SerializedName("result")
        public TaskResult result;
        //邀请好友
        @SerializedName("yqhy")
        public InviteTask inviteTask;


        public static final class TaskResult {

            @SerializedName("name")
            public String name;

            /**
             * isok is an Integer in every class here, not a boolean, and may be null.
             */
            @SerializedName("isok")
            public Integer isOk;

            /**
             * reach and finish are stored side by side, with no check relating them.
             */
            @SerializedName("reach")
            public Integer reach;

            @SerializedName("finish")
            public Integer finish;

            @SerializedName("golds")
            public Integer golds;
        }

        /**
         * The yqhy key's class. Its fields match TaobaoTask, DdTask and the other isok-and-golds
         * classes, yet each stays a distinct type.
         */
        public static final class InviteTask {

            @SerializedName("isok")
            public Integer isOk;

            @SerializedName("golds")
            public Integer golds;
        }

        public static final class TaobaoTask {

            @SerializedName("isok")
            public Integer isOk;

            @SerializedName("golds")
            public Integer golds;
        }

        /**
         * Share and browse-goods tasks also report finish.
         */
        public static final class ShareTask {

            @SerializedName("isok")
            public Integer isOk;

            @SerializedName("finish")
            public Integer finish;

            @SerializedName("golds")
            public Integer golds;
        }

        public static final class DailyFirstBuyTask {

            @SerializedName("isok")
            public Integer isOk;

            @SerializedName("golds")
            public Integer golds;
        }

        /**
         * Same fields as ShareTask but a separate type, bound to the key llsp.
         */
        public static final class BrowseGoodsTask {

            @SerializedName("isok")
            public Integer isOk;

            @SerializedName("finish")
            public Integer finish;

            @SerializedName("golds")
            public Integer golds;
        }

        /**
         * The day-sign task carries only isok, with no golds.
         */
        public static final class DaySignTask {

            @SerializedName("isok")
            public Integer isOk;
        }

        public static final class FirstWithdrawTask {

            @SerializedName("isok")
            public Integer isOk;

            @SerializedName("golds")
            public Integer golds;
        }

        public static final class DdTask {

            @SerializedName("isok")
            public Integer isOk;

            @SerializedName("golds")
            public Integer golds;
        }

        public static final class TbAuthTask {

            @SerializedName("isok")
            public Integer isOk;

            @SerializedName("golds")
            public Integer golds;
        }

        public static final class PhoneBindTask {

            @SerializedName("isok")
            public Integer isOk;

            @SerializedName("golds")
            public Integer golds;
        }
    }
}
