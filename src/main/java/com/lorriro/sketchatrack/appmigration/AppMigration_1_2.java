/*
 * Moves the offline map database file mbgl-offline.db from the app files directory to
 * .mapbox/map_data/map_data.db, replacing any file there. It only acts on API 26 and above, where
 * java.nio.file is available; below that it reports success without moving anything.
 */
package com.lorriro.sketchatrack.appmigration;

import android.app.Activity;
import android.os.Build;

import com.lorriro.sketchatrack.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * moves the mapbox offline database to its new path
 */
public class AppMigration_1_2 extends AppMigration {
	private Activity activity;
	public AppMigration_1_2(Activity activity, int fromVersion, int toVersion) {
		super(activity, fromVersion, toVersion);
		this.activity = activity;
	}

	@Override
	public boolean migrate() {
		Utils.log(Utils.LOG_TAG_SPECIAL, "migrate from 1 to 2");
		String newFilePath;
		String oldFilePath;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			oldFilePath = activity.getFilesDir().getAbsolutePath() + "/mbgl-offline.db";
			newFilePath = activity.getFilesDir().getAbsolutePath() + "/.mapbox/map_data";
			Path from = Paths.get(oldFilePath);
			Path to = Paths.get(newFilePath + "/map_data.db");
			// The target directory is created first because Files.move does not create missing
			// parent directories.
			new File(newFilePath).mkdirs();
			try {
				// A missing source counts as success, so only an IOException from the move fails
				// the step.
				if (from.toFile().exists()) {
					Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
					Utils.log(Utils.LOG_TAG_SPECIAL, "AppMigration_1_2 migration success");
				} else {
					Utils.log(Utils.LOG_TAG_SPECIAL, "AppMigration_1_2 migration source does not exist");
				}
			} catch (IOException e) {
				Utils.log(Utils.LOG_TAG_SPECIAL, "AppMigration_1_2 migration error: " + e.getMessage());
				return false;
			}
		}

		return true;
	}
}
