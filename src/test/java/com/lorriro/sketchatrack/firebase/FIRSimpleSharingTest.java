package com.lorriro.sketchatrack.firebase;

import static com.lorriro.sketchatrack.gpx.GPXImportExportTest.GPX_FILE;
import static com.lorriro.sketchatrack.gpx.GPXImportExportTest.ROUTES_ONLY;
import static com.lorriro.sketchatrack.gpx.GPXImportExportTest.waitForTracks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.android.billingclient.api.BillingClient;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.gpx.GPXManager;

import org.eltalio.gpx.beans.GPX;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;

/** Share as GPX and share as link, and opening a shared link. */
@RunWith(RobolectricTestRunner.class)
public class FIRSimpleSharingTest {

    @Before
    public void setUp() throws Exception {
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        BillingClient.setPurchasesForTesting(null);
    }

    /**
     * A subscriber shares two stored routes from the routes list and the route open on the map:
     * the share sheet gets one GPX file per route, each a content URI the receiver can read.
     */
    @Test
    public void shareAsGpxHandsReadableFilesToTheShareSheet() throws Exception {
        TestApp.storeRoute("Alps", GPX_FILE, System.currentTimeMillis());
        TestApp.storeRoute("Coast", ROUTES_ONLY, System.currentTimeMillis());
        TestApp.subscribe();
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        TestApp.routeCard(menu, "Alps").performLongClick();
        TestApp.idle(100);
        TestApp.routeCard(menu, "Coast").performClick();
        TestApp.selectionBarItem(menu, R.id.action_share_gpx);
        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("Alps.gpx", uris.get(0).getLastPathSegment());
        GPX alps = read(uris.get(0));
        assertEquals(2, alps.getTracks().size());
        assertEquals(2, alps.getWaypoints().size());
        assertEquals("Alone", read(uris.get(1)).getRoutes().get(0).getName());

        menu.onBackPressed();
        TestApp.idle(100);
        TestApp.routeCard(menu, "Coast").performClick();
        Intent open = TestApp.waitFor("the map started", () -> shadowOf(TestApp.app()).getNextStartedActivity());
        MainActivityMapbox map = TestApp.ready((MainActivityMapbox) TestApp.launch(open));
        waitForTracks(map.getManager(), 1);
        assertTrue(map.getManager().isPaidVersion());
        shadowOf(map).clickMenuItem(R.id.action_share_gpx);
        send = sharedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        GPX shared = read(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(1, shared.getTracks().size());
        assertEquals(2, shared.getTracks().get(0).getTrackSegments().get(0).size());
    }

    /**
     * A free user shares two routes as links; opening the second link, as a start of the app from
     * the link would, loads the shared route as a new route on the map, and the map shares it on
     * as a link of its own.
     */
    @Test
    public void sharedLinkOpensTheRouteOnANewStart() throws Exception {
        TestApp.storeRoute("Alps", GPX_FILE, System.currentTimeMillis());
        TestApp.storeRoute("Coast", ROUTES_ONLY, System.currentTimeMillis());
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        TestApp.routeCard(menu, "Alps").performLongClick();
        TestApp.idle(100);
        TestApp.routeCard(menu, "Coast").performClick();
        TestApp.selectionBarItem(menu, R.id.action_share_link);
        String[] links = sharedIntent().getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals(2, links.length);
        assertTrue(links[1], links[1].startsWith("https://" + TestApp.app().getString(R.string.deep_link_host) + "/route?id="));

        MainActivityMapbox map = TestApp.start(TestApp.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(links[1]))), MainActivityMapbox.class);
        waitForTracks(map.getManager(), 1);
        assertEquals("Coast", map.getManager().getProject().name);
        assertEquals("Alone", map.getManager().getProject().trackSet.getTracks().get(0).getName().getValue());
        assertEquals(-1, map.getManager().getProject().id);

        shadowOf(map).clickMenuItem(R.id.action_share_link);
        String link = sharedIntent().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(link.startsWith("https://"));
        assertFalse(link.equals(links[1]));
    }

    /** A link whose route is not stored tells so and leaves the map to the user. */
    @Test
    public void linkToNothingStoredTellsSo() throws Exception {
        Uri link = Uri.parse("https://" + TestApp.app().getString(R.string.deep_link_host) + "/route?id=0123abcd");
        MainActivityMapbox map = TestApp.start(TestApp.resolve(new Intent(Intent.ACTION_VIEW, link)), MainActivityMapbox.class);
        TestApp.waitFor("the not-found message", () -> TestApp.app().getString(R.string.share_link_not_found).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(map.getManager().isImporting());
        assertNotEquals(Boolean.TRUE, map.getUIController().getMainUIViewModel().isShowingWait().getValue());
    }

    /** The intent the share sheet (chooser) the app opened hands on. */
    private static Intent sharedIntent() throws Exception {
        Intent chooser = TestApp.waitFor("the share sheet", () -> {
            Intent started = shadowOf(TestApp.app()).getNextStartedActivity();
            while (started != null && !Intent.ACTION_CHOOSER.equals(started.getAction())) {
                started = shadowOf(TestApp.app()).getNextStartedActivity();
            }
            return started;
        });
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Reads a shared file as the receiving app does, through the content resolver. */
    private static GPX read(Uri uri) throws Exception {
        assertEquals("content", uri.getScheme());
        try (InputStream in = TestApp.app().getContentResolver().openInputStream(uri)) {
            return new GPXManager(null).getGpxParser().parseGPX(in);
        }
    }
}
