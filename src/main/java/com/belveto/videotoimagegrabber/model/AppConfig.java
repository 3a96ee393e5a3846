package com.belveto.videotoimagegrabber.model;

import java.util.List;

/**
 * Both lists start null and stay null unless filled, so check before iterating.
 */
public class AppConfig {

    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "item_array")
    private List<AppItem> itemArray = null;
    @com.google.a.a.a_2
    @com.google.a.a.c_2(a = "item_array_dialog")
    private List<DialogAppItem> itemArrayDialog = null;

    public List<AppItem> getItemArray() {
        return itemArray;
    }

    public List<DialogAppItem> getItemArrayDialog() {
        return itemArrayDialog;
    }
}
