/*
 * Draws two tracks, renames the first through the layers list after buying premium, deletes it,
 * and undoes the deletion. The restored route is checked in memory and in the stored actions. The
 * stored helper scans the project's stored actions, and the test polls it because storing finishes
 * later than the undo.
 */
package com.lorriro.sketchatrack.manager.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.track.Track;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Undoing the deletion of a named route brings back a route with its nodes, name and colour, and
 * stores them under the restored route, so they are there when the project is loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class UndoTrackActionsTest {

    /**
     * Clears the purchases set during the test so the premium state does not carry over to other
     * tests.
     */
    @After
    public void noPurchase() {
        BillingClient.setPurchasesForTesting(null);
    }

    /**
     * Matches on mode and element UUID, and on text only when text is not null, so null means any
     * text.
     */
    private static boolean stored(MainActivityMapbox map, MainManager.Mode mode, String uuid, String text) throws Exception {
        int projectId = map.getManager().getProject().id;
        for (ActionAndActionNodes a : TestApp.storedActions(projectId)) {
            if (a.action.mode == mode && uuid.equals(a.action.elementUUID) && (text == null || text.equals(a.action.text))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void undoingADeletedRouteRestoresAndStoresItsNameAndColour() throws Exception {
        MainActivityMapbox map = TestApp.startOnMap(11.40, 47.26, 13.0);
        TestApp.drawNewTrack(map, 40, 60, 280, 120);
        TestApp.drawNewTrack(map, 40, 240, 280, 300);
        List<Track> tracks = map.getManager().getProject().trackSet.getTracks();
        Track route = tracks.get(0);
        int nodes = route.getNodes().size();
        // The node count and colour of the route are taken before it is renamed and deleted, so
        // the restored copy can be compared with them.
        int colour = route.getColor().getValue();

        // renaming a route is premium: the user buys it in the premium dialog, then renames
        map.findViewById(R.id.action_btn_expand_layers).performClick();
        // Polls until the layer list exists and has at least one row, and returns that list.
        RecyclerView list = TestApp.waitFor("the routes list", () -> {
            RecyclerView found = map.findViewById(R.id.layer_list);
            return found != null && found.getChildCount() > 0 ? found : null;
        });
        // This first tap on the name opens the premium dialog. After the purchase, the same tap
        // opens the rename dialog.
        list.getChildAt(0).findViewById(R.id.lengthAndNameContainer).performClick();
        TestApp.buyInPremiumDialog(map);
        TestApp.click(list.getChildAt(0), R.id.lengthAndNameContainer);
        // The rename dialog is the latest one shown, and its text field is found by searching the
        // window's view tree.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        TestApp.find(rename.getWindow().getDecorView(), EditText.class).setText("Ridge path");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle(100);

        TestApp.click(list.getChildAt(0), R.id.action_btn_layer_delete);
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        TestApp.idle(100);
        // The list fetched earlier is re-read here and now holds one track, so it follows the
        // deletion.
        assertEquals(1, tracks.size());

        UndoJobTest.press(map, R.id.action_btn_undo);
        // The restored route is appended at index 1 under a new UUID, so stored actions must be
        // looked up by that new UUID, not the old one.
        assertEquals(2, tracks.size());
        Track restored = tracks.get(1);
        assertNotEquals(route.getUUID(), restored.getUUID());
        assertEquals(nodes, restored.getNodes().size());
        assertEquals("Ridge path", restored.getName().getValue());
        assertEquals(colour, (int) restored.getColor().getValue());
        // Polls until both the CREATE_NEW and FILL actions for the new UUID are stored. The NAME
        // action, including its text, is then checked once.
        assertTrue(TestApp.waitFor("the restored route's actions", () ->
                stored(map, MainManager.Mode.CREATE_NEW, restored.getUUID(), null)
                        && stored(map, MainManager.Mode.FILL, restored.getUUID(), null)));
        assertTrue(stored(map, MainManager.Mode.NAME, restored.getUUID(), "Ridge path"));
    }
}
