package net.minecraft.network.chat;

import java.util.Objects;

/** Stand-in for Minecraft's ClickEvent: what clicking a piece of chat text does (value equality). */
public final class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action getAction() { return action; }

    public String getValue() { return value; }

    @Override public boolean equals(Object o) {
        return o instanceof ClickEvent c && c.action == action && Objects.equals(c.value, value);
    }

    @Override public int hashCode() { return Objects.hash(action, value); }

    /**
     * Unlike the game's ClickEvent, this stub has no CHANGE_PAGE action.
     */
    public enum Action { OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, COPY_TO_CLIPBOARD }
}
