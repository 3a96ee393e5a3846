package com.belveto.videotoimagegrabber.model;

/**
 * One entry of AppConfig's item list. Any field never filled reads as null.
 */
public class AppItem {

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
