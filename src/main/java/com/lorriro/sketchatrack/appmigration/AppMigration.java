package com.lorriro.sketchatrack.appmigration;

import android.app.Activity;

/**
 * One step of the app migration, from fromVersion to toVersion. AppMigrationManager runs the step
 * whose fromVersion equals the stored version state and stores toVersion when migrate() succeeds.
 */
public abstract class AppMigration {
    private final int fromVersion;
    private final int toVersion;

    public AppMigration(Activity activity, int fromVersion, int toVersion) {
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
    }

    /**
     * @return true when the step succeeded, false to stop the chain at this step
     */
    public abstract boolean migrate();

    public int getFromVersion() {
        return fromVersion;
    }

    public int getToVersion() {
        return toVersion;
    }
}
