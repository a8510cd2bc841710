/*
 * Binds a list of tracks to rows showing each track's name and length text, with buttons to center
 * the map, toggle visibility and lock, reverse and delete. The adapter holds the list and one
 * minimum width for the length text, shared by every row. The first row bound after setData
 * measures every track once and stores that width, and later rows reuse it. Each holder observes
 * the track's name, visibility, lock and recording flags with the activity as lifecycle owner, and
 * removes those observers before it is rebound to another track. A separate wait observer,
 * registered once per holder, disables the controls while a wait flag is true.
 */
package com.lorriro.sketchatrack.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

public class LayersRoutesAdapter extends RecyclerView.Adapter<LayersRoutesAdapter.LayersViewHolder> {

    /**
     * Keeps the bound track and the observers registered on it, so cleanup() removes exactly those
     * before the next bind.
     */
    public static class LayersViewHolder extends RecyclerView.ViewHolder {

        private MainActivity activity;
        private LayersRoutesAdapter adapter;

        private View view;
        private View lengthAndNameContainer;
        private TextView routeNameTextView;
        private TextView lengthTextView;
        private ImageView routeNameEditHint;
        private Button btnCenterCamera;
        private Button btnVisible;
        private Button btnInvisible;
        private Button btnLocked;
        private Button btnUnlocked;
        private Button btnReverse;
        private Button btnDelete;
        /**
         * The observers stay null until the first setTrack(); cleanup() only runs once a track is
         * set, so they are non-null when removed.
         */
        private Observer<Boolean> visibilityObserver = null;
        private Observer<Boolean> lockedObserver = null;
        private Observer<Boolean> recordingActiveObserver = null;
        private Observer<String> nameObserver = null;
        private Track track;
        private boolean enabled = true;


        public LayersViewHolder(@NonNull View v, MainActivity activity, LayersRoutesAdapter adapter) {
            super(v);
            view = v;
            this.activity = activity;
            this.adapter = adapter;
            lengthAndNameContainer = v.findViewById(R.id.lengthAndNameContainer);
            routeNameTextView = (TextView) v.findViewById(R.id.routeNameTextView);
            routeNameEditHint = (ImageView) v.findViewById(R.id.routeNameEditHint);
            lengthTextView = (TextView) v.findViewById(R.id.lengthTextView);
            btnCenterCamera = (Button) v.findViewById(R.id.action_btn_layer_center);
            btnVisible = (Button) v.findViewById(R.id.action_btn_layer_visible);
            btnInvisible = (Button) v.findViewById(R.id.action_btn_layer_invisible);
            btnLocked = (Button) v.findViewById(R.id.action_btn_layer_locked);
            btnUnlocked = (Button) v.findViewById(R.id.action_btn_layer_unlocked);
            btnReverse = (Button) v.findViewById(R.id.action_btn_layer_reverse);
            btnDelete = (Button) v.findViewById(R.id.action_btn_layer_delete);


            // One observer watches both wait flags while the row's view is attached to the window.
            // Both flags drive the same controls, and whichever value arrives last decides their
            // state.
            final Observer<Boolean> waitObserver = new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    // A true wait value disables the controls. Reverse and delete also stay off
                    // while the bound track is recording, so a wait that ends mid-recording does
                    // not re-enable them.
                    boolean enabled = !aBoolean.booleanValue();
                    Utils.log(Utils.LOG_TAG, "layersAdapter, enabled: " + enabled);

                    btnCenterCamera.setEnabled(enabled);
                    btnVisible.setEnabled(enabled);
                    btnInvisible.setEnabled(enabled);
                    btnLocked.setEnabled(enabled);
                    btnUnlocked.setEnabled(enabled);
                    btnReverse.setEnabled(enabled && !isTrackRecording());
                    btnDelete.setEnabled(enabled && !isTrackRecording());
                    lengthAndNameContainer.setEnabled(enabled);
                }
            };
            activity.getUIController().getMainUIViewModel().observeWaitWhileAttached(v, activity, waitObserver);
        }

        /**
         * Called on every bind. A recycled holder first drops the previous track's observers,
         * otherwise that track's LiveData would keep writing into this row.
         */
        public void setTrack(final Track track) {
            if (this.track != null) {
                cleanup();
            }

            this.track = track;

            // -1 marks the width as unknown. setData resets it, so only the first bind after a new
            // list measures all tracks, and every later bind reuses the stored width.
            if (adapter.maxLengthTextWidth == -1) {
                computeMaxLengthTextWidth();
            }
            lengthTextView.setMinWidth(adapter.maxLengthTextWidth);
            lengthTextView.setText(activity.getManager().getLengthTextForTrack(track));
            activity.getManager().updateLengthTextColor(lengthAndNameContainer, routeNameTextView, lengthTextView, routeNameEditHint, track);
            lengthAndNameContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.getUIController().onRouteNameClicked(track);
                }
            });

            nameObserver = new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    // A null name falls back to a generated temporary name for this track.
                    if (s == null) {
                        s = Utils.getTempTrackName(activity, track);
                    }
                    routeNameTextView.setText(s);
                }
            };
            // The activity, not the row, is the lifecycle owner, so these observers outlive the
            // binding; that is why cleanup() must remove them on rebind.
            track.getName().observe(activity, nameObserver);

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
            track.isVisible().observe(activity, visibilityObserver);

            lockedObserver = new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    if (aBoolean.booleanValue()) {
                        btnLocked.setVisibility(View.VISIBLE);
                        btnUnlocked.setVisibility(View.GONE);
                    } else {
                        btnLocked.setVisibility(View.GONE);
                        btnUnlocked.setVisibility(View.VISIBLE);
                    }
                }
            };
            // While recording, delete and reverse are disabled. The wait observers set the same
            // two buttons but leave them disabled for a recording track.
            recordingActiveObserver = new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    btnDelete.setEnabled(!aBoolean);
                    btnReverse.setEnabled(!aBoolean);
                }
            };
            track.isLocked().observe(activity, lockedObserver);
            // Whenever this observer receives a value, it overwrites the enabled state of delete
            // and reverse, whatever the wait observer last set.
            track.isRecordingActive().observe(activity, recordingActiveObserver);

            btnCenterCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.getManager().centerMapCameraToTrack(track);
                }
            });
            btnVisible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each visibility or lock toggle changes the track first and then marks the
                    // project modified.
                    track.setVisible(false);
                    activity.getManager().getProject().onModified();
                }
            });
            btnInvisible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    track.setVisible(true);
                    activity.getManager().getProject().onModified();
                }
            });
            btnLocked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    track.setLocked(false);
                    activity.getManager().getProject().onModified();
                }
            });
            btnUnlocked.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    track.setLocked(true);
                    activity.getManager().getProject().onModified();
                }
            });
            btnReverse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.getManager().reverseTrackDirection(track);
                    Toast.makeText(activity, R.string.reverse_track, Toast.LENGTH_SHORT).show();
                }
            });
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.getManager().deleteTrack(track, adapter);
                }
            });

            // The edit hint is shown only while the toolbar is visible. The cast unboxes the
            // LiveData value, so that LiveData must already hold a value or this line throws.
            boolean editable = (boolean) activity.getUIController().getMainUIViewModel().isToolbarVisible().getValue();
            if (editable) {
                routeNameEditHint.setVisibility(View.VISIBLE);
            } else {
                routeNameEditHint.setVisibility(View.GONE);
            }
        }

        /**
         * Reads the current recording value directly; a null value or no bound track counts as not
         * recording.
         */
        private boolean isTrackRecording() {
            return track != null && Boolean.TRUE.equals(track.isRecordingActive().getValue());
        }

        private void cleanup() {
            track.isVisible().removeObserver(visibilityObserver);
            track.isLocked().removeObserver(lockedObserver);
            track.isRecordingActive().removeObserver(recordingActiveObserver);
            track.getName().removeObserver(nameObserver);
        }


        /**
         * Measures every track's name and length text in this row's own views to find the widest.
         * The result is capped so that it fits the screen beside five 40dp buttons (one of each
         * visible/invisible and locked/unlocked pair is shown) and 16dp padding on each side. For
         * a 1080px screen where 40dp and 16dp convert to 105 and 42 px, maxPossible is 1080 - 2*42
         * - 5*105 = 471.
         */
        private void computeMaxLengthTextWidth() {
            // reset min width for measurement
            lengthTextView.setMinWidth(0);

            // get available width
            view.measure(0, 0);
            int fullWidth = Utils.getScreenWidth(activity);
            int btnWidth = (int) Utils.getPixelFromDensityPixel(activity, 40);
            boolean editable = (boolean) activity.getUIController().getMainUIViewModel().isToolbarVisible().getValue();
            int editHintWidth = editable ? (int) Utils.getPixelFromDensityPixel(activity, 13) : 0;
            int padding = (int) Utils.getPixelFromDensityPixel(activity, 16);

            int maxPossible = fullWidth - (padding * 2) - (btnWidth * 5);
            Utils.log(Utils.LOG_TAG, "------------- fullWidth = " + fullWidth + ", btnWidth = " + btnWidth + ", padding = " + padding + ", maxPossible = " + maxPossible);

            // loop through all layers to find the one with the longest name / length
            for (int i = 0; i < adapter.data.size(); i++) {
                // Overwrites this row's texts while measuring. setTrack and the name observer set
                // the real texts for the row afterwards.
                routeNameTextView.setText(Utils.getTrackName(activity, adapter.data.get(i)));
                routeNameTextView.measure(0, 0);
                lengthTextView.setText(activity.getManager().getLengthTextForTrack(adapter.data.get(i)));
                lengthTextView.measure(0, 0);
                routeNameEditHint.measure(0, 0);

                // Running maximum over the larger of name plus edit-hint width and length width,
                // capped at maxPossible. Starting from -1, a track whose name measures 200, with a
                // 13px hint, and whose length measures 150 gives min(471, max(-1, 213)) = 213.
                adapter.maxLengthTextWidth = Math.min(maxPossible, Math.max(adapter.maxLengthTextWidth, Math.max(routeNameTextView.getMeasuredWidth() + editHintWidth, lengthTextView.getMeasuredWidth())));
            }
        }
    }


    private MainActivity activity;
    /**
     * Null until setData; getItemCount reports zero meanwhile, so no bind reads it before then.
     */
    private List<Track> data;
    /**
     * Shared by all holders; -1 means the current list has not been measured yet.
     */
    private int maxLengthTextWidth = -1;


    public LayersRoutesAdapter(MainActivity activity) {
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
        holder.setTrack(data.get(position));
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
     * tracks must be non-null, since its size is logged.
     */
    public void setData(List<Track> tracks) {
        data = tracks;
        maxLengthTextWidth = -1;
        Utils.log(Utils.LOG_TAG, "got new tracks list: " + tracks.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, whose id also serves as the view type.
        return R.layout.layer_list_item_route;
    }

}
