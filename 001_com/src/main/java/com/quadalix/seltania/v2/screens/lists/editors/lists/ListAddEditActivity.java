/*
 * Creates a new task list or edits an existing one, and saves the title, group, color, visibility
 * and sync settings. When taskListId is given, the list is loaded from the DAO; otherwise a fresh
 * TaskList(true) is built, and the group passed in is applied to it. The switch listener, group
 * picker, color chooser and text watcher all change one shared taskList in place. The toolbar save
 * action checks that the title is unique, persists the list, announces it and closes. The
 * overridden finish asks before a changed title is thrown away, and closeScreen is the only path
 * that skips that prompt.
 */
package com.quadalix.seltania.v2.screens.lists.editors.lists;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.color.CircleView;
import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.jalvoto.android.commontools.app.design.RTMaterialDesignHelper;
import com.google.android.material.textfield.TextInputLayout;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.list.EventListAdded;
import com.quadalix.seltania.sync.SyncFactory;
import com.quadalix.seltania.v2.base.activity.AbstractEmpty2DoAppCompatActivity;
import com.quadalix.seltania.v2.components.ColoredFrameLayout;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;

import java.util.ArrayList;
import java.util.List;

/**
 * With requireAll = false, Bundler accepts any subset of the three arguments. The implemented
 * interfaces send switch toggles, row and button clicks, and color choices to onCheckedChanged,
 * onClick and onColorSelection.
 */
@RequireBundler(requireAll = false)
public class ListAddEditActivity extends AbstractEmpty2DoAppCompatActivity
    implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, ColorChooserDialog.ColorCallback
{
    /**
     * Bundler injects this from the launching intent and restores it from saved state. When it is
     * empty, onCreate switches to create mode.
     */
    @Arg @Required(false) @State String taskListId;
    /**
     * Only read in create mode, where it seeds the group of the new list. A null value leaves the
     * list's own default in place.
     */
    @Arg @Required(false) @State String taskListGroupId;
    @Arg @Required(false) @State String taskListGroupName;

    /**
     * Set only when an existing list is loaded. finish compares the trimmed field text against it
     * to decide whether to ask before discarding.
     */
    String originalTitle = "";

    @BindView(R.id.toolbarAddEditList) Toolbar toolbarAddEditList;
    @BindView(R.id.inputNewList) TextInputLayout inputNewList;
    @BindView(R.id.colorCircle) CircleView colorCircle;
    @BindView(R.id.txtGListGroup) AppCompatTextView txtGListGroup;
    @BindView(R.id.txtAddEditNewList) AppCompatEditText txtAddEditNewList;
    @BindView(R.id.rowColor) ViewGroup rowColorCircle;
    @BindView(R.id.allSwitch) Switch allSwitch;
    @BindView(R.id.todaySwitch) Switch todaySwitch;
    @BindView(R.id.doneSwitch) Switch doneSwitch;
    @BindView(R.id.syncSwitch) Switch syncSwitch;
    @BindView(R.id.editOptions) ViewGroup editOptions;
    @BindView(R.id.btnArchive) AppCompatButton btnArchive;
    @BindView(R.id.btnDelete) AppCompatButton btnDelete;
    @BindView(R.id.rootView) ViewGroup rootView;
    @BindView(R.id.topContainer) ColoredFrameLayout topContainer;
    @BindView(R.id.scrollViewOptions) ScrollView scrollViewOptions;

    /**
     * The single model every handler writes into. saveList persists it as it stands, so any change
     * made here is saved with it.
     */
    TaskList taskList;
    /**
     * The color already shown behind the header. playColorRevealAnimation paints it on the front
     * layer, then reveals the new color over it.
     */
    int lastSolidColor;
    private boolean isRtlLayout;
    private Handler handler;
    /**
     * Kept so that a new reveal can cancel one still running. Rapid color picks then start from a
     * known state.
     */
    private AnimatorSet colorAnimatorSet;

    /**
     * Calls super.finish directly, so the discard prompt in the overridden finish is skipped.
     * Every path that has already saved, archived, deleted or confirmed a discard must use this
     * method.
     */
    private void closeScreen() {
        super.finish();

        ViewUtils.hideSoftKeyboard(this, txtAddEditNewList);
    }

    /**
     * The menu is cleared before it is inflated, so calling this again does not add the save item
     * twice. Tablets get a close icon and phones a back arrow.
     */
    private void setupToolbar() {
        toolbarAddEditList.getMenu().clear();
        toolbarAddEditList.inflateMenu(R.menu.v2_listeditor);

        RTMaterialDesignHelper.tintToolbarIcons(toolbarAddEditList, R.color.v2_appbar_editor_main_actionstint);
        RTMaterialDesignHelper.setTintedNavigationIcon(toolbarAddEditList, this.getResources().getBoolean(R.bool.isTabletVersion) ?
            R.drawable.ic_close :
            R.drawable.vector_arrow_back, R.color.v2_appbar_editor_main_actionstint);
    }

    /**
     * Save is disabled when the trimmed text is empty: "   " trims to "", so the item shows at
     * alpha 64 rather than 255. The trimmed text is also copied into taskList, which makes the
     * model track the field on every edit.
     */
    private void updateSaveState() {
        final MenuItem item = toolbarAddEditList.getMenu().findItem(R.id.v2_action_save);
        if (txtAddEditNewList.getText() != null && txtAddEditNewList.getText().toString().trim().length() == 0) {
            item.setEnabled(false);
        } else {
            item.setEnabled(true);
        }
        item.getIcon().setAlpha(item.isEnabled() ? 255 : 64);

        taskList.setTitle(txtAddEditNewList.getText().toString().trim());
    }

    private void bindToolbarActions() {
        setupToolbar();

        // Navigation goes through the overridden finish, so a changed title still triggers the
        // discard prompt.
        toolbarAddEditList.setNavigationOnClickListener(view -> finish());

        // Only the save item is handled. Returning false for other ids lets the toolbar handle
        // them in its default way.
        toolbarAddEditList.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.v2_action_save:
                    saveList();
                    return true;
                default :
                   return false;
            }
        });
    }

    /**
     * Builds the screen once from taskList. Listeners are attached first and refreshUi runs last,
     * so the colors, title and save state reflect everything set up above.
     */
    private void initViews() {
        bindToolbarActions();

        setClickListeners(this, btnArchive, btnDelete, rowColorCircle, txtGListGroup);
        // These listeners are registered before the setChecked calls below, so any of those calls
        // that changes a switch's state also writes back into taskList through onCheckedChanged.
        allSwitch.setOnCheckedChangeListener(this);
        todaySwitch.setOnCheckedChangeListener(this);
        doneSwitch.setOnCheckedChangeListener(this);
        syncSwitch.setOnCheckedChangeListener(this);

        // A temporary list is a new one. It has nothing to archive or delete, so the options block
        // is hidden and focus goes to the title.
        if (taskList.isTemporary()) {
            editOptions.setVisibility(View.GONE);
            txtAddEditNewList.requestFocus();
        } else {
            editOptions.setVisibility(View.VISIBLE);
            boolean canArchive = false;
            boolean canDelete = false;

            // Inbox and system lists keep both flags false. Other lists can be deleted, and only
            // non-smart lists can be archived.
            if (SystemListUtils.isInboxList(taskList) || SystemListUtils.isSystemList(taskList)) {
                // inbox and system lists can be neither archived nor deleted
            } else {
                canDelete = true;
                if (!taskList.isSmartList())
                    canArchive = true;
            }

            if (taskList.isCaldavIsFamilyShared()) {
                canDelete = false;
            }

            if (taskList.doesCaldavSupportsOtherThanTodos()) {
                canDelete = false;
            }

            if (!canArchive)
                btnArchive.setVisibility(View.GONE);
            if (!canDelete)
                btnDelete.setVisibility(View.GONE);
        }

        // An unknown sync class name falls back to DROPBOX. That value is what decides whether the
        // restriction on the sync switch below applies.
        SyncType type = SyncFactory.getSyncTypeByClassName(A2DOApplication.getSettings().getSyncMethod());
        if (type == null)
            type = SyncType.DROPBOX;

        if (taskList != null) {
            // The three view switches are inverted: checked means the list is hidden from All,
            // Today or Done. The sync switch is not inverted, and checked means the list is
            // skipped from sync.
            allSwitch.setChecked(! taskList.isAppearInAll());
            todaySwitch.setChecked(!taskList.isAppearInToday());
            doneSwitch.setChecked(!taskList.isAppearInDone());

            syncSwitch.setEnabled(true);
            syncSwitch.setChecked(taskList.isSkipFromSync());
            syncSwitch.setVisibility(View.VISIBLE);
            // For system and inbox lists the sync switch is forced off and hidden. Because the
            // listener is already attached, a previously checked switch also clears skipFromSync
            // on the model.
            if (SystemListUtils.isSystemList(taskList) || SystemListUtils.isInboxList(taskList)) {
                syncSwitch.setChecked(false);
                syncSwitch.setEnabled(false);
                syncSwitch.setVisibility(View.GONE);
            }
            if (taskList.isSmartList()) {
                allSwitch.setVisibility(View.GONE);
                todaySwitch.setVisibility(View.GONE);
                doneSwitch.setVisibility(View.GONE);
            }

            // With any sync method other than Dropbox, special folders, smart lists, read-only
            // lists and shared lists cannot opt out of sync. The switch is hidden and forced off,
            // in the same way as above.
            if (type != SyncType.DROPBOX && (taskList.isSpecialFolder() || taskList.isSmartList() || !taskList.isEditable() || taskList.isCaldavIsShared())) {
                syncSwitch.setEnabled(false);
                syncSwitch.setChecked(false);
                syncSwitch.setVisibility(View.GONE);
            }
        }
        txtAddEditNewList.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the save button and taskList.title stay in step with
                // the field.
                updateSaveState();
            }
        });

        // show the keyboard once the root view has been laid out
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A callback whose bounds are all zero comes before real layout and is ignored.
                // Removing the listener on the first non-zero layout makes the keyboard open only
                // once.
                if (left != 0 || top != 0 || right != 0 || bottom != 0) {
                    v.removeOnLayoutChangeListener(this);

                    ViewUtils.showSoftKeyboard(ListAddEditActivity.this, txtAddEditNewList);
                }
            }
        });

        // Decides which side the switch and group icons go on: left in a left-to-right layout,
        // right in a right-to-left one.
        isRtlLayout = ViewUtils.isRtl(rootView);

        // Each drawable is mutated before tinting, so the tint does not reach other users of the
        // same drawable resource.
        Drawable allImage = this.getResources().getDrawable(R.drawable.vector_alltabicon_normal, null).mutate();
        Drawable todayImage = this.getResources().getDrawable(R.drawable.vector_todaytabicon_normal, null).mutate();
        Drawable doneImage = this.getResources().getDrawable(R.drawable.vector_donetabicon_normal, null).mutate();
        Drawable syncImage = this.getResources().getDrawable(R.drawable.vector_synccloud, null).mutate();

        DrawableCompat.setTint(allImage, this.getResources().getColor(R.color.v2_tabslist_colormarker_system));
        DrawableCompat.setTint(todayImage, this.getResources().getColor(R.color.v2_tabslist_colormarker_system));
        DrawableCompat.setTint(doneImage, this.getResources().getColor(R.color.v2_tabslist_colormarker_system));
        DrawableCompat.setTint(syncImage, this.getResources().getColor(R.color.v2_tabslist_colormarker_system));

        allSwitch.setCompoundDrawablesWithIntrinsicBounds(isRtlLayout ? null : allImage, null,
            isRtlLayout ? allImage : null, null);
        todaySwitch.setCompoundDrawablesWithIntrinsicBounds(isRtlLayout ? null : todayImage, null,
            isRtlLayout ? todayImage : null, null);
        doneSwitch.setCompoundDrawablesWithIntrinsicBounds(isRtlLayout ? null : doneImage, null,
            isRtlLayout ? doneImage : null, null);
        syncSwitch.setCompoundDrawablesWithIntrinsicBounds(isRtlLayout ? null : syncImage, null,
                isRtlLayout ? syncImage : null,  null);

        refreshUi();
    }

    /**
     * Repaints the screen from taskList, and runs again after every group or color change. The
     * hint shows read-only or shared status only for existing lists; owner text is added only when
     * an owner email is present.
     */
    private void refreshUi() {
        if (!taskList.isTemporary()) {
            if (!taskList.isEditable()) {
                String owner = "";
                if (taskList.isCaldavIsShared()) {
                    if (!TextUtils.isEmpty(taskList.getCaldavOwnerEmail())) {
                        owner = getString(R.string.shared_list_by, taskList.getCaldavOwnerEmail());
                    }
                    inputNewList.setHint(getString(R.string.readonly_shared_list) + " " + owner);
                } else {
                    inputNewList.setHint(getString(R.string.readonly_list));
                }
            } else {
                if (taskList.isCaldavIsShared()) {
                    if (taskList.isCaldavIsSharedOwner()) {
                        inputNewList.setHint(getString(R.string.owner_shared_list));
                    } else {
                        String owner = "";
                        if (!TextUtils.isEmpty(taskList.getCaldavOwnerEmail())) {
                            owner = getString(R.string.shared_list_by, taskList.getCaldavOwnerEmail());
                        }
                        inputNewList.setHint(getString(R.string.shared_list) + " " + owner);
                    }
                } else {
                    inputNewList.setHint("");
                }
            }
        }
        // setText fires the text watcher, which runs updateSaveState and writes the trimmed title
        // back into taskList.
        txtAddEditNewList.setText(taskList.getTitle());

        txtGListGroup.setText(taskList.getTaskListGroupName().toUpperCase());
        // A blank group name falls back to the pick-a-group prompt, which replaces the uppercased
        // name just set.
        if (taskList.getTaskListGroupName().trim().length() == 0) {
            txtGListGroup.setText(getString(R.string.pick_list_group));
        }

        // When all three color channels are zero and syncStatus equals 1, a random color is
        // assigned first, so the circle and contrast below use that color.
        if (taskList.getRedColor() == 0 && taskList.getGreenColor() == 0 && taskList.getBlueColor() == 0 && taskList.syncStatus == 1)
            taskList.setRandomNewColor(this);

        colorCircle.setBackgroundColor(taskList.getColor());

        Drawable arrowRight = this.getResources().getDrawable(R.drawable.vector_ic_right).mutate();
        // Contrast is chosen from the list color. A light color gets dark grey (80,80,80) text,
        // icons and toolbar, and a dark color gets white. Hint text is slightly lighter in each
        // case.
        if (!taskList.isColorDark(false)) {
            txtAddEditNewList.setTextColor(Color.argb(255, 80, 80, 80));
            txtAddEditNewList.setHintTextColor(Color.argb(255, 120, 120, 120));
            txtGListGroup.setTextColor(Color.argb(255, 80, 80, 80));
            DrawableCompat.setTint(arrowRight, Color.argb(255, 80, 80, 80));

            txtGListGroup.setCompoundDrawablesWithIntrinsicBounds(isRtlLayout ? arrowRight : null, null, isRtlLayout ? null : arrowRight, null);

            RTMaterialDesignHelper.colorToolbar(toolbarAddEditList, Color.argb(0, 0, 0, 0), Color.argb(255, 80, 80, 80));

            RTMaterialDesignHelper.tintMenuItem(toolbarAddEditList.getMenu().findItem(R.id.v2_action_save), Color.argb(255, 80, 80, 80));
        } else {
            txtAddEditNewList.setTextColor(Color.argb(255, 255, 255, 255));
            txtAddEditNewList.setHintTextColor(Color.argb(255, 200, 200, 200));
            txtGListGroup.setTextColor(Color.argb(255, 255, 255, 255));
            DrawableCompat.setTint(arrowRight, Color.argb(255, 255, 255, 255));

            txtGListGroup.setCompoundDrawablesWithIntrinsicBounds(isRtlLayout ? arrowRight : null, null, isRtlLayout ? null : arrowRight, null);

            RTMaterialDesignHelper.colorToolbar(toolbarAddEditList, Color.argb(0, 0, 0, 0), Color.argb(255, 255, 255, 255));

            RTMaterialDesignHelper.tintMenuItem(toolbarAddEditList.getMenu().findItem(R.id.v2_action_save), Color.argb(255, 255, 255, 255));
        }
        // Runs last, so the enabled state and alpha of the save item are applied after it has been
        // tinted above.
        updateSaveState();
    }

    private void saveList() {
        // An existing list passes itself to the title check, and a new list passes null, so
        // renaming a list to its own current title is not reported as a duplicate.
        if (A2DOApplication.getTodoDAO().listTitleExists(txtAddEditNewList.getText().toString().trim(), taskList.isTemporary() ? null : taskList)) {
            // The duplicate dialog only informs. The screen stays open with the list unsaved, so
            // the user can rename it.
            new MaterialDialog.Builder(this)
                    .title(R.string.list_exists)
                    .content(R.string.select_a_different_name)
                    .positiveText(R.string.ok)
                    .onAny((dialog, which) -> {

                    }).show();
        } else {
            taskList.setTitle(txtAddEditNewList.getText().toString().trim());

            if (taskList.isTemporary()) {
                // New lists get fixed initial sort values. The display order is the next free slot
                // in their current group, or the next one among ungrouped lists when the group id
                // is empty.
                taskList.setSortBy(1);
                taskList.setSortOrder(0);
                // The display order comes from the list's current group (null when it has none),
                // including a group picked in this screen.
                String groupId = taskList.getTaskListGroupID();
                taskList.setDisplayOrder(A2DOApplication.getTodoDAO().getNextListDisplayOrder(TextUtils.isEmpty(groupId) ? null : groupId));
                taskList.save(A2DOApplication.getTodoDAO().getEntityManager());

                // shouldSelect asks receivers to select the new list. The event is posted
                // asynchronously on the RxBus, while an edit goes out through BroadcastManager
                // instead.
                EventListAdded event = new EventListAdded(taskList != null ? taskList.getId() : null);
                event.shouldSelect = true;

                RxBus.instance.postAsync(event);
            } else {
                taskList.save(A2DOApplication.getTodoDAO().getEntityManager());

                BroadcastManager.notifyListUpdated(taskList);
            }

            // closeScreen, not finish, because the saved title would otherwise differ from
            // originalTitle and trigger the discard prompt.
            closeScreen();
        }
    }
    /**
     * Preselects the list's current solid color from a fixed custom palette, with free input
     * disabled. The choice comes back through onColorSelection.
     */
    private void showColorPicker() {
        new ColorChooserDialog.Builder(this, R.string.pick_a_color)
            .titleSub(R.string.pick_a_color)
            .preselect(taskList.getSolidColor())
            .customColors(R.array.custom_colors, null)
            .allowUserColorInput(false)
            .show(this);
    }

    /**
     * Lists every group except the two fixed ids. index counts only the groups that are kept, so
     * currentGroup lines up with newGroups. For groups [A, Focus, B] with the list in B, the kept
     * items are [A, B] and currentGroup is 1; with no match it stays 0.
     */
    private void showGroupPicker() {
        List<TaskListGroup> tlGroups = A2DOApplication.getTodoDAO().getTaskListGroups(true, false);
        List<String> tlGroupsTitles = new ArrayList<>();
        List<String> tlGroupsTitles2 = new ArrayList<>();
        List<TaskListGroup> newGroups = new ArrayList<>();
        int currentGroup = 0;
        int index = 0;

        for (TaskListGroup tlGroup : tlGroups) {
            tlGroupsTitles.add(tlGroup.getTitle().toUpperCase());
            if (!tlGroup.getId().equals("2DoCalGroupFocus") && !tlGroup.getId().equals("2DoCalGroupInbox")) {
                if (taskList.getTaskListGroupID().equals(tlGroup.getId()))
                    currentGroup = index;
                tlGroupsTitles2.add(tlGroup.getTitle().toUpperCase());
                newGroups.add(tlGroup);

                index++;
            }
        }

        new MaterialDialog.Builder(this)
            .title(R.string.pick_list_group)
            .negativeText(R.string.cancel)
            .neutralText(R.string.new_group)
            .items(tlGroupsTitles2)
            .itemsCallbackSingleChoice(currentGroup, (dialog, view, which, text) -> {
                taskList.setTaskListGroupID(newGroups.get(which).getId());
                taskList.setTaskListGroupName(newGroups.get(which).getTitle());
                refreshUi();
                return true;
            })
            .onNeutral((dialog, which) -> TodoDAO.showNewGroupDialog(ListAddEditActivity.this, null, taskList, ListAddEditActivity.this :: refreshUi))
            .alwaysCallSingleChoiceCallback()
            .build()
            .show();
    }

    /**
     * Only the title is compared. Changes made only to switches, color or group close without
     * asking. A new list asks when its field is not blank, and an existing one asks when the
     * trimmed text differs from originalTitle.
     */
    @Override
    public void finish() {
        if (( txtAddEditNewList.getText() != null && taskList.isTemporary() && (txtAddEditNewList.getText().toString().trim().length() > 0))
            || ((!taskList.isTemporary() && (!originalTitle.equals(txtAddEditNewList.getText().toString().trim()))))) {
                new MaterialDialog.Builder(this)
                    .content(R.string.discard_changes)
                    .positiveText(R.string.discard)
                    .negativeText(R.string.cancel)
                    .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        // Closing is posted to the main handler rather than called directly, so it
                        // runs after the dialog callback has returned.
                        handler.post(this :: closeScreen);

                    } else if (which == DialogAction.NEGATIVE) {
                    }
                }).show();
        } else {
            closeScreen();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Mirrors the inversion set up in initViews: the view switches store !isChecked, and the
        // sync switch stores isChecked directly.
        if (buttonView == allSwitch)
            taskList.setAppearInAll(!isChecked);
        else if (buttonView == todaySwitch)
            taskList.setAppearInToday(!isChecked);
        else if (buttonView == doneSwitch)
            taskList.setAppearInDone(!isChecked);
        else if (buttonView == syncSwitch)
            taskList.setSkipFromSync(isChecked);
    }

    @Override
    public void onClick(View v) {
        if (v == btnArchive) {
            // Archive and delete are carried out by the DAO, which receives closeScreen as its
            // callback. The screen is closed through that callback, not here.
            A2DOApplication.getTodoDAO().archiveList(this, taskList, this :: closeScreen);
        } else if (v == btnDelete) {
            A2DOApplication.getTodoDAO().deleteList(this, taskList, this :: closeScreen);
        } else if (v == txtGListGroup) {
            showGroupPicker();
        } else if (v == rowColorCircle) {
            showColorPicker();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only the flag is refreshed here. The switch icons keep the sides they were given in
        // initViews, and the flag is read again the next time refreshUi places the group arrow.
        isRtlLayout = ViewUtils.isRtl(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transparent phone theme must be set before super.onCreate, because the window and
        // views are created from it there.
        if (!ViewUtils.isTabletVersion(this)) {
            this.setTheme(R.style.A2DOV2_Theme_TransparentWindowAndStatus);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.v2_view_add_edit_list);
        ButterKnife.bind(this);
        // Arguments are injected before the saved state is restored, so restored values override
        // the launch arguments.
        Bundler.inject(this);
        Bundler.restoreState(this, savedInstanceState);

        // Created before any dialog or color callback can post to it. Both the discard path and
        // the reveal animation need it.
        handler = new Handler(Looper.getMainLooper());
        if (!TextUtils.isEmpty(taskListId)) {
            taskList = A2DOApplication.getTodoDAO().getTaskListById(taskListId);
            // A missing list shows a toast, closes and returns before initViews, so no view code
            // runs with a null taskList.
            if (taskList == null) {
                showToast("List not found!", true);
                closeScreen();
                return;
            }
            originalTitle = taskList.getTitle();
        } else {
            taskList = new TaskList(true);
            if (taskListGroupId != null)
                taskList.setTaskListGroupID(taskListGroupId);
            if (taskListGroupName != null)
                taskList.setTaskListGroupName(taskListGroupName);
        }

        initViews();

        // Both header layers start with the list color, and lastSolidColor is seeded with it, so
        // the first reveal animates from the correct color.
        topContainer.frontView.setBackgroundColor(taskList.getSolidColor());
        topContainer.backView.setBackgroundColor(taskList.getSolidColor());
        lastSolidColor = taskList.getSolidColor();

        // The result stays cancelled. Saving announces its outcome through the event bus and
        // BroadcastManager, not through an activity result.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        Bundler.saveState(this, outState);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Logged on every start, including when the screen returns from the background.
        A2DOApplication.getInstance().logEvent("Adding new List");
    }

    /**
     * Any running reveal is cancelled first. The front layer keeps the previous color, and the
     * back layer takes the new one and is revealed over it.
     */
    public void playColorRevealAnimation() {
        if (colorAnimatorSet != null)
            colorAnimatorSet.cancel();

        topContainer.frontView.setBackgroundColor(lastSolidColor);
        topContainer.backView.setAlpha(0f);
        topContainer.backView.setBackgroundColor(taskList.getSolidColor());
        lastSolidColor = taskList.getSolidColor();

        // The radius is the larger side, which always covers the corners from the center. For
        // 1080x400 the center is (540,200), the radius is 1080 and the farthest corner is about
        // 576 away.
        int finalRadius = Math.max(topContainer.getWidth(), topContainer.getHeight());
        int cx = topContainer.getWidth() / 2;
        int cy = topContainer.getHeight() / 2;

        Animator reveal = ViewAnimationUtils.createCircularReveal(topContainer.backView, cx, cy, 0f, finalRadius);
        reveal.setDuration(350);

        // With three keyframes over 350 ms, alpha rises from 0.65 to 1 by about 175 ms and then
        // holds. This overrides the alpha of 0 set above as soon as the set starts.
        ObjectAnimator backViewAlpha = ObjectAnimator.ofFloat(topContainer.backView, "alpha", 0.65f, 1f, 1f);
        backViewAlpha.setDuration(350);

        colorAnimatorSet = new AnimatorSet();
        // Set on the AnimatorSet, so the accelerate curve applies to both the reveal and the fade.
        colorAnimatorSet.setInterpolator(new AccelerateInterpolator());
        colorAnimatorSet.playTogether(reveal, backViewAlpha);

        colorAnimatorSet.start();

    }
    @Override
    public void onColorSelection(@NonNull ColorChooserDialog dialog, @ColorInt int selectedColor) {
        // Only the red, green and blue channels are stored, so the alpha of the picked color is
        // dropped.
        taskList.setRedColor(Color.red(selectedColor));
        taskList.setGreenColor(Color.green(selectedColor));
        taskList.setBlueColor(Color.blue(selectedColor));

        // Repaints the text contrast and color circle before the animation starts.
        refreshUi();

        // Posting defers the animation to a later pass of the main thread, after this callback
        // returns. Header sizes used for the radius are read at that point.
        handler.post(ListAddEditActivity.this::playColorRevealAnimation);
    }

    /**
     * A dismissal leaves taskList and the header unchanged, so nothing needs to be done.
     */
    @Override
    public void onColorChooserDismissed(@NonNull ColorChooserDialog dialog) {
    }
}
