/*
 * Holds two wait flags as `LiveData`, plus the default shared preferences, for screens to observe.
 * Controllers set the flags through `onShowWait`, `onSoftShowWait` and `onHideWait`. Views can
 * subscribe to both flags only while they are attached to a window.
 */
package com.lorriro.sketchatrack.activities;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class BaseUIViewModel extends AndroidViewModel {
    private MutableLiveData<Boolean> showingWait = new MutableLiveData<>();
    private MutableLiveData<Boolean> softShowingWait = new MutableLiveData<>();

    protected SharedPreferences prefs;

    public BaseUIViewModel(Application application) {
        super(application);

        // Both hooks are overridable and run from this constructor, so a subclass override runs
        // before that subclass's own field initializers.
        initState();

        loadPreferences();
    }

    protected void initState() {
        // Only `showingWait` gets a starting value. `softShowingWait` holds nothing, and so
        // notifies no observer, until the first soft show or hide.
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
     * The observer gets both wait flags while the view is attached to its window, and neither
     * once it is detached, so a recycled or dropped row does not stay subscribed.
     */
    public void observeWaitWhileAttached(View view, LifecycleOwner owner, Observer<Boolean> observer) {
        // Subscribing happens on the next attach, so a view that is already attached when this is
        // called gets nothing until it is detached and attached again. One observer receives
        // values from both flags.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View attachedView) {
                showingWait.observe(owner, observer);
                softShowingWait.observe(owner, observer);
            }

            @Override
            public void onViewDetachedFromWindow(View detachedView) {
                showingWait.removeObserver(observer);
                softShowingWait.removeObserver(observer);
            }
        });
    }


    /**
     * `setValue` must be called on the main thread.
     */
    public void onShowWait() {
        this.showingWait.setValue(true);
    }

    public void onSoftShowWait() {
        this.softShowingWait.setValue(true);
    }

    public void onHideWait() {
        // Both flags are cleared, so one hide ends both a soft wait and a full wait.
        this.softShowingWait.setValue(false);
        this.showingWait.setValue(false);
    }
}
