package com.quaneno.client.config;

/** Where the media/file action toolbar sits. */
public enum ToolbarPosition {
    /**
     * Gson stores the constant name in config.json; the label is display text only.
     */
    ABOVE_INPUT("Above input"),
    TOP_LEFT("Screen top"),
    HIDDEN("Hidden");

    public final String label;
    ToolbarPosition(String label) { this.label = label; }
}
