/*
 * Gives every project a preview shot filename made of its track set filename plus -preview and
 * saves it, then deletes each file in the app files directory that ends in -preview but belongs to
 * no project. It always reports success.
 */
package com.lorriro.sketchatrack.appmigration;

import android.app.Activity;

import com.lorriro.sketchatrack.database.Repository;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * migrate previewShot
 * # delete obsolete preview files in internal storage
 */
public class AppMigration_2_3 extends AppMigration {
	private Activity activity;

	public AppMigration_2_3(Activity activity, int fromVersion, int toVersion) {
		super(activity, fromVersion, toVersion);
		this.activity = activity;
	}

	@Override
	public boolean migrate() {
		Utils.log(Utils.LOG_TAG_SPECIAL, "migrate from 2 to 3");

		//
		// store all valid files in db (old preview shot file name with "-preview")
		//
		List<String> validFilenames = new ArrayList<>();
		Repository repository = new Repository(activity.getApplication());

		List<Project> allProjects = repository.getAllProjectsSync();
		for (int i = 0; i < allProjects.size(); i++) {
			Project project = allProjects.get(i);

			Utils.log(Utils.LOG_TAG_SPECIAL, "valid previewShot filenames: " + project.trackSetFilename + "-preview");
			validFilenames.add(project.trackSetFilename + "-preview");

			// set filename to preview shot filename
			project.setPreviewShotFilename(project.trackSetFilename + "-preview");
			repository.updateProjectPreviewShotSync(project);
		}

		//
		// compare files in internal storage with valid filenames
		//
		File file = activity.getFilesDir();
		String[] list = file.list();
		for (int i = 0; i < list.length; i++) {
			String filename = list[i];
			// Only names ending in -preview are considered; abc-preview is kept when a project has
			// track set filename abc and deleted otherwise.
			if (filename.endsWith("-preview")) {
				Utils.log(Utils.LOG_TAG_SPECIAL, "available previewShotfiles: " + filename + (validFilenames.contains(filename) ? "" : " <- remove it"));

				if (!validFilenames.contains(filename)) {
					File toDelete = new File(activity.getFilesDir(), filename);
					if (toDelete.exists()) {
						toDelete.delete();
						Utils.log(Utils.LOG_TAG_SPECIAL, "deleted: " + filename);
					}
				}


			}
		}

		return true;
	}

}
