package com.lorriro.sketchatrack.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.lorriro.sketchatrack.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The consent is asked once and kept; a reset asks again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GDPRManagerTest {
    private int ok = 0;
    private int notOk = 0;

    private final GDPRManager.GdprListener listener = new GDPRManager.GdprListener() {
        @Override
        public void onGdprOk() {
            ok++;
        }

        @Override
        public void onGdprNotOk() {
            notOk++;
        }

        @Override
        public void onGdprInternetError() {
        }
    };

    @Test
    public void consentIsKeptAndAskedAgainAfterReset() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("gdpr", Context.MODE_PRIVATE);

        // first start: asked
        new GDPRManager(activity, listener, false).start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ok);
        assertTrue(prefs.getBoolean("canShowAds", false));

        // next start: the kept answer, no dialog
        new GDPRManager(activity, listener, false).start();
        assertEquals(2, ok);
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // reset: asked again, and the new answer is kept
        new GDPRManager(activity, listener, true).start();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notOk);
        assertFalse(prefs.getBoolean("canShowAds", true));
    }
}
