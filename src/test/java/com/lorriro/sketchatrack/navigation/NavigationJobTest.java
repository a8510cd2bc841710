package com.lorriro.sketchatrack.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.navigation.service.NavigationService;
import com.lorriro.sketchatrack.track.Track;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

/**
 * Navigation along a track of the project (premium), from the top bar's navigation button.
 * <p>
 * The two tracks come from a .gpx file opened with the app. The host's part, done here as the
 * system would: the started NavigationService is built and run with Robolectric.buildService; the text-to-speech engine
 * reports ready (Robolectric's engine never calls onInit by itself). The Google Play location
 * package cannot deliver fixes under Robolectric, so the map gets its fix through
 * MainManager.setUserLocation (what MainActivity's location callback hands on) and the service its
 * fixes through its own LocationCallback, the one it registered with the fused location provider.
 * Map matching runs against the local map matching server.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobTest {

    /** Ridge: 300 m east, a left turn, 330 m north. Valley: 1.3 km away. */
    private static final String GPX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
            + "<trk><name>Ridge</name><trkseg>"
            + "<trkpt lat=\"47.0000\" lon=\"8.0000\"/><trkpt lat=\"47.0000\" lon=\"8.0020\"/><trkpt lat=\"47.0000\" lon=\"8.0040\"/>"
            + "<trkpt lat=\"47.0015\" lon=\"8.0040\"/><trkpt lat=\"47.0030\" lon=\"8.0040\"/>"
            + "</trkseg></trk>\n"
            + "<trk><name>Valley</name><trkseg>"
            + "<trkpt lat=\"47.0100\" lon=\"8.0100\"/><trkpt lat=\"47.0100\" lon=\"8.0150\"/>"
            + "</trkseg></trk>\n</gpx>\n";

    private static long clock = 1_700_000_000_000L;

    private ServiceController<NavigationService> service;
    private MainActivityMapbox map;

    @After
    public void tearDown() {
        BillingClient.setPurchasesForTesting(null);
    }

    /** An unpaid user gets the premium dialog instead of the disclaimer; no service starts. */
    @Test
    public void unpaidUserGetsThePremiumDialog() throws Exception {
        MainActivityMapbox map = startWithTwoTracks(false);
        assertFalse(map.getManager().isPaidVersion());
        map.getManager().setUserLocation(location(47.0, 8.0));
        map.findViewById(R.id.action_btn_start_navigation_icon).performClick();
        TestApp.idle(200);

        DialogFragment premium = TestApp.premiumDialog(map);
        assertNotNull(premium);
        assertTrue(premium.getDialog().isShowing());
        assertNull(TestApp.startedService(NavigationService.class));
        assertFalse(NavigationManager.isNavigationStarted(map));
    }

    /**
     * A paid user near the chosen track: the disclaimer, the service with the map-matched steps,
     * the instructions shown and spoken along the way, off route and back, the end, stop.
     */
    @Test
    public void paidUserNavigatesAlongTheChosenTrack() throws Exception {
        MainActivityMapbox map = startWithTwoTracks(true);
        chooseRidge(map);
        map.getManager().setUserLocation(location(47.0, 8.0));
        TestApp.click(map, R.id.action_btn_start_navigation_icon);
        assertEquals(text(R.string.nav_disclaimer_msg), TestApp.dialogMessage());
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        Intent intent = TestApp.waitFor("the navigation service started", () -> TestApp.startedService(NavigationService.class));
        assertTrue(NavigationManager.isNavigationStarted(map));
        assertEquals(View.VISIBLE, map.findViewById(R.id.navigationInstructionsContainer).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.topBar).getVisibility());
        service = Robolectric.buildService(NavigationService.class, intent).create();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        service.startCommand(0, 1);
        TestApp.waitFor("the route loaded and map matched", () -> !map.getUIController().getMainUIViewModel().isSoftShowingWait().getValue());

        walk(47.0, 8.0);
        assertEquals(text(R.string.tts_start_ontrack), tts.getLastSpokenText());
        assertEquals(text(R.string.nb_route_direction).replace("%cardinalDirectionOfRouteText%", text(R.string.nav_cardinal_direction_noun_east)), banner());

        walk(47.0, 8.001);
        assertEquals("Turn left", banner());      // the map-matched step ahead, with its distance
        assertEquals(View.VISIBLE, map.findViewById(R.id.navigationInstructionsMainIcon).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.navigationInstructionsMainDistance).getVisibility());
        walk(47.0, 8.0032);
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().endsWith("Turn left"));
        walk(47.0005, 8.004);

        walk(47.0015, 8.0048);                    // 60 m east of the northbound leg
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith(text(R.string.tts_warning) + " " + text(R.string.tts_deviating)));
        assertEquals(text(R.string.nb_left_route), banner());

        walk(47.0020, 8.004);
        assertTrue(tts.getLastSpokenText(), tts.getLastSpokenText().startsWith(text(R.string.tts_ontrack)));
        walk(47.0029, 8.004);                     // 11 m before the end
        assertEquals(text(R.string.tts_end), tts.getLastSpokenText());
        assertEquals(text(R.string.nb_end), banner());

        map.findViewById(R.id.navigationStopBtn).performClick();
        Intent stop = shadowOf(TestApp.app()).getNextStoppedService();
        assertEquals(NavigationService.class.getName(), stop.getComponent().getClassName());
        service.destroy();
        assertTrue(tts.isShutdown());
        assertFalse(NavigationManager.isNavigationStarted(map));
        assertEquals(View.GONE, map.findViewById(R.id.navigationInstructionsContainer).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.topBar).getVisibility());
    }

    /**
     * Far from the chosen track the app offers navigation to its start in the maps app instead:
     * cancel starts nothing, OK without the maps app starts nothing, OK with it installed starts it.
     */
    @Test
    public void farFromTheTrackOffersExternalNavigation() throws Exception {
        MainActivityMapbox map = startWithTwoTracks(true);
        chooseRidge(map);
        map.getManager().setUserLocation(location(47.05, 8.05));

        TestApp.click(map, R.id.action_btn_start_navigation_icon);
        assertEquals(text(R.string.nav_external_msg), TestApp.dialogMessage());
        TestApp.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        TestApp.click(map, R.id.action_btn_start_navigation_icon);
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(viewStarted(map));

        // the maps app installed on the device
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(map.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        shadowOf(map.getPackageManager()).addIntentFilterForActivity(maps, filter);
        TestApp.click(map, R.id.action_btn_start_navigation_icon);
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent external = viewStarted(map);
        assertEquals("google.navigation:q=47.0,8.0", external.getDataString());
        assertEquals("com.google.android.apps.maps", external.getPackage());
        assertNull(TestApp.startedService(NavigationService.class));
    }

    /** The route cannot be written for the service: the map leaves navigation, no wait stays. */
    @Test
    public void routeThatCannotBeWrittenEndsNavigation() throws Exception {
        MainActivityMapbox map = startWithTwoTracks(true);
        chooseRidge(map);
        // a folder holds the name of the file the route is written to
        assertTrue(new File(map.getFilesDir(), "navigationTrackSet").mkdir());
        map.getManager().setUserLocation(location(47.0, 8.0));
        TestApp.click(map, R.id.action_btn_start_navigation_icon);
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        TestApp.waitFor("the wait view hidden", () -> !map.getUIController().getMainUIViewModel().isSoftShowingWait().getValue());
        assertNull(TestApp.startedService(NavigationService.class));
        assertFalse(NavigationManager.isNavigationStarted(map));
        assertEquals(View.GONE, map.findViewById(R.id.navigationInstructionsContainer).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.topBar).getVisibility());
    }

    //region helpers
    private MainActivityMapbox startWithTwoTracks(boolean paid) throws Exception {
        if (paid) {
            // the billing stand-in reports a subscription; the app's purchase handling makes it paid
            TestApp.subscribe();
        }
        File file = new File(TestApp.app().getFilesDir(), "Two rides.gpx");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(GPX.getBytes(StandardCharsets.UTF_8));
        }
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/gpx+xml")
                .setClassName(TestApp.app(), "com.lorriro.sketchatrack.StartUpDispatchActivity");
        map = TestApp.start(view, MainActivityMapbox.class);
        // the user allows the location access the map asked for
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestApp.waitFor("the two imported tracks", () -> map.getManager().getProject() != null
                && map.getManager().getProject().trackSet.getTracks().size() == 2);
        assertEquals(paid, map.getManager().isPaidVersion());
        return map;
    }

    /** The previous-track button of the top bar makes Ridge the active track. */
    private static Track chooseRidge(MainActivityMapbox map) {
        TestApp.click(map, R.id.action_btn_prev);
        Track track = map.getManager().getProject().trackSet.getActiveTrack(map.getManager());
        assertEquals("Ridge", track.getName().getValue());
        return track;
    }

    /** A fix delivered to the callback the service registered for location updates. */
    private void walk(double lat, double lng) throws Exception {
        Field field = NavigationService.class.getDeclaredField("locationListener");
        field.setAccessible(true);
        ((LocationCallback) field.get(service.get())).onLocationResult(LocationResult.create(Collections.singletonList(location(lat, lng))));
        TestApp.idle(100);
    }

    private static Location location(double lat, double lng) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        clock += 5000;
        l.setTime(clock);
        return l;
    }

    /** The next VIEW activity the map started, passing over others (the permission question). */
    private static Intent viewStarted(MainActivityMapbox map) {
        Intent intent;
        while ((intent = shadowOf(map).getNextStartedActivity()) != null) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** The text of the banner's primary row on the map. */
    private String banner() {
        ViewGroup primary = map.findViewById(R.id.navigationInstructionsPrimary);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < primary.getChildCount(); i++) {
            if (primary.getChildAt(i) instanceof TextView) {
                text.append(((TextView) primary.getChildAt(i)).getText());
            }
        }
        return text.toString();
    }

    private static String text(int id) {
        return TestApp.app().getString(id);
    }
    //endregion
}
