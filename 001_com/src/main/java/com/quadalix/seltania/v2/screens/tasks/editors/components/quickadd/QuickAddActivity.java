/*
 * Hosts the quick-add view as a dimmed overlay for entering a new task. Bundler injects the
 * optional list, visible-list and project ids. onCreate then either shows a toast and closes when
 * the target list is read-only, or calls setupView, which works out the list and project and hands
 * them to QuickAddView. The view starts transparent and fades in after the keyboard appears and
 * layout completes. Hiding the keyboard or tapping the dim area goes through confirmDiscard, which
 * asks before throwing away a non-empty title.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.quickadd;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.v2.components.EditTextBackEvent;
import com.quadalix.seltania.v2.utils.Log;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;

@RequireBundler
public class QuickAddActivity extends AppCompatActivity {
    private Unbinder unbinder;

    /**
     * Each id is optional; when an id is missing or empty, the matching find method skips the
     * lookup and returns null.
     */
    @Arg @Required(false)
    String listUuid;

    @Arg @Required(false)
    String visibleListUuid;

    @Arg @Required(false)
    String projectUuid;

    @BindView(R.id.dimView)
    View dimView;

    @BindView(R.id.quickAddView)
    QuickAddView quickAddView;

    // Initialize Activity
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A 0.6 dim amount with FLAG_DIM_BEHIND darkens whatever lies behind this window.
        getWindow().getAttributes().dimAmount = 0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        setContentView(R.layout.v2_quick_add_activity);
        // Views are bound before setupView, which needs quickAddView and dimView.
        unbinder = ButterKnife.bind(this);

        // Restore Lifecycle State
        Bundler.inject(this);
        // Arguments are injected before findList runs, so listUuid already holds the launch value.
        Bundler.restoreState(this, savedInstanceState);

        TaskList list = findList();
        // A null list, meaning no id or no match, is not treated as read-only, so setupView still
        // runs.
        if ((list != null) && !list.isEditable()) {
            Log.info("DEBUG", "Cannot add a new task, list is read-only: "+list.getTitle());
            Toast.makeText(this, getString(R.string.cannot_add_to_readonly_list), Toast.LENGTH_SHORT).show();
            close();
        } else
            setupView();
    }

    /**
     * Keeps the fade-in listener from being registered more than once, because the keyboard-shown
     * event can repeat.
     */
    private boolean layoutListenerAdded;

    private void addLayoutListener() {
        if (!layoutListenerAdded) {
            layoutListenerAdded = true;
            quickAddView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself, so the fade runs only on the first layout pass
                    // after registration.
                    quickAddView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Fades from the alpha of 0 set in setupView to fully opaque over 350 ms while
                    // sliding back to translationY 0.
                    quickAddView.animate().withLayer()
                            .setDuration(350)
                            .alpha(1)
                            .translationY(0);
                }
            });
        }
    }

    private TaskList findList() {
        if (!TextUtils.isEmpty(listUuid))
            return A2DOApplication.getTodoDAO().getTaskListById(listUuid);
        else
            return null;
    }

    private Task findProject() {
        if (!TextUtils.isEmpty(projectUuid))
            return A2DOApplication.getTodoDAO().getTaskById(projectUuid);
        else
            return null;
    }

    private TaskList findVisibleList() {
        if (!TextUtils.isEmpty(visibleListUuid))
            return A2DOApplication.getTodoDAO().getTaskListById(visibleListUuid);
        else
            return null;
    }

    private void setupView() {
        TaskList list = findList();
        Task task = findProject();

        // With the always-use-default-list setting and no project, the list passed at launch is
        // replaced by the default list for new tasks.
        if (A2DOApplication.getSettings().isAlwaysUseDefaultList() && (task == null)) {
            try {
                // An IllegalArgumentException from the lookup is shown as a long toast and the
                // activity finishes.
                list = A2DOApplication.getTodoDAO().getListForNewTask(null, null, false);
            } catch (IllegalArgumentException e) {
                Toast.makeText(A2DOApplication.getContext() ,e.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }

            if ((list != null) && (findList() != null) && !list.equals(findList()))
                task = null;
        } else {
            // Otherwise the DAO picks the list from the given list and project.
            list = A2DOApplication.getTodoDAO().getListForNewTask(list, task, false);
        }

        quickAddView.setFragmentManager(getSupportFragmentManager());
        quickAddView.setListToUse(list);
        quickAddView.setProjToMoveTo(task);
        quickAddView.setVisibleList(findVisibleList());
        quickAddView.bindDialog(null, true);
        // The view stays invisible until addLayoutListener runs the fade-in.
        quickAddView.setAlpha(0);

        quickAddView.txtTaskTitle.setOnKeyboardListener(new EditTextBackEvent.KeyboardListener() {
            @Override
            public boolean onKeyboardEvent(EditTextBackEvent editText, boolean shown) {
                // When the keyboard hides, confirmDiscard's result is returned: true if it opened
                // a dialog, false if it closed the activity at once.
                if (!shown) {
                    return confirmDiscard();
                } else {
                    // When the keyboard appears, the fade-in is scheduled.
                    addLayoutListener();
                    return false;
                }
            }
        });

        quickAddView.txtTaskTitle.requestFocus();

        dimView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDiscard();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding clears the bound view fields; any exception it throws is ignored.
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (Exception e) {

            }
        }

        if (quickAddView != null) {
            quickAddView.onDismissed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save Lifecycle State
        Bundler.saveState(this, savedInstanceState);
    }

    public boolean confirmDiscard() {
        // A title made only of whitespace counts as empty, so the activity closes without asking.
        if (quickAddView.txtTaskTitle.getText().toString().trim().length() > 0) {
            new MaterialDialog.Builder(QuickAddActivity.this)
                    .content(R.string.discard_new_task)
                    .positiveText(R.string.discard)
                    .negativeText(R.string.cancel)
                    .onAny(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Only the positive button closes the activity; the negative button
                            // just dismisses the dialog and leaves the form open.
                            if (which == DialogAction.POSITIVE)
                                QuickAddActivity.this.close();
                            else if (which == DialogAction.NEGATIVE) {

                            }
                        }
                    })
                    .show();
            return true;
        } else this.close();
        return false;
    }

    /**
     * Dismisses the view before finishing the activity.
     */
    public void close() {
        if (quickAddView != null) {
            quickAddView.onDismissed();
        }
        QuickAddActivity.this.finish();
    }

}
