/*
 * Finds a colour emoji font once, trying the configured file and then each CANDIDATES path in
 * order, and keeps the first file that has both COLR and CPAL tables. tryLoad parses the table
 * directory, the COLR base-glyph and layer records, and the CPAL colour records into the static
 * fields, then loads the same file as an AWT Font for glyph outlines. render maps a string to its
 * first glyph id, looks up that glyph's layers, fills each layer outline with its palette colour
 * and fits the result into a square image. Public entry points go through the synchronized
 * isAvailable, which runs the one-time load before any field is read.
 */
package com.quaneno.client.emoji;

import com.quaneno.QuaneNo;
import com.quaneno.client.config.CBConfig;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Renders coloured emoji by hand from an OpenType COLR/CPAL font: the base glyph
 * is looked up in the COLR table, each of its layer glyphs is filled with its
 * CPAL palette colour, and the layers are composited in order into a
 * BufferedImage.
 *
 * If the font is missing or unreadable every entry point returns null and
 * callers fall back to the bundled artwork.
 */
public final class SystemEmojiFont {

	/**
	 * When LOCALAPPDATA is unset, string concatenation yields a path starting with "null", which
	 * ensureInitialised skips.
	 */
	private static final String[] CANDIDATES = {
		"C:/Windows/Fonts/seguiemj.ttf",
		System.getenv("LOCALAPPDATA") + "/Microsoft/Windows/Fonts/seguiemj.ttf",
		"/usr/share/fonts/truetype/twemoji/TwemojiMozilla.ttf",
		"/usr/share/fonts/TTF/TwemojiMozilla.ttf",
		"/usr/local/share/fonts/TwemojiMozilla.ttf",
	};

	/**
	 * Set before any load attempt, so a failed search is never repeated for the life of the class.
	 */
	private static boolean initialised;
	private static Font font;
	private static Map<Integer, int[]> baseToLayers;     // baseGlyph -> {firstLayerIndex, layerCount}
	/**
	 * layerGlyph and layerPalette are parallel arrays, indexed by a base glyph's first layer index
	 * plus 0 up to its layer count minus 1.
	 */
	private static int[] layerGlyph;
	private static int[] layerPalette;
	/**
	 * Indexed directly by a layer's palette entry number.
	 */
	private static Color[] palette;
	private static String sourceName = "";

	private SystemEmojiFont() {
	}

	public static synchronized boolean isAvailable() {
		ensureInitialised();
		// A font whose COLR table has no base glyph records counts as unavailable.
		return font != null && baseToLayers != null && !baseToLayers.isEmpty();
	}

	public static String sourceName() {
		return sourceName;
	}

	private static void ensureInitialised() {
		if (initialised) return;
		initialised = true;

		String configured = CBConfig.get().emojiFontFile;
		if (configured != null && !configured.isEmpty() && tryLoad(Paths.get(configured))) {
			return;
		}
		for (String candidate : CANDIDATES) {
			if (candidate == null || candidate.startsWith("null")) continue;
			if (tryLoad(Paths.get(candidate))) return;
		}
		QuaneNo.LOGGER.info("No COLR colour emoji font found; using Chat Better's built-in emoji artwork");
	}

	/**
	 * Parsing runs before Font.createFont, so a malformed table throws before the font is set, and
	 * the catch clears font and baseToLayers, which makes isAvailable return false.
	 */
	private static boolean tryLoad(Path path) {
		try {
			if (!Files.isRegularFile(path)) return false;
			byte[] data = Files.readAllBytes(path);

			// Table directory.
			Map<String, Integer> tables = readTableDirectory(data);
			if (!tables.containsKey("COLR") || !tables.containsKey("CPAL")) return false;

			parseColr(data, tables.get("COLR"));
			parseCpal(data, tables.get("CPAL"));
			font = Font.createFont(Font.TRUETYPE_FONT, path.toFile());
			sourceName = path.getFileName().toString();
			QuaneNo.LOGGER.info("Colour emoji from {} ({} glyphs)", sourceName, baseToLayers.size());
			return true;
		} catch (Throwable t) {
			QuaneNo.LOGGER.debug("Not usable as a colour emoji font: {}", path, t);
			font = null;
			baseToLayers = null;
			return false;
		}
	}

	/**
	 * Renders the emoji as a square image, or null when the font does not cover it.
	 */
	public static synchronized BufferedImage render(String emoji, int size) {
		if (!isAvailable() || emoji == null || emoji.isEmpty()) return null;
		try {
			// Variation selectors are dropped before the glyph lookup.
			String lookup = stripVariationSelectors(emoji);

			// For example, size 16 derives a 14.72-point font.
			Font sized = font.deriveFont(Font.PLAIN, size * 0.92f);
			FontRenderContext frc = new FontRenderContext(new AffineTransform(), true, true);
			GlyphVector base = sized.createGlyphVector(frc, lookup);
			if (base.getNumGlyphs() == 0) return null;
			// Only the first glyph code is used; any further glyphs in the vector are ignored.
			int gid = base.getGlyphCode(0);

			int[] layers = baseToLayers.get(gid);
			if (layers == null || layers[1] == 0) return null; // no colour layers for this glyph

			Shape[] shapes = new Shape[layers[1]];
			Color[] colours = new Color[layers[1]];
			Area union = new Area();
			for (int i = 0; i < layers[1]; i++) {
				int index = layers[0] + i;
				GlyphVector layer = sized.createGlyphVector(frc, new int[]{layerGlyph[index]});
				Shape outline = layer.getOutline(0, 0);
				shapes[i] = outline;
				int p = layerPalette[index];
				// Palette index 0xFFFF, and any index past the palette, is filled white.
				colours[i] = (p == 0xFFFF || p >= palette.length) ? Color.WHITE : palette[p];
				union.add(new Area(outline));
			}

			Rectangle2D bounds = union.getBounds2D();
			// Layers with empty outlines give zero-size bounds and produce no image.
			if (bounds.getWidth() <= 0 || bounds.getHeight() <= 0) return null;

			BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

			// Fit the glyph bounds into the square, centred.
			double scale = Math.min(size / bounds.getWidth(), size / bounds.getHeight());
			scale = Math.min(scale, 1.0); // never upscale
			// Transforms apply to shapes in reverse order: the bounds centre moves to the origin,
			// is scaled, then moves to the square centre. For example, size 16 and bounds 20 by 10
			// give scale min(0.8, 1.6) = 0.8.
			g.translate(size / 2.0, size / 2.0);
			g.scale(scale, scale);
			g.translate(-bounds.getCenterX(), -bounds.getCenterY());

			// Layers are filled in record order, so later layers paint over earlier ones.
			for (int i = 0; i < shapes.length; i++) {
				g.setColor(colours[i]);
				g.fill(shapes[i]);
			}
			g.dispose();
			return image;
		} catch (Throwable t) {
			QuaneNo.LOGGER.debug("Colour emoji render failed for '{}'", emoji, t);
			return null;
		}
	}

	/**
	 * Drops U+FE0E and U+FE0F. A string made only of selectors is returned unchanged.
	 */
	private static String stripVariationSelectors(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\uFE0F' && c != '\uFE0E') sb.append(c);
		}
		// Falling back to the input keeps the lookup string non-empty.
		return sb.length() == 0 ? s : sb.toString();
	}

	// --- Minimal OpenType table decoding ---------------------------------

	private static Map<String, Integer> readTableDirectory(byte[] d) {
		Map<String, Integer> out = new HashMap<>();
		// numTables sits at byte 4 of the font header; 16-byte table records start at byte 12,
		// with the tag in bytes 0 to 3 and the table offset in bytes 8 to 11.
		int numTables = u16(d, 4);
		for (int i = 0; i < numTables; i++) {
			int rec = 12 + i * 16;
			// A directory that runs past the end of the data is cut short rather than read out of
			// bounds.
			if (rec + 16 > d.length) break;
			String tag = new String(d, rec, 4, StandardCharsets.US_ASCII);
			out.put(tag, (int) u32(d, rec + 8));
		}
		return out;
	}

	private static void parseColr(byte[] d, int off) {
		// Header fields: base record count at 2, base and layer record offsets at 4 and 8,
		// relative to the table start, and layer record count at 12.
		int numBase = u16(d, off + 2);
		int baseOff = off + (int) u32(d, off + 4);
		int layersOff = off + (int) u32(d, off + 8);
		int numLayers = u16(d, off + 12);

		Map<Integer, int[]> map = new HashMap<>(numBase * 2);
		for (int i = 0; i < numBase; i++) {
			// Six-byte base records hold glyph id, first layer index and layer count; a repeated
			// glyph id keeps the later record.
			int rec = baseOff + i * 6;
			map.put(u16(d, rec), new int[]{u16(d, rec + 2), u16(d, rec + 4)});
		}
		int[] glyphs = new int[numLayers];
		int[] palettes = new int[numLayers];
		for (int i = 0; i < numLayers; i++) {
			// Four-byte layer records hold the layer glyph id and its palette index.
			int rec = layersOff + i * 4;
			glyphs[i] = u16(d, rec);
			palettes[i] = u16(d, rec + 2);
		}
		baseToLayers = map;
		layerGlyph = glyphs;
		layerPalette = palettes;
	}

	private static void parseCpal(byte[] d, int off) {
		// version(2) numPaletteEntries(2) numPalettes(2) numColorRecords(2)
		// colorRecordsArrayOffset(4), then colorRecordIndices[numPalettes]...
		int numRecords = u16(d, off + 6);
		// The colour record offset is relative to the CPAL table start, and each record is four
		// bytes.
		int recordsOff = off + (int) u32(d, off + 8);
		Color[] colours = new Color[numRecords];
		for (int i = 0; i < numRecords; i++) {
			// Bytes at r+2, r+1, r and r+3 supply red, green, blue and alpha.
			int r = recordsOff + i * 4;
			// BGRA byte order on disk.
			colours[i] = new Color(d[r + 2] & 0xFF, d[r + 1] & 0xFF, d[r] & 0xFF, d[r + 3] & 0xFF);
		}
		palette = colours;
	}

	/**
	 * Big-endian: bytes 0x01 0x02 give 258.
	 */
	private static int u16(byte[] d, int i) {
		return ((d[i] & 0xFF) << 8) | (d[i + 1] & 0xFF);
	}

	/**
	 * Returns a long so values of 2^31 and above stay non-negative; callers cast to int.
	 */
	private static long u32(byte[] d, int i) {
		return ((long) (d[i] & 0xFF) << 24) | ((d[i + 1] & 0xFF) << 16)
			| ((d[i + 2] & 0xFF) << 8) | (d[i + 3] & 0xFF);
	}
}
