/*
 * Gson reads a status code and a two-level category tree. Each category can hold its own list of
 * subcategories, which use the same cname, cid and cpic keys.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 商品分类API响应
 */
public class CategoryResponse implements Serializable {
    @SerializedName("code")
    public Integer statusCode;

    @SerializedName("data")
    public List<Category> categories;

    /**
     * Every nested type is Serializable as well. The whole reply, including the ArrayList
     * instances Gson builds for List fields, can therefore go through Java serialization.
     */
    public static final class Category implements Serializable {
        @SerializedName("cname")
        public String categoryName;

        /**
         * The id is a String here. Gson accepts both numeric and text cid values for it.
         */
        @SerializedName("cid")
        public String categoryId;

        @SerializedName("cpic")
        public String categoryPicUrl;

        /**
         * This stays null when subcategories is absent; an empty JSON array gives an empty list
         * instead.
         */
        @SerializedName("subcategories")
        public List<SubCategory> subCategories;

        public static final class SubCategory implements Serializable {
            @SerializedName("cname")
            public String categoryName;

            @SerializedName("cid")
            public String categoryId;

            @SerializedName("cpic")
            public String categoryPicUrl;
        }
    }
}
