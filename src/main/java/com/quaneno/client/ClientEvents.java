/*
 * Client-side event handlers that swap the game's chat for this mod's own chat panel, input
 * handling and media attachments. Incoming messages pass a filter into CBChatManager, and outgoing
 * messages get emoji replacement and carry any staged media. While a ChatScreen is open, the
 * vanilla chat is hidden by stashing the visibility option before each render and restoring it
 * afterwards. Toolbar, emoji picker, hover tooltips, clicks, scrolling and keys are routed to the
 * mod's own components. A client tick drives keybinds, media sending, a delayed status line and
 * periodic history flushing, and logging in or out resets all media and chat state.
 */
package com.quaneno.client;

import com.quaneno.client.chat.CBChatManager;
import com.quaneno.client.chat.CBChatRenderer;
import com.quaneno.client.chat.ChatFilter;
import com.quaneno.client.config.CBConfig;
import com.quaneno.client.emoji.EmojiRegistry;
import com.quaneno.client.gui.CBSettingsScreen;
import com.quaneno.client.gui.ChatToolbar;
import com.quaneno.client.gui.EmojiPickerOverlay;
import com.quaneno.client.gui.FileChooser;
import com.quaneno.client.gui.GalleryScreen;
import com.quaneno.client.gui.ImagePreviewScreen;
import com.quaneno.client.gui.ThumbnailCache;
import com.quaneno.client.media.ClientMedia;
import com.quaneno.client.media.LoadedMedia;
import com.quaneno.client.media.MediaImporter;
import com.quaneno.client.media.MediaReceiver;
import com.quaneno.client.media.MediaSender;
import com.quaneno.client.storage.CBPaths;
import com.quaneno.client.storage.HistoryLog;
import com.quaneno.client.voice.VoicePlayer;
import com.quaneno.client.voice.VoiceRecorder;
import com.quaneno.client.voice.WavCodec;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.ChatVisiblity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientChatEvent;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.lwjgl.glfw.GLFW;

/**
 * Holds only static handlers and static state, so it is never instantiated and every handler
 * shares the same fields.
 */
public final class ClientEvents {

    private ClientEvents() {}

    /** Replaces the vanilla chat layer with our own renderer. */
    @SubscribeEvent
    public static void onRenderChatPanel(RenderGuiLayerEvent.Pre event) {
        // Only the vanilla chat layer is taken over; every other GUI layer renders normally.
        if (!VanillaGuiLayers.CHAT.equals(event.getName())) return;
        // Cancelling stops vanilla from drawing its chat, so only the custom renderer below draws
        // it.
        event.setCanceled(true);
        Minecraft mc = Minecraft.getInstance();
        // Tells the renderer whether the chat screen is open, so it can draw the open and closed
        // states differently.
        CBChatRenderer.render(event.getGuiGraphics(), mc.screen instanceof ChatScreen);
        CBChatRenderer.renderRecordingIndicator(event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void onChatReceived(ClientChatReceivedEvent event) {
        if (event instanceof ClientChatReceivedEvent.System system && system.isOverlay()) {
            return; // action bar traffic, not chat
        }
        // Messages the filter hides never reach the manager, so they are neither shown nor kept.
        if (ChatFilter.isHidden(event.getMessage())) return;
        CBChatManager.addComponent(event.getMessage(), event.getSender());
    }

    @SubscribeEvent
    public static void onChatSend(ClientChatEvent event) {
        CBConfig cfg = CBConfig.get();
        String message = event.getMessage();
        // Only a leading slash marks a command; commands skip emoji replacement and never carry
        // attachments.
        boolean command = message.startsWith("/");
        // A command goes without the staged media, so the closing handler must not send it either.
        if (command) enterWithAttachments = false;

        // Both config flags must be on, and commands are left untouched so their arguments go out
        // exactly as typed.
        if (cfg.emojiEnabled && cfg.emojiAutoReplaceAscii && !command) {
            message = EmojiRegistry.replaceAscii(message);
        }

        // Staged attachments are sent together with the message instead of the plain chat line.
        if (MediaImporter.hasStaged() && !command) {
            Minecraft mc = Minecraft.getInstance();
            // Non-empty text goes into the recent-message list; a send that is only attachments
            // adds nothing.
            if (!message.isEmpty()) mc.gui.getChat().addRecentChat(message);
            // Clears the Enter flag so the closing handler does not send the same media a second
            // time.
            enterWithAttachments = false;
            MediaImporter.sendStaged(message);
            event.setCanceled(true);
            return;
        }

        // The event's message is only replaced when emoji replacement actually changed it.
        if (!message.equals(event.getMessage())) {
            event.setMessage(message);
        }
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Restore the stashed chat visibility if the chat screen is gone without it being restored.
        if (stashedChatVisibility != null && !(Minecraft.getInstance().screen instanceof ChatScreen)) {
            restoreChatVisibility();
        }

        MediaSender.tick();
        handleKeybinds();
        tickStatusAnnouncement();

        // lastHistoryFlushMs starts at zero, so the first tick flushes at once; after that a flush
        // happens at most once every ten seconds.
        long now = System.currentTimeMillis();
        if (now - lastHistoryFlushMs > 10_000) {
            lastHistoryFlushMs = now;
            HistoryLog.flush();
        }
    }

    /**
     * Each while loop drains every queued press of its key, so two presses within one tick act
     * twice.
     */
    private static void handleKeybinds() {
        Minecraft mc = Minecraft.getInstance();
        CBConfig cfg = CBConfig.get();

        handleVoiceKey(cfg);

        while (CBKeybinds.EMOJI_PICKER.consumeClick()) {
            // The chat screen is opened first so the picker has a screen to draw on, and toggling
            // an open picker closes it.
            if (!(mc.screen instanceof ChatScreen)) mc.setScreen(new ChatScreen(""));
            EmojiPickerOverlay.toggle();
        }
        while (CBKeybinds.ATTACH_FILE.consumeClick()) {
            // The chooser runs asynchronously, so the chat screen opens without waiting for a file
            // to be chosen.
            FileChooser.openAsync();
            if (!(mc.screen instanceof ChatScreen)) mc.setScreen(new ChatScreen(""));
        }
        while (CBKeybinds.PASTE_MEDIA.consumeClick()) {
            // The chat opens only when something was actually pasted, so an empty or unusable
            // clipboard leaves the current screen alone.
            if (MediaImporter.pasteFromClipboard() && !(mc.screen instanceof ChatScreen)) {
                mc.setScreen(new ChatScreen(""));
            }
        }
        while (CBKeybinds.OPEN_GALLERY.consumeClick()) {
            // The current screen is passed as parent, presumably so closing the new screen can
            // return to it.
            mc.setScreen(new GalleryScreen(mc.screen));
        }
        while (CBKeybinds.OPEN_SETTINGS.consumeClick()) {
            mc.setScreen(new CBSettingsScreen(mc.screen));
        }
        while (CBKeybinds.OPEN_FOLDER.consumeClick()) {
            Util.getPlatform().openFile(CBPaths.root().toFile());
        }
        while (CBKeybinds.TOGGLE_ANIMATIONS.consumeClick()) {
            // Each press flips the flag, saves the config and reports the new state in chat.
            cfg.animationsEnabled = !cfg.animationsEnabled;
            cfg.save();
            notice("Chat animations " + (cfg.animationsEnabled ? "on" : "off"));
        }
        while (CBKeybinds.CYCLE_ANIMATION.consumeClick()) {
            // Moves to the next style in the style's own order and saves the choice.
            cfg.animationStyle = cfg.animationStyle.next();
            cfg.save();
            notice("Animation style: " + cfg.animationStyle.label());
        }
        // Keyboard scrolling uses one step per press, positive for up and negative for down, the
        // same values mouse-wheel scrolling feeds in.
        while (CBKeybinds.SCROLL_UP.consumeClick()) {
            CBChatManager.scroll(1.0);
        }
        while (CBKeybinds.SCROLL_DOWN.consumeClick()) {
            CBChatManager.scroll(-1.0);
        }
    }

    /**
     * The key state from the previous tick; comparing against it means a recording starts only on
     * press and stops only on release.
     */
    private static boolean voiceKeyWasDown;

    private static void handleVoiceKey(CBConfig cfg) {
        boolean down = CBKeybinds.VOICE_MESSAGE.isDown();
        if (down == voiceKeyWasDown) return;
        // The state is stored before the config check, so flipping a setting while the key is held
        // cannot cause a spurious start or stop.
        voiceKeyWasDown = down;
        if (!cfg.voiceEnabled || !cfg.mediaEnabled) return;

        if (down) {
            if (!VoiceRecorder.start()) {
                notice("Could not start recording: " + VoiceRecorder.lastError());
            }
        } else {
            byte[] wav = VoiceRecorder.stop();
            if (wav == null) {
                notice("Voice message too short - hold the key while you speak.");
                return;
            }
            WavCodec.Pcm pcm = WavCodec.parse(wav);
            // If the WAV cannot be parsed, the clip is still staged, but with a duration of zero.
            int durationMs = pcm != null ? pcm.durationMs() : 0;
            MediaImporter.stageVoice(wav, durationMs);

            Minecraft mc = Minecraft.getInstance();
            // Opens the chat so the staged voice clip can be sent with Enter or a typed message.
            if (!(mc.screen instanceof ChatScreen)) {
                mc.setScreen(new ChatScreen(""));
            }
        }
    }

    /**
     * Local feedback is added to the custom chat only, in gray with the mod prefix, and is never
     * sent to the server.
     */
    private static void notice(String text) {
        CBChatManager.addSystemLine(
                Component.literal("[Chat Better] " + text).withStyle(ChatFormatting.GRAY));
    }

    // ------------------------------------------------------------------
    // ChatScreen integration: hide vanilla, draw ours, own the input box
    // ------------------------------------------------------------------

    private static ChatVisiblity stashedChatVisibility;
    private static long lastHistoryFlushMs;

    /**
     * Hides the vanilla chat while the chat screen renders by stashing the visibility
     * option; it is restored after the screen has rendered.
     */
    @SubscribeEvent
    public static void onScreenRenderPre(ScreenEvent.Render.Pre event) {
        // The option is stashed only once per render and only when chat is not already hidden. A
        // player who hid chat has nothing stashed, so nothing is restored later.
        if (!(event.getScreen() instanceof ChatScreen)) return;
        OptionInstance<ChatVisiblity> option = Minecraft.getInstance().options.chatVisibility();
        if (stashedChatVisibility == null && option.get() != ChatVisiblity.HIDDEN) {
            stashedChatVisibility = option.get();
            option.set(ChatVisiblity.HIDDEN);
        }
    }

    /**
     * Null means nothing is stashed, so calling this repeatedly from render, tick and close is
     * harmless.
     */
    private static void restoreChatVisibility() {
        if (stashedChatVisibility != null) {
            Minecraft.getInstance().options.chatVisibility().set(stashedChatVisibility);
            stashedChatVisibility = null;
        }
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof ChatScreen)) return;
        // Restoring right after the screen renders keeps HIDDEN in effect only during that render;
        // everything else sees the player's real setting.
        restoreChatVisibility();

        Screen screen = event.getScreen();
        int mouseX = event.getMouseX();
        int mouseY = event.getMouseY();

        ChatToolbar.render(event.getGuiGraphics(), screen, mouseX, mouseY);
        EmojiPickerOverlay.render(event.getGuiGraphics(), screen, mouseX, mouseY);

        // Hover tooltips are skipped while the picker is open so they cannot draw over it.
        if (!EmojiPickerOverlay.isVisible()) {
            renderHoverTooltip(event, screen, mouseX, mouseY);
        }
    }

    private static void renderHoverTooltip(ScreenEvent.Render.Post event, Screen screen, int mouseX, int mouseY) {
        // Only SHOW_TEXT hover events are drawn; any other hover action yields no text and no
        // tooltip.
        Style style = CBChatRenderer.styleAt(mouseX, mouseY);
        if (style == null || style.getHoverEvent() == null) return;
        Component text = style.getHoverEvent().getValue(HoverEvent.Action.SHOW_TEXT);
        if (text == null) return;

        Minecraft mc = Minecraft.getInstance();
        List<FormattedCharSequence> lines =
                mc.font.split(text, Math.max(200, screen.width / 2));
        event.getGuiGraphics().renderTooltip(mc.font, lines, mouseX, mouseY);
    }

    @SubscribeEvent
    public static void onScreenClick(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof ChatScreen)) return;
        Screen screen = event.getScreen();
        double mouseX = event.getMouseX();
        double mouseY = event.getMouseY();

        // The picker gets the click first, then the toolbar, then media, then text components; any
        // consumer cancels the event so vanilla never sees that click.
        if (EmojiPickerOverlay.mouseClicked(screen, mouseX, mouseY, event.getButton())) {
            event.setCanceled(true);
            return;
        }
        if (ChatToolbar.mouseClicked(screen, mouseX, mouseY, event.getButton())) {
            event.setCanceled(true);
            return;
        }
        // Only left clicks open media or components; other buttons fall through to vanilla once
        // the overlays have declined them.
        if (event.getButton() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return;

        // Media opens in our preview before any component click is handled.
        LoadedMedia media = CBChatRenderer.mediaAt(mouseX, mouseY);
        if (media != null) {
            openMedia(screen, media);
            event.setCanceled(true);
            return;
        }

        Style style = CBChatRenderer.styleAt(mouseX, mouseY);
        // The event is cancelled only when the screen reports it handled the click event.
        if (style != null && style.getClickEvent() != null
                && screen.handleComponentClicked(style)) {
            event.setCanceled(true);
        }
    }

    private static void openMedia(Screen parent, LoadedMedia media) {
        Minecraft mc = Minecraft.getInstance();
        // Images and GIFs open in the preview, and voice toggles playback. Any other type opens in
        // the system player, but only when saved locally and the config allows it; otherwise the
        // same notice appears even if the file exists.
        switch (media.header.type) {
            case IMAGE, GIF -> mc.setScreen(new ImagePreviewScreen(parent, media));
            case VOICE -> VoicePlayer.toggle(media);
            default -> {
                if (media.file != null && CBConfig.get().allowExternalVideoPlayback) {
                    Util.getPlatform().openFile(media.file.toFile());
                } else {
                    notice("That attachment is not saved locally.");
                }
            }
        }
    }

    @SubscribeEvent
    public static void onScreenScroll(ScreenEvent.MouseScrolled.Pre event) {
        if (!(event.getScreen() instanceof ChatScreen)) return;
        double delta = event.getScrollDeltaY();
        // Scrolling over the open picker scrolls the picker; anywhere else it scrolls the chat.
        // Either way the event is cancelled, so vanilla chat scrolling never runs.
        if (EmojiPickerOverlay.mouseScrolled(event.getMouseX(), event.getMouseY(), delta)) {
            event.setCanceled(true);
            return;
        }
        CBChatManager.scroll(delta);
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onScreenKey(ScreenEvent.KeyPressed.Pre event) {
        if (!(event.getScreen() instanceof ChatScreen)) return;
        int key = event.getKeyCode();

        // Escape clears the Enter flag, so closing via Escape leaves staged media unsent. With the
        // picker open, Escape only hides the picker and keeps the chat screen open.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            enterWithAttachments = false;
            if (EmojiPickerOverlay.isVisible()) {
                EmojiPickerOverlay.hide();
                event.setCanceled(true);
                return;
            }
        }

        // Enter goes through to the vanilla box untouched; staged media is sent when the
        // screen closes after this submission (see onScreenClosing).
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)
                && MediaImporter.hasStaged()) {
            enterWithAttachments = true;
        }

        boolean ctrl = Screen.hasControlDown();
        // A successful media paste cancels the key so no text is pasted as well; if nothing was
        // pasted, vanilla's Ctrl+V handles the text.
        if (ctrl && key == GLFW.GLFW_KEY_V && MediaImporter.pasteFromClipboard()) {
            event.setCanceled(true);
        }
    }

    /** Set when Enter is pressed with staged media; the media is sent once the chat screen closes. */
    private static boolean enterWithAttachments;

    @SubscribeEvent
    public static void onScreenClosing(ScreenEvent.Closing event) {
        if (!(event.getScreen() instanceof ChatScreen)) return;
        // Restoring here, not only on the next tick, avoids a frame where vanilla chat stays
        // hidden after the screen closes.
        restoreChatVisibility();
        EmojiPickerOverlay.hide();
        // Closed chat shows the newest lines again, as the game's own chat does.
        CBChatManager.resetScroll();
        // The flag is set only when onChatSend did not already send the media, for example when
        // the typed line was a command or the message never reached that handler. The staged media
        // then goes out with empty text.
        if (enterWithAttachments) {
            enterWithAttachments = false;
            if (MediaImporter.hasStaged()) {
                MediaImporter.sendStaged("");
            }
        }
    }

    // ------------------------------------------------------------------

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logging out clears every cache and queue so nothing from one server carries over to the
        // next.
        resetAll();
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // The reset runs on login too, which covers a disconnect that skipped the logout event.
        resetAll();
        // Deferred: the status line is announced about a second later from the tick handler.
        announceStatusSoon = true;
    }

    /**
     * announceStatusSoon marks a pending login, and announceAtMs holds the target time, with zero
     * meaning nothing is pending.
     */
    private static boolean announceStatusSoon;
    private static long announceAtMs;

    /**
     * The announcement takes two stages. A login at t with the next tick at t+50 sets the target
     * to t+1050. The first tick at or past that clears the target and announces once, checking the
     * config and the offline state only at that moment.
     */
    private static void tickStatusAnnouncement() {
        if (announceStatusSoon) {
            announceStatusSoon = false;
            announceAtMs = System.currentTimeMillis() + 1000;
            return;
        }
        if (announceAtMs == 0 || System.currentTimeMillis() < announceAtMs) return;
        announceAtMs = 0;
        if (!CBConfig.get().announceServerStatus) return;
        if (CBStatus.state() == CBStatus.State.OFFLINE) return;
        CBChatManager.addSystemLine(Component.literal("[Chat Better] ").withStyle(ChatFormatting.AQUA)
                .append(CBStatus.describe()));
    }

    /**
     * Stops playback and cancels any recording in progress, then flushes the history log so lines
     * written before the reset are saved.
     */
    private static void resetAll() {
        CBChatManager.clear();
        CBChatRenderer.reset();
        ClientMedia.clear();
        MediaReceiver.clear();
        MediaSender.clear();
        MediaImporter.clearStaged();
        ThumbnailCache.clear();
        VoicePlayer.stop();
        VoiceRecorder.cancel();
        HistoryLog.flush();
    }
}
