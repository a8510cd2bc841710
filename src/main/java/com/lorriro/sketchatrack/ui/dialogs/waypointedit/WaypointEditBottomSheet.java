/*
 * Shows a draggable bottom sheet for naming, describing and choosing a symbol for one waypoint,
 * which is found by UUID in the activity's shared project. onCreateDialog resolves the waypoint
 * and builds the symbols keyboard controller, and onCreateView and onViewCreated then hand that
 * controller the binding and the fragment. Closing the sheet cancels it, so a waypoint that was
 * being added is discarded. Saving dismisses the sheet, writes the text fields into the waypoint,
 * and passes the values captured at open time to the waypoints manager so the change can be
 * recorded.
 */
package com.lorriro.sketchatrack.ui.dialogs.waypointedit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainStateViewModel;
import com.lorriro.sketchatrack.databinding.MainBottomSheetWaypointEditBinding;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.waypoints.Waypoint;

/**
 * This is a bottom sheet that can be used to create or edit a waypoint.
 * <p>
 * With this dialog, the user can edit the waypoint name, description and symbol.
 * <p>
 * This class uses the BottomSheetDialog to create a draggable Bottom Sheet.
 */
public class WaypointEditBottomSheet extends BottomSheetDialogFragment {

    public static String TAG = "WaypointEditBottomSheet";

    private static final String ARG_WAYPOINT_UUID = "waypointUUID";
    private static final String ARG_ADDING_NEW = "addingNew";

    /**
     * Resolved from the UUID argument in onCreateDialog and shared with the keyboard through
     * getWaypoint.
     */
    private Waypoint waypoint;
    private boolean addingNew;
    private Observer<Boolean> premiumObserver;
    private MainBottomSheetWaypointEditBinding binding;
    /**
     * These four initial values are captured only when an existing waypoint is edited. When a
     * waypoint is being added they stay null and are passed to saveWaypointModifications as null.
     */
    private String initialName;
    private String initialDescription;
    private String initialSymbol;
    private String initialColor;
    private WaypointEditSymbolsKeyboardController symbolsKeyboardController;

    /**
     * Creates a new instance of this dialog.
     */
    public static WaypointEditBottomSheet newInstance(String waypointUUID, boolean addingNew) {
        // The UUID and mode are stored in the arguments bundle, so they are still available if the
        // fragment is recreated.
        final WaypointEditBottomSheet fragment = new WaypointEditBottomSheet();
        Bundle args = new Bundle();
        args.putString(ARG_WAYPOINT_UUID, waypointUUID);
        args.putBoolean(ARG_ADDING_NEW, addingNew);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = MainBottomSheetWaypointEditBinding.inflate(inflater, container, false);
        // DialogFragment calls onCreateDialog before onCreateView, so the controller already
        // exists at this point.
        symbolsKeyboardController.setBinding(binding);
        return binding.getRoot();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The view model is scoped to the activity, so it holds the same project that the activity
        // is editing.
        MainStateViewModel stateViewModel = new ViewModelProvider(requireActivity()).get(MainStateViewModel.class);

        Bundle args = getArguments();
        String waypointUUID = args.getString(ARG_WAYPOINT_UUID);
        // initWithWaypoint returns early when this lookup yields null.
        waypoint = stateViewModel.getProject().trackSet.getWaypointByUUID(waypointUUID);
        addingNew = args.getBoolean(ARG_ADDING_NEW);

        symbolsKeyboardController = new WaypointEditSymbolsKeyboardController(this);

        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), getTheme()) {

            @Override
            public void onBackPressed() {
                // A back press goes to the controller first. The sheet closes only when the
                // controller reports that it did not handle the press, for example when it had no
                // open symbols keyboard to close.
                if (!symbolsKeyboardController.onBackPressed()) {
                    super.onBackPressed();
                }
            }

        };
        symbolsKeyboardController.onCreateDialog(dialog);

        // The wait view is hidden only once the sheet is actually on screen, and the keyboard
        // ratio is set up from the shown dialog.
        dialog.setOnShowListener(dialogInterface -> {
            ((BaseActivity) getActivity()).hideWaitView();
            symbolsKeyboardController.setupRatio((BottomSheetDialog) dialogInterface);
        });

        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        symbolsKeyboardController.onViewCreated(this);
        initWithWaypoint();

        if (addingNew) {
            binding.editWaypointTitle.setText(R.string.waypoint_edit_dialog_title_add);
        } else {
            binding.editWaypointTitle.setText(R.string.waypoint_edit_dialog_title_edit);
        }

        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        BottomSheetBehavior behavior = dialog.getBehavior();
        behavior.setDraggable(true);

        // tapping the collapsed sheet expands it
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (behavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        binding.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel, unlike dismiss, also runs onCancel, which discards a waypoint that is
                // being added.
                dialog.cancel();
            }
        });
        binding.btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        binding.btnSymbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                symbolsKeyboardController.showSymbolsKeyboard();
            }
        });

        // auto update the keyboard btn icon if the waypoint symbol is modified
        waypoint.getAppearance().observe(getViewLifecycleOwner(), new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(Pair<String, String> symbolAndColor) {

                Drawable symbolDrawable = WaypointMarkerSymIconManager.getInstance().getSymbolWithColorPinDrawable(getContext(), symbolAndColor.first, symbolAndColor.second);
                // If no drawable is found for the symbol and colour pair, the button keeps its
                // previous icon.
                if (symbolDrawable != null) {
                    ((MaterialButton) binding.btnSymbol).setIcon(symbolDrawable);
                }
            }
        });
    }

    private void initWithWaypoint() {

        if (waypoint == null) {
            return;
        }

        // For a new waypoint there is no earlier state to restore, so only an edit records the
        // starting values.
        if (!addingNew) {
            initialName = waypoint.getName();
            initialDescription = waypoint.getDescription();
            initialSymbol = waypoint.getAppearance().getValue().first;
            initialColor = waypoint.getAppearance().getValue().second;
        }

        // Null fields leave the inputs at their layout defaults.
        if (waypoint.getName() != null) {
            binding.waypointName.setText(waypoint.getName());
        }
        if (waypoint.getDescription() != null) {
            binding.waypointDescription.setText(waypoint.getDescription());
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a waypoint that is being added is handed back for removal. An edited waypoint keeps
        // the changes already applied to its appearance.
        if (addingNew) {
            ((MainActivity) getActivity()).getManager().getWaypointsManager().cancelWaypointCreation(waypoint);
        }
    }

    @Override
    public void onDismiss(@NonNull final DialogInterface dialog) {
        super.onDismiss(dialog);
        // This runs on every close, whether the sheet was cancelled or saved, so the controller
        // can clean up.
        symbolsKeyboardController.onDismissDialog();
    }

    private void save() {

        // dismiss does not trigger onCancel, so a new waypoint is kept here and finalized below
        // instead of being cancelled.
        this.dismiss();

        waypoint.setName(binding.waypointName.getText().toString());
        waypoint.setDescription(binding.waypointDescription.getText().toString());

        if (addingNew) {
            ((MainActivity) getActivity()).getManager().getWaypointsManager().finalizeWaypointCreation(waypoint);
        }

        ((MainActivity) getActivity()).getManager().getWaypointsManager().saveWaypointModifications(waypoint,
                initialName,
                initialDescription,
                initialSymbol,
                initialColor,
                addingNew);

    }

    public Waypoint getWaypoint() {
        return waypoint;
    }

}
