/*
 * Gson model for one entry of item_array: an app's display name, icon URL and package, each filled
 * from its snake_case JSON key and null when that key is absent.
 */
package com.belveto.videotoimagegrabber.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppItem {

    @Expose
    @SerializedName("app_name")
    private String appName;
    @Expose
    @SerializedName("icon_url")
    private String iconUrl;
    @Expose
    @SerializedName("app_package")
    private String appPackage;

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
