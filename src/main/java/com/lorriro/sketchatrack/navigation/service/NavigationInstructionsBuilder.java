/*
 * Builds one spoken sentence from a NavigationState. A map-matching instruction, when present, is
 * returned unchanged. Otherwise the relation state picks a template from string resources, and
 * four placeholders in it are filled with a distance, a relative direction and two cardinal
 * directions. All four fragments are computed before the template is chosen, and each is an empty
 * string when its source is null, so a placeholder with no data is replaced by nothing.
 */
package com.lorriro.sketchatrack.navigation.service;

import android.content.Context;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.manager.UnitFormatter;
import com.lorriro.sketchatrack.navigation.CardinalDirectionHelper;
import com.lorriro.sketchatrack.navigation.DirectionHelper;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

public class NavigationInstructionsBuilder {

    public String build(Context context, NavigationState navigationState, UnitFormatter unitFormatter) {

        // A map-matching instruction takes priority, so no direction or distance helper runs in
        // that case.
        if (navigationState.getMapMatchingStepInstruction() != null) {
            return navigationState.getMapMatchingStepInstruction();
        }

        // direction may be null; the templates below then fall back to cardinal-direction wording.
        DirectionHelper.Direction direction = DirectionHelper.getDirection(navigationState);
        // The adjective form describes the heading toward the route; the noun form on the next
        // line describes the direction the route itself runs.
        CardinalDirectionHelper.CardinalDirection cardinalDirection = CardinalDirectionHelper.getCardinalDirection(navigationState.getDirectionToRoute());
        CardinalDirectionHelper.CardinalDirection cardinalDirectionOfRoute = CardinalDirectionHelper.getCardinalDirection(navigationState.getRouteDirection());

        String distanceText = "";
        // Distance text priority: a current DistanceStep wins. Without one, the exact distance is
        // spoken only at START while not yet on the track. In every other case the distance text
        // stays empty.
        if (navigationState.getCurrentDistanceStep() != null) {
            if (navigationState.getCurrentDistanceStep().isAllowDynamicValueToSpeak()) {
                distanceText = getDynamicDistanceValueToSpeak(context, navigationState.getExactDistance(), unitFormatter);
            } else {
                // Joins the fixed text with a space; for example, value "500" and unit "meters"
                // give "500 meters".
                distanceText = navigationState.getCurrentDistanceStep().getValueToSpeak() + " " + navigationState.getCurrentDistanceStep().getUnitToSpeak();
            }
        } else if (navigationState.getRelationState().equals(NavigationState.RelationState.START)
                && !navigationState.isOnTrack()) {
            distanceText = getDynamicDistanceValueToSpeak(context, navigationState.getExactDistance(), unitFormatter);
        }

        String directionText = "";
        if (direction != null) {
            directionText = DirectionHelper.getString(direction, context);
        }

        String cardinalDirectionText = "";
        if (cardinalDirection != null) {
            cardinalDirectionText = CardinalDirectionHelper.getAdjective(cardinalDirection, context);
        }

        String cardinalDirectionOfRouteText = "";
        if (cardinalDirectionOfRoute != null) {
            cardinalDirectionOfRouteText = CardinalDirectionHelper.getNoun(cardinalDirectionOfRoute, context);
        }

        String speechText = "";
        // A null relation state throws here, as it does in the equals check above; a state with no
        // case leaves speechText empty, so the method returns an empty string.
        switch (navigationState.getRelationState()) {
            case START:
                if (navigationState.isOnTrack()) {
                    speechText = Utils.getStringFromResource(R.string.tts_start_ontrack, context);
                } else if (direction != null) {
                    speechText = Utils.getStringFromResource(R.string.tts_direction, context);
                } else{
                    speechText = Utils.getStringFromResource(R.string.tts_cardinal_direction, context);
                }
                break;
            case ON_TRACK:
                // Both on-track variants append the route-direction sentence, which uses the
                // cardinal direction of the route.
                if (navigationState.isWrongDirection()) {
                    speechText = Utils.getStringFromResource(R.string.tts_ontrack_wrong_direction, context)
                            + " " + Utils.getStringFromResource(R.string.tts_route_direction, context);
                } else {
                    speechText = Utils.getStringFromResource(R.string.tts_ontrack, context)
                            + " " + Utils.getStringFromResource(R.string.tts_route_direction, context);
                }
                break;
            case END:
                speechText = Utils.getStringFromResource(R.string.tts_end, context);
                break;
            case APPROACHING:
                if(direction != null){
                    speechText = Utils.getStringFromResource(R.string.tts_direction, context);
                } else{
                    speechText = Utils.getStringFromResource(R.string.tts_cardinal_direction, context);
                }
                break;
            // DEVIATING and TOO_FAR_AWAY both start with a warning; TOO_FAR_AWAY uses the
            // last-warning text and its own direction templates.
            case DEVIATING:
                if (direction != null) {
                    speechText = Utils.getStringFromResource(R.string.tts_warning, context)
                            + " " + Utils.getStringFromResource(R.string.tts_deviating, context)
                            + " " + Utils.getStringFromResource(R.string.tts_direction, context);
                } else {
                    speechText = Utils.getStringFromResource(R.string.tts_warning, context)
                            + " " + Utils.getStringFromResource(R.string.tts_deviating, context)
                            + " " + Utils.getStringFromResource(R.string.tts_cardinal_direction, context);
                }
                break;
            case TOO_FAR_AWAY:
                if (direction != null) {
                    speechText = Utils.getStringFromResource(R.string.tts_last_warning, context)
                            + " " + Utils.getStringFromResource(R.string.tts_deviating, context)
                            + " " + Utils.getStringFromResource(R.string.tts_toofaraway_direction, context);
                } else {
                    speechText = Utils.getStringFromResource(R.string.tts_last_warning, context)
                            + " " + Utils.getStringFromResource(R.string.tts_deviating, context)
                            + " " + Utils.getStringFromResource(R.string.tts_toofaraway_cardinal_direction, context);
                }
                break;
        }

        // Each replace swaps literal text, not a regex. A placeholder absent from the template is
        // skipped, and one present without data becomes empty, which can leave doubled spaces.
        return speechText.replace("%cardinalDirectionOfRouteText%", cardinalDirectionOfRouteText)
                .replace("%distanceText%", distanceText)
                .replace("%cardinalDirectionToRouteText%", cardinalDirectionText)
                .replace("%directionText%", directionText);
    }

    /**
     * Formats the distance for speech; meters and feet are rounded to the nearest ten.
     */
    private String getDynamicDistanceValueToSpeak(Context context, int distanceInMeters, UnitFormatter unitFormatter) {
        // Reads the number at index 0 and the unit at index 1 of the split result, and branches on
        // the unit strings "m" and "ft".
        List<String> distList = unitFormatter.formatLengthSplit(distanceInMeters);

        if (unitFormatter.isMetricSystem()) {
            // Rounds to the nearest ten; for example, "347" m gives 347 / 10 = 34.7, which rounds
            // to 35 and yields "350" followed by the meters resource. No space is added, so any
            // spacing must come from the resource text.
            if (distList.get(1).equals("m")) {
                long value = Math.round((Float.parseFloat(distList.get(0)) / 10.0));
                return 10 * value + Utils.getStringFromResource(R.string.meters, context);
            }
            // Kilometer values are spoken exactly as UnitFormatter formatted them, without
            // rounding.
            return distList.get(0) + Utils.getStringFromResource(R.string.kilometer, context);
        } else {
            if (distList.get(1).equals("ft")) {
                long value = Math.round((Float.parseFloat(distList.get(0)) / 10.0));
                return 10 * value + Utils.getStringFromResource(R.string.feet, context);
            } else {
                // Singular only when the value parses to exactly 1, for example "1" or "1.0";
                // "1.2" takes the plural resource.
                if (Float.parseFloat(distList.get(0)) == 1)
                    return distList.get(0) + Utils.getStringFromResource(R.string.mile, context);
                else
                    return distList.get(0) + Utils.getStringFromResource(R.string.miles, context);
            }
        }
    }
}
