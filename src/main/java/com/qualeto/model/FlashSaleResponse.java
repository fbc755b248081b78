/*
 * Carries the home page sections. One data object holds the xsqg section, the pphh, zsz and jhs
 * item lists, and a link string for each of the four. Every type here is Serializable, so the
 * whole reply can go through Java serialization.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FlashSaleResponse implements Serializable {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public HomeSections data;

    public static final class HomeSections implements Serializable {
        @SerializedName("xsqg")
        public XsqgSection xsqgSection;

        @SerializedName("pphh")
        public List<PphhItem> pphhItems;

        @SerializedName("zsz")
        public List<ZszItem> zszItems;

        @SerializedName("jhs")
        public List<JhsItem> jhsItems;

        /**
         * The four link keys sit beside the sections as plain strings, and each is null when its
         * key is absent.
         */
        @SerializedName("jhs_link")
        public String jhsLink;

        @SerializedName("xsqg_link")
        public String xsqgLink;

        @SerializedName("pphh_link")
        public String pphhLink;

        @SerializedName("zsz_link")
        public String zszLink;

        public static final class XsqgSection implements Serializable {
            @SerializedName("roundsList")
            public List<XsqgRound> rounds;

            /**
             * The JSON value must be an array of arrays, where each inner list is one group of
             * goods. A flat array here makes Gson fail.
             */
            @SerializedName("goodsList")
            public List<List<XsqgGoods>> goods;

            public static final class XsqgRound implements Serializable {
                @SerializedName("xsqgTime")
                public String xsqgTime;

                /**
                 * Boxed, so a missing status stays null; unboxing it into an int throws.
                 */
                @SerializedName("status")
                public Integer status;
            }

            public static final class XsqgGoods implements Serializable {
                @SerializedName("mainPic")
                public String mainPicUrl;

                @SerializedName("title")
                public String title;

                @SerializedName("actualPrice")
                public Double actualPrice;
            }
        }

        /**
         * PphhItem and JhsItem read the itempic key while ZszItem reads mainPic, so the image key
         * depends on the section.
         */
        public static final class PphhItem implements Serializable {
            @SerializedName("itempic")
            public String itemPicUrl;
        }

        public static final class JhsItem implements Serializable {
            @SerializedName("itempic")
            public String itemPicUrl;
        }

        public static final class ZszItem implements Serializable {
            @SerializedName("mainPic")
            public String mainPicUrl;
        }
    }
}
