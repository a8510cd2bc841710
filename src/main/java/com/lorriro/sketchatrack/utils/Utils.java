package com.lorriro.sketchatrack.utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.StartUpDispatchActivity;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.gpx.extensions.TrkDisplayColorExtensionParser;
import com.lorriro.sketchatrack.gpx.extensions.TrkRevisionElementsUUIDExtensionParser;
import com.lorriro.sketchatrack.gpx.extensions.TrkRevisionElementsUUIDExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.TrkUUIDExtensionParser;
import com.lorriro.sketchatrack.gpx.extensions.TrkUUIDExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.WptRevisionElementsUUIDExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.WptUUIDExtensionPullParser;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.eltalio.gpx.beans.GPX;
import org.eltalio.gpx.beans.GPXTrack;
import org.eltalio.gpx.beans.GPXWaypoint;

public class Utils {

  public static String LOG_TAG = "AppDebug";
  public static String LOG_TAG_SPECIAL = "AppDebugSpecial";

  public static long ONE_DAY_IN_MILLISECONDS = 1000L * 60L * 60L * 24L;

  public static final int MSG_SHOW_TOAST = 1;

  public static void log(String tag, String text) {
  }

  /**
   * Starts an Activity
   *
   * @param context the actual Context
   * @param cls     the Java class of the Activity that should be started
   */
  public static void startActivity(Context context, Class<?> cls) {
    context.startActivity(new Intent(context, cls));
  }

  /**
   * Starts an Activity for request passed.
   *
   * @param context the actual Context from which the Activity will be started
   * @param cls     the Java class of the Activity that should be started
   */
  public static void startActivityForResult(Activity context, Class<?> cls, int requestCode) {
    context.startActivityForResult(new Intent(context, cls), requestCode);
  }

  /**
   * Starts an Activity as new task
   *
   * @param context the actual Context
   * @param cls     the Java class of the Activity that should be started
   */
  public static void startActivityAsNewTask(Context context, Class<?> cls) {
    Intent intent = new Intent(context, cls);
    // NEW_TASK is required when context is not an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /**
   * Starts an Activity with extras
   *
   * @param activity the actual Context from which the Activity will be started
   * @param cls      the Java class of the Activity that should be started
   * @param b        the bundle of data that should be provided to the Activity using extras
   */
  public static void startActivity(Context activity, Class<?> cls, Bundle b) {
    Intent intent = new Intent(activity, cls);
    intent.putExtras(b);
    activity.startActivity(intent);
  }

  /**
   * Starts an Activity with extras for request, the result gets passed to the
   * Activity from which the new Activity was started.
   *
   * @param context     the actual Context from which the Activity will be started
   * @param cls         the Java class of the Activity that should be started
   * @param b           the Bundle of data that should be provided to the Activity using extras
   * @param requestCode the request code that should be used for the request
   */
  public static void startActivityForResult(Activity context, Class<?> cls, Bundle b, int requestCode) {
    Intent intent = new Intent(context, cls);
    intent.putExtras(b);
    context.startActivityForResult(intent, requestCode);
  }

  /**
   * Starts the intent to rate the app from the market
   *
   * @param activity the Context that should be used for the rating
   */
  public static void startRateIt(Context activity) {
    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
    try {
      activity.startActivity(goToMarket);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(activity, R.string.couldnt_launch_market, Toast.LENGTH_LONG).show();
    }
  }

  public static float getPixelFromDensityPixel(Context activity, double dip) {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dip, activity.getResources().getDisplayMetrics());
  }

  public static float getDensityPixelFromPixel(float px) {
    // Uses the system display metrics, not those of any particular context.
    return px / Resources.getSystem().getDisplayMetrics().density;
  }

  /**
   * Returns the density multiplicator of  the device
   *
   * @param activity the activity used to calculate the actual scaling factor
   */
  public static float getDensityFactor(Context activity) {
    // Density is relative to the 160 dpi baseline. For example, 480 dpi gives 3.0.
    return activity.getResources().getDisplayMetrics().densityDpi / 160f;
  }

  /**
   * Returns the actual density of the device
   *
   * @param activity the activity used to retrieve density
   */
  public static int getDensity(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.densityDpi;
  }

  /**
   * Returns the actual width of the screen currently displayed
   *
   * @param activity the activity for which the width should be returned
   */
  public static int getScreenWidth(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    return metrics.widthPixels;
  }

  /**
   * Returns the actual height of the screen currently displayed
   *
   * @param activity the activity for which the height should be returned
   */
  public static int getScreenHeight(Activity activity) {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

    return metrics.heightPixels;
  }

  /**
   * Returns a String from the defined resource
   *
   * @param resid   the resource ID from which the String should be retrieved
   * @param context the actual Context
   */
  public static String getStringFromResource(int resid, Context context) {
    CharSequence text = context.getResources().getText(resid);
    return text.toString();
  }

  /**
   * Returns an int value from the defined resource
   *
   * @param resid   the resource ID from which the integer should be retrieved
   * @param context the actual Context
   */
  public static int getIntFromResource(int resid, Context context) {
    Resources res = context.getResources();
    TypedValue typedVal = new TypedValue();
    // References are resolved, and the raw data field is returned.
    res.getValue(resid, typedVal, true);
    return typedVal.data;
  }

  public static int getColorFromResource(int resid, Context context) {
    return context.getResources().getColor(resid);
  }

  public static float getFloatFromResource(int resid, Context context) {
    // Reads a fraction resource with base 1, so the value comes back as stored. A null context
    // gives 1.
    if (context != null) return context.getResources().getFraction(resid, 1, 1);
    else return 1F;
  }

  public static Drawable getDrawableFromResource(int resid, Context context) {
    return context.getResources().getDrawable(resid);
  }

  /**
   * Returns a query string that can be used in a url
   */
  public static String getUrlQueryString(String key, String value) {
    // Only the value is encoded, with the platform default charset. The key is used as given.
    return key + "=" + URLEncoder.encode(value);
  }

  /**
   * Returns a key for Bundles starting with the package name
   *
   * @param key     the key that will be appended to the package name
   * @param context the actual Context
   */
  public static String getBundleKey(String key, Context context) {
    // Example: package "com.example.app" and key "id" give "com.example.app.id".
    return context.getPackageName() + "." + key;
  }

  /**
   * Makes a call to the passed phone number
   *
   * @param phonenumber the phone number to be called
   * @param context     the actual Context from which the Intent for the call will be created
   */
  public static void makeCall(String phonenumber, Context context) {
    try {
      Intent intent = new Intent(Intent.ACTION_DIAL);
      intent.setData(Uri.parse("tel:" + phonenumber));
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.e("error", "Call failed", e);
    }
  }

  public static void startGoogleMaps(double latitude, double longtitude, Context context) {
    startGoogleMaps(latitude, longtitude, -1, context);
  }

  public static void startGoogleMaps(double latitude, double longtitude, int zoomlevel, Context context) {
    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    String url = "geo:" + latitude + "," + longtitude;
    // -1 means no zoom parameter is added to the geo URI.
    if (zoomlevel != -1) url += "?z=" + zoomlevel;
    intent.setData(Uri.parse(url));
    // NEW_TASK lets this start from a non-Activity context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(context, R.string.couldnt_launch_maps, Toast.LENGTH_LONG).show();
    }
  }

  public static void openUrl(String url, Context context) {
    try {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(url));
      context.startActivity(i);
    } catch (Exception e) {
    }
  }

  public static void openUrl(String url, Activity activity, int requestCode) {
    try {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setData(Uri.parse(url));
      activity.startActivityForResult(i, requestCode);
    } catch (Exception e) {
    }
  }

  public static void sendEmail(String emailAddress, final Context p_context) {
    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("mailto:" + emailAddress));
      p_context.startActivity(intent);
    } catch (Exception e) {

    }
  }

  /**
   * opens email client in order to send an email to the specified email address.
   * Let the user select the email client to send the email to the specified email address, if multiple are installed.
   *
   * @param p_context
   */
  public static void sendEmail(final Context p_context, final String p_emailToSend, final String p_subject, final String p_emailBody, final ArrayList<Uri> attachments) {

    try {
      final PackageManager pm = p_context.getPackageManager();

      Intent emailIntent1 = new Intent(Intent.ACTION_SENDTO);
      emailIntent1.setData(Uri.parse("mailto:" + p_emailToSend));
      List<ResolveInfo> resolvedEmailActivities = pm.queryIntentActivities(emailIntent1, 0);

      if (null == resolvedEmailActivities || 0 == resolvedEmailActivities.size()) { //no email app on a device is present to actually let resolve send-mail
        final Intent emailIntent2 = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent2.setType("message/rfc822");
        resolvedEmailActivities = pm.queryIntentActivities(emailIntent2, 0); //check again, if there is an email app installed on the device
      }
      final List<ResolveInfo> emailActivitiesForDialog = resolvedEmailActivities;

      if (null == emailActivitiesForDialog || emailActivitiesForDialog.isEmpty()) { //still no email app found send email
        sendEmailUsingSelectedEmailApp(p_context, p_emailToSend, p_subject, p_emailBody, attachments, null);
      } else {
        ResolveInfo mailResolveInfoToLaunch = null;

        // With exactly one email app, it is launched directly without a dialog.
        if (1 == emailActivitiesForDialog.size()) { //only one, and we start with that!
          mailResolveInfoToLaunch = emailActivitiesForDialog.get(0);
        }
        else {
          //multiple, check, if a mail client is implicitly set
          Iterator<ResolveInfo> mailClientResolveInfos = emailActivitiesForDialog.iterator();
          // If several apps report isDefault, the last one in the list is chosen.
          while (mailClientResolveInfos.hasNext()) {
            ResolveInfo myResolveInfo = mailClientResolveInfos.next();
            if (true == myResolveInfo.isDefault) {
              mailResolveInfoToLaunch = myResolveInfo;
            }
          }
        }

        if (mailResolveInfoToLaunch != null) { //implicitly set email client present, start sending email to the specified email address
          sendEmailUsingSelectedEmailApp(p_context, p_emailToSend, p_subject, p_emailBody, attachments, mailResolveInfoToLaunch);
        }
        else {
          //multiple email packages, but no default set, let the user select the email application
          final String[] packagesWithEmailApplicationInfo = new String[emailActivitiesForDialog.size()];
          for (int i = 0; i < emailActivitiesForDialog.size(); i++) {
            packagesWithEmailApplicationInfo[i] = emailActivitiesForDialog.get(i).activityInfo.applicationInfo.loadLabel(pm).toString();
          }

          MaterialAlertDialogBuilder myBuilder = new MaterialAlertDialogBuilder(p_context);
          myBuilder.setTitle(R.string.select_mail_application_title);
          myBuilder.setItems(packagesWithEmailApplicationInfo, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              sendEmailUsingSelectedEmailApp(p_context, p_emailToSend, p_subject, p_emailBody, attachments, emailActivitiesForDialog.get(item));
            }
          });
          myBuilder.create().show();
        }
      }
    } catch (Exception ignore) {
    }
  }

  protected static void sendEmailUsingSelectedEmailApp(
      final Context p_context,
      final String p_emailToSend,
      final String p_subject,
      final String p_emailBody,
      final ArrayList<Uri> p_attachments,
      final ResolveInfo p_selectedEmailApp) {

    try {
      final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
      // Null subject or body become empty strings. Attachments are only attached when the list is
      // non-empty.
      emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{p_emailToSend});
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, (p_subject == null ? "" : p_subject));
      emailIntent.putExtra(Intent.EXTRA_TEXT, (p_emailBody == null ? "" : p_emailBody));
      if (p_attachments != null && p_attachments.size() > 0) {
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, p_attachments);
      }

      // A selected app is targeted by component and skips the chooser. With none, the system
      // chooser is shown.
      if (p_selectedEmailApp != null) {
        emailIntent.setComponent(new ComponentName(p_selectedEmailApp.activityInfo.packageName, p_selectedEmailApp.activityInfo.name));
        p_context.startActivity(emailIntent);
      } else {
        p_context.startActivity(Intent.createChooser(emailIntent, "Select Email app"));
      }
    } catch (Exception ignore) {
    }
  }

  public static void send(String subject, String text, String title, Context context) {
    try {
      Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
      sharingIntent.setType("text/plain");
      sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
      sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
      context.startActivity(Intent.createChooser(sharingIntent, title));
    } catch (Exception e) {
    }
  }

  public static void sendFile(String subject, String text, String title, ArrayList<Uri> uris, Context context) {
    log(Utils.LOG_TAG, "sendFile................");

    try {
      Intent sharingIntent = null;
      Intent openIntent = null;
      // A single URI uses ACTION_SEND with one EXTRA_STREAM value and also offers a direct "open"
      // intent. Anything else, including an empty list, uses ACTION_SEND_MULTIPLE with the whole
      // list.
      if (uris.size() == 1) {
        sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setDataAndType(uris.get(0), "application/gpx+xml");
        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      } else {
        sharingIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
      }
      sharingIntent.setType("application/gpx+xml");
      sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
      sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(sharingIntent, 0);
      List<ComponentName> excludeComponents = new ArrayList<>();

      // This app's own activities are excluded from the chooser, so a file cannot be shared back
      // into the app.
      resInfoList.forEach(resInfo -> {
        if (resInfo.activityInfo.packageName.equals(context.getPackageName())) {
          excludeComponents.add(new ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name));
        }
      });
      sharingIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludeComponents.toArray(new Parcelable[]{}));

      if (uris.size() == 1) {
        sharingIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
      } else {
        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
      }
      Intent chooserIntent = Intent.createChooser(sharingIntent, title);
      chooserIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludeComponents.toArray(new Parcelable[]{}));
      // The open intent is only added as an extra chooser entry in the single-file case.
      if (openIntent != null) {
        openIntent.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, excludeComponents.toArray(new Parcelable[]{}));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{openIntent});
      }
      List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(chooserIntent, 0);
      // Read and write access is granted to every package that can handle the chooser, for every
      // URI, before the chooser starts.
      for (ResolveInfo resInfo : resInfos) {
        String packageName = resInfo.activityInfo.packageName;
        for (int k = 0; k < uris.size(); k++) {
          context.grantUriPermission(packageName, uris.get(k), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
      }

      context.startActivity(chooserIntent);
    } catch (Exception e) {
      log(LOG_TAG_SPECIAL, "sendFile error: " + e.getMessage());
    }
  }

  private static boolean mLoggingEnabled = false;

  public static void enableLogging(boolean enable) {
    mLoggingEnabled = enable;
  }

  /**
   * Logcat cuts long entries, so the text is written in chunks of at most 4000 characters,
   * recursing on the rest. A 9000-character text gives chunks of 4000, 4000 and 1000.
   */
  public static void warn(String tag, String text) {
    if (mLoggingEnabled) {
      if (text.length() > 4000) {
        Log.w(tag, text.substring(0, 4000));
        warn(tag, text.substring(4000));
      } else {
        Log.w(tag, text);
      }
    }
  }

  public static long getJavaHeap() {
    return 0L;
  }

  /**
   * Returns if the version running the app is the free version or not
   *
   * @param context
   */
  public static boolean isFreeVersion(Context context) {
    // A PAID_VERSION value of 0 marks the free version.
    return (getIntFromResource(R.integer.PAID_VERSION, context) == 0) ? true : false;
  }

  /**
   * True if ads have not been removed
   */
  public static boolean isAdActive(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    return !prefs.getBoolean("adsremoved", false);
  }

  /**
   * Removes the ads from the version
   *
   * @param context
   */
  public static void removeAds(Context context) {
    SharedPreferences prefs = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = prefs.edit();
    edit.putBoolean("adsremoved", true);
    // commit() writes synchronously, so the flag is stored before this returns.
    edit.commit();
  }

  /**
   * Returns the orientation of the activity passed
   *
   * @param context
   * @return one of Surface.ROTATION_0, ROTATION_90...
   */
  public static int getOrientation(Activity context) {
    // Get the screen rotation
    WindowManager wm = context.getWindowManager();
    Display display = wm.getDefaultDisplay();
    return display.getOrientation();
  }

  /*
   * time smoothed low-pass filter
   * alpha = alpha_ref + alpha_ref^2 + ... + alpha_ref^n, n = number of dt_ref steps in dt
   * var = var_prev + alpha * (var_curr - var_prev)
   */
  public static float[] lowPass(float[] input, float[] output, float dt, float alpha_due_to_dt, float dt_ref) {

    // Without a previous state the input array itself is returned, not a copy.
    if (output == null) return input;

    // number of reference time steps contained in dt
    int dt_multiple = Math.round(dt / dt_ref);

    // apply multiplicity to alpha...
    float alpha = alpha_due_to_dt;
    // Example: alpha_due_to_dt = 0.5, dt = 30, dt_ref = 10 gives 3 steps, so alpha = 0.5 + 0.25 +
    // 0.125 = 0.875.
    for (int i = 2; i <= dt_multiple; i++) alpha += Math.pow(alpha_due_to_dt, i);

    // output is updated in place and must be at least as long as input.
    for (int i=0; i<input.length; i++) {
      output[i] += alpha * (input[i] - output[i]);
    }
    return output;

  }

  public static String createUUID() {
    // Yields 32 hex characters, because the dashes are removed.
    return UUID.randomUUID().toString().replace("-", "");
  }

  public static void printStackTrace() {

    StackTraceElement[] eles = Thread.currentThread().getStackTrace();
    for (int i = 1; i < eles.length; i++) {
      StackTraceElement ele = eles[i];
      Utils.log(Utils.LOG_TAG, "\tat " + ele.getClassName() + "." + ele.getMethodName() + "(" + ele.getFileName() + ":" + ele.getLineNumber() + ")");
    }
  }

  public static float getMilesFactor(Context context) {
    return Utils.getFloatFromResource(R.dimen.miles_factor, context);
  }

  public static float getFeetFactor(Context context) {
    return Utils.getFloatFromResource(R.dimen.feet_factor, context);
  }

  public static String getDate(long unix_seconds, String format) {
    Calendar cal = Calendar.getInstance(Locale.getDefault());
    // The input is in seconds, so it is converted to milliseconds. The result is formatted in the
    // default time zone and locale.
    cal.setTimeInMillis(unix_seconds * 1000);
    return DateFormat.format(format, cal).toString();
  }

  private static String deviceUUID = null;

  public static String getDeviceUUID(Context context) {

    // The ID is generated once per install, persisted, and cached in a static field for the life
    // of the process.
    if (deviceUUID != null) return deviceUUID;

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    deviceUUID = prefs.getString("deviceUUID", null);
    if (deviceUUID == null) {
      deviceUUID = Utils.createUUID();
      SharedPreferences.Editor e = prefs.edit();
      e.putString("deviceUUID", deviceUUID);
      // apply() persists asynchronously. The static cache already holds the value for this
      // process.
      e.apply();
    }

    return deviceUUID;
  }

  public static String getHost() {
    return "";
  }

  public static String getSHA256Hash(String password) {
    String hash = null;

    final MessageDigest digest;
    try {
      digest = MessageDigest.getInstance("SHA-256");
      final byte[] hashbytes = digest.digest(password.getBytes("UTF-8"));
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < hashbytes.length; i++) {
        sb.append(String.format("%02x", hashbytes[i] & 0xFF));
      }

      hash = sb.toString();

    } catch (Exception e) {
      e.printStackTrace();
    }
    // Returns null when hashing fails.
    return hash;

  }

  public static int getDimensionFromAttribute(Context context, int dimensionId) {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    TypedValue outValue = new TypedValue();
    Resources.Theme theme = context.getTheme();
    boolean wasResolved =
        theme.resolveAttribute(
            dimensionId, outValue, true);
    if (wasResolved) {
      return TypedValue.complexToDimensionPixelSize(
          outValue.data, displayMetrics);
    } else {
      return 0;
    }
  }

  public static void copyTrackSetFileToUri(Context context, String trackSetStorageFilename, Uri dst) throws Exception {

    try (OutputStream os = context.getContentResolver().openOutputStream(dst)) {
      Utils.copyTrackSetFileToOutputStream(context, trackSetStorageFilename, os, false);
    }
  }

  /**
   * Reads the track-set file from internal storage and writes it to os as GPX. With internal true,
   * every track and waypoint gets fresh UUID and revision data. With internal false, IDs,
   * recording, visibility, lock and key-node data are stripped, and point times are made strictly
   * increasing. When the file yields no GPX, nothing is written.
   */
  public static void copyTrackSetFileToOutputStream(Context context, String trackSetStorageFilename, OutputStream os, boolean internal) throws Exception {


    GPXManager gpxMgr = new GPXManager(null);

    GPX gpx = gpxMgr.getGPXFromFile(new File(context.getFilesDir(), trackSetStorageFilename), null);

    if (gpx != null) {

      List<GPXTrack> gpxTracks = gpx.getTracks();
      if (gpxTracks != null) {
        for (GPXTrack gpxTrack : gpxTracks) {

          ArrayList<ArrayList<GPXWaypoint>> gpxTrackSegments = gpxTrack.getTrackSegments();


          Integer trkLineColor = Integer.valueOf(Configuration.TRACK_LINE_COLOR);
          {
            Object persistedTrkColorString = gpxTrack.getExtensionData(TrkDisplayColorExtensionParser.ID);
            if (persistedTrkColorString != null) {
              trkLineColor = Colors.getInstance().getColorFromString((String) persistedTrkColorString);
            }
          }

          // Existing IDs are removed in both modes, so a copy never keeps the identifiers of its
          // source.
          gpxTrack.removeExtensionData(TrkUUIDExtensionParser.ID);
          gpxTrack.removeExtensionData(TrkRevisionElementsUUIDExtensionParser.ID);
          gpxTrack.setRecordingActive(null);
          // Visibility, lock and key-node flags are only cleared for external copies. Internal
          // copies keep them.
          if (!internal) {
            gpxTrack.setVisible(null);
            gpxTrack.setLocked(null);

            if (gpxTrackSegments != null) {

              LocalDateTime lastTimestamp = null;
              for (int i = 0; i < gpxTrackSegments.size(); i++) {

                ArrayList<GPXWaypoint> gpxTrackSegment = gpxTrack.getTrackSegments().get(i);

                for (int j = 0; j < gpxTrackSegment.size(); j++) {

                  GPXWaypoint gpxWpt = gpxTrackSegment.get(j);
                  gpxWpt.setKeyNode(null);

                  // lastTimestamp is carried across segments, so times rise strictly over the
                  // whole track and not just within one segment.
                  LocalDateTime pointTimestamp = GPXManager.getLocalDateTimeFromString(gpxTrackSegment.get(j).getTime(), lastTimestamp);
                  // A point whose time is not after the previous one is moved to one second after
                  // it. For example, 10:00:00, 10:00:00, 09:59:59 become 10:00:00, 10:00:01,
                  // 10:00:02.
                  if (lastTimestamp != null && !pointTimestamp.isAfter(lastTimestamp))
                    pointTimestamp = lastTimestamp.plusSeconds(1);

                  gpxWpt.setTime(GPXManager.formatTime(pointTimestamp));

                  lastTimestamp = pointTimestamp;

                }


              }


            }
          } else {
            gpxTrack.addExtensionData(TrkUUIDExtensionPullParser.ID, createUUID());
            gpxTrack.addExtensionData(TrkRevisionElementsUUIDExtensionPullParser.ID, Track.initRevisionElementUUIDs(new HashMap<>()));
          }
        }
      }

      Set<GPXWaypoint> gpxWaypoints = gpx.getWaypoints();
      if (gpxWaypoints != null) {
        for (GPXWaypoint gpxWaypoint : gpxWaypoints) {
          // Waypoint IDs are always removed first; only the internal branch then assigns new ones.
          gpxWaypoint.removeExtensionData(WptUUIDExtensionPullParser.ID);
          gpxWaypoint.removeExtensionData(WptRevisionElementsUUIDExtensionPullParser.ID);
          if (internal) {
            gpxWaypoint.addExtensionData(WptUUIDExtensionPullParser.ID, createUUID());
            gpxWaypoint.addExtensionData(WptRevisionElementsUUIDExtensionPullParser.ID, Waypoint.initRevisionElementUUIDs(new HashMap<>()));
          }
        }
      }

      gpxMgr.getGpxParser().writeGPX(gpx, os);
    }
  }

  public static String getFileNameWithoutExtension(String fileName) {
    if (fileName == null) {
      return "";
    }
    // Only the last extension is cut: "a.tar.gz" gives "a.tar", and ".hidden" gives "". Null input
    // gives "".
    int dotIndex = fileName.lastIndexOf('.');
    if (dotIndex != -1) {
      // Extract the substring before the last period
      return fileName.substring(0, dotIndex);
    } else {
      // No period found, return the whole fileName
      return fileName;
    }
  }

  public static void createNotificationChannel(Context context, String channelId, String channelName, int importance) {

    // Notification channels exist only from API 26. Below that, this does nothing.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      notificationManager.createNotificationChannel(channel);
    }
  }

  // only call from main ui thread
  public static float getBottomSheetHeight(MainActivity mainActivity) {
    View bottomSheet = mainActivity.findViewById(R.id.mainBottomSheet);
    ViewGroup layout = (ViewGroup) bottomSheet.getParent();
    if (bottomSheet.getVisibility() == View.GONE)
      return 0.0f;
    else
      return layout.getHeight() - bottomSheet.getY();
  }

  public static Intent newLauncherIntent(Context context) {
    Intent intent = new Intent(context, StartUpDispatchActivity.class);
    // NEW_TASK lets the launcher intent be started from a non-Activity context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    return intent;
  }

  public static Locale getAppLocale(Context context) {
    return Locale.forLanguageTag(getStringFromResource(R.string.locale, context));
  }

  public static boolean isLowMemory() {
    // Uses a default threshold of 5% of the maximum heap still available.
    return isLowMemory(0.05f);
  }

  public static boolean isLowMemory(float thresholdPercentage) {

    long maxMemory = Runtime.getRuntime().maxMemory();
    long usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    long availableMemory = maxMemory - usedMemory;
    // Available memory is the share of the heap limit not yet in use. Example: max 256 MB and used
    // 245 MB give 11/256 ≈ 4.3%, which is low at the default 5%.
    float availableMemoryPercentage = (float) availableMemory / maxMemory;

    boolean isLowMemory = availableMemoryPercentage <= thresholdPercentage ? true : false;
    Utils.log(Utils.LOG_TAG_SPECIAL, "isLowMemory? max = " + maxMemory + ", used = " + usedMemory + ", free = " + availableMemory + ", " + availableMemoryPercentage * 100 + "% <= " + thresholdPercentage * 100 + "%: " + isLowMemory);

    return isLowMemory;
  }

  public static String readRawTextFile(Context ctx, int resId) {
    // Lines are joined without separators, so line breaks are lost. Returns null if reading fails.
    InputStream inputStream = ctx.getResources().openRawResource(resId);
    InputStreamReader inputreader = new InputStreamReader(inputStream);
    BufferedReader buffreader = new BufferedReader(inputreader);
    StringBuilder text = new StringBuilder();
    try {
      String line;
      while ((line = buffreader.readLine()) != null) {
        text.append(line);
      }
    } catch (IOException e) {
      return null;
    } finally {
      try {
        buffreader.close();
      } catch (IOException ignore) {
      }
    }
    return text.toString();
  }

  public static Drawable convertToGrayscale(BitmapDrawable bitmapDrawable) {
    ColorMatrix cm = new ColorMatrix();
    // Saturation 0 removes color. The second matrix then adds 100 to each RGB channel and halves
    // alpha.
    cm.setSaturation(0); // 0 means grayscale

    ColorMatrix c2 = new ColorMatrix();
    float increaseAmount = 100;
    c2.set(new float[]{
        1, 0, 0, 0, increaseAmount,
        0, 1, 0, 0, increaseAmount,
        0, 0, 1, 0, increaseAmount,
        0, 0, 0, 0.5f, 0});

    cm.postConcat(c2); // apply the change in brightness
    // The filter is set on the passed drawable itself, and the same object is returned.
    bitmapDrawable.setColorFilter(new ColorMatrixColorFilter(cm));

    return bitmapDrawable;
  }

  public static Bitmap getBitmapFromDrawable(Drawable drawable) {

    Bitmap bitmap;

    // A BitmapDrawable returns its own bitmap, not a copy.
    if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }

    // Other drawables are rendered at their intrinsic size. A drawable without an intrinsic size
    // reports -1, and createBitmap rejects that.
    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
        Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    drawable.draw(canvas);

    return bitmap;
  }

  public static BitmapDescriptor getBitmapDescriptorFromDrawable(Drawable drawable) {
    return BitmapDescriptorFactory.fromBitmap(getBitmapFromDrawable(drawable));
  }

  public static CharSequence trim(CharSequence s) {
    // Null or empty input gives an empty string. Whitespace is what Character.isWhitespace
    // accepts.
    if (s == null || s.length() == 0) return "";
    int l = s.length();
    int start = 0;
    int end = l - 1;
    // Determine where to start by looking for whitespace
    while (start < l && Character.isWhitespace(s.charAt(start))) ++start;
    // Determine where to end by looking for whitespace
    while (end > 0 && Character.isWhitespace(s.charAt(end))) --end;
    // If the ending character is before the starting one return ""
    if (end < start) return "";
      // Return the subsequence
    else return s.subSequence(start, end + 1);
  }

  public static LayerDrawable createLayeredDrawable(Drawable[] layers) {
    List<Drawable> drawables = new ArrayList<>();
    // Null layers are dropped, so layer indexes in the result shift past any null entry.
    for (int i = 0; i < layers.length; i++) {
      if (layers[i] != null)
        drawables.add(layers[i]);
    }
    Drawable[] layersToAdd = drawables.toArray(new Drawable[]{});
    return new LayerDrawable(layersToAdd);
  }


  public static long getFirstInstallTime(Context context) {
    long firstInstallTime=0;
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      firstInstallTime = packageInfo.firstInstallTime;
    } catch (PackageManager.NameNotFoundException e) {
    }

    return firstInstallTime;
  }

  public static long getInstallDuration(Context context) {

    long firstInstallTime = getFirstInstallTime(context);
    // Returns 0 when the install time cannot be read.
    if (firstInstallTime == 0) return 0;
    else
      return (new Date()).getTime() - firstInstallTime;
  }


  public static String getTrackName(MainActivity mainActivity, Track track) {

    // Falls back to a generated temporary name only when the track has no name.
    String trackName = track.getName().getValue();
    if (trackName==null) {

      trackName = getTempTrackName(mainActivity, track);

    }
    return trackName;
  }

  public static String getTempTrackName(MainActivity mainActivity, Track track) {

    List<Track> tracks = mainActivity.getManager().getProject().trackSet.getTracks();
    int trkIndex = track.getId();
    for (int i=0; i<tracks.size(); i++) {

      if (tracks.get(i)==track) {
        trkIndex = i;
        break;

      }

    }

    return getStringFromResource(R.string.temp_route_name_prefix, mainActivity)+" "+(trkIndex+1);

  }

}
