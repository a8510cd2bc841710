/*
 * Hosts the routes list screen in the menu activity. The constructor enables the options menu and
 * creates a native ad handler. onViewCreated builds and initializes the manager, sets up in-app
 * purchases and creates the UI controller. On a fresh start it may show a what's-new dialog, then
 * runs the manager's second, state-restoring init and initializes the controller with whether that
 * dialog appeared. It also registers a launcher that forwards a picked GPX file to the main
 * activity, and handles a subscription-offer action on the launching intent. The lifecycle
 * callbacks relay to the preview shot manager and the controller.
 */
package com.lorriro.sketchatrack.activities.menu.routes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.activities.BaseFragmentInterface;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.ads.NativeAdHandler;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.manager.SpecialOfferManager;
import com.lorriro.sketchatrack.ui.dialogs.NewInfoDialogFragment;
import com.lorriro.sketchatrack.utils.Utils;

public class RoutesFragment extends Fragment implements BaseFragmentInterface {

    private RoutesFragmentUIController routesFragmentUIController;
    private ActivityResultLauncher<Intent> importGpxActivityResultLauncher;
    private RoutesFragmentManager manager;
    private NativeAdHandler nativeAdHandler;

    public RoutesFragment() {
        // Without this flag the framework would not call onCreateOptionsMenu, and the import item
        // would never appear.
        setHasOptionsMenu(true);
        nativeAdHandler = new NativeAdHandler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            Bundle savedInstanceState
    ) {
        getActivity().setTitle(R.string.menu_routes);

        return inflater.inflate(R.layout.fragment_routes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        // The cast assumes a MenuActivity host. The preview shot manager used by onStart, onStop
        // and onDestroyView only exists after the later init(savedInstanceState) call.
        manager = new RoutesFragmentManager((MenuActivity) getActivity());
        manager.init();

        ((MenuActivity) getActivity()).initIAPManager();

        routesFragmentUIController = new RoutesFragmentUIController(this);

        boolean showWhatsNew = false;

        Utils.isLowMemory();
        // Only on a first creation. After a recreate, savedInstanceState is non-null and the
        // dialog is not offered again, leaving showWhatsNew false for the controller.
        if (savedInstanceState == null) {
            //show the info dialog if necessary
            NewInfoDialogFragment dialog = NewInfoDialogFragment.newInstance();
            showWhatsNew = dialog.showMaybe((BaseActivity) getActivity());
        }

        //manager needs savedInstanceState to restore the preview shot state
        manager.init(savedInstanceState);

        //initialize UIController
        routesFragmentUIController.init(showWhatsNew);

        // Registration happens in onViewCreated, which precedes onStart as AndroidX requires for
        // result launchers. onDestroyView unregisters it because each new view registers again.
        importGpxActivityResultLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // On RESULT_OK, the picked file's Uri is copied onto the activity's
                        // main-launch intent together with the import action. A cancelled pick
                        // does nothing; an OK result is assumed to carry a data intent.
                        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
                            // There are no request codes
                            Intent data = ((MenuActivity) getActivity()).getStartMainIntent();
                            data.setData(result.getData().getData());
                            data.setAction("com.lorriro.sketchatrack.action.IMPORT_GPX");
                            ((MenuActivity) getActivity()).startMainActivity(data);
                        }
                    }
                });

        // The action check runs on every view creation. Clearing the intent's action just before
        // showing the dialog means a recreated view does not show the offer a second time.
        if (getActivity().getIntent().getAction() != null && getActivity().getIntent().getAction().equals(SpecialOfferManager.ACTION_SUBSCRIPTION_OFFER)) {
            ((BaseActivity) getActivity()).getManager().getFirAnalytics().logEvent("specialOfferShowFromNotification", getActivity());

            //prevent handling another time
            getActivity().getIntent().setAction(null);
            ((MenuActivity) getActivity()).showPremiumDialog();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Non-null here because manager.init(savedInstanceState) in onViewCreated created the
        // preview shot manager.
        manager.getPreviewShotManager().onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        manager.onResume();
        // Asked again on every resume; whether an ad actually loads is up to the handler.
        getNativeAdHandler().maybeLoadAd((MenuActivity) getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

        //close open share Dialog
        routesFragmentUIController.onStop();

        manager.getPreviewShotManager().onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // The null check covers a low-memory callback arriving before onViewCreated has built the
        // manager.
        if (manager != null) {
            manager.getPreviewShotManager().onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Each field is set in onViewCreated, so the guards cover a view destroyed before they
        // were assigned.
        if (importGpxActivityResultLauncher != null) {
            importGpxActivityResultLauncher.unregister();
        }

        if (routesFragmentUIController != null) {
            routesFragmentUIController.onDestroyView();
        }

        if (manager != null) {
            manager.getPreviewShotManager().onDestroy();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_routes, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_import:
                getManager().getGpxManager();
                // The launcher is passed in so that the chosen file comes back through the
                // callback registered in onViewCreated.
                GPXManager.startImport((BaseActivity) getActivity(), importGpxActivityResultLauncher);
                break;
        }
        // Every item, import included, also falls through to the superclass handler.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public RoutesFragmentManager getManager() {
        return manager;
    }

    @Override
    public RoutesFragmentUIController getUIController() {
        return routesFragmentUIController;
    }

    public NativeAdHandler getNativeAdHandler() {
        return nativeAdHandler;
    }

}
