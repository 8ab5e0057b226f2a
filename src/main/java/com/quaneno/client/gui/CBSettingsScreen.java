package com.quaneno.client.gui;

import com.quaneno.client.CBStatus;
import com.quaneno.client.anim.AnimStyle;
import com.quaneno.client.chat.CBChatManager;
import com.quaneno.client.config.CBConfig;
import com.quaneno.client.config.SizePreset;
import com.quaneno.client.config.SpeedPreset;
import com.quaneno.client.config.ToolbarPosition;
import com.quaneno.client.config.TriState;
import com.quaneno.client.emoji.EmojiRegistry;
import com.quaneno.client.storage.CBPaths;
import com.quaneno.client.voice.VoiceRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.IntConsumer;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.widget.ExtendedSlider;

/**
 * One settings screen covering the whole mod: tabs across the top, two columns
 * of rows per tab, live status at the top and a single Done button.
 */
public class CBSettingsScreen extends Screen {

	private static final int COLUMN_WIDTH = 158;
	private static final int ROW_HEIGHT = 22;
	private static final int FIRST_ROW_Y = 66;

	private final Screen parent;
	private final CBConfig cfg = CBConfig.get();

	/** Which tab is showing. */
	private enum Tab {
		CHAT("Chat"), ATTACHMENTS("Attachments"), VOICE("Voice"), EMOJI("Emoji");

		final String label;

		Tab(String label) {
			this.label = label;
		}
	}

	private Tab tab = Tab.CHAT;

	/** Sliders write back when the screen closes rather than on every drag tick. */
	private final List<Runnable> applyOnClose = new ArrayList<>();

	/**
	 * Taken at open, since a tab switch may write the emoji size back before close; textures are
	 * invalidated only when the size actually differs after clamping.
	 */
	private final int previousEmojiSize = cfg.emojiSizePx;

	public CBSettingsScreen(Screen parent) {
		super(Component.literal("Chat Better"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// init runs again on every tab switch and resize, so row restarts at the top. The previous
		// sliders write back first, so a value moved before the switch is kept.
		for (Runnable apply : applyOnClose) apply.run();
		applyOnClose.clear();
		row = 0;

		int tabX = 8;
		// Each tab button is its label width plus 14 px, with 4 px gaps.
		for (Tab value : Tab.values()) {
			int w = font.width(value.label) + 14;
			addRenderableWidget(Button.builder(Component.literal(value.label), b -> {
						tab = value;
						rebuildWidgets();
					})
					.bounds(tabX, 38, w, 18).build());
			tabX += w + 4;
		}

		switch (tab) {
			case CHAT -> buildChat();
			case ATTACHMENTS -> buildAttachments();
			case VOICE -> buildVoice();
			case EMOJI -> buildEmoji();
			default -> {
			}
		}

		// Footer.
		addRenderableWidget(Button.builder(Component.literal("Open Chat Better folder"), b ->
						Util.getPlatform().openFile(CBPaths.root().toFile()))
				.bounds(8, height - 28, 160, 20).build());
		addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
				.bounds(width - 108, height - 28, 100, 20).build());
	}

	/**
	 * Count of widgets placed on the current tab. Even counts go to the left column and odd ones
	 * to the right, and each pair shares a line. E.g. row 5 is column 1 at y = 66 + 2 × 22 = 110.
	 */
	private int row;

	private int colX(int column) {
		// colX(0) = 10, colX(1) = 178.
		return 10 + column * (COLUMN_WIDTH + 10);
	}

	private int rowY() {
		return FIRST_ROW_Y + (row / 2) * ROW_HEIGHT;
	}

	/**
	 * Helpers must read colX(row % 2) and rowY() before calling this, since it moves row on.
	 */
	private void place(AbstractWidget widget) {
		addRenderableWidget(widget);
		row++;
	}

	/**
	 * Toggles and choices write to cfg as soon as they change; only saving waits for close.
	 */
	private void toggle(String label, boolean initial, Consumer<Boolean> setter) {
		place(CycleButton.onOffBuilder(initial)
				.create(colX(row % 2), rowY(), COLUMN_WIDTH, 18,
						Component.literal(label), (button, value) -> setter.accept(value)));
	}

	private <T> void choice(String label, T initial, T[] values,
							Function<T, String> naming, Consumer<T> setter) {
		place(CycleButton.<T>builder(v -> Component.literal(naming.apply(v))).withValues(values)
				.withInitialValue(initial)
				.create(colX(row % 2), rowY(), COLUMN_WIDTH, 18,
						Component.literal(label), (b, value) -> setter.accept(value)));
	}

	private void slider(String label, String suffix, int min, int max, int value, int step,
						IntConsumer setter) {
		ExtendedSlider s = new ExtendedSlider(colX(row % 2), rowY(), COLUMN_WIDTH, 18,
				Component.literal(label + ": "), Component.literal(suffix),
				min, max, value, step, 0, true);
		place(s);
		// The slider's value is read when the screen closes, not now, and only once it was moved.
		int shown = s.getValueInt();
		applyOnClose.add(() -> {
			if (s.getValueInt() != shown) setter.accept(s.getValueInt());
		});
	}

	private void buildChat() {
		toggle("Animations", cfg.animationsEnabled, v -> cfg.animationsEnabled = v);
		choice("Style", cfg.animationStyle, AnimStyle.values(), AnimStyle::label,
				v -> cfg.animationStyle = v);
		choice("Speed", SpeedPreset.closestTo(cfg), SpeedPreset.values(), p -> p.label,
				p -> p.applyTo(cfg));

		toggle("Message background", cfg.drawMessageBackground, v -> cfg.drawMessageBackground = v);
		// Opacity is stored as 0 to 255 and shown as a percent. Integer division makes the round
		// trip lossy (128 shows as 50 and writes back as 127), so only a moved slider writes back.
		slider("Background", "%", 0, 100, cfg.backgroundOpacity * 100 / 255, 5,
				v -> cfg.backgroundOpacity = v * 255 / 100);
		toggle("Rounded corners", cfg.roundedCorners, v -> cfg.roundedCorners = v);
		toggle("Timestamps", cfg.showTimestamps, v -> cfg.showTimestamps = v);
		toggle("Accent bar", cfg.accentBar, v -> cfg.accentBar = v);
		toggle("Fade old messages", cfg.fadeOldMessages, v -> cfg.fadeOldMessages = v);
		toggle("Highlight mentions", cfg.highlightMentions, v -> cfg.highlightMentions = v);
		toggle("Mention sound", cfg.playSoundOnMention, v -> cfg.playSoundOnMention = v);
		choice("Player heads", cfg.showPlayerHeads, TriState.values(), t -> t.label,
				t -> cfg.showPlayerHeads = t);
		toggle("Merge repeated lines", cfg.collapseRepeats, v -> cfg.collapseRepeats = v);
		// Ranges from 64 to 2048 in steps of 64.
		slider("History", " msgs", 64, 2048, cfg.maxStoredMessages, 64,
				v -> cfg.maxStoredMessages = v);
	}

	private void buildAttachments() {
		toggle("Attachments", cfg.mediaEnabled, v -> cfg.mediaEnabled = v);
		choice("Preview size", SizePreset.closestTo(cfg), SizePreset.values(), p -> p.label,
				p -> p.applyTo(cfg));
		toggle("Paste with Ctrl+V", cfg.clipboardPasteEnabled, v -> cfg.clipboardPasteEnabled = v);
		toggle("Drag and drop", cfg.dragAndDropEnabled, v -> cfg.dragAndDropEnabled = v);
		toggle("Animate GIFs", cfg.autoplayGifs, v -> cfg.autoplayGifs = v);
		toggle("Shrink before sending", cfg.downscaleBeforeSend, v -> cfg.downscaleBeforeSend = v);
		toggle("Save received", cfg.archiveIncoming, v -> cfg.archiveIncoming = v);
		toggle("Save sent", cfg.archiveOutgoing, v -> cfg.archiveOutgoing = v);
		toggle("Server status on join", cfg.announceServerStatus,
				v -> cfg.announceServerStatus = v);
		choice("Toolbar", cfg.toolbarPosition, ToolbarPosition.values(), p -> p.label,
				p -> cfg.toolbarPosition = p);
		toggle("Hide unused buttons", cfg.hideDisabledButtons, v -> cfg.hideDisabledButtons = v);
	}

	private void buildVoice() {
		toggle("Voice messages", cfg.voiceEnabled, v -> cfg.voiceEnabled = v);
		slider("Max length", " s", 5, 120, cfg.voiceMaxSeconds, 5,
				v -> cfg.voiceMaxSeconds = v);

		// Offer the listed microphones. The empty entry stands for the system
		// default and is always there, so a machine with no listed input still
		// gets a valid choice.
		List<String> devices = new ArrayList<>();
		devices.add("");
		devices.addAll(VoiceRecorder.listInputDevices());
		String[] array = devices.toArray(new String[0]);
		// A saved device that is no longer listed falls back to the system default.
		int current = Math.max(0, devices.indexOf(cfg.voiceInputDevice));
		// array[current] is taken from array itself, so the initial value is always one of the
		// offered values.
		choice("Microphone", array[current], array,
				v -> v.isEmpty() ? "System default" : shorten(v),
				v -> cfg.voiceInputDevice = v);
	}

	private void buildEmoji() {
		toggle("Emoji", cfg.emojiEnabled, v -> cfg.emojiEnabled = v);
		toggle("Convert :) and <3", cfg.emojiAutoReplaceAscii, v -> cfg.emojiAutoReplaceAscii = v);
		slider("Size", " px", 6, 20, cfg.emojiSizePx, 1, v -> cfg.emojiSizePx = v);
		place(Button.builder(Component.literal("Rebuild emoji images"), b -> {
					EmojiRegistry.rebuildCache();
					EmojiRegistry.warmCache();
				})
				.bounds(colX(row % 2), rowY(), COLUMN_WIDTH, 18).build());
	}

	private String shorten(String text) {
		// Room left beside the "Microphone: " label. Truncation stops 12 px earlier to leave space
		// for "...".
		int budget = COLUMN_WIDTH - font.width("Microphone: ") - 12;
		return font.width(text) <= budget ? text : font.plainSubstrByWidth(text, budget - 12) + "...";
	}

	@Override
	public void renderBackground(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
		// Alpha 0xD0 (208 of 255) leaves the world faintly visible behind the screen.
		gg.fill(0, 0, width, height, 0xD00E1014);
	}

	@Override
	public void render(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
		renderBackground(gg, mouseX, mouseY, partialTick);

		gg.drawString(font, title, 8, 10, 0xFFFFFFFF, false);
		// Live connection state in plain words.
		String status = CBStatus.shortLabel();
		int dotX = 10;
		int dotY = 25;
		gg.fill(dotX, dotY, dotX + 4, dotY + 4, CBStatus.labelColor());
		gg.drawString(font, status, dotX + 9, dotY - 2, CBStatus.labelColor(), false);

		String hint = "Full settings: Chat Better/config.json";
		gg.drawString(font, hint, width - font.width(hint) - 8, 10, 0xFF6C7A89, false);

		// Widgets draw over the header, and the warnings below draw after the widgets. The base
		// render would paint the background again over the header, so the widgets draw here.
		for (Renderable renderable : this.renderables) {
			renderable.render(gg, mouseX, mouseY, partialTick);
		}

		// Warn that attachments are not shared when the server has no Chat Better.
		if (tab == Tab.ATTACHMENTS && !CBStatus.canShareMedia()
				&& CBStatus.state() != CBStatus.State.OFFLINE) {
			// Skipped in the OFFLINE state.
			String warn = "This server has no Chat Better - attachments stay on your machine.";
			gg.drawString(font, warn, 10, height - 44, 0xFFE0A21A, false);
		}
		// Uses the same line as the attachments warning; only one tab shows at a time, so they
		// never overlap.
		if (tab == Tab.EMOJI) {
			gg.drawString(font, "Artwork source: " + EmojiRegistry.sourceLabel(),
					10, height - 44, 0xFF6C7A89, false);
		}
	}

	@Override
	public void onClose() {
		for (Runnable apply : applyOnClose) apply.run();
		// Clamping precedes the save so the file holds the clamped values.
		cfg.clampToSaneValues();
		cfg.save();
		CBChatManager.invalidateLayout();
		if (cfg.emojiSizePx != previousEmojiSize) {
			EmojiRegistry.invalidateTextures();
		}
		// Returns to the screen that opened this one.
		minecraft.setScreen(parent);
	}

	@Override
	public boolean isPauseScreen() {
		// Opening settings does not pause a single-player game.
		return false;
	}
}
