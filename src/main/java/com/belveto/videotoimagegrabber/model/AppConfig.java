/*
 * Gson model for the cross-promotion JSON response: the item_array and item_array_dialog arrays
 * map to lists of AppItem and DialogAppItem.
 */
package com.belveto.videotoimagegrabber.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfig {

    /**
     * A list stays null when its key is missing from the JSON, and the getters return the field
     * itself, so callers must handle null.
     */
    @Expose
    @SerializedName("item_array")
    private List<AppItem> itemArray = null;
    @Expose
    @SerializedName("item_array_dialog")
    private List<DialogAppItem> itemArrayDialog = null;

    public List<AppItem> getItemArray() {
        return itemArray;
    }

    public List<DialogAppItem> getItemArrayDialog() {
        return itemArrayDialog;
    }
}
