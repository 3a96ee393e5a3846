package com.belveto.videotoimagegrabber.model;

/**
 * Same fields as AppItem, but a separate type for AppConfig's dialog list. Unfilled fields read as
 * null.
 */
public class DialogAppItem {

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "app_name")
    private String appName;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "icon_url")
    private String iconUrl;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "app_package")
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
