/*
 * Base for screen controllers. Wait events from `BaseActivity` are forwarded to the subclass's
 * view model, while back, upgrade and downgrade handling is left to subclasses.
 */
package com.lorriro.sketchatrack.activities;

import android.content.Intent;

public abstract class BaseUIController {

    public void onShowWait() {
        this.getUIViewModel().onShowWait();
    }

    public void onSoftShowWait() {
        this.getUIViewModel().onSoftShowWait();
    }

    public void onHideWait() {
        this.getUIViewModel().onHideWait();
    }

    public void handleIntent(Intent intent) {

    }

    protected abstract BaseUIViewModel getUIViewModel();

    /**
     * Return true when the press is handled; false lets `BaseActivity` run the default back
     * behaviour.
     */
    public abstract boolean onBackPressed();
    public abstract void onUpgrade();
    public abstract void onDowngrade();
}
