/*
 * Shows a row of action buttons on a task editor page and lets the user choose one action for the
 * task, held as an integer code plus a string value. Codes come in pairs that share one button and
 * one preview (0/5, 1/6, 2/7, 3/8, 4/9), 10 stands alone, and -1 means no action. A button tap
 * opens a list dialog. Its choices either set actionType and actionValue here and report them
 * through onActionChanged, or pass a pick, selection or details request to the listener. Choosing
 * a button while a different action is set first asks to clear that action. Buttons, preview and
 * the clear menu item are redrawn from the task's stored action only when bindTask or
 * bindTaskChanges runs.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.action;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.components.TaskPropertiesViewPager;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.AbstractTaskPropertyPageRelativeLayout;
import com.quadalix.seltania.v2.utils.ContactUtils;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Clicks from the six buttons, the preview area and the clear menu item all arrive at this one
 * instance, which acts as their listener.
 */
public class ActionPageRelativeLayout extends AbstractTaskPropertyPageRelativeLayout implements View.OnClickListener, MenuItem.OnMenuItemClickListener {

    /**
     * Tappable preview area; it is enabled only while an action is set, and a tap asks the
     * listener for details.
     */
    @BindView(R.id.topLayout) FrameLayout topLayout;
    @BindView(R.id.btnActionCall) TextView btnActionCall;
    @BindView(R.id.btnActionMessage) TextView btnActionMessage;
    @BindView(R.id.btnActionMail) TextView btnActionMail;
    @BindView(R.id.btnActionUrl) TextView btnActionUrl;
    @BindView(R.id.btnActionVisit) TextView btnActionVisit;
    @BindView(R.id.btnActionGoogle) TextView btnActionGoogle;

    /**
     * Shows the icon and label of the current action, or a generic label when none is set.
     */
    @BindView(R.id.currentActionIndicator) TextView currentActionIndicator;

    /**
     * Last bound task; read for its display text and editable flag, and may be null.
     */
    Task                task;
    /**
     * Current action code, where -1 means none; set by the dialogs, setContactAction and the clear
     * paths, and overwritten from the task on every bind.
     */
    int                 actionType = -1;
    /**
     * Value paired with actionType: typed text, the literal "-" from a default choice, a contact
     * string, or null after a clear.
     */
    String              actionValue;

    /**
     * Receives every change and request; each call checks it for null, so without one the page
     * still works but reports nothing.
     */
    IActionPageListener listener;

    public ActionPageRelativeLayout(Context context) {
        this(context, null);
    }

    public ActionPageRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionPageRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps each code pair to the hint shown inside the input field; codes outside 0..10, such as
     * -1, give an empty hint.
     */
    private String getInputHint(int actionType) {
        switch (actionType) {
            case 0:
            case 5:
                return getContext().getString(R.string.v2_action_inputhint_call);
            case 1:
            case 6:
                return getContext().getString(R.string.v2_action_inputhint_call);
            case 2:
            case 7:
                return getContext().getString(R.string.v2_action_inputhint_email);
            case 3:
            case 8:
                return getContext().getString(R.string.v2_action_inputhint_visit);
            case 4:
            case 9:
                return getContext().getString(R.string.v2_action_inputhint_www);
            case 10:
                return getContext().getString(R.string.v2_action_inputhint_google);
            default:
                return "";
        }
    }

    /**
     * If a non-call action is set, asks to replace it first; otherwise lists four choices by
     * position: 0 asks the listener to pick with code 0, 1 reports selection of code 0, 2 opens
     * manual entry under code 5, and 3 stores code 0 with "-". The positions must stay in step
     * with the entries of R.array.v2_call_action_options.
     */
    private void showCallOptions() {
        if (hasOtherAction(0, 5)) {
            confirmActionChange(0);
        }
        else {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.v2_action_title_call)
                    .items(R.array.v2_call_action_options)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            switch (which) {
                                case 0:
                                    notifyPickRequested(0);
                                    break;
                                case 1:
                                    notifyActionSelected(0);
                                    break;
                                case 2:
                                    showInputDialog(5);
                                    break;
                                case 3:
                                    applyDefaultAction(0);
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Same four-choice pattern as the call dialog, using codes 1 and 6.
     */
    private void showMessageOptions() {
        if (hasOtherAction(1, 6)) {
            confirmActionChange(1);
        }
        else {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.v2_action_title_message)
                    .items(R.array.v2_message_action_options)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            switch (which) {
                                case 0:
                                    notifyPickRequested(1);
                                    break;
                                case 1:
                                    notifyActionSelected(1);
                                    break;
                                case 2:
                                    showInputDialog(6);
                                    break;
                                case 3:
                                    applyDefaultAction(1);
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Same four-choice pattern as the call dialog, using codes 2 and 7.
     */
    private void showMailOptions() {
        if (hasOtherAction(2, 7)) {
            confirmActionChange(2);
        }
        else {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.v2_action_titlet_mail)
                    .items(R.array.v2_email_action_options)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            switch (which) {
                                case 0:
                                    notifyPickRequested(2);
                                    break;
                                case 1:
                                    notifyActionSelected(2);
                                    break;
                                case 2:
                                    showInputDialog(7);
                                    break;
                                case 3:
                                    applyDefaultAction(2);
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Follows the call dialog's pattern for codes 3 and 8; here the default choice at position 3
     * stores code 8.
     */
    private void showVisitOptions() {
        if (hasOtherAction(3,8)) {
            confirmActionChange(3);
        }
        else {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.v2_action_title_visit)
                    .items(R.array.v2_visit_action_options)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            switch (which) {
                                case 0:
                                    notifyPickRequested(3);
                                    break;
                                case 1:
                                    notifyActionSelected(3);
                                    break;
                                case 2:
                                    showInputDialog(8);
                                    break;
                                case 3:
                                    applyDefaultAction(8);
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Stores the code with the literal value "-" and reports it; the buttons are not redrawn here,
     * only on the next bind.
     */
    private void applyDefaultAction(int defaultActionType) {
        this.actionType = defaultActionType;
        this.actionValue = "-";
        notifyListener();
    }

    /**
     * Positions differ from the other dialogs: 0 and 1 both open manual entry under code 9, 2
     * requests a pick and 3 a selection with code 4, and 4 stores code 4 with "-". They follow
     * R.array.v2_url_action_options.
     */
    private void showUrlOptions() {
        if (hasOtherAction(4,9)) {
            confirmActionChange(4);
        }
        else {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.v2_action_title_url)
                    .items(R.array.v2_url_action_options)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which,
                                CharSequence text) {
                            switch (which) {
                                case 0:
                                case 1:
                                    showInputDialog(9);
                                    break;
                                case 2:
                                    notifyPickRequested(4);
                                    break;
                                case 3:
                                    notifyActionSelected(4);
                                    break;
                                case 4:
                                    applyDefaultAction(4);
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Forwards only the code; the page's own actionType and actionValue are not changed here.
     */
    private void notifyActionSelected(int actionType) {
        if (listener != null)
            listener.onActionSelected(actionType);
    }

    /**
     * Leaves the page's state unchanged; setContactAction is the public way a picked contact gets
     * stored.
     */
    private void notifyPickRequested(int actionType) {
        if (listener != null)
            listener.onPickRequested(actionType);
    }

    /**
     * Code 10 has no partner, so hasOtherAction gets a single code; position 0 opens text entry
     * and 1 stores "-".
     */
    private void showGoogleOptions() {
        if (hasOtherAction(10)) {
            confirmActionChange(10);
        }
        else {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.v2_action_title_google)
                    .items(R.array.v2_google_action_options)
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which,
                                CharSequence text) {
                            switch (which) {
                                case 0:
                                    showInputDialog(10);
                                    break;
                                case 1:
                                    applyDefaultAction(10);
                                    break;
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Highlights the button whose pair contains actionType and resets the others, then fills the
     * preview. For example, actionType 7 marks only the mail button and shows the task's display
     * text, or the mail title if that text is empty. -1 or any unknown code disables topLayout and
     * shows the generic label; this default branch is the only one that does not read task.
     */
    private void updateActionViews() {
        // Update the buttons.

        btnActionCall.setCompoundDrawablesWithIntrinsicBounds(0,
                actionType == 5 || actionType == 0 ? R.drawable.vector_taskaddeditactioncall_t : R.drawable.vector_taskaddeditactioncall_n,
                0, 0);
        btnActionMessage.setCompoundDrawablesWithIntrinsicBounds(0,
                actionType == 6 || actionType == 1 ? R.drawable.vector_taskaddeditactionmessage_t : R.drawable.vector_taskaddeditactionmessage_n,
                0, 0);
        btnActionMail.setCompoundDrawablesWithIntrinsicBounds(0,
                actionType == 7 || actionType == 2 ? R.drawable.vector_taskaddeditactionmail_t : R.drawable.vector_taskaddeditactionmail_n,
                0, 0);
        btnActionUrl.setCompoundDrawablesWithIntrinsicBounds(0,
                actionType == 9 || actionType == 4 ? R.drawable.vector_taskaddeditactionbrowse_t : R.drawable.vector_taskaddeditactionbrowse_n,
                0, 0);
        btnActionVisit.setCompoundDrawablesWithIntrinsicBounds(0,
                actionType == 8 || actionType == 3 ? R.drawable.vector_taskaddeditactionvisit_t : R.drawable.vector_taskaddeditactionvisit_n,
                0, 0);
        btnActionGoogle.setCompoundDrawablesWithIntrinsicBounds(0,
                actionType == 10 ? R.drawable.vector_taskaddeditactionsearch_t : R.drawable.vector_taskaddeditactionsearch_n,
                0, 0);

        // Text colors use the same pair tests as the drawables above, so both sets must change
        // together when a code is added.
        btnActionCall.setTextColor(getContext().getResources().getColor(actionType == 5 || actionType == 0 ? R.color.v2_editorbar_page_text_selected : R.color.v2_editorbar_page_text_normal));
        btnActionMessage.setTextColor(getContext().getResources().getColor(actionType == 6 || actionType == 1 ? R.color.v2_editorbar_page_text_selected : R.color.v2_editorbar_page_text_normal));
        btnActionMail.setTextColor(getContext().getResources().getColor(actionType == 7 || actionType == 2 ? R.color.v2_editorbar_page_text_selected : R.color.v2_editorbar_page_text_normal));
        btnActionUrl.setTextColor(getContext().getResources().getColor(actionType == 9 || actionType == 4 ? R.color.v2_editorbar_page_text_selected : R.color.v2_editorbar_page_text_normal));
        btnActionVisit.setTextColor(getContext().getResources().getColor(actionType == 8 || actionType == 3 ? R.color.v2_editorbar_page_text_selected : R.color.v2_editorbar_page_text_normal));
        btnActionGoogle.setTextColor(getContext().getResources().getColor(actionType == 10 ? R.color.v2_editorbar_page_text_selected : R.color.v2_editorbar_page_text_normal));

        // Action preview
        topLayout.setEnabled(true);

        switch (actionType) {
            case 1:
            case 6:
                ViewUtils.setStartDrawable(currentActionIndicator, R.drawable.vector_taskaddeditactionmessagesmall_n);
                currentActionIndicator.setText(TextUtils.isEmpty(task.getActionDisplayText()) ? getContext().getString(R.string.v2_action_title_message) : task.getActionDisplayText());
                break;
            case 2:
            case 7:
                ViewUtils.setStartDrawable(currentActionIndicator, R.drawable.vector_taskaddeditactionmailsmall_n);
                currentActionIndicator.setText(TextUtils.isEmpty(task.getActionDisplayText()) ? getContext().getString(R.string.v2_action_titlet_mail) : task.getActionDisplayText());
                break;
            case 3:
            case 8:
                ViewUtils.setStartDrawable(currentActionIndicator, R.drawable.vector_taskaddeditactionvisitsmall_n);
                currentActionIndicator.setText(TextUtils.isEmpty(task.getActionDisplayText()) ? getContext().getString(R.string.v2_action_title_visit) : task.getActionDisplayText());
                break;
            case 4:
            case 9:
                ViewUtils.setStartDrawable(currentActionIndicator, R.drawable.vector_taskaddeditactioniconsmall_n);
                currentActionIndicator.setText(TextUtils.isEmpty(task.getActionDisplayText()) ? getContext().getString(R.string.v2_action_title_url) : task.getActionDisplayText());
                break;
            case 5:
            case 0:
                ViewUtils.setStartDrawable(currentActionIndicator, R.drawable.vector_taskaddeditactioncallsmall_n);
                currentActionIndicator.setText(TextUtils.isEmpty(task.getActionDisplayText()) ? getContext().getString(R.string.v2_action_title_call) : task.getActionDisplayText());
                break;
            case 10:
                ViewUtils.setStartDrawable(currentActionIndicator, R.drawable.vector_taskaddeditssearchsmall_n);
                currentActionIndicator.setText(TextUtils.isEmpty(task.getActionDisplayText()) ? getContext().getString(R.string.v2_action_title_google) : task.getActionDisplayText());
                break;
            default:
                topLayout.setEnabled(false);
                ViewUtils.setStartDrawable(currentActionIndicator, R.drawable.vector_taskaddeditactioniconsmall_n);
                currentActionIndicator.setText(getContext().getString(R.string.v2_action_title_action));
                break;
        }

        // Re-evaluates the clear item after each redraw, passing false where initViews passes true
        // to getClearMenuItem.
        updateClearMenuItem(false);
    }

    /**
     * Returns true only when some action is set and it matches none of the given codes. Examples:
     * actionType 2 with (0, 5) gives true, actionType 5 gives false, and -1 always gives false, so
     * a first choice never asks for confirmation.
     */
    private boolean hasOtherAction(int... actions) {
        if (actionType != -1) {
            for (int action : actions) {
                if (actionType == action)
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void initViews() {
        Log.debug("DEBUG", "ACTION EDITOR CREATED");
        ButterKnife.bind(this);

        topLayout.setOnClickListener(this);
        btnActionCall.setOnClickListener(this);
        btnActionMail.setOnClickListener(this);
        btnActionMessage.setOnClickListener(this);
        btnActionUrl.setOnClickListener(this);
        btnActionVisit.setOnClickListener(this);
        btnActionGoogle.setOnClickListener(this);

        // Does nothing unless a listener is already attached.
        updateClearMenuItem(true);
    }

    @Override
    protected int getContentView() {
        return R.layout.v2_view_task_propertypage_action;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. topLayout reports the current code, and since updateActionViews
        // disables it when no action is set, it normally fires only with a code from 0 to 10.
        switch (v.getId()) {
            case R.id.btnActionCall:
                showCallOptions();
                break;
            case R.id.btnActionMessage:
                showMessageOptions();
                break;
            case R.id.btnActionMail:
                showMailOptions();
                break;
            case R.id.btnActionUrl:
                showUrlOptions();
                break;
            case R.id.btnActionVisit:
                showVisitOptions();
                break;
            case R.id.btnActionGoogle:
                showGoogleOptions();
                break;
            case R.id.topLayout:
                if (listener != null) {
                    listener.onDetailsRequested(actionType);
                }
        }
    }

    /**
     * On confirmation, clears the action and reports the cleared state before reopening the chosen
     * button's dialog. The order matters: the show method checks hasOtherAction again, and it
     * opens its list instead of asking again only because actionType is already -1. Cancel leaves
     * everything unchanged.
     */
    private void confirmActionChange(final int newActionType) {
        new MaterialDialog.Builder(getContext())
                .title(R.string.v2_change_action_title)
                .content(R.string.v2_change_action_confirmation)
                .positiveText(R.string.change)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                       @Override
                       public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                           actionType = -1;
                           actionValue = null;
                           notifyListener();

                           switch (newActionType) {
                               case 0:
                               case 5:
                                   showCallOptions();
                                   break;
                               case 1:
                               case 6:
                                   showMessageOptions();
                                   break;
                               case 2:
                               case 7:
                                   showMailOptions();
                                   break;
                               case 3:
                               case 8:
                                   showVisitOptions();
                                   break;
                               case 4:
                               case 9:
                                   showUrlOptions();
                                   break;
                               case 10:
                                   showGoogleOptions();
                                   break;
                           }
                       }
                   }
                )
                .show();
    }

    /**
     * Picks the title and keyboard from the code: a phone keyboard for call and message codes,
     * plain text otherwise, and an empty title for an unknown code. The false argument to input()
     * disallows empty text. On confirm, the typed text becomes actionValue and the code becomes
     * actionType.
     */
    private void showInputDialog(final int actionType) {
        String title = "";
        int inputType = InputType.TYPE_CLASS_TEXT;

        switch (actionType) {
            case 0:
            case 5:
                inputType = InputType.TYPE_CLASS_PHONE;
                title = getContext().getString(R.string.v2_action_title_call);
                break;
            case 1:
            case 6:
                title = getContext().getString(R.string.v2_action_title_message);
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            case 2:
            case 7:
                title = getContext().getString(R.string.v2_action_titlet_mail);
                break;
            case 3:
            case 8:
                title = getContext().getString(R.string.v2_action_title_visit);
                break;
            case 4:
            case 9:
                title = getContext().getString(R.string.v2_action_title_url);
                break;
            case 10:
                title = getContext().getString(R.string.v2_action_title_google);
                break;
        }

        new MaterialDialog.Builder(getContext())
                .title(title)
                .inputType(inputType)
                .input(getInputHint(actionType), "", false,
                        new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog,
                                    CharSequence input) {
                                actionValue = input.toString();
                                // The parameter shadows the field, so the outer instance must be
                                // named to store the code.
                                ActionPageRelativeLayout.this.actionType = actionType;
                                notifyListener();
                            }
                        })
                .show();
    }

    /**
     * Does nothing when both the type and the value are unchanged, so picking the same contact
     * again reports nothing. A null contact produces the prefix with an empty tail.
     */
    public void setContactAction(ContactUtils.PhoneContact contact, int action) {
        // Contact-based value: "-1{-;-}" followed by the contact's value
        String value = -1 + "{-;-}" + (contact != null ? contact.getUri() : "");
        // TextUtils.equals also accepts a null actionValue, as left by a clear.
        if (actionType != action || !TextUtils.equals(actionValue, value)) {
            actionType = action;
            actionValue = value;
            notifyListener();
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean bindTask(Task task) {
        // A full bind goes through the change path with an EMPTY field list. bindTaskChanges
        // ignores the field list and scope, so the result is the same full redraw, but this method
        // returns true where bindTaskChanges returns false.
        bindTaskChanges(task, Arrays.asList(TaskPropertyType.EMPTY), AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR);
        return true;
    }

    @Override
    public boolean bindTaskChanges(Task task, List<Integer> changedFields,
                                     AbstractEventTaskType.EventTaskUpdateScope scope) {
        // A null task replaces the field and clears the action state before redrawing.
        this.task = task;

        // Any value chosen on this page is replaced here by the task's stored action.
        if (task != null) {
            this.actionType = task.getActionType();
            this.actionValue = task.getActionValue();
        } else {
            this.actionType = -1;
            this.actionValue = null;
        }

        updateActionViews();

        return false;
    }

    /**
     * Clearing the listener detaches this page from the previous listener's clear item, and a
     * non-null listener gets this page as that item's click handler. updateClearMenuItem may later
     * remove the handler again when clearing is not allowed.
     */
    public void setActionPageListener(IActionPageListener listener) {
        if (listener == null && this.listener != null) {
            MenuItem menuItem = this.listener.getClearMenuItem(true);
            if (menuItem != null) {
                menuItem.setOnMenuItemClickListener(null);
            }
        }
        this.listener = listener;
        if (this.listener != null) {
            MenuItem menuItem = this.listener.getClearMenuItem(true);
            if (menuItem != null) {
                menuItem.setOnMenuItemClickListener(this);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Clearing always goes through a confirmation: only the positive button resets to -1 and
        // null, while the negative button leaves the state as it is. Returning true marks the menu
        // click as handled.
        new MaterialDialog.Builder(getContext())
                .content(R.string.v2_clear_action)
                .positiveText(R.string.clear)
                .negativeText(R.string.cancel)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        actionType = -1;
                        actionValue = null;
                        notifyListener();
                    }
                })
                .show();
        return true;
    }

    /**
     * Single exit for state changes; it reports but does not redraw, so the views and the clear
     * item lag until the next bind.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onActionChanged(actionType, actionValue);
        }
    }

    /**
     * Enables clearing only when an action is set and the task is either not bound or editable.
     * Example: actionType 3 on a non-editable task gives a disabled item, an icon alpha of 64 out
     * of 255, and no click handler.
     */
    private void updateClearMenuItem(boolean newProperty) {
        if (listener != null) {
            MenuItem clearMenuItem = listener.getClearMenuItem(newProperty);
            if (clearMenuItem != null) {
                boolean shouldEnable = actionType != -1;
                if (task != null && !task.isEditable())
                    shouldEnable = false;

                clearMenuItem.setEnabled(shouldEnable);
                clearMenuItem.getIcon().setAlpha(shouldEnable ? 255 : 64);
                clearMenuItem.setOnMenuItemClickListener(shouldEnable ? this : null);
            }
        }
    }

    /**
     * Besides the callbacks below, implementors supply the clear menu item through the inherited
     * getClearMenuItem.
     */
    public interface IActionPageListener extends TaskPropertiesViewPager.ITaskEditorClearMenuItemProvider {
        /**
         * Receives every change of code and value, including clears as (-1, null).
         */
        void onActionChanged(int actionType, String actionValue);

        /**
         * Requests a pick for the given code; setContactAction is the page's entry point for
         * returning a contact.
         */
        void onPickRequested(int actionType);

        void onActionSelected(int actionType);

        /**
         * Sent when the preview area is tapped, carrying the current code.
         */
        void onDetailsRequested(int actionType);
    }

    @Override
    public void onPageHidden() {
    }
}
