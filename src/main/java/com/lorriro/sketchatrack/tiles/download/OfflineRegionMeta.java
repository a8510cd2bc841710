/*
 * Holds the metadata of an offline map region as a JSON object keyed by the FIELD_ constants,
 * together with a region id, a tile-pack count and an optional legacy Mapbox OfflineRegion. The
 * full constructor parses a stored metadata string and, when its preV10 argument is false,
 * replaces the region name with the one kept in the app database. The short constructor starts
 * from an empty object. Setters write JSON fields, and setName also upserts the name into the
 * database. getBytes and getString serialize the object, and the getters fall back to -1 or a
 * caller-supplied default when a field is absent.
 */
package com.lorriro.sketchatrack.tiles.download;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.mapbox.maps.OfflineRegion;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.manager.UnitFormatter;
import com.lorriro.sketchatrack.tiles.MapStyle;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineRegionMeta
{
	public static final String JSON_CHARSET = "UTF-8";

	public static final String JSON_FIELD_REGION_NAME = "FIELD_REGION_NAME";
	public static final String JSON_FIELD_MAP_STYLE = "FIELD_MAP_STYLE";
	public static final String JSON_FIELD_MAX_ZOOM_LEVEL = "FIELD_MAX_ZOOM_LEVEL";
	public static final String JSON_FIELD_CREATED_TIMESTAMP = "FIELD_CREATED_TIMESTAMP";
	public static final String JSON_FIELD_TILES_COUNT = "FIELD_TILES_COUNT";

	private boolean preV10 = false;
	private OfflineRegion legacyOfflineRegion;

	private String regionId;
	private JSONObject jsonObject;
	private AppDatabase database;
	private long tilePacksCount;
	
	/**
	 * Throws JSONException when metadata is not valid JSON. For non-legacy regions the database
	 * name then overrides any name in that string.
	 */
	public OfflineRegionMeta(Context context, LifecycleOwner lifecycleOwner, String regionId, String metadata, long tilePacksCount, boolean preV10) throws JSONException
	{
		database = AppDatabase.getDatabase(context);
		this.regionId = regionId;
		jsonObject = new JSONObject(metadata);
		this.tilePacksCount = tilePacksCount;

		if (!preV10) {
			loadMetaFromDb();
		}
	}

	public OfflineRegionMeta(Context context, String regionId)
	{
		database = AppDatabase.getDatabase(context);
		this.regionId = regionId;
		this.jsonObject = new JSONObject();
	}

	private void loadMetaFromDb()
	{
		// The type is fully qualified because the imported OfflineRegion name already refers to
		// the Mapbox class.
		com.lorriro.sketchatrack.database.entities.offlineregions.OfflineRegion offlineRegion = database.offlineRegionDao().get(regionId);
		// With no database row, whatever name the parsed metadata held is kept.
		if (offlineRegion != null) {
			try {
				jsonObject.put(JSON_FIELD_REGION_NAME, offlineRegion.regionName);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public String getID()
	{
		return regionId;
	}

	/**
	 * Gives the UTF-8 bytes of the current JSON, or null if the charset lookup throws.
	 */
	public byte[] getBytes()
	{
    	String encodedJsonData = jsonObject.toString();
        try
        {
			return encodedJsonData.getBytes(JSON_CHARSET);
		}
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isPreV10()
	{
		return preV10;
	}

	public OfflineRegion getLegacyOfflineRegion()
	{
		return legacyOfflineRegion;
	}

	/**
	 * Marks the region as legacy and keeps the Mapbox region object so getLegacyOfflineRegion can
	 * return it later.
	 */
	public void setPreV10(OfflineRegion legacyOfflineRegion)
	{
		this.preV10 = true;
		this.legacyOfflineRegion = legacyOfflineRegion;
	}

	public String getString()
	{
		return jsonObject.toString();
	}
	
	public void setName(String name) throws JSONException
	{
		// The JSON is updated first, so the in-memory name changes even if the database write
		// below fails. That failure is only logged.
		jsonObject.put(JSON_FIELD_REGION_NAME, name);

		try {
			database.offlineRegionDao().upsert(regionId, name);
		} catch (Exception e) {
			Utils.log(Utils.LOG_TAG_SPECIAL, "setName offlineRegionDao exception: " + e.getMessage());
		}
	}

	public void setMapStyle(String style) throws JSONException
	{
		Utils.log(Utils.LOG_TAG, "setMapStyle: " + style);
		jsonObject.put(JSON_FIELD_MAP_STYLE, style);
	}
	
	public void setMaxZoomLevel(int maxZoomLevel) throws JSONException
	{
		jsonObject.put(JSON_FIELD_MAX_ZOOM_LEVEL, maxZoomLevel);
	}
	
	public void setCreatedNow() throws JSONException
    {
        jsonObject.put(JSON_FIELD_CREATED_TIMESTAMP, System.currentTimeMillis());
    }

	public void setTilesCount(long tilesCount) throws JSONException
	{
		jsonObject.put(JSON_FIELD_TILES_COUNT, tilesCount);
	}
	
	/**
	 * Unlike the other getters this one has no default and throws JSONException when no name was
	 * ever set.
	 */
	public String getName() throws JSONException
	{
		return jsonObject.getString(JSON_FIELD_REGION_NAME);
	}

	public String getMapStyle(Context context, String defaultValue)
	{
		// An absent style returns defaultValue unchanged. A stored style is converted to display
		// text, unless it happens to equal defaultValue.
		String value = jsonObject.optString(JSON_FIELD_MAP_STYLE, defaultValue);
		if (!value.equals(defaultValue)){
			value = MapStyle.getTextForStyle(value, context);
		}
		return value;
	}

	public String getMaxZoomLevel(String defaultValue)
	{
        // -1 marks "not set", so a stored 16 returns "16" while a missing field returns
        // defaultValue.
        int intValue = jsonObject.optInt(JSON_FIELD_MAX_ZOOM_LEVEL, -1);
        if (intValue != -1)
        {
            return String.valueOf(intValue);
        }
        else
        {
        	return defaultValue;
        }
	}
	
	public String getCreationDate(String defaultValue, UnitFormatter unitFormatter)
	{
        // A missing timestamp yields -1 and therefore defaultValue instead of a formatted date.
        long longValue = getCreationTimestamp();
        if (longValue != -1)
        {
	        return unitFormatter.formatDate(longValue);
        }
        return defaultValue;
	}

	public long getCreationTimestamp()
	{
        return jsonObject.optLong(JSON_FIELD_CREATED_TIMESTAMP, -1);
	}

	public long getTilesCount()
	{
        // Returns -1 when setTilesCount was never called.
        return jsonObject.optLong(JSON_FIELD_TILES_COUNT, -1);
	}

	public long getTilePacksCount()
	{
		// Stays 0 for objects built with the short constructor.
		return tilePacksCount;
	}
}
