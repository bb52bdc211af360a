/*
 * Parses tier colors and tints template pixels toward a target RGB in place, using HSV conversion
 * helpers for the hue-replacing path.
 */
package dev.nathan.customfurnaces.client;

public final class TextureRecolor {

    private TextureRecolor() {}

    /**
     * Accepts an optional #, then 8, 6 or 3 hex digits; null or blank gives white 0xFFFFFF. With 8
     * digits the first two are dropped, so FF336699 gives 0x336699. Three digits double each
     * nibble: for abc, r=0xA and (r<<20)|(r<<16) = 0xAA0000, giving 0xAABBCC.
     */
    public static int parseHex(String color) {
        if (color == null || color.isBlank()) return 0xFFFFFF;
        String s = color.trim();
        if (s.startsWith("#")) s = s.substring(1);
        if (s.length() == 8) return (int) Long.parseLong(s.substring(2), 16);
        if (s.length() == 6) return Integer.parseInt(s, 16);
        if (s.length() == 3) {
            int r = Integer.parseInt(s.substring(0, 1), 16);
            int g = Integer.parseInt(s.substring(1, 2), 16);
            int b = Integer.parseInt(s.substring(2, 3), 16);
            return (r << 20) | (r << 16) | (g << 12) | (g << 8) | (b << 4) | b;
        }
        throw new IllegalArgumentException("Invalid color '" + color + "' (expected #RRGGBB)");
    }

    public static void recolorArgb(int[] pixels, int width, int height, int rgb) {
        float tr = ((rgb >> 16) & 0xFF) / 255f;
        float tg = ((rgb >> 8) & 0xFF) / 255f;
        float tb = (rgb & 0xFF) / 255f;
        float[] hsv = rgbToHsv(tr, tg, tb);
        // A target with saturation under 0.08 has no usable hue, so every pixel takes the
        // luminance path.
        boolean neutral = hsv[1] < 0.08f;

        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int alpha = (p >>> 24) & 0xFF;
            // Fully transparent pixels keep their value, and the alpha of every other pixel is
            // carried through unchanged.
            if (alpha == 0) continue;

            float r = ((p >> 16) & 0xFF) / 255f;
            float g = ((p >> 8) & 0xFF) / 255f;
            float b = (p & 0xFF) / 255f;

            float[] pHsv = rgbToHsv(r, g, b);
            float luma = 0.2126f * r + 0.7152f * g + 0.0722f * b;

            float outR;
            float outG;
            float outB;

            // Grey targets and grey/dark pixels are shaded by luminance; saturated pixels take the target hue.
            if (neutral || pHsv[1] <= 0.12f || pHsv[2] <= 0.05f) {
                // Shade runs from 0.18 at black to 1.10 at white, so bright pixels can exceed the
                // target and are capped at 1 per channel. 12% of the original color is then mixed
                // back in.
                float shade = 0.18f + 0.92f * (float) Math.pow(Math.max(0f, Math.min(1f, luma)), 0.85);
                float cr = Math.min(1f, tr * shade);
                float cg = Math.min(1f, tg * shade);
                float cb = Math.min(1f, tb * shade);
                outR = cr * 0.88f + r * 0.12f;
                outG = cg * 0.88f + g * 0.12f;
                outB = cb * 0.88f + b * 0.12f;
            } else {
                // Saturation leans 65% toward the target while the pixel keeps its own value for
                // shading. For example, pixel 0.4 and target 0.8 give 0.14 + 0.52 = 0.66.
                float s = Math.min(1f, pHsv[1] * 0.35f + hsv[1] * 0.65f);
                float[] tinted = hsvToRgb(hsv[0], s, pHsv[2]);
                outR = tinted[0];
                outG = tinted[1];
                outB = tinted[2];
            }

            int ir = clamp255(Math.round(outR * 255f));
            int ig = clamp255(Math.round(outG * 255f));
            int ib = clamp255(Math.round(outB * 255f));
            pixels[i] = (alpha << 24) | (ir << 16) | (ig << 8) | ib;
        }
    }

    private static int clamp255(int v) {
        return Math.max(0, Math.min(255, v));
    }

    static float[] rgbToHsv(float r, float g, float b) {
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        float h = 0f;
        if (delta != 0f) {
            // Java's % keeps the sign, so a negative hue in the red sector is wrapped into [0,1)
            // after dividing by 6.
            if (max == r) h = ((g - b) / delta) % 6f;
            else if (max == g) h = (b - r) / delta + 2f;
            else h = (r - g) / delta + 4f;
            h /= 6f;
            if (h < 0f) h += 1f;
        }
        float s = max == 0f ? 0f : delta / max;
        return new float[] { h, s, max };
    }

    /**
     * Picks one of six hue sectors from h in [0,1) and places chroma c and the intermediate x
     * there, then adds m = v - c to every channel.
     */
    static float[] hsvToRgb(float h, float s, float v) {
        float c = v * s;
        float x = c * (1f - Math.abs((h * 6f) % 2f - 1f));
        float m = v - c;
        float r;
        float g;
        float b;
        float h6 = h * 6f;
        if (h6 < 1f) { r = c; g = x; b = 0f; }
        else if (h6 < 2f) { r = x; g = c; b = 0f; }
        else if (h6 < 3f) { r = 0f; g = c; b = x; }
        else if (h6 < 4f) { r = 0f; g = x; b = c; }
        else if (h6 < 5f) { r = x; g = 0f; b = c; }
        else { r = c; g = 0f; b = x; }
        return new float[] { r + m, g + m, b + m };
    }
}
