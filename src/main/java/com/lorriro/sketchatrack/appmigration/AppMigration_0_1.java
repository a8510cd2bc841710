/*
 * Moves track sets kept as serialized strings in the savedTrackSets preferences into newer
 * storage: each numbered entry becomes a Project row through Repository, and the lasttrackset
 * entry is written as a GPX file named startupTrackSet. migrate handles the numbered entries first
 * and the startup entry only if they all succeeded. Stored objects are read through a stream that
 * maps the old TrackSet and Track class names onto their current package.
 */
package com.lorriro.sketchatrack.appmigration;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lorriro.sketchatrack.database.Repository;
import com.lorriro.sketchatrack.database.entities.CamSettings;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.track.TrackSet;
import com.lorriro.sketchatrack.utils.ObjectSerializer;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * this class handles Android "trackset" migration up to version 1
 */
public class AppMigration_0_1 extends AppMigration {
	private final String SAVED_TRACK_SETS = "savedTrackSets";
	final String LAST_RUN_TRACKSET_FILENAME = "startupTrackSet";
	private Activity activity;
	private GPXManager gpxManager;

	public AppMigration_0_1(Activity activity, int fromVersion, int toVersion) {
		super(activity, fromVersion, toVersion);
		this.activity = activity;
	}

	@Override
	public boolean migrate() {
		Utils.log("Debug", "migrate from 0 to 1");
		// && short-circuits, so a failed numbered entry leaves the startup track set untouched and
		// the step reports failure.
		return migrateSavedTrackSets()
				&& migrateStartupTrackSet();
	}

	/**
	 * migrate startup trackset
	 */
	private boolean migrateStartupTrackSet() {
		// No lasttrackset entry counts as success; any exception while reading or writing it makes
		// the result false.
		SharedPreferences trackSets = activity.getSharedPreferences(SAVED_TRACK_SETS, Context.MODE_PRIVATE);
		boolean result = true;

		if (trackSets.contains("lasttrackset")) {
			try {
				TrackSet trackSet = (TrackSet) deserialize(trackSets.getString("lasttrackset", ""));

				// save gpx
				FileOutputStream gpxFile = activity.openFileOutput(LAST_RUN_TRACKSET_FILENAME, Context.MODE_PRIVATE);
				try {
					getGpxManager().getGpxParser().writeTrackSet(trackSet, true, gpxFile);
				} finally {
					// Closed in finally so the file is released even when writing throws.
					gpxFile.close();
				}

			} catch (Exception e) {
				Utils.log("Debug", "there was an error: " + e.getMessage());
				e.printStackTrace();
				result = false;
			}
		}

		return result;
	}

	private GPXManager getGpxManager() {
		// Created on first use, with a null argument.
		if (gpxManager == null)
			gpxManager = new GPXManager(null);

		return gpxManager;
	}

    /**
     * migrate single track sets
     */
    private boolean migrateSavedTrackSets() {
		SharedPreferences trackSets = activity.getSharedPreferences(SAVED_TRACK_SETS, Context.MODE_PRIVATE);
		// count gives how many numbered entries exist; each uses keys suffixed with its index,
		// such as trackset_0 and name_0.
		int trackSetsToConvert = trackSets.getInt("count", 0);
		boolean result = true;
		Repository repository = new Repository(activity.getApplication());

		for (int i = 0; i < trackSetsToConvert; i++) {

			// track already migrated?
			if (!trackSets.getBoolean("migrated_" + i, false)) {
				Utils.log("Debug", "migrate saved track " + i);
				if (!trackSets.contains("trackset_" + i)) {
					// A missing trackset_ key marks the step failed, but the loop goes on with the
					// next entry.
					result = false;
					continue;
				}

				try {
					Project project = new Project();
					project.name = trackSets.getString("name_" + i, "error");
					project.trackSet = (TrackSet) deserialize(trackSets.getString("trackset_" + i, ""));
					project.camSettings = new CamSettings();
					// Missing camera values default to 0.
					project.camSettings.camLatitude = trackSets.getFloat("camLatitude_" + i, 0);
					project.camSettings.camLongitude = trackSets.getFloat("camLongitude_" + i, 0);
					project.camSettings.camZoom = trackSets.getFloat("camZoom_" + i, 0);
					project.camSettings.camBearing = trackSets.getFloat("camBearing_" + i, 0);
					project.camSettings.camTilt = trackSets.getFloat("camTilt_" + i, 0);

					long newid = repository.insertProjectSync(project, null);
					// -1 from insertProjectSync is taken as a failed insert; the entry stays
					// unflagged for the next run.
					if (newid != -1) {

						// saved migrated state
						SharedPreferences.Editor editor = trackSets.edit();
						editor.putBoolean("migrated_" + i, true);
						editor.commit();

					} else {
						result = false;
					}
				} catch (Exception e) {
					Utils.log("Debug", "there was an error: " + e.getMessage());

					result = false;
				}
			} else {
				Utils.log("Debug", "track " + i + " already migrated");
			}
		}

		return result;
	}

    /**
     * deserialize track sets stored with old class names
     */
    private TrackSet deserialize(String str) throws IOException {
		// Empty or null input yields null rather than an exception.
		if (str == null || str.length() == 0)
			return null;

		try {
			ByteArrayInputStream ar = new ByteArrayInputStream(ObjectSerializer.decodeBytes(str));

			// replace old object streams
			ObjectInputStream in = new TrackSetObjectInputStream(ar);
			return (TrackSet) in.readObject();
		} catch (Exception ex) {
			// Any decoding or class error is rethrown as an IOException, which both callers catch
			// and count as failure.
			throw ObjectSerializer.WrappedIOException.wrap("Deserialization error: " + ex.getMessage(), ex);
		}
	}

	private class TrackSetObjectInputStream extends ObjectInputStream {

		public TrackSetObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		/**
		 * Swaps the descriptors of the two old class names for those of the current classes, so
		 * readObject builds instances of the classes in the track package; every other class
		 * passes through unchanged.
		 */
		@Override
		protected ObjectStreamClass readClassDescriptor()
				throws IOException, ClassNotFoundException {
			ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();
			if (resultClassDescriptor.getName().equals("com.lorriro.sketchatrack.TrackSet")) {
				// return new descriptor
				Class localClass = Class.forName("com.lorriro.sketchatrack.track.TrackSet");
				return ObjectStreamClass.lookup(localClass);
			} else if (resultClassDescriptor.getName().equals("com.lorriro.sketchatrack.Track")) {
				// return new descriptor
				Class localClass = Class.forName("com.lorriro.sketchatrack.track.Track");
				return ObjectStreamClass.lookup(localClass);
			}

			return resultClassDescriptor;
		}
	}
}
