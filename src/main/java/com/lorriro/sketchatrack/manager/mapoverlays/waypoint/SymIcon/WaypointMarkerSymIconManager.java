/*
 * Loads a raw JSON resource of waypoint symbols and categories once and builds lookup tables from
 * symbol key and from each sym alias to an icon object, whose colour, last-use time and usage
 * score are seeded from stored waypoint history. Callers look icons up by sym, by key or by
 * category, and can ask for a list ranked by usage. Recording a use runs on a background thread
 * that raises the chosen icon's score, lowers the other positive scores, and hands the changed
 * icons to the state view model. The drawable methods tint pin layers by colour name, overlay the
 * symbol and an optional popup indicator, and rasterize the result into a bitmap, reusing one
 * tinted pin per colour. Lookups only find entries after init has parsed the resource.
 */
package com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.core.content.ContextCompat;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.database.Repository;
import com.lorriro.sketchatrack.database.entities.history.WaypointHistory;
import com.lorriro.sketchatrack.firebase.FIRAnalytics;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared through getInstance, so every caller sees the same maps, scores and drawable caches.
 */
public class WaypointMarkerSymIconManager {

    /**
     * Vertical symbol offset in density-independent units, scaled by the density factor when
     * placing the symbol; at density 2 it becomes -52 pixels, moving the symbol up.
     */
    public static final double ICON_OFFSET_Y = -26;

    /**
     * One entry per symbol key; a repeated key replaces the earlier icon here, although both stay
     * in waypointMarkerSymIconList.
     */
    private Map<String, WaypointMarkerSymIcon> keyIconMap = new HashMap<>();
    /**
     * Every sym alias of a symbol points to its icon; an alias listed under two symbols resolves
     * to the one parsed later.
     */
    private Map<String, WaypointMarkerSymIcon> symIconMap = new HashMap<>();

    /**
     * Syms already reported to analytics, so each missing sym is logged only once per manager
     * instance.
     */
    private List<String> loggedMissingSymbols = new ArrayList<>();

    /**
     * Kept in JSON order until getRecentUsedSymbols sorts it in place.
     */
    private List<WaypointMarkerSymIcon> waypointMarkerSymIconList = new ArrayList<>();
    private Map<String, WaypointMarkerSymCategory> keyCategoryMap = new HashMap<>();
    private List<WaypointMarkerSymCategory> categories = new ArrayList<>();
    private SharedPreferences prefs;
    private boolean initialized = false;

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static WaypointMarkerSymIconManager getInstance(){
        if (instance == null){
            instance = new WaypointMarkerSymIconManager();
        }
        return instance;
    }
    private static WaypointMarkerSymIconManager instance;

    /**
     * Scoring rules: each use adds 5 to the chosen icon, capped at 35, and takes 1 from each other
     * icon whose score is above zero.
     */
    private final int SUBTRACT_USAGE_SCORE = 1;
    private final int ADD_USAGE_SCORE = 5;
    private final int MAX_USAGE_SCORE = 35;

    /**
     * Later calls return at once. The flag is set even when the raw text is missing or parsing
     * fails, so a failed load is not retried.
     */
    public void init(BaseActivity activity) {
        if(initialized) return;
        new Repository(activity.getApplicationContext());

        Utils.log(Utils.LOG_TAG_SPECIAL, "WaypointMarkerSymIconMapping load config file");
        String rawJson = Utils.readRawTextFile(activity, R.raw.waypoints_sym_icon_mappings);
        // A null raw text leaves all maps and lists empty.
        if (rawJson != null) parseJson(activity, rawJson);
        initialized = true;
        Utils.log(Utils.LOG_TAG_SPECIAL, "WaypointMarkerSymIconMapping load config file finished");
    }

    /**
     * Symbols must be parsed before categories, since categories resolve their members through
     * keyIconMap. A JSONException stops parsing, but symbols already added stay registered.
     */
    private void parseJson(BaseActivity activity, String rawJson) {
        try {
            JSONObject contentJson = new JSONObject(rawJson);
            parseSymbols(activity, contentJson);
            parseCategories(activity, contentJson);
        } catch (JSONException e) {
            Utils.log(Utils.LOG_TAG_SPECIAL,"error loading symIcon Mapping: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Each symbol needs "key", "icon" and "sym"; a missing one throws and ends parsing at that
     * entry.
     */
    private void parseSymbols(BaseActivity activity, JSONObject contentJson) throws JSONException {
        JSONArray symbolsArray = contentJson.getJSONArray("symbols");
        for (int i = 0; i < symbolsArray.length(); i++) {
            JSONObject symbolJson = symbolsArray.getJSONObject(i);
            String key = symbolJson.getString("key");
            List<String> icons = new ArrayList<>();
            // "icon" may be a single string or an array of names; array elements are taken through
            // toString.
            if (symbolJson.get("icon") instanceof JSONArray) {
                JSONArray iconArray = symbolJson.getJSONArray("icon");
                for (int j = 0; j < iconArray.length(); j++) {
                    icons.add(iconArray.get(j).toString());
                }
            }else{
                icons.add(symbolJson.getString("icon"));
            }

            // Optional fields default to no default colour, not stand-alone and not premium.
            String defaultColor = symbolJson.has("defaultColor") ? symbolJson.getString("defaultColor") : null;
            boolean standAlone = symbolJson.has("standAlone") ? symbolJson.getBoolean("standAlone") : false;
            boolean premium = symbolJson.has("premium") ? symbolJson.getBoolean("premium") : false;
            // Anchor defaults to 0.5 and 1, and each axis keeps its default when the anchor object
            // omits it.
            double anchorX = 0.5d;
            double anchorY = 1d;
            if (symbolJson.has("anchor")) {
                JSONObject anchorJson = symbolJson.getJSONObject("anchor");
                anchorX = anchorJson.has("x") ? anchorJson.getDouble("x") : 0.5d;
                anchorY = anchorJson.has("y") ? anchorJson.getDouble("y") : 1d;
            }

            WaypointHistory waypointHistory = null;
            String color = defaultColor;
            long lastUsedTimeStamp = 0;
            int usageScore = 0;

            // History is only read when the activity has a manager; otherwise colour, time stamp
            // and score keep their defaults.
            if(activity.getManager() != null) waypointHistory = activity.getManager().getStateViewModel().getWaypointHistory(key);
            if(waypointHistory != null){
                //only override color when standAlone false
                if(waypointHistory.lastUsedColor != null && !standAlone){
                    color = waypointHistory.lastUsedColor;
                }
                lastUsedTimeStamp = waypointHistory.lastUsedTimeStamp;
                usageScore = waypointHistory.usageScore;
            }

            // When the sym array is empty the icon's sym falls back to its key, but no alias is
            // put into symIconMap, so getSymIcon cannot find that icon by sym.
            JSONArray symArray = symbolJson.getJSONArray("sym");
            String sym = symArray.length() > 0 ? symArray.getString(0) : key;

            WaypointMarkerSymIcon waypointMarkerSymIcon = new WaypointMarkerSymIcon(
                    activity,
                    key,
                    sym,
                    icons,
                    defaultColor,
                    color,
                    lastUsedTimeStamp,
                    usageScore,
                    standAlone,
                    premium,
                    anchorX,
                    anchorY
            );

            // A duplicate key only logs a warning; the new icon overwrites the old one in the key
            // map.
            if (keyIconMap.containsKey(key)) Utils.warn(Utils.LOG_TAG_SPECIAL, "waypointMarkerSymbol " + key + " already defined");
            keyIconMap.put(key, waypointMarkerSymIcon);
            waypointMarkerSymIconList.add(waypointMarkerSymIcon);

            for (int j = 0; j < symArray.length(); j++) {
                symIconMap.put(symArray.getString(j), waypointMarkerSymIcon);
            }
        }
    }

    /**
     * Category members are resolved by key; an unknown key adds a null entry to the list after the
     * warning, so category lists can hold nulls.
     */
    private void parseCategories(Context context, JSONObject contentJson) throws JSONException {
            JSONArray categoriesArray = contentJson.getJSONArray("categories");
            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject categoryJson = categoriesArray.getJSONObject(i);
                String key = categoryJson.getString("key");
                JSONArray symbolKeys = categoryJson.getJSONArray("symbols");

                String icon = categoryJson.getString("icon");
                List<WaypointMarkerSymIcon> list = new ArrayList<>();
                for (int j = 0; j < symbolKeys.length(); j++) {
                    list.add(keyIconMap.get(symbolKeys.getString(j)));
                    if (keyIconMap.get(symbolKeys.getString(j)) == null) Utils.warn(Utils.LOG_TAG_SPECIAL, "!!!!!!!!!!!!!!!!!!!!! null: " + symbolKeys.getString(j));
                }

                WaypointMarkerSymCategory category = new WaypointMarkerSymCategory(context, key, icon, list);
                categories.add(category);
                keyCategoryMap.put(key, category);
            }
    }

    /**
     * An unknown sym yields the icon registered under the sym "Red Pin". With a null context
     * nothing is logged or recorded, so a later call with a context still reports it.
     */
    public WaypointMarkerSymIcon getSymIcon(Context context, String sym){
        WaypointMarkerSymIcon ret = symIconMap.get(sym);
        //log Missing
        if (ret == null) {
            if(!loggedMissingSymbols.contains(sym) && context != null) {
                new FIRAnalytics().logEvent("symbol_missing_" + sym, context);
                loggedMissingSymbols.add(sym);
            }
            ret = WaypointMarkerSymIconManager.getInstance().getSymIcon(context, "Red Pin");
        }
        return ret;
    }

    public WaypointMarkerSymIcon getSymIconByKey(String key){
        return keyIconMap.get(key);
    }

    public WaypointMarkerSymCategory getCategory(String categoryKey){
        return keyCategoryMap.get(categoryKey);
    }

    /**
     * Synchronized on the manager, the same monitor setLastUsedSymbol's thread holds, so sorting
     * does not interleave with score updates. The shared list is sorted in place: higher score
     * first, then newer time stamp; e.g. scores 10 at t2, 10 at t1 (t1 earlier) and 5 come out in
     * that order. A maxCount of zero or less returns an empty list.
     */
    public synchronized List<WaypointMarkerSymIcon> getRecentUsedSymbols(int maxCount){

        waypointMarkerSymIconList.sort(new Comparator<WaypointMarkerSymIcon>() {
            public int compare(WaypointMarkerSymIcon a, WaypointMarkerSymIcon b) {
                if(a.getUsageScore() > b.getUsageScore()) return -1;
                if(a.getUsageScore() < b.getUsageScore()) return 1;
                if(a.getLastUsedTimeStamp() > b.getLastUsedTimeStamp()) return -1;
                if(a.getLastUsedTimeStamp() < b.getLastUsedTimeStamp()) return 1;
                return 0;
            }
        });
        List<WaypointMarkerSymIcon> ret = new ArrayList<>();
        for(int i = 0; i < waypointMarkerSymIconList.size() && i < maxCount; i++){
            ret.add(waypointMarkerSymIconList.get(i));
        }
        return ret;
    }

    /**
     * Returns the live list, so callers see and share any changes to it.
     */
    public List<WaypointMarkerSymCategory> getCategories(){
        return categories;
    }

    /**
     * Work runs on a new thread, so the score changes are not visible yet when this method
     * returns.
     */
    public void setLastUsedSymbol(BaseActivity activity, String sym, String color){
        Thread thread = new Thread("TT.setLastUsedSymbol") {
            @Override
            public void run() {
                synchronized (WaypointMarkerSymIconManager.this) {
                        // Goes through getSymIcon, so an unknown sym updates the fallback pin's
                        // icon instead.
                        WaypointMarkerSymIcon symIcon = getSymIcon(activity, sym);
                        List<WaypointMarkerSymIcon> updateWaypointMarkerSymIcons = new ArrayList<>();
                        if (symIcon != null) {
                            symIcon.setColor(color);
                            keyIconMap.forEach((key, value) -> {
                                // Only icons with a positive score are lowered and collected, so
                                // scores stop at zero and untouched icons are not passed on for
                                // saving.
                                if (value.getKey() != symIcon.getKey() && value.getUsageScore() > 0) {
                                    //reduce all other
                                    value.setUsageScore(Math.max(0, value.getUsageScore())-SUBTRACT_USAGE_SCORE);
                                    updateWaypointMarkerSymIcons.add(value);
                                }
                            });
                            // E.g. a score of 33 becomes min(35, 38) = 35.
                            symIcon.setUsageScore(Math.min(MAX_USAGE_SCORE, symIcon.getUsageScore() + ADD_USAGE_SCORE));
                            symIcon.setLastUsedNow();
                            // Without a manager the new colour and scores stay in memory only.
                            if (activity.getManager() != null) activity.getManager().getStateViewModel().setLastUsedSymbol(symIcon, updateWaypointMarkerSymIcons);
                        }
                    }
                }
        };
        thread.start();
    }

    /**
     * Stacks the base shape tinted with the colour, an optional contour tinted with the colour's
     * secondary shade, and the icon-area layer unless noSymbol is set. A null colour name leaves
     * the drawables untinted. The bitmap takes the base drawable's intrinsic size.
     */
    public BitmapDrawable getColoredDrawable(Context context, String colorName, int iconArea, Integer contour, boolean noSymbol){
        Drawable basePin = context.getDrawable(iconArea).mutate();
        if(colorName != null) basePin.setTint(Colors.getInstance().getColorFromString(colorName));
        Drawable contourPin = null;
        if(contour != null){
            contourPin = context.getDrawable(contour).mutate();
            if(colorName != null) contourPin.setTint(Colors.getInstance().getSecondaryColorFor(colorName));
        }
        Drawable iconAreaPin = noSymbol ? null : context.getDrawable(R.drawable.location_pin_iconarea);

        Drawable[] drawables = new Drawable[]{basePin, contourPin, iconAreaPin};
        LayerDrawable layers = Utils.createLayeredDrawable(drawables);
        Bitmap bitmap = Bitmap.createBitmap(basePin.getIntrinsicWidth(), basePin.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layers.setBounds(0,0, canvas.getWidth(), canvas.getHeight());
        layers.draw(canvas);
        return new BitmapDrawable(context.getResources(), bitmap);
    }


    /**
     * Tinted once with the indicator colour on first use and then shared by all later markers.
     */
    private Drawable popupIndicatorCache;
    /**
     * Keyed by colour name only, since the tinted pin does not depend on the symbol; the
     * ConcurrentHashMap allows calls from several threads.
     */
    private Map<String, Drawable> colorPinDrawableCache = new ConcurrentHashMap<>();
    public Drawable getSymbolWithColorPinDrawable(Context context, WaypointMarkerSymIcon symIcon){
        return getSymbolWithColorPinDrawable(context, symIcon, false);
    }
    public Drawable getSymbolWithColorPinDrawable(Context context, WaypointMarkerSymIcon symIcon, boolean indicatePopup){
        return getSymbolWithColorPinDrawable(context, symIcon.getSymbol(), symIcon.getColor(), indicatePopup);
    }
    public Drawable getSymbolWithColorPinDrawable(Context context, String sym, String colorName){
        return getSymbolWithColorPinDrawable(context, sym, colorName, false);
    }
    /**
     * The key string is only used in the error log. Stand-alone symbols draw from their own
     * resources: the first is the tinted base, an optional second the contour, with no overlay,
     * cache or popup indicator. Other symbols need a colour name, otherwise null is returned.
     */
    public Drawable getSymbolWithColorPinDrawable(Context context, String sym, String colorName, boolean indicatePopup){
        if(sym == null) return null;
        String key = sym+"_"+colorName+"_"+indicatePopup;
        if(getSymIcon(context, sym).isStandAlone()) return getColoredDrawable(
            context,
            colorName,
            getSymIcon(context, sym).getResIds().get(0),
            getSymIcon(context, sym).getResIds().size() > 1 ? getSymIcon(context, sym).getResIds().get(1) : null,
            true);
        if(colorName != null && sym != null){

            Drawable symbolDrawable = ContextCompat.getDrawable(
                    context,
                    getSymIcon(context, sym).getResIds().get(0)
            );

            boolean initRequired = false;
            BitmapDrawable coloredDrawableForCaching = null;
            // First use of a colour builds and caches its pin; later calls reuse that drawable.
            if (!colorPinDrawableCache.containsKey(colorName)) {
                coloredDrawableForCaching = getColoredDrawable(
                        context,
                        colorName,
                        R.drawable.location_pin_primary,
                        R.drawable.location_pin_secondary,
                        false);
                colorPinDrawableCache.put(colorName, coloredDrawableForCaching);
                initRequired = true;
            }
            Drawable coloredPinDrawable = colorPinDrawableCache.get(colorName);
            Drawable popupIndicator = null;
            if(indicatePopup){
                if(popupIndicatorCache == null){
                    popupIndicatorCache = ContextCompat.getDrawable(context, R.drawable.popup_indicator);
                    popupIndicatorCache.setTint(ContextCompat.getColor(context, R.color.symbolsKeyboardPopupIndicator));
                }
                popupIndicator = popupIndicatorCache;
            }
            int iw_insetX;
            try {
                // Centres the symbol horizontally: a pin 96 wide with a symbol 48 wide gives 24 on
                // each side.
                iw_insetX = (coloredPinDrawable.getIntrinsicWidth() - symbolDrawable.getIntrinsicWidth()) / 2;
            } catch (Exception e) {
                Utils.log(Utils.LOG_TAG_SPECIAL, "getIntrinsicWidth error: "+key+", "+coloredPinDrawable+", "+symbolDrawable+", "+initRequired+", "+colorPinDrawableCache.size()+", "+coloredDrawableForCaching);
                // Logs the cache state for the failing key, then rethrows so the caller still sees
                // the error.
                throw e;
            }
            // Division binds first, so this is pin height minus half the symbol height plus the
            // scaled offset. With pin 120, symbol 48 and density 2: 120 - 24 - 52 = 44.
            int ih_insetY = coloredPinDrawable.getIntrinsicHeight() - symbolDrawable.getIntrinsicHeight() / 2 + (int) (Utils.getDensityFactor(context) * ICON_OFFSET_Y);
            Drawable[] symbolPinSymbol = new Drawable[]{
                    coloredPinDrawable,
                    symbolDrawable,
                    popupIndicator
            };
            LayerDrawable map_marker_with_symbol = Utils.createLayeredDrawable(symbolPinSymbol);
            // Layer 1 is the symbol; the bottom inset fills the rest of the height, 120 - 48 - 44
            // = 28 in the example, so the symbol spans pixels 44 to 92.
            map_marker_with_symbol.setLayerInset(
                    1,
                    iw_insetX,
                    ih_insetY,
                    iw_insetX,
                    coloredPinDrawable.getIntrinsicHeight() - symbolDrawable.getIntrinsicHeight() - ih_insetY
            );

            if(indicatePopup) {
                // Puts the popup indicator in the bottom-right corner, 4 density pixels in from
                // the right edge and flush with the bottom.
                map_marker_with_symbol.setLayerInset(
                        2,
                        (int)(coloredPinDrawable.getIntrinsicWidth()-popupIndicator.getIntrinsicWidth() -Utils.getPixelFromDensityPixel(context, 4)),
                        coloredPinDrawable.getIntrinsicHeight() - popupIndicator.getIntrinsicHeight(),
                        (int)Utils.getPixelFromDensityPixel(context, 4),
                        0
                );
            }

            //make BitMap
            Bitmap bitmap = Bitmap.createBitmap(coloredPinDrawable.getIntrinsicWidth(), coloredPinDrawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Bounds match the bitmap so each layer's insets are measured against the full pin
            // size.
            map_marker_with_symbol.setBounds(0,0, canvas.getWidth(), canvas.getHeight());
            map_marker_with_symbol.draw(canvas);
            // A new bitmap is drawn on each call; only the tinted pin and the popup indicator are
            // cached.
            return new BitmapDrawable(context.getResources(), bitmap);
        }else{
            return null;
        }
    }


}
