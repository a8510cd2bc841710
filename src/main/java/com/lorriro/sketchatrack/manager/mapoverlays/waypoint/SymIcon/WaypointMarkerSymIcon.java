/*
 * Describes one waypoint marker symbol: its key, symbol text, drawable resource ids, colour
 * choice, anchor point, premium and stand-alone flags, and usage data (last-used time and usage
 * score). Drawable names are resolved to resource ids once, in the constructor. The colour falls
 * back to the default until a last-used colour is set.
 */
package com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WaypointMarkerSymIcon {
    private String key;
    private String defaultColor;
    private String lastUsedColor;
    private List<Integer> resIds = new ArrayList<>();
    private String symbol;
    private boolean standAlone;
    private boolean premium;
    private long lastUsedTimeStamp;
    private double anchorX;
    private double anchorY;
    private int usageScore = 0;

    private static final String imageIdPrefix = "waypoint_";

    public WaypointMarkerSymIcon(Context context, String key, String symbol, List<String> icons, String color, String lastUsedColor, long lastUsedTimeStamp, int usageScore, boolean standAlone, boolean premium, double anchorX, double anchorY) {
        this.key = key;
        this.symbol = symbol;
        this.defaultColor = color;
        this.lastUsedColor = lastUsedColor;
        this.standAlone = standAlone;
        this.lastUsedTimeStamp = lastUsedTimeStamp;
        this.usageScore = usageScore;
        this.premium = premium;
        this.anchorX = anchorX;
        this.anchorY = anchorY;

        // Resolves each icon name in list order, so resIds has one entry per name, with 0 for any
        // name that matches no drawable.
        for (int i=0; i<icons.size(); i++) {
            int resId = context.getResources().getIdentifier(icons.get(i), "drawable", context.getPackageName());
            this.resIds.add(resId);
        }
    }
    /**
     * The copy shares the source's resIds list, so changes to that list through getResIds show in
     * both objects.
     */
    public WaypointMarkerSymIcon(WaypointMarkerSymIcon src) {
        this.key = src.key;
        this.symbol = src.symbol;
        this.defaultColor = src.defaultColor;
        this.lastUsedColor = src.lastUsedColor;
        this.standAlone = src.standAlone;
        this.premium = src.premium;
        this.anchorX = src.anchorX;
        this.anchorY = src.anchorY;
        this.resIds = src.resIds;
    }

    public String getKey() { return this.key; }
    /**
     * Prefixes the key, so key "flag" gives "waypoint_flag".
     */
    public String getImageId() { return imageIdPrefix + this.key; }
    public List<Integer> getResIds() { return this.resIds; }
    public String getDefaultColor() { return this.defaultColor; }
    /**
     * Returns the last-used colour when one is set, otherwise the default; setColor(null) brings
     * the default back.
     */
    public String getColor() { return this.lastUsedColor != null ? this.lastUsedColor : this.defaultColor; }
    public void setColor(String color) { this.lastUsedColor = color; }
    
    public String getSymbol() { return this.symbol; }
    public boolean isStandAlone() { return this.standAlone; }
    public boolean isPremium() { return this.premium; }

    protected void setUsageScore(int score) { usageScore = score; }
    public int getUsageScore() { return usageScore; }
    /**
     * Stores wall-clock milliseconds since the epoch.
     */
    protected void setLastUsedNow() { this.lastUsedTimeStamp = System.currentTimeMillis(); }
    public long getLastUsedTimeStamp() { return this.lastUsedTimeStamp; }

    public double getAnchorX() { return this.anchorX; }
    public double getAnchorY() { return this.anchorY; }

}
