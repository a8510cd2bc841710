/*
 * Drives the menu's Settings screen as a user would and checks both what each row starts and where
 * the chosen values show up later: in the routes list, in the map the list opens, and on the map
 * itself. openSettings taps the settings tab and waits for the fragment's view. clickRow then
 * scrolls to a preference's row and taps it. After a list preference, pick chooses an entry in its
 * dialog. After an outgoing row, nextStarted takes the intent that was started. clickRow empties
 * the application's queue of started activities first, so nextStarted always sees what that tap
 * started and nothing older.
 */
package com.lorriro.sketchatrack.activities.menu.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lorriro.sketchatrack.activities.main.MainActivityGoogleMaps;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.database.entities.Project;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.gdpr.GdprConsentLauncher;
import com.lorriro.sketchatrack.iap.InAppPurchaseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The Settings tab of the menu, built from R.xml.preferences: each row does what its
 * handler says, and the values chosen there take effect where the rest of the app reads them.
 * Intents to other apps (store, browser, mail, share) are checked as started, not followed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @After
    public void noPurchase() {
        // Clears the purchases set for testing, so the subscription bought in rowsDoWhatTheySay
        // does not make later tests start as a subscriber.
        BillingClient.setPurchasesForTesting(null);
    }

    @Test
    public void rowsDoWhatTheySay() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        // the voting page's address as remote config serves it
        FirebaseRemoteConfig.getInstance().setActivatedValuesForTesting(
                Collections.<String, Object>singletonMap("feature_voting_url", "https://vote.example/next"));
        // The voting address is activated before the screen opens, so the voting row has it by the
        // time it is tapped.
        SettingsFragment settings = openSettings(menu);

        clickRow(settings, "shareApp");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser only wraps the real share intent, so the text and subject are read from the
        // inner intent carried in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(menu.getString(R.string.share_app_msg), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(menu.getString(R.string.share_app_title), share.getStringExtra(Intent.EXTRA_SUBJECT));

        // no subscription: the store's subscriptions page in general
        clickRow(settings, "manage_subscriptions");
        // Without a subscription the page carries no sku or package query; compare the subscriber
        // case further down.
        assertView("https://play.google.com/store/account/subscriptions", nextStarted());

        clickRow(settings, "featureVoting");
        assertView("https://vote.example/next", nextStarted());

        clickRow(settings, "feedback");
        Intent mail = nextStarted();
        // Only the mailto scheme and the presence of a subject query are checked, not the address
        // or the wording.
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().toString().contains("subject="));

        // the ad consent, asked again: no, then yes
        assertTrue(settings.findPreference("gdpr_settings").isVisible());
        clickRow(settings, "gdpr_settings");
        assertTrue(TestApp.clickDialogButton(AlertDialog.BUTTON_NEGATIVE));
        // The default of true makes this fail if declining never wrote the key; it does not only
        // pass because the key is missing.
        assertFalse(gdpr(menu).getBoolean(GdprConsentLauncher.KEY_CAN_SHOW_ADS, true));
        clickRow(settings, "gdpr_settings");
        assertTrue(TestApp.clickDialogButton(AlertDialog.BUTTON_POSITIVE));
        // Here the default is false, so only an accepted consent that was actually stored passes.
        assertTrue(gdpr(menu).getBoolean(GdprConsentLauncher.KEY_CAN_SHOW_ADS, false));

        // a subscriber: the store page of the subscription held, and no ad consent to give
        TestApp.newProcess();
        TestApp.subscribe();
        menu = TestApp.start(null, MenuActivity.class);
        settings = openSettings(menu);
        assertFalse(settings.findPreference("gdpr_settings").isVisible());
        clickRow(settings, "manage_subscriptions");
        // The subscriber's link names the subscription held and this app's package, e.g.
        // "...subscriptions?sku=<SKU>&package=<package name>".
        assertView("https://play.google.com/store/account/subscriptions?sku="
                + InAppPurchaseManager.SKU_FULL_SUBSCRIPTION_V4 + "&package=" + menu.getPackageName(), nextStarted());
    }

    @Test
    public void unitsAndMapProviderTakeEffectInTheRoutesList() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        // two routes, of 2520 m and 1200 m
        addRoute("Ridge walk", 2520);
        // Worked units: 2520 m / 1609.344 ≈ 1.57 mi, shown as "1.6 mi", and 1200 m ≈ 0.75 mi,
        // shown as "0.7 mi"; in metric they read "2.5 km" and "1.2 km".
        addRoute("Short walk", 1200);
        // no choice yet: the units of the device's region (US: imperial)
        waitForDistances(menu, "1.6 mi", "0.7 mi");

        SettingsFragment settings = openSettings(menu);
        clickRow(settings, "units");
        // Entry 1 of the units list stores "0", which shows the metric figures; entry 2 later
        // brings the imperial figures back.
        pick(1);
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(menu).getString("units", null));
        // Going back to the routes tab redraws the cards, so they pick up the new units.
        menu.findViewById(R.id.menu_routes).performClick();
        waitForDistances(menu, "2.5 km", "1.2 km");

        settings = openSettings(menu);
        clickRow(settings, "units");
        pick(2);
        clickRow(settings, "mapProvider");
        // Entry 1 of the map provider list selects the map class checked when the route is opened.
        pick(1);
        menu.findViewById(R.id.menu_routes).performClick();
        waitForDistances(menu, "1.6 mi", "0.7 mi");

        // the next route opened goes to the chosen map
        shadowOf(TestApp.app()).clearNextStartedActivities();
        // The queue was emptied just before, so the card's tap is the only thing nextStarted can
        // return.
        TestApp.routeCard(menu, "Short walk").performClick();
        Intent open = nextStarted();
        assertEquals(MainActivityGoogleMaps.class.getName(), open.getComponent().getClassName());
        assertEquals("com.lorriro.sketchatrack.action.LOAD_PROJECT_LOCAL", open.getAction());
    }

    @Test
    public void importModeAndMapOrientationTakeEffectOnTheMap() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        SettingsFragment settings = openSettings(menu);
        clickRow(settings, "gpx_trk_rte_import");
        // Import mode entry 1 is the one that keeps only a file's tracks; the import below checks
        // this by dropping the file's route.
        pick(1);
        clickRow(settings, "map_orientation");
        pick(1);
        TestApp.click(menu, R.id.menu_routes);

        // a file with a track and a route, imported from the routes list: its track only
        File file = new File(menu.getFilesDir(), "Ridge.gpx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(RIDGE_GPX.getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(TestApp.app()).clearNextStartedActivities();
        shadowOf(menu).clickMenuItem(R.id.action_import);
        TestApp.idle(50);
        ShadowActivity.IntentForResult picker = shadowOf(menu).getNextStartedActivityForResult();
        // The import action can start other activities for a result first, so those are skipped
        // until the document picker shows up.
        while (!Intent.ACTION_OPEN_DOCUMENT.equals(picker.intent.getAction())) {
            picker = shadowOf(menu).getNextStartedActivityForResult();
        }
        // Emptied again, so the activity the import opens is the next one started.
        shadowOf(TestApp.app()).clearNextStartedActivities();
        shadowOf(menu).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(menu, "com.lorriro.sketchatrack.fileprovider", file)));
        TestApp.idle(50);
        MainActivityMapbox map = (MainActivityMapbox) TestApp.followNext();
        MainManager manager = map.getManager();
        // Waits until the import has finished and at least one track has arrived.
        TestApp.waitFor("the import", () -> !manager.isImporting() && manager.getProject() != null
                && manager.getProject().trackSet.getTracks().size() > 0);
        // The extra idle gives a route, had it been imported as a second track, time to arrive
        // before the count is checked.
        TestApp.idle(200);
        assertEquals(1, manager.getProject().trackSet.getTracks().size());
        // Only the trk named Ridge is left; the rte named Valley was dropped.
        assertEquals("Ridge", manager.getProject().trackSet.getTracks().get(0).getName().getValue());

        // heading the direction of travel: the map turns with each fix
        TestApp.deliverFix(map, 47.0, 8.0, 200f);
        // The first fix heads 200°, the second 120°, so a bearing of 120 proves the map follows
        // the latest fix rather than the first one.
        TestApp.deliverFix(map, 47.001, 8.001, 120f);
        TestApp.waitFor("the map turned", () -> Math.abs(manager.getMapboxMap().getCameraState().getBearing() - 120) < 1e-6);
    }

    /**
     * One track named Ridge with three points and one route named Valley with two points, so the
     * number of tracks imported shows which import mode is in effect.
     */
    private static final String RIDGE_GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\" creator=\"test\">\n"
            + " <trk><name>Ridge</name><trkseg><trkpt lat=\"47.0\" lon=\"8.0\"/><trkpt lat=\"47.01\" lon=\"8.01\"/>"
            + "<trkpt lat=\"47.02\" lon=\"8.03\"/></trkseg></trk>\n"
            + " <rte><name>Valley</name><rtept lat=\"46.9\" lon=\"8.0\"/><rtept lat=\"46.91\" lon=\"8.02\"/></rte>\n"
            + "</gpx>\n";

    //region helpers
    /** Waits until the cards of the two routes show these distances. */
    private static void waitForDistances(MenuActivity menu, String ridge, String shortWalk) throws Exception {
        // Collects title → distance only from the cards currently laid out, then checks both
        // routes by their names.
        TestApp.waitFor("distances " + ridge + ", " + shortWalk, () -> {
            Map<String, String> shown = new HashMap<>();
            RecyclerView list = menu.findViewById(R.id.recyclerViewMyRoutes);
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.open_list_item_title);
                TextView distance = list.getChildAt(i).findViewById(R.id.open_list_item_distance);
                // Children without a title view are not route cards and are skipped.
                if (title != null) {
                    shown.put(title.getText().toString(), distance.getText().toString());
                }
            }
            return ridge.equals(shown.get("Ridge walk")) && shortWalk.equals(shown.get("Short walk"));
        });
    }

    /** A stored route: its track set file with one straight track northwards, and its row. */
    private static void addRoute(String name, int meters) throws Exception {
        // The second point lies due north of the first by meters / 111195 degrees, about one meter
        // per 1/111195° of latitude. For 2520 m that is about 0.02266°.
        Project project = TestApp.storeRoute(name, "<?xml version=\"1.0\"?><gpx xmlns=\"http://www.topografix.com/GPX/1/1\" version=\"1.1\">"
                + "<trk><name>" + name + "</name><trkseg><trkpt lat=\"47.0\" lon=\"8.0\"/>"
                + "<trkpt lat=\"" + (47.0 + meters / 111195.0) + "\" lon=\"8.0\"/></trkseg></trk></gpx>", System.currentTimeMillis());
        // The stored length is set to exactly the given meters, so the expected figures do not
        // depend on how the geometry would be measured.
        project.length = meters;
        // Room does not allow queries on the main thread, so the update runs on a worker.
        TestApp.onWorker(() -> AppDatabase.getDatabase(TestApp.app()).projectDao().update(project));
    }

    private static SettingsFragment openSettings(MenuActivity menu) throws Exception {
        menu.findViewById(R.id.menu_settings).performClick();
        return TestApp.waitFor("the settings screen", () -> {
            Fragment shown = TestApp.shownFragment(menu);
            // Returns null until the shown fragment is a SettingsFragment with a view, and the
            // wait keeps polling while it gets null.
            return shown instanceof SettingsFragment && shown.getView() != null ? (SettingsFragment) shown : null;
        });
    }

    /** Taps the row of the preference, scrolled into view as the user would. */
    private static void clickRow(SettingsFragment settings, String key) {
        Preference preference = settings.findPreference(key);
        shadowOf(TestApp.app()).clearNextStartedActivities();
        settings.scrollToPreference(preference);
        // The idle lets the RecyclerView lay out the rows after scrolling, so the target row
        // exists as a child before the search.
        TestApp.idle(50);
        RecyclerView list = settings.getListView();
        PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) list.getAdapter();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by preference identity through their adapter position, not by view
            // order, since a scrolled list's first child need not be position 0.
            if (adapter.getItem(list.getChildAdapterPosition(row)) == preference) {
                row.performClick();
                TestApp.idle(50);
                return;
            }
        }
        // Reached only when the row was never laid out, even after scrolling to it.
        fail("no row shown for " + key);
    }

    /** Picks an entry in the list dialog a list preference's row opened. */
    private static void pick(int index) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.getListView();
        // The child index stands in for the item position, which matches only while the dialog's
        // list is not scrolled.
        list.performItemClick(list.getChildAt(index), index, index);
        TestApp.idle(50);
        // A list preference's dialog closes once an entry is chosen, so a dialog still showing
        // means the choice did not register.
        assertFalse(dialog.isShowing());
    }

    private static Intent nextStarted() {
        // Takes the oldest started intent off the queue; it is null when nothing was started, and
        // the assertion turns that into a clear failure.
        Intent next = shadowOf(TestApp.app()).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Compares parsed Uri objects, so the intent's data must match the whole string, query
        // included.
        assertEquals(Uri.parse(url), intent.getData());
    }

    private static android.content.SharedPreferences gdpr(Context context) {
        // The preferences file GdprConsentLauncher keeps, where the consent dialog stores whether
        // ads may be shown.
        return context.getSharedPreferences(GdprConsentLauncher.PREFS, Context.MODE_PRIVATE);
    }
    //endregion
}
