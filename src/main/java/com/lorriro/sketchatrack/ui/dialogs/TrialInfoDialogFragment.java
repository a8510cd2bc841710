/*
 * Shows the trial upgrade prompt with the yearly subscription price, optionally with a
 * don't-show-again checkbox. The price is read once from a LiveData on the purchase manager when
 * the dialog is built. It is then observed, so the message is rebuilt whenever the price changes.
 * Each button stores the opt-out in the INFO_DIALOGS preferences only when the checkbox exists and
 * is checked, and Upgrade then hands off to MainActivity.initiateUpgrade. showMaybe skips the
 * first run, a user who opted out and a dialog already showing.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.lorriro.sketchatrack.MainActivity;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

public class TrialInfoDialogFragment extends DialogFragment{

	/**
	 * Blocks a second show while one is up; either button or cancel clears it.
	 */
	private boolean showing = false;
	
	  public TrialInfoDialogFragment() {
		  }
	  
	public static TrialInfoDialogFragment newInstance(boolean showDetails){
	    
		TrialInfoDialogFragment frag = new TrialInfoDialogFragment();
		Bundle bundle = new Bundle();
		// Decides whether onCreateDialog inflates the checkbox layout.
		bundle.putBoolean("showCheckBox", showDetails);
		frag.setArguments(bundle);
		
		return frag;
		}
	
	@Override
	public void onCancel(DialogInterface dialog){
	    super.onCancel(dialog);
	    showing = false;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {	
		
		String uStr = ((MainActivity)getActivity()).getManager().getInAppPurchaseManager().getYearlySubscriptionPrice().getValue();
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		
		b.setTitle(R.string.trial);
		b.setMessage(createMessage(uStr));
		
		// Reads the arguments set by newInstance; the plain constructor alone leaves none.
		boolean bg =  getArguments().getBoolean("showCheckBox");
		final CheckBox dontShowAgain;
		
		if(bg) {
			View view = getActivity().getLayoutInflater().inflate(R.layout.dontshowagain, null);
			b.setView(view);
			dontShowAgain = (CheckBox) view.findViewById(R.id.dontshowagain);
		} else {
			// Left null when there is no checkbox, so both button handlers skip the preference
			// write.
			dontShowAgain = null;
		}
		
		b.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dontShowAgain != null)
				if(dontShowAgain.isChecked()){
				SharedPreferences.Editor editor = getSharedPreferences(getActivity()).edit();
			    editor.putBoolean("DONT_ASK_AGAIN_UPGRADE", true);
			    editor.commit();
				}
				showing = false;
				((MainActivity)getActivity()).initiateUpgrade();
			}
		});
		b.setNegativeButton(R.string.upgrade_later, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dontShowAgain != null)
				if(dontShowAgain.isChecked()){
				SharedPreferences.Editor editor = getSharedPreferences(getActivity()).edit();
			    editor.putBoolean("DONT_ASK_AGAIN_UPGRADE", true);
			    editor.commit();}
				showing = false;
				
			}
		});
		
		
		
		((MainActivity)getActivity()).getManager().getInAppPurchaseManager().getYearlySubscriptionPrice().observe((MainActivity)getActivity(),new Observer<String>(){
            @Override
            public void onChanged(String value) {
                // The observer is bound to the activity's lifecycle, not this dialog's, so it can
                // fire when no dialog exists; the null check covers that case.
                AlertDialog dialog = (AlertDialog)getDialog();
                if(dialog != null)
                    dialog.setMessage(createMessage(value));
            }
        });

        return b.create();
		
	
	}
	
	private CharSequence createMessage(String p){
		String s1, s2, s3, st;
		s1 = Utils.getStringFromResource(R.string.trial_msg,getActivity());
		s2 = Utils.getStringFromResource(R.string.trial_msg2,getActivity());
		s3 = Utils.getStringFromResource(R.string.trial_msg3,getActivity());
		// The price appears twice: with p = "9.99" the text reads s1 9.99 s2 9.99 s3, and the
		// result is parsed as HTML.
		st = s1 + " " + p + " " + s2 + " " + p + " " +s3;
		return Html.fromHtml(st);
	}
	
	public void showMaybe(MainActivity c){
		// never shown on the first run
		if(c.getManager().isFirstRun()) return;
		
		if(!getSharedPreferences(c).getBoolean("DONT_ASK_AGAIN_UPGRADE",false))
		if(!showing)
		try{
				// Set before show, so a repeat call is rejected by the check above; any exception
				// from show is swallowed.
				showing = true;
				show(c.getSupportFragmentManager(), "TrialInfoDialogFagment");
			}
		catch (Exception ex){}
		
	}
	
	SharedPreferences getSharedPreferences(FragmentActivity c){
		return c.getSharedPreferences("INFO_DIALOGS", Context.MODE_PRIVATE);
	}


	
}
