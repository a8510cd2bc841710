/*
 * Binds waypoints to rows showing a pin icon and a name, with buttons to fly to the waypoint,
 * toggle visibility, edit and delete. Like the track list, the first row bound after setData
 * measures every name once and stores a minimum width that later rows reuse. Each holder observes
 * visibility and appearance with the activity as lifecycle owner, and removes those observers
 * before it is rebound. Pin icons are built on a background thread and handed to the view only if
 * the holder is still bound to the same waypoint.
 */
package com.lorriro.sketchatrack.ui.adapter;

import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.util.List;

public class LayersWaypointsAdapter extends RecyclerView.Adapter<LayersWaypointsAdapter.LayersViewHolder> {

    public static class LayersViewHolder extends RecyclerView.ViewHolder {

        private MainActivity activity;
        private LayersWaypointsAdapter adapter;

        private ImageView pinImageView;
        private TextView nameTextView;
        private Button btnCenterCamera;
        private Button btnVisible;
        private Button btnInvisible;
        private Button btnEdit;
        private Button btnDelete;
        /**
         * The observers stay null until the first setWaypoint(); cleanup() only runs once a
         * waypoint is set, so they are non-null when removed.
         */
        private Observer<Boolean> visibilityObserver = null;
        private Observer<Pair<String, String>> appearanceObserver = null;
        private Waypoint waypoint;
        private boolean enabled = true;


        public LayersViewHolder(@NonNull View v, MainActivity activity, LayersWaypointsAdapter adapter) {
            super(v);
            this.activity = activity;
            this.adapter = adapter;
            pinImageView = (ImageView) v.findViewById(R.id.pinImageView);
            nameTextView = (TextView) v.findViewById(R.id.nameTextView);
            btnCenterCamera = (Button) v.findViewById(R.id.action_btn_layer_center);
            btnVisible = (Button) v.findViewById(R.id.action_btn_layer_visible);
            btnInvisible = (Button) v.findViewById(R.id.action_btn_layer_invisible);
            btnEdit =  (Button) v.findViewById(R.id.action_btn_layer_edit);
            btnDelete = (Button) v.findViewById(R.id.action_btn_layer_delete);


            // One observer watches both wait flags while the row's view is attached to the window.
            // The edit button is not touched here. Both flags set the same buttons, and the latest
            // value wins.
            final Observer<Boolean> waitObserver = new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    boolean enabled = !aBoolean.booleanValue();
                    Utils.log(Utils.LOG_TAG, "layersAdapter, enabled: " + enabled);

                    btnCenterCamera.setEnabled(enabled);
                    btnVisible.setEnabled(enabled);
                    btnInvisible.setEnabled(enabled);
                    btnDelete.setEnabled(enabled);
                }
            };
            activity.getUIController().getMainUIViewModel().observeWaitWhileAttached(v, activity, waitObserver);
        }

        /**
         * Called on every bind. A recycled holder first drops the previous waypoint's observers,
         * so the old waypoint stops updating this row.
         */
        public void setWaypoint(final Waypoint waypoint) {
            if (this.waypoint != null) {
                cleanup();
            }
            this.waypoint = waypoint;

            // -1 means the current list has not been measured. Only the first bind after setData
            // pays for measuring every name.
            if (adapter.maxLengthTextWidth == -1) {
                computeMaxLengthTextWidth();
            }
            nameTextView.setMinWidth(adapter.maxLengthTextWidth);
            // The name is read once here, not observed, so a renamed waypoint shows its new name
            // only after the next bind.
            nameTextView.setText(waypoint.getName());

            // The edit button shows only while the toolbar is visible. The cast unboxes the
            // LiveData value, so that LiveData must already hold a value.
            boolean editable = (boolean) activity.getUIController().getMainUIViewModel().isToolbarVisible().getValue();
            if (editable) {
                btnEdit.setVisibility(View.VISIBLE);
            } else {
                btnEdit.setVisibility(View.GONE);
            }

            // Each appearance change starts its own thread and passes the pair's first and second
            // values, as they stand, to build the pin drawable.
            appearanceObserver = new Observer<Pair<String, String>>() {
                @Override
                public void onChanged(Pair<String, String> appearance) {
                    // load icons in background
                    Thread t = new Thread("TT.layersWaypointLoadIcon") {
                        @Override
                        public void run() {
                            final Drawable drawable = WaypointMarkerSymIconManager.getInstance().getSymbolWithColorPinDrawable(activity, appearance.first, appearance.second);
                            // A null drawable leaves the image view unchanged.
                            if (drawable != null) {
                                // post() runs the update on the view's UI thread, since views may
                                // only be changed there.
                                pinImageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The holder may have been rebound while the thread ran.
                                        // Comparing with the captured waypoint drops an icon meant
                                        // for an earlier binding.
                                        if (LayersViewHolder.this.waypoint == waypoint) {
                                            pinImageView.setImageDrawable(drawable);
                                        }
                                    }
                                });
                            }
                        }
                    };
                    t.start();
                }
            };
            visibilityObserver = new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if (aBoolean.booleanValue()) {
                        btnVisible.setVisibility(View.VISIBLE);
                        btnInvisible.setVisibility(View.GONE);
                    } else {
                        btnVisible.setVisibility(View.GONE);
                        btnInvisible.setVisibility(View.VISIBLE);
                    }
                }
            };
            waypoint.isVisible().observe(activity, visibilityObserver);
            // If the appearance LiveData already holds a value and the activity is active, this
            // delivers it at once and starts the first icon load.
            waypoint.getAppearance().observe(activity, appearanceObserver);

            btnCenterCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.getManager().flyToLocation(waypoint.getPosition());
                }
            });
            btnVisible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Visibility toggles change the waypoint first and then mark the project
                    // modified.
                    waypoint.setVisible(false);
                    activity.getManager().getProject().onModified();
                }
            });
            btnInvisible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    waypoint.setVisible(true);
                    activity.getManager().getProject().onModified();
                }
            });
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.getManager().getWaypointsManager().showEditDialog(waypoint, false);
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.getManager().deleteWaypoint(waypoint, adapter);
                }
            });
        }

        private void cleanup() {
            waypoint.isVisible().removeObserver(visibilityObserver);
            waypoint.getAppearance().removeObserver(appearanceObserver);
        }


        /**
         * Only names are measured, and unlike the track list the result has no screen-width cap.
         */
        private void computeMaxLengthTextWidth() {
            // reset min width for measurement
            nameTextView.setMinWidth(0);

            // loop through all layers to find the one with the longest name / length
            for (int i = 0; i < adapter.data.size(); i++) {
                nameTextView.setText(adapter.data.get(i).getName());
                nameTextView.measure(0, 0);

                // Running maximum across all waypoints: names measuring 120 and then 300 take the
                // width from -1 to 120 to 300.
                adapter.maxLengthTextWidth = Math.max(adapter.maxLengthTextWidth, nameTextView.getMeasuredWidth());
            }
        }
    }


    private MainActivity activity;
    /**
     * Null until setData; getItemCount reports zero meanwhile, so no bind reads it before then.
     */
    private List<Waypoint> data;
    /**
     * Shared by all holders; reset to -1 whenever a new list arrives.
     */
    private int maxLengthTextWidth = -1;


    public LayersWaypointsAdapter(MainActivity activity) {
        this.activity = activity;
    }


    @NonNull
    @Override
    public LayersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the layout resource id itself, so it is inflated directly.
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new LayersViewHolder(v, activity, this);
    }

    @Override
    public void onBindViewHolder(@NonNull LayersViewHolder holder, int position) {
        holder.setWaypoint(data.get(position));
    }

    @Override
    public int getItemCount() {
        if (data == null) {
            return 0;
        } else {
            return data.size();
        }
    }

    /**
     * Stores the given list reference and clears the cached width so the next bind remeasures.
     * waypoints must be non-null, since its size is logged.
     */
    public void setData(List<Waypoint> waypoints) {
        data = waypoints;
        maxLengthTextWidth = -1;
        Utils.log(Utils.LOG_TAG, "got new waypoints list: " + waypoints.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, whose id also serves as the view type.
        return R.layout.layer_list_item_waypoint;
    }

}
