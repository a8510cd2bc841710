/*
 * Base for the app's activities. Subclasses supply a UI controller and a `Manager`, and the base
 * class routes wait-overlay, back-press and paid-state events to them. `initBase` must run after
 * the layout containing `waitView` and `waitViewText` is set, because it attaches listeners to
 * those views. The wait overlay blocks touches and locks the orientation while shown, and it can
 * fade in only after a delay. `onResume` re-applies the paid state through `upgrade` or
 * `downgrade`. The IAP manager is created only by `initIAPManager` and receives the resume,
 * destroy and activity-result calls.
 */
package com.lorriro.sketchatrack.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.ads.NativeAdsManager;
import com.lorriro.sketchatrack.iap.InAppPurchaseManager;
import com.lorriro.sketchatrack.iap.SubscriptionOffer;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.ui.dialogs.premiumscreen.TrialInfoDialogFragment;
import com.lorriro.sketchatrack.utils.LifecycleAwareHandler;
import com.lorriro.sketchatrack.utils.Utils;

public abstract class BaseActivity extends AppCompatActivity {

    private View waitView;
    private TextView waitViewText;
    /**
     * Re-checked by `waitViewRunnable`, so a delayed show that was hidden before its delay elapsed
     * does nothing.
     */
    private boolean waitViewVisible = false;
    private LifecycleAwareHandler lifecycleAwareHandler;
    private NativeAdsManager nativeAdsManager;
    /**
     * Runs after a delayed `showWaitView`. It makes the overlay opaque and only then tells the
     * controller it is shown.
     */
    private Runnable waitViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (waitViewVisible) {
                getUIController().onShowWait();
                waitView.setVisibility(View.VISIBLE);
                waitView.setAlpha(1f);
            }
        }
    };

    /**
     * Null until `initIAPManager` runs. `upgrade` and `initiateUpgrade` use it without a null
     * check, so `initIAPManager` must have run before either is reached.
     */
    private InAppPurchaseManager iapManager = null;

    abstract public BaseUIController getUIController();
    abstract public Manager getManager();

    @Override
    protected void onResume() {
        super.onResume();
        if(iapManager != null) {
            iapManager.onResume();
        }
        // Every resume re-applies the stored paid flag to the UI: paid leads to `upgrade`,
        // otherwise `downgrade`.
        if(getManager() != null) {
            if(getManager().isPaidVersion()) {
                upgrade();
            } else {
                downgrade();
            }
        }
    }

    public void initBase() {

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.lifecycleAwareHandler = new LifecycleAwareHandler(this);
        this.nativeAdsManager = new NativeAdsManager();

        this.waitView = findViewById(R.id.waitView);
        this.waitViewText = findViewById(R.id.waitViewText);

        this.waitView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {
                return true;
            } // <-- block touches on the views behind the wait view
        });

        this.waitView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                return true;
            }  // <-- make hovering over activity not do anything
        });

            // Starts with the overlay hidden and applies the normal orientation rule through
            // `releaseOrientation`.
            hideWaitView();
    }

    public void initIAPManager() {
        if(this.iapManager == null) {
            iapManager = new InAppPurchaseManager(this);
        }
    }

    public void showWaitView() {
        showWaitView(R.string.defaultprogress);
    }

    public void showWaitView(int textId) {
        showWaitView(textId, 0);
    }

    /**
     * With `delay` > 0 the overlay is `VISIBLE` at alpha 0 at once, so touches are blocked
     * immediately but it only appears later. For example, 500 gives an invisible touch blocker for
     * 500 ms, then the opaque overlay. `onSoftShowWait` fires on every call, while `onShowWait`
     * fires only once the overlay is actually shown.
     */
    public void showWaitView(int textId, int delay) {
        // Returns without effect if `initBase` has not run yet.
        if(this.waitView == null) {
            return;
        }

        getUIController().onSoftShowWait();

        lockOrientation();

        setWaitText(textId);

        waitViewVisible = true;
        waitView.setVisibility(View.VISIBLE);
        if(delay > 0) {
            waitView.setAlpha(0f);
            // If `hideWaitView` runs first it clears `waitViewVisible`, so this post then does
            // nothing when it fires.
            lifecycleAwareHandler.postDelayed(waitViewRunnable, delay);
        } else {
            waitView.setAlpha(1f);
            getUIController().onShowWait();
        }
    }

    /**
     * Posted with `runOnUiThread`, which runs immediately when the caller is already on the UI
     * thread.
     */
    private void setWaitText(final int textId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                waitViewText.setText(textId);
            }
        });
    }

    /**
     * The controller is told the wait is over even if `initBase` never ran.
     */
    public void hideWaitView() {
        if (getUIController() != null)
            getUIController().onHideWait();

        if(waitView == null) {
            return;
        }

        this.waitView.removeCallbacks(waitViewRunnable);
        waitViewVisible = false;
        waitView.setVisibility(View.GONE);

        releaseOrientation();
    }

    /**
     * Shows a one-button message dialog. From a background thread, the call blocks until the UI
     * thread has shown the dialog; it does not wait for the user to press OK.
     */
    public void showErrorDialog(final int messageResId) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(BaseActivity.this);

                builder.setMessage(messageResId);

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = builder.create();

                dialog.show();

                // wake up a caller waiting on a background thread
                synchronized (this) {
                    notifyAll();
                }
            }
        };

        if (getManager().isUIThread()) {
            runnable.run();
        } else {
            // The post happens while this lock is held, so the UI thread cannot reach `notifyAll`
            // until `wait` has released the lock, and the wake-up cannot be missed. If the thread
            // is interrupted, the trace is printed and the method returns.
            synchronized (runnable) {
                runOnUiThread(runnable);
                try {
                    runnable.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void lockOrientation() {
        // Keeps whichever orientation is current while the overlay is up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    private void releaseOrientation() {
        // Restores the orientation rule `initBase` set: portrait-only builds stay in portrait,
        // others follow the sensor.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onBackPressed() {
        if (getUIController() != null) {
            // A controller returns true when it has handled the press itself; false falls through
            // to the default back behaviour.
            if (!getUIController().onBackPressed()) {
                // return false -> call parent
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    // IAP
    public void initiateUpgrade(SubscriptionOffer offer) {
        // The click is logged before the purchase flow starts. Nothing happens when there is no
        // `Manager`.
        if (getManager() != null) {
            getManager().getFirAnalytics().logEvent("btnUpgrade", this);
            iapManager.initiateUpgrade(offer);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getInAppPurchaseManager() != null)
            getInAppPurchaseManager().onDestroy();
        if(getNativeAdsManager() != null)
            getNativeAdsManager().onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iapManager != null)
            iapManager.onActivityResult(requestCode, resultCode, data);
    }

    public InAppPurchaseManager getInAppPurchaseManager() {
        return iapManager;
    }

    public void upgrade() {
        if(getManager() == null) {
            return;
        }

        // Paid status is set only when the IAP manager reports pro as available. The special-offer
        // manager, the premium dialog and the controller are updated either way.
        if (getInAppPurchaseManager().isProAvailable()) {
            getManager().setPaidVersion(true);
        }

        getManager().getSpecialOfferManager().onUpgrade();

        hidePremiumDialog();

        if(getUIController() != null) {
            getUIController().onUpgrade();
        }
    }

    public void downgrade() {
        if(getManager() == null) {
            return;
        }

        getManager().isPaidVersion();

        // Paid status is cleared before the controller and then the `Manager` are told about the
        // downgrade.
        getManager().setPaidVersion(false);

        if(getUIController() != null) {
            getUIController().onDowngrade();
        }

        getManager().onDowngrade();
    }

    public void showPremiumDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The tag must match the one `hidePremiumDialog` looks up, or that method cannot find the
        // dialog.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("TrialInfoDialogFagment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        TrialInfoDialogFragment trialDialog = TrialInfoDialogFragment.newInstance(false);
        trialDialog.show(getSupportFragmentManager(), "TrialInfoDialogFagment");
    }

    private void hidePremiumDialog() {
        TrialInfoDialogFragment prev = (TrialInfoDialogFragment) getSupportFragmentManager().findFragmentByTag("TrialInfoDialogFagment");
        // Cancels only a dialog that exists and is currently showing, so it is a no-op when none
        // is open.
        if (prev != null && prev.getDialog() != null && prev.getDialog().isShowing()) {
            prev.getDialog().cancel();
        }
    }

    public boolean isSamsungBuild() {
        final int SAMSUNG_BUILD = 1;

        // The build counts as a Samsung build only when the `SAMSUNG_BUILD` integer resource
        // equals 1.
        int build = Utils.getIntFromResource(R.integer.SAMSUNG_BUILD, this);
        if(build == SAMSUNG_BUILD) {
            return true;
        } else {
            return false;
        }
    }

    public NativeAdsManager getNativeAdsManager() {
        return this.nativeAdsManager;
    }
}
