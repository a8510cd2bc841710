package com.lorriro.sketchatrack.manager.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.Repository;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.track.Track;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Undoing the deletion of a named route brings back a route with its nodes, name and colour, and
 * stores them under the restored route, so they are there when the project is loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class UndoTrackActionsTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void stroke(View input, float x0, float y0, float x1, float y1) {
        for (int i = 0; i <= 8; i++) {
            long t = SystemClock.uptimeMillis();
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            input.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8, 0));
            idle(20);
        }
        long t = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(20);
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean stored(MainActivityMapbox map, MainManager.Mode mode, String uuid, String text) throws Exception {
        int projectId = map.getManager().getProject().id;
        List<ActionAndActionNodes> actions = TestApp.onWorker(() ->
                new Repository(map).getProjectAndRelationsByIdSync(projectId).actions);
        for (ActionAndActionNodes a : actions) {
            if (a.action.mode == mode && uuid.equals(a.action.elementUUID) && (text == null || text.equals(a.action.text))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void undoingADeletedRouteRestoresAndStoresItsNameAndColour() throws Exception {
        TestApp.startLocalServers();
        MainActivityMapbox map = TestApp.start(null, MainActivityMapbox.class);
        idle(5500);
        ((MapView) map.findViewById(R.id.mapView)).getMapboxMap().setCamera(new CameraOptions.Builder()
                .center(Point.fromLngLat(11.40, 47.26)).zoom(13.0).build());
        View input = map.findViewById(R.id.inputView);
        map.findViewById(R.id.action_btn_draw_new).performClick();
        stroke(input, 40, 60, 280, 120);
        map.findViewById(R.id.action_btn_draw_new).performClick();
        stroke(input, 40, 240, 280, 300);
        List<Track> tracks = map.getManager().getProject().trackSet.getTracks();
        Track route = tracks.get(0);
        int nodes = route.getNodes().size();
        int colour = route.getColor().getValue();

        // renaming a route is premium: the user buys it in the premium dialog, then renames
        map.findViewById(R.id.action_btn_expand_layers).performClick();
        RecyclerView list = TestApp.waitFor("the routes list", () -> {
            RecyclerView found = map.findViewById(R.id.layer_list);
            return found != null && found.getChildCount() > 0 ? found : null;
        });
        list.getChildAt(0).findViewById(R.id.lengthAndNameContainer).performClick();
        TestApp.idle(100);
        DialogFragment premium = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("TrialInfoDialogFagment");
        String product = map.getInAppPurchaseManager().getYearlySubscriptionOffer().getValue().getProductDetails().getProductId();
        BillingClient.setPurchasesForTesting(Collections.singletonList(new Purchase(
                "{\"productId\":\"" + product + "\",\"purchaseToken\":\"p3\"}", "")));
        premium.getDialog().findViewById(R.id.upgradeBtn).performClick();
        TestApp.waitFor("the paid state", () -> map.getManager().isPaidVersion());
        list.getChildAt(0).findViewById(R.id.lengthAndNameContainer).performClick();
        TestApp.idle(100);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(rename.getWindow().getDecorView()).setText("Ridge path");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);

        list.getChildAt(0).findViewById(R.id.action_btn_layer_delete).performClick();
        TestApp.idle(50);
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestApp.idle(100);
        assertEquals(1, tracks.size());

        map.findViewById(R.id.action_btn_undo).performClick();
        TestApp.waitFor("the undo", () -> {
            idle(20);
            return !map.getManager().getUndoManager().isUnOrReDoing();
        });
        assertEquals(2, tracks.size());
        Track restored = tracks.get(1);
        assertNotEquals(route.getUUID(), restored.getUUID());
        assertEquals(nodes, restored.getNodes().size());
        assertEquals("Ridge path", restored.getName().getValue());
        assertEquals(colour, (int) restored.getColor().getValue());
        assertTrue(TestApp.waitFor("the restored route's actions", () ->
                stored(map, MainManager.Mode.CREATE_NEW, restored.getUUID(), null)
                        && stored(map, MainManager.Mode.FILL, restored.getUUID(), null)));
        assertTrue(stored(map, MainManager.Mode.NAME, restored.getUUID(), "Ridge path"));
    }
}
