/*
 * Implements the toolbar's color picker: a button tinted with the active color, and a popup of 16
 * swatches inflated in rows of 6, 6 and 4. Swatch i stands for entry i of the Colors map's values,
 * in that map's iteration order. The same order is used both when the click listeners are built
 * and when the popup marks the active swatch. Picking a swatch sets MainManager's active color and
 * closes the popup, while the button's tint changes only through setActiveColor. Opening the popup
 * first closes the toolbar's other lists.
 */
package com.lorriro.sketchatrack.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.utils.Colors;

import java.util.ArrayList;
import java.util.List;

public class ColorTool {

    private MainActivity activity;
    private Toolbar toolbar;
    private View tool;
    private ViewGroup colorListContainer_line1;
    private ViewGroup colorListContainer_line2;
    private ViewGroup colorListContainer_line3;
    private ViewGroup colorListContainer;
    private ArrayList<View> colorButtons = new ArrayList<>();
    private ImageButton toolColor;
    private ImageView toolTintArea;

    public ColorTool(final MainActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.tool = activity.findViewById(R.id.colortool);
        this.colorListContainer = activity.findViewById(R.id.action_btn_color_list_container);
        this.colorListContainer_line1 = activity.findViewById(R.id.action_btn_color_list_container_line1);
        this.colorListContainer_line2 = activity.findViewById(R.id.action_btn_color_list_container_line2);
        this.colorListContainer_line3 = activity.findViewById(R.id.action_btn_color_list_container_line3);
        this.toolColor = activity.findViewById(R.id.action_btn_color);
        this.toolTintArea = activity.findViewById(R.id.action_btn_color_tintarea);

        // The initial tint is the manager's current active color; unboxing that value requires it
        // to be non-null.
        this.toolTintArea.setColorFilter(activity.getManager().getActiveColor().getValue());

        init();
    }

    private void init() {
        // Each inflate appends to the row, so getChildAt(i) finds the swatch just added only if
        // the row starts empty.
        for (int i = 0; i < 6; i++) {
            View.inflate(this.colorListContainer_line1.getContext(), R.layout.color_button, this.colorListContainer_line1);
            colorButtons.add(this.colorListContainer_line1.getChildAt(i));
        }
        for (int i = 0; i < 6; i++) {
            View.inflate(this.colorListContainer_line2.getContext(), R.layout.color_button, this.colorListContainer_line2);
            colorButtons.add(this.colorListContainer_line2.getChildAt(i));
        }
        for (int i = 0; i < 4; i++) {
            View.inflate(this.colorListContainer_line3.getContext(), R.layout.color_button, this.colorListContainer_line3);
            colorButtons.add(this.colorListContainer_line3.getChildAt(i));
        }
        // Each of the 16 buttons reads colorList.get(i), so the color map needs at least 16 values
        // or init throws IndexOutOfBoundsException.
        final List<Integer> colorList = new ArrayList<>(Colors.getInstance().getColors().values());
        for (int i=0; i < colorButtons.size(); i++) {
            ImageButton btn = colorButtons.get(i).findViewById(R.id.action_btn_color_list);
            final ImageView tintArea = colorButtons.get(i).findViewById(R.id.action_btn_color_list_tintarea);
            tintArea.setColorFilter(colorList.get(i));
            final int index = i;
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an open project the tap is ignored and the popup stays open.
                    if (activity.getManager().getProject() == null) {
                        return;
                    }
                    activity.getManager().setActiveColor(colorList.get(index));
                    // In either draw mode the mode is set to DRAW and then to DRAW_NEW, so it
                    // changes twice even when it already was DRAW_NEW.
                    if (activity.getManager().getActiveMode().getValue() == MainManager.Mode.DRAW
                            || activity.getManager().getActiveMode().getValue() == MainManager.Mode.DRAW_NEW) {
                        activity.getManager().setActiveMode(MainManager.Mode.DRAW);
                        activity.getManager().setActiveMode(MainManager.Mode.DRAW_NEW);
                    }
                    closeOpenLists();
                }
            });
        }
        this.toolColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawFillListContainer();
            }
        });
    }

    public void setActiveColor(int color) {
        this.toolTintArea.setColorFilter(color);
    }

    public void showTool() {
        this.tool.setVisibility(View.VISIBLE);
    }

    public void hideTool() {
        this.tool.setVisibility(View.GONE);
    }

    /**
     * Hides the tool exactly like hideTool; enableTool shows it again only while the manager
     * reports the toolbar as visible.
     */
    public void disableTool() {
        this.tool.setVisibility(View.GONE);
    }

    public void enableTool() {
        if (activity.getManager().isToolbarVisible()) {
            this.tool.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opening the popup clears every swatch's selected state, then selects each swatch whose color
     * equals the active color. Closing it only hides the container.
     */
    private void toggleDrawFillListContainer() {
        if (this.colorListContainer.getVisibility() == View.GONE) {
            this.toolbar.closeOpenLists();
            this.colorListContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < colorButtons.size(); i++) {
                ((ImageButton)colorButtons.get(i).findViewById(R.id.action_btn_color_list)).setSelected(false);
            }
            int activeColor = activity.getManager().getActiveColor().getValue();
            List<Integer> colorList = new ArrayList<>(Colors.getInstance().getColors().values());
            for (int i=0; i < colorList.size(); i++) {
                // activeColor is an int, so the Integer from the list is unboxed and the values
                // are compared, not the references.
                if (colorList.get(i) == activeColor) {
                    colorButtons.get(i).findViewById(R.id.action_btn_color_list).setSelected(true);
                }
            }
        } else {
            this.colorListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only if the popup was open before this call, so the caller can tell whether
     * anything was closed.
     */
    public boolean closeOpenLists() {
        boolean changed = this.colorListContainer.getVisibility() == View.VISIBLE;
        this.colorListContainer.setVisibility(View.GONE);
        return changed;
    }

}
