/*
 * Keeps a custom symbols keyboard panel and the system soft keyboard from showing at the same time
 * inside the waypoint edit bottom sheet, and resizes the sheet so the panel fits below the form. A
 * window-insets listener on the decor view reports soft keyboard visibility and height to a shared
 * view model and saves the height in preferences. LiveData observers on that model copy the flags
 * into fields and call update(), which sets the sheet height, the peek height and the panel's top
 * margin. Calls must come in this order: constructor, setBinding, onCreateDialog, onViewCreated,
 * then setupRatio after layout. update() does nothing until setupRatio has captured the panel's
 * layout params, and onDismissDialog removes the insets listener.
 */
package com.lorriro.sketchatrack.ui.dialogs.waypointedit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.databinding.MainBottomSheetWaypointEditBinding;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

public class WaypointEditSymbolsKeyboardController {
    /**
     * Preferences file name and key under which the last measured soft keyboard height, in pixels,
     * is stored.
     */
    private final String PREFS_KEY = "symbolsKeyboard";
    private final String PREFS_KEY_KEYBOARD_HEIGHT = "keyboardHeight";
    private WaypointEditSymbolsKeyboardStateViewModel waypointEditSymbolsKeyboardStateViewModel;
    private boolean symbolsKeyboardVisible;
    private boolean softKeyboardVisible;
    private MainBottomSheetWaypointEditBinding binding;
    private WaypointEditBottomSheet waypointEditBottomSheet;
    private WaypointEditSymbolsKeyboard symbolsKeyboard;
    private ConstraintLayout.LayoutParams symbolsKeyboardLayoutParams;
    private BottomSheetBehavior bottomSheetBehavior;
    private FrameLayout bottomSheet;
    /**
     * Last offset from onSlide: 0 when collapsed, 1 when expanded, and negative while the sheet
     * slides below its collapsed position.
     */
    private float slideOffset;
    /**
     * Top margin of the panel when the sheet is collapsed; setupRatio sets it equal to peekHeight.
     */
    private int collapsedMargin;
    private int expandedHeight;
    private int peekHeight;
    /**
     * Starts as the panel's measured height and is then replaced by each soft keyboard height the
     * view model delivers.
     */
    private int symbolsKeyboardHeight;

    WaypointEditSymbolsKeyboardController(WaypointEditBottomSheet waypointEditBottomSheet) {
        this.waypointEditBottomSheet = waypointEditBottomSheet;

        // Scoped to the bottom sheet fragment, so its LiveData outlives configuration changes of
        // that fragment.
        waypointEditSymbolsKeyboardStateViewModel = new ViewModelProvider(waypointEditBottomSheet).get(WaypointEditSymbolsKeyboardStateViewModel.class);

        SharedPreferences sp = waypointEditBottomSheet.getContext().getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        ViewCompat.setOnApplyWindowInsetsListener(waypointEditBottomSheet.getActivity().getWindow().getDecorView(), (v, insets) -> {
            Insets imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
            // IME insets include the navigation bar, so it is subtracted: ime bottom 900 and nav
            // bar 48 give 852. With the keyboard hidden this goes to zero or below and is skipped
            // by the check further down.
            int imeHeight = imeInsets.bottom - systemBarsInsets.bottom;
            boolean isIMEVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
            waypointEditSymbolsKeyboardStateViewModel.setSoftKeyboardVisible(isIMEVisible);
            // Opening the soft keyboard closes the symbols panel, and closing it drops focus from
            // both text fields.
            if (isIMEVisible) {
                hideSymbolsKeyboard();
            } else {
                binding.waypointName.clearFocus();
                binding.waypointDescription.clearFocus();
            }
            // Remember the soft keyboard height so the symbols keyboard can match it
            if (imeHeight > 0) {
                waypointEditSymbolsKeyboardStateViewModel.setSoftKeyboardHeight(imeHeight);
                sp.edit().putInt(PREFS_KEY_KEYBOARD_HEIGHT, imeHeight).apply();
            }
            return insets;
        });
        // Falls back to 40% of the screen height until a real keyboard has been measured; a 2000
        // px screen gives 800.
        int keyboardHeight = sp.getInt(PREFS_KEY_KEYBOARD_HEIGHT, (int) (Utils.getScreenHeight(waypointEditBottomSheet.getActivity()) * 0.4f));
        if (keyboardHeight > 0) {
            waypointEditSymbolsKeyboardStateViewModel.setSoftKeyboardHeight(keyboardHeight);
        }
    }

    protected void setBinding(MainBottomSheetWaypointEditBinding binding) {
        this.binding = binding;
    }

    protected void onCreateDialog(Dialog dialog) {
        symbolsKeyboard = new WaypointEditSymbolsKeyboard(waypointEditBottomSheet.getWaypoint());

        BottomSheetDialog d=(BottomSheetDialog) dialog;
        // Peek height comes from a dimension resource; setupRatio reads the same resource into
        // peekHeight.
        d.getBehavior().setPeekHeight((int)dialog.getContext().getResources().getDimension(R.dimen.symbols_keyboard_peek_height));
        d.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Stores the offset and then relays out, so the panel's margin follows the sheet
                // while it is dragged.
                WaypointEditSymbolsKeyboardController.this.slideOffset = slideOffset;
                update(dialog);
            }
        });
        // These observers are bound to the fragment's lifecycle. Because the view model posts its
        // values, changes reach them on the main thread on a later pass.
        waypointEditSymbolsKeyboardStateViewModel.isSymbolsKeyboardVisible().observe(waypointEditBottomSheet, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isVisible) {
                symbolsKeyboardVisible = isVisible;
                update(dialog);
            }
        });
        waypointEditSymbolsKeyboardStateViewModel.isSoftKeyboardVisible().observe(waypointEditBottomSheet, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean isVisible) {
                softKeyboardVisible = isVisible;
                update(dialog);
            }
        });
    }

    protected void onViewCreated(Fragment fragment) {
        // The panel starts hidden. The false value arrives through the observer after
        // symbolsKeyboard has been attached below.
        hideSymbolsKeyboard();
        symbolsKeyboard.onViewCreated(fragment, binding.symbolsKeyboardContainer);
    }

    /**
     * Returns true and consumes back only when the panel is open; otherwise the caller handles
     * back.
     */
    protected boolean onBackPressed() {
        if (symbolsKeyboardVisible) {
            hideSymbolsKeyboard();
            return true;
        }

        return false;
    }

    /**
     * With only the panel shown, the sheet content is capped at 90% of the screen minus the panel,
     * and the panel's height is added to both the sheet and the peek height. For example, screen
     * 2000, panel 800 and expanded 1500 give content min(1800-800, 1500) = 1000 and a total height
     * of 1800. When the soft keyboard is visible, the same cap applies but no room is added,
     * because the IME covers that area. When neither is shown, the default sizes are restored.
     */
    private void update(Dialog dialog) {
        if (symbolsKeyboardLayoutParams == null) {
            return;
        }
        int newBottomSheetHeight = expandedHeight;
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        if (symbolsKeyboardVisible && !softKeyboardVisible) {
            newBottomSheetHeight = Math.min((int) (Utils.getScreenHeight(dialog.getOwnerActivity()) * 0.90) - symbolsKeyboardHeight, newBottomSheetHeight);
            bottomSheetBehavior.setPeekHeight(peekHeight + symbolsKeyboardHeight);
            layoutParams.height = newBottomSheetHeight + symbolsKeyboardHeight;
        } else if (softKeyboardVisible) {
            newBottomSheetHeight = Math.min((int) (Utils.getScreenHeight(dialog.getOwnerActivity()) * 0.90) - symbolsKeyboardHeight, newBottomSheetHeight);
            bottomSheetBehavior.setPeekHeight(peekHeight);
            layoutParams.height = newBottomSheetHeight;
        } else {
            bottomSheetBehavior.setPeekHeight(peekHeight);
            layoutParams.height = newBottomSheetHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        // Move the symbols keyboard down along with the sheet as it expands
        if (slideOffset > 0) {
            // Moves the margin linearly from collapsedMargin toward the sheet height. Offset 0.5,
            // margin 100 and height 1000 give 100 + 0.5 * 900 = 550. Offsets of zero or below keep
            // the collapsed margin.
            symbolsKeyboardLayoutParams.topMargin = (int) (collapsedMargin + slideOffset * (newBottomSheetHeight - collapsedMargin));
        } else {
            symbolsKeyboardLayoutParams.topMargin = collapsedMargin;
        }
        binding.symbolsKeyboardContainer.symbolsKeyboard.setLayoutParams(symbolsKeyboardLayoutParams);
    }

    /**
     * Has to run after layout, because it reads view heights with getHeight(), which returns 0
     * before measuring. If the sheet view is not found it returns early, which leaves update() a
     * no-op.
     */
    public void setupRatio(final BottomSheetDialog bottomSheetDialog) {
        bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet == null) {
            return;
        }
        symbolsKeyboardLayoutParams = (ConstraintLayout.LayoutParams)binding.symbolsKeyboardContainer.symbolsKeyboard.getLayoutParams();
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
        final ViewGroup.LayoutParams bottomSheetLayoutParams = bottomSheet.getLayoutParams();
        // Expanded height is fixed here once. Later changes come only from update() and the insets
        // animation.
        bottomSheetLayoutParams.height = getBottomSheetDialogDefaultHeight(bottomSheetDialog.getOwnerActivity());
        expandedHeight = bottomSheetLayoutParams.height;
        peekHeight = (int)bottomSheet.getContext().getResources().getDimension(R.dimen.symbols_keyboard_peek_height);
        bottomSheet.setLayoutParams(bottomSheetLayoutParams);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        BottomSheetBehavior.from(bottomSheet).setPeekHeight(peekHeight);
        symbolsKeyboardHeight = binding.symbolsKeyboardContainer.symbolsKeyboard.getHeight();
        collapsedMargin = peekHeight;
        update(bottomSheetDialog);

        // Sizes the panel to match the soft keyboard height. Sheet sizes pick up the new value on
        // the next update() or insets animation.
        waypointEditSymbolsKeyboardStateViewModel.getSoftKeyboardHeight().observe(waypointEditBottomSheet, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer softKeyboardHeight) {
                symbolsKeyboardLayoutParams.height = softKeyboardHeight;
                symbolsKeyboardHeight = softKeyboardHeight;
                binding.symbolsKeyboardContainer.symbolsKeyboard.setLayoutParams(symbolsKeyboardLayoutParams);
            }
        });

        // Before each keyboard insets animation, onPrepare sets the sheet to its target height.
        // When the soft keyboard flag is false, the height is capped at 90% of the screen minus
        // the panel and the peek height is plain. When the flag is true, the height is the
        // expanded height, and if the panel is visible, the panel's height is added to the height
        // and peek, capped at 90% of the screen. DISPATCH_MODE_STOP keeps the animation from being
        // dispatched to the sheet's children.
        ViewCompat.setWindowInsetsAnimationCallback(bottomSheet,
                new WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
                    float startBottom;
                    int startHeight;
                    float endBottom;
                    int endHeight;

                    @Override
                    public void onPrepare(@NonNull WindowInsetsAnimationCompat animation) {
                        startBottom = bottomSheet.getBottom();
                        startHeight = bottomSheetLayoutParams.height;
                        if (!softKeyboardVisible) {
                            endHeight = Math.min((int) (Utils.getScreenHeight(bottomSheetDialog.getOwnerActivity()) * 0.90) - symbolsKeyboardHeight, expandedHeight);
                            bottomSheetBehavior.setPeekHeight(peekHeight);
                        } else {
                            endHeight = expandedHeight;
                            if (symbolsKeyboardVisible) {
                                bottomSheetBehavior.setPeekHeight(peekHeight + symbolsKeyboardHeight);
                                endHeight += symbolsKeyboardHeight;
                                endHeight = Math.min((int) (Utils.getScreenHeight(bottomSheetDialog.getOwnerActivity()) * 0.90), endHeight);
                            }
                        }
                        bottomSheetLayoutParams.height = endHeight;
                        bottomSheet.setLayoutParams(bottomSheetLayoutParams);
                    }

                    @NonNull
                    @Override
                    public WindowInsetsAnimationCompat.BoundsCompat onStart(@NonNull WindowInsetsAnimationCompat animation,
                                                                            @NonNull WindowInsetsAnimationCompat.BoundsCompat bounds) {
                        endBottom = bottomSheet.getBottom();
                        return bounds;
                    }

                    @NonNull
                    @Override
                    public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets,
                                                         @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
                        return insets;
                    }
                });
    }

    private int getBottomSheetDialogDefaultHeight(Activity activity) {
        // Height of grapple, header and form plus the grapple's top margin, capped at 90% of the
        // screen; 24 + 16 + 120 + 600 = 760 on a 2000 px screen stays 760.
        return Math.min((int) (Utils.getScreenHeight(activity) * 0.90),
                binding.editWaypointForm.getHeight()
                        + binding.editWaypointHead.getHeight()
                        + binding.bottomSheetGrapple.getHeight()
                        + ((ConstraintLayout.LayoutParams) binding.bottomSheetGrapple.getLayoutParams()).topMargin);
    }

    /**
     * Marks the panel visible, hides the IME using the fragment view's window token, and outlines
     * the symbol button as focused.
     */
    protected void showSymbolsKeyboard() {
        waypointEditSymbolsKeyboardStateViewModel.setSymbolsKeyboardVisible(true);
        ((InputMethodManager) waypointEditBottomSheet.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(waypointEditBottomSheet.getView().getApplicationWindowToken(), 0);
        focusBtnSymbol();
    }

    protected void hideSymbolsKeyboard() {
        waypointEditSymbolsKeyboardStateViewModel.setSymbolsKeyboardVisible(false);
        clearFocusBtnSymbol();
    }

    /**
     * Draws the symbol button with the primary color at focused outline width, matching a focused
     * outlined text field.
     */
    private void focusBtnSymbol() {
        ((MaterialButton) binding.btnSymbol).setStrokeColorResource(R.color.primary);
        ((MaterialButton) binding.btnSymbol).setStrokeWidthResource(R.dimen.m3_comp_outlined_text_field_focus_outline_width);
        binding.btnSymbolEditHint.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(waypointEditBottomSheet.getContext(), R.color.primary)));
    }

    private void clearFocusBtnSymbol() {
        ((MaterialButton) binding.btnSymbol).setStrokeColorResource(R.color.m3_button_outline_color_selector);
        ((MaterialButton) binding.btnSymbol).setStrokeWidthResource(R.dimen.m3_comp_outlined_button_outline_width);
        binding.btnSymbolEditHint.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(waypointEditBottomSheet.getContext(), R.color.m3_button_outline_color_selector)));
    }

    /**
     * Detaches the decor view's insets listener so it stops calling this controller after the
     * dialog closes.
     */
    public void onDismissDialog() {
        ViewCompat.setOnApplyWindowInsetsListener(waypointEditBottomSheet.getActivity().getWindow().getDecorView(), null);
    }
}
