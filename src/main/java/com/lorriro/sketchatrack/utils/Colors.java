/*
 * Holds a fixed palette of named colors in a lazily created singleton, with three maps keyed by
 * the same name constants: the main color, a darker secondary shade, and a black or white color
 * that reads on top of it. Callers convert between names, int colors and hex strings. Most lookups
 * fall back instead of failing: an unknown name gives red, and an unknown int gives its decimal
 * text or white. Because the maps are LinkedHashMaps, getColors iterates the palette in the order
 * initColors adds the colors.
 */
package com.lorriro.sketchatrack.utils;

import android.graphics.Color;
import android.os.Build;

import java.util.LinkedHashMap;
import java.util.Map;

public class Colors {
    /**
     * The main palette, which is also the set of names the other lookups check membership against.
     */
    private LinkedHashMap<String, Integer> colors;
    /**
     * A darker shade for each name; for example, Red 255,0,0 maps to 153,0,0.
     */
    private LinkedHashMap<String, Integer> secondaryColors;
    /**
     * Black or white for each name, chosen so it stands out on top of the main color.
     */
    private LinkedHashMap<String, Integer> contrastColors;

    private static Colors instance;
    private Colors() {
        colors = new LinkedHashMap<>();
        secondaryColors = new LinkedHashMap<>();
        contrastColors = new LinkedHashMap<>();
        initColors();
    }

    /**
     * Built on the first call and reused after that, so all callers share the same maps.
     */
    public static Colors getInstance() {
        if (instance == null) {
            instance = new Colors();
        }
        return instance;
    }

    public static final String TRANSPARENT = "Transparent";

    public static final String RED = "Red";
    public static final String GREEN = "Green";
    public static final String BLUE = "Blue";
    public static final String MAGENTA = "Magenta";
    public static final String CYAN = "Cyan";
    public static final String YELLOW = "Yellow";

    public static final String DARK_RED = "DarkRed";
    public static final String DARK_GREEN = "DarkGreen";
    public static final String DARK_BLUE = "DarkBlue";
    public static final String DARK_MAGENTA = "DarkMagenta";
    public static final String DARK_CYAN = "DarkCyan";
    public static final String DARK_YELLOW = "DarkYellow";

    public static final String WHITE = "White";
    public static final String LIGHT_GRAY = "LightGray";
    public static final String DARK_GRAY = "DarkGray";
    public static final String BLACK = "Black";

    private void initColors() {
        colors.put(RED, Color.rgb(255, 0, 0));
        colors.put(GREEN, Color.rgb(0, 255, 0));
        colors.put(BLUE, Color.rgb(0, 0, 255));
        colors.put(MAGENTA,  Color.rgb(255, 0, 255));
        colors.put(CYAN, Color.rgb(0, 255, 255));
        colors.put(YELLOW, Color.rgb(255, 255, 0));

        colors.put(DARK_RED, Color.rgb(139, 0, 0));
        colors.put(DARK_GREEN, Color.rgb(0, 100, 0));
        colors.put(DARK_BLUE, Color.rgb(0, 0, 139));
        colors.put(DARK_MAGENTA,  Color.rgb(139, 0, 139));
        colors.put(DARK_CYAN, Color.rgb(0, 139, 139));
        colors.put(DARK_YELLOW, Color.rgb(255, 204, 0));

        colors.put(WHITE, Color.rgb(255, 255, 255));
        colors.put(LIGHT_GRAY, Color.rgb(211, 211, 211));
        colors.put(DARK_GRAY, Color.rgb(139, 139, 139));
        colors.put(BLACK, Color.rgb(0, 0, 0));

        // Color.argb(0,0,0,0) packs to the int 0, so getStringFromColor(0) returns "Transparent".
        colors.put(TRANSPARENT, Color.argb(0, 0, 0, 0));

        secondaryColors.put(RED, Color.rgb(153, 0, 0));
        secondaryColors.put(GREEN, Color.rgb(0, 153, 0));
        secondaryColors.put(BLUE, Color.rgb(0, 0, 153));
        secondaryColors.put(MAGENTA,  Color.rgb(153, 0, 153));
        secondaryColors.put(CYAN, Color.rgb(0, 153, 153));
        secondaryColors.put(YELLOW, Color.rgb(153, 153, 0));
        secondaryColors.put(DARK_RED, Color.rgb(77, 0, 0));
        secondaryColors.put(DARK_GREEN, Color.rgb(0, 51, 0));
        secondaryColors.put(DARK_BLUE, Color.rgb(0, 0, 77));
        secondaryColors.put(DARK_MAGENTA,  Color.rgb(77, 0, 77));
        secondaryColors.put(DARK_CYAN, Color.rgb(0, 77, 77));
        secondaryColors.put(DARK_YELLOW, Color.rgb(153, 122, 0));
        secondaryColors.put(WHITE, Color.rgb(153, 153, 153));
        secondaryColors.put(LIGHT_GRAY, Color.rgb(128, 128, 128));
        secondaryColors.put(DARK_GRAY, Color.rgb(77, 77, 77));
        secondaryColors.put(BLACK, Color.rgb(128, 128, 128));

        secondaryColors.put(TRANSPARENT, Color.argb(0, 0, 0, 0));

        contrastColors.put(RED, Color.rgb(255, 255, 255));
        contrastColors.put(GREEN, Color.rgb(0, 0, 0));
        contrastColors.put(BLUE, Color.rgb(255, 255, 255));
        contrastColors.put(MAGENTA,  Color.rgb(255, 255, 255));
        contrastColors.put(CYAN, Color.rgb(0, 0, 0));
        contrastColors.put(YELLOW, Color.rgb(0, 0, 0));
        contrastColors.put(DARK_RED, Color.rgb(255, 255, 255));
        contrastColors.put(DARK_GREEN, Color.rgb(255, 255, 255));
        contrastColors.put(DARK_BLUE, Color.rgb(255, 255, 255));
        contrastColors.put(DARK_MAGENTA,  Color.rgb(255, 255, 255));
        contrastColors.put(DARK_CYAN, Color.rgb(255, 255, 255));
        contrastColors.put(DARK_YELLOW, Color.rgb(0, 0, 0));
        contrastColors.put(WHITE, Color.rgb(0, 0, 0));
        contrastColors.put(LIGHT_GRAY, Color.rgb(0, 0, 0));
        contrastColors.put(DARK_GRAY, Color.rgb(255, 255, 255));
        contrastColors.put(BLACK, Color.rgb(255, 255, 255));

        contrastColors.put(TRANSPARENT, Color.argb(0, 0, 0, 0));
    }

    public Map<String, Integer> getColors() {
        return colors;
    }

    /**
     * A linear search by value that returns the first matching name in insertion order. A color
     * outside the palette, such as Color.rgb(1,2,3), comes back as its signed decimal text
     * "-16711165", which is negative because its alpha byte is 255.
     */
    public String getStringFromColor(int color) {
        for (Map.Entry<String, Integer> entry : colors.entrySet()) {
            // The Integer value is unboxed against the int, so == compares color values rather
            // than object identity.
            if (entry.getValue() == color) {
                return entry.getKey();
            }
        }
        return Integer.toString(color);
    }

    /**
     * A name that is not in the palette, null included, falls back to red.
     */
    public int getColorFromString(String color) {
        if (colors.containsKey(color)) {
            return colors.get(color);
        }
        return colors.get(RED);
    }

    public String getHexFromString(String color) {
        // Masking with 0xFFFFFF drops the alpha byte, so "DarkYellow" gives "#FFCC00" and
        // "Transparent" gives "#000000".
        return String.format("#%06X", (0xFFFFFF & getColorFromString(color)));
    }

    /**
     * Membership is tested in colors but the value is read from secondaryColors; both maps are
     * filled with the same keys, so the read finds a value.
     */
    public int getSecondaryColorFor(String color) {
        if (colors.containsKey(color)) {
            return secondaryColors.get(color);
        }
        return secondaryColors.get(RED);
    }

    public int getContrastColorFor(String color) {
        // Precondition: the name must be in the palette, because a missing key makes get return
        // null and unboxing it throws NullPointerException.
        return contrastColors.get(color);
    }

    public int getContrastColorFor(int color) {
        for (String key : colors.keySet()) {
            // The unboxed == comparison matches by value; the first name in insertion order with
            // this color picks the contrast color.
            if (colors.get(key) == color) {
                return contrastColors.get(key);
            }
        }
        // Colors outside the palette get white as their contrast.
        return Color.WHITE;
    }

    /**
     * Multiplies the HSV saturation and value by s and l; for example, red with s=1 and l=0.5
     * becomes a roughly half-bright red. The array named hsl actually holds HSV. On API levels
     * below 26 the color is returned unchanged.
     */
    public int saturate(int color, float s, float l) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            float[] hsl = new float[3];
            Color.colorToHSV(color, hsl);
            hsl[1] *= s; // saturation
            hsl[2] *= l; // value (brightness)
            return Color.HSVToColor(hsl);
        }
        return color;
    }
}
