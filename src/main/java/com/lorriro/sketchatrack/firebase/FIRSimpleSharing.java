package com.lorriro.sketchatrack.firebase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.utils.FileProvider;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import linkstorage.LinkStorage;

/**
 * Shares routes as GPX files or as links, and loads the route behind a link.
 * A GPX file is written to the share path in the cache dir and handed out through the app's
 * FileProvider. A link is https://[deep_link_host]/route?id=[id], where id names the GPX in the
 * link storage; opening it goes StartUpDispatchActivity -> MainActivity.loadDeepLinkUri ->
 * loadRouteFromDeepLink, which imports the GPX as a new project named like the shared one.
 * projects == null means the project open in the map.
 */
public class FIRSimpleSharing {
    private static final String FILE_PROVIDER_AUTHORITY = "com.lorriro.sketchatrack.fileprovider";
    private static final String SHARE_PATH = "share";
    private static final String LINK_PATH = "route";
    private static final String LINK_PARAM_ID = "id";
    /**
     * Set on the activity's intent once its link was loaded, so mayReceive doesn't load it again.
     */
    private static final String EXTRA_ROUTE_RECEIVED = "com.lorriro.sketchatrack.EXTRA_SIMPLE_SHARING_ROUTE_RECEIVED";

    public interface SimpleSharingReceiveListener {
        /**
         * Called on the UI thread when no route is loaded.
         */
        void onNoRoutesReceived();
    }

    //region share
    public void shareAsGpx(final BaseActivity activity, final List<Project> projects) {
        final List<Project> toShare = getProjects(activity, projects);
        activity.showWaitView(R.string.shareuploadprogress);

        new Thread("TT.FIRSimpleSharing.shareAsGpx") {
            @Override
            public void run() {
                final ArrayList<Uri> uris = new ArrayList<>();
                try {
                    for (Project project : toShare) {
                        File dir = new File(getSharePath(activity), Utils.createUUID());
                        dir.mkdirs();
                        File file = new File(dir, getFileName(project));
                        OutputStream os = new FileOutputStream(file);
                        try {
                            writeGpx(activity, project, os);
                        } finally {
                            os.close();
                        }
                        uris.add(FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file));
                    }
                } catch (Exception e) {
                    Utils.log(Utils.LOG_TAG_SPECIAL, "shareAsGpx error: " + e.getMessage());
                    uris.clear();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideWaitView();
                        if (uris.isEmpty()) {
                            Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Utils.sendFile(getNames(toShare), "", Utils.getStringFromResource(R.string.share_gpx_title, activity), uris, activity);
                    }
                });
            }
        }.start();
    }

    public void shareAsLink(final BaseActivity activity, final List<Project> projects) {
        final List<Project> toShare = getProjects(activity, projects);
        activity.showWaitView(R.string.shareuploadprogress);

        new Thread("TT.FIRSimpleSharing.shareAsLink") {
            @Override
            public void run() {
                StringBuilder links = new StringBuilder();
                try {
                    LinkStorage storage = new LinkStorage(Configuration.SHARE_LINK_STORAGE_DIR);
                    for (Project project : toShare) {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        writeGpx(activity, project, os);
                        String id = storage.put(getFileName(project), os.toByteArray());
                        if (links.length() > 0) {
                            links.append('\n');
                        }
                        links.append(createLink(activity, id));
                    }
                } catch (Exception e) {
                    Utils.log(Utils.LOG_TAG_SPECIAL, "shareAsLink error: " + e.getMessage());
                    links.setLength(0);
                }

                final String text = links.toString();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideWaitView();
                        if (text.isEmpty()) {
                            Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Utils.send(getNames(toShare), text, Utils.getStringFromResource(R.string.share_link_title, activity), activity);
                    }
                });
            }
        }.start();
    }

    /**
     * Writes the project as external GPX: a loaded track set from memory, otherwise the project's
     * track set file.
     */
    private void writeGpx(BaseActivity activity, Project project, OutputStream os) throws Exception {
        if (project.trackSet != null) {
            new GPXManager(null).getGpxParser().writeTrackSet(project.trackSet, false, os);
        } else {
            Utils.copyTrackSetFileToOutputStream(activity, project.trackSetFilename, os, false);
        }
    }

    private List<Project> getProjects(BaseActivity activity, List<Project> projects) {
        List<Project> result = new ArrayList<>();
        if (projects == null) {
            if (activity.getManager() != null && activity.getManager().getProject() != null) {
                result.add(activity.getManager().getProject());
            }
        } else {
            for (Project project : projects) {
                // a project without track set has nothing to share
                if (project.trackSet != null || project.trackSetFilename != null) {
                    result.add(project);
                }
            }
        }
        return result;
    }

    private String getNames(List<Project> projects) {
        StringBuilder names = new StringBuilder();
        for (Project project : projects) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(project.name);
        }
        return names.toString();
    }

    /**
     * The project name with characters that file names can't hold replaced, plus ".gpx". The
     * import names the received project after it.
     */
    private String getFileName(Project project) {
        String name = project.name == null ? "" : project.name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        return (name.isEmpty() ? "route" : name) + ".gpx";
    }

    private String createLink(Context context, String id) {
        return new Uri.Builder()
                .scheme("https")
                .authority(context.getString(R.string.deep_link_host))
                .appendPath(LINK_PATH)
                .appendQueryParameter(LINK_PARAM_ID, id)
                .build().toString();
    }
    //endregion

    //region receive
    /**
     * Loads the shared route when the activity was started with a link that isn't loaded yet,
     * otherwise calls onNoRoutesReceived.
     */
    public void mayReceive(MainActivity activity, SimpleSharingReceiveListener listener) {
        Intent intent = activity.getIntent();
        if (intent != null && isShareLink(activity, intent.getData()) && !intent.getBooleanExtra(EXTRA_ROUTE_RECEIVED, false)) {
            loadRouteFromDeepLink(activity, intent.getData(), listener);
        } else {
            listener.onNoRoutesReceived();
        }
    }

    /**
     * Fetches the GPX behind the link and imports it as a new project. The import hides the wait
     * view when it finishes; when nothing can be loaded, the listener is told instead.
     */
    public void loadRouteFromDeepLink(final MainActivity activity, Uri uri, final SimpleSharingReceiveListener listener) {
        Intent intent = activity.getIntent();
        if (intent != null && uri.equals(intent.getData())) {
            intent.putExtra(EXTRA_ROUTE_RECEIVED, true);
        }
        final String id = uri.getQueryParameter(LINK_PARAM_ID);

        new Thread("TT.FIRSimpleSharing.loadRouteFromDeepLink") {
            @Override
            public void run() {
                File received = null;
                try {
                    File stored = new LinkStorage(Configuration.SHARE_LINK_STORAGE_DIR).get(id);
                    if (stored != null) {
                        File dir = new File(getSharePath(activity), Utils.createUUID());
                        dir.mkdirs();
                        received = new File(dir, stored.getName());
                        copy(stored, received);
                    }
                } catch (Exception e) {
                    Utils.log(Utils.LOG_TAG_SPECIAL, "loadRouteFromDeepLink error: " + e.getMessage());
                    received = null;
                }

                final File file = received;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file == null) {
                            Toast.makeText(activity, R.string.share_link_not_found, Toast.LENGTH_SHORT).show();
                            listener.onNoRoutesReceived();
                        } else {
                            Uri fileUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
                            activity.getManager().startImportNotMerging(fileUri, "FIRSimpleSharing.loadRouteFromDeepLink");
                        }
                    }
                });
            }
        }.start();
    }

    private boolean isShareLink(Context context, Uri uri) {
        return uri != null && "https".equals(uri.getScheme())
                && context.getString(R.string.deep_link_host).equals(uri.getHost());
    }

    private void copy(File from, File to) throws Exception {
        InputStream in = new FileInputStream(from);
        OutputStream out = new FileOutputStream(to);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
    //endregion

    //region share path
    private File getSharePath(Context context) {
        return new File(context.getCacheDir(), SHARE_PATH);
    }

    /**
     * Deletes the files written for earlier shares and received links.
     */
    public void clearSharePath(Context context) {
        delete(getSharePath(context));
    }

    private void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
    //endregion
}
