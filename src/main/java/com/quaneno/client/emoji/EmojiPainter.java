/*
 * turns an emoji key into an antialiased, transparent-backed ARGB image drawn from vector shapes.
 * render checks the key against KNOWN, creates a size by size image and scales its Graphics2D by
 * size / GRID so that every drawing helper can work in 64-unit coordinates, then hands that
 * context to paint, whose switch calls one or more helpers for the key. all helpers share that one
 * Graphics2D, so paint, stroke, clip, composite and transform carry over from call to call;
 * helpers that change the transform, clip or composite put it back before returning. within one
 * key, later shapes cover earlier ones, so call order is the layering order.
 */
package com.quaneno.client.emoji;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.MultipleGradientPaint;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.Set;

// paints a vector illustration for every known emoji key. every drawing routine
// works in a 64x64 design space that gets scaled up to whatever pixel size the
// caller needs; callers only ask "does this key have artwork" and "give me this
// key at this size".
final class EmojiPainter {

    // the shared grid that all artwork is designed on. callers never see it.
    private static final int GRID = 64;

    /**
     * only static members are used; the private constructor keeps the class from being
     * instantiated.
     */
    private EmojiPainter() {}

    // every key we ship artwork for.
    private static final Set<String> KNOWN = Set.of(
        // faces
        "smile", "grin", "joy", "wink", "heart_eyes", "sunglasses", "thinking",
        "neutral", "sob", "cry", "angry", "scream", "blush", "smirk", "sleepy",
        "star_struck", "upside_down", "confused", "laughing", "cool",
        // gestures
        "thumbsup", "thumbsdown", "wave", "clap", "ok_hand", "pray", "muscle",
        // hearts + symbols
        "heart", "broken_heart", "sparkling_heart", "blue_heart", "star", "sparkles",
        "fire", "zap", "check", "cross", "warning", "question", "exclamation",
        "hundred", "eyes",
        // fun
        "skull", "poop", "pizza", "cake", "coffee", "gift", "rocket",
        "bomb", "gem", "crown", "bell", "music", "trophy", "money",
        "camera", "mic",
        // nature
        "clock", "sun", "moon", "cloud", "rain", "snow", "tree", "flower", "leaf",
        // minecraft themed
        "creeper", "sword", "pickaxe", "diamond", "emerald", "redstone", "tnt",
        "heart_mc",
        // office
        "gear", "clip", "clipboard", "folder"
    );

    // does this key have drawn artwork
    static boolean hasArtwork(String key) {
        // KNOWN comes from Set.of, whose contains throws NullPointerException for a null key, so
        // hasArtwork(null) and render(null, n) throw rather than return false or null. KNOWN and
        // the switch in paint are kept in step by hand: a key added here without a case falls to
        // unknown(), and a case whose key is missing here is never reached through render. Set.of
        // also rejects duplicate entries, so adding a key twice makes class initialisation fail.
        return KNOWN.contains(key);
    }

    // render key at size x size pixels. returns null when the key has no artwork.
    static BufferedImage render(String key, int size) {
        // the key check comes before any image is allocated, so unknown keys cost nothing.
        if (!hasArtwork(key)) return null;
        // TYPE_INT_ARGB starts with every pixel fully transparent, so areas that no helper paints
        // stay see-through; a size of zero or below makes this constructor throw
        // IllegalArgumentException.
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // pure stroke control skips normalising stroke coordinates to the pixel grid, which keeps
        // strokes placed at fractional design coordinates where they were designed once the
        // context is scaled.
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // example: size 128 gives s = 2.0, so the face circle at (3, 3, 58, 58) lands on pixels
        // 6..122 and a 4-unit stroke is 8 pixels wide; size 20 gives s = 0.3125 and the same
        // stroke is 1.25 pixels.
        double s = size / (double) GRID;
        g.scale(s, s);
        try {
            // the scale is set once here and never undone, so every helper's coordinates, stroke
            // widths and font sizes are in design units.
            paint(key, g);
        } finally {
            // dispose runs even when a helper throws, releasing the context before the exception
            // leaves render.
            g.dispose();
        }
        return img;
    }

    // shared palette so every picture feels like it belongs to the same family
    private static final Color SKIN_LIGHT   = new Color(0xFFE066);
    /**
     * SKIN_LIGHT and SKIN_DARK are the two stops of the default face gradient and also fill the
     * hand shapes; the single-int Color constructor ignores alpha, so every palette entry is fully
     * opaque.
     */
    private static final Color SKIN_DARK    = new Color(0xF0A81E);
    private static final Color INK          = new Color(0x2B2118);
    private static final Color RED          = new Color(0xE23B44);
    private static final Color DEEP_RED     = new Color(0xA31621);
    private static final Color BLUE         = new Color(0x4A90E2);
    private static final Color GREEN        = new Color(0x4CAF50);
    private static final Color WHITE        = new Color(0xFFFFFF);
    private static final Color GOLD         = new Color(0xFFC93C);
    private static final Color ORANGE       = new Color(0xFF8A2B);
    private static final Color GREY         = new Color(0x9AA0A6);
    private static final Color BROWN        = new Color(0x8B5A2B);
    private static final Color PINK         = new Color(0xFF7BA9);
    private static final Color PURPLE       = new Color(0x9B5DE5);

    // the big dispatcher: one branch per key. kept as a flat switch so the mapping
    // from name to shape is obvious at a glance.
    private static void paint(String key, Graphics2D g) {
        // each face case calls face() first and its features afterwards so they are painted on top
        // of the head; swapping that order would hide the features under the head fill.
        switch (key) {
            // ---- faces: all built on a common head for a consistent look ----
            case "smile" -> { face(g); eyes(g, "dot"); smile(g, 0); }
            case "grin" -> { face(g); eyes(g, "dot"); teeth(g); }
            case "joy" -> { face(g); eyes(g, "closed"); teeth(g); tears(g); }
            case "wink" -> { face(g); eyes(g, "wink"); smile(g, 0); }
            case "heart_eyes" -> { face(g); heartEyes(g); smile(g, 0); }
            case "sunglasses" -> { face(g); shades(g); smile(g, 0); }
            // the skew of 6 tilts the mouth line, and hand() is drawn last so it overlaps the
            // lower right of the head.
            case "thinking" -> { face(g); eyes(g, "look"); flatMouth(g, 6); hand(g); }
            case "neutral" -> { face(g); eyes(g, "dot"); flatMouth(g, 0); }
            case "sob" -> { face(g); eyes(g, "closed"); frown(g); tears(g); }
            case "cry" -> { face(g); eyes(g, "dot"); frown(g); oneTear(g); }
            // brows() paints its own dot eyes, which is why this case has no eyes() call; the tint
            // replaces both gradient stops of the head.
            case "angry" -> { face(g, new Color(0xE8603C)); brows(g); frown(g); }
            case "scream" -> { face(g); eyes(g, "wide"); oMouth(g); }
            case "blush" -> { face(g); eyes(g, "closed"); smile(g, 0); cheeks(g); }
            case "smirk" -> { face(g); eyes(g, "half"); smirk(g); }
            case "sleepy" -> { face(g); eyes(g, "closed"); oMouth(g); zzz(g); }
            case "star_struck" -> { face(g); starEyes(g); teeth(g); }
            case "upside_down" -> { face(g); eyes(g, "dot"); frown(g); }
            case "confused" -> { face(g); eyes(g, "dot"); wavyMouth(g); }
            case "laughing" -> { face(g); eyes(g, "closed"); teeth(g); }
            case "cool" -> { face(g); shades(g); smirk(g); }

            // ---- gestures ----
            case "thumbsup" -> thumb(g, false);
            case "thumbsdown" -> thumb(g, true);
            case "wave" -> wave(g);
            case "clap" -> clap(g);
            case "ok_hand" -> okHand(g);
            case "pray" -> pray(g);
            case "muscle" -> muscle(g);

            // ---- hearts, stars, symbols ----
            case "heart" -> heart(g, RED, 32, 34, 1.0);
            case "broken_heart" -> brokenHeart(g);
            // the two sparkles come after the heart so they sit on top of it where they overlap.
            case "sparkling_heart" -> { heart(g, PINK, 32, 34, 1.0); sparkle(g, 46, 18, 7); sparkle(g, 16, 24, 5); }
            case "blue_heart" -> heart(g, BLUE, 32, 34, 1.0);
            case "star" -> star(g, 32, 32, 26, 12, GOLD);
            case "sparkles" -> { sparkle(g, 26, 24, 14); sparkle(g, 46, 42, 9); sparkle(g, 14, 46, 7); }
            case "fire" -> fire(g);
            case "zap" -> bolt(g);
            case "check" -> check(g);
            case "cross" -> cross(g);
            case "warning" -> warning(g);
            // glyphOnCircle chooses its pixel grid by comparing the glyph to "?", so "!" and any
            // other string get the second grid.
            case "question" -> glyphOnCircle(g, "?", BLUE);
            case "exclamation" -> glyphOnCircle(g, "!", RED);
            case "hundred" -> hundred(g);
            case "eyes" -> eyeballs(g);

            // ---- fun things ----
            case "skull" -> skull(g);
            case "poop" -> poop(g);
            case "pizza" -> pizza(g);
            case "cake" -> cake(g);
            case "coffee" -> coffee(g);
            case "gift" -> gift(g);
            case "rocket" -> rocket(g);
            case "bomb" -> bomb(g);
            case "gem" -> gem(g);
            case "crown" -> crown(g);
            case "bell" -> bell(g);
            case "music" -> music(g);
            case "trophy" -> trophy(g);
            case "money" -> money(g);
            case "camera" -> camera(g);
            case "mic" -> mic(g);

            // ---- nature ----
            case "clock" -> clock(g);
            case "sun" -> sun(g);
            case "moon" -> moon(g);
            case "cloud" -> cloud(g, 32, 34, 1.0, WHITE);
            // the cloud is shifted up to 26 and shrunk to 0.85, which puts its lowest point near y
            // 41.3 and leaves room for the drops that rain() starts at y 44.
            case "rain" -> { cloud(g, 32, 26, 0.85, GREY); rain(g); }
            case "snow" -> snowflake(g);
            case "tree" -> tree(g);
            case "flower" -> flower(g);
            case "leaf" -> leaf(g);

            // ---- minecraft-themed ----
            case "creeper" -> creeper(g);
            case "sword" -> sword(g);
            case "pickaxe" -> pickaxe(g);
            case "diamond" -> diamond(g);
            // emerald and redstone call gemColored directly, while gem and diamond go through
            // one-line wrappers that do the same with their own colour.
            case "emerald" -> gemColored(g, new Color(0x17DD62));
            case "redstone" -> gemColored(g, new Color(0xE01A1A));
            case "tnt" -> tnt(g);
            case "heart_mc" -> pixelHeart(g);

            // ---- office & tools ----
            case "gear" -> gear(g);
            case "clip" -> clip(g);
            case "clipboard" -> clipboard(g);
            case "folder" -> folder(g);

            // render only calls paint for keys in KNOWN, so this branch is reached only through a
            // key listed there without a case above.
            default -> unknown(g);
        }
    }

    // ---------------- shared building blocks ----------------

    private static void gear(Graphics2D g) {
        // the teeth and the disc are filled in the same colour, so together they read as one solid
        // shape.
        g.setColor(new Color(0xB6BCC6));
        GeneralPath teethPath = new GeneralPath();
        for (int i = 0; i < 8; i++) {
            // i * pi / 4 spaces the 8 teeth 45 degrees apart; for i = 1 the tooth centre is 32 +
            // cos(pi/4) * 24 = 48.97 on both axes and its 12-unit square starts at 42.97.
            double a = Math.PI * i / 4.0;
            double cx = 32 + Math.cos(a) * 24;
            double cy = 32 + Math.sin(a) * 24;
            teethPath.append(new RoundRectangle2D.Double(cx - 6, cy - 6, 12, 12, 4, 4), false);
        }
        g.fill(teethPath);
        // the disc spans 10..54 (radius 22) and covers the inner half of each tooth, whose centre
        // sits 24 units out, leaving only their outer ends showing.
        g.fill(new Ellipse2D.Double(10, 10, 44, 44));
        // Clear does not paint over the disc; it sets the covered pixels back to fully
        // transparent, punching a real hole of radius 9. SrcOver is restored afterwards so any
        // later fill would blend normally instead of erasing.
        g.setComposite(AlphaComposite.Clear);
        g.fill(new Ellipse2D.Double(23, 23, 18, 18));
        g.setComposite(AlphaComposite.SrcOver);
    }

    private static void clip(Graphics2D g) {
        g.setColor(new Color(0xB6BCC6));
        // the clip is one stroked, unfilled path; the 7-unit round cap and join give the wire its
        // thickness and rounded bends.
        g.setStroke(new BasicStroke(7, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        GeneralPath p = new GeneralPath();
        p.moveTo(44, 20);
        p.lineTo(20, 44);
        // each curveTo turns the wire back on itself, so the path runs out, bends, runs back in
        // the other direction and bends again.
        p.curveTo(12, 52, 24, 64, 32, 56);
        p.lineTo(54, 34);
        p.curveTo(64, 24, 46, 6, 36, 16);
        p.lineTo(16, 36);
        g.draw(p);
    }

    private static void clipboard(Graphics2D g) {
        // board backing
        g.setColor(new Color(0x8C6239));
        g.fill(new RoundRectangle2D.Double(10, 10, 44, 50, 6, 6));
        // paper
        g.setColor(new Color(0xF2EFE6));
        g.fill(new RoundRectangle2D.Double(15, 18, 34, 36, 3, 3));
        // clip
        g.setColor(new Color(0x9AA0A6));
        g.fill(new RoundRectangle2D.Double(22, 4, 20, 12, 4, 4));
        // text lines on the paper
        g.setColor(new Color(0xB6BCC6));
        for (int i = 0; i < 3; i++) {
            // with i = 0, 1, 2 the rules sit at y 26, 34 and 42, each 3 units tall and 26 wide,
            // inside the paper that spans 15..49 by 18..54.
            g.fill(new Rectangle2D.Double(19, 26 + i * 8, 26, 3));
        }
    }

    private static void folder(Graphics2D g) {
        g.setColor(new Color(0xE0A21A));
        // the tab is drawn first so the body, which starts at y 20, covers its lower part and only
        // 16..20 of the tab stays visible.
        g.fill(new RoundRectangle2D.Double(6, 16, 26, 8, 4, 4)); // tab
        g.setColor(GOLD);
        g.fill(new RoundRectangle2D.Double(6, 20, 52, 34, 5, 5)); // body
    }

    private static void face(Graphics2D g) {
        // a null tint tells face(g, tint) to use the default skin palette.
        face(g, null);
    }

    // the yellow (or tinted) head used behind every face emoji
    private static void face(Graphics2D g, Color tint) {
        // with a tint, the tint itself is the outer stop and tint.brighter() the inner highlight;
        // without one, the two skin colours are used.
        Color light = tint == null ? SKIN_LIGHT : tint.brighter();
        Color dark = tint == null ? SKIN_DARK : tint;
        // the gradient centre (24, 20) sits up and left of the head centre with radius 42; the far
        // edge at about (61, 61) is roughly 55 units away, so NO_CYCLE pads the outer rim with the
        // dark stop.
        g.setPaint(new RadialGradientPaint(new Point2D.Double(24, 20), 42f,
            new float[]{0f, 1f}, new Color[]{light, dark}, MultipleGradientPaint.CycleMethod.NO_CYCLE));
        g.fill(new Ellipse2D.Double(3, 3, 58, 58));
        g.setPaint(new Color(0, 0, 0, 40));
        g.setStroke(new BasicStroke(2f));
        // the outline is inset by half a unit so that, with its 2-unit width, it stays within the
        // filled disc; its alpha of 40 gives a faint shadow edge rather than a solid ring.
        g.draw(new Ellipse2D.Double(3.5, 3.5, 57, 57));
    }

    /**
     * kind is matched against six fixed strings; any other string sets INK and draws nothing.
     */
    private static void eyes(Graphics2D g, String kind) {
        g.setColor(INK);
        switch (kind) {
            case "dot" -> {
                g.fill(new Ellipse2D.Double(18, 22, 8, 10));
                g.fill(new Ellipse2D.Double(38, 22, 8, 10));
            }
            case "wide" -> {
                // the whites are filled before the pupils, so the colour has to switch to WHITE
                // and then back to INK.
                g.setColor(WHITE);
                g.fill(new Ellipse2D.Double(15, 18, 14, 16));
                g.fill(new Ellipse2D.Double(35, 18, 14, 16));
                g.setColor(INK);
                g.fill(new Ellipse2D.Double(19, 23, 7, 8));
                g.fill(new Ellipse2D.Double(39, 23, 7, 8));
            }
            case "closed" -> {
                g.setStroke(new BasicStroke(3.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                // a 140-degree arc from 20 to 160 degrees is the upper part of the ellipse, drawn
                // as a stroke, so it reads as a closed lid curving upward.
                g.draw(new Arc2D.Double(15, 20, 14, 12, 20, 140, Arc2D.OPEN));
                g.draw(new Arc2D.Double(35, 20, 14, 12, 20, 140, Arc2D.OPEN));
            }
            // the left eye is the dot from "dot" and the right eye the arc from "closed", both at
            // their usual positions.
            case "wink" -> {
                g.fill(new Ellipse2D.Double(18, 22, 8, 10));
                g.setStroke(new BasicStroke(3.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
                g.draw(new Arc2D.Double(35, 20, 14, 12, 20, 140, Arc2D.OPEN));
            }
            case "half" -> {
                g.fill(new Ellipse2D.Double(18, 24, 8, 6));
                g.fill(new Ellipse2D.Double(38, 24, 8, 6));
            }
            case "look" -> {
                g.fill(new Ellipse2D.Double(20, 22, 8, 10));
                g.fill(new Ellipse2D.Double(40, 22, 8, 10));
            }
        }
    }

    /**
     * droop moves the whole arc down by that many units; every call in paint passes 0.
     */
    private static void smile(Graphics2D g, double droop) {
        g.setColor(INK);
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // 200 to 340 degrees is the lower part of an ellipse centred at (32, 40) with radii 14 and
        // 10, so the curve bottoms out at y 50 and its ends sit near y 43.4.
        g.draw(new Arc2D.Double(18, 30 + droop, 28, 20, 200, 140, Arc2D.OPEN));
    }

    private static void frown(Graphics2D g) {
        g.setColor(INK);
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // 20 to 160 degrees is the upper part of an ellipse centred at (32, 52), so the curve
        // peaks at y 44 and turns down at both ends.
        g.draw(new Arc2D.Double(20, 44, 24, 16, 20, 140, Arc2D.OPEN));
    }

    private static void flatMouth(Graphics2D g, int skew) {
        g.setColor(INK);
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // skew is split with integer division between the two ends: skew 6 puts the left end at y
        // 47 and the right at y 41, skew 0 gives a level line at 44, and an odd skew such as 5
        // loses its remainder and moves each end by 2.
        g.drawLine(21, 44 + skew / 2, 43, 44 - skew / 2);
    }

    private static void smirk(Graphics2D g) {
        g.setColor(INK);
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // a 100-degree arc from 210 to 310 degrees on an ellipse centred at (34, 41) is shorter
        // than the smile's arc and sits 2 units right of the face centre.
        g.draw(new Arc2D.Double(22, 32, 24, 18, 210, 100, Arc2D.OPEN));
    }

    private static void wavyMouth(Graphics2D g) {
        g.setColor(INK);
        g.setStroke(new BasicStroke(3.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        GeneralPath p = new GeneralPath();
        p.moveTo(21, 45);
        // two cubic segments with control points alternating above and below y 45 give an uneven
        // wave that ends at (44, 44).
        p.curveTo(27, 39, 32, 50, 38, 43);
        p.curveTo(41, 40, 42, 43, 44, 44);
        g.draw(p);
    }

    private static void teeth(Graphics2D g) {
        // mouth opening with a white tooth strip and a tongue
        g.setColor(INK);
        // a PIE arc from 190 to 350 degrees is closed through the ellipse centre (32, 40), so the
        // mouth is a filled lower wedge reaching down to y 54.
        Shape mouth = new Arc2D.Double(15, 26, 34, 28, 190, 160, Arc2D.PIE);
        g.fill(mouth);
        g.setColor(WHITE);
        g.fill(new Rectangle2D.Double(17, 38, 30, 5));
        g.setColor(new Color(0xD4506B));
        Shape tongue = new Ellipse2D.Double(25, 46, 14, 9);
        // the tongue ellipse runs to y 55, past the wedge; intersecting the clip with the mouth
        // trims it to the opening, and the saved clip, which may be null, is put back afterwards
        // so later drawing is not confined to the mouth.
        Shape clip = g.getClip();
        g.clip(mouth);
        g.fill(tongue);
        g.setClip(clip);
    }

    private static void oMouth(Graphics2D g) {
        g.setColor(INK);
        g.fill(new Ellipse2D.Double(25, 38, 14, 17));
    }

    private static void brows(Graphics2D g) {
        // brows paints dot eyes itself, so callers must not add their own.
        eyes(g, "dot");
        g.setColor(INK);
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // each brow slopes from a high outer end at y 16 down to an inner end at y 21.
        g.drawLine(14, 16, 27, 21);
        g.drawLine(50, 16, 37, 21);
    }

    private static void cheeks(Graphics2D g) {
        // setPaint on the next line replaces this colour; the fill uses alpha 150 of 255, so the
        // head shows through the cheeks.
        g.setColor(new Color(0xFF6B81, true));
        g.setPaint(new Color(255, 107, 129, 150));
        g.fill(new Ellipse2D.Double(10, 32, 12, 8));
        g.fill(new Ellipse2D.Double(42, 32, 12, 8));
    }

    private static void heartEyes(Graphics2D g) {
        // at scale 0.32 each heart's tip is 3.2 units below its centre and the top notch 4.48
        // above, so the heart at (22, 26) runs from about y 21.5 to 29.2.
        heart(g, RED, 22, 26, 0.32);
        heart(g, RED, 42, 26, 0.32);
    }

    private static void starEyes(Graphics2D g) {
        // an outer radius of 11 and inner radius of 5 keep each star within about 11 units of its
        // eye centre.
        star(g, 22, 26, 11, 5, GOLD);
        star(g, 42, 26, 11, 5, GOLD);
    }

    private static void shades(Graphics2D g) {
        g.setColor(new Color(0x1B1B22));
        g.fill(new RoundRectangle2D.Double(9, 20, 20, 14, 6, 6));
        g.fill(new RoundRectangle2D.Double(35, 20, 20, 14, 6, 6));
        // the 3-unit bridge joins the inner edges of the lenses at x 29 and x 35.
        g.setStroke(new BasicStroke(3f));
        g.drawLine(29, 25, 35, 25);
        // glint
        g.setPaint(new Color(255, 255, 255, 90));
        g.fill(new Ellipse2D.Double(12, 22, 7, 4));
        g.fill(new Ellipse2D.Double(38, 22, 7, 4));
    }

    private static void tears(Graphics2D g) {
        g.setColor(new Color(0x5AB6F5));
        g.fill(new Ellipse2D.Double(8, 28, 7, 12));
        g.fill(new Ellipse2D.Double(49, 28, 7, 12));
    }

    private static void oneTear(Graphics2D g) {
        g.setColor(new Color(0x5AB6F5));
        g.fill(new Ellipse2D.Double(38, 32, 7, 13));
    }

    private static void zzz(Graphics2D g) {
        g.setColor(new Color(0x5D9CEC));
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // the first Z is 10 units square at (44, 6) and the second 7 units at (54, 18), so they
        // step down and shrink to the right.
        zed(g, 44, 6, 10);
        zed(g, 54, 18, 7);
    }

    private static void zed(Graphics2D g, int x, int y, int s) {
        GeneralPath p = new GeneralPath();
        // the polyline runs across the top, diagonally back to the lower left, then across the
        // bottom, using whatever colour and stroke the caller set.
        p.moveTo(x, y);
        p.lineTo(x + s, y);
        p.lineTo(x, y + s);
        p.lineTo(x + s, y + s);
        g.draw(p);
    }

    private static void hand(Graphics2D g) {
        g.setColor(SKIN_DARK);
        // the hand uses the darker skin colour so it stands out against the lighter head behind
        // it.
        g.fill(new RoundRectangle2D.Double(30, 46, 22, 16, 8, 8));
        g.setColor(new Color(0, 0, 0, 40));
        g.setStroke(new BasicStroke(1.5f));
        g.draw(new RoundRectangle2D.Double(30, 46, 22, 16, 8, 8));
    }

    // ---------------- gestures ----------------

    private static void thumb(Graphics2D g, boolean down) {
        // the transform is saved before the optional rotation and restored at the end, so a
        // thumbs-down does not rotate anything drawn after it.
        AffineTransform old = g.getTransform();
        // rotating by pi about (32, 32) maps (x, y) to (64 - x, 64 - y); the thumb rectangle at
        // 20..32 by 8..32 ends up at 32..44 by 32..56.
        if (down) g.rotate(Math.PI, 32, 32);
        g.setColor(SKIN_LIGHT);
        g.fill(new RoundRectangle2D.Double(16, 26, 32, 28, 10, 10)); // fist
        g.fill(new RoundRectangle2D.Double(20, 8, 12, 24, 10, 10)); // thumb
        g.setColor(SKIN_DARK);
        g.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // the two lines at y 34 and 42 mark finger creases on the fist.
        g.drawLine(28, 34, 46, 34);
        g.drawLine(28, 42, 46, 42);
        g.setColor(new Color(0, 0, 0, 45));
        g.setStroke(new BasicStroke(2f));
        g.draw(new RoundRectangle2D.Double(16, 26, 32, 28, 10, 10));
        g.setTransform(old);
    }

    private static void wave(Graphics2D g) {
        g.setColor(SKIN_LIGHT);
        g.fill(new RoundRectangle2D.Double(18, 26, 28, 30, 10, 10)); // palm
        for (int i = 0; i < 4; i++) {
            // the fingers start at x 19, 26, 33 and 40, each 6 wide and 22 tall; the first starts
            // 4 units lower, at y 14, and all four overlap the palm's top edge at y 26.
            g.fill(new RoundRectangle2D.Double(19 + i * 7, 10 + (i == 0 ? 4 : 0), 6, 22, 6, 6));
        }
        g.setColor(new Color(0, 0, 0, 45));
        g.setStroke(new BasicStroke(2f));
        g.draw(new RoundRectangle2D.Double(18, 26, 28, 30, 10, 10));
    }

    private static void clap(Graphics2D g) {
        g.setColor(SKIN_LIGHT);
        g.fill(new RoundRectangle2D.Double(10, 24, 26, 24, 10, 10));
        g.setColor(SKIN_DARK);
        g.fill(new RoundRectangle2D.Double(28, 30, 26, 24, 10, 10));
        // sparkle burst between the hands
        g.setColor(GOLD);
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine(20, 16, 24, 8);
        g.drawLine(34, 14, 40, 8);
        g.drawLine(48, 20, 55, 16);
    }

    private static void okHand(Graphics2D g) {
        g.setColor(SKIN_LIGHT);
        g.fill(new RoundRectangle2D.Double(26, 20, 22, 34, 10, 10));
        g.setStroke(new BasicStroke(9f));
        g.setColor(SKIN_LIGHT);
        // with a 9-unit stroke, the ring around the 26-unit ellipse covers roughly 7.5..42.5
        // across and 9.5..44.5 down.
        g.draw(new Ellipse2D.Double(12, 14, 26, 26));
        g.setColor(new Color(0, 0, 0, 45));
        g.setStroke(new BasicStroke(2f));
        // this outline ellipse, 8..42 by 10..44, lies just inside the outer edge of that ring.
        g.draw(new Ellipse2D.Double(8, 10, 34, 34));
    }

    private static void pray(Graphics2D g) {
        g.setColor(SKIN_LIGHT);
        GeneralPath left = new GeneralPath();
        // each palm is a closed path with a straight inner edge and a curved outer edge; the inner
        // edges at x 30 and x 34 leave a 4-unit gap, and the right palm is the mirror image in the
        // darker shade.
        left.moveTo(30, 8); left.lineTo(30, 52); left.lineTo(14, 52);
        left.curveTo(12, 34, 20, 16, 30, 8);
        g.fill(left);
        g.setColor(SKIN_DARK);
        GeneralPath right = new GeneralPath();
        right.moveTo(34, 8); right.lineTo(34, 52); right.lineTo(50, 52);
        right.curveTo(52, 34, 44, 16, 34, 8);
        g.fill(right);
    }

    private static void muscle(Graphics2D g) {
        g.setColor(SKIN_LIGHT);
        g.fill(new RoundRectangle2D.Double(8, 34, 26, 18, 8, 8)); // arm
        g.fill(new Ellipse2D.Double(28, 16, 30, 32)); // bicep
        g.setColor(SKIN_DARK);
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // the arc from 200 to 340 degrees is the lower curve of an ellipse inside the bicep, drawn
        // as a crease line.
        g.draw(new Arc2D.Double(34, 22, 18, 18, 200, 140, Arc2D.OPEN));
    }

    // ---------------- hearts & symbols ----------------

    private static void heart(Graphics2D g, Color color, double cx, double cy, double scale) {
        // the heart is built around the local origin: the bottom tip is at (0, 10) and the notch
        // between the lobes at (0, -14), so cy lies 10 * scale above the tip; at scale 1 and cy 34
        // the tip is at y 44.
        GeneralPath p = new GeneralPath();
        p.moveTo(0, 10);
        p.curveTo(-24, -12, -8, -30, 0, -14);
        p.curveTo(8, -30, 24, -12, 0, 10);
        p.closePath();
        AffineTransform old = g.getTransform();
        // translate comes before scale, so cx and cy are in design units and only the heart's own
        // shape and gradient are scaled; the saved transform is restored at the end.
        g.translate(cx, cy);
        g.scale(scale, scale);
        // the gradient centre (-6, -14) is in local, scaled units, so the highlight sits up and
        // left of the notch on every heart size.
        g.setPaint(new RadialGradientPaint(new Point2D.Double(-6, -14), 34f,
            new float[]{0f, 1f}, new Color[]{color.brighter(), color}, MultipleGradientPaint.CycleMethod.NO_CYCLE));
        g.fill(p);
        g.setPaint(new Color(255, 255, 255, 110));
        // the translucent white ellipse is a fixed sheen on the left lobe, placed in the same
        // local units.
        g.fill(new Ellipse2D.Double(-14, -20, 9, 6));
        g.setTransform(old);
    }

    private static void brokenHeart(Graphics2D g) {
        // draw the two halves separated by a jagged crack
        Shape clip = g.getClip();
        // each setClip replaces the clip outright: the left heart, centred at x 30, shows only its
        // left half up to x 30, and the right heart, centred at 36, shows from x 34, which
        // includes 2 units left of its centre line.
        g.setClip(new Rectangle2D.Double(0, 0, 30, 64));
        heart(g, DEEP_RED, 30, 34, 1.0);
        g.setClip(new Rectangle2D.Double(34, 0, 30, 64));
        heart(g, DEEP_RED, 36, 34, 1.0);
        // the original clip must come back before the crack is drawn, or the crack would be cut
        // off by the right-half clip.
        g.setClip(clip);
        g.setColor(new Color(0x3A0B10));
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        GeneralPath crack = new GeneralPath();
        // the crack zigzags between x 28 and 36 across the 30..34 gap between the halves.
        crack.moveTo(33, 8); crack.lineTo(28, 24); crack.lineTo(36, 32); crack.lineTo(30, 46);
        g.draw(crack);
    }

    private static void star(Graphics2D g, double cx, double cy, double outer, double inner, Color color) {
        // with non-zero winding the ten-vertex outline fills as one solid star.
        GeneralPath p = new GeneralPath(GeneralPath.WIND_NON_ZERO);
        for (int i = 0; i < 10; i++) {
            // even vertices use the outer radius and odd ones the inner; starting at -pi/2 puts
            // vertex 0 straight above the centre because y grows downward. For star(32, 32, 26,
            // 12), vertex 0 is (32, 6) and vertex 1, at -54 degrees and radius 12, is about
            // (39.05, 22.29).
            double r = (i % 2 == 0) ? outer : inner;
            double a = -Math.PI / 2 + i * Math.PI / 5;
            double x = cx + Math.cos(a) * r;
            double y = cy + Math.sin(a) * r;
            if (i == 0) p.moveTo(x, y); else p.lineTo(x, y);
        }
        p.closePath();
        // the gradient centre is offset up and left by 0.3 * outer and its radius is 1.6 * outer;
        // for outer 26 that is (24.2, 24.2) with radius 41.6, running from the brighter to the
        // darker shade of the colour.
        g.setPaint(new RadialGradientPaint(new Point2D.Double(cx - outer * 0.3, cy - outer * 0.3), (float) outer * 1.6f,
            new float[]{0f, 1f}, new Color[]{color.brighter(), color.darker()}, MultipleGradientPaint.CycleMethod.NO_CYCLE));
        g.fill(p);
    }

    private static void sparkle(Graphics2D g, double cx, double cy, double r) {
        GeneralPath p = new GeneralPath();
        // four quadratic curves run between the top, right, bottom and left tips, each with its
        // control point only 0.18 * r from the centre, which pinches the sides into a four-pointed
        // star. For r = 14 at (26, 24) the tips are 14 units out and the first control point is
        // (28.52, 21.48).
        p.moveTo(cx, cy - r);
        p.quadTo(cx + r * 0.18, cy - r * 0.18, cx + r, cy);
        p.quadTo(cx + r * 0.18, cy + r * 0.18, cx, cy + r);
        p.quadTo(cx - r * 0.18, cy + r * 0.18, cx - r, cy);
        p.quadTo(cx - r * 0.18, cy - r * 0.18, cx, cy - r);
        g.setColor(GOLD);
        g.fill(p);
    }

    private static void fire(Graphics2D g) {
        GeneralPath outer = new GeneralPath();
        outer.moveTo(32, 4);
        outer.curveTo(46, 20, 52, 26, 52, 38);
        outer.curveTo(52, 52, 42, 60, 32, 60);
        outer.curveTo(22, 60, 12, 52, 12, 38);
        outer.curveTo(12, 28, 20, 26, 24, 14);
        outer.curveTo(28, 22, 26, 24, 32, 4);
        // the gradient is centred low, at (32, 50), with stops at 0, 0.6 and 1, so colour shifts
        // outward from the base; the 0.6 stop falls 24 units from that centre.
        g.setPaint(new RadialGradientPaint(new Point2D.Double(32, 50), 40f,
            new float[]{0f, 0.6f, 1f}, new Color[]{new Color(0xFFD93B), ORANGE, new Color(0xE23B10)},
            MultipleGradientPaint.CycleMethod.NO_CYCLE));
        g.fill(outer);
        // the inner flame is drawn after the outer one so it covers the lower middle, from y 28
        // down to 57.
        GeneralPath inner = new GeneralPath();
        inner.moveTo(32, 28);
        inner.curveTo(40, 38, 42, 42, 42, 46);
        inner.curveTo(42, 54, 37, 57, 32, 57);
        inner.curveTo(27, 57, 22, 54, 22, 46);
        inner.curveTo(22, 40, 28, 38, 32, 28);
        g.setColor(new Color(0xFFF07A));
        g.fill(inner);
    }

    private static void bolt(Graphics2D g) {
        GeneralPath p = new GeneralPath();
        // the six vertices zigzag from the top at (38, 4) to the tip at (24, 60), and closePath
        // joins the last vertex back to the first.
        p.moveTo(38, 4);
        p.lineTo(16, 34);
        p.lineTo(29, 34);
        p.lineTo(24, 60);
        p.lineTo(48, 26);
        p.lineTo(34, 26);
        p.closePath();
        g.setPaint(new RadialGradientPaint(new Point2D.Double(28, 20), 44f,
            new float[]{0f, 1f}, new Color[]{new Color(0xFFF176), new Color(0xF5A623)}, MultipleGradientPaint.CycleMethod.NO_CYCLE));
        g.fill(p);
    }

    private static void check(Graphics2D g) {
        g.setColor(GREEN);
        g.fill(new Ellipse2D.Double(4, 4, 56, 56));
        g.setColor(WHITE);
        g.setStroke(new BasicStroke(8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        GeneralPath p = new GeneralPath();
        // the check is a stroked polyline, not a filled shape; its 8-unit round joins give the
        // thick, rounded corner at (28, 44).
        p.moveTo(17, 33); p.lineTo(28, 44); p.lineTo(47, 21);
        g.draw(p);
    }

    private static void cross(Graphics2D g) {
        g.setColor(RED);
        g.fill(new Ellipse2D.Double(4, 4, 56, 56));
        g.setColor(WHITE);
        g.setStroke(new BasicStroke(8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // two 8-unit strokes cross at (32, 32), the centre of the disc.
        g.drawLine(21, 21, 43, 43);
        g.drawLine(43, 21, 21, 43);
    }

    private static void warning(Graphics2D g) {
        GeneralPath p = new GeneralPath();
        p.moveTo(32, 6);
        p.lineTo(60, 56);
        p.lineTo(4, 56);
        p.closePath();
        g.setColor(GOLD);
        g.fill(p);
        g.setColor(INK);
        // the outline is drawn after the fill so its 3-unit stroke covers the triangle's edge.
        g.setStroke(new BasicStroke(3f));
        g.draw(p);
        // the bar and the dot still use INK from the outline; the bar spans y 24..42 and the dot
        // 45..51.
        g.fill(new RoundRectangle2D.Double(29, 24, 6, 18, 3, 3));
        g.fill(new Ellipse2D.Double(29, 45, 6, 6));
    }

    private static void glyphOnCircle(Graphics2D g, String glyph, Color color) {
        // the disc's outline matches face(), and the translucent white ellipse adds a sheen near
        // the top left.
        g.setColor(color);
        g.fill(new Ellipse2D.Double(3, 3, 58, 58));
        g.setPaint(new Color(255, 255, 255, 45));
        g.fill(new Ellipse2D.Double(11, 9, 30, 18));
        // draw the glyph chunky and centered
        int[][] grid = "?".equals(glyph)
            ? new int[][]{{0,1,1,1,1,1,0},{1,1,0,0,0,1,1},{1,1,0,0,0,1,1},{0,0,0,0,1,1,1},{0,0,0,1,1,1,0},{0,0,1,1,1,0,0},{0,0,1,1,0,0,0},{0,0,0,0,0,0,0},{0,0,1,1,0,0,0},{0,0,1,1,0,0,0}}
            : new int[][]{{0,0,1,1,0,0,0},{0,0,1,1,0,0,0},{0,0,1,1,0,0,0},{0,0,1,1,0,0,0},{0,0,1,1,0,0,0},{0,0,1,1,0,0,0},{0,0,1,1,0,0,0},{0,0,0,0,0,0,0},{0,0,1,1,0,0,0},{0,0,1,1,0,0,0}};
        // a cell size of 5 with the grid's 7 columns and 10 rows gives a 35 by 50 block centred at
        // (32, 32).
        pixelGlyph(g, grid, WHITE, 5, 32, 32);
    }

    private static void pixelGlyph(Graphics2D g, int[][] grid, Color color, double cell, double cx, double cy) {
        // width comes from row 0, so the grid must be non-empty and every row should be as long as
        // the first for the centring to hold; the 7 by 10 grid with cell 5 starts at (14.5, 7).
        double w = grid[0].length * cell;
        double h = grid.length * cell;
        double ox = cx - w / 2;
        double oy = cy - h / 2;
        g.setColor(color);
        for (int y = 0; y < grid.length; y++) {
            for (int x = 0; x < grid[y].length; x++) {
                // only cells equal to 1 are painted; any other value leaves the cell empty.
                if (grid[y][x] == 1) {
                    // each cell is drawn half a unit larger than its step, so neighbouring cells
                    // overlap slightly and antialiased edges do not leave faint seams between
                    // them.
                    g.fill(new Rectangle2D.Double(ox + x * cell, oy + y * cell, cell + 0.5, cell + 0.5));
                }
            }
        }
    }

    private static void hundred(Graphics2D g) {
        g.setColor(new Color(0xE8123C));
        g.setStroke(new BasicStroke(6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // the left bar and the two outlined ovals are stroked 6 units wide; the two underline bars
        // are 4 wide, and the second is shifted 2 units right and 6 down.
        g.drawLine(11, 20, 11, 44);   // left stroke
        g.draw(new Ellipse2D.Double(20, 20, 16, 24)); // middle oval
        g.draw(new Ellipse2D.Double(41, 20, 16, 24)); // right oval
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine(8, 52, 56, 52);    // underline bars
        g.drawLine(10, 58, 58, 58);
    }

    private static void eyeballs(Graphics2D g) {
        g.setColor(WHITE);
        g.fill(new Ellipse2D.Double(2, 18, 28, 28));
        g.fill(new Ellipse2D.Double(34, 18, 28, 28));
        g.setColor(new Color(0x4A3222));
        // the irises are centred at x 20.5 and 52.5, 4.5 units right of the white centres at 16
        // and 48, and the pupils sit a little further right and down, so both eyes look the same
        // way.
        g.fill(new Ellipse2D.Double(14, 26, 13, 13));
        g.fill(new Ellipse2D.Double(46, 26, 13, 13));
        g.setColor(INK);
        g.fill(new Ellipse2D.Double(18, 30, 6, 6));
        g.fill(new Ellipse2D.Double(50, 30, 6, 6));
    }

    // ---------------- fun ----------------

    private static void skull(Graphics2D g) {
        g.setColor(new Color(0xF2F0E6));
        // the jaw overlaps the bottom of the cranium, and the eye, nose and tooth marks are all
        // painted over the bone fill.
        g.fill(new Ellipse2D.Double(8, 6, 48, 44));   // cranium
        g.fill(new RoundRectangle2D.Double(20, 40, 24, 18, 8, 8)); // jaw
        g.setColor(INK);
        g.fill(new Ellipse2D.Double(17, 21, 13, 15)); // eyes
        g.fill(new Ellipse2D.Double(34, 21, 13, 15));
        g.fill(new Ellipse2D.Double(29, 37, 6, 6));   // nose
        g.setStroke(new BasicStroke(2f));
        g.drawLine(26, 48, 26, 57);   // teeth lines
        g.drawLine(32, 48, 32, 58);
        g.drawLine(38, 48, 38, 57);
    }

    private static void poop(Graphics2D g) {
        g.setColor(BROWN);
        // three ellipses, 52, 36 and 20 units wide with tops at 42, 26 and 12, are stacked so each
        // narrower one overlaps the one below.
        g.fill(new Ellipse2D.Double(6, 42, 52, 18));
        g.fill(new Ellipse2D.Double(14, 26, 36, 18));
        g.fill(new Ellipse2D.Double(22, 12, 20, 18));
        g.setColor(WHITE);
        g.fill(new Ellipse2D.Double(23, 34, 8, 9));
        g.fill(new Ellipse2D.Double(35, 34, 8, 9));
        g.setColor(INK);
        // each pupil sits 2 units right and 3 down inside its white, so the eyes look down and to
        // the right.
        g.fill(new Ellipse2D.Double(25, 37, 4, 5));
        g.fill(new Ellipse2D.Double(37, 37, 4, 5));
        g.setStroke(new BasicStroke(2.5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(new Arc2D.Double(26, 44, 14, 8, 200, 140, Arc2D.OPEN));
    }

    private static void pizza(Graphics2D g) {
        GeneralPath p = new GeneralPath();
        // the slice is a triangle from the tip at (32, 4) to a base at y 56; the 4-unit line at y
        // 54 covers the bottom band, 52..56, as crust.
        p.moveTo(32, 4);
        p.lineTo(58, 56);
        p.lineTo(6, 56);
        p.closePath();
        g.setColor(new Color(0xF2C14E));
        g.fill(p);
        g.setColor(new Color(0xE8A33D));
        g.setStroke(new BasicStroke(4f));
        g.drawLine(8, 54, 56, 54);
        g.setColor(RED);
        g.fill(new Ellipse2D.Double(26, 24, 9, 9));
        g.fill(new Ellipse2D.Double(18, 40, 9, 9));
        g.fill(new Ellipse2D.Double(38, 42, 9, 9));
    }

    private static void cake(Graphics2D g) {
        g.setColor(new Color(0xF7EBD3));
        // the icing, 26..36, overlaps the top of the body, 30..56; the candle stands on it and the
        // flame overlaps the candle's top.
        g.fill(new RoundRectangle2D.Double(8, 30, 48, 26, 4, 4));
        g.setColor(PINK);
        g.fill(new RoundRectangle2D.Double(8, 26, 48, 10, 4, 4));
        g.setColor(new Color(0xFFF4E0));
        g.fill(new Rectangle2D.Double(30, 12, 4, 14));   // candle
        g.setColor(ORANGE);
        g.fill(new Ellipse2D.Double(29, 4, 6, 9));       // flame
    }

    private static void coffee(Graphics2D g) {
        g.setColor(WHITE);
        g.fill(new RoundRectangle2D.Double(12, 24, 32, 30, 6, 6)); // cup
        g.setStroke(new BasicStroke(4f));
        g.setColor(WHITE);
        // 270 to 450 degrees is the right half of the ellipse, so the handle bulges right of the
        // cup and reaches x 56.
        g.draw(new Arc2D.Double(40, 28, 16, 16, 270, 180, Arc2D.OPEN)); // handle
        g.setColor(new Color(0x6B4423));
        g.fill(new RoundRectangle2D.Double(15, 27, 26, 8, 4, 4)); // coffee
        g.setColor(new Color(200, 200, 200, 160));
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // the steam is light grey at alpha 160; the two arcs have the same shape and differ only
        // in x.
        g.draw(new Arc2D.Double(18, 6, 10, 16, 250, 200, Arc2D.OPEN));
        g.draw(new Arc2D.Double(30, 6, 10, 16, 250, 200, Arc2D.OPEN));
    }

    private static void gift(Graphics2D g) {
        g.setColor(RED);
        // the lid is 4 units wider than the box and overlaps its top, and the ribbon and bow are
        // painted last so they lie over both.
        g.fill(new RoundRectangle2D.Double(8, 24, 48, 34, 4, 4));
        g.setColor(new Color(0xC42B34));
        g.fill(new RoundRectangle2D.Double(6, 18, 52, 12, 4, 4)); // lid
        g.setColor(GOLD);
        g.fill(new Rectangle2D.Double(28, 18, 8, 40));   // ribbon vertical
        g.fill(new Ellipse2D.Double(18, 8, 16, 14));     // bow loops
        g.fill(new Ellipse2D.Double(30, 8, 16, 14));
    }

    private static void rocket(Graphics2D g) {
        g.setColor(new Color(0xE6E9EF));
        GeneralPath body = new GeneralPath();
        body.moveTo(32, 4);
        // the body runs from the nose at (32, 4) down to a flat base between x 24 and 40 at y 46,
        // where the fins and flame attach.
        body.curveTo(44, 18, 44, 34, 40, 46);
        body.lineTo(24, 46);
        body.curveTo(20, 34, 20, 18, 32, 4);
        g.fill(body);
        g.setColor(RED);
        GeneralPath finL = new GeneralPath();
        finL.moveTo(24, 32); finL.lineTo(12, 50); finL.lineTo(24, 46); finL.closePath();
        g.fill(finL);
        GeneralPath finR = new GeneralPath();
        finR.moveTo(40, 32); finR.lineTo(52, 50); finR.lineTo(40, 46); finR.closePath();
        g.fill(finR);
        g.setColor(new Color(0x4FA8F5));
        g.fill(new Ellipse2D.Double(26, 18, 12, 12));    // window
        g.setColor(ORANGE);
        GeneralPath flame = new GeneralPath();
        // this flame path is left open, and fill closes it from (38, 46) back to (26, 46), giving
        // a triangle that points down to y 62.
        flame.moveTo(26, 46); flame.lineTo(32, 62); flame.lineTo(38, 46);
        g.fill(flame);
    }

    private static void bomb(Graphics2D g) {
        g.setColor(new Color(0x2E3238));
        // the dark body covers 8..50 by 20..60; the alpha-60 white ellipse is a soft highlight on
        // its upper left.
        g.fill(new Ellipse2D.Double(8, 20, 42, 40));
        g.setPaint(new Color(255, 255, 255, 60));
        g.fill(new Ellipse2D.Double(16, 27, 12, 8));
        g.setColor(new Color(0x8B5A2B));
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(new Arc2D.Double(40, 4, 18, 20, 250, 160, Arc2D.OPEN));
        // the sparkle helper is reused at the fuse tip with radius 7; it sets GOLD itself.
        sparkle(g, 56, 8, 7);
    }

    private static void gem(Graphics2D g) {
        gemColored(g, new Color(0x4FD8F5));
    }

    private static void gemColored(Graphics2D g, Color color) {
        GeneralPath p = new GeneralPath();
        // the pentagon runs from the bottom point (32, 58) through the left and right girdle
        // corners at y 26 and the two top corners at y 8.
        p.moveTo(32, 58); p.lineTo(6, 26); p.lineTo(18, 8); p.lineTo(46, 8); p.lineTo(58, 26); p.closePath();
        g.setPaint(new RadialGradientPaint(new Point2D.Double(26, 18), 46f,
            new float[]{0f, 1f}, new Color[]{color.brighter(), color.darker()},
            MultipleGradientPaint.CycleMethod.NO_CYCLE));
        g.fill(p);
        g.setColor(new Color(255, 255, 255, 120));
        g.setStroke(new BasicStroke(2f));
        // the translucent lines mark facets: the girdle across y 26, two lines from the top
        // corners down to it, and two from it to the bottom point.
        g.drawLine(18, 8, 24, 26); g.drawLine(46, 8, 40, 26);
        g.drawLine(6, 26, 58, 26); g.drawLine(24, 26, 32, 58); g.drawLine(40, 26, 32, 58);
    }

    private static void crown(Graphics2D g) {
        GeneralPath p = new GeneralPath();
        // the outline has three peaks, at x 12, 32 and 52, with dips to y 32 between them;
        // closePath joins (56, 48) back to (8, 48).
        p.moveTo(8, 48); p.lineTo(12, 16); p.lineTo(24, 32); p.lineTo(32, 10);
        p.lineTo(40, 32); p.lineTo(52, 16); p.lineTo(56, 48); p.closePath();
        g.setPaint(new RadialGradientPaint(new Point2D.Double(28, 22), 44f,
            new float[]{0f, 1f}, new Color[]{new Color(0xFFE680), new Color(0xE0A21A)},
            MultipleGradientPaint.CycleMethod.NO_CYCLE));
        g.fill(p);
        g.setColor(new Color(0xC98C10));
        // the darker band at 46..56 overlaps the bottom edge of the crown body at y 48.
        g.fill(new RoundRectangle2D.Double(8, 46, 48, 10, 4, 4));
        g.setColor(RED);
        g.fill(new Ellipse2D.Double(29, 36, 7, 7));      // gem
    }

    private static void bell(Graphics2D g) {
        g.setColor(GOLD);
        GeneralPath p = new GeneralPath();
        // the body path rises from (14, 46) to the top at (32, 10), falls to (50, 46), and is
        // closed along the bottom.
        p.moveTo(14, 46); p.curveTo(14, 22, 20, 12, 32, 10);
        p.curveTo(44, 12, 50, 22, 50, 46); p.closePath();
        g.fill(p);
        g.fill(new RoundRectangle2D.Double(10, 44, 44, 8, 4, 4)); // rim
        g.fill(new Ellipse2D.Double(27, 52, 10, 9));     // clapper
        g.setColor(new Color(0xC98C10));
        // the handle is filled last, in the darker gold, so it overlaps the top of the bell at y
        // 10.
        g.fill(new Ellipse2D.Double(28, 4, 8, 8));       // handle
    }

    private static void music(Graphics2D g) {
        g.setColor(new Color(0x3A3F47));
        // each stem sits on the right edge of its note head, and the beam across y 8..16 joins the
        // tops of both stems.
        g.fill(new Ellipse2D.Double(8, 40, 18, 14));     // left note head
        g.fill(new Ellipse2D.Double(36, 34, 18, 14));    // right note head
        g.fill(new Rectangle2D.Double(22, 12, 5, 34));   // stems
        g.fill(new Rectangle2D.Double(50, 8, 5, 34));
        g.fill(new Rectangle2D.Double(22, 8, 33, 8));    // beam
    }

    private static void trophy(Graphics2D g) {
        g.setColor(GOLD);
        // the rounded rectangle uses a corner width of 6 and height of 14, so its corners curve
        // deeper vertically than horizontally.
        g.fill(new RoundRectangle2D.Double(16, 8, 32, 26, 6, 14)); // bowl
        g.setStroke(new BasicStroke(4f));
        // 90 to 270 degrees is the left half of an ellipse and 270 to 450 the right half, so each
        // handle bulges outward from the bowl.
        g.draw(new Arc2D.Double(4, 10, 16, 18, 90, 180, Arc2D.OPEN));  // handles
        g.draw(new Arc2D.Double(44, 10, 16, 18, 270, 180, Arc2D.OPEN));
        g.fill(new Rectangle2D.Double(28, 34, 8, 12));   // stem
        g.setColor(new Color(0xC98C10));
        g.fill(new RoundRectangle2D.Double(16, 46, 32, 10, 4, 4)); // base
    }

    private static void money(Graphics2D g) {
        g.setColor(new Color(0x3E8E5A));
        g.fill(new RoundRectangle2D.Double(4, 16, 56, 32, 4, 4));
        g.setColor(new Color(0x6FBF87));
        g.fill(new RoundRectangle2D.Double(9, 21, 46, 22, 3, 3));
        g.setColor(new Color(0xE8F5EC));
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // the upper stroke is the top half of one ellipse, y 22..27, and the lower stroke the
        // bottom half of another, y 37..42, with the vertical bar from y 18 to 46 through both.
        g.draw(new Arc2D.Double(24, 22, 16, 10, 0, 180, Arc2D.OPEN));
        g.draw(new Arc2D.Double(24, 32, 16, 10, 180, 180, Arc2D.OPEN));
        g.drawLine(32, 18, 32, 46); // dollar bar
    }

    private static void camera(Graphics2D g) {
        g.setColor(new Color(0x3A3F47));
        // the top block overlaps the body's top edge at y 18, so the two fills read as one shape.
        g.fill(new RoundRectangle2D.Double(4, 18, 56, 38, 6, 6));
        g.fill(new RoundRectangle2D.Double(20, 10, 20, 12, 4, 4)); // top prism
        g.setColor(new Color(0x6EC6FF));
        // the lens and the lens dot share the centre (32, 35) with radii 11 and 6.
        g.fill(new Ellipse2D.Double(21, 24, 22, 22));    // lens
        g.setColor(new Color(0x1B4B6B));
        g.fill(new Ellipse2D.Double(26, 29, 12, 12));    // lens dot
        g.setColor(WHITE);
        g.fill(new Ellipse2D.Double(48, 24, 6, 6));      // flash
    }

    private static void mic(Graphics2D g) {
        g.setColor(new Color(0x50565E));
        g.fill(new RoundRectangle2D.Double(24, 6, 16, 30, 8, 8)); // capsule
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.setColor(new Color(0x3A3F47));
        // 180 to 360 degrees is the lower half of an ellipse centred at (32, 34); its bottom at y
        // 48 meets the top of the stand line.
        g.draw(new Arc2D.Double(16, 20, 32, 28, 180, 180, Arc2D.OPEN));
        g.drawLine(32, 48, 32, 56); // stand
        g.drawLine(22, 58, 42, 58); // base
    }

    // ---------------- nature ----------------

    private static void clock(Graphics2D g) {
        g.setColor(WHITE);
        g.fill(new Ellipse2D.Double(4, 4, 56, 56));
        g.setColor(new Color(0x3A3F47));
        g.setStroke(new BasicStroke(4f));
        g.draw(new Ellipse2D.Double(4, 4, 56, 56));
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // both hands start at the centre (32, 32); the vertical one is 16 units long and the other
        // ends at (44, 38).
        g.drawLine(32, 32, 32, 16);    // minute hand
        g.drawLine(32, 32, 44, 38);    // hour hand
    }

    private static void sun(Graphics2D g) {
        g.setColor(GOLD);
        g.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // eight rays at 45-degree steps run from radius 22 to 30; the int casts truncate, so for i
        // = 1 the ray goes from (47, 47) to (53, 53) instead of (47.56, 47.56) to (53.21, 53.21).
        for (int i = 0; i < 8; i++) {
            double a = i * Math.PI / 4;
            g.drawLine((int)(32 + Math.cos(a) * 22), (int)(32 + Math.sin(a) * 22),
                (int)(32 + Math.cos(a) * 30), (int)(32 + Math.sin(a) * 30));
        }
        g.setPaint(new RadialGradientPaint(new Point2D.Double(26, 26), 26f,
            new float[]{0f, 1f}, new Color[]{new Color(0xFFF176), new Color(0xF5A623)},
            MultipleGradientPaint.CycleMethod.NO_CYCLE));
        // the disc spans 13..51 (radius 19) and is drawn after the rays, so they start 3 units
        // clear of its edge.
        g.fill(new Ellipse2D.Double(13, 13, 38, 38));
    }

    private static void moon(Graphics2D g) {
        g.setColor(new Color(0xF7E08B));
        // the path and the ellipse after it are filled in the same colour and overlap, and the
        // Clear step below removes the right side of both.
        GeneralPath p = new GeneralPath();
        p.moveTo(42, 6);
        p.curveTo(20, 12, 14, 40, 34, 56);
        p.curveTo(14, 56, 2, 34, 16, 16);
        p.curveTo(24, 6, 34, 4, 42, 6);
        g.fill(p);
        g.setColor(new Color(0xF7E08B));
        g.fill(new Ellipse2D.Double(6, 6, 44, 52));
        g.setColor(new Color(0, 0, 0, 0));
        // Clear sets every covered pixel to transparent, so the ellipse centred at (44, 28) cuts
        // away the right of the lit shape and leaves the crescent on the left; the transparent
        // colour set just before has no effect under Clear, and SrcOver is restored afterwards.
        g.setComposite(AlphaComposite.Clear);
        g.fill(new Ellipse2D.Double(20, 2, 48, 52));
        g.setComposite(AlphaComposite.SrcOver);
    }

    private static void cloud(Graphics2D g, double cx, double cy, double scale, Color color) {
        AffineTransform old = g.getTransform();
        // all cloud shapes are built around the local origin and span -28..28 across and -18..18
        // down at scale 1; the transform is saved first and restored last, so the caller's scale
        // survives.
        g.translate(cx, cy);
        g.scale(scale, scale);
        g.setColor(color);
        g.fill(new Ellipse2D.Double(-28, -6, 24, 24));
        g.fill(new Ellipse2D.Double(-14, -18, 30, 30));
        g.fill(new Ellipse2D.Double(4, -8, 24, 24));
        g.fill(new RoundRectangle2D.Double(-28, 4, 56, 14, 12, 12));
        g.setTransform(old);
    }

    private static void rain(Graphics2D g) {
        g.setColor(new Color(0x4FA8F5));
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // each drop is a 4-unit stroke slanting 4 units left over its 12-unit drop.
        g.drawLine(18, 44, 14, 56);
        g.drawLine(32, 46, 28, 58);
        g.drawLine(46, 44, 42, 56);
    }

    private static void snowflake(Graphics2D g) {
        g.setColor(new Color(0x9FE3FF));
        g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // six arms at 60-degree steps reach 26 units out; for i = 0 the arm ends at (58, 32).
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3;
            double x = Math.cos(a) * 26, y = Math.sin(a) * 26;
            g.drawLine(32, 32, (int)(32 + x), (int)(32 + y));
            // small side branches
            g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            double bx = 32 + x * 0.6, by = 32 + y * 0.6;
            // branches start 60 percent of the way out and point 0.9 radians to either side of the
            // arm, 8 units long. For i = 0 the base is (47.6, 32) and one branch ends at (52.57,
            // 38.27); the int casts truncate these to (47, 32) and (52, 38).
            g.drawLine((int)bx, (int)by, (int)(bx + Math.cos(a + 0.9) * 8), (int)(by + Math.sin(a + 0.9) * 8));
            g.drawLine((int)bx, (int)by, (int)(bx + Math.cos(a - 0.9) * 8), (int)(by + Math.sin(a - 0.9) * 8));
            g.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        }
    }

    private static void tree(Graphics2D g) {
        g.setColor(BROWN);
        // the trunk is drawn first so the canopy circles, the lowest of which reaches y 48, cover
        // its top.
        g.fill(new Rectangle2D.Double(28, 40, 8, 20));
        g.setColor(new Color(0x2E7D32));
        g.fill(new Ellipse2D.Double(10, 20, 26, 26));
        g.fill(new Ellipse2D.Double(28, 22, 26, 26));
        g.fill(new Ellipse2D.Double(18, 8, 28, 28));
    }

    private static void flower(Graphics2D g) {
        // stem
        g.setColor(new Color(0x3E8E5A));
        g.setStroke(new BasicStroke(4f));
        // the stem starts at y 34, under the petals, so only its lower part shows.
        g.drawLine(32, 34, 32, 60);
        // petals
        g.setColor(PINK);
        // six petals of diameter 18 are placed 13 units from (32, 26) at 60-degree steps; for i =
        // 0 the petal centre is (45, 26). The gold centre disc is drawn afterwards at the same
        // point, with radius 8.
        for (int i = 0; i < 6; i++) {
            double a = i * Math.PI / 3;
            g.fill(new Ellipse2D.Double(32 + Math.cos(a) * 13 - 9, 26 + Math.sin(a) * 13 - 9, 18, 18));
        }
        g.setColor(GOLD);
        g.fill(new Ellipse2D.Double(24, 18, 16, 16));
    }

    private static void leaf(Graphics2D g) {
        g.setColor(new Color(0x4CAF50));
        GeneralPath p = new GeneralPath();
        p.moveTo(10, 54);
        // two cubic curves share the end points (10, 54) and (56, 8); one bows up and left, the
        // other down and right, which gives the pointed leaf outline.
        p.curveTo(10, 20, 34, 6, 56, 8);
        p.curveTo(58, 34, 42, 54, 10, 54);
        g.fill(p);
        g.setColor(new Color(0x2E7D32));
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine(12, 54, 52, 12); // midrib
    }

    // ---------------- minecraft-inspired (chunky block shapes) ----------------

    private static void creeper(Graphics2D g) {
        g.setColor(new Color(0x5FAE4A));
        g.fill(new Rectangle2D.Double(6, 6, 52, 52));
        // checker mottling
        g.setColor(new Color(0x4F9B3C));
        // the shade is laid on squares where x + y is even, 8 of the 16, each 13 units; 4 * 13 =
        // 52 matches the base square from 6 to 58 exactly.
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 4; x++) {
                if ((x + y) % 2 == 0) g.fill(new Rectangle2D.Double(6 + x * 13, 6 + y * 13, 13, 13));
            }
        // face holes
        g.setColor(new Color(0x101410));
        // the mouth parts overlap: the centre block spans x 26..38 and the side blocks 20..28 and
        // 36..44, so they join into one dark shape.
        g.fill(new Rectangle2D.Double(15, 20, 12, 12)); // left eye
        g.fill(new Rectangle2D.Double(37, 20, 12, 12)); // right eye
        g.fill(new Rectangle2D.Double(26, 32, 12, 14)); // mouth
        g.fill(new Rectangle2D.Double(20, 38, 8, 14));  // mouth sides
        g.fill(new Rectangle2D.Double(36, 38, 8, 14));
    }

    private static void sword(Graphics2D g) {
        // blade, guard and grip, diagonal
        g.setColor(new Color(0xB9C4CF));
        GeneralPath blade = new GeneralPath();
        // the blade is a closed four-point band running diagonally from the upper right to (26,
        // 40) and (18, 32).
        blade.moveTo(44, 6); blade.lineTo(52, 14); blade.lineTo(26, 40); blade.lineTo(18, 32); blade.closePath();
        g.fill(blade);
        g.setColor(new Color(0x8C6239));
        g.setStroke(new BasicStroke(7f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // the guard and the grip cross near the base of the blade; the grip is drawn second, so it
        // lies over the guard.
        g.drawLine(20, 44, 12, 52); // guard
        g.setColor(new Color(0x5C4326));
        g.setStroke(new BasicStroke(6f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine(12, 34, 28, 50); // grip
    }

    private static void pickaxe(Graphics2D g) {
        g.setColor(new Color(0x8C6239));
        g.setStroke(new BasicStroke(7f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine(46, 16, 16, 52); // handle
        g.setColor(new Color(0xB9C4CF));
        g.setStroke(new BasicStroke(8f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // 0 to 180 degrees is the upper half of the ellipse, so the head arches from (60, 17) up
        // to y 2 and down to (26, 17), across the top end of the handle.
        g.draw(new Arc2D.Double(26, 2, 34, 30, 0, 180, Arc2D.OPEN)); // head
    }

    private static void diamond(Graphics2D g) {
        gemColored(g, new Color(0x4AEDD9));
    }

    private static void tnt(Graphics2D g) {
        g.setColor(new Color(0xC63A2E));
        g.fill(new RoundRectangle2D.Double(8, 16, 48, 40, 3, 3));
        g.setColor(WHITE);
        g.fill(new Rectangle2D.Double(8, 28, 48, 14));
        g.setColor(new Color(0xC63A2E));
        // the font is derived from whatever font the context holds at 14 design units, so the
        // transform scales it with the image, 28 pixels tall at size 128; the text's width depends
        // on that font's metrics.
        g.setFont(g.getFont().deriveFont(Font.BOLD, 14f));
        // the text goes on after the white band at 28..42, with its baseline at y 39, so the red
        // lettering lies on the white.
        g.drawString("TNT", 17, 39);
        g.setColor(new Color(0x8B5A2B));
        g.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(new Arc2D.Double(30, 4, 16, 16, 250, 160, Arc2D.OPEN));
    }

    private static void pixelHeart(Graphics2D g) {
        g.setColor(new Color(0xD8203C));
        int u = 8;
        // seven columns and six rows of 8-unit cells fill 4..60 across and 8..56 down; each 1
        // becomes a square at (4 + x * 8, 8 + y * 8), and any other value is skipped.
        int[][] grid = {{0,1,1,0,1,1,0},{1,1,1,1,1,1,1},{1,1,1,1,1,1,1},{0,1,1,1,1,1,0},{0,0,1,1,1,0,0},{0,0,0,1,0,0,0}};
        for (int y = 0; y < grid.length; y++)
            for (int x = 0; x < grid[y].length; x++)
                if (grid[y][x] == 1) g.fill(new Rectangle2D.Double(4 + x * u, 8 + y * u, u, u));
    }

    // ---------------- fallback ----------------

    // shown for a key that reaches the dispatcher without a matching branch.
    private static void unknown(Graphics2D g) {
        // the fallback draws a white cross on a purple rounded square filling 8..56 in both
        // directions.
        g.setColor(PURPLE);
        g.fill(new RoundRectangle2D.Double(8, 8, 48, 48, 10, 10));
        g.setColor(WHITE);
        g.setStroke(new BasicStroke(5f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.drawLine(22, 22, 42, 42);
        g.drawLine(42, 22, 22, 42);
    }
}
