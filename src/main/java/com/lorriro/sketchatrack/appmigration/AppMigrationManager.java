/*
 * Brings stored app data up to version 4 by running a chain of migrations on a background thread,
 * then calls the listener on the UI thread. The state reached is kept under currentVersionState in
 * the appMigration preferences, so a later run resumes after the last successful step. A failed
 * step stops the chain, yet the listener is still called.
 */
package com.lorriro.sketchatrack.appmigration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;

public class AppMigrationManager {
	public final static String APP_MIGRATION = "appMigration";
	private final int NEW_VERSION = 4;
	private final String APP_MIGRATION_VERSION_STATE_KEY = "currentVersionState";
	/**
	 * Each entry covers one step from getFromVersion to getToVersion; the loop runs the one whose
	 * start equals the current state.
	 */
	private ArrayList<AppMigration> migrations = new ArrayList<>();
	private Activity activity;
	private boolean finished = false;


	public AppMigrationManager(Activity activity) {
		this.activity = activity;
		migrations.add(new AppMigration_0_1(this.activity, 0, 1));
		migrations.add(new AppMigration_1_2(this.activity, 1, 2));
		migrations.add(new AppMigration_2_3(this.activity, 2, 3));
		migrations.add(new AppMigration_3_4(this.activity, 3, 4));
	}

	/**
	 * start migration
	 */
	public void migrate(final OnAppMigrationFinishedListener listener) {
		Utils.log("Debug", "AppMigrationManager -> start migration");

		Thread thread = new Thread("TT.migrate") {

			@Override
			public void run() {
				// read current state
				SharedPreferences migrationPrefs = activity.getSharedPreferences(APP_MIGRATION, Context.MODE_PRIVATE);
				int versionState = migrationPrefs.getInt(APP_MIGRATION_VERSION_STATE_KEY, 0);

				Utils.log("Debug", "AppMigrationManager -> initial versionState: " + versionState);

				if (versionState < NEW_VERSION) {
					boolean failed = false;
					while (versionState < NEW_VERSION && !failed) {
						// search for fitting next version state jump
						for (int i = 0; i < migrations.size(); i++) {
							AppMigration appMigration = migrations.get(i);

							// versionState changes inside this loop, so steps listed in order all
							// run in one pass: from 0, index 0 moves to 1, then index 1 matches
							// and moves to 2, and so on.
							if (appMigration.getFromVersion() == versionState) {
								boolean result = appMigration.migrate();
								if (!result) {
									Utils.log("Debug", "migration " + appMigration.getFromVersion() + " to " + appMigration.getToVersion() + " failed");
									failed = true;
								} else {
									Utils.log("Debug", "migration " + appMigration.getFromVersion() + " to " + appMigration.getToVersion() + " success");
									versionState = appMigration.getToVersion();
								}
							}

							if (!failed) {
								// update migrations info
								SharedPreferences.Editor editor = migrationPrefs.edit();
								editor.putInt(APP_MIGRATION_VERSION_STATE_KEY, versionState);
								editor.commit();
							}
						}
					}
				}
				// migration finished
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Set on the UI thread just before the listener runs, so isFinished reads
						// true from then on.
						finished = true;
						listener.finished();
					}
				});
			}
		};
		thread.start();
	}

	public boolean isFinished() {
		return finished;
	}
}
