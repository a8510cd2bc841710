/*
 * Lists the offline map regions stored by the Mapbox OfflineManager and reports how many
 * tile-download credits are used and left. onCreateDialog inflates the list, loads regions
 * asynchronously into OfflineRegionsAdapter and writes the usage text. It also wires the download
 * and purchase buttons to dialogs held by MainActivity. Two LiveData observers on the credit
 * manager redraw the usage text and the enabled state of the download button. They are registered
 * with the activity as owner and removed again in onDetach. The download button exists only once
 * the dialog is shown, so button updates before then are skipped.
 */
package com.lorriro.sketchatrack.ui.dialogs.offlinemaps;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.offline.OfflineManager;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.lorriro.sketchatrack.MainActivity;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.manager.OfflineTilesCreditManager;
import com.lorriro.sketchatrack.ui.adapter.OfflineRegionsAdapter;
import com.lorriro.sketchatrack.utils.Utils;

import java.text.DateFormat;
import java.util.Date;

public class OfflineRegionsDialogFragment extends DialogFragment{

	/**
	 * Created in onCreateDialog and filled by loadRegions, so loadRegions must not run before
	 * that.
	 */
	private OfflineRegionsAdapter adapter;
    private Observer<Long> purchasedCreditsLeftObserver;
    private Observer<Long> billingPeriodCreditsUsedObserver;
    private TextView offlineUsageText;
	/**
	 * Set only in onShow, because AlertDialog buttons exist only once the dialog is shown; while
	 * null, updateDownloadBtnState does nothing.
	 */
	private Button downloadBtn = null;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		Utils.log(Utils.LOG_TAG, "OfflineRegionsDialogFragment onCreateDialog");
	    View view = LayoutInflater.from(getContext()).inflate(R.layout.offlinemaps, null);
	    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        offlineUsageText = (TextView) view.findViewById(R.id.offline_usage_text);
        Button purchaseBtn = (Button) view.findViewById(R.id.purchase_tiles_btn);

	    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
	    recyclerView.setAdapter(adapter = new OfflineRegionsAdapter(this,(MainActivity)getActivity()));
	    // Listing is asynchronous; the adapter starts empty and is filled when onList runs.
	    loadRegions();

	    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    builder.setView(view);
	    builder.setTitle(R.string.offline_maps);
		offlineUsageText.setText(getUsageText());

		builder.setPositiveButton(R.string.download_region, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				((MainActivity)getActivity()).offlineRegionNameDialog.show(getActivity().getSupportFragmentManager(), "OfflineRegionNameDialogFagment");
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).offlinePurchaseTilesDialog.show(getActivity().getSupportFragmentManager(), "OfflinePurchaseAdditionalDialogFagment");
            }
        });


        AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// download button is enabled only while credits are left
				downloadBtn = ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
				// Applies the current credit state at once, then requests a credit refresh after
				// downloadBtn is set, so observer callbacks can reach the button.
				updateDownloadBtnState();
                ((MainActivity)getActivity()).getManager().getOfflineTilesCreditManager().updateCreditsLiveData();
			}
		});
        // Observers are attached on every dialog creation and removed in onDetach; LiveData
        // delivers the current value to each once the activity is active.
        initUsageObservers();
		return dialog;
	}

    private void initUsageObservers() {

        purchasedCreditsLeftObserver = new Observer<Long>() {
            @Override
            public void onChanged(Long value) {
				Utils.log(Utils.LOG_TAG, "tiles usage onChange");
                offlineUsageText.setText(getUsageText());
                updateDownloadBtnState();
            }
        };

        billingPeriodCreditsUsedObserver = new Observer<Long>() {
            @Override
            public void onChanged(Long value) {
                offlineUsageText.setText(getUsageText());
                updateDownloadBtnState();
            }
        };

        ((MainActivity)getActivity()).getManager().getOfflineTilesCreditManager().getPurchasedCreditsLeft().observe(getActivity(),purchasedCreditsLeftObserver);
        ((MainActivity)getActivity()).getManager().getOfflineTilesCreditManager().getBillingPeriodCreditsUsed().observe(getActivity(),billingPeriodCreditsUsedObserver);
    }

	// can only download tiles if user has credits left
	private void updateDownloadBtnState() {
		if(downloadBtn == null) return;

		// A credit count of zero or less disables downloads.
		if(((MainActivity)getActivity()).getManager().getOfflineTilesCreditManager().getAllCreditsLeft()>0)
		downloadBtn.setEnabled(true);
		else
		downloadBtn.setEnabled(false);

	}

	public void loadRegions() {
		OfflineManager.getInstance(getActivity()).listOfflineRegions(new OfflineManager.ListOfflineRegionsCallback() {
			@Override
			public void onList(OfflineRegion[] offlineRegions) {
				// Replaces the adapter's data with the full list, so calling loadRegions again
				// refreshes it.
				adapter.setData(offlineRegions);
			}

			// Errors are ignored, so the list keeps whatever data it already had.
			@Override
			public void onError(String error) {

			}
		});
	}

	private String getUsageText() {
		OfflineTilesCreditManager manager = ((MainActivity)getActivity()).getManager().getOfflineTilesCreditManager();

		// With 120 of 500 period credits used, this reads "label (start - end): 120 / 500 tiles".
		String txt = Utils.getStringFromResource(R.string.download_tiles_usage, getActivity()) + " (" + getPeriodStartDate() + " - " + getPeriodEndDate() + "): " + manager.getBillingPeriodCreditsUsed().getValue() + " / " + manager.getBillingPeriodCredits()
				+ " " + Utils.getStringFromResource(R.string.tiles, getActivity());
        // The purchased line is added only when some are left: 300 appends "(+300 additional
        // tiles)" on a new line. The value is unboxed, so it must not be null.
        if(manager.getPurchasedCreditsLeft().getValue()>0)
            txt += "\n(+" + manager.getPurchasedCreditsLeft().getValue() + " " + Utils.getStringFromResource(R.string.additional_tiles, getActivity()) + ")";
		return txt;
	}

    // start/end dates of the current billing period
    private String getPeriodStartDate() {
        // The purchase manager returns period bounds as epoch milliseconds, as Date expects.
        return getFormattedDate(((MainActivity)getActivity()).getManager().getInAppPurchaseManager().getCurrentBillingPeriodStartTime());
    }

    private String getPeriodEndDate() {
        return getFormattedDate(((MainActivity)getActivity()).getManager().getInAppPurchaseManager().getCurrentBillingPeriodEndTime());
    }

    private String getFormattedDate(long ts) {
        // Uses the default locale's date format in the default medium style, without the time of
        // day.
        DateFormat dateFormat = DateFormat.getDateInstance();
        String strDate = dateFormat.format(new Date(ts));
        return strDate;
    }

	@Override
	public void onDetach(){
		super.onDetach();
        Utils.log(Utils.LOG_TAG, "OfflineRegionsDialogFragment onDetach");
        // The observers were registered with the activity as owner, so they would outlive this
        // fragment unless removed here; nulling them lets a later detach skip removal.
        if(purchasedCreditsLeftObserver != null) {
            ((MainActivity)getActivity()).getManager().getOfflineTilesCreditManager().getPurchasedCreditsLeft().removeObserver(purchasedCreditsLeftObserver);
            purchasedCreditsLeftObserver = null;
        }

        if(billingPeriodCreditsUsedObserver != null) {
            ((MainActivity)getActivity()).getManager().getOfflineTilesCreditManager().getBillingPeriodCreditsUsed().removeObserver(billingPeriodCreditsUsedObserver);
            billingPeriodCreditsUsedObserver = null;
        }
	}

}
