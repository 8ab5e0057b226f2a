package com.quaneno.client.anim;

/** How a new chat message enters. The renderer switches on these; Gson stores the constant name. */
public enum AnimStyle {
    NONE("None"),
    FADE("Fade"),
    SLIDE_LEFT("Slide left"),
    SLIDE_RIGHT("Slide right"),
    SLIDE_UP("Slide up"),
    POP("Pop"),
    BOUNCE("Bounce"),
    UNFOLD("Unfold"),
    TYPEWRITER("Typewriter");

    private final String label;

    AnimStyle(String label) { this.label = label; }

    /** Display text for the settings screen and notices. */
    public String label() { return label; }

    /** The style after this one, wrapping from the last back to NONE (the cycle key). */
    public AnimStyle next() {
        AnimStyle[] all = values();
        return all[(ordinal() + 1) % all.length];
    }
}
