package com.lorriro.sketchatrack.activities;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class BaseUIViewModel extends AndroidViewModel {
    private MutableLiveData<Boolean> showingWait = new MutableLiveData<>();
    private MutableLiveData<Boolean> softShowingWait = new MutableLiveData<>();

    protected SharedPreferences prefs;

    public BaseUIViewModel(Application application) {
        super(application);

        // Both hooks run from this constructor, before any subclass field initializers, so
        // overrides must not rely on subclass fields.
        initState();

        loadPreferences();
    }

    protected void initState() {
        // Only showingWait gets an initial false. softShowingWait holds no value until the first
        // show or hide.
        this.showingWait.setValue(false);
    }

    protected void loadPreferences() {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplication().getApplicationContext());
    }

    public LiveData<Boolean> isShowingWait() {
        return showingWait;
    }

    public LiveData<Boolean> isSoftShowingWait() {
        return softShowingWait;
    }


    /**
     * LiveData.setValue requires the main thread, so these wait methods must be called there.
     */
    public void onShowWait() {
        this.showingWait.setValue(true);
    }

    public void onSoftShowWait() {
        this.softShowingWait.setValue(true);
    }

    /**
     * Hiding clears both flags.
     */
    public void onHideWait() {
        this.softShowingWait.setValue(false);
        this.showingWait.setValue(false);
    }
}
