/*
 * Holds the symbols panel visibility, soft keyboard visibility and soft keyboard height as
 * LiveData shared between the insets listener and the controller's observers. Setters use
 * postValue, so they may be called from any thread. Observers get the value later on the main
 * thread, and only the last of several quick posts is delivered. No value is set at construction,
 * so observers stay silent until the first post.
 */
package com.lorriro.sketchatrack.ui.dialogs.waypointedit;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class WaypointEditSymbolsKeyboardStateViewModel extends AndroidViewModel {
    private MutableLiveData<Boolean> symbolsKeyboardVisible;
    private MutableLiveData<Integer> softKeyboardHeight;
    private MutableLiveData<Boolean> softKeyboardVisible;

    public WaypointEditSymbolsKeyboardStateViewModel(@NonNull Application application) {
        super(application);

        symbolsKeyboardVisible = new MutableLiveData<>();
        softKeyboardHeight = new MutableLiveData<>();
        softKeyboardVisible = new MutableLiveData<>();
    }

    public void setSymbolsKeyboardVisible(boolean value) {
        symbolsKeyboardVisible.postValue(value);
    }

    public LiveData<Boolean> isSymbolsKeyboardVisible() {
        return symbolsKeyboardVisible;
    }

    public void setSoftKeyboardHeight(int value) {
        softKeyboardHeight.postValue(value);
    }

    public LiveData<Integer> getSoftKeyboardHeight() {
        return softKeyboardHeight;
    }

    public void setSoftKeyboardVisible(boolean value) {
        softKeyboardVisible.postValue(value);
    }

    public LiveData<Boolean> isSoftKeyboardVisible() {
        return softKeyboardVisible;
    }
}
