/*
 * Gson model for one entry of item_array_dialog, with the same three JSON keys as AppItem
 * (app_name, icon_url, app_package). A field is null when its key is missing, and it is read only
 * through its getter.
 */
package com.belveto.videotoimagegrabber.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DialogAppItem {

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
