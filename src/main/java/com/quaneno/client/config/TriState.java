package com.quaneno.client.config;

/** An on/off setting with an AUTO that defers to another installed mod. */
public enum TriState {
    /**
     * On only when no other mod does the same job. Gson stores the constant name in config.json;
     * the label is display text only.
     */
    AUTO("Auto"),
    ON("On"),
    OFF("Off");

    public final String label;

    TriState(String label) { this.label = label; }

    /** Whether the feature is on, given whether another mod that does the same job is installed. */
    public boolean resolve(boolean otherModInstalled) {
        return this == ON || (this == AUTO && !otherModInstalled);
    }
}
