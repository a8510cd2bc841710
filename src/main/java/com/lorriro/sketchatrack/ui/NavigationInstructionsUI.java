/*
 * Drives the navigation banner at the top of the main screen. startNavigation swaps the top bar
 * for the instruction container and watches the view model's centered flag to show or hide the
 * re-center button, and stopNavigation reverses this, so the two are used as a pair. Each update
 * call clears every banner view and then rebuilds it from the view model. When a route banner
 * instruction exists it builds the primary, optional secondary and optional sub rows; otherwise it
 * builds one of four status banners chosen from the on-track, wrong-direction and reached-end
 * flags. Rows are filled by addBannerComponents, and a compass icon, rotated by
 * NavigationInstructionsUICompass, is shown only by some status banners.
 */
package com.lorriro.sketchatrack.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.mapbox.api.directions.v5.models.BannerComponents;
import com.mapbox.api.directions.v5.models.BannerInstructions;
import com.mapbox.api.directions.v5.models.BannerText;
import com.squareup.picasso.Picasso;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.locationservice.CompassHelper;
import com.lorriro.sketchatrack.navigation.CardinalDirectionHelper;
import com.lorriro.sketchatrack.navigation.CustomBannerComponents;
import com.lorriro.sketchatrack.navigation.NavigationStateViewModel;
import com.lorriro.sketchatrack.ui.dialogs.InfoDialogFragment;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

public class NavigationInstructionsUI {
    /**
     * Containers that receive dynamically created child views; clearInstructions empties them with
     * removeAllViews before every rebuild.
     */
    private ViewGroup navigationInstructions;
    private ViewGroup navigationInstructionsPrimary;
    private ViewGroup navigationInstructionsSecondary;
    private ViewGroup navigationInstructionsSub;
    private ViewGroup navigationInstructionsSubContainer;
    private ImageView navigationInstructionsCompassIcon;

    private ImageView navigationInstructionsMainIcon;
    private ImageView navigationInstructionsSubIcon;
    private TextView navigationInstructionsMainDistance;
    private TextView navigationInstructionsMainDistanceUnit;

    private View topBarContainer;
    private NavigationInstructionsUICompass navigationInstructionsUICompass;

    private Button centerBtn;
    /**
     * Kept in a field so stopNavigation can remove the exact instance that startNavigation
     * registered.
     */
    private Observer<Boolean> centeredObserver;
    private MainActivity activity;

    public NavigationInstructionsUI(MainActivity activity, CompassHelper compassHelper, NavigationStateViewModel navigationStateViewModel){
        this.activity = activity;
        navigationInstructions = activity.findViewById(R.id.navigationInstructionsContainer);
        navigationInstructionsSubContainer = activity.findViewById(R.id.navigationInstructionsSubContainer);
        navigationInstructionsCompassIcon = activity.findViewById(R.id.navigationInstructionsCompass);
        navigationInstructionsMainIcon = activity.findViewById(R.id.navigationInstructionsMainIcon);
        navigationInstructionsMainDistance = activity.findViewById(R.id.navigationInstructionsMainDistance);
        navigationInstructionsMainDistanceUnit = activity.findViewById(R.id.navigationInstructionsMainDistanceUnit);
        navigationInstructionsPrimary = activity.findViewById(R.id.navigationInstructionsPrimary);
        navigationInstructionsSecondary = activity.findViewById(R.id.navigationInstructionsSecondary);
        navigationInstructionsSubIcon = activity.findViewById(R.id.navigationInstructionsSubIcon);
        navigationInstructionsSub = activity.findViewById(R.id.navigationInstructionsSub);
        topBarContainer = activity.findViewById(R.id.topBar);
        // The compass object registers itself with compassHelper here, once per instance, and
        // rotates the icon only while the icon is visible.
        navigationInstructionsUICompass = new NavigationInstructionsUICompass(compassHelper, navigationInstructionsCompassIcon);
        centerBtn = activity.findViewById(R.id.action_btn_center_navigation);
        centerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting centered to true notifies the observer registered in startNavigation,
                // which hides this button again while navigation is running.
                navigationStateViewModel.setCentered(true);
                activity.getManager().getNavigationManager().updateCenteredCamera();
            }
        });
    }

    /**
     * Shows the banner, hides the top bar and starts tracking the centered flag so the re-center
     * button appears only when the camera is not centered.
     */
    public void startNavigation(final NavigationStateViewModel navigationStateViewModel){
        navigationInstructions.setVisibility(View.VISIBLE);
        topBarContainer.setVisibility(View.GONE);
        centeredObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean centered) {
                if (centered){
                    centerBtn.setVisibility(View.GONE);
                }
                else{
                    centerBtn.setVisibility(View.VISIBLE);
                }
            }
        };
        // Bound to the activity's lifecycle, so changes are delivered only while the activity is
        // active; LiveData also delivers an already set value on registration, which syncs the
        // button at start.
        navigationStateViewModel.getCentered().observe(activity, centeredObserver);

    }

    /**
     * Clears all banner content and hides both banner containers. The sub container is hidden
     * explicitly because clearInstructions does not hide the main container.
     */
    public void stopNavigation(final NavigationStateViewModel navigationStateViewModel){
        clearInstructions();
        navigationStateViewModel.getCentered().removeObserver(centeredObserver);
        centerBtn.setVisibility(View.GONE);
        navigationInstructions.setVisibility(View.GONE);
        navigationInstructionsSubContainer.setVisibility(View.GONE);
        topBarContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Decision order: a non-null banner instruction always wins. Without one, off-track shows the
     * left-route banner whatever the other flags are. On track, wrong direction is checked before
     * reached end, so onTrack=true, wrongDirection=true, reachedEnd=true yields the
     * wrong-direction banner.
     */
    public void update(NavigationStateViewModel navigationStateViewModel){
        // Every renderer below appends with addView, so without this reset, rows from earlier
        // updates would pile up in the containers.
        clearInstructions();
        if (navigationStateViewModel.getBannerInstruction() != null){
            BannerInstructions bannerInstruction = navigationStateViewModel.getBannerInstruction();
            // A null primary skips the main row, icon and distance, while a sub row can still be
            // shown.
            if (bannerInstruction.primary() != null){
                addMainInstruction(bannerInstruction.primary(), bannerInstruction.secondary(), navigationStateViewModel);
            }
            if (bannerInstruction.sub() != null){
                addSubInstruction(bannerInstruction.sub(), navigationStateViewModel);
            }
        }
        else{
            if (navigationStateViewModel.getOnTrack()){
                if (navigationStateViewModel.getWrongDirection()){
                    showWrongDirectionBanner(navigationStateViewModel);
                }
                else if (navigationStateViewModel.getReachedEnd()){
                    showEndBanner();
                }else
                {
                    showOnRouteBanner(navigationStateViewModel);
                }
            }
            else{
                showLeftRouteBanner(navigationStateViewModel);

            }
        }
    }

    /**
     * Resets every banner view to empty and GONE, including the secondary and sub containers, so
     * each renderer must make visible what it uses. The primary container is only emptied, not
     * hidden.
     */
    private void clearInstructions(){
        // Drops the fill-after rotation left by the compass animation; the icon stays unrotated
        // until the next heading update starts a new animation.
        navigationInstructionsCompassIcon.clearAnimation();
        navigationInstructionsCompassIcon.setVisibility(View.GONE);

        navigationInstructionsMainIcon.setImageDrawable(null);
        navigationInstructionsMainIcon.setVisibility(View.GONE);
        navigationInstructionsMainDistance.setText("");
        navigationInstructionsMainDistance.setVisibility(View.GONE);
        navigationInstructionsMainDistanceUnit.setText("");
        navigationInstructionsMainDistanceUnit.setVisibility(View.GONE);
        navigationInstructionsPrimary.removeAllViews();
        navigationInstructionsSecondary.setVisibility(View.GONE);
        navigationInstructionsSecondary.removeAllViews();

        navigationInstructionsSubContainer.setVisibility(View.GONE);
        navigationInstructionsSubIcon.setImageDrawable(null);
        navigationInstructionsSubIcon.setVisibility(View.GONE);
        navigationInstructionsSub.removeAllViews();
    }

    //a banner that appears whenever the user is on the route
    private void showOnRouteBanner(final NavigationStateViewModel navigationStateViewModel) {
        // The route's direction is mapped to a cardinal direction, whose noun form replaces the
        // %cardinalDirectionOfRouteText% placeholder in the resource string.
        CardinalDirectionHelper.CardinalDirection cardinalDirection = CardinalDirectionHelper.getCardinalDirection(navigationStateViewModel.getDirectionOfRoute());
        String text = Utils.getStringFromResource(R.string.nb_route_direction, activity).replace("%cardinalDirectionOfRouteText%", CardinalDirectionHelper.getNoun(cardinalDirection, activity));
        CustomBannerComponents bannerComponents = new CustomBannerComponents(activity);
        bannerComponents.addText(text);
        addBannerComponents(navigationInstructionsPrimary, bannerComponents, R.style.navigationBannerPrimaryText, Utils.getIntFromResource(R.integer.navigationBannerPrimaryImage, activity));
        showCompass();
    }

    //a banner that appears whenever the user arrives
    private void showEndBanner() {
        String text = Utils.getStringFromResource(R.string.nb_end, activity);
        CustomBannerComponents bannerComponents = new CustomBannerComponents(activity);
        bannerComponents.addText(text);
        // Uses the "arrive" type so addIcon shows the finish icon. Modifier and drivingSide are
        // read only for type "turn", so null is passed for both.
        addIcon(navigationInstructionsMainIcon, "arrive", null, null);
        addBannerComponents(navigationInstructionsPrimary, bannerComponents, R.style.navigationBannerPrimaryText, Utils.getIntFromResource(R.integer.navigationBannerPrimaryImage, activity));
    }

    //a banner that appears whenever the user goes on the wrong direction
    private void showWrongDirectionBanner(final NavigationStateViewModel navigationStateViewModel) {
        // The primary row holds a warning drawable followed by text, and the secondary row holds
        // the route-direction text built the same way as in the on-route banner.
        CustomBannerComponents bannerPrimaryComponents = new CustomBannerComponents(activity);
        bannerPrimaryComponents.addIcon(R.drawable.baseline_warning_36);
        bannerPrimaryComponents.addText(R.string.nb_wrong_direction);

        CardinalDirectionHelper.CardinalDirection cardinalDirection = CardinalDirectionHelper.getCardinalDirection(navigationStateViewModel.getDirectionOfRoute());
        String secondaryText = Utils.getStringFromResource(R.string.nb_route_direction, activity).replace("%cardinalDirectionOfRouteText%", CardinalDirectionHelper.getNoun(cardinalDirection, activity));
        CustomBannerComponents bannerSecondaryComponents = new CustomBannerComponents(activity);
        bannerSecondaryComponents.addText(secondaryText);

        addBannerComponents(navigationInstructionsPrimary, bannerPrimaryComponents, R.style.navigationBannerPrimaryText, Utils.getIntFromResource(R.integer.navigationBannerPrimaryImage, activity));

        // clearInstructions hid this container, so it must be shown again before the secondary row
        // can appear.
        navigationInstructionsSecondary.setVisibility(View.VISIBLE);
        addBannerComponents(navigationInstructionsSecondary, bannerSecondaryComponents, R.style.navigationBannerSecondaryText, Utils.getIntFromResource(R.integer.navigationBannerSecondaryImage, activity));

        showCompass();
    }

    //this banner is shown when the user left the route
    private void showLeftRouteBanner(final NavigationStateViewModel navigationStateViewModel) {
        CustomBannerComponents bannerPrimaryComponents = new CustomBannerComponents(activity);
        bannerPrimaryComponents.addIcon(R.drawable.baseline_warning_36);
        bannerPrimaryComponents.addText(R.string.nb_left_route);

        // Unlike the on-route banner, this uses the direction toward the route and the adjective
        // form, substituted into the %cardinalDirectionToRouteText% placeholder.
        CardinalDirectionHelper.CardinalDirection cardinalDirection = CardinalDirectionHelper.getCardinalDirection(navigationStateViewModel.getDirectionToRoute());
        String secondaryText = Utils.getStringFromResource(R.string.nb_direction, activity).replace("%cardinalDirectionToRouteText%", CardinalDirectionHelper.getAdjective(cardinalDirection, activity));
        CustomBannerComponents bannerSecondaryComponents = new CustomBannerComponents(activity);
        bannerSecondaryComponents.addText(secondaryText);

        addBannerComponents(navigationInstructionsPrimary, bannerPrimaryComponents, R.style.navigationBannerPrimaryText, Utils.getIntFromResource(R.integer.navigationBannerPrimaryImage, activity));

        navigationInstructionsSecondary.setVisibility(View.VISIBLE);
        addBannerComponents(navigationInstructionsSecondary, bannerSecondaryComponents, R.style.navigationBannerSecondaryText, Utils.getIntFromResource(R.integer.navigationBannerSecondaryImage, activity));

        showCompass();
        // Reuses the main distance views to show how far away the route is, because no turn
        // distance exists in this state.
        showDistance(navigationStateViewModel.getDistanceToRoute());
    }

    private void showCompass() {
        navigationInstructionsCompassIcon.setVisibility(View.VISIBLE);
    }



    /**
     * formatLengthSplit must return at least two entries: element 0 goes to the value view and
     * element 1 to the unit view.
     */
    private void showDistance(float distance) {
        List<String> distanceString = activity.getManager().getUnitFormatter().formatLengthSplit(distance);
        navigationInstructionsMainDistance.setText(distanceString.get(0));
        navigationInstructionsMainDistance.setVisibility(View.VISIBLE);
        navigationInstructionsMainDistanceUnit.setText(distanceString.get(1));
        navigationInstructionsMainDistanceUnit.setVisibility(View.VISIBLE);

    }

    private void addMainInstruction(BannerText bannerText, BannerText bannerTextSecondary, final NavigationStateViewModel navigationStateViewModel){
        // The maneuver icon comes from the primary text's type and modifier, and the driving side
        // decides which u-turn icon is used.
        addIcon(navigationInstructionsMainIcon, bannerText.type(), bannerText.modifier(), navigationStateViewModel.getDrivingSide());

        // The distance shown next to the icon is the view model's distance to this banner
        // instruction, not the distance to the route.
        showDistance(navigationStateViewModel.getBannerInstructionDistance());

        addBannerComponents(navigationInstructionsPrimary, bannerText.components(), R.style.navigationBannerPrimaryText, Utils.getIntFromResource(R.integer.navigationBannerPrimaryImage, activity));
        if (bannerTextSecondary != null){
            navigationInstructionsSecondary.setVisibility(View.VISIBLE);
            addBannerComponents(navigationInstructionsSecondary, bannerTextSecondary.components(), R.style.navigationBannerSecondaryText, Utils.getIntFromResource(R.integer.navigationBannerSecondaryImage, activity));
        }
    }

    /**
     * The sub row shows its container, its own icon and its components using the sub text style
     * and sub image size.
     */
    private void addSubInstruction(BannerText bannerText, final NavigationStateViewModel navigationStateViewModel){
        navigationInstructionsSubContainer.setVisibility(View.VISIBLE);

        addIcon(navigationInstructionsSubIcon, bannerText.type(), bannerText.modifier(), navigationStateViewModel.getDrivingSide());

        addBannerComponents(navigationInstructionsSub, bannerText.components(), R.style.navigationBannerSubText, Utils.getIntFromResource(R.integer.navigationBannerSubImage, activity));
    }

    /**
     * Resource 0 means no image was chosen. For type "turn", an unknown modifier makes the icon
     * INVISIBLE, so it keeps its space. An unknown type, or a u-turn with a driving side other
     * than "left" or "right", leaves the icon VISIBLE but empty, because clearInstructions removed
     * its drawable. Example: "turn" plus "slight left" gives baseline_turn_slight_left_24.
     */
    private void addIcon(ImageView icon, String type, String modifier, String drivingSide){
        icon.setVisibility(View.VISIBLE);
        Utils.log(Utils.LOG_TAG, "add bannerInstruction icon: " + type +", " + modifier + ", drivingSide = " + drivingSide);
        int resource = 0;
        switch (type){
            case "turn":
                switch (modifier){
                    case "straight":
                        resource = R.drawable.baseline_straight_24;
                        break;
                    case "slight left":
                        resource = R.drawable.baseline_turn_slight_left_24;
                        break;
                    case "sharp left":
                        resource = R.drawable.baseline_turn_sharp_left_24;
                        break;
                    case "left":
                        resource = R.drawable.baseline_turn_left_24;
                        break;
                    case "uturn":
                        // Right-hand traffic gets the left u-turn icon and left-hand traffic gets
                        // the right one.
                        switch (drivingSide){
                            case "right":
                                resource = R.drawable.baseline_u_turn_left_24;
                                break;
                            case "left":
                                resource = R.drawable.baseline_u_turn_right_24;
                                break;
                        }

                        break;
                    case "slight right":
                        resource = R.drawable.baseline_turn_slight_right_24;
                        break;
                    case "sharp right":
                        resource = R.drawable.baseline_turn_sharp_right_24;
                        break;
                    case "right":
                        resource = R.drawable.baseline_turn_right_24;
                        break;
                    default:
                        icon.setVisibility(View.INVISIBLE);
                        break;
                }
                break;
            case "arrive":
                resource = R.drawable.baseline_sports_score_24;
                break;
        }
        if (resource != 0){
            icon.setImageResource(resource);
        }
    }

    /**
     * Appends one child view per component, in list order, after any views already in parent.
     * Types other than "text", "icon" and "drawableResource" are skipped without adding a view.
     * imageSize is given in density pixels and converted to pixels for each image.
     */
    private void addBannerComponents(ViewGroup parent, List<BannerComponents> components, int textStyleId, int imageSize){
        for (int i = 0; i < components.size(); i++){
            BannerComponents bannerComponents = components.get(i);
            Utils.log(Utils.LOG_TAG, "bannerComponent type: " + bannerComponents.type());
            // Applied as right padding on every child, so neighbouring components get a gap of 5
            // density pixels.
            int marginRight = (int)Utils.getPixelFromDensityPixel(activity, 5);

            switch (bannerComponents.type()){
                case "text":
                    TextView textView = new TextView(activity);
                    textView.setTextAppearance(activity, textStyleId);
                    textView.setText(bannerComponents.text());
                    textView.setPadding(0, 0, marginRight, 0);
                    parent.addView(textView);
                    break;
                case "icon":
                    ImageView imageView = new ImageView(activity);
                    // Picasso loads the image asynchronously from imageBaseUrl with "@3x.png"
                    // appended and resizes it to a square of imageSize before putting it into the
                    // view.
                    Picasso.get().load(bannerComponents.imageBaseUrl() + "@3x.png").resize((int)Utils.getPixelFromDensityPixel(activity, imageSize), (int)Utils.getPixelFromDensityPixel(activity, imageSize)).into(imageView);
                    imageView.setPadding(0, 0, marginRight, 0);
                    parent.addView(imageView);
                    break;
                case "drawableResource":
                    // imageUrl must hold a decimal resource id here, otherwise Integer.parseInt
                    // throws NumberFormatException; the id is parsed again for the actual view.
                    Utils.log(Utils.LOG_TAG, "add drawableRessource to Banner: " + Integer.parseInt(bannerComponents.imageUrl()));
                    ImageView ressourceImageView = new ImageView(activity);
                    ressourceImageView.setImageResource(Integer.parseInt(bannerComponents.imageUrl()));
                    ressourceImageView.setLayoutParams(new ViewGroup.LayoutParams((int)Utils.getPixelFromDensityPixel(activity, imageSize), (int)Utils.getPixelFromDensityPixel(activity, imageSize)));
                    // Resource images are tinted red and given fixed square layout parameters,
                    // unlike remote icons, which are only resized.
                    ressourceImageView.setColorFilter(Color.RED);
                    ressourceImageView.setPadding(0, 0, marginRight, 0);
                    parent.addView(ressourceImageView);
                    break;
            }
        }
    }

    public void showNoLocationDialog() {
        InfoDialogFragment.newInstance(R.string.nav_no_location_title, R.string.nav_no_location_msg, InfoDialogFragment.INFO_ID_NAVIGATION_NO_LOCATION, false).show();
    }
}
