/*
 * Classifies where the route lies relative to the user's travel direction into eight 45-degree
 * sectors (front, right, back and left) and maps each sector to a localized string. It uses the
 * same sector bounds as CardinalDirectionHelper, applied to the angle difference instead of an
 * absolute bearing.
 */
package com.lorriro.sketchatrack.navigation;

import android.content.Context;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.navigation.service.NavigationState;
import com.lorriro.sketchatrack.utils.Utils;

public class DirectionHelper {
    public enum Direction {
        LEFT,
        RIGHT,
        FRONT,
        BACK,
        LEFT_FRONT,
        LEFT_BACK,
        RIGHT_FRONT,
        RIGHT_BACK
    }

    /**
     * Returns null when no travel direction is known. Example: a route at 10 degrees while
     * travelling at 350 gives (10 - 350) % 360 = -340, plus 360 = 20, so FRONT; a route at 90
     * while travelling at 0 gives 90, so RIGHT.
     */
    public static Direction getDirection(NavigationState state) {
        if(state.getTravelDirection() == null) {
            return null;
        }

        float angle = (state.getDirectionToRoute() - state.getTravelDirection()) % 360.0f;
        if(angle < 0) angle += 360;
        // Stays null only for a NaN angle, which fails every comparison.
        Direction direction = null;
        if(angle <= 22.5 || angle >= 337.5) {
            direction = Direction.FRONT;
        } else if (angle >= 22.5 && angle <= 67.5) {
            direction = Direction.RIGHT_FRONT;
        } else if(angle >= 67.5 && angle <= 112.5) {
            direction = Direction.RIGHT;
        } else if(angle >= 112.5 && angle <= 157.5) {
            direction = Direction.RIGHT_BACK;
        } else if(angle >= 157.5 && angle <= 202.5) {
            direction = Direction.BACK;
        } else if(angle >= 202.5 && angle <= 247.5) {
            direction = Direction.LEFT_BACK;
        } else if(angle >= 247.5 && angle <= 292.5) {
            direction = Direction.LEFT;
        } else if(angle >= 292.5 && angle <= 337.5) {
            direction = Direction.LEFT_FRONT;
        }

        return direction;
    }

    /**
     * A null direction, which getDirection returns when no travel direction is known, throws
     * NullPointerException at the switch, so callers must check first.
     */
    public static String getString(Direction direction, Context context) {
        switch (direction) {
            case FRONT:
                return Utils.getStringFromResource(R.string.nav_direction_front, context);
            case RIGHT_FRONT:
                return Utils.getStringFromResource(R.string.nav_direction_right_front, context);
            case RIGHT:
                return Utils.getStringFromResource(R.string.nav_direction_right, context);
            case RIGHT_BACK:
                return Utils.getStringFromResource(R.string.nav_direction_right_behind, context);
            case BACK:
                return Utils.getStringFromResource(R.string.nav_direction_behind, context);
            case LEFT_BACK:
                return Utils.getStringFromResource(R.string.nav_direction_left_behind, context);
            case LEFT:
                return Utils.getStringFromResource(R.string.nav_direction_left, context);
            case LEFT_FRONT:
                return Utils.getStringFromResource(R.string.nav_direction_left_front, context);
            default:
                return "";
        }
    }
}
