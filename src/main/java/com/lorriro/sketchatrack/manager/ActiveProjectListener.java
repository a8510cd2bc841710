/*
 * Polls on the activity's lifecycle-aware handler until the project has finished loading, then
 * asks the repository every ten seconds to prefetch online actions for the current project. On the
 * first such tick it subscribes to the repository's LiveData of unprocessed local actions. Each
 * non-empty emission is handed to a background thread, which sorts the actions, applies them to
 * the project, marks them processed locally and requests elevations. onFinishedLoading opens the
 * gate for both the polling and the observer, and stop cancels pending posts and removes the
 * observer.
 */
package com.lorriro.sketchatrack.manager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.database.entities.Action;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.utils.LifecycleAwareHandler;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.Collections;
import java.util.List;

public class ActiveProjectListener {

    /**
     * Milliseconds between prefetch ticks once loading is done.
     */
    private final long UPDATE_INTERVAL = 10000;

    private MainActivity activity;
    private final LifecycleAwareHandler lifecycleAwareHandler;
    /**
     * Checked before every re-post, so a tick that is already running when stop is called
     * schedules nothing further.
     */
    private boolean stopHandler;

    /**
     * Keeps the repeating tick from subscribing a second observer; start and
     * unregisterActionsObserver clear it.
     */
    private boolean observerRegistered = false;

    /**
     * Gates both the polling loop and the action observer; it is set only through
     * onFinishedLoading.
     */
    private boolean finishedLoading = false;

    private LiveData<List<ActionAndActionNodes>> unprocessedLocalActionsList;
    private Observer<List<ActionAndActionNodes>> actionsObserver;

    public ActiveProjectListener(MainActivity activity) {
        stopHandler = false;
        this.activity = activity;
        lifecycleAwareHandler = new LifecycleAwareHandler(activity);
    }

    public void start() {
        stopHandler = false;
        observerRegistered = false;

        // The runnable re-posts itself, 500 ms apart while waiting and UPDATE_INTERVAL apart
        // afterwards. If loading completes at 1.2 s, ticks run at 0, 500, 1000 and 1500 ms, the
        // 1500 ms tick prefetches and registers, and the next one runs at 11500 ms.
        lifecycleAwareHandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Both the loaded flag and a non-null project are needed; either missing keeps the
                // short wait loop going.
                if (!finishedLoading || activity.getManager().getProject() == null) {
                    if (!stopHandler) {
                        //wait for data from db
                        lifecycleAwareHandler.postDelayed(this, 500);
                    }
                } else if (!stopHandler) {
                    //prefetch online actions
                    activity.getManager().getStateViewModel().repository.onListenerActiveForProject(activity.getManager().getProject());

                    if (!observerRegistered) registerActionsObserver();

                    //start handler for next sync actions call
                    lifecycleAwareHandler.postDelayed(this, UPDATE_INTERVAL);
                }
            }
        }, 0);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending post on this handler, which ends the
     * self-repeating runnable; the flag covers a run already in progress.
     */
    public void stop() {
        stopHandler = true;
        lifecycleAwareHandler.removeCallbacksAndMessages(null);

        unregisterActionsObserver();
    }

    /**
     * Sets the flag from a new thread rather than on the caller's thread.
     */
    public void onFinishedLoading() {
        Thread t = new Thread("TT.ActiveProjectListener.onFinishedLoading") {
            @Override
            public void run() {
                synchronized (this) {
                    finishedLoading = true;
                }
            }
        };
        t.start();
    }

    private void registerActionsObserver() {
        observerRegistered = true;

        // The LiveData is bound to the id of the project that is current at registration time.
        unprocessedLocalActionsList = activity.getManager().getStateViewModel().repository.getUnprocessedLocal(activity.getManager().getProject().id);
        actionsObserver = new Observer<List<ActionAndActionNodes>>() {
            @Override
            public void onChanged(List<ActionAndActionNodes> actionAndActionNodes) {
                // Empty emissions end here on the main thread, without starting a worker thread.
                if (actionAndActionNodes.size() == 0) return;

                Thread t = new Thread("TT.actionsObserver") {
                    @Override
                    public void run() {

                        // Locking on the listener instance makes emissions that arrive close
                        // together process one after another instead of interleaving.
                        synchronized (ActiveProjectListener.this) {

                            //ignore onChanged events while data is still loading from db
                            if (!finishedLoading) return;

                            // The project is checked again because it may have become null between
                            // the emission and this thread running.
                            if (actionAndActionNodes.size() > 0 && activity.getManager().getProject() != null) {

                                ActionAndActionNodes.fetchRevisionElementRevisions(activity, actionAndActionNodes);

                                // Actions are applied in the natural order of
                                // ActionAndActionNodes, after their revisions have been fetched.
                                Collections.sort(actionAndActionNodes);

                                activity.getManager().getActionsManager().applyActions(activity.getManager().getProject(), actionAndActionNodes, activity);
                                // Actions are marked processed only after applyActions returns, so
                                // if applying throws, they stay unmarked.
                                activity.getManager().getActionsManager().setActionsProcessedLocal(actionAndActionNodes);
                                activity.getManager().requestElevations();
                            }
                        }
                    }
                };
                t.start();
            }
        };
        // Observing with the activity as lifecycle owner delivers changes only while it is active
        // and drops the observer when it is destroyed.
        unprocessedLocalActionsList.observe(activity, actionsObserver);
    }

    private void debugPrint(Action action) {
        Utils.log(Utils.LOG_TAG, action.getAsString());
    }

    /**
     * Works when nothing was registered: removal is skipped and the flag is still cleared, so a
     * later tick can register again.
     */
    private void unregisterActionsObserver() {
        if (actionsObserver != null && unprocessedLocalActionsList != null) {
            unprocessedLocalActionsList.removeObserver(actionsObserver);
        }
        actionsObserver = null;
        observerRegistered = false;
    }
}
