/*
 * Feeds waypoint marker symbols into an adapter view as image buttons. Each getView binds a
 * button, loads its drawable on a worker thread, and sets up its listeners: a tap applies the
 * symbol to the waypoint, and a long press opens a popup of color variants. Premium-only symbols
 * are drawn in grayscale while the premium flag is off, and tapping one opens the premium dialog
 * instead. Per-button load tokens make sure a recycled button shows only the drawable from its
 * newest load.
 */
package com.lorriro.sketchatrack.ui.dialogs.waypointedit;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.databinding.WaypointEditSymbolsKeyboardSymbolBinding;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIcon;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class WaypointEditSymbolsKeyboardSymbolAdapter extends ArrayAdapter<WaypointMarkerSymIcon>
{
    private List<WaypointMarkerSymIcon> symbols;
    private WaypointEditSymbolsKeyboardSymbolPopupWindow popupWindow;
    private Waypoint waypoint;
    private boolean isPremium;
    private BaseActivity baseActivity;
    /**
     * Maps each button to the token of its latest load. Weak keys let discarded buttons be
     * collected.
     */
    private final Map<ImageButton, Object> pendingSymbolLoads = new WeakHashMap<>();

    public WaypointEditSymbolsKeyboardSymbolAdapter(Context context, BaseActivity baseActivity, List<WaypointMarkerSymIcon> symbols, Waypoint waypoint)
    {
        super(context, 0, symbols);
        this.symbols = symbols;
        this.waypoint = waypoint;
        this.baseActivity = baseActivity;

        // One popup serves every button and is cleared and refilled on each long press.
        popupWindow = new WaypointEditSymbolsKeyboardSymbolPopupWindow(context, this);
    }

    protected void setPremium(boolean value) {
        this.isPremium = value;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WaypointEditSymbolsKeyboardSymbolBinding binding;
        View view;
        // Inflates a new row only when there is nothing to recycle; otherwise it rebinds the given
        // view.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            binding = WaypointEditSymbolsKeyboardSymbolBinding.inflate(layoutInflater, parent, false);
            view = binding.getRoot();
        } else {
            view = convertView;
            binding = WaypointEditSymbolsKeyboardSymbolBinding.bind(view);
        }

        final WaypointMarkerSymIcon symIcon = symbols.get(position);
        if (symIcon==null) {
           Utils.log(Utils.LOG_TAG_SPECIAL, "!!!!!!!!!!!!!! "+ position);
        }
        // Listeners are set again on every call, because a recycled button may now stand for a
        // different symbol.
        updateSymbolBtn(binding.symbolBtn, symIcon);
        binding.symbolBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Keep the enclosing scroll container from taking over the touch until it ends
                view.getParent().getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                int action = motionEvent.getAction();
                // Masking drops the pointer-index bits so ACTION_UP is matched for any pointer.
                // Returning false lets the click and long-click listeners still fire.
                if ((action&MotionEvent.ACTION_MASK)==MotionEvent.ACTION_UP) {
                    view.getParent().getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Applies the symbol to the waypoint. A null button skips the redraw; the grid tap passes null
     * because its tile already shows that symbol.
     */
    public void onSymIconClicked(WaypointMarkerSymIcon symIcon, ImageButton symbolBtn) {
        waypoint.setAppearanceFromSymIcon(symIcon);
        if (symbolBtn != null) {
            updateSymbolBtn(symbolBtn, symIcon);
        }
    }

    /**
     * Records an analytics event and then shows the premium dialog.
     */
    private void onLockedSymIconClicked() {
        baseActivity.getManager().getFirAnalytics().logEvent("btnSymbolAttempt", baseActivity);
        baseActivity.showPremiumDialog();
    }

    private void updateSymbolBtn(ImageButton symbolBtn, WaypointMarkerSymIcon symIcon) {
        // Every call makes a fresh token and replaces the old one. If a button is reused from
        // symbol A to symbol B and A's load finishes later, the tokens do not match and A's image
        // is dropped.
        final Object loadToken = new Object();
        pendingSymbolLoads.put(symbolBtn, loadToken);
        new Thread("TT.updateSymbolBtn") {
            @Override
            public void run() {
                Drawable d = WaypointMarkerSymIconManager.getInstance().getSymbolWithColorPinDrawable(getContext(), symIcon, true);
                // When no drawable is produced, the button keeps whatever image it had.
                if (d==null) {
                    return;
                }
                // Locked symbols are turned to grayscale on the worker thread; this cast requires
                // the manager to return a BitmapDrawable.
                final Drawable finalDrawable = isLockedSymIcon(symIcon) ? Utils.convertToGrayscale((BitmapDrawable)d) : d;
                // Views and the token map are touched only on the UI thread, so the result is
                // posted to the button.
                symbolBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingSymbolLoads.get(symbolBtn) != loadToken) {
                            return;
                        }
                        symbolBtn.setImageDrawable(finalDrawable);
                    }
                });
            }
        }.start();
        symbolBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLockedSymIcon(symIcon)) {
                    onLockedSymIconClicked();
                    return;
                }
                onSymIconClicked(symIcon, null);
            }
        });
        symbolBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Locked and standalone symbols get no popup, and returning false leaves the long
                // press unconsumed.
                if (isLockedSymIcon(symIcon)) {
                    return false;
                }
                if (symIcon.isStandAlone()) {
                    return false;
                }
                popupWindow.clear();
                popupWindow.setSymbolBtn(symbolBtn);
                // Adds one copy of the symbol per palette color, skipping Transparent. Copies are
                // used so the tapped symbol itself is not recolored.
                Set<String> colors = Colors.getInstance().getColors().keySet();
                for (String color : colors) {
                    if ("Transparent".equals(color)) {
                        continue;
                    }
                    WaypointMarkerSymIcon colorVariant = new WaypointMarkerSymIcon(symIcon);
                    colorVariant.setColor(color);
                    popupWindow.add(colorVariant);
                }
                popupWindow.show(symbolBtn);
                return true;
            }
        });
    }

    /**
     * A symbol is locked when it is premium-only and the adapter's premium flag is off. The flag
     * is false until setPremium is called.
     */
    private boolean isLockedSymIcon(WaypointMarkerSymIcon symIcon) {
        return symIcon.isPremium() && !isPremium;
    }
}
