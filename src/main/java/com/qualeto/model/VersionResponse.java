/*
 * Gson target for a version check: data maps newversion and downloadurl to newVersion and
 * downloadUrl, both strings.
 */
package com.qualeto.model;

import com.google.gson.annotations.SerializedName;

public class VersionResponse {
    @SerializedName("code")
    public Integer code;

    @SerializedName("data")
    public VersionInfo version;

    public static final class VersionInfo {

        @SerializedName("newversion")
        public String newVersion;

        @SerializedName("downloadurl")
        public String downloadUrl;
    }
}
