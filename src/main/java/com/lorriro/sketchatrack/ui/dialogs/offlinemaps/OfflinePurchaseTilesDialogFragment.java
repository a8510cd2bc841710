/*
 * Lists the tile packs that can be bought for offline maps inside an alert dialog. onCreateDialog
 * inflates a layout that holds a RecyclerView and gives it a vertical LinearLayoutManager. It then
 * attaches an adapter built from this fragment and the host activity, and fills the adapter from
 * the activity's in-app purchase manager. The dialog has a single button, which only closes it.
 */
package com.lorriro.sketchatrack.ui.dialogs.offlinemaps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.ui.adapter.OfflinePurchaseTilesAdapter;

public class OfflinePurchaseTilesDialogFragment extends DialogFragment {

    /**
     * Replaced each time onCreateDialog runs, for example after the fragment is re-created.
     */
    private OfflinePurchaseTilesAdapter adapter;

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.purchaseofflinetiles, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new OfflinePurchaseTilesAdapter(this, (BaseActivity) getActivity());
        recyclerView.setAdapter(adapter);

        // The items are read once when the dialog is built, so later changes in the purchase
        // manager do not appear unless setData is called again.
        adapter.setData(((BaseActivity) getActivity()).getInAppPurchaseManager().getPurchaseTileItems());

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setView(view);

        builder.setTitle(R.string.get_more_tiles);
        // The positive slot carries the cancel label. Any button on an AlertDialog dismisses it,
        // so the empty handler simply closes the dialog.
        builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder.create();
    }
}
