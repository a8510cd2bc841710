/*
 * Drives FIRMessagingService by calling onMessageReceived directly and inspects the notifications
 * through the NotificationManager shadow. The app is started from the notification's saved content
 * intent, and each activity created on the way is recorded through a callback. The message dialog
 * and the permission explanation are both found by their fragment tags. The permission test
 * restarts the app with TestApp.newProcess, checking what happens on the first start, after a
 * refusal and after a grant.
 */
package com.lorriro.sketchatrack.firebase.cloudmessaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.messaging.RemoteMessage;
import com.lorriro.sketchatrack.StartUpDispatchActivity;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.ui.dialogs.FIRCloudMessagingPermissionDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A push message with a title and a body becomes a notification; tapping it starts the
 * app, which shows the message's dialog; and the notification permission the messages need.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {

    /**
     * The first message arrives while the app is not running and opens the app from its
     * notification. The second arrives while the app runs, and its intent goes through onNewIntent
     * on the activities that are already there.
     */
    @Test
    public void pushMessageOpensItsDialogOnStartAndWhileRunning() throws Exception {
        // create() runs the service's onCreate, so onMessageReceived is called on a set-up service
        // without any Firebase delivery.
        FIRMessagingService service = Robolectric.buildService(FIRMessagingService.class).create().get();
        NotificationManager notifications = (NotificationManager) TestApp.app().getSystemService(Context.NOTIFICATION_SERVICE);

        // a message without a body shows nothing
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("title", "Only a title").build());
        // The message that has only a title leaves the notification list empty.
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // The Java literal holds a backslash followed by n, while the text asserted below holds a
        // real line break, so the service turns that two-character sequence into a newline.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example")
                .addData("title", "New maps").addData("body", "Terrain maps\\nfor everyone").build());
        Notification note = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New maps", note.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Terrain maps\nfor everyone", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // the tap on the notification starts the app
        List<Activity> reached = new ArrayList<>();
        // The callback records each Activity the start passes through; the first one recorded is
        // later used as the launcher.
        MenuActivity menu = TestApp.start(shadowOf(note.contentIntent).getSavedIntent(), MenuActivity.class,
                o -> { if (o instanceof Activity) reached.add((Activity) o); });
        AlertDialog dialog = messageDialog(menu);
        assertEquals("New maps", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Terrain maps\nfor everyone", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The positive button closes the dialog, and the idle lets the dismissal run before
        // isShowing is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(50);
        assertTrue(!dialog.isShowing());

        // a second message while the app runs: the launcher (still below the menu) gets the tap
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example")
                .addData("title", "Survey").addData("body", "Tell us what you think").build());
        Notification second = shadowOf(notifications).getAllNotifications().get(0);
        // The launcher was the first activity reached on the earlier start.
        StartUpDispatchActivity launcher = (StartUpDispatchActivity) reached.get(0);
        // what the first start left behind (the first project's map) is not part of this tap
        shadowOf(TestApp.app()).clearNextStartedActivities();
        // Delivers the second notification's intent to the launcher that is still alive, as a tap
        // while the app runs would.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(launcher, shadowOf(second.contentIntent).getSavedIntent());
        // The launcher answers the new intent by starting the menu, and that started intent is
        // taken from the shadow.
        Intent toMenu = TestApp.waitFor("the menu started", () -> shadowOf(TestApp.app()).getNextStartedActivity());
        assertEquals(MenuActivity.class.getName(), toMenu.getComponent().getClassName());
        // the menu is single-task: the running one gets the intent
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu, toMenu);
        TestApp.idle(50);
        // The same fragment tag now shows the second message's title and body.
        dialog = messageDialog(menu);
        assertEquals("Survey", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Tell us what you think", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * The app is started three times: with no answer yet, after a refusal with the rationale flag
     * set, and after a grant.
     */
    @Test
    public void notificationPermissionIsAskedOnceAndExplainedAfterARefusal() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        // The menu's first start records a request for POST_NOTIFICATIONS on the activity shadow.
        ShadowActivity.PermissionsRequest request = shadowOf(menu).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);

        // refused: not asked again on the next resume of this menu
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(menu);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(menu);
        TestApp.idle(50);
        // assertSame shows that no new request was recorded by the resume.
        assertSame(request, shadowOf(menu).getLastRequestedPermission());

        // on the next start the system wants the reason first: the app explains, OK asks again
        shadowOf(TestApp.app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        // The rationale flag was set just before this restart, and the next start depends on it
        // still being set.
        TestApp.newProcess();
        menu = TestApp.start(null, MenuActivity.class);
        // With the rationale flag set, the menu asks nothing yet; it shows the explanation
        // fragment first.
        assertNull(shadowOf(menu).getLastRequestedPermission());
        DialogFragment explain = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("FIRCloudMessagingPermissionDialogFragment");
        assertTrue(explain instanceof FIRCloudMessagingPermissionDialogFragment);
        ((AlertDialog) explain.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(50);
        // Pressing OK in the explanation is what records the new request.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);

        // granted: the next start asks nothing
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        TestApp.newProcess();
        menu = TestApp.start(null, MenuActivity.class);
        // Once the permission is granted, neither a request nor the explanation fragment appears.
        assertNull(shadowOf(menu).getLastRequestedPermission());
        assertNull(menu.getSupportFragmentManager().findFragmentByTag("FIRCloudMessagingPermissionDialogFragment"));
    }

    /**
     * Yields null while the fragment under "FIRCloudMessageDialogFragment" is missing, has no
     * dialog yet or is not showing, and yields the showing AlertDialog once all three hold.
     */
    private static AlertDialog messageDialog(MenuActivity menu) throws Exception {
        return TestApp.waitFor("the message dialog", () -> {
            DialogFragment fragment = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag("FIRCloudMessageDialogFragment");
            return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()
                    ? (AlertDialog) fragment.getDialog() : null;
        });
    }
}
