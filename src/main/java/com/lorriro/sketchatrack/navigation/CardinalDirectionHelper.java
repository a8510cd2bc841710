/*
 * Maps a compass bearing in degrees to one of eight 45-degree sectors and turns a sector into a
 * localized noun or adjective from string resources. The bearing is first normalized into 0 to
 * 360, and the sectors are then tested clockwise from north.
 */
package com.lorriro.sketchatrack.navigation;

import android.content.Context;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

public class CardinalDirectionHelper {
    /**
     * The declaration order differs from the clockwise order in which getCardinalDirection tests
     * the sectors.
     */
    public enum CardinalDirection {
        NORTH,
        EAST,
        WEST,
        SOUTH,
        NORTH_EAST,
        NORTH_WEST,
        SOUTH_EAST,
        SOUTH_WEST
    }

    /**
     * A bearing on a border goes to the sector tested first, so 22.5 is NORTH and 67.5 is
     * NORTH_EAST. Example: a bearing of -100 gives -100 % 360 = -100, plus 360 = 260, which lies
     * between 247.5 and 292.5 and returns WEST.
     */
    public static CardinalDirection getCardinalDirection(float bearing) {
        // Java's % keeps the sign of the bearing, so negative inputs need the correction below.
        float angle = bearing % 360.0f;
        if(angle < 0) angle += 360;
        // North wraps around zero, so it is the only sector tested with an or.
        if(angle <= 22.5 || angle >= 337.5) {
            return CardinalDirection.NORTH;
        } else if (angle >= 22.5 && angle <= 67.5) {
            return CardinalDirection.NORTH_EAST;
        } else if(angle >= 67.5 && angle <= 112.5) {
            return CardinalDirection.EAST;
        } else if(angle >= 112.5 && angle <= 157.5) {
            return CardinalDirection.SOUTH_EAST;
        } else if(angle >= 157.5 && angle <= 202.5) {
            return CardinalDirection.SOUTH;
        } else if(angle >= 202.5 && angle <= 247.5) {
            return CardinalDirection.SOUTH_WEST;
        } else if(angle >= 247.5 && angle <= 292.5) {
            return CardinalDirection.WEST;
        } else if(angle >= 292.5 && angle <= 337.5) {
            return CardinalDirection.NORTH_WEST;
        }
        // Reached only for NaN, which fails every comparison, so a NaN bearing yields null.
        return null;
    }

    /**
     * Looks up the noun resource for the sector; a null direction, as returned for NaN, throws
     * NullPointerException at the switch.
     */
    public static String getNoun(CardinalDirection direction, Context context) {
        switch (direction) {
            case NORTH:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_noun_north, context);
            case NORTH_EAST:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_noun_north_east, context);
            case EAST:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_noun_east, context);
            case SOUTH_EAST:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_noun_south_east, context);
            case SOUTH:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_noun_south, context);
            case SOUTH_WEST:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_noun_south_west, context);
            case WEST:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_noun_west, context);
            case NORTH_WEST:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_noun_north_west, context);
            default:
                return "";
        }
    }

    // e.g. "North tailwind"
    public static String getAdjective(CardinalDirection direction, Context context) {
        // Same mapping and null rule as getNoun, using the adjective resources.
        switch (direction) {
            case NORTH:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_adjective_north, context);
            case NORTH_EAST:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_adjective_north_east, context);
            case EAST:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_adjective_east, context);
            case SOUTH_EAST:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_adjective_south_east, context);
            case SOUTH:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_adjective_south, context);
            case SOUTH_WEST:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_adjective_south_west, context);
            case WEST:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_adjective_west, context);
            case NORTH_WEST:
                return Utils.getStringFromResource(R.string.nav_cardinal_direction_adjective_north_west, context);
            default:
                return "";
        }
    }
}
