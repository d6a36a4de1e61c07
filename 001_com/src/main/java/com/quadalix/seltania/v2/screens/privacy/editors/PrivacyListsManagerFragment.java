/*
 * Shows the user's task lists in one of six modes and applies or exports the user's choices. In
 * the protected, hidden, archived and excluded-from-sync modes, PrivacyListsManagerAdapter records
 * which lists were changed, and onPause broadcasts those changes. In manage mode, the lists' and
 * groups' display order is renumbered and saved instead. In export mode, a toolbar item picks a
 * task filter, a PIN lock activity may be required first, and a background job builds a CSV file
 * that is shared through a chooser. The authentication result is stored by onActivityResult and
 * handled by onAuthResult after the adapter reloads in onResume, with exportAll and authPending
 * carried across that round trip.
 */
package com.quadalix.seltania.v2.screens.privacy.editors;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalvoto.android.commontools.app.design.RTMaterialDesignHelper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.model.loading.AbstractFetchedSection;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.ListGroupSection;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.preferences.upgrade.UpgradeActivity;
import com.quadalix.seltania.v2.screens.privacy.PasswordManipulationPhase;
import com.quadalix.seltania.v2.screens.privacy.PinLockActivity;
import com.quadalix.seltania.v2.screens.privacy.editors.adapters.PrivacyListsManagerAdapter;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.WidgetTools;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import hugo.weaving.DebugLog;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RequireBundler
public class PrivacyListsManagerFragment extends DialogFragment implements PrivacyListsManagerAdapter.IPrivacyListsLoadingListener, RecyclerViewDragDropManager.OnItemDragEventListener {
    /**
     * These three keys name the entries of the metadata map that startExport hands to the PIN lock
     * activity and that onAuthResult reads back.
     */
    public static final String EXPORT_TYPE_KEY = "export_type";
    public static final String EXPORT_ALL_KEY = "export_all";
    public static final String EXPORT_LISTS_KEY = "export_lists";
    /**
     * The mode picks the top notice, toolbar menu, title, what the switch does and what
     * broadcastListSelection sends.
     */
    public static final int MODE_PROTECTED_LISTS = 1;
    public static final int MODE_HIDDEN_LISTS = 2;
    public static final int MODE_ARCHIVED_LISTS = 3;
    public static final int MODE_EXCLUDED_SYNC_LISTS = 4;
    public static final int MODE_MANAGE_LISTS = 5;
    public static final int MODE_EXPORT = 6;
    /**
     * Identifies the PIN lock request; onAuthResult acts only when the stored requestCode equals
     * this value.
     */
    private static final int REQUEST_CODE_AUTH = 111;
    /**
     * Injected in onCreateView, which runs before onViewCreated, where the adapter is built with
     * it.
     */
    @Arg
    @Required
    int mode;
    @Arg
    @Required(false)
    @State
    String filter;
    @BindView(R.id.listsResultsRecyclerView)
    RecyclerView listsResultsRecyclerView;
    @BindView(R.id.lockEverythingSwitch)
    SwitchCompat lockEverythingSwitch;
    @BindView(R.id.pickerToolbar)
    Toolbar pickerToolbar;
    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.txtLoading)
    TextView txtLoading;
    @BindView(R.id.txtTopNotice)
    TextView txtTopNotice;
    @BindView(R.id.lblTrial)
    TextView txtUpgrade;
    /**
     * Set only by newInstance. When true, back navigation dismisses the dialog and onCreateView
     * sets resize soft-input mode; otherwise back navigation finishes the host activity.
     */
    private boolean isDialog;
    /**
     * Loads the lists and tracks the ones the user changed. In export mode, those changed lists
     * are the export selection.
     */
    private PrivacyListsManagerAdapter listAdapter;
    private RecyclerViewExpandableItemManager expandableManager;
    private RecyclerViewDragDropManager dragDropManager;
    /**
     * The adapter chain: the expandable wrapper around listAdapter, wrapped again by the drag-drop
     * manager. It is released in onDestroyView.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private IListPickerListener pickerListener;
    private Unbinder unbinder;

    /**
     * Created on the main looper in onViewCreated. Background work and load callbacks post UI
     * steps through it.
     */
    private Handler mainHandler;

    /**
     * When true, the export and the authentication check cover every fetched list instead of only
     * the selected ones. It is set by the switch in export mode and restored from the auth
     * metadata.
     */
    private boolean exportAll;


    // Auth result
    private int requestCode = -1;
    /**
     * Together with requestCode = -1, this default means no stored result is processed until
     * onActivityResult records one.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    private Intent resultData = null;
    /**
     * Stays true until an authentication succeeds. Until then, needsAuthentication inspects each
     * list to export; afterwards only the biometric lock setting decides.
     */
    private boolean authPending = true;

    /**
     * Writes the CSV to a temp file in the external cache directory, turns it into a shareable URI
     * and opens a send chooser. IO errors, or an IllegalArgumentException from FileProvider, are
     * logged and shown in a toast. The analytics event is sent only in non-debuggable builds.
     */
    @DebugLog
    private void exportCsv(String csvContent) {
        if (!AppTools.isAppDebuggable())
            Answers.getInstance().logCustom(new CustomEvent("Export as CSV").putCustomAttribute("Everything?", String.valueOf(exportAll)));

        FileOutputStream outputStream = null;

        try {
            File csvFile = File.createTempFile("2DoList", ".csv", getActivity().getExternalCacheDir());
            outputStream = new FileOutputStream(csvFile);
            // getBytes() encodes with the platform default charset.
            outputStream.write(csvContent.getBytes());

            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".fileprovider". If no provider with that
                // authority covers the cache file, getUriForFile throws IllegalArgumentException,
                // which is caught below.
                uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", csvFile);
            } else {
                uri = Uri.fromFile(csvFile);
            }

            Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
            sendIntent.setType("application/csv");
            sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
            getActivity().startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.export_to)));

        } catch (IOException | IllegalArgumentException e) {
            Log.error("EXPORT", "Error: " + e.toString());
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        // The stream is closed only after the chooser has been started. It remains null if
        // createTempFile threw.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Doubles every double quote so the value can sit inside the quoted CSV fields built by
     * exportTasks; for example, say "hi" becomes say ""hi"". A null value becomes the text null.
     */
    private static String escapeCsv(Object value) {
        return String.valueOf(value).replace("\"", "\"\"");
    }

    /**
     * Sends pending list changes once; it is called from onPause and flushPendingBroadcast. Export
     * mode never broadcasts, because its modified lists are only a selection. Clearing the
     * modified set before notifying keeps a second call from repeating the broadcast. In manage
     * mode, display order is saved only when no modified lists are pending.
     */
    private void broadcastListSelection() {
        List<TaskList> modifiedLists = listAdapter.getModifiedLists();
        if (mode != MODE_EXPORT && modifiedLists.size() > 0) {
            listAdapter.clearModifiedLists();
            // This stays empty for manage mode, the one non-export mode without its own code
            // below.
            String changedProperty = "";

            if (mode == MODE_PROTECTED_LISTS) {
                changedProperty = "55";
            } else if (mode == MODE_HIDDEN_LISTS) {
                changedProperty = "12";
            } else if (mode == MODE_EXCLUDED_SYNC_LISTS) {
                changedProperty = "54";
            } else if (mode == MODE_ARCHIVED_LISTS) {
                changedProperty = "51";
            }

            WidgetTools.refreshAllWidgets();
            // Only the first modified list is passed, together with the property code chosen for
            // the current mode.
            BroadcastManager.notifyListPropertiesUpdated(modifiedLists.get(0), Arrays.asList(changedProperty));
        } else if (mode == MODE_MANAGE_LISTS) { // Also update display order
            updateDisplayOrder();
        }
    }

    /**
     * Inflates a menu only for manage and export modes and clears it for the others. It also sets
     * the mode's explanation text and switch. In export mode the switch is relabelled as an
     * "export all" toggle.
     */
    private void setupToolbar() {
        pickerToolbar.setNavigationIcon(R.drawable.vector_arrow_back);
        RTMaterialDesignHelper.tintToolbarIcons(pickerToolbar, R.color.v2_appbar_editor_main_actionstint);

        if (mode == MODE_MANAGE_LISTS)
            pickerToolbar.inflateMenu(R.menu.v2_managelistsandgroups);
        else if (mode == MODE_EXPORT)
            pickerToolbar.inflateMenu(R.menu.v2_prefs_export);
        else if (pickerToolbar.getMenu() != null) {
            pickerToolbar.getMenu().clear();
        }

        // onToolbarAction always returns false, so the click is not reported as consumed.
        pickerToolbar.setOnMenuItemClickListener(
                (item) -> onToolbarAction(item.getItemId()));

        pickerToolbar.setNavigationOnClickListener(v -> {
            if (isDialog)
                dismiss();
            else
                getActivity().finish();
        });

        if (mode == MODE_PROTECTED_LISTS) {
            txtTopNotice.setText(R.string.explain_protected_lists);
            lockEverythingSwitch.setVisibility(View.VISIBLE);
        } else if (mode == MODE_HIDDEN_LISTS) {
            txtTopNotice.setText(R.string.explain_hidden_lists);
            lockEverythingSwitch.setVisibility(View.GONE);
        } else if (mode == MODE_EXCLUDED_SYNC_LISTS) {
            txtTopNotice.setText(R.string.explain_exc_sync_lists);
            lockEverythingSwitch.setVisibility(View.GONE);
        } else if (mode == MODE_ARCHIVED_LISTS) {
            txtTopNotice.setText(R.string.explain_archived_lists);
            lockEverythingSwitch.setVisibility(View.GONE);
        } else if (mode == MODE_MANAGE_LISTS) {
            txtTopNotice.setText(R.string.explain_manage_lists);
            lockEverythingSwitch.setVisibility(View.GONE);
        } else if (mode == MODE_EXPORT) {
            // When the pro feature is locked, the export notice says so instead of showing the
            // usual tip.
            if (A2DOApplication.getInstance().isProFeatureLocked()) {
                txtTopNotice.setText(R.string.v2_backups_pro_feature);
            } else {
                txtTopNotice.setText(R.string.export_tip);
            }
            lockEverythingSwitch.setVisibility(View.VISIBLE);
            lockEverythingSwitch.setText(R.string.export_all);
            ViewUtils.setStartDrawable(lockEverythingSwitch, R.drawable.vector_export_all);
        }
    }

    /**
     * Maps the export dropdown items to the filter codes used by exportTasks: 1 for all tasks, 2
     * for not completed, 3 for completed. The other items open the new-list screen or the
     * new-group dialog.
     */
    private boolean onToolbarAction(int actionID) {
        switch (actionID) {
            case R.id.dropdown_all_tasks:
                startExport(1);
                break;
            case R.id.dropdown_undone_tasks:
                startExport(2);
                break;
            case R.id.dropdown_done_tasks:
                startExport(3);
                break;
            case R.id.v2_action_new_list:
                openNewList();
                break;
            case R.id.v2_action_new_group:
                addNewGroup();
                break;
        }
        return false;
    }

    private void openNewList() {
        // Looks up a group by a fixed id. If it is not found, a null group uid and name are passed
        // to the list editor.
        TaskListGroup group = A2DOApplication.getTodoDAO().getTaskListGroupById("2DoCalGroupLists");
        Intent intent = Bundler.listAddEditActivity()
                .setGroupUid(group != null ? group.getId() : null)
                .setGroupName(group != null ? group.getTitle() : null)
                .toIntent(getActivity());

        startActivity(intent, ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.activity_open_enter, R.anim.activity_close_exit).toBundle());
    }

    /**
     * Creates the dialog form of the screen. Only filter and isDialog are set directly; mode still
     * comes from the arguments injected in onCreateView.
     */
    public static PrivacyListsManagerFragment newInstance(String filter) {
        PrivacyListsManagerFragment fragment = new PrivacyListsManagerFragment();
        fragment.filter = filter;
        fragment.isDialog = true;
        return fragment;
    }

    /**
     * Runs on a background thread behind a progress dialog. run() collects the matching tasks and
     * returns the CSV text, onSuccess hands that text to exportCsv, and onError only logs.
     */
    @DebugLog
    private void exportTasks(int exportFilter) {
        AppTools.runInBackgroundWithProgress(getActivity(), new AppTools.BackgroundUIOPeration() {
            @Override
            public String getMessage() {
                return getActivity().getString(R.string.please_wait_dots);
            }

            @Override
            public String getTitle() {
                return getActivity().getString(R.string.export_as_csv);
            }

            @Override
            @DebugLog
            public Object run() throws Throwable {
                StringBuilder csvContent;
                List<Task> tasks = new ArrayList<>();

                // The same choice of lists is made in needsAuthentication, so the lists that were
                // checked are the ones exported.
                List<TaskList> lists = exportAll ? listAdapter.getFetchedResults().getAllFetchedItems() : listAdapter.getModifiedLists();
                for (TaskList taskList : lists) {
                    // Queries each list's tasks using that list's own sort field, sort order and
                    // focus mode.
                    List<Task> listTasks = A2DOApplication.getTodoDAO().queryTasks(taskList, null, taskList.getSortBy(), taskList.getSortOrder(), taskList.isInFocusMode(), true, false, "", 0L, 0L, false, true, false, Integer.MAX_VALUE, false);

                    for (Task task : listTasks) {
                        // For example, with exportFilter 2 only tasks whose isCompleted() is false
                        // are kept. A code other than 1, 2 or 3 keeps nothing and ends in the
                        // empty case below.
                        if (exportFilter == 1) {
                            tasks.add(task);
                        } else if (exportFilter == 2) {
                            if (!task.isCompleted())
                                tasks.add(task);
                        } else if (exportFilter == 3) {
                            if (task.isCompleted())
                                tasks.add(task);
                        }
                    }
                }

                // run() is off the main thread, so the toast is posted to mainHandler. The
                // Throwable then sends control to onError, so exportCsv never runs with an empty
                // file.
                if (tasks.isEmpty()) {
                    mainHandler.post(() -> Toast.makeText(getActivity(), R.string.no_tasks_to_export, Toast.LENGTH_SHORT).show());
                    throw new Throwable();
                }

                // The header has 13 localized labels, each quoted and separated by a comma and a
                // space. The row format below must keep the same 13 columns in the same order.
                csvContent = new StringBuilder(String.format("\"%1$s\", \"%2$s\", \"%3$s\", \"%4$s\", \"%5$s\", \"%6$s\", \"%7$s\", \"%8$s\", \"%9$s\", \"%10$s\", \"%11$s\", \"%12$s\", \"%13$s\"\n",
                        getResources().getString(R.string.csv_label_task),
                        getResources().getString(R.string.csv_label_list),
                        getResources().getString(R.string.csv_label_created),
                        getResources().getString(R.string.csv_label_startdate),
                        getResources().getString(R.string.csv_label_duedate),
                        getResources().getString(R.string.csv_label_duetime),
                        getResources().getString(R.string.csv_label_repeat),
                        getResources().getString(R.string.csv_label_priority),
                        getResources().getString(R.string.csv_label_tag),
                        getResources().getString(R.string.csv_label_location),
                        getResources().getString(R.string.csv_label_completed),
                        getResources().getString(R.string.csv_label_star),
                        getResources().getString(R.string.csv_label_note)
                ));

                for (Task task : tasks) {
                    // One row per task. Creation and start dates use dd/MM/yyyy HH-mm, the due
                    // date uses dd/MM/yyyy, and unset values become empty fields. Completed and
                    // starred show the localized yes or a single space. Only title and notes pass
                    // through escapeCsv.
                    csvContent.append(String.format("\"%1$s\", \"%2$s\", \"%3$s\", \"%4$s\", \"%5$s\", \"%6$s\", \"%7$s\", \"%8$s\", \"%9$s\", \"%10$s\", \"%11$s\", \"%12$s\", \"%13$s\"\n",
                            escapeCsv(task.title),
                            A2DOApplication.getTodoDAO().getTaskListById(task.getTaskListID()).title,
                            TimeUtils.isUnset(task.creationDate) ? "" : TimeUtils.formatDate(task.creationDate, "dd/MM/yyyy HH-mm"),
                            TimeUtils.isUnset(task.startDate) ? "" : TimeUtils.formatDate(task.startDate, "dd/MM/yyyy HH-mm"),
                            TimeUtils.isUnset(task.dueDate) ? "" : TimeUtils.formatDate(task.dueDate, "dd/MM/yyyy"),
                            TimeUtils.isNoTimeValue(task.dueTime) ? "" : TimeUtils.formatTimeString(task.dueTime, A2DOApplication.is24HourFormat()),
                            TimeUtils.describeRecurrence(A2DOApplication.getInstance(), task),
                            task.priority,
                            TagsUtil.toCommaList(task.tags),
                            LocationsUtil.toNameList(task.locations),
                            task.completed ? getResources().getString(R.string.yes) : " ",
                            task.starred ? getResources().getString(R.string.yes) : " ",
                            escapeCsv(task.getNotes())));
                }

                return csvContent.toString();
            }

            @Override
            @DebugLog
            public void onSuccess(Object result) {
                exportCsv((String) result);
            }

            @Override
            @DebugLog
            public void onError(Throwable throwable) {
                Log.error("EXPORT", "Error: " + throwable);
            }
        });
    }

    private void addNewGroup() {
        TodoDAO.showNewGroupDialog(getActivity(), null, null,
                () -> mainHandler.post(() -> {
                    runAfterLoad(null);
                }));
    }

    /**
     * A locked pro feature stops here with a toast. If authentication is needed, the export type,
     * exportAll and a copy of the selection travel with the PIN lock request, and onAuthResult
     * resumes the export after onResume. Otherwise the export starts at once.
     */
    private void startExport(int exportType) {
        if (A2DOApplication.getInstance().isProFeatureLocked()) {
            Toast.makeText(getActivity(), R.string.v2_export_pro_feature, Toast.LENGTH_LONG).show();
            return;
        }

        if (needsAuthentication()) {
            HashMap<String, Object> extras = new HashMap<>();
            extras.put(EXPORT_TYPE_KEY, exportType);
            extras.put(EXPORT_ALL_KEY, exportAll);
            extras.put(EXPORT_LISTS_KEY, new ArrayList<>(listAdapter.getModifiedLists()));
            // The PIN screen is started through the host activity with request code 111.
            // onActivityResult on this fragment records whatever result reaches it.
            getActivity().startActivityForResult(Bundler.pinLockActivity(PasswordManipulationPhase.AUTHENTICATION_ANIMATE).setExtraMetaData(extras).toIntent(getActivity()), REQUEST_CODE_AUTH);
        } else
            exportTasks(exportType);
    }

    /**
     * Runs after each reload in onResume and uses a stored result at most once: resetting
     * requestCode to -1 keeps later resumes from exporting again. On success it clears
     * authPending, restores the export settings from the metadata and exports. With no metadata,
     * the export type defaults to 2. A cancelled result leaves authPending true.
     */
    private void onAuthResult() {
        if (requestCode == REQUEST_CODE_AUTH) {
            requestCode = -1;
            if (resultCode == Activity.RESULT_OK) {
                authPending = false;
                int exportType = 2;

                HashMap<String, Object> metadata = PinLockActivity.getExtraMetaData(resultData);
                if (metadata != null) {
                    exportAll = (Boolean) metadata.get(EXPORT_ALL_KEY);
                    exportType = (int) metadata.get(EXPORT_TYPE_KEY);
                    // Restores the selection captured in startExport, so exportTasks reads the
                    // lists chosen before authentication.
                    listAdapter.setModifiedLists((ArrayList) metadata.get(EXPORT_LISTS_KEY));
                }

                // setChecked triggers the switch listener, which in export mode sets exportAll
                // again and refreshes the list's visibility.
                lockEverythingSwitch.setChecked(exportAll);
                exportTasks(exportType);
            }
        }
    }

    /**
     * Returns true when the biometric lock is enabled. Otherwise, while authPending is true, it
     * returns true as soon as any list to export requires an unlock. After a successful
     * authentication only the lock setting counts.
     */
    private boolean needsAuthentication() {
        boolean needsLock = AuthManager.isBiometricLockEnabled();
        if (!needsLock && authPending) {
            List<TaskList> modifiedLists = new ArrayList<>();

            List<TaskList> taskLists = exportAll ? listAdapter.getFetchedResults().getAllFetchedItems() : listAdapter.getModifiedLists();

            for (TaskList taskList : taskLists) {
                if (AuthManager.INSTANCE.requiresUnlock(taskList)) {
                    needsLock = true;
                    break;
                }
            }
        }
        return needsLock;
    }

    /**
     * Walks the groups and their lists in displayed order. Normal lists are numbered from 1 upward
     * across all groups, and focus lists from -100 upward. For example, group A holding x and
     * focus list f, then group B holding y, gives x=1, f=-100, y=2, with group orders 0 and 1. A
     * list is saved only if its number changed or it is dirty; a group is saved only if it is
     * dirty.
     */
    private void updateDisplayOrder() {
        FetchedResultList fetchedResults = listAdapter.getFetchedResults();

        int lastDisplayOrder = 1;
        int lastFocusListDisplayOrder = -100;

        int groupIndex = 0;
        TaskListGroup dirtyGroup = null;
        List<TaskList> dirtyLists = new ArrayList<>();

        List<AbstractFetchedSection> sections = fetchedResults.getAllFetchedSections();

        for (AbstractFetchedSection section : sections) {
            // The cast requires every fetched section to be a ListGroupSection, as in manage mode.
            ListGroupSection listGroupSection = (ListGroupSection) section;
            TaskListGroup taskListGroup = listGroupSection.getListGroup();

            // A section's items are found at the same index as the section in the sections list.
            ArrayList<TaskList> lists = (ArrayList<TaskList>) ((FetchedSectionItems) fetchedResults.getAllFetchedSectionItems().get(fetchedResults.getAllFetchedSections().indexOf(section))).getFetchedItems();

            for (TaskList list : lists) {
                if (list.isFocusList()) {
                    if ((list.getDisplayOrder() != lastFocusListDisplayOrder) || list.isDirty()) {
                        list.setDisplayOrder(lastFocusListDisplayOrder);
                        list.save(A2DOApplication.getTodoDAO().getEntityManager());
                        dirtyLists.add(list);
                    }
                    lastFocusListDisplayOrder++;
                } else {
                    if ((list.getDisplayOrder() != lastDisplayOrder) || list.isDirty()) {
                        list.setDisplayOrder(lastDisplayOrder);
                        list.save(A2DOApplication.getTodoDAO().getEntityManager());
                        dirtyLists.add(list);
                    }
                    lastDisplayOrder++;
                }
            }

            taskListGroup.setDisplayOrder(groupIndex);
            if (taskListGroup.isDirty()) {
                taskListGroup.save(A2DOApplication.getTodoDAO().getEntityManager());
                dirtyGroup = taskListGroup;
            }
            groupIndex++;
        }

        // Sends at most one notification. A changed list takes priority, with fixed property
        // codes; otherwise the last dirty group is announced.
        if (dirtyLists.size() > 0)
            BroadcastManager.notifyListPropertiesUpdated(dirtyLists.get(0), Arrays.asList("52", "53", "13", "1"));
        else if (dirtyGroup != null)
            BroadcastManager.notifyListGroupUpdated(dirtyGroup);
    }

    /**
     * Lets the host send pending changes without waiting for onPause.
     */
    public void flushPendingBroadcast() {
        broadcastListSelection();
    }

    /**
     * Sets the mode's title. It hides the list in protected mode while the global lock is on, and
     * in export mode while exportAll is on, since every list is covered then. It is called on view
     * creation and after every switch change.
     */
    public void updateToolbarTitle() {
        if (mode == MODE_PROTECTED_LISTS) {
            if (AuthManager.isBiometricLockEnabled()) {
                listsResultsRecyclerView.setVisibility(View.GONE);
            } else
                listsResultsRecyclerView.setVisibility(View.VISIBLE);

            pickerToolbar.setTitle(R.string.protected_lists);
        } else if (mode == MODE_HIDDEN_LISTS) {
            listsResultsRecyclerView.setVisibility(View.VISIBLE);
            pickerToolbar.setTitle(R.string.hidden_prefs);
        } else if (mode == MODE_EXCLUDED_SYNC_LISTS) {
            listsResultsRecyclerView.setVisibility(View.VISIBLE);
            pickerToolbar.setTitle(R.string.exclude_sync_prefs);
        } else if (mode == MODE_ARCHIVED_LISTS) {
            listsResultsRecyclerView.setVisibility(View.VISIBLE);
            pickerToolbar.setTitle(R.string.archived_lists);
        } else if (mode == MODE_MANAGE_LISTS) {
            listsResultsRecyclerView.setVisibility(View.VISIBLE);
            pickerToolbar.setTitle(R.string.manage_lists);
        } else if (mode == MODE_EXPORT) {
            if (exportAll) {
                listsResultsRecyclerView.setVisibility(View.GONE);
            } else
                listsResultsRecyclerView.setVisibility(View.VISIBLE);

            pickerToolbar.setTitle(R.string.export_as_csv);
        }
        pickerToolbar.setTitleTextColor(getResources().getColor(R.color.color_solid_white));
    }

    @DebugLog
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.resultData = data;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.v2_fragment_privacy_lists, container, false);
        unbinder = ButterKnife.bind(this, root);

        Bundler.inject(this, getArguments());
        Bundler.restoreState(this, savedInstanceState);

        if (isDialog)
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        txtUpgrade.setOnClickListener(view -> startActivity(new Intent(getActivity(), UpgradeActivity.class)));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }

        if (expandableManager != null) {
            expandableManager.release();
            expandableManager = null;
        }

        if (listsResultsRecyclerView != null) {
            listsResultsRecyclerView.setItemAnimator(null);
            listsResultsRecyclerView.setAdapter(null);
            listsResultsRecyclerView.setLayoutManager(null);
            listsResultsRecyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
        listAdapter = null;

        try {
            unbinder.unbind();
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        broadcastListSelection();
    }

    @DebugLog
    @Override
    public void onResume() {
        super.onResume();
        if (!A2DOApplication.getInstance().isFullVersion() && (mode == MODE_EXPORT)) {
            txtUpgrade.setVisibility(View.VISIBLE);
            if (A2DOApplication.getInstance().isProFeatureLocked()) {
                txtUpgrade.setText(R.string.v2_export_pro_feature);
            } else if (A2DOApplication.getInstance().getTrialDaysRemaining() == 1) {
                txtUpgrade.setText(R.string.v2_trial_ends_today);
            } else if (A2DOApplication.getInstance().getTrialDaysRemaining() < 1) {
                txtUpgrade.setText(R.string.v2_trial_ended);
            } else {
                txtUpgrade.setText(getResources().getQuantityString(R.plurals.v2_trial_export_ends, A2DOApplication.getInstance().getTrialDaysRemaining(), A2DOApplication.getInstance().getTrialDaysRemaining()));
            }
        } else {
            txtUpgrade.setVisibility(View.GONE);
        }
        // onLoadFinished already posts this runnable, and the runnable posts onAuthResult again,
        // so it runs in a later main-loop turn.
        runAfterLoad(() -> mainHandler.post(this::onAuthResult));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundler.saveState(this, outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        A2DOApplication.getInstance().logEvent("Managing Privacy Lists");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());

        listAdapter = new PrivacyListsManagerAdapter(getActivity(), this, mode, filter);

        // A null saved state means no earlier expansion state is restored.
        expandableManager = new RecyclerViewExpandableItemManager(null);
        expandableManager.setDefaultGroupsExpandedState(true);

        // drag & drop manager
        dragDropManager = new RecyclerViewDragDropManager();
        // The drag-drop manager consults the adapter on whether a drop position is allowed.
        dragDropManager.setCheckCanDropEnabled(true);
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.v2_material_shadow_z3));
        dragDropManager.setOnItemDragEventListener(this);

        listsResultsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();
        listsResultsRecyclerView.setItemAnimator(animator);

        wrappedAdapter = expandableManager.createWrappedAdapter(listAdapter);
        wrappedAdapter = dragDropManager.createWrappedAdapter(wrappedAdapter);

        listsResultsRecyclerView.setAdapter(wrappedAdapter);
        listsResultsRecyclerView.setHasFixedSize(true);

        dragDropManager.attachRecyclerView(listsResultsRecyclerView);
        expandableManager.attachRecyclerView(listsResultsRecyclerView);

        // Export mode shows exportAll; every other mode shows the global biometric lock setting.
        lockEverythingSwitch.setChecked(mode == MODE_EXPORT ? exportAll : AuthManager.isBiometricLockEnabled());
        lockEverythingSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            // In protected mode the switch turns the global lock on or off, marks authentication
            // as done and refreshes widgets. In export mode it only changes exportAll. Every mode
            // then refreshes the title and the list's visibility.
            if (mode == MODE_PROTECTED_LISTS) {
                AuthManager.setLockEnabled(checked);
                AuthManager.INSTANCE.setAuthDone(true);
                WidgetTools.refreshAllWidgets();
            } else if (mode == MODE_EXPORT) {
                exportAll = checked;
            }
            updateToolbarTitle();
        });

        setupToolbar();
        updateToolbarTitle();
    }

    /**
     * Reloads the adapter. The runnable, which may be null, comes back through onLoadFinished once
     * loading ends.
     */
    private void runAfterLoad(Runnable runnable) {
        listAdapter.reload(runnable);
    }

    public void setPickerListener(IListPickerListener pickerListener) {
        this.pickerListener = pickerListener;
    }

    @Override
    public void onItemDragStarted(int position) {

    }

    @Override
    public void onItemDragPositionChanged(int first, int second) {

    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {

    }

    @Override
    public void onLoadStarted() {
        txtLoading.setVisibility(View.VISIBLE);
        txtLoading.setAlpha(0.0f);
        txtLoading.animate()
                .alpha(1.0f)
                .setDuration(250)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
    }

    @Override
    public void onLoadFinished(Runnable afterLoad) {
        if (txtLoading != null) {
            txtLoading.animate()
                    .alpha(0f)
                    .setDuration(250)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            txtLoading.setVisibility(View.GONE);
                        }
                    });
        }

        if (afterLoad != null) {
            mainHandler.post(afterLoad);
        }
    }

    @Override
    public void onItemDragMoveDistanceUpdated(int first, int second) {
    }

    public void onPickerClosed() {
    }

    /**
     * Callbacks for a host that uses this screen as a list picker: a cancel, or a confirmation
     * carrying the chosen list id.
     */
    public interface IListPickerListener {
        void onPickerCancelled();

        void onPickerConfirmed(String listID);
    }
}
