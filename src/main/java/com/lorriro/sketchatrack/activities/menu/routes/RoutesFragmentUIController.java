/*
 * Runs the routes screen. It binds the current user's project list, a LiveData taken from the
 * manager's state view model, to a RecyclerView adapter, and shows an empty-state view when the
 * list has no projects. It starts a contextual action mode while any projects are selected, and
 * its rename, duplicate, share, delete and GPX-export handlers act on those selected ids. Call the
 * constructor first, because it registers both activity-result launchers. Then call init, which
 * finds the views, sets up the list after the first layout pass and watches the selection; onStart
 * re-attaches the list observer and onDestroyView detaches it. Work that leaves the UI thread
 * reports back through runOnUiThread.
 */
package com.lorriro.sketchatrack.activities.menu.routes;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.activities.BaseUIController;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.activities.menu.routes.previewshot.PreviewSnapshotReadyCallback;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.database.parse.ParseManager;
import com.lorriro.sketchatrack.firebase.FIRSimpleSharing;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.manager.OnFinishedListener;
import com.lorriro.sketchatrack.manager.OnFinishedOrFailedListener;
import com.lorriro.sketchatrack.ui.Survey;
import com.lorriro.sketchatrack.ui.adapter.ProjectsAdapter;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class RoutesFragmentUIController extends BaseUIController {

    private RoutesFragment routesFragment;
    private RoutesFragmentUIViewModel menuUIViewModel;
    private View noRoutesView;
    private FloatingActionButton addFAB;
    private LiveData<List<Project>> allProjectsList = null;
    private RecyclerView recyclerViewMyRoutes;
    private ProjectsAdapter projectsAdapter;
    private RoutesFragmentActionModeSelectedProjects menuActionModeSelectedProjects;
    private Observer<ArrayList<Integer>> selectedProjectIdsObserver = null;
    private Survey survey;

    public RoutesFragmentUIController(final RoutesFragment routesFragment) {
        super();
        this.routesFragment = routesFragment;
        // AndroidX requires result launchers to be registered before the fragment is created, so
        // this constructor has to run that early. When the user cancels the document picker, the
        // result is not RESULT_OK and nothing happens.
        exportGpxActivityResultLauncher = routesFragment.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(final ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // The project is looked up by the id that attemptToExportGPX stored in
                            // the activity-scoped view model, so it is still known when the picker
                            // returns. If that id is no longer in the list, this is null, and the
                            // dereference on the worker thread falls into the catch below, which
                            // shows the failure toast.
                            final Project project = getProjectById(getMenuUIViewModel().getProjectIdToExport());
                            ((BaseActivity) routesFragment.getActivity()).showWaitView(R.string.shareuploadprogress);
                            // The file copy runs on its own thread so the UI thread stays free,
                            // and both outcomes post back with runOnUiThread because only the UI
                            // thread may hide the wait view or show a toast.
                            new Thread("TT.RoutesFragmentUIController.exportGpxActivityResultLauncher") {
                                public void run() {
                                    try {
                                        // result.getData().getData() is the URI of the document
                                        // the user just created in the picker; the project's
                                        // track-set file is copied into it.
                                        Utils.copyTrackSetFileToUri(routesFragment.getActivity(), project.trackSetFilename, result.getData().getData());
                                        routesFragment.getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                ((BaseActivity) routesFragment.getActivity()).hideWaitView();
                                                // The success message is the resource string
                                                // followed directly by the path of the destination
                                                // URI.
                                                Toast.makeText(routesFragment.getActivity(), Utils.getStringFromResource(R.string.exportGPXsuccess, routesFragment.getActivity()) + result.getData().getData().getPath(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } catch (final Exception e) {
                                        routesFragment.getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                ((BaseActivity) routesFragment.getActivity()).hideWaitView();
                                                Toast.makeText(routesFragment.getActivity(), R.string.exportGPXfailed, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        // The failure is logged only after the failure toast has
                                        // been queued on the UI thread.
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    }
                });
        // If the permission is granted, exportGPX runs straight away; if it is refused, nothing
        // happens.
        writeExternalPermissionActivityResultLauncher = routesFragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean result) {
                        if (result) {
                            exportGPX();
                        }
                    }
                });
    }

    // Store the last state of all projects list to know if we need to refresh the adapter
    private String lastDisplayedHash = null;

    /**
     * The view model is fetched with the activity as its owner, so the selection and the id to
     * export are shared with anything else in the same activity that uses that view model.
     * initViews must run before the observers, because the selection observer and the list
     * callbacks use views it finds.
     */
    public void init(boolean firstTimeSetup) {
        menuUIViewModel = new ViewModelProvider(routesFragment.getActivity()).get(RoutesFragmentUIViewModel.class);
        initViews(firstTimeSetup);
        final View rootView = routesFragment.getActivity().findViewById(android.R.id.content);
        recyclerViewMyRoutes = (RecyclerView) routesFragment.getActivity().findViewById(R.id.recyclerViewMyRoutes);

        // The list is built on the first global layout rather than here. Until then
        // allProjectsList stays null, so onStart skips observing and the add button stays
        // disabled.
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                createProjectsList();
                // The listener removes itself, so createProjectsList runs only once per init.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        // initObservers uses the fragment's view lifecycle owner, so it needs the fragment's view
        // to exist when init is called.
        initObservers();
    }

    /**
     * LiveData ignores a repeat observe call that uses the same observer and the same owner, so
     * this is harmless while the observer is still attached, and it re-attaches the observer after
     * onDestroyView has removed it.
     */
    public void onStart() {
        if (allProjectsList != null) {
            Utils.log(Utils.LOG_TAG, "add allProjectsListObserver " + routesFragment.getActivity());
            allProjectsList.observe(routesFragment, allProjectsListObserver);
        }
    }

    public void onStop() {
        if (menuActionModeSelectedProjects != null) {
            menuActionModeSelectedProjects.finish();
        }
    }

    public void onDestroy() {
        if (projectsAdapter != null) {
            projectsAdapter.onDestroy();
        }
    }

    /**
     * Clearing recyclerViewMyRoutes also makes any preview callback that arrives later return
     * early. Nulling projectsAdapter means onDestroy will not call its onDestroy a second time.
     */
    public void onDestroyView() {
        addFAB = null;
        noRoutesView = null;
        recyclerViewMyRoutes = null;

        if (projectsAdapter != null) {
            projectsAdapter.onDestroy();
            projectsAdapter = null;
        }
        // The list observer is bound to the fragment rather than to its view, so it has to be
        // removed by hand here when the view is destroyed.
        if (allProjectsList != null) {
            if (allProjectsListObserver != null) {
                allProjectsList.removeObserver(allProjectsListObserver);
            }
        }
    }

    public void setMenuItemSearch(MenuItem filterItem) {
    }

    /**
     * One action-mode object is created per init and reused. The isActive check stops a second
     * action mode from being started when the selection grows, for example from one project to
     * two, and an empty selection finishes the mode.
     */
    private void initObservers() {
        menuActionModeSelectedProjects = new RoutesFragmentActionModeSelectedProjects(routesFragment);
        selectedProjectIdsObserver = new Observer<ArrayList<Integer>>() {
            @Override
            public void onChanged(ArrayList<Integer> selectedProjectIds) {
                if (selectedProjectIds.size() > 0) {
                    if (!menuActionModeSelectedProjects.isActive()) {
                        ((AppCompatActivity) routesFragment.getActivity()).startSupportActionMode(menuActionModeSelectedProjects);
                    }
                } else {
                    menuActionModeSelectedProjects.finish();
                }
            }
        };
        // Because it is bound to the view lifecycle owner, this observer is detached automatically
        // when the fragment's view is destroyed.
        menuUIViewModel.getSelectedProjectIds().observe(routesFragment.getViewLifecycleOwner(), selectedProjectIdsObserver);
    }

    private void initViews(boolean firstTimeSetup) {
        noRoutesView = routesFragment.getActivity().findViewById(R.id.noRoutesView);
        addFAB = (FloatingActionButton) routesFragment.getActivity().findViewById(R.id.addProjectFAB);
        // The button stays disabled until the first list emission enables it, so the click handler
        // never reads the size of a list that has not been loaded yet.
        addFAB.setEnabled(false);
        addFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For a free user, the click is turned into an analytics event and the premium
                // dialog once the stored project count reaches Manager.FREE_PROJECTS_LIMIT. For
                // example, with a limit of N and N projects already stored, no new project is
                // created.
                if (!routesFragment.getManager().isPaidVersion() && allProjectsList.getValue().size() >= Manager.FREE_PROJECTS_LIMIT) {
                    ((MenuActivity) routesFragment.getActivity()).getManager().getFirAnalytics().logEvent("fourthSaveAttempt", routesFragment.getActivity());
                    ((MenuActivity) routesFragment.getActivity()).showPremiumDialog();
                    return;
                }
                final Project project = new Project();
                project.name = Utils.getStringFromResource(R.string.untitled_project, routesFragment.getActivity());
                // The main screen opens only from the completion callback, so it receives the
                // project after createProject has finished with it.
                routesFragment.getManager().createProject(project, new OnFinishedListener() {
                    @Override
                    public void onFinished() {
                        routesFragment.getManager().startMainWithProject(project);
                    }
                });
            }
        });

        // The survey takes the firstTimeSetup flag; handleIntent later marks it completed.
        survey = new Survey(((MenuActivity) routesFragment.getActivity()), firstTimeSetup);
    }

    /**
     * This field is null until createProjectsList runs. It is kept so that onStart can observe
     * again and onDestroyView can remove the same instance.
     */
    private Observer<List<Project>> allProjectsListObserver;

    /**
     * Nothing happens when the RecyclerView is missing, in which case allProjectsList stays null
     * and the add button stays disabled. Each call creates a new adapter.
     */
    private void createProjectsList() {

        if (recyclerViewMyRoutes != null) {
            recyclerViewMyRoutes.setLayoutManager(new LinearLayoutManager(routesFragment.getActivity()));
            projectsAdapter = new ProjectsAdapter(routesFragment, survey);
            recyclerViewMyRoutes.setAdapter(projectsAdapter);

            allProjectsListObserver = new Observer<List<Project>>() {
                @Override
                public void onChanged(List<Project> projectsList) {

                    addFAB.setEnabled(true);
                    Utils.log(Utils.LOG_TAG, "allProjectsListObserver: got list: " + projectsList.size());

                    // Null entries are dropped before hashing, because didProjectsChange reads
                    // fields from every element.
                    projectsList = removeNullProjects(projectsList);

                    // The adapter is rebuilt only when the fingerprint changes, but the
                    // empty-state view is updated on every emission.
                    if (didProjectsChange(projectsList)) {
                        sortAndUpdate(projectsList);
                    }
                    if (projectsList.size() != 0) {
                        noRoutesView.setVisibility(View.INVISIBLE);
                    } else {
                        noRoutesView.setVisibility(View.VISIBLE);
                    }
                }
            };
            allProjectsList = routesFragment.getManager().getStateViewModel().getAllProjects(ParseManager.getCurrentUserId());
            // This is observed with the fragment as the lifecycle owner, not with its view, which
            // is why onDestroyView removes the observer explicitly.
            allProjectsList.observe(routesFragment, allProjectsListObserver);
        }
    }

    /**
     * Returns a new list in the original order and leaves the input untouched; for example, [A,
     * null, B] becomes [A, B].
     */
    private List<Project> removeNullProjects(List<Project> projectsList) {
        List<Project> out = new ArrayList<Project>();
        for (int i = 0; i < projectsList.size(); i++) {
            Project project = projectsList.get(i);
            if (project != null) {
                out.add(project);
            }
        }
        return out;
    }

    /**
     * No reordering happens here: the list reaches the adapter in the order it arrived.
     */
    private void sortAndUpdate(List<Project> projectsList) {

        // The adapter's dataLock is held only while mayUpdateProjects runs; setProjectsData below
        // runs after the lock has been released.
        synchronized (projectsAdapter.dataLock) {
            routesFragment.getManager().getPreviewShotManager().mayUpdateProjects(projectsList, new PreviewSnapshotReadyCallback() {
                @Override
                public void onPreviewSnapshotReady(Project project) {
                    // After onDestroyView the RecyclerView is gone, so a snapshot that arrives
                    // late is dropped.
                    if (recyclerViewMyRoutes == null) {
                        return;
                    }
                    List<Project> adapterData = projectsAdapter.getData();
                    for (int i = 0; i < adapterData.size(); i++) {
                        final Project refetchedProject = adapterData.get(i);
                        // The callback finds the project's index in the adapter data by id. For
                        // example, a project at data index 2 is looked up at holder position 3.
                        if (refetchedProject.id == project.id) {
                            final ProjectsAdapter.ProjectsViewHolder projectsViewHolder =
                                    (ProjectsAdapter.ProjectsViewHolder) recyclerViewMyRoutes.findViewHolderForAdapterPosition(i + 1); // adapter positions are offset by one
                            // A null holder means the row is not currently laid out; it will show
                            // the preview when it is next bound.
                            if (projectsViewHolder != null) {
                                // Posting to the RecyclerView runs the preview update on the UI
                                // thread, whatever thread delivered the snapshot.
                                recyclerViewMyRoutes.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        projectsViewHolder.updatePreview(project.id);
                                    }
                                });
                            }
                            // The search stops at the first project whose id matches.
                            break;
                        }
                    }
                }
            });
        }

        // This is the largest tracksCount in the list; for example, counts of 2, 5 and 3 report
        // "5", and an empty list reports "0".
        int maxTracksCount = 0;
        for (int i = 0; i < projectsList.size(); i++) {
            if (projectsList.get(i) != null) {
                maxTracksCount = Math.max(maxTracksCount, projectsList.get(i).tracksCount);
            }
        }
        // Paid and free users are reported under different user property names.
        if (routesFragment.getManager().isPaidVersion()) {
            routesFragment.getManager().getFirAnalytics().setUserProperty(routesFragment.getActivity(), "maxRoutesPerProjectPaid", Integer.toString(maxTracksCount));
        } else {
            routesFragment.getManager().getFirAnalytics().setUserProperty(routesFragment.getActivity(), "maxRoutesPerProjectFree", Integer.toString(maxTracksCount));
        }

        setProjectsData(projectsList);
    }

    /**
     * The hash is chained: each step hashes the previous hash together with one project's fields,
     * so both the order and the contents count. For two projects, h1 = SHA256("" + fields of p0)
     * and the result is SHA256(h1 + fields of p1). An empty list gives "", which differs from the
     * initial null, so the first emission, even an empty one, always counts as a change. Fields
     * left out of the hash, such as tracksCount, cannot trigger a refresh on their own.
     */
    private boolean didProjectsChange(List<Project> projectsList) {
        String currentHash = "";
        for (int i = 0; i < projectsList.size(); i++) {
            Project project = projectsList.get(i);
            currentHash = Utils.getSHA256Hash(currentHash +
                    project.id +
                    project.name +
                    project.length +
                    project.accumulatedUp +
                    project.accumulatedDown +
                    project.lastModifiedTimestamp +
                    project.isTrackSetFileLocked());
        }
        if (currentHash.equals(lastDisplayedHash)) {
            return false;
        }
        // Saving the hash here means that passing the same list twice returns true the first time
        // and false the second.
        lastDisplayedHash = currentHash;
        return true;
    }

    private void setProjectsData(List<Project> projectsList) {
        // Clearing the recycled view pool means every row gets a new view holder from the adapter
        // rather than one reused from the pool.
        recyclerViewMyRoutes.getRecycledViewPool().clear();
        projectsAdapter.setData(projectsList);
    }

    /**
     * This re-sends the current LiveData value without filtering out nulls and without touching
     * lastDisplayedHash, so the adapter redraws for the new paid state even though the list itself
     * has not changed.
     */
    @Override
    public void onUpgrade() {
        if (allProjectsList != null) {
            setProjectsData(allProjectsList.getValue());
        }
    }

    @Override
    public void onDowngrade() {
        if (allProjectsList != null) {
            // When the adapter is already showing the pay wall, its data is left as it is.
            if (!projectsAdapter.isShowingPayWall()) {
                setProjectsData(allProjectsList.getValue());
            }
        }
    }

    /**
     * Returns the view model's answer unchanged.
     */
    @Override
    public boolean onBackPressed() {
        if (!menuUIViewModel.onBackPressed()) {
            return false;
        }
        return true;
    }

    @Override
    public void onShowWait() {
        menuUIViewModel.onShowWait();
    }

    @Override
    public void onHideWait() {
        menuUIViewModel.onHideWait();
    }

    /**
     * This override narrows the return type, so callers get the routes view model directly; it
     * returns the same object as getMenuUIViewModel.
     */
    @Override
    protected RoutesFragmentUIViewModel getUIViewModel() {
        return menuUIViewModel;
    }

    public RoutesFragmentUIViewModel getMenuUIViewModel() {
        return menuUIViewModel;
    }

    public void onDrawerStateChanged() {

    }

    public void onDrawerOpened() {

    }

    /**
     * Only the first selected id is used. The Project that gets renamed is the same object held in
     * the LiveData list, so it is changed in place before updateProject is called.
     */
    public void renameProject(final ArrayList<Integer> selectedProjectIds) {
        final Project project = getProjectsByIds(selectedProjectIds).get(0);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(routesFragment.getActivity());
        builder.setTitle(Utils.getStringFromResource(R.string.rename_title, routesFragment.getActivity()));

        final EditText input = new EditText(routesFragment.getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(project.name);

        builder.setPositiveButton(R.string.action_rename, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                project.name = input.getText().toString();
                project.lastModifiedTimestamp = System.currentTimeMillis();
                // The preview-shot timestamp is set to exactly the new modification time.
                project.lastPreviewShotTimestamp = project.lastModifiedTimestamp;
                routesFragment.getManager().getStateViewModel().updateProject(project, routesFragment.getManager());
                getUIViewModel().clearSelectedProjectIds();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = builder.create();
        int padding = Utils.getDimensionFromAttribute(routesFragment.getActivity(), R.attr.dialogPreferredPadding);
        // The text field gets the theme's preferred dialog padding on the left and right and none
        // at the top or bottom.
        dialog.setView(input, padding, 0, padding, 0);

        input.requestFocus();
        // Requesting focus and setting this soft-input mode before show opens the keyboard with
        // the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        // The watcher is added after show, because an AlertDialog has no buttons to fetch until it
        // is shown. It reacts only to edits, so the rename button starts enabled and is disabled
        // only while the field is empty.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
    }

    public void duplicateProject(final ArrayList<Integer> selectedProjectIds) {
        // This is the same free-tier limit as the add button, but here no analytics event is
        // logged.
        if (!routesFragment.getManager().isPaidVersion() && allProjectsList.getValue().size() >= Manager.FREE_PROJECTS_LIMIT) {
            ((MenuActivity) routesFragment.getActivity()).showPremiumDialog();
            return;
        }

        final Project project = getProjectsByIds(selectedProjectIds).get(0);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(routesFragment.getActivity());
        builder.setTitle(Utils.getStringFromResource(R.string.duplicate_title, routesFragment.getActivity()));
        builder.setMessage(Utils.getStringFromResource(R.string.duplicate_msg, routesFragment.getActivity()));

        final EditText input = new EditText(routesFragment.getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // The suggested name is the original name, a space, and the copy suffix string.
        input.setText(project.name + " " + Utils.getStringFromResource(R.string.copy_postfix, routesFragment.getActivity()));

        builder.setPositiveButton(R.string.action_duplicate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity) routesFragment.getActivity()).showWaitView(R.string.duplicateprogress);
                // The Project copy constructor runs on a worker thread while the wait view is
                // shown; its finished and error callbacks are empty.
                new Thread("TT.duplicateProject") {
                    public void run() {
                        final Project copyProject = new Project(project, routesFragment.getActivity(), new OnFinishedOrFailedListener() {
                            @Override
                            public void onFinished() {
                            }

                            @Override
                            public void onError() {
                            }
                        });
                        copyProject.name = input.getText().toString();

                        routesFragment.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                ((BaseActivity) routesFragment.getActivity()).hideWaitView();
                                // createProject gets a null listener, so unlike the add button it
                                // does not open the main screen afterwards.
                                routesFragment.getManager().createProject(copyProject, null);
                                getUIViewModel().clearSelectedProjectIds();
                            }
                        });
                    }
                }.start();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = builder.create();
        int padding = Utils.getDimensionFromAttribute(routesFragment.getActivity(), R.attr.dialogPreferredPadding);
        dialog.setView(input, padding, 0, padding, 0);

        input.requestFocus();
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });
    }

    /**
     * Every resolved project is passed in one share call.
     */
    public void shareProjectsAsLinks(final ArrayList<Integer> selectedProjectIds) {
        List<Project> projects = getProjectsByIds(selectedProjectIds);
        new FIRSimpleSharing().shareAsLink(((BaseActivity) routesFragment.getActivity()), projects);
    }

    public void shareProjectsAsGpx(final ArrayList<Integer> selectedProjectIds) {
        List<Project> projects = getProjectsByIds(selectedProjectIds);
        new FIRSimpleSharing().shareAsGpx(((BaseActivity) routesFragment.getActivity()), projects);
    }

    /**
     * The title is singular for exactly one selected id and plural otherwise. The projects are
     * resolved when the dialog is built, so discarding deletes that snapshot.
     */
    public void deleteProjectWithDialog(final ArrayList<Integer> selectedProjectIds) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(
                routesFragment.getActivity());

        builder.setTitle(Utils.getStringFromResource(selectedProjectIds.size() == 1 ?
                R.string.sure_delete_project : R.string.sure_delete_projects, routesFragment.getActivity()));

        final List<Project> projectsToDelete = getProjectsByIds(selectedProjectIds);
        String msg = "";
        for (int i = 0; i < projectsToDelete.size(); i++) {
            // Each name is wrapped in double quotes, with one name per line; for example, Hike and
            // Ride give "Hike" and "Ride" on two lines.
            msg += "\"" + projectsToDelete.get(i).name + "\"";
            if (i < projectsToDelete.size() - 1) {
                msg += "\n";
            }
        }
        builder.setMessage(msg);

        builder.setPositiveButton(R.string.action_discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                for (int i = 0; i < projectsToDelete.size(); i++) {
                    routesFragment.getManager().deleteProject(projectsToDelete.get(i));
                }
                getUIViewModel().clearSelectedProjectIds();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Results follow the order of the ids; an id that is not in the list is skipped, and a
     * repeated id adds that project again. For example, ids [7, 3] against a list [3, 5, 7] give
     * [project 7, project 3].
     */
    private List<Project> getProjectsByIds(ArrayList<Integer> projectIds) {
        List<Project> out = new ArrayList<>();
        List<Project> projects = allProjectsList.getValue();
        for (int i = 0; i < projectIds.size(); i++) {
            for (int j = 0; j < projects.size(); j++) {
                if (projects.get(j).id == projectIds.get(i)) {
                    out.add(projects.get(j));
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Returns null when no project has this id.
     */
    private Project getProjectById(int projectId) {
        List<Project> projects = allProjectsList.getValue();
        for (int i = 0; i < projects.size(); i++) {
            if (projects.get(i).id == projectId) {
                return projects.get(i);
            }
        }
        return null;
    }

    private ActivityResultLauncher<Intent> exportGpxActivityResultLauncher;
    private ActivityResultLauncher<String> writeExternalPermissionActivityResultLauncher;

    /**
     * The first selected id is stored before the paid check, so it is still available to the
     * result callback when the export goes ahead.
     */
    public void attemptToExportGPX(final ArrayList<Integer> selectedProjectIds) {
        getMenuUIViewModel().setProjectIdToExport(selectedProjectIds.get(0));

        if (!routesFragment.getManager().isPaidVersion()) {
            routesFragment.getManager().getFirAnalytics().logEvent("btnExportGpxAttempt", routesFragment.getActivity());
            ((BaseActivity) routesFragment.getActivity()).showPremiumDialog();
        } else {
            exportGPX();
        }
    }

    /**
     * For free users, this logs its own analytics event and shows the premium dialog instead of
     * sharing.
     */
    public void attemptToShareAsGPX(final ArrayList<Integer> selectedProjectIds) {
        if (!routesFragment.getManager().isPaidVersion()) {
            routesFragment.getManager().getFirAnalytics().logEvent("btnShareAsGpxAttempt", routesFragment.getActivity());
            ((BaseActivity) routesFragment.getActivity()).showPremiumDialog();
        } else {
            shareProjectsAsGpx(selectedProjectIds);
        }
    }

    /**
     * The project is taken from the current selection, not from the id stored for export. The file
     * picker is given the GPX MIME type and the suggested name; for example, a project named Coast
     * is offered as Coast.gpx. The chosen URI arrives in the launcher callback registered in the
     * constructor.
     */
    public void exportGPX() {
        ArrayList<Integer> selectedProjects = getMenuUIViewModel().getSelectedProjectIds().getValue();
        Project project = getProjectsByIds(selectedProjects).get(0);
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType("application/gpx+xml");
        intent.putExtra(Intent.EXTRA_TITLE, project.name + ".gpx");
        exportGpxActivityResultLauncher.launch(intent);
    }

    @Override
    public void handleIntent(Intent intent) {
        // Only an exact match of the whole URI string marks the survey completed. survey is null
        // until initViews runs, which the check below allows for.
        if (intent.getData().toString().equals("touchtrails://app/survey/completed")) {
            if (survey != null) {
                survey.setCompleted();
            }
        }
    }
}
