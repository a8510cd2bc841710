/*
 * Drives the menu screen through successive app starts to check when the news dialog and the
 * survey invitation appear. After the first start, each start goes through restart, which makes a
 * new process and, when asked, turns on the show_survey remote value and backdates the install
 * time. The tests find dialogs by their fragment tag and read the "INFO_DIALOGS" preferences,
 * which carry over from one start to the next. The steps must run in order, because each restart
 * depends on what the start before it wrote or showed.
 */
package com.lorriro.sketchatrack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The "what's new" dialog after an update, shown once; the survey (its button in the
 * routes list, its automatic invitation once, the survey page) and its completion link.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsAndSurveyJobsTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, so 15 * DAY in restart is
     * 1,296,000,000 ms, just over two weeks.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void whatsNewIsShownOnceAfterAnUpdateButNotOnTheFirstStart() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        // With no news index stored yet, the first start shows no news dialog.
        assertNull(dialog(menu, "NewInfoDialogFragment"));

        // the app was updated from a version whose news the user had seen
        info(menu).edit().putInt("LAST_DISPLAYED_NEWS_INDEX", 20).commit();
        // commit() writes synchronously, so the stored index is on disk before the new process
        // reads the preferences.
        menu = restart(false);
        AlertDialog news = dialog(menu, "NewInfoDialogFragment");
        assertEquals(menu.getString(R.string.news_title), text(news, androidx.appcompat.R.id.alertTitle));
        assertFalse(text(news, android.R.id.message).isEmpty());
        // Confirming with the positive button must close the dialog; the next restart then checks
        // that this confirmation outlasts the process.
        news.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(50);
        assertFalse(news.isShowing());

        menu = restart(false);
        assertNull(dialog(menu, "NewInfoDialogFragment"));
    }

    @Test
    public void surveyInvitesOnceOpensItsPageAndItsCompletionLinkEndsIt() throws Exception {
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        assertEquals(View.GONE, surveyContainer(menu).getVisibility());

        // two weeks after the install, with the survey on: invited once, automatically
        menu = restart(true);
        assertEquals(View.VISIBLE, surveyContainer(menu).getVisibility());
        AlertDialog invitation = dialog(menu, "SurveyDialogFragment");
        assertEquals(menu.getString(R.string.survey_title), text(invitation, androidx.appcompat.R.id.alertTitle));
        // Earlier starts are cleared so that the next started activity is the one the positive
        // button launches.
        shadowOf(TestApp.app()).clearNextStartedActivities();
        invitation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle(50);
        Intent page = shadowOf(TestApp.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The survey page is opened as a plain ACTION_VIEW of the survey_url string, so any
        // browser-capable activity can handle it.
        assertEquals(Uri.parse(menu.getString(R.string.survey_url)), page.getData());

        // not again by itself; the button in the list opens it, "later" opens nothing
        menu = restart(true);
        assertNull(dialog(menu, "SurveyDialogFragment"));
        // The list's survey button brings the same tagged invitation back by hand after the
        // automatic one has been used up.
        TestApp.click(menu, R.id.surveyBtn);
        invitation = dialog(menu, "SurveyDialogFragment");
        shadowOf(TestApp.app()).clearNextStartedActivities();
        invitation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle(50);
        // The negative button starts no activity at all.
        assertNull(shadowOf(TestApp.app()).getNextStartedActivity());

        // the survey page's completion link opens the app: done, no map opened for it
        TestApp.newProcess();
        FirebaseRemoteConfig.getInstance().setActivatedValuesForTesting(Collections.<String, Object>singletonMap("show_survey", true));
        // The link is built as a browser would send it: BROWSABLE category, limited to the app's
        // own package, then resolved to a concrete component before the start.
        Intent completed = new Intent(Intent.ACTION_VIEW, Uri.parse("touchtrails://app/survey/completed"));
        completed.addCategory(Intent.CATEGORY_BROWSABLE);
        completed.setPackage(TestApp.app().getPackageName());
        menu = TestApp.start(TestApp.resolve(completed), MenuActivity.class);
        assertTrue(info(menu).getBoolean("SURVEY_1_COMPLETED", false));
        // Drains every queued start; starts without a component pass, and any start with one must
        // not target MainActivity or a subclass of it.
        for (Intent next = shadowOf(TestApp.app()).getNextStartedActivity(); next != null; next = shadowOf(TestApp.app()).getNextStartedActivity()) {
            assertTrue(next.getComponent() == null || !MainActivity.class.isAssignableFrom(Class.forName(next.getComponent().getClassName())));
        }

        menu = restart(true);
        // Even with the survey on and an old install, completion hides the container for good.
        assertEquals(View.GONE, surveyContainer(menu).getVisibility());
    }

    /** A new start of the app, with the survey on and installed over two weeks ago if asked. */
    private static MenuActivity restart(boolean surveyOn) throws Exception {
        TestApp.newProcess();
        if (surveyOn) {
            FirebaseRemoteConfig.getInstance().setActivatedValuesForTesting(Collections.<String, Object>singletonMap("show_survey", true));
            // Backdating firstInstallTime in Robolectric's package info makes the app read an
            // install fifteen days old, past the two-week mark.
            shadowOf(TestApp.app().getPackageManager()).getInternalMutablePackageInfo(TestApp.app().getPackageName())
                    .firstInstallTime = System.currentTimeMillis() - 15 * DAY;
        }
        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        // The found view is discarded; waiting only ensures that the returned menu has built its
        // routes list.
        TestApp.waitFor("the routes list", () -> menu.findViewById(R.id.survey_container));
        return menu;
    }

    private static View surveyContainer(MenuActivity menu) throws Exception {
        return TestApp.waitFor("the routes list", () -> menu.findViewById(R.id.survey_container));
    }

    private static AlertDialog dialog(MenuActivity menu, String tag) {
        DialogFragment fragment = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment left in the manager after its dialog closed counts as no dialog, so null
        // means "not showing".
        return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()
                ? (AlertDialog) fragment.getDialog() : null;
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static android.content.SharedPreferences info(MenuActivity menu) {
        return menu.getSharedPreferences("INFO_DIALOGS", Context.MODE_PRIVATE);
    }
}
