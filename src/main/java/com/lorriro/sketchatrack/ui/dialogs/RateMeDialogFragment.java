/*
 * Decides when to ask the user to rate the app, and shows that prompt. showMaybe checks a stored
 * opt-out flag and the in-memory showing flag, then asks isTimeToShow. isTimeToShow counts gaps of
 * more than 24 hours between calls in the INFO_DIALOGS preferences and allows the prompt once two
 * have built up. Each button of the dialog built in onCreateDialog writes the opt-out flag and
 * clears showing, and Yes also starts the rating flow through Utils.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

public class RateMeDialogFragment extends DialogFragment {
	/**
	 * Stops a second dialog from stacking while one is up; every button and cancel clear it, and
	 * it lives only in memory, so a new instance starts false.
	 */
	private boolean showing = false;
	
	  public RateMeDialogFragment() {
		  }
	  
	public static RateMeDialogFragment newInstance(boolean showDetails){
	    
		return new RateMeDialogFragment();
		}
	
	@Override
	public void onCancel(DialogInterface dialog){
	    super.onCancel(dialog);
	    showing = false;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {	
		
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		
		b.setTitle(R.string.rateme_title);
		b.setMessage(Html.fromHtml(Utils.getStringFromResource(R.string.rateme_message,getActivity())));

		b.setPositiveButton(R.string.rateme_yes, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// commit writes synchronously, so the opt-out is stored before the rating screen
				// is launched.
				SharedPreferences.Editor editor = getSharedPreferences(getActivity()).edit();
			    editor.putBoolean("DONT_ASK_AGAIN_RATEME", true);
			    editor.commit();
				showing = false;
				Utils.startRateIt(getActivity());
			}
		});
		b.setNeutralButton(R.string.rateme_later, new DialogInterface.OnClickListener() {	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = getSharedPreferences(getActivity()).edit();
			    // Later stores false explicitly, so future showMaybe calls stay eligible.
			    editor.putBoolean("DONT_ASK_AGAIN_RATEME", false);
			    editor.commit();
				showing = false;
			}
		});
		b.setNegativeButton(R.string.rateme_no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = getSharedPreferences(getActivity()).edit();
			    editor.putBoolean("DONT_ASK_AGAIN_RATEME", true);
			    editor.commit();
				showing = false;
			}
			
		});
		
		return b.create();
		
	
	}
		
	public void showMaybe(FragmentActivity c){
		if(!getSharedPreferences(c).getBoolean("DONT_ASK_AGAIN_RATEME",false))
		if(!showing)
		try{
			if(isTimeToShow(c)){
				showing = true;
				show(c.getSupportFragmentManager(), "RateMeDialogFagment");}
			}
		catch (Exception ex){}
		
	}
	
	/**
	 * Each call advances the day counter by at most one: only when more than 86400000 ms (24 h)
	 * have passed since the stored lastTime, which then moves to now. Example: the first call at
	 * t0 stores lastTime; a call 25 h later makes accumDays 1 and returns false; another 25 h
	 * later makes it 2, resets it to 0 and returns true.
	 */
	private boolean isTimeToShow(FragmentActivity c){	
	    	SharedPreferences prefs = getSharedPreferences(c);
	        int accumDays = prefs.getInt("accumDays", 0);
	        long currentTime = System.currentTimeMillis();
	        // With no stored value, lastTime equals now, which marks the first call; the block
	        // below then stores it as the starting point.
	        long lastTime    = prefs.getLong("lastTime", currentTime);
	        
	        SharedPreferences.Editor editor = prefs.edit();

	        if (currentTime == lastTime) {
	            editor.putLong("lastTime", currentTime);
	        }

	        if (currentTime - lastTime > 86400000L) {
	            accumDays++;
	            editor.putInt("accumDays", accumDays);
	            editor.putLong("lastTime", currentTime);
	        }

	        editor.apply();
	        
	        if ( accumDays < 2) {
	            return false;

	        } else {
	            // Resetting to zero means the next prompt needs two more qualifying gaps.
	            editor.putInt("accumDays", 0);
	            editor.apply();
	            return true;
	        }

	    }
	
	SharedPreferences getSharedPreferences(FragmentActivity c){
		return c.getSharedPreferences("INFO_DIALOGS", Context.MODE_PRIVATE);
	}

}
