/*
 * Drives the main screen's top bar for the active track: the constructor finds the views, wires
 * click handlers that forward to the activity's manager and UI controller, and registers layout
 * listeners and view-model observers. It then disables the buttons and runs update and
 * updateProState. update rebinds LiveData observers to the current active track so the name label
 * and the invisible and locked buttons follow that track. A shared softDisabled flag makes every
 * click handler return early while the buttons stay enabled. Widths measured after the first
 * layout decide whether the locked button fits and whether navigation shows text or only an icon.
 */
package com.lorriro.sketchatrack.ui;

import android.Manifest;
import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.ui.layerslist.LayersList;
import com.lorriro.sketchatrack.utils.Utils;

public class TopBar {
    private MainActivity activity;
    private View topBar;
    private View primaryContainer;
    private View dragToDelete;
    private View topBarContainer;
    /**
     * Stays 0 until the first global layout, so layout passes before that compare the container
     * width against 0 and pick the text-and-icon navigation button.
     */
    private int navButtonIconTextWidth = 0;
    private int navButtonIconWidth = 0;
    /**
     * Fixed widths for the locked and invisible buttons, which start GONE; filled in once by the
     * global layout listener.
     */
    private int lockedBtnWidth = 0;
    private int invisibleBtnWidth = 0;
    private int expandLayersBtnWidth = 0;
    private View lengthAndNameContainer;
    private TextView routeNameTextView;
    private Button btnNext, btnPrev;
    private Button btnExpandLayers, btnCollapseLayers;
    private Button btnCenterCamera;
    private Button btnInvisible, btnLocked;
    private Button btnStartNavigationIconText;
    private Button btnStartNavigationIcon;

    private View btnStartNavigationContainer;
    private View navigationProBadge;

    private LayersList layersList;
    /**
     * Set by softDisable and cleared only by enable; disable leaves it unchanged.
     */
    private boolean softDisabled = false;

    /**
     * Kept so removeObservers can detach from the same track the observers were attached to, even
     * after the project's active track has changed.
     */
    private Track activeTrack = null;
    private Observer<String> nameObserver = null;
    private Observer<Boolean> visibilityObserver = null, lockedObserver = null;

    /**
     * Runs on every layout of topBarContainer and shows the wider text-and-icon navigation button
     * only when the container is wider than it. For example, with a measured text button of 120 px
     * and a container laid out 100 px wide, the icon-only button is shown and the badge's right
     * margin becomes 1 dp.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                   int oldTop, int oldRight, int oldBottom) {

            // This is the badge's existing layout params object, so the margins below are written
            // into it directly.
            ConstraintLayout.LayoutParams mlp =
                    (ConstraintLayout.LayoutParams) navigationProBadge.getLayoutParams();
            // The comparison is strict: a container exactly as wide as the text button gets the
            // icon-only button.
            if (btnStartNavigationContainer.getWidth() > navButtonIconTextWidth) {

                btnStartNavigationIconText.setVisibility(View.VISIBLE);
                btnStartNavigationIcon.setVisibility(View.GONE);

                mlp.setMargins(0, 0, (int) Utils.getPixelFromDensityPixel(activity, -2), 0);
            } else {
                btnStartNavigationIconText.setVisibility(View.GONE);
                btnStartNavigationIcon.setVisibility(View.VISIBLE);

                mlp.setMargins(0, 0, (int) Utils.getPixelFromDensityPixel(activity, 1), 0);
            }
        }
    };

    public TopBar(final MainActivity activity) {
        this.activity = activity;

        layersList = new LayersList(activity);

        topBar = activity.findViewById(R.id.topBar);

        primaryContainer = activity.findViewById(R.id.topBarPrimaryContainer);
        dragToDelete = activity.findViewById(R.id.dragToDelete);
        topBarContainer = activity.findViewById(R.id.topBarContainer);

        // Registered before the widths are measured, so early layout passes see
        // navButtonIconTextWidth as 0.
        topBarContainer.addOnLayoutChangeListener(layoutChangeListener);

        lengthAndNameContainer = activity.findViewById(R.id.lengthAndNameContainer);
        routeNameTextView = (TextView) activity.findViewById(R.id.routeNameTextView);
        btnNext = (Button) activity.findViewById(R.id.action_btn_next);
        btnExpandLayers = (Button) activity.findViewById(R.id.action_btn_expand_layers);
        btnCollapseLayers = (Button) activity.findViewById(R.id.action_btn_collapse_layers);
        btnCenterCamera = (Button) activity.findViewById(R.id.action_btn_layer_center);
        btnInvisible = (Button) activity.findViewById(R.id.action_btn_layer_invisible);
        btnLocked = (Button) activity.findViewById(R.id.action_btn_layer_locked);
        // Both start hidden; afterwards only the visibility observer and updateLockBtnVisibility
        // show them.
        btnInvisible.setVisibility(View.GONE);
        btnLocked.setVisibility(View.GONE);
        btnStartNavigationIconText = (Button) activity.findViewById(R.id.action_btn_start_navigation);
        btnStartNavigationIcon = (Button) activity.findViewById(R.id.action_btn_start_navigation_icon);

        btnStartNavigationContainer = activity.findViewById(R.id.action_btn_start_navigation_container);
        navigationProBadge = activity.findViewById(R.id.navigationProBadge);

        lengthAndNameContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (softDisabled) {
                    return;
                }

                // The route-name action needs a track, but onClickedTopBar is reported in both
                // cases.
                if (getActiveTrack() != null) {
                    activity.getUIController().onRouteNameClicked(getActiveTrack());
                }

                activity.getUIController().onClickedTopBar();
            }
        });

        btnStartNavigationIconText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (softDisabled) {
                    return;
                }

                onStartNavigationClick();
            }
        });

        btnStartNavigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (softDisabled) {
                    return;
                }

                onStartNavigationClick();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (softDisabled) {
                    return;
                }

                activity.getManager().activateNextTrack();
                activity.getUIController().onClickedTopBar();
            }
        });

        btnPrev = (Button) activity.findViewById(R.id.action_btn_prev);
        btnPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (softDisabled) {
                    return;
                }

                activity.getManager().activatePrevTrack();
                activity.getUIController().onClickedTopBar();
            }
        });

        btnCenterCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (softDisabled) {
                    return;
                }

                activity.getManager().centerMapCameraToTrack(getActiveTrack());
                activity.getUIController().onClickedTopBar();
            }
        });

        btnInvisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (softDisabled) {
                    return;
                }

                // The visibility observer shows this button while the track is hidden, so a click
                // turns visibility back on and marks the project modified.
                getActiveTrack().setVisible(true);

                activity.getManager().getProject().onModified();
                activity.getUIController().onClickedTopBar();
            }
        });

        btnLocked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (softDisabled) {
                    return;
                }

                // The lock observer shows this button while the track is locked, so a click
                // unlocks it and marks the project modified.
                getActiveTrack().setLocked(false);

                activity.getManager().getProject().onModified();
                activity.getUIController().onClickedTopBar();
            }
        });

        btnExpandLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.log(Utils.LOG_TAG_SPECIAL, "softDisabled: " + softDisabled);
                if (softDisabled) {
                    return;
                }

                activity.getUIController().expandLayersList();
            }
        });

        btnCollapseLayers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (softDisabled) {
                    return;
                }

                activity.getUIController().collapseLayersList();
            }
        });

        // One-shot listener: takes the widths after the first full layout, then removes itself so
        // later layouts never overwrite them. The locked and invisible widths are 40 dp converted
        // to pixels because those buttons start GONE and would measure 0.
        topBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                navButtonIconTextWidth = btnStartNavigationIconText.getWidth();
                navButtonIconWidth = btnStartNavigationIcon.getWidth();
                lockedBtnWidth = (int) (40 * Utils.getDensityFactor(activity));
                invisibleBtnWidth = (int) (40 * Utils.getDensityFactor(activity));
                expandLayersBtnWidth = btnExpandLayers.getWidth();

                topBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Delete drag area
        activity.getUIController().getMainUIViewModel().isDraggingDeletable().observe(this.activity,
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean draggingDeletable) {
                        // Expects a non-null value; unboxing null would throw a
                        // NullPointerException.
                        if (draggingDeletable) {
                            showDragToDelete();
                        } else {
                            hideDragToDelete();
                        }
                    }
                });

        //
        // Delete area highlighting
        //
        activity.getUIController().getMainUIViewModel().isDraggingDeletableOverDeleteArea().observe(
                this.activity,
                new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean draggingDeletableOverDeleteArea) {
                        if (draggingDeletableOverDeleteArea) {
                            // While a deletable item is dragged over the delete area, the bar's
                            // background switches to the highlighted drawable.
                            topBar.setBackgroundResource(R.drawable.round_corners_top_highlight);
                        } else {
                            topBar.setBackgroundResource(R.drawable.round_corners_top);
                        }
                    }
                });

        // The bar starts with its buttons disabled until enable is called; update then binds the
        // current active track and updateProState sets the badge.
        disable();
        update();
        updateProState();
    }

    /**
     * Reports the click first, then gates it. Unpaid: logs an analytics event and shows the
     * premium dialog. Paid with permission: starts navigation for the project id and the active
     * track. Paid without permission on API 23 or later: requests fine and coarse location under
     * REQUEST_FINE_LOCATION_FOR_NAVIGATION. Below API 23 nothing more happens.
     */
    private void onStartNavigationClick() {
        activity.getUIController().onClickedTopBar();

        if (activity.getManager().isPaidVersion()) {
            if (activity.getManager().isLocationPermissionGranted(true)) {
                activity.getManager().getNavigationManager().attemptNavigation(activity.getManager().getProject().id, getActiveTrack());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        MainActivity.REQUEST_FINE_LOCATION_FOR_NAVIGATION);
            }
        } else {
            activity.getManager().getFirAnalytics().logEvent("btnNavigationAttempt", activity);

            activity.showPremiumDialog();
        }
    }

    /**
     * Queried fresh from the project on every call, so between update calls it can differ from the
     * cached activeTrack field.
     */
    private Track getActiveTrack() {
        return activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager());
    }

    private void removeObservers() {
        // addObservers creates all three observers whenever activeTrack is non-null, and
        // activeTrack is only set right before addObservers, so these fields are set here.
        if (activeTrack != null) {
            activeTrack.getName().removeObserver(nameObserver);
            activeTrack.isVisible().removeObserver(visibilityObserver);
            activeTrack.isLocked().removeObserver(lockedObserver);
        }
    }

    /**
     * New observer instances are made on each call so removeObservers can later remove exactly
     * these. LiveData delivers the current value to a new observer once the activity is active, so
     * the label and buttons refresh on each rebind.
     */
    private void addObservers() {
        if (activeTrack != null) {

            nameObserver = new Observer<String>() {
                @Override
                public void onChanged(String name) {
                    // Default name: Track A/B etc.
                    if (name == null) {
                        // A track without a name shows a generated temporary name instead of an
                        // empty label.
                        name = Utils.getTempTrackName(activity, activeTrack);
                    }

                    routeNameTextView.setText(name);
                }
            };
            activeTrack.getName().observe(activity, nameObserver);

            visibilityObserver = new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean visible) {
                    // Expects a non-null Boolean; unboxing null would throw.
                    if (visible) {
                        btnInvisible.setVisibility(View.GONE);
                    } else {
                        btnInvisible.setVisibility(View.VISIBLE);
                    }

                    // Rechecks the locked button because the invisible button's width changes how
                    // much space is left.
                    updateLockBtnVisibility(activeTrack.isLocked().getValue(), !visible);
                }
            };
            activeTrack.isVisible().observe(activity, visibilityObserver);

            lockedObserver = new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean locked) {
                    updateLockBtnVisibility(locked, !activeTrack.isVisible().getValue());
                }
            };
            activeTrack.isLocked().observe(activity, lockedObserver);
        }
    }

    /**
     * Refreshes the label from Utils.getTrackName without rebinding observers; does nothing when
     * no track is bound.
     */
    public void updateActiveTrack() {
        if (activeTrack != null) {
            routeNameTextView.setText(Utils.getTrackName(activity, activeTrack));
        }
    }

    //
    // Ensure that "locked" button can be visible next to "invisible" button
    //
    private void updateLockBtnVisibility(boolean locked, boolean invisible) {
        // These locals shadow the fields, so a hidden button contributes 0 width to the
        // calculation.
        int invisibleBtnWidth = 0;
        int lockedBtnWidth = 0;

        // Don't add unnecessary space
        if (invisible) {
            invisibleBtnWidth = this.invisibleBtnWidth;
        }
        if (locked) {
            lockedBtnWidth = this.lockedBtnWidth;
        }

        // Example: container 600 px, primary 300, invisible 80, locked 80, expand 48 leaves 92 px,
        // which covers an icon-only navigation button of 48 px, so the locked button may show.
        boolean freeSpace = (topBarContainer.getWidth() - primaryContainer.getWidth()
                - invisibleBtnWidth
                - lockedBtnWidth
                - expandLayersBtnWidth
                >= navButtonIconWidth);

        // Only the locked button is hidden when space runs out; the invisible button is never
        // affected here.
        if (locked && freeSpace) {
            btnLocked.setVisibility(View.VISIBLE);
        } else {
            btnLocked.setVisibility(View.GONE);
        }
    }

    /**
     * Detaches from the previous track before binding the current one. Without a project,
     * activeTrack keeps its old value but stays detached, and no visibility changes are made.
     */
    public void update() {
        removeObservers();

        if (activity.getManager().getProject() != null) {
            activeTrack = activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager());
            addObservers();

            if (activeTrack == null) {
                btnInvisible.setVisibility(View.GONE);
                btnLocked.setVisibility(View.GONE);
                btnCenterCamera.setVisibility(View.GONE);
            } else {
                btnCenterCamera.setVisibility(View.VISIBLE);
            }

            // Next and previous buttons only appear with two or more tracks.
            if (activity.getManager().getProject().trackSet.getTracks().size() < 2) {
                btnNext.setVisibility(View.GONE);
                btnPrev.setVisibility(View.GONE);
            } else {
                btnNext.setVisibility(View.VISIBLE);
                btnPrev.setVisibility(View.VISIBLE);
            }

            if (activity.getManager().getProject().trackSet.getTracks().size() == 0) {
                // INVISIBLE rather than GONE, so the navigation container keeps its space in the
                // layout when the project has no tracks.
                btnStartNavigationContainer.setVisibility(View.INVISIBLE);
            } else {
                btnStartNavigationContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    //
    // Layers list
    //
    public void expandLayers() {
        this.btnExpandLayers.setVisibility(View.GONE);
        this.btnCollapseLayers.setVisibility(View.VISIBLE);

        this.layersList.expand();
    }

    public void collapseLayers() {
        this.btnExpandLayers.setVisibility(View.VISIBLE);
        this.btnCollapseLayers.setVisibility(View.GONE);

        this.layersList.collapse();
    }

    /**
     * Returns true when it consumed the back press by collapsing an expanded layers list.
     */
    public boolean onBackPressed() {
        if (layersList.isExpanded()) {
            collapseLayers();
            return true;
        } else {
            return false;
        }
    }

    public void hide() {
        // Nothing in this class makes the bar visible again.
        topBar.setVisibility(View.GONE);
    }

    //
    // Enable/disable top bar buttons
    //
    public void enable() {
        btnNext.setEnabled(true);
        btnPrev.setEnabled(true);
        btnExpandLayers.setEnabled(true);
        btnCollapseLayers.setEnabled(true);
        btnCenterCamera.setEnabled(true);
        btnInvisible.setEnabled(true);
        btnLocked.setEnabled(true);
        btnStartNavigationIconText.setEnabled(true);
        btnStartNavigationIcon.setEnabled(true);

        softDisabled = false;
    }

    /**
     * The buttons keep their enabled look, but every click handler returns early until enable is
     * called.
     */
    public void softDisable() {
        softDisabled = true;
    }

    /**
     * softDisabled is not touched here, and the name container is not disabled, so its clicks are
     * still blocked only by softDisabled.
     */
    public void disable() {
        btnNext.setEnabled(false);
        btnPrev.setEnabled(false);
        btnExpandLayers.setEnabled(false);
        btnCollapseLayers.setEnabled(false);
        btnCenterCamera.setEnabled(false);
        btnInvisible.setEnabled(false);
        btnLocked.setEnabled(false);
        btnStartNavigationIconText.setEnabled(false);
        btnStartNavigationIcon.setEnabled(false);
    }

    //
    // Pro badge
    //
    public void updateProState() {
        if (activity.getManager().isPaidVersion()) {
            navigationProBadge.setVisibility(View.GONE);
        } else {
            navigationProBadge.setVisibility(View.VISIBLE);
        }
    }

    //
    // Delete drag
    //
    private void showDragToDelete() {
        // createCircularReveal throws IllegalStateException for a detached view, so the reveal is
        // skipped before the view is in a window.
        if (!dragToDelete.isAttachedToWindow()) {
            return;
        }

        // Show dragToDelete
        Animator anim = ViewAnimationUtils.createCircularReveal(
                dragToDelete,
                dragToDelete.getWidth() / 2,
                dragToDelete.getHeight() / 2,
                0,
                dragToDelete.getWidth() / 2f);
        anim.setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The swap happens at the start, so the delete area replaces the bar while the
                // circle grows.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dragToDelete.setVisibility(View.VISIBLE);
                        topBarContainer.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        anim.start();
    }

    private void hideDragToDelete() {
        if (!dragToDelete.isAttachedToWindow()) {
            return;
        }

        // Hide dragToDelete
        Animator anim = ViewAnimationUtils.createCircularReveal(
                dragToDelete,
                dragToDelete.getWidth() / 2,
                dragToDelete.getHeight() / 2,
                dragToDelete.getWidth() / 2f,
                0);
        anim.setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator());

        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The bar comes back only after the circle has fully shrunk. INVISIBLE keeps the
                // view's measured size, which the next reveal's center and radius are computed
                // from.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dragToDelete.setVisibility(View.INVISIBLE);
                        topBarContainer.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        anim.start();
    }
}
