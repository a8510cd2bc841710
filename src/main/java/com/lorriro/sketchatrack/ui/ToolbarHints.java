/*
 * Shows a hint balloon next to a toolbar item for each editing mode, until the user turns that
 * hint off with the balloon's button. The constructor maps each mode to a preference key and
 * builds all seven balloons in advance. When a tool is selected, selectedTool checks a remote
 * config flag, whether the mode has a key, and the stored preference before showing the matching
 * balloon. The button click writes false under the mode's key so that hint stays hidden, while a
 * touch outside only closes the balloon for now.
 */
package com.lorriro.sketchatrack.ui;

import android.content.Context;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.OnBalloonOutsideTouchListener;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class ToolbarHints {

    /**
     * Name of the shared preferences file holding every hint flag; each key below is read with a
     * default of true, so a hint shows until its button writes false.
     */
    private final String             PREFS_KEY                     =   "TOOLBAR_HINTS";
    private final String             PREF_KEY_INITIAL              =   "show_toolbar_hint_initial";            // default true
    private final String             PREF_KEY_DRAW_NEW             =   "show_toolbar_hint_draw_new";           // default true
    private final String             PREF_KEY_DRAW                 =   "show_toolbar_hint_draw";               // default true
    private final String             PREF_KEY_FILL                 =   "show_toolbar_hint_fill";               // default true
    private final String             PREF_KEY_ERASE                =   "show_toolbar_hint_erase";              // default true
    private final String             PREF_KEY_WAYPOINT             =   "show_toolbar_hint_waypoint";           // default true
    private final String             PREF_KEY_EXPLORE              =   "show_toolbar_hint_explore";            // default true

    /**
     * Shared by selectedTool, which skips modes missing here, and by each button listener, which
     * looks up its mode's key at click time.
     */
    private Map<MainManager.Mode, String> prefKeys                 =   new HashMap<>();
    private Balloon initialBalloon;
    private Balloon drawNewBalloon;
    private Balloon drawBalloon;
    private Balloon fillBalloon;
    private Balloon eraseBalloon;
    private Balloon waypointBalloon;
    private Balloon exploreBalloon;

    protected ToolbarHints(final MainActivity activity) {
        prefKeys.put(MainManager.Mode.NOT_INITIALIZED,  PREF_KEY_INITIAL);
        prefKeys.put(MainManager.Mode.DRAW_NEW,         PREF_KEY_DRAW_NEW);
        prefKeys.put(MainManager.Mode.DRAW,             PREF_KEY_DRAW);
        prefKeys.put(MainManager.Mode.FILL,             PREF_KEY_FILL);
        prefKeys.put(MainManager.Mode.ERASE,            PREF_KEY_ERASE);
        prefKeys.put(MainManager.Mode.WAYPOINT,         PREF_KEY_WAYPOINT);
        prefKeys.put(MainManager.Mode.EXPLORE,          PREF_KEY_EXPLORE);

        // Every balloon is built eagerly, with the activity as lifecycle owner, so the balloons
        // are tied to that activity.
        initialBalloon  = createBalloon(activity, R.string.balloon_initial,             MainManager.Mode.NOT_INITIALIZED);
        drawNewBalloon  = createBalloon(activity, R.string.balloon_tool_draw_new,       MainManager.Mode.DRAW_NEW);
        drawBalloon     = createBalloon(activity, R.string.balloon_tool_draw,           MainManager.Mode.DRAW);
        fillBalloon     = createBalloon(activity, R.string.balloon_tool_fill,           MainManager.Mode.FILL);
        eraseBalloon    = createBalloon(activity, R.string.balloon_tool_erase,          MainManager.Mode.ERASE);
        waypointBalloon = createBalloon(activity, R.string.balloon_tool_waypoint,       MainManager.Mode.WAYPOINT);
        exploreBalloon  = createBalloon(activity, R.string.balloon_tool_explore,        MainManager.Mode.EXPLORE);
    }

    /**
     * Builds one balloon from the balloon_with_button layout, fills its text from the given string
     * resource, and wires the dismiss button to store false under the key for mode.
     */
    private Balloon createBalloon(final MainActivity activity, final int textResId, final MainManager.Mode mode) {
        final Balloon balloon = new Balloon.Builder(activity)
                .setLayout(R.layout.balloon_with_button)
                .setArrowSize(20)
                .setArrowOrientation(ArrowOrientation.START)
                .setRtlSupports(false)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowPosition(0.5f)
                .setWidth(Integer.MIN_VALUE)
                .setMaxWidthRatio(0.7f)
                .setHeight(Integer.MIN_VALUE)
                .setCornerRadius(4f)
                .setAlpha(1f)
                .setElevation(8)
                .setPadding(16)
                .setBackgroundColor(ContextCompat.getColor(activity, R.color.balloonBackground))
                .setBalloonAnimation(BalloonAnimation.FADE)
                .setLifecycleOwner(activity)
                .setDismissWhenTouchOutside(false)
                .build();
        balloon.setOnBalloonOutsideTouchListener(new OnBalloonOutsideTouchListener() {
            @Override
            public void onBalloonOutsideTouch(@NonNull View view, @NonNull MotionEvent motionEvent) {
                balloon.dismiss();
            }
        });

        TextView tvText = balloon.getContentView().findViewById(R.id.text);
        tvText.setTextColor(ContextCompat.getColor(activity, R.color.white));
        final ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) tvText.getLayoutParams();
        // Caps the text width at 60% of the screen minus twice the 16dp padding and twice the 20dp
        // arrow; e.g. a 1080px screen at density 3 gives 648 - 96 - 120 = 432px.
        lp.matchConstraintMaxWidth = (int) ((Utils.getScreenWidth(activity) * 0.6f) - (Utils.getPixelFromDensityPixel(activity, 16) * 2) - (Utils.getPixelFromDensityPixel(activity, 20) * 2));
        // The resource string is parsed as HTML so it can carry formatting, then passed through
        // Utils.trim before display.
        tvText.setText(Utils.trim(Html.fromHtml(Utils.getStringFromResource(textResId, activity))));

        Button btn = (Button) balloon.getContentView().findViewById(R.id.btn_dismiss);
        // Button width is its measured label plus 48dp; the text gets this as its minimum width,
        // and the button takes the larger of it and the text cap. E.g. a 150px label at density 3
        // gives 294px, so the button is max(294, 432) = 432px.
        int btnWidth = (int) (btn.getPaint().measureText(btn.getText().toString()) + Utils.getPixelFromDensityPixel(activity, 48f));
        tvText.setMinWidth(btnWidth);
        btn.setWidth(Math.max(btnWidth, lp.matchConstraintMaxWidth));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persisting false under this mode's key makes the preference check in
                // selectedTool return early from then on; apply() writes in the background.
                activity.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).edit()
                        .putBoolean(prefKeys.get(mode), false)
                        .apply();

                balloon.dismiss();
            }
        });

        return balloon;
    }

    /**
     * Called with the newly selected mode and the menu item view that the balloon is anchored to.
     */
    protected void selectedTool(final MainActivity activity, MainManager.Mode mode, View selectedMenuItem) {
        // With the remote flag off, no balloon is shown at all, whatever the stored preferences
        // say.
        if (!activity.getManager().getAbConfig().getBoolean(FIRRemoteConfig.PARAM_ENABLE_BALLOONS)) {
            return;
        }
        // Modes without a preference key also have no balloon, so they return here.
        if (!prefKeys.containsKey(mode)) {
            return;
        }

        // show balloon only if pref "show_toolbar_hint_..." equals true
        if (!activity.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE).getBoolean(prefKeys.get(mode), true)) {
            return;
        }

        // Each mode shows its own balloon to the right of the selected item, with the START arrow
        // pointing back at it.
        switch (mode) {
            case NOT_INITIALIZED:   initialBalloon.showAlignRight(selectedMenuItem);    break;
            case DRAW_NEW:          drawNewBalloon.showAlignRight(selectedMenuItem);    break;
            case DRAW:              drawBalloon.showAlignRight(selectedMenuItem);       break;
            case FILL:              fillBalloon.showAlignRight(selectedMenuItem);       break;
            case ERASE:             eraseBalloon.showAlignRight(selectedMenuItem);      break;
            case WAYPOINT:          waypointBalloon.showAlignRight(selectedMenuItem);   break;
            case EXPLORE:           exploreBalloon.showAlignRight(selectedMenuItem);    break;
        }
    }

}
