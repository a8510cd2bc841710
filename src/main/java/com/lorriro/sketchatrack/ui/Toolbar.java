/*
 * Binds the main screen's tool buttons to the manager's active mode and keeps their selected and
 * visible states in step with that mode. Clicks only call setActiveMode, usually along with a
 * ToolbarHints hint; highlighting is left to setActiveTool, which takes the mode explicitly. Draw,
 * draw-new and fill share one slot where only the active button is shown, and tapping that button
 * again toggles a list of all three for switching. A ColorTool built alongside is shown, hidden
 * and disabled together with the toolbar. Its lists join the draw/fill list in closeOpenLists,
 * which also answers back presses.
 */
package com.lorriro.sketchatrack.ui;

import android.view.View;
import android.widget.ImageButton;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;

public class Toolbar {

    private MainActivity activity;
    private View toolbar;
    private View drawFillListContainer;

    private ToolbarHints toolbarHints;
    private ColorTool colorTool;

    private ImageButton toolbarDraw;
    private ImageButton toolbarDrawList;
    private ImageButton toolbarDrawNew;
    private ImageButton toolbarDrawNewList;
    private ImageButton toolbarFill;
    private ImageButton toolbarFillList;
    private ImageButton toolbarRecord;
    private ImageButton toolbarWaypoint;
    private ImageButton toolbarErase;
    private ImageButton toolbarExplore;
    private ImageButton toolbarMove;


    public Toolbar(MainActivity activity) {
        this.activity = activity;

        toolbar = activity.findViewById(R.id.toolbar);

        drawFillListContainer = activity.findViewById(R.id.action_btn_draw_fill_list_container);

        toolbarDraw = (ImageButton) activity.findViewById(R.id.action_btn_draw);
        toolbarDrawList = (ImageButton) activity.findViewById(R.id.action_btn_draw_list);
        toolbarDrawNew = (ImageButton) activity.findViewById(R.id.action_btn_draw_new);
        toolbarDrawNewList = (ImageButton) activity.findViewById(R.id.action_btn_draw_new_list);
        toolbarFill = (ImageButton) activity.findViewById(R.id.action_btn_fill);
        toolbarFillList = (ImageButton) activity.findViewById(R.id.action_btn_fill_list);
        toolbarRecord = (ImageButton) activity.findViewById(R.id.action_btn_record);

        toolbarWaypoint = (ImageButton) activity.findViewById(R.id.action_btn_waypoint);
        // When the flag is off, the button is only hidden; init still attaches its click listener.
        if (!activity.getManager().getAbConfig()
                .getBoolean(FIRRemoteConfig.PARAM_ENABLE_WAYPOINTS)) {
            toolbarWaypoint.setVisibility(View.GONE);
        }

        toolbarErase = (ImageButton) activity.findViewById(R.id.action_btn_erase);
        toolbarExplore = (ImageButton) activity.findViewById(R.id.action_btn_explore);
        toolbarMove = (ImageButton) activity.findViewById(R.id.action_btn_move);

        // Both are created before init so that the listeners and closeOpenLists can use them.
        colorTool = new ColorTool(activity, this);
        toolbarHints = new ToolbarHints(activity);

        init();
    }

    private void init() {
        toolbarDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean toolIsAlreadyActive = activity.getManager().getActiveMode().getValue() == MainManager.Mode.DRAW;
                // Tapping the button of the already active mode opens or closes the draw/fill list
                // instead of selecting the mode again.
                if (toolIsAlreadyActive) {
                    toggleDrawFillListContainer();
                } else {
                    toolbarHints.selectedTool(activity, MainManager.Mode.DRAW, toolbarDraw);
                    activity.getManager().setActiveMode(MainManager.Mode.DRAW);
                }
            }
        });

        toolbarDrawList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List entries always set the mode and never toggle the list. The container is
                // hidden by setActiveTool, whose closeOpenLists call sets it to GONE.
                toolbarHints.selectedTool(activity, MainManager.Mode.DRAW, toolbarDraw);
                activity.getManager().setActiveMode(MainManager.Mode.DRAW);
            }
        });
        toolbarDrawNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean toolIsAlreadyActive = activity.getManager().getActiveMode().getValue() == MainManager.Mode.DRAW_NEW;
                if (toolIsAlreadyActive) {
                    toggleDrawFillListContainer();
                } else {
                    // The hints for draw-new and fill are anchored to toolbarDraw, not to the
                    // button that was tapped.
                    toolbarHints.selectedTool(activity, MainManager.Mode.DRAW_NEW, toolbarDraw);
                    activity.getManager().setActiveMode(MainManager.Mode.DRAW_NEW);
                }
            }
        });
        toolbarDrawNewList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarHints.selectedTool(activity, MainManager.Mode.DRAW_NEW, toolbarDraw);
                activity.getManager().setActiveMode(MainManager.Mode.DRAW_NEW);
            }
        });
        toolbarFill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean toolIsAlreadyActive = activity.getManager().getActiveMode().getValue() == MainManager.Mode.FILL;
                if (toolIsAlreadyActive) {
                    toggleDrawFillListContainer();
                } else {
                    toolbarHints.selectedTool(activity, MainManager.Mode.FILL, toolbarDraw);
                    activity.getManager().setActiveMode(MainManager.Mode.FILL);
                }
            }
        });
        toolbarFillList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarHints.selectedTool(activity, MainManager.Mode.FILL, toolbarDraw);
                activity.getManager().setActiveMode(MainManager.Mode.FILL);
            }
        });
        toolbarRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Record and move switch mode without requesting any hint.
                activity.getManager().setActiveMode(MainManager.Mode.RECORD);
            }
        });

        toolbarWaypoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other tools, this one sets the mode before requesting the hint.
                activity.getManager().setActiveMode(MainManager.Mode.WAYPOINT);
                toolbarHints.selectedTool(activity, MainManager.Mode.WAYPOINT, toolbarWaypoint);
            }
        });

        toolbarErase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarHints.selectedTool(activity, MainManager.Mode.ERASE, toolbarErase);
                activity.getManager().setActiveMode(MainManager.Mode.ERASE);
            }
        });
        toolbarExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toolbarHints.selectedTool(activity, MainManager.Mode.EXPLORE, toolbarExplore);
                activity.getManager().setActiveMode(MainManager.Mode.EXPLORE);
            }
        });
        toolbarMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getManager().setActiveMode(MainManager.Mode.MOVE);
            }
        });
    }

    public void showInitialHint() {
        // NOT_INITIALIZED asks ToolbarHints for the opening hint, anchored at the draw button.
        toolbarHints.selectedTool(activity, MainManager.Mode.NOT_INITIALIZED, toolbarDraw);
    }

    /**
     * Clears every highlight and closes any open list, then highlights only the chosen tool. For
     * DRAW, DRAW_NEW and FILL it also shows just that one of the three shared-slot buttons. Other
     * modes leave those three visibilities unchanged, so the last drawing button stays in place.
     * NOT_INITIALIZED matches no case and leaves nothing highlighted.
     */
    public void setActiveTool(MainManager.Mode selected) {
        toolbarDraw.setSelected(false);
        toolbarDrawNew.setSelected(false);
        toolbarFill.setSelected(false);
        toolbarRecord.setSelected(false);
        toolbarWaypoint.setSelected(false);
        toolbarErase.setSelected(false);
        toolbarExplore.setSelected(false);
        toolbarMove.setSelected(false);

        closeOpenLists();

        switch (selected) {
            case DRAW:
                toolbarDraw.setSelected(true);
                toolbarDrawNew.setVisibility(View.GONE);
                toolbarFill.setVisibility(View.GONE);
                toolbarDraw.setVisibility(View.VISIBLE);
                break;
            case DRAW_NEW:
                toolbarDrawNew.setSelected(true);
                toolbarDraw.setVisibility(View.GONE);
                toolbarFill.setVisibility(View.GONE);
                toolbarDrawNew.setVisibility(View.VISIBLE);
                break;
            case FILL:
                toolbarFill.setSelected(true);
                toolbarDraw.setVisibility(View.GONE);
                toolbarDrawNew.setVisibility(View.GONE);
                toolbarFill.setVisibility(View.VISIBLE);
                break;
            case RECORD:
                toolbarRecord.setSelected(true);
                break;
            case WAYPOINT:
                toolbarWaypoint.setSelected(true);
                break;
            case ERASE:
                toolbarErase.setSelected(true);
                break;
            case EXPLORE:
                toolbarExplore.setSelected(true);
                break;
            case MOVE:
                toolbarMove.setSelected(true);
                break;
        }
    }

    public void setActiveColor(int color) {
        if (colorTool != null) {
            colorTool.setActiveColor(color);
        }
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
        if (colorTool != null) {
            colorTool.showTool();
        }
    }

    public void hideToolbar() {
        toolbar.setVisibility(View.GONE);
        if (colorTool != null) {
            colorTool.hideTool();
        }
    }

    /**
     * Hides the toolbar view like hideToolbar, but calls disableTool on the color tool instead of
     * hideTool.
     */
    public void disableTools() {
        toolbar.setVisibility(View.GONE);
        if (colorTool != null) {
            colorTool.disableTool();
        }
    }

    private void toggleDrawFillListContainer() {
        // Other lists are closed before opening; because the container is still GONE,
        // closeOpenLists forwards to the color tool and closes its lists. The entry for the
        // current mode is then highlighted. Callers reach this only while the mode is DRAW,
        // DRAW_NEW or FILL.
        if (drawFillListContainer.getVisibility() == View.GONE) {
            closeOpenLists();
            drawFillListContainer.setVisibility(View.VISIBLE);
            toolbarDrawList.setSelected(false);
            toolbarDrawNewList.setSelected(false);
            toolbarFillList.setSelected(false);

            MainManager.Mode activeMode = activity.getManager().getActiveMode().getValue();

            switch (activeMode) {
                case DRAW:
                    toolbarDrawList.setSelected(true);
                    break;
                case DRAW_NEW:
                    toolbarDrawNewList.setSelected(true);
                    break;
                case FILL:
                    toolbarFillList.setSelected(true);
                    break;
            }
        } else {
            drawFillListContainer.setVisibility(View.GONE);
        }
    }

    public boolean closeOpenLists() {
        // Reports whether anything was closed, but clears only one of the two list groups per
        // call. A visible draw/fill list is hidden and true returned without touching the color
        // tool's lists; otherwise the result comes from colorTool.closeOpenLists. For example,
        // with both open, the first call hides the draw/fill list and the second closes the color
        // lists.
        boolean wasVisible = drawFillListContainer.getVisibility() == View.VISIBLE;
        drawFillListContainer.setVisibility(View.GONE);

        if (colorTool != null) {
            if (!wasVisible) {
                if (!colorTool.closeOpenLists()) {
                    return false;
                }
            }
            return true;
        }

        // Reached only without a color tool: true exactly when the draw/fill list had been
        // visible.
        return wasVisible;
    }

    public ColorTool getColorTool() {
        return colorTool;
    }

    public boolean onBackPressed() {
        // Returns true when the press closed a list, and false when there was nothing to close.
        return closeOpenLists();
    }

    public void finishedDrawingNew() {
        // After a new drawing finishes, the DRAW hint is shown at the draw button.
        toolbarHints.selectedTool(activity, MainManager.Mode.DRAW, toolbarDraw);
    }
}
