/*
 * Holds one image URL from the img key, and is Serializable so it can go through Java
 * serialization.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ImageItem implements Serializable {
    @SerializedName("img")
    public String imgUrl;
}
