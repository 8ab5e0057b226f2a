/*
 * Declares the client's key mappings under one controls category and registers them with NeoForge.
 * Each mapping is built once when the class loads, and register hands all of them to the
 * RegisterKeyMappingsEvent so they appear in the Controls screen. IN_GAME mappings only act while
 * no screen is open, while UNIVERSAL ones also act inside screens such as chat.
 */
package com.quaneno.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

public final class CBKeybinds {

    /**
     * Translation key for the category heading that every mapping below is grouped under in the
     * Controls screen.
     */
    public static final String CATEGORY = "key.categories.quaneno";

    /**
     * IN_GAME keeps the default V from firing while the player types a "v" into chat.
     */
    public static final KeyMapping VOICE_MESSAGE = new KeyMapping("key.quaneno.voice_message",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_V, CATEGORY);

    /**
     * UNIVERSAL lets B act while a screen is open, so the picker can be opened from the chat box.
     */
    public static final KeyMapping EMOJI_PICKER = new KeyMapping("key.quaneno.emoji_picker",
            KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, InputConstants.KEY_B, CATEGORY);

    public static final KeyMapping ATTACH_FILE = new KeyMapping("key.quaneno.attach_file",
            KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, InputConstants.KEY_N, CATEGORY);

    /**
     * UNKNOWN.getValue() leaves this mapping unbound until the player picks a key.
     */
    public static final KeyMapping PASTE_MEDIA = new KeyMapping("key.quaneno.paste_media",
            KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);

    public static final KeyMapping OPEN_GALLERY = new KeyMapping("key.quaneno.open_gallery",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.KEY_G, CATEGORY);

    public static final KeyMapping OPEN_SETTINGS = new KeyMapping("key.quaneno.open_settings",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);

    /** There is no default; bind it if you want it. */
    public static final KeyMapping OPEN_FOLDER = new KeyMapping("key.quaneno.open_folder",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);

    /** No default key. */
    public static final KeyMapping TOGGLE_ANIMATIONS = new KeyMapping("key.quaneno.toggle_animations",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);

    /** No default key. */
    public static final KeyMapping CYCLE_ANIMATION = new KeyMapping("key.quaneno.cycle_animation",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);

    /**
     * UNIVERSAL like the picker, so scrolling also works with a screen open; it starts unbound.
     */
    public static final KeyMapping SCROLL_UP = new KeyMapping("key.quaneno.scroll_up",
            KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);

    public static final KeyMapping SCROLL_DOWN = new KeyMapping("key.quaneno.scroll_down",
            KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);

    private CBKeybinds() {}

    /**
     * This must receive the mod-bus key mapping event. A mapping left out of this list never
     * appears in the Controls screen.
     */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(VOICE_MESSAGE);
        event.register(EMOJI_PICKER);
        event.register(ATTACH_FILE);
        event.register(PASTE_MEDIA);
        event.register(OPEN_GALLERY);
        event.register(OPEN_SETTINGS);
        event.register(OPEN_FOLDER);
        event.register(TOGGLE_ANIMATIONS);
        event.register(CYCLE_ANIMATION);
        event.register(SCROLL_UP);
        event.register(SCROLL_DOWN);
    }
}
