/*
 * Keeps the marker drawn at the end of a track line, plus an optional dashed ring that spins
 * around it, on whichever map backend the activity uses: Google Maps `Marker` objects or Mapbox
 * `PointAnnotation`s. On Mapbox, icons are built up front as style images keyed by mode, color and
 * active state; on Google Maps, icon bitmaps are drawn whenever the look changes. Six boolean
 * flags are combined with AND to decide whether the marker shows. `updateVisibility` and
 * `updateMarker` apply those flags and the colors, and they start or cancel one shared
 * `ValueAnimator` that rotates the ring. On Mapbox, changes reach the map only when
 * `updateSymbols` pushes them through the track line manager's two annotation managers.
 */
package com.lorriro.sketchatrack.manager.mapoverlays.trackline;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mapbox.geojson.Point;
import com.mapbox.maps.Style;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.utils.Utils;

public class TrackLineEndMarker {

    /**
     * Drawable decoded by `generateMarkerIcon` for the Google Maps icon; only `setMode` assigns
     * it, and only for DRAW.
     */
    private int currentResource;
    private int currentColor;
    private MainManager.Mode lastMode;
    /**
     * What the Mapbox icon currently shows; `updateMarker` compares against these to decide
     * whether to redraw, and `onMapStyleChanged` resets them to force a redraw.
     */
    private int lastFrontColor;
    private int lastBackColor;
    private MainManager.Mode currentMode;
    private Marker marker;
    private Marker activeIndicatorMarker;
    private MainActivity activity;
    /**
     * Each of the flags below is one condition for visibility; `updateVisibility` shows the marker
     * only when all of them are true.
     */
    private boolean active = false;
    private boolean modeVisibility = false;
    private boolean interactionVisibility = true;
    private boolean pointsVisibility = false;
    private boolean visibleVisibility = false;
    private boolean lockedVisibility = false;
    private boolean recordingActiveVisibility = false;
    /**
     * Stays 0 here, so the border stroke is never drawn and the icon is exactly the circle's size.
     */
    private int BORDER_WIDTH = 0;
    private final double ICON_OPACITY = 0.8;
    private PointAnnotation mapboxMarker;
    private PointAnnotation mapxboxActiveIndicatorMarker;
    /**
     * Point instance last applied to the Mapbox icon; `updateMarker` compares it by reference, so
     * any new `Point` object counts as a change.
     */
    private Point lastPoint;
    private ValueAnimator activeIndicatorAnimator;


    /**
     * Exactly one backend is set up: if the manager has a Google map, both markers are added
     * hidden at 0,0 and centered on their position; otherwise the activity must be a
     * `MainActivityMapbox`, because its style images must exist before the annotations reference
     * them. The animator must exist before `setMode`, since `updateMarker` may cancel it.
     */
    public TrackLineEndMarker(MainActivity activity) {
        this.activity = activity;
        if (activity.getManager().getGoogleMap() != null) {
            marker = activity.getManager().getGoogleMap().addMarker(new MarkerOptions().position(new LatLng(0, 0)).visible(false).anchor(.5f, .5f));
            activeIndicatorMarker = activity.getManager().getGoogleMap().addMarker(new MarkerOptions().position(new LatLng(0, 0)).visible(false).anchor(.5f, .5f));
        } else {
            MainActivityMapbox mainActivityMapbox = (MainActivityMapbox) activity;
            mainActivityMapbox.getStyle();

            loadImages(mainActivityMapbox.getStyle());
            createAnnotations();
        }
        setupActiveMarkerAnimator();
        setMode(activity.getManager().getActiveMode().getValue());
    }

    /**
     * Re-applies the flags so the ring animation restarts if it should be showing after `onPause`
     * cancelled it.
     */
    public void onResume() {
        if (activeIndicatorAnimator != null) {
            updateVisibility(false, "onResume");
        }
    }

    public void onPause() {
        if (activeIndicatorAnimator != null)
            activeIndicatorAnimator.cancel();
    }

    /**
     * Both annotations start at 0,0; the main one gets its icon image later in `updateMarker`,
     * while the ring uses the single shared SDF indicator image, which is tinted per color
     * instead.
     */
    private void createAnnotations() {
        mapboxMarker = activity.getManager().getTrackLineManager().getPointManager().create(new PointAnnotationOptions()
                .withPoint(Point.fromLngLat(0, 0)).withSymbolSortKey(2.0).withIconOpacity(1d));
        mapxboxActiveIndicatorMarker = activity.getManager().getTrackLineManager().getActivePointManager().create(new PointAnnotationOptions()
                .withPoint(Point.fromLngLat(0, 0)).withIconImage("edit_marker_active_indicator").withSymbolSortKey(3.0));
    }

    /**
     * A new style holds none of the earlier images or annotations, so both are rebuilt. Setting
     * `lastMode` to null guarantees that the next `updateMarker` sees a change and sets the icon
     * image again.
     */
    public void onMapStyleChanged(Style style) {
        loadImages(style);
        createAnnotations();
        activeIndicatorAnimator.cancel();
        setupActiveMarkerAnimator();
        updateVisibility(false, "onMapStyleChanged");
        lastFrontColor = 0;
        lastBackColor = 0;
        lastMode = null;
    }

    /**
     * Must match the ids that `loadImages` registered. For example, mode DRAW with opaque red
     * (0xFFFF0000, which is -65536 as an int) while active gives "edit_marker_" + the mode's
     * string form + "_-65536_active".
     */
    private String getMarkerImageId(MainManager.Mode mode, int color, boolean active) {
        return "edit_marker_" + mode + "_" + color + (active ? "_active" : "");
    }

    /**
     * Draws a filled background circle tinted `colorBack` and overlays the mode drawable tinted
     * `colorFront` at alpha 204 (255 × 0.8). Both layers are flattened into a bitmap the size of
     * the background.
     */
    private BitmapDrawable getCombinedMarkerImage(@DrawableRes int modeDrawableId, @ColorInt int colorFront, @ColorInt int colorBack) {

        BitmapDrawable bgDrawable = new BitmapDrawable(activity.getResources(), generateMarkerBg());
        // The drawable is mutated so that tint and alpha apply only to this copy and not to other
        // users of the same resource.
        Drawable modeDrawable = Utils.getDrawableFromResource(modeDrawableId, activity).mutate();
        bgDrawable.setTint(colorBack);
        modeDrawable.setTint(colorFront);
        modeDrawable.setAlpha((int) (255 * 0.8d));

        LayerDrawable finalMarkerDrawable = Utils.createLayeredDrawable(new Drawable[]{bgDrawable, modeDrawable});

        Bitmap finalMarkerBitmap = Bitmap.createBitmap(bgDrawable.getIntrinsicWidth(), bgDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas finalMarkerCanvas = new Canvas(finalMarkerBitmap);
        finalMarkerDrawable.setBounds(0, 0, finalMarkerCanvas.getWidth(), finalMarkerCanvas.getHeight());
        finalMarkerDrawable.draw(finalMarkerCanvas);

        return new BitmapDrawable(activity.getResources(), finalMarkerBitmap);
    }

    /**
     * Registers two images for every palette color. The inactive image uses the color as
     * background and its contrast color as foreground; the active image swaps them. The existence
     * checks make repeated calls on the same style add nothing. The indicator image is added with
     * the SDF flag set, so its white ring can be recolored per annotation.
     */
    private void loadImages(Style style) {
        for (int color : Colors.getInstance().getColors().values()) {
            String id = getMarkerImageId(MainManager.Mode.DRAW, color, false);
            if (style.getStyleImage(id) == null)
                style.addImage(id, Utils.getBitmapFromDrawable(getCombinedMarkerImage(R.drawable.edit_marker_draw_sdf, Colors.getInstance().getContrastColorFor(color), color)));

            id = getMarkerImageId(MainManager.Mode.DRAW, color, true);
            if (style.getStyleImage(id) == null)
                style.addImage(id, Utils.getBitmapFromDrawable(getCombinedMarkerImage(R.drawable.edit_marker_draw_sdf, color, Colors.getInstance().getContrastColorFor(color))));
        }

        if (style.getStyleImage("edit_marker_active_indicator") == null)
            style.addImage("edit_marker_active_indicator", generateActiveIndicatorMakerImage(), true);
    }

    /**
     * Rotates the ring one full turn every 3 seconds, at constant speed, without end. Each frame
     * is posted to the UI thread. On Mapbox, each frame also pushes the annotation to the active
     * point manager, because the rotation is not seen until that update.
     */
    private void setupActiveMarkerAnimator() {
        activeIndicatorAnimator = ValueAnimator.ofFloat(0.0f, 360.0f);
        activeIndicatorAnimator.setRepeatCount(ValueAnimator.INFINITE);
        activeIndicatorAnimator.setInterpolator(new LinearInterpolator());
        activeIndicatorAnimator.setDuration(3000L);
        activeIndicatorAnimator.setStartDelay(50);
        activeIndicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activeIndicatorMarker != null)
                            activeIndicatorMarker.setRotation((Float) animation.getAnimatedValue());
                        else {
                            mapxboxActiveIndicatorMarker.setIconRotate((double) (Float) animation.getAnimatedValue());
                            activity.getManager().getTrackLineManager().getActivePointManager().update(TrackLineEndMarker.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the markers of whichever backend is in use and stops the animator. Update listeners
     * are dropped so no further frames try to rotate the removed ring.
     */
    public void dispose() {
        if (marker != null) {
            marker.remove();
            activeIndicatorMarker.remove();
        } else {
            activity.getManager().getTrackLineManager().getPointManager().delete(mapboxMarker);
            activity.getManager().getTrackLineManager().getActivePointManager().delete(mapxboxActiveIndicatorMarker);
        }
        activeIndicatorAnimator.removeAllUpdateListeners();
        activeIndicatorAnimator.cancel();
        activeIndicatorAnimator.removeAllUpdateListeners();
    }

    /**
     * Only DRAW makes the marker showable; any other mode leaves `modeVisibility` false, so
     * `updateMarker` returns false without drawing. Returns whether the icon was redrawn.
     */
    public boolean setMode(MainManager.Mode mode) {
        setModeVisibility(false);
        switch (mode) {
            case DRAW:
                currentResource = R.drawable.edit_marker_draw;
                currentMode = mode;
                setModeVisibility(true);
                break;
        }
        return updateMarker(false);
    }

    /**
     * Google Maps only, because `marker` stays null on the Mapbox backend.
     */
    public void setPosition(LatLng position) {
        marker.setPosition(position);
        activeIndicatorMarker.setPosition(position);
    }

    /**
     * Only moves the annotations locally; the map sees the move when `updateMarker` notices the
     * new `Point` and calls `updateSymbols`.
     */
    public void setPositionMapbox(Point position) {
        mapboxMarker.setPoint(position);
        mapxboxActiveIndicatorMarker.setPoint(position);
    }

    public void setColor(int color) {
        this.currentColor = color;
        updateMarker(true);
    }

    public void show() {
        interactionVisibility = true;
        updateVisibility(false, "show");
    }

    public void hide() {
        interactionVisibility = false;
        updateVisibility(false, "hide");
    }

    private void setModeVisibility(boolean visibility) {
        this.modeVisibility = visibility;
        updateVisibility(false, "setModeVisibility");
    }

    /**
     * The update is forced so the annotations are pushed even if the result of the AND stays the
     * same, but only while `interactionVisibility` allows the marker to show at all.
     */
    public void setPointsVisibility(boolean visibility) {
        this.pointsVisibility = visibility;
        if (this.interactionVisibility) {
            updateVisibility(true, true, "setPointsVisibility");
        }
    }

    public void setVisibleVisibility(boolean visibility) {
        this.visibleVisibility = visibility;
        updateVisibility(true, "setVisibleVisibility");
    }

    public void setLockedVisibility(boolean visibility) {
        this.lockedVisibility = visibility;
        updateVisibility(true, "setLockedVisibility");
    }

    public void setRecordingActiveVisibility(boolean visibility) {
        this.recordingActiveVisibility = visibility;
        updateVisibility(true, "setRecordingActiveVisibility");
    }

    public void updateVisibility(boolean needsUpdate, String debug) {
        updateVisibility(needsUpdate, false, debug);
    }

    /**
     * `mode` is the full AND of all six flags. `interaction` leaves out the mode and interaction
     * flags; on Mapbox, when it is true but `mode` is false, both icons are kept opaque. On
     * Mapbox, opacity stands in for visibility, and `oldOpacity` records whether the main icon was
     * fully opaque before this call. Symbols are pushed only if the caller asked for it and the
     * visibility changed, or if the update is forced.
     */
    public void updateVisibility(boolean needsUpdate, boolean forceUpdate, String debug) {
        boolean mode = modeVisibility && interactionVisibility && pointsVisibility && visibleVisibility
                && lockedVisibility && recordingActiveVisibility;
        boolean interaction = pointsVisibility && visibleVisibility
                && lockedVisibility && recordingActiveVisibility;
        if (marker != null) {
            marker.isVisible();
            marker.setVisible(mode);
            // The ring shows only when the marker shows and is active; the animator runs exactly
            // while the ring is visible.
            activeIndicatorMarker.setVisible(mode && active);
            if (!activeIndicatorMarker.isVisible()) {
                activeIndicatorAnimator.cancel();
            } else {
                if (!activeIndicatorAnimator.isStarted())
                    activeIndicatorAnimator.start();
            }
        } else {
            boolean oldOpacity = mapboxMarker.getIconOpacity() == 1f;
            if (mode) {
                mapboxMarker.setIconOpacity(1.0);
                if (active) {
                    mapxboxActiveIndicatorMarker.setIconOpacity(1.0);
                    if (!activeIndicatorAnimator.isStarted()) {
                        activeIndicatorAnimator.start();
                    }
                } else {
                    mapxboxActiveIndicatorMarker.setIconOpacity(0.0);
                }
            } else {
                if (!interaction) {
                    mapboxMarker.setIconOpacity(0.0);
                    mapxboxActiveIndicatorMarker.setIconOpacity(0.0);
                } else {
                    mapboxMarker.setIconOpacity(1.0);
                    mapxboxActiveIndicatorMarker.setIconOpacity(1.0);
                }
                // With the marker not fully shown, the ring never spins, even when it is opaque.
                activeIndicatorAnimator.cancel();
            }

            if ((needsUpdate && mode != oldOpacity) || forceUpdate) {
                updateSymbols();
            }
        }
    }

    /**
     * Skipped during a bulk symbol update or an import; the changes remain on the annotation
     * objects until something pushes them later.
     */
    private void updateSymbols() {
        if (!isBulkSymbolUpdate()) {
            activity.getManager().getTrackLineManager().getPointManager().update(this);
            activity.getManager().getTrackLineManager().getActivePointManager().update(this);
        }
    }

    private boolean isBulkSymbolUpdate() {
        return activity.getManager().getTrackLineManager().isBulkSymbolUpdate() || activity.getManager().isImporting();
    }

    /**
     * Requires the Google Maps backend, since it reads `marker`.
     */
    public boolean isVisible() {
        return marker.isVisible();
    }

    /**
     * Visibility is applied before the redraw, and `force` is set because active and inactive use
     * different images and swapped colors.
     */
    public void setActive(boolean active) {
        this.active = active;
        updateVisibility(false, "setActive");
        updateMarker(true);
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * Picks the colors: inactive uses the track color as background with its contrast color in
     * front, and active swaps the two. The redraw is forced when the mode, either color or the
     * `Point` instance differs from what was last applied. On Google Maps, it draws both bitmaps
     * directly. On Mapbox, it switches to the preloaded image for the current mode and color, and
     * recolors the SDF ring only when the front color changed. Returns whether it redrew.
     */
    private boolean updateMarker(boolean force) {
        if (!modeVisibility) {
            return false;
        }

        int colorBack = currentColor;
        int colorFront = Colors.getInstance().getContrastColorFor(currentColor);

        if (active) {
            colorBack = Colors.getInstance().getContrastColorFor(currentColor);
            colorFront = currentColor;
            updateVisibility(false, "updateMarker");
        } else {
            // Inactive markers never spin, whatever the visibility flags say.
            activeIndicatorAnimator.cancel();
        }

        if (lastMode != currentMode || lastFrontColor != colorFront || lastBackColor != colorBack || lastPoint != mapboxMarker.getPoint()) {
            force = true;
        }

        if (marker != null) {
            if (force) {
                Bitmap newBitmap = generateMarkerIcon(colorFront, colorBack);
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(newBitmap));
                // The ring is sized from the new icon's width, so it surrounds the circle.
                activeIndicatorMarker.setIcon(BitmapDescriptorFactory.fromBitmap(generateActiveIndicatorMakerIcon(colorFront, newBitmap.getWidth(), newBitmap.getConfig())));
            }
        } else {
            if (force) {
                String generatedImageId = getMarkerImageId(currentMode, currentColor, active);

                mapboxMarker.setIconImage(generatedImageId);
                if (lastFrontColor != colorFront)
                    mapxboxActiveIndicatorMarker.setIconColorInt(colorFront);

                lastFrontColor = colorFront;
                lastBackColor = colorBack;
                lastMode = currentMode;
                lastPoint = mapboxMarker.getPoint();

                updateSymbols();
            }
        }

        return force;
    }

    /**
     * Radius is half the drawable's width, rounded down, so a 49-px-wide drawable gives radius 24
     * and a 48-px canvas. The SRC_IN color filter recolors every opaque pixel of the drawable to
     * `colorFront` while keeping its alpha, so the glyph's shape is drawn in the front color on
     * top of the `colorBack` disc.
     */
    private Bitmap generateMarkerIcon(int colorFront, int colorBack) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap markerBitmap = BitmapFactory.decodeResource(activity.getResources(), currentResource, options);
        int radius = markerBitmap.getWidth() / 2;
        int size = radius * 2;


        Bitmap bitmap = Bitmap.createBitmap(size + BORDER_WIDTH, size + BORDER_WIDTH, markerBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(colorBack);

        canvas.drawCircle((float) (radius + BORDER_WIDTH / 2), (float) (radius + BORDER_WIDTH / 2), (float) radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorFront);
        paint.setStrokeWidth(BORDER_WIDTH);
        if (BORDER_WIDTH > 0)
            canvas.drawCircle((float) (radius + BORDER_WIDTH / 2), (float) (radius + BORDER_WIDTH / 2), (float) radius, paint);

        paint.setColorFilter(new PorterDuffColorFilter(colorFront, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(markerBitmap, BORDER_WIDTH / 2, BORDER_WIDTH / 2, paint);

        return bitmap;
    }

    /**
     * Same circle geometry as `generateMarkerIcon`, but with no glyph. Blue is only a placeholder,
     * because `getCombinedMarkerImage` tints the result.
     */
    private Bitmap generateMarkerBg() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap markerBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.edit_marker_draw, options);
        int radius = markerBitmap.getWidth() / 2;
        int size = radius * 2;


        Bitmap bitmap = Bitmap.createBitmap(size + BORDER_WIDTH, size + BORDER_WIDTH, markerBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(Color.BLUE);

        canvas.drawCircle((float) (radius + BORDER_WIDTH / 2), (float) (radius + BORDER_WIDTH / 2), (float) radius, paint);

        return bitmap;
    }

    /**
     * The canvas grows by the stroke width so that the 2 dp stroke, which is centered on the
     * circle's edge, is not clipped. With radius 24, the circumference is about 150.8 px, so
     * dashes and gaps are 18 px each. The ring is white so that the SDF tint in `updateMarker`
     * sets its final color.
     */
    private Bitmap generateActiveIndicatorMakerImage() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        int strokeSize = (int) Utils.getPixelFromDensityPixel(activity, 2);
        Bitmap markerBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.edit_marker_draw, options);
        int radius = markerBitmap.getWidth() / 2;
        int size = radius * 2;

        Bitmap bitmap = Bitmap.createBitmap(size + strokeSize, size + strokeSize, markerBitmap.getConfig());

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(strokeSize);
        // dashes and gaps of an eighth of the circumference each
        int stepSize = (int) ((float) (radius * 2.0 * Math.PI) * .125f);
        paint.setPathEffect(new DashPathEffect(new float[]{stepSize, stepSize}, 0));

        canvas.drawCircle((float) (radius + strokeSize / 2), (float) (radius + strokeSize / 2), (float) radius, paint);

        return bitmap;
    }

    /**
     * Google Maps version of the ring, drawn directly in `colorFront` because no SDF tint is
     * available; its radius comes from the marker icon's width rather than from the drawable.
     */
    private Bitmap generateActiveIndicatorMakerIcon(int colorFront, int sizeMarkerIcon, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        int strokeSize = (int) Utils.getPixelFromDensityPixel(activity, 2);
        int radius = sizeMarkerIcon / 2;
        int size = radius * 2;

        Bitmap bitmap = Bitmap.createBitmap(size + strokeSize, size + strokeSize, config);

        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(colorFront);
        paint.setStrokeWidth(strokeSize);
        // dashes and gaps of an eighth of the circumference each
        int stepSize = (int) ((float) (radius * 2.0 * Math.PI) * .125f);
        paint.setPathEffect(new DashPathEffect(new float[]{stepSize, stepSize}, 0));

        canvas.drawCircle((float) (radius + strokeSize / 2), (float) (radius + strokeSize / 2), (float) radius, paint);

        return bitmap;
    }

    public PointAnnotation getMapboxMarker() {
        return mapboxMarker;
    }

    /**
     * Lets the track line manager swap in the annotation object for one component, for example
     * after recreating it.
     */
    public void setMapboxMarker(PointAnnotation symbol, TrackLineManager.MarkerComponent component) {
        switch (component) {
            case MAIN:
                mapboxMarker = symbol;
                break;
            case ACTIVE_INDICATOR:
                mapxboxActiveIndicatorMarker = symbol;
                break;
        }
    }

    /**
     * Java requires a return after the switch; for the two listed components the switch has
     * already returned.
     */
    public PointAnnotation getMapboxMarker(TrackLineManager.MarkerComponent component) {
        switch (component) {
            case MAIN:
                return mapboxMarker;
            case ACTIVE_INDICATOR:
                return mapxboxActiveIndicatorMarker;
        }

        return mapboxMarker;
    }

    public PointAnnotation getMapxboxActiveIndicatorMarker() {
        return mapxboxActiveIndicatorMarker;
    }
}
