/*
 * Removes orphaned files from the app files directory: names of exactly 32 hex digits count as
 * track set files and names ending in -preview as preview shots. Either kind is deleted when no
 * project lists it as its track set filename or preview shot filename. All other files are kept,
 * and the step always reports success.
 */
package com.lorriro.sketchatrack.appmigration;

import android.app.Activity;

import com.lorriro.sketchatrack.database.Repository;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * deletes track set files (32 digit hex names) and preview shots in internal storage
 * that are not referenced by any project
 */
public class AppMigration_3_4 extends AppMigration {
	/**
	 * Matches one or more hex digits in either case; isHexadecimal requires the whole name to
	 * match.
	 */
	private static final Pattern HEXADECIMAL_PATTERN = Pattern.compile("\\p{XDigit}+");
	private Activity activity;

	private boolean isHexadecimal(String input) {
		final Matcher matcher = HEXADECIMAL_PATTERN.matcher(input);
		return matcher.matches();
	}

	public AppMigration_3_4(Activity activity, int fromVersion, int toVersion) {
		super(activity, fromVersion, toVersion);
		this.activity = activity;
	}

	@Override
	public boolean migrate() {
		Utils.log(Utils.LOG_TAG_SPECIAL, "migrate from 3 to 4");

		//
		// store all valid filenames from db
		//
		List<String> validFilenames = new ArrayList<>();
		List<String> validPreviewShots = new ArrayList<>();
		Repository repository = new Repository(activity.getApplication());

		List<Project> allProjects = repository.getAllProjectsSync();
		for (int i = 0; i < allProjects.size(); i++) {
			Project project = allProjects.get(i);

			Utils.log(Utils.LOG_TAG_SPECIAL, "valid trackSet filenames: " + project.trackSetFilename);
			// Both lists are checked for every candidate, so a file is kept if it appears in
			// either one.
			validFilenames.add(project.trackSetFilename);
			validPreviewShots.add(project.getPreviewShotFilename());
		}

		//
		// compare files in internal storage with valid filenames
		//
		File projectFileDirectory = activity.getFilesDir();
		String[] list = projectFileDirectory.list();
		for (int i = 0; i < list.length; i++) {
			String filename = list[i];

			// check if trackSet (hash) or previewShot are here
			if ((filename.length() == 32 && isHexadecimal(filename)) || filename.endsWith("-preview")) {
				Utils.log(Utils.LOG_TAG_SPECIAL, "available file: " + filename + (validFilenames.contains(filename) || validPreviewShots.contains(filename) ? "" : " <- remove it"));

				if (!validFilenames.contains(filename) && !validPreviewShots.contains(filename)) {
					File toDelete = new File(activity.getFilesDir(), filename);
					if (toDelete.exists()) {
						toDelete.delete();
						Utils.log(Utils.LOG_TAG_SPECIAL, "deleted: " + filename);
					}
				}

			} else {
				Utils.log(Utils.LOG_TAG_SPECIAL, "not interested in... keep: " + filename);
			}
		}

		return true;
	}
}
