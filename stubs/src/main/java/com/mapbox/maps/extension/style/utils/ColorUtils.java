// Stand-in for the Mapbox Maps SDK v10 (not served here): conversions between colour ints and style colour strings.
package com.mapbox.maps.extension.style.utils;

import android.graphics.Color;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ColorUtils {
    public static final ColorUtils INSTANCE = new ColorUtils();

    private static final Pattern RGBA = Pattern.compile(
            "rgba\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*([0-9.]+)\\s*\\)");

    private ColorUtils() {
    }

    /**
     * Example: 0x80FF0000 gives "rgba(255, 0, 0, 0.502)".
     */
    public String colorToRgbaString(int color) {
        return String.format(Locale.US, "rgba(%d, %d, %d, %.3f)",
                Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255.0);
    }

    /**
     * Null for anything but an "rgba(r, g, b, a)" string.
     */
    public Integer rgbaToColor(String rgba) {
        Matcher matcher = RGBA.matcher(rgba);
        if (!matcher.matches()) {
            return null;
        }
        return Color.argb((int) Math.round(Double.parseDouble(matcher.group(4)) * 255),
                Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(3)));
    }
}
