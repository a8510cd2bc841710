/*
 * Shows a floating grid of waypoint symbol icons centred above an anchor view and reports the
 * tapped icon to a listener. Callers fill the icon list with clear and add, may set the button
 * that is passed back with each pick, and then call show. The RecyclerView and its adapter are
 * built on the first show and reused after that. The adapter reads the outer icon list directly,
 * so edits made while the grid exists only appear through the notify calls in clear and add.
 * Tapping an icon calls the listener and then dismisses the popup.
 */
package com.lorriro.sketchatrack.ui.dialogs.waypointedit;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.databinding.WaypointEditSymbolsKeyboardSymbolBinding;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIcon;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class WaypointEditSymbolsKeyboardSymbolPopupWindow extends PopupWindow {

    private static final int DEFAULT_ELEVATION_DP = 16;

    private Context context;
    /**
     * Receives onSymIconClicked for the icon tapped in the grid.
     */
    private WaypointEditSymbolsKeyboardSymbolAdapter listener;
    /**
     * Backing list shared with SymIconAdapter; it alone supplies the item count and the icon bound
     * at each position.
     */
    private List<WaypointMarkerSymIcon> symIcons;
    /**
     * Handed back unchanged to the listener with each pick; it stays null until setSymbolBtn is
     * called.
     */
    private ImageButton symbolBtn;
    /**
     * Null until the first show builds the content view, which is why clear and add check it
     * before notifying.
     */
    private SymIconAdapter adapter;

    private View contentView;


    public WaypointEditSymbolsKeyboardSymbolPopupWindow(Context context, WaypointEditSymbolsKeyboardSymbolAdapter listener) {
        super(context);

        init(context, listener);
    }

    private void init(Context context, WaypointEditSymbolsKeyboardSymbolAdapter listener) {
        this.context = context;
        this.listener = listener;

        symIcons = new ArrayList<>();

        setBackgroundDrawable(new ColorDrawable(Utils.getColorFromResource(R.color.symbolsKeyboardPopupBackground, context)));

        // Elevation is given in dp and converted to pixels for the current screen density.
        setElevation(Utils.getPixelFromDensityPixel(context, DEFAULT_ELEVATION_DP));
    }

    public void clear() {
        symIcons.clear();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setSymbolBtn(ImageButton symbolBtn) {
        this.symbolBtn = symbolBtn;
    }

    public void add(WaypointMarkerSymIcon symIcon) {
        symIcons.add(symIcon);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void show(View anchorView) {
        int[] anchorLocation = new int[2];
        anchorView.getLocationOnScreen(anchorLocation);

        setCustomContentView();

        // Measures the content so its size is known before placing it, since the popup has not
        // been laid out yet.
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Centres the popup horizontally over the anchor: with content 300 px wide and an anchor
        // 100 px wide the offset is 100, so the popup starts 100 px left of the anchor. The y
        // value subtracts the measured height so the popup's bottom edge sits at the anchor's top.
        int middleAlignmentOffset = (contentView.getMeasuredWidth() - anchorView.getWidth()) / 2;
        super.showAtLocation(anchorView, Gravity.NO_GRAVITY, anchorLocation[0] - middleAlignmentOffset, anchorLocation[1] - contentView.getMeasuredHeight());
    }

    private void setCustomContentView() {
        createContentViewIfNeeded();

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Being focusable and outside-touchable lets a tap outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
    }


    private void createContentViewIfNeeded() {
        if (contentView != null) {
            return;
        }

        // create the popup content once
        RecyclerView recyclerView = new RecyclerView(context);
        // Five icons per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 5));
        adapter = new SymIconAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.setBackgroundColor(Utils.getColorFromResource(R.color.symbolsKeyboardPopupBackground, context));

        // Bottom padding of 5 dp, converted to pixels, leaves a strip of background colour under
        // the last row.
        int bottomBarHeight = (int) Utils.getPixelFromDensityPixel(context, 5);
        recyclerView.setPadding(0, 0, 0, bottomBarHeight);

        contentView = recyclerView;
    }


    class SymIconAdapter extends RecyclerView.Adapter<SymIconAdapter.ViewHolder> {

        private LayoutInflater inflater;

        SymIconAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            WaypointEditSymbolsKeyboardSymbolBinding binding = WaypointEditSymbolsKeyboardSymbolBinding.inflate(inflater, parent, false);
            return new ViewHolder(binding);
        }

        @Override
        public void onBindViewHolder(@NonNull SymIconAdapter.ViewHolder holder, int position) {
            // Reads the outer list at bind time, so the icon shown is whatever sits at this
            // position now.
            WaypointMarkerSymIcon symIcon = symIcons.get(position);

            Drawable drawable = WaypointMarkerSymIconManager.getInstance().getSymbolWithColorPinDrawable(context, symIcon);

            holder.binding.symbolBtn.setImageDrawable(drawable);
            holder.binding.symbolBtn.setBackgroundColor(Utils.getColorFromResource(R.color.gold, context));
            holder.binding.symbolBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before dismiss and gets the icon captured for this bind
                    // plus whatever symbolBtn holds at click time.
                    listener.onSymIconClicked(symIcon, symbolBtn);
                    dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return symIcons.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            WaypointEditSymbolsKeyboardSymbolBinding binding;

            ViewHolder(WaypointEditSymbolsKeyboardSymbolBinding binding) {
                super(binding.getRoot());
                this.binding = binding;
            }
        }
    }
}
