/*
 * Room converters that store MainManager.ElementType as its toString text and restore it with
 * valueOf. A null value or a name that matches no constant throws instead of becoming null.
 */
package com.lorriro.sketchatrack.database.converter;

import androidx.room.TypeConverter;

import com.lorriro.sketchatrack.activities.main.MainManager;

public class ElementTypeConverters {

    @TypeConverter
    public static MainManager.ElementType elementTypeFromString(String elementTypeAsString) {
        return MainManager.ElementType.valueOf(elementTypeAsString);
    }

    @TypeConverter
    public static String stringFromElementType(MainManager.ElementType elementType) {
        return elementType.toString();
    }
}
