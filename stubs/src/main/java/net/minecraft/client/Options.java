package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.ChatVisiblity;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's Options: the chat options with the game's defaults, the key mappings
 * registered for the controls screen, and the game's own chat keys (T and /).
 */
public final class Options {
    private final OptionInstance<ChatVisiblity> chatVisibility = new OptionInstance<>(ChatVisiblity.FULL);
    private final OptionInstance<Double> chatWidth = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatHeightFocused = new OptionInstance<>(1.0);
    private final OptionInstance<Double> chatHeightUnfocused = new OptionInstance<>(0.44366195797920227);
    private final OptionInstance<Double> chatScale = new OptionInstance<>(1.0);

    public final KeyMapping keyChat = new KeyMapping("key.chat", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_T, "key.categories.multiplayer");
    public final KeyMapping keyCommand = new KeyMapping("key.command", KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SLASH, "key.categories.multiplayer");
    /** Every mapping the controls screen lists and key presses reach. */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyChat, keyCommand));

    public OptionInstance<ChatVisiblity> chatVisibility() { return chatVisibility; }

    public OptionInstance<Double> chatWidth() { return chatWidth; }

    public OptionInstance<Double> chatHeightFocused() { return chatHeightFocused; }

    public OptionInstance<Double> chatHeightUnfocused() { return chatHeightUnfocused; }

    public OptionInstance<Double> chatScale() { return chatScale; }
}
