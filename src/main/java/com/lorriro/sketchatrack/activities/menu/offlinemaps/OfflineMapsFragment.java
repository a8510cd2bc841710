/*
 * Hosts the offline maps screen inside the menu activity. onCreateView sets the activity title and
 * inflates the layout. onViewCreated then builds the manager from the host activity and saved
 * state, initializes it, asks the activity to set up in-app purchases, and finally creates the UI
 * controller with this fragment. The controller is started and stopped together with the fragment,
 * and the base fragment interface getters hand out the manager and controller to collaborators.
 */
package com.lorriro.sketchatrack.activities.menu.offlinemaps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseFragmentInterface;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.utils.Utils;

public class OfflineMapsFragment extends Fragment implements BaseFragmentInterface {

    private OfflineMapsFragmentManager manager;
    private OfflineMapsFragmentUIController offlineMapsFragmentUIController;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        getActivity().setTitle(R.string.menu_offlinemaps);
        return inflater.inflate(R.layout.fragment_offlinemaps, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The cast assumes the host is a MenuActivity; any other host activity throws a
        // ClassCastException here.
        manager = new OfflineMapsFragmentManager((MenuActivity) getActivity(), savedInstanceState);
        manager.init();

        ((MenuActivity) getActivity()).initIAPManager();

        // onStart and onStop use this field without a null check. That works because the fragment
        // lifecycle always runs onViewCreated before onStart.
        offlineMapsFragmentUIController = new OfflineMapsFragmentUIController(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.log(Utils.LOG_TAG, "OfflineMapsFragment onStart");
        offlineMapsFragmentUIController.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Utils.log(Utils.LOG_TAG,"OfflineMapsFragment on Resume");
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.log(Utils.LOG_TAG, "OfflineMapsFragment onStop");
        offlineMapsFragmentUIController.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public OfflineMapsFragmentManager getManager() {
        return manager;
    }

    @Override
    public OfflineMapsFragmentUIController getUIController() {
        return offlineMapsFragmentUIController;
    }
}
