/*
 * Lets Room store java.util.Date columns as epoch-millisecond Long values and read them back, with
 * null passing through unchanged in both directions.
 */
package com.lorriro.sketchatrack.database.converter;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateTypeConverters {

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

}
