/*
 * Shows the saved projects of the routes screen as a list: a header row whose view is handed to
 * the survey, one card per project and, when the manager reports no paid version, an extra upgrade
 * slot. SortingAdapter supplies the data list, its lock and the chosen ordering. This class
 * overrides item count, view types, binding and sorting so that in the free version the
 * FREE_PROJECTS_LIMIT most recently modified projects come first and every project after the
 * upgrade slot is drawn faded and without click handlers. ProjectsViewHolder binds either a
 * project card, with selection and opening wired through the fragment's view model and manager, or
 * the upgrade slot with offer wording, a countdown and a native ad. One countdown timer is held by
 * the adapter and shared by all holders, so each bind cancels it and onDestroy must be called when
 * the fragment goes away.
 */
package com.lorriro.sketchatrack.ui.adapter;

import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.activities.menu.routes.RoutesFragment;
import com.lorriro.sketchatrack.activities.menu.routes.RoutesFragmentManager;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.iap.SubscriptionOffer;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.ui.Survey;
import com.lorriro.sketchatrack.ui.adapter.sortingadapter.SortingAdapter;
import com.lorriro.sketchatrack.ui.adapter.sortingadapter.SortingViewHolder;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProjectsAdapter extends SortingAdapter<Project,ProjectsAdapter.ProjectsViewHolder> {

    /**
     * Initialised with the header's view in setupHeader; the adapter does nothing else with it.
     */
    private Survey survey;
    /**
     * Single timer shared by every holder; startOfferTimer replaces it and onBindViewHolder and
     * onDestroy cancel it.
     */
    private CountDownTimer countDownTimer = null;
    private RoutesFragment routesFragment;
    /**
     * Reset on every bind and set true when a free-version slot at or past the upgrade slot is
     * bound, so it reflects only the most recent bind.
     */
    private boolean showingPayWall = false;
    /**
     * Kept as a field so the free-version sortData can reuse this comparator after
     * getSortingOptions has built it.
     */
    private SortingOption lastModifiedSortingOption;

    public ProjectsAdapter(RoutesFragment routesFragment, Survey survey) {
        super(routesFragment.getActivity());
        this.routesFragment = routesFragment;
        this.survey = survey;
    }

    @Override
    protected void setupHeader(ProjectsViewHolder header) {
        survey.init(header.itemView);
    }

    @Override
    protected int getItemViewType() {
        return R.layout.open_list_item;
    }

    @Override
    protected int getHeaderViewType() {
        return R.layout.list_sort_item_with_survey;
    }

    @Override
    protected void onBindViewHolderExt(ProjectsViewHolder holder, Project project) {
        holder.setProject(project);
    }

    public boolean isShowingPayWall() {
        return showingPayWall;
    }

    /**
     * Index 1 of the list built in getSortingOptions is the last-modified option (name is 0, last
     * opened is 2).
     */
    @Override
    protected int getInitialSortOptionIndex() {
        return 1;
    }

    @Override
    protected String getPrefsKey() {
        return "myroutes";
    }

    @Override
    protected List<SortingOption> getSortingOptions() {

        List<SortingOption> options = new ArrayList<>();
        // Compares in ascending order and leaves the descending direction to SortDirection.DESC.
        // When both timestamps are 0 the ids decide, so never-modified projects still get a stable
        // order. If only one timestamp is 0, that project counts as older.
        lastModifiedSortingOption = new SortingOption(R.string.sort_option_last_modified, SortDirection.DESC) {
            @Override
            public int compare(Project a, Project b) {
                if (a.lastModifiedTimestamp == 0 && b.lastModifiedTimestamp == 0) {
                    return a.id > b.id?1:(a.id<b.id?-1:0);
                }
                return a.lastModifiedTimestamp>b.lastModifiedTimestamp?1:(a.lastModifiedTimestamp<b.lastModifiedTimestamp?-1:0);
            }
        };

        options.add(new SortingOption(R.string.sort_option_name,SortDirection.ASC){
            @Override
            public int compare(Project a, Project b) {
                // Null names sort before any named project; two null names are equal, and the rest
                // compare case-insensitively, so "alpha" and "Alpha" tie.
                if(a.name==null&&b.name==null){
                    return 0;
                }
                if(a.name==null){
                    return -1;
                }
                if(b.name==null){
                    return 1;
                }
                return a.name.compareToIgnoreCase(b.name);
            }
        });
        options.add(lastModifiedSortingOption);
        options.add(new SortingOption(R.string.sort_option_last_opened,SortDirection.DESC){
            @Override
            public int compare(Project a, Project b) {
                // Same rule as the last-modified option: ids break the tie only when both
                // last-opened timestamps are 0.
                if (a.lastOpenedTimestamp == 0 && b.lastOpenedTimestamp == 0) {
                    return a.id > b.id?1:(a.id<b.id?-1:0);
                }
                return a.lastOpenedTimestamp>b.lastOpenedTimestamp?1:(a.lastOpenedTimestamp<b.lastOpenedTimestamp?-1:0);
            }
        });
        return options;
    }

    @Override
    protected FragmentManager getFragmentManager() {
        return routesFragment.getChildFragmentManager();
    }

    public void onDestroy(){
        // Stops the shared countdown so its ticks do not keep writing to an upgrade button after
        // the list is gone.
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    @Override
    public ProjectsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Each holder keeps the hosting MenuActivity; the cast fails if the fragment sits in any
        // other activity.
        return new ProjectsViewHolder(v, (MenuActivity)routesFragment.getActivity());
    }

    @Override
    public int getItemCount() {

        //Free version with routes: one extra "upgrade" item.

        synchronized (dataLock) {
            // Paid users and empty lists use the base count; free users with at least one project
            // get exactly one extra slot for the upgrade item.
            if (routesFragment.getManager().isPaidVersion()) {
                return super.getItemCount();
            }

            if(data==null||data.size()==0){
                //No routes yet.
                return super.getItemCount();
            }

            int itemCount = super.getItemCount();
            return itemCount + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        synchronized (dataLock) {
            if (routesFragment.getManager().isPaidVersion()) {
                return super.getItemViewType(position);
            }

            if (data == null || data.size() == 0) {
                //No routes yet.
                return super.getItemViewType(position);
            }

            // The upgrade slot sits right after the last unlocked project. With
            // FREE_PROJECTS_LIMIT 3 and 5 projects the count is 7 and the slot is position 4. With
            // 2 projects the count is 4, which is not above 4, so the slot is the last position,
            // 3.
            if (position == Manager.FREE_PROJECTS_LIMIT+1 || (getItemCount() <= Manager.FREE_PROJECTS_LIMIT +1 && position == getItemCount() - 1)) {
                return R.layout.list_projectslimit_upgrade_item; //right before the first item which is behind the pay wall
            }
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(ProjectsViewHolder holder, int position) {

        // Cancels the shared timer before the holder is reused, so a timer started for an earlier
        // upgrade bind stops updating a button that may now belong to a project card; setupPayWall
        // restarts it when needed.
        holder.cancelCountDown();

        synchronized (dataLock) {
            //Pay Wall
            showingPayWall = false;

            // The three branches match getItemViewType. Slots before the upgrade slot use the base
            // binding, the upgrade slot gets setupPayWall, and later slots show locked projects.
            // Position 0 is the header, so the locked branch maps position p to data index p minus
            // 2: position 5 reads data.get(3) in the 5-project example.
            if (routesFragment.getManager().isPaidVersion() || data == null || data.size() == 0) {
                //Paid Version or no data,
                super.onBindViewHolder(holder, position);
            } else if (position <= Manager.FREE_PROJECTS_LIMIT && position < getItemCount()-1) {
                //Items before the pay wall
                super.onBindViewHolder(holder, position);
            } else {
                //Free Version
                //Show Pay Wall
                //Position covers also header item!.
                if (position == Manager.FREE_PROJECTS_LIMIT+1 || (getItemCount() <= Manager.FREE_PROJECTS_LIMIT+1  && position == getItemCount() - 1)) {
                    //Show Upgrade button
                    holder.setupPayWall();
                } else if (position > Manager.FREE_PROJECTS_LIMIT+1) {
                    //Show project behind pay wall
                    onBindViewHolderExt(holder, data.get(position - 2)); //Skip header and upgrade item

                    // Must follow onBindViewHolderExt, because setProject installs click listeners
                    // and resets the alpha, which this call then strips and fades.
                    holder.setProjectBehindPayWall();
                }
                showingPayWall = true;
            }
        }
    }

    @Override
    protected void sortData(){
        synchronized (dataLock) {
            // The cast assumes the adapter's context is a MenuActivity, as onCreateViewHolder also
            // does.
            if (((MenuActivity)getContext()).getManager().isPaidVersion()) {
                //Paid version: Sort as usual
                super.sortData();
            } else {
                //Free version. First sort by last modified and allow only the first ones up to the limit.
                // Add all locked items at the bottom (sorted)

                if(data==null){
                    //No data.
                    return;
                }

                // Reverses the ascending comparator so the newest modifications come first; the
                // first FREE_PROJECTS_LIMIT after this sort are the projects that stay unlocked,
                // whatever sort option the user picked.
                Collections.sort(data, new Comparator<Project>() {
                    @Override
                    public int compare(Project a, Project b) {
                        return lastModifiedSortingOption.compare(a, b)*-1;
                    }
                });

                List<Project> allowedProjects = new ArrayList<>();
                List<Project> lockedProjects = new ArrayList<>();

                for(int i=0;i<data.size();i++) {
                    //the first items are ok
                    if(i<Manager.FREE_PROJECTS_LIMIT){
                        allowedProjects.add(data.get(i));
                    }else{
                        lockedProjects.add(data.get(i));
                    }
                }

                // Each group is then ordered by the user's option through the inherited
                // sortData(List), so the list ordering never moves a project across the lock
                // boundary.
                sortData(allowedProjects);
                sortData(lockedProjects);

                // Rebuilds the shared list in place, unlocked before locked, while still holding
                // dataLock, so the binding code never sees a half-filled list.
                data.clear();

                for(int i=0;i<allowedProjects.size();i++){
                    data.add(allowedProjects.get(i));
                }

                for(int i=0;i<lockedProjects.size();i++){
                    data.add(lockedProjects.get(i));
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Each holder serves either a project card or the upgrade slot, depending on the layout it was
     * inflated from. A view missing from that layout leaves its field null, so only the setter
     * that fits the layout is called.
     */
    public class ProjectsViewHolder extends SortingViewHolder {
        private MenuActivity activity;
        private TextView titleTextView;
        private TextView distanceTextView;
        private TextView accumulatedUpTextView, accumulatedDownTextView;
        private TextView lastModifiedTextView;
        private ImageView previewImageView;
        private View savingIndicator;
        private Project project;
        private MaterialCardView cardView;
        /**
         * Kept so the next setProject can detach it; otherwise a recycled holder would keep
         * ticking its card for the previous project.
         */
        private Observer<ArrayList<Integer>> selectionObserver;
        /**
         * Kept for the same reason in setupPayWall: only the latest offer observer of this holder
         * stays registered.
         */
        private Observer<SubscriptionOffer> annualSubscriptionOfferObserver;

        private TextView projectsLimitCreatedTextView;
        private Button upgradeBtn;

        private TemplateView nativeAdContainer;

        public ProjectsViewHolder(View v, MenuActivity activity) {
            super(v);
            this.activity = activity;
            titleTextView = (TextView) v.findViewById(R.id.open_list_item_title);
            distanceTextView = (TextView) v.findViewById(R.id.open_list_item_distance);
            accumulatedUpTextView = (TextView) v.findViewById(R.id.open_list_item_accumulatedUp);
            accumulatedDownTextView = (TextView) v.findViewById(R.id.open_list_item_accumulatedDown);
            lastModifiedTextView = (TextView) v.findViewById(R.id.open_list_item_lastModified);
            previewImageView = (ImageView) v.findViewById(R.id.open_list_item_preview);
            savingIndicator = v.findViewById(R.id.open_list_saving_indicator);
            cardView = (MaterialCardView) v.findViewById(R.id.open_list_item_cardView);

            projectsLimitCreatedTextView = (TextView)v.findViewById(R.id.projectsLimitCreated) ;
            upgradeBtn = (Button) v.findViewById(R.id.upgradeBtn);

            nativeAdContainer = (TemplateView) v.findViewById(R.id.nativeAdContainer);
        }

        public void setProject(final Project project) {
            this.project = project;
            titleTextView.setText(project.name);
            // Length, elevations and date are all formatted by the manager's unit formatter, so
            // they follow the user's unit settings.
            distanceTextView.setText(activity.getManager().getUnitFormatter().formatLength(project.length));
            accumulatedUpTextView.setText(activity.getManager().getUnitFormatter().formatElevation(project.accumulatedUp));
            accumulatedDownTextView.setText(activity.getManager().getUnitFormatter().formatElevation(project.accumulatedDown));
            lastModifiedTextView.setText(activity.getManager().getUnitFormatter().formatDate(project.lastModifiedTimestamp));

            // Removes the observer from the previous binding before a new one is created, as
            // holders are reused for different projects.
            if (selectionObserver != null) {
                routesFragment.getUIController().getMenuUIViewModel().getSelectedProjectIds().removeObserver(selectionObserver);
            }

            selectionObserver = new Observer<ArrayList<Integer>>() {
                @Override
                public void onChanged(ArrayList<Integer> selectedProjectIds) {
                    // Checks the card only while this project's id is in the current selection
                    // list; the observer captures the project passed to this call.
                    cardView.setChecked(selectedProjectIds.contains(project.id));
                }
            };

            // A locked track-set file disables the card and shows the saving indicator, so the
            // project cannot be opened or selected meanwhile.
            if(project.isTrackSetFileLocked()){
                cardView.setEnabled(false);
                savingIndicator.setVisibility(View.VISIBLE);
            }else{
                cardView.setEnabled(true);
                savingIndicator.setVisibility(View.GONE);
            }

            // Registered against the fragment's view lifecycle, so LiveData drops it when that
            // view is destroyed.
            routesFragment.getUIController().getMenuUIViewModel().getSelectedProjectIds().observe(routesFragment.getViewLifecycleOwner(), selectionObserver);

            updatePreview(project.id);

            cardView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    routesFragment.getUIController().getMenuUIViewModel().toggleSelection(project, cardView);
                    return true;
                }
            });

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While any project is selected, a tap extends or shrinks the selection
                    // instead of opening; only with an empty selection does it start the main
                    // screen with this project.
                    if(routesFragment.getUIController().getMenuUIViewModel().getSelectedProjectIds().getValue().size()>0){
                        routesFragment.getUIController().getMenuUIViewModel().toggleSelection(project,cardView);
                    }else{
                        ((RoutesFragmentManager)activity.getManager()).startMainWithProject(project);
                    }
                }
            });

            // Restores full opacity, because a holder reused from a locked slot would still carry
            // the 0.2 alpha.
            clearProjectBehindPayWall();
        }

        public void setupPayWall(){
            synchronized (dataLock) {
                if (data != null) {
                    // Shows how much of the free quota is used, capped at the limit: with a limit
                    // of 3 and 5 projects it reports 3 of 3.
                    projectsLimitCreatedTextView.setText(Math.min(Manager.FREE_PROJECTS_LIMIT, data.size()) + " " + Utils.getStringFromResource(R.string.projects_limit_of, routesFragment.getActivity()) + " " + Manager.FREE_PROJECTS_LIMIT + " " + Utils.getStringFromResource(R.string.projects_limit_created, routesFragment.getActivity()));

                    if(annualSubscriptionOfferObserver!=null){
                        ((BaseActivity)routesFragment.getActivity()).getInAppPurchaseManager().getYearlySubscriptionOffer().removeObserver(annualSubscriptionOfferObserver);
                    }

                    annualSubscriptionOfferObserver = new Observer<SubscriptionOffer>() {
                        @Override
                        public void onChanged(SubscriptionOffer subscriptionOffer) {

                            // The button text depends on the yearly offer. With a free trial and
                            // the redeem flag it shows the redeem text with a one- or two-week
                            // word, two weeks when the initial active offer is "p1y". With a trial
                            // but no flag it inserts the trial duration. Without a trial it shows
                            // the plain premium label.
                            if (subscriptionOffer.hasFreeTrial() && activity.getManager()!=null){
                                if(activity.getManager().getAbConfig().getBoolean(FIRRemoteConfig.PARAM_PREMIUM_USE_REDEEM_WORDING)){

                                    //Redeem wording
                                    //$trialDurationWord$

                                    String durationWord = Utils.getStringFromResource(R.string.one_weeks, activity);
                                    if(activity.getManager().getAbConfig().getString(FIRRemoteConfig.PARAM_PREMIUM_INITIAL_ACTIVE_OFFER).equals("p1y")){
                                        durationWord = Utils.getStringFromResource(R.string.two_weeks, activity);
                                    }

                                    Utils.log(Utils.LOG_TAG,activity.getManager().getAbConfig().getString(FIRRemoteConfig.PARAM_PREMIUM_INITIAL_ACTIVE_OFFER)+" => "+durationWord);

                                    String trialWording = Utils.getStringFromResource(R.string.get_premium_with_trial_redeem, routesFragment.getActivity());
                                    upgradeBtn.setText(trialWording.replace("$trialDurationWord$",durationWord));
                                }else {

                                    //Trial duration wording

                                    String trialWording = Utils.getStringFromResource(R.string.get_premium_with_trial, routesFragment.getActivity());
                                    upgradeBtn.setText(trialWording.replace("$trialDuration$", String.valueOf(subscriptionOffer.getTrialDuration())));
                                }
                            }else{
                                upgradeBtn.setText(R.string.get_premium);
                            }
                        }
                    };
                    // Observed with the fragment's view lifecycle owner, like the selection
                    // observer, so it stops once the view is destroyed.
                    activity.getInAppPurchaseManager().getYearlySubscriptionOffer().observe(routesFragment.getViewLifecycleOwner(), annualSubscriptionOfferObserver);

                    upgradeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MenuActivity)routesFragment.getActivity()).showPremiumDialog();
                        }
                    });

                    // When a special offer is running, the timer overwrites the button text every
                    // second with the offer label and remaining time.
                    if(((BaseActivity) routesFragment.getActivity()).getManager().getSpecialOfferManager().isSpecialOfferAvailable()) {
                        startOfferTimer();
                    }

                    //Native Ad
                    routesFragment.getNativeAdHandler().setContainerForNativeAd((MenuActivity)routesFragment.getActivity(), nativeAdContainer);
                }
            }
        }

        private void startOfferTimer(){
            //Start CountDownTimer
            countDownTimer = new CountDownTimer(((MenuActivity) routesFragment.getActivity()).getManager().getSpecialOfferManager().getRemainingOfferTime(), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    String timerText = ((MenuActivity) routesFragment.getActivity()).getManager().getUnitFormatter().formatToHoursMinutesSeconds(millisUntilFinished);
                    upgradeBtn.setText(routesFragment.getActivity().getString(R.string.get_premium_specialoffer) + "\n" + timerText);

                }

                @Override
                public void onFinish() {
                    // Once the offer runs out, the button goes back to the plain premium label.
                    upgradeBtn.setText(routesFragment.getActivity().getString(R.string.get_premium));
                }

            };

            countDownTimer.start();

        }

        private void cancelCountDown(){
            if(countDownTimer!=null){
                countDownTimer.cancel();
            }
        }

        /**
         * Fades the card to 20% opacity and removes both listeners, so a locked project can be
         * neither opened nor selected.
         */
        public void setProjectBehindPayWall(){
            cardView.setAlpha(0.2f);
            cardView.setOnClickListener(null);
            cardView.setOnLongClickListener(null);
        }

        private void clearProjectBehindPayWall(){
            cardView.setAlpha(1);
        }

        public void updatePreview(int projectId) {
            // Takes dataLock, like the adapter's other readers of bound state.
            synchronized (dataLock) {
                //Holder may not be bound to a project yet.
                if(project==null){
                    return;
                }

                // Only the holder bound to the given id reloads, so an update for one project can
                // be offered to every holder without touching the others.
                if (project.id != projectId) {
                    return;
                }

                File previewFile = new File(activity.getFilesDir(), project.getPreviewShotFilename());
                if(previewFile.exists()) {
                    // Picasso's memory cache is neither read nor written, so a preview file
                    // rewritten under the same name is loaded fresh, not served from cache.
                    Picasso.get().load(previewFile).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(previewImageView);
                }else{
                    // A missing preview file shows the placeholder and is logged with the project
                    // id and expected filename.
                    Picasso.get().load(R.drawable.preview_placeholder).into(previewImageView);
                    Utils.log(Utils.LOG_TAG,"preview does not exist "+project.id+": "+project.getPreviewShotFilename());
                }
            }
        }
    }


}
