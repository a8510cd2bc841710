/*
 * Room converters that store MainManager.Mode as its toString text and restore it with valueOf. A
 * null value or an unmatched name throws.
 */
package com.lorriro.sketchatrack.database.converter;

import androidx.room.TypeConverter;

import com.lorriro.sketchatrack.activities.main.MainManager;

public class ModeConverters {

    @TypeConverter
    public static MainManager.Mode modeFromString(String modeAsString) {
        return MainManager.Mode.valueOf(modeAsString);
    }

    @TypeConverter
    public static String stringFromMode(MainManager.Mode mode) {
        return mode.toString();
    }
}
