/*
 * A dialog fragment that edits a task's notes in three mutually exclusive views: an editable
 * field, a read-only text view with clickable links, and a rendered Markdown preview.
 * onViewCreated sets up the toolbar, listeners, undo/redo streams and the optional Markdown
 * manager, then loads notes from the task in the background or from the argument, and loadNotes
 * picks the first view. Typing passes through beforeTextChanged and afterTextChanged, which feed
 * undo snapshots, the changed flag and a debounced Markdown styling stream. Switching to
 * read-only, pausing, back press and commitAndHideKeyboard hand the text to the listener and
 * TaskStateSaver through saveNotesIfChanged. The mode flags below are shared by nearly every
 * method and decide which view a tap, focus change or toolbar action leads to.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvoto.android.commontools.app.design.RTMaterialDesignHelper;
import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.jalvoto.android.commontools.share.RTShareTool;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.TaskStateSaver;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.svc.UndoManager;
import com.quadalix.seltania.v2.base.fragment.AbstractBase2DoDialogFragment;
import com.quadalix.seltania.v2.preferences.upgrade.UpgradeActivity;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import hugo.weaving.DebugLog;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own click, focus, text-change and Markdown shortcut listener, so every view event
 * lands in one of the methods below.
 */
@RequireBundler
public class NotesEditorFragment extends AbstractBase2DoDialogFragment implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, MarkdownShortcutsView.OnShortcutClickListener {

    /**
     * Holds the two mode values; only editorMode uses them.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface NotesEditorMode {
        int READ_ONLY = 1;
        int EDITABLE = 0;
    }

    /**
     * showEditor sets EDITABLE and showNonEditable sets READ_ONLY. showPreview leaves it
     * unchanged, so restoreEditorState can return to the mode that was active before the preview.
     */
    private int editorMode = NotesEditorMode.READ_ONLY;

    private        boolean     isPreviewing;
    /**
     * Set on every text change and by undo/redo, cleared by showPreviewText; showPreview
     * re-renders only while it is true.
     */
    private        boolean     previewStale;
    /**
     * Gate for operationSubject: while true, the next snapshot is pushed to the undo stack. A push
     * turns it off until typing has been idle for 500 ms, so a burst of keystrokes becomes one
     * undo step.
     */
    private        boolean     recordingEnabled    = true;
    /**
     * Becomes true once showEditor completes and is not reset in this class; restoreEditorState
     * and handleBackPress branch on it.
     */
    private        boolean     editorShown         = false;
    /**
     * Cursor position right after the last shortcut insertion, compared in beforeTextChanged
     * against a one-character deletion; -1 after every pushed snapshot.
     */
    private        int         lastEditPosition    = -1;
    /**
     * Created only when the Markdown editor setting is on; afterTextChanged checks for null.
     */
    private PublishSubject<Editable> editableSubject;

    View rootView;

    @BindView(R.id.shortcutsView)
    MarkdownShortcutsView             shortcutsView;

    @BindView(R.id.scrollViewEditable)
    ScrollView scrollViewEditable;

    @BindView(R.id.scrollViewPreview)
    ScrollView scrollViewPreview;

    @BindView(R.id.scrollViewNotEditable)
    ScrollView scrollViewNotEditable;

    @BindView(R.id.lblTrial)
    TextView     lblTrial;

    @BindView(R.id.loadingProgressView)
    ProgressBar  loadingProgressView;

    /**
     * Optional; when non-empty, onViewCreated loads the notes from the task and overwrites the
     * notes argument with "".
     */
    @Arg
    @Required(false)
    @State
    String taskId;

    /**
     * Text to show, from the argument or the background load; the clear action asks for
     * confirmation only when this field is non-empty.
     */
    @Arg
    @Required(false)
    @State
    String notes;

    /**
     * Kept across recreation; set by afterTextChanged unless the watcher is suppressed, and
     * cleared once saveNotesIfChanged has handed the text out.
     */
    @State
    boolean notesChanged;

    /**
     * Main-thread handler created in onViewCreated; used to hide the loading spinner after a load.
     */
    private Handler mainHandler;

    @BindView(R.id.rootNotesLayout)
    ViewGroup         rootNotesLayout;

    @BindView(R.id.editableEditText)
    BackPressEditText txtEditableNotes;

    @BindView(R.id.previewEditText)
    TextView          previewTextView;

    @BindView(R.id.nonEditableEditText)
    EditText          txtNonEditableNotes;

    @BindView(R.id.editorToolbar)
    Toolbar           toolbar;
    @BindView(R.id.toolbarText)
    AppCompatTextView toolbarText;
    /**
     * Stack of CharOperation snapshots (text plus selection), created in setUpUndoRedo.
     */
    private UndoManager<CharOperation> undoManager;
    /**
     * Receives a snapshot before each user change; filtered by recordingEnabled before it reaches
     * undoManager.
     */
    private PublishSubject<CharOperation> operationSubject;
    /**
     * Pinged on each keystroke; its debounced output turns recording back on.
     */
    private PublishSubject<Boolean> idleSubject;
    /**
     * Re-entry guard for showEditor: requestFocus there can fire onFocusChange, which calls
     * showEditor again.
     */
    private boolean switchingMode;
    /**
     * Created in onViewCreated and disposed in onDestroyView; holds every Rx subscription of this
     * fragment.
     */
    private CompositeDisposable disposables;
    /**
     * Null when the Markdown setting is off; preview and load paths then treat the notes as plain
     * text.
     */
    private MarkdownManager markdownManager;
    private MenuItem undoItem;
    private MenuItem redoItem;
    private MenuItem helpItem;
    private MenuItem previewItem;

    /**
     * The listener is optional; saveNotesIfChanged skips the callback when it is null.
     */
    public void setListener(NotesEditorListener listener) {
        this.listener = listener;
    }

    NotesEditorListener listener;

    /**
     * Chooses the read-only view when the mode is not EDITABLE and the text is empty, the editor
     * was already shown once, or the task cannot be edited; otherwise the editor. Example: notes
     * that open in the preview have editorMode READ_ONLY and editorShown false, so with editable
     * non-empty text leaving the preview opens the editor.
     */
    private void restoreEditorState() {
        if ((editorMode != NotesEditorMode.EDITABLE) && (TextUtils.isEmpty(txtEditableNotes.getText())
                || editorShown || !canEdit()))
            showNonEditable();
        else
            showEditor();
    }

    private void showEditor() {
        // Does nothing before the views are bound or after the fragment lost its activity.
        if (isDetached() || (getActivity() == null) || (scrollViewEditable == null))
            return;

        if (switchingMode)
            return;

        // Non-editable tasks never enter edit mode through this method.
        if (!canEdit())
            return;

        // Set before requestFocus so a focus callback triggered by it returns at the guard above.
        switchingMode = true;

        scrollViewNotEditable.setVisibility(View.GONE);
        scrollViewPreview.setVisibility(View.GONE);
        scrollViewEditable.setVisibility(View.VISIBLE);

        // With the setting off the shortcut bar keeps the GONE state set by setUpMarkdownManager.
        if (A2DOApplication.getSettings().isMarkdownEditor()) {
            shortcutsView.setVisibility(View.VISIBLE);
            shortcutsView.setEnabled(true);
        }

        txtEditableNotes.requestFocus();
        ViewUtils.showSoftKeyboard(getActivity(), txtEditableNotes);

        switchingMode = false;
        editorShown = true;
        isPreviewing = false;
        editorMode = NotesEditorMode.EDITABLE;
        toolbarText.setText(R.string.notes);
        updateToolbarState();
    }

    @DebugLog
    private boolean showPreview() {
        if (isDetached() || (getActivity() == null) || (scrollViewEditable == null))
            return false;

        if ((txtEditableNotes == null) || (txtEditableNotes.getText() == null) || (txtEditableNotes.getText().toString().trim().length() == 0))
            return false;

        // Set early and reset on the locked path, so callers see no preview state after a refusal.
        isPreviewing = true;

        if (A2DOApplication.getInstance().isProFeatureLocked()) {
            Toast.makeText(getActivity(), R.string.v2_markdown_pro_feature, Toast.LENGTH_LONG).show();
            isPreviewing = false;
            return false;
        }

        // Unchanged text reuses the previous rendering, since previewStale stays false after
        // showPreviewText.
        if ((markdownManager != null) && previewStale)
            renderMarkdownPreview();

        ViewUtils.hideSoftKeyboard(getActivity(), txtEditableNotes);

        scrollViewEditable.setVisibility(View.GONE);
        scrollViewNotEditable.setVisibility(View.GONE);
        scrollViewPreview.setVisibility(View.VISIBLE);
        shortcutsView.setVisibility(View.GONE);

        toolbarText.setText(R.string.markdown_preview);

        updateToolbarState();

        return true;
    }

    private void showNonEditable() {
        // Copies the editor text into the read-only view, swaps the views, sets READ_ONLY and
        // saves, so every switch to read-only persists pending edits.
        if (isDetached() || (getActivity() == null) || (scrollViewEditable == null) || (txtNonEditableNotes == null))
            return;

        setNonEditableText(txtEditableNotes.getText());

        ViewUtils.hideSoftKeyboard(getActivity(), txtEditableNotes);

        scrollViewEditable.setVisibility(View.GONE);
        scrollViewPreview.setVisibility(View.GONE);
        scrollViewNotEditable.setVisibility(View.VISIBLE);

        // The shortcut bar stays visible but disabled, so the layout does not jump between modes.
        if (A2DOApplication.getSettings().isMarkdownEditor()) {
            shortcutsView.setVisibility(View.VISIBLE);
            shortcutsView.setEnabled(false);
        }

        isPreviewing = false;
        editorMode = NotesEditorMode.READ_ONLY;
        toolbarText.setText(R.string.notes);
        updateToolbarState();
        saveNotesIfChanged();
    }

    @DebugLog
    private void renderMarkdownPreview() {
        String text = txtEditableNotes.getText().toString();

        if ((A2DOApplication.getInstance().isProFeatureLocked()) || (markdownManager == null) || !markdownManager.containsMarkdown(text)) {
            showPreviewText(text);
            return;
        }

        AppTools.runInBackgroundWithProgress(getActivity(), new AppTools.BackgroundUIOPeration() {
            // Re-reads the text, returning the rendered CharSequence, the plain text, or null once
            // the view is unbound.
            @Override
            public Object run() throws Throwable {
                if (txtEditableNotes != null) {
                    String text = txtEditableNotes.getText().toString();
                    if ((markdownManager != null) && (markdownManager.containsMarkdown(text)))
                        return markdownManager.renderMarkdownWithImages(text, true);
                    return text;
                } else
                    return null;
            }

            @Override
            public void onSuccess(Object result) {
                // Skipped when the view was unbound meanwhile; a null or non-CharSequence result
                // counts as a failed conversion.
                if (previewTextView != null) {
                    if ((result == null) || !(result instanceof CharSequence)) {
                        Log.error("Markdown", "converting of markdown failed");
                        showConversionError(getResources().getString(R.string.markdown_converting_failed));
                    } else {
                        showPreviewText((CharSequence) result);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.error("Markdown", e.toString());
                showConversionError(e.getMessage());
            }

            @Override
            public String getMessage() {
                return getString(R.string.please_wait_dots);
            }

            @Override
            public String getTitle() {
                return getString(R.string.markdown_converting_dialog_title);
            }
        });

    }

    /**
     * True when getTask returns null or the task reports itself editable.
     */
    private boolean canEdit() {
        return (getTask() == null) || getTask().isEditable();
    }

    @DebugLog
    private void showEditorIfEmpty() {
        if (!loadingNotes) {
            if ((txtEditableNotes != null) && (TextUtils.isEmpty(txtEditableNotes.getText())))
                showEditor();
        }
    }

    /**
     * Cached result of getTask.
     */
    private Task task;

    /**
     * True from the start of the background load until applyLoadedNotes runs.
     */
    boolean      loadingNotes;
    private Unbinder unbinder;

    /**
     * Looks the task up lazily and caches it; a null result is looked up again on the next call.
     * Also called from the background load.
     */
    private Task getTask() {
        if (task == null)
            task = A2DOApplication.getTodoDAO().getTaskById(taskId);

        return task;
    }

    /**
     * Every container and text view sends taps to onClick, so a tap anywhere on the read-only view
     * or preview opens the editor.
     */
    private void setUpListeners() {
        rootNotesLayout.setOnClickListener(this);
        scrollViewEditable.setOnClickListener(this);
        scrollViewNotEditable.setOnClickListener(this);
        scrollViewPreview.setOnClickListener(this);

        txtEditableNotes.setOnClickListener(this);
        txtNonEditableNotes.setOnClickListener(this);
        previewTextView.setOnClickListener(this);

        txtEditableNotes.addTextChangedListener(this);
        txtEditableNotes.setOnFocusChangeListener(this);

        // Places the editor's cursor where the read-only view was touched
        View.OnTouchListener cursorPlacingTouchListener = new View.OnTouchListener() {
            int lastOffset = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        // Get the location of the actuall text
                        float x = event.getX();
                        float y = event.getY();

                        // Add the scroll offsets of this text view.
                        x += v.getScrollX();
                        y += v.getScrollY();

                        // Get the layout
                        Layout layoutTmp = txtNonEditableNotes.getLayout();
                        int txtLength = txtEditableNotes.getText().length();
                        // Get the line offset we touched
                        int lineOffset = layoutTmp.getLineForVertical((int) y);
                        // Get the char offset we touched
                        lastOffset = layoutTmp.getOffsetForHorizontal(lineOffset, x);

                        // Clamp to the text length
                        if (lastOffset > txtLength)
                            lastOffset = txtLength;

                        txtEditableNotes.setSelection(lastOffset);
                    } catch (Exception ex) {
                        Log.error("NOTES", "onTouch exception " + ex.toString());
                    }
                }
                // Not consuming the event lets the click and long-press handlers still run.
                return false; // Allow long clicks
            }
        };

        txtNonEditableNotes.setOnTouchListener(cursorPlacingTouchListener);
    }

    /**
     * Needs previewItem and helpItem from setUpToolbar and disposables from onViewCreated, so it
     * must run after both.
     */
    private void setUpMarkdownManager() {
        if (A2DOApplication.getSettings().isMarkdownEditor()) {
            markdownManager = new MarkdownManager();
            shortcutsView.setVisibility(View.VISIBLE);
            shortcutsView.setListener(this);
            previewItem.setVisible(true);
            helpItem.setVisible(true);

            editableSubject = PublishSubject.create();
            // After 500 ms without typing, applyMarkdown runs on the latest Editable on the main
            // thread; the subscriber ignores the mapped value. An error ends this stream after
            // logging, so no further styling happens for this view.
            disposables.add(editableSubject
                    .debounce(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                    .map((Editable e) -> {
                        return markdownManager.applyMarkdown(e);
                    })
                    .subscribe(e -> {
                    }, t -> {
                        Log.error("BUS", "Notes Editor Error: " + t);
                    }));
        } else {
            shortcutsView.setVisibility(View.GONE);
            shortcutsView.setListener(null);
            previewItem.setVisible(false);
            helpItem.setVisible(false);
        }
    }

    /**
     * Keeps references to four menu items that updateToolbarState and setUpMarkdownManager use;
     * must run before both.
     */
    private void setUpToolbar() {
        toolbar.inflateMenu(R.menu.v2_noteseditor);
        undoItem = toolbar.getMenu().findItem(R.id.v2_undo_button);
        redoItem = toolbar.getMenu().findItem(R.id.v2_redo_button);
        previewItem = toolbar.getMenu().findItem(R.id.v2_preview_editor_button);
        helpItem = toolbar.getMenu().findItem(R.id.v2_action_help_markdown);

        RTMaterialDesignHelper.tintToolbarIcons(toolbar, R.color.v2_appbar_editor_dark_actionstint);
        // Tablets get a close icon, phones a back arrow.
        RTMaterialDesignHelper.setTintedNavigationIcon(toolbar, getResources().getBoolean(R.bool.isTabletVersion) ? R.drawable.vector_ic_close_notes : R.drawable.vector_arrow_back_notes, R.color.v2_appbar_editor_dark_actionstint);

        toolbar.setNavigationOnClickListener(v -> {
            close();
        });

        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.v2_action_help_markdown:
                    // Analytics events are sent only from non-debuggable builds.
                    if (!AppTools.isAppDebuggable())
                        Answers.getInstance().logCustom(new CustomEvent("Markdown: help"));

                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://commonmark.org/help/"));
                    try {
                        // A missing browser is turned into an exception so it reaches the same
                        // toast as a failing startActivity.
                        if (browserIntent.resolveActivity(getActivity().getPackageManager()) != null)
                            startActivity(browserIntent);
                        else
                            throw new Exception("No browser");
                    } catch (Exception ex) {
                        Toast.makeText(getActivity(), "Could not open link in browser, please visit: commonmark.org/help/", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                case R.id.v2_clear_button:
                    // Read-only tasks cannot be cleared.
                    if (!canEdit()) {
                        Toast.makeText(getActivity(), getString(R.string.cannot_modify_readonly_task), Toast.LENGTH_SHORT).show();
                    } else if (!TextUtils.isEmpty(notes)) {
                        new MaterialDialog.Builder(getActivity())
                                .content(R.string.v2_clear_notes)
                                .positiveText(R.string.clear)
                                .negativeText(R.string.cancel)
                                .onAny((MaterialDialog dialog, DialogAction which) -> {
                                    if (which == DialogAction.POSITIVE) {
                                        operationSubject.onNext(new CharOperation(txtEditableNotes.getText().toString(), 0, 0));

                                        notes = "";
                                        notesChanged = true;

                                        // Turning recording on makes the next typed change its own
                                        // undo step.
                                        recordingEnabled = true;
                                        // With empty notes loadNotes blanks all three views and
                                        // opens the editor.
                                        loadNotes();
                                    }
                                })
                                .show();
                    } else {
                        // Same clear without confirmation when the notes field is empty.
                        operationSubject.onNext(new CharOperation(txtEditableNotes.getText().toString(), 0, 0));

                        notes = "";
                        notesChanged = true;

                        loadNotes();
                    }
                    return true;
                case R.id.v2_preview_editor_button:
                    // Toggles: the first press tries the preview, the next returns via
                    // restoreEditorState.
                    if (!isPreviewing) {
                        boolean rendered = showPreview();
                        if (!AppTools.isAppDebuggable()) {
                            if (rendered)
                                Answers.getInstance().logCustom(new CustomEvent("Markdown: rendered"));
                            else
                                Answers.getInstance().logCustom(new CustomEvent("Markdown: refused"));
                        }
                    } else {
                        restoreEditorState();
                    }
                    return true;
                case R.id.v2_undo_button:
                    performUndoRedo(true);
                    return true;
                case R.id.v2_redo_button:
                    performUndoRedo(false);
                    return true;
                case R.id.v2_action_share:
                    // Outside the preview the view switches to read-only first, which also saves,
                    // then the editor text is shared.
                    if (!isPreviewing) {
                        showNonEditable();
                    }
                    startActivity(RTShareTool.getShareTextIntent(txtEditableNotes.getText().toString()));
                    return true;
            }

            return false;
        });

        // The trial banner opens the upgrade screen.
        lblTrial.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), UpgradeActivity.class));
        });
    }

    private void loadNotes() {
        // Suppression keeps the setText calls from producing undo snapshots or setting
        // notesChanged; afterTextChanged still marks the preview stale and feeds the styling
        // stream.
        suppressTextWatcher = true;
        if (txtEditableNotes != null) {
            if (!TextUtils.isEmpty(notes)) {
                txtEditableNotes.setText(notes);

                // Notes containing Markdown open in the preview when the feature is unlocked; all
                // others open read-only.
                if (A2DOApplication.getInstance().isProFeatureLocked() || (markdownManager == null) || !markdownManager.containsMarkdown(notes))
                    showNonEditable();
                else
                    showPreview();

                txtEditableNotes.setGravity(Gravity.START);
                txtNonEditableNotes.setGravity(Gravity.START);
                previewTextView.setGravity(Gravity.START);
            } else {
                // Empty notes blank every view and go straight to the editor.
                txtEditableNotes.setText("");
                txtNonEditableNotes.setText("");
                previewTextView.setText("");
                showEditor();
            }
        }
        suppressTextWatcher = false;
        updateToolbarState();
    }

    @Override
    @DebugLog
    public void afterTextChanged(Editable editableText) {
        // Assigns canEdit rather than true, so edits on a non-editable task never mark the notes
        // as changed.
        if (!suppressTextWatcher)
            notesChanged = canEdit();
        previewStale = true;
        if (editableSubject != null)
            editableSubject.onNext(editableText);
    }

    boolean suppressTextWatcher;

    /**
     * Two streams build coarse undo steps. Example: typing "abc" quickly pushes the snapshot of ""
     * and turns recording off, drops the snapshots before "b" and "c", and 500 ms after "c" turns
     * recording on, so the next key pushes "abc".
     */
    private void setUpUndoRedo() {
        undoManager = new UndoManager<>();
        operationSubject = PublishSubject.create();
        disposables.add(operationSubject.filter(t -> {
            return recordingEnabled;
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    undoManager.push(t);
                    recordingEnabled = false;
                    // A pushed snapshot ends the shortcut-backspace shortcut.
                    lastEditPosition = -1;
                    updateToolbarState();
                }, throwable -> {
                    Log.error("BUS", "Notes Editor Error: " + throwable);
                }));

        idleSubject = PublishSubject.create();
        disposables.add(idleSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    recordingEnabled = true;
                    updateToolbarState();
                }, throwable -> {
                    Log.error("BUS", "Notes Editor Error: " + throwable);
                }));
    }

    /**
     * Whitespace-only text is saved as "", then handed to the listener, if any, and to
     * TaskStateSaver. The local variable shadows the field, which keeps its old value.
     */
    private void saveNotesIfChanged() {
        if ((notesChanged) && (txtEditableNotes != null)) {
            String notes = txtEditableNotes.getText() != null ? txtEditableNotes.getText().toString() : "";
            if (notes.trim().length() == 0)
                notes = "";

            if (listener != null)
                listener.onNotesChanged(notes);

            TaskStateSaver.INSTANCE.setNotes(notes);

            notesChanged = false;
        }
    }

    /**
     * Hidden for the full version. Otherwise, e.g. 3 remaining days shows the plural message with
     * 3, 1 day shows the ends-today text, and 0 or fewer show the pro-feature text.
     */
    private void updateTrialBanner() {
        if (A2DOApplication.getInstance().isFullVersion()) {
            lblTrial.setVisibility(View.GONE);
        } else {
            lblTrial.setVisibility(View.VISIBLE);

            if (A2DOApplication.getInstance().isProFeatureLocked())
                lblTrial.setText(R.string.v2_markdown_pro_feature);
            else {
                if (A2DOApplication.getInstance().getTrialDaysRemaining() == 1)
                    lblTrial.setText(R.string.v2_trial_ends_today);
                else if (A2DOApplication.getInstance().getTrialDaysRemaining() < 1)
                    lblTrial.setText(R.string.v2_markdown_pro_feature);
                else
                    lblTrial.setText(getResources().getQuantityString(R.plurals.v2_trial_markdown_ends, A2DOApplication.getInstance().getTrialDaysRemaining(), A2DOApplication.getInstance().getTrialDaysRemaining()));

            }
        }
    }

    @DebugLog
    private void updateToolbarState() {
        if (isDetached() || (getActivity() == null))
            return;

        if (previewItem == null)
            return;

        // Undo and redo are hidden in the preview since they act on the editor text.
        if (isPreviewing) {
            previewItem.setIcon(R.drawable.vector_markdown_sel_icon);
            previewItem.setTitle(R.string.edit);
            previewItem.setEnabled(true);

            undoItem.setVisible(false);
            redoItem.setVisible(false);
        } else {
            previewItem.setIcon(R.drawable.vector_markdown_icon);
            previewItem.setTitle(R.string.markdown_preview);
            // Preview is enabled only for non-blank text; a disabled icon is drawn at alpha 64 of
            // 255.
            if ((txtEditableNotes != null) && (txtEditableNotes.getText() != null) && (txtEditableNotes.getText().toString().trim().length() != 0)) {
                previewItem.setEnabled(true);
                previewItem.getIcon().setAlpha(255);
            } else {
                previewItem.setEnabled(false);
                previewItem.getIcon().setAlpha(64);
            }

            // The read-only view being visible stands for read-only mode here.
            if (scrollViewNotEditable.getVisibility() == View.VISIBLE) {
                undoItem.setVisible(false);
                redoItem.setVisible(false);
            } else {
                undoItem.setVisible(true);
                redoItem.setVisible(true);

                if (undoManager.canUndo()) {
                    undoItem.setEnabled(true);
                    undoItem.getIcon().setAlpha(255);
                } else {
                    undoItem.setEnabled(false);
                    undoItem.getIcon().setAlpha(64);
                }

                if (undoManager.canRedo()) {
                    redoItem.setEnabled(true);
                    redoItem.getIcon().setAlpha(255);
                } else {
                    redoItem.setEnabled(false);
                    redoItem.getIcon().setAlpha(64);
                }
            }
        }
    }

    @Override
    @DebugLog
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!suppressTextWatcher) {
            int delta = count - after;

            if ((delta == 1) && (lastEditPosition == start + count)) {
                performUndoRedo(true);
            } else {
                // Snapshot of the text before the change plus the current selection; the idle ping
                // restarts the 500 ms timer that re-enables recording.
                operationSubject.onNext(new CharOperation(s.toString(), txtEditableNotes.getSelectionStart(), txtEditableNotes.getSelectionEnd()));

                idleSubject.onNext(true);
            }
        }
    }

    @Override
    @DebugLog
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public NotesEditorListener getListener() {
        return listener;
    }

    /**
     * Returns false after leaving the preview for the editor or read-only view, and true after
     * saving, which only happens outside the preview or before the editor was first shown.
     */
    public boolean handleBackPress() {
        if (isPreviewing && editorShown) {
            restoreEditorState();
            return false;
        } else {
            saveNotesIfChanged();
            return true;
        }
    }

    /**
     * Saves pending edits and drops the keyboard without changing the view.
     */
    public void commitAndHideKeyboard() {
        saveNotesIfChanged();
        ViewUtils.hideSoftKeyboard(getActivity(), txtEditableNotes);
    }

    @Override
    @DebugLog
    public void onClick(View v) {
        if (isPreviewing || (scrollViewNotEditable.getVisibility() == View.VISIBLE))
            showEditor();
        else {
            if (canEdit()) {
                ViewUtils.showSoftKeyboard(getActivity(), txtEditableNotes);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.v2_fragment_noteseditor, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        Bundler.inject(this, getArguments());
        Bundler.restoreState(this, savedInstanceState);

        if (!ViewUtils.isTabletVersion(getActivity())) {
            // On phones the status bar is drawn opaque in the notes color.
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.v2_appbar_editor_notes_statusbar));
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            disposables.dispose();
        }

    }

    @Override
    @DebugLog
    public void onFocusChange(View view, boolean hasFocus) {
        if (view == txtEditableNotes) {
            if (hasFocus && canEdit())
                showEditor();
            else {
                if (!isPreviewing)
                    showNonEditable();
            }
        }
    }

    @Override
    public void onPause() {
        saveNotesIfChanged();
        ViewUtils.hideSoftKeyboard(getActivity(), txtEditableNotes);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The 250 ms delay lets the view settle before focusing an empty editor.
        super.onResume();
        new Handler().postDelayed(() -> showEditorIfEmpty(), 250);
        updateTrialBanner();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundler.saveState(this, outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
        disposables = new CompositeDisposable();

        setUpToolbar();
        setUpListeners();
        setUpUndoRedo();
        setUpMarkdownManager();


        loadingNotes = false;

        // The fields stay disabled and notes stay empty until the background load ends.
        if (!TextUtils.isEmpty(taskId)) {
            loadingNotes = true;
            notes = "";
            txtEditableNotes.setEnabled(false);
            txtNonEditableNotes.setEnabled(false);

            // The spinner appears only if loading takes more than 200 ms; the token lets
            // applyLoadedNotes cancel it before it runs.
            final Runnable showProgress = () -> {
                // Runnable that will be executed on the main thread
                if (loadingProgressView != null) {
                    loadingProgressView.setIndeterminate(true);
                    loadingProgressView.setVisibility(View.VISIBLE);
                }
            };

            Handler progressHandler = new Handler(Looper.getMainLooper());
            // Schedule the progress in 200ms - if the load is faster than 200ms, the token will be removed
            progressHandler.postAtTime(showProgress, "LoadingProgress", SystemClock.uptimeMillis() + 200);

            // Both success and error end in applyLoadedNotes; an error simply shows empty notes.
            new RTAsyncTask() {

                String loadedNotes = "";

                // Clears the loading flag, cancels or hides the spinner, re-enables the fields
                // (the editor only for editable tasks, the read-only view made selectable
                // otherwise), then shows the notes and opens the editor if they are empty.
                private void applyLoadedNotes() {
                    loadingNotes = false;
                    notes = loadedNotes;

                    // Remove the progress callback; will work only if not already executed //
                    progressHandler.removeCallbacks(showProgress, "LoadingProgress");
                    mainHandler.postDelayed(() -> {
                        if (loadingProgressView != null) {
                            loadingProgressView.setIndeterminate(false);
                            loadingProgressView.setVisibility(View.GONE);
                        }
                    }, 100);

                    if (txtEditableNotes != null) {
                        txtEditableNotes.setEnabled(canEdit());
                        txtNonEditableNotes.setEnabled(true);

                        if (!canEdit()) {
                            txtNonEditableNotes.setFocusable(true);
                            txtNonEditableNotes.setFocusableInTouchMode(true);
                            txtNonEditableNotes.setTextIsSelectable(true);
                        }
                    }
                    loadNotes();
                    showEditorIfEmpty();
                }

                @Override
                protected void onError(final Throwable throwable) {
                    loadedNotes = "";
                    applyLoadedNotes();
                }

                @Override
                protected void doInBackground() throws Throwable {
                    Task t = getTask();
                    if (t != null)
                        loadedNotes = t.getNotes(true);
                }

                @Override
                protected void onSuccess() {
                    applyLoadedNotes();
                }
            }.execute();

        } else {
            loadNotes();
        }
    }

    @DebugLog
    private void showConversionError(String message) {
        if (AppTools.isAppDebuggable())
            AppTools.showErrorDialog(getActivity(), message);
        else
            Toast.makeText(getActivity(), R.string.markdown_converting_failed, Toast.LENGTH_SHORT).show();

        restoreEditorState();
    }

    /**
     * Does nothing when there is no step in that direction. The current text and selection go to
     * the manager, which returns the snapshot to restore or null.
     */
    private void performUndoRedo(boolean undo) {
        if ((undo && undoManager.canUndo()) || (!undo && undoManager.canRedo())) {
            CharOperation op = new CharOperation(txtEditableNotes.getText().toString(), txtEditableNotes.getSelectionStart(), txtEditableNotes.getSelectionEnd());
            op = undo ? undoManager.undo(op) : undoManager.redo(op);

            if (op != null) {
                // Recording is off during setText so the snapshot from beforeTextChanged is
                // filtered out, then on again so the next edit starts a new step. setText still
                // marks the notes changed and the preview stale.
                recordingEnabled = false;
                txtEditableNotes.setText(op.getText());
                txtEditableNotes.setSelection(op.getSelectionStart(), op.getSelectionEnd());
                recordingEnabled = true;
                previewStale = true;
            }

            // The toolbar is refreshed even when the manager returned null.
            updateToolbarState();
        }
    }

    @DebugLog
    private void showPreviewText(CharSequence text) {
        if (text != null) {
            previewTextView.setText(text);
            previewTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        previewStale = false;
    }

    @Override
    @DebugLog
    public void onShortcutClicked(String shortcut, int cursorOffset, boolean wrapSelection, boolean insertedDateTime) {
        if (txtEditableNotes != null && scrollViewEditable.getVisibility() == View.VISIBLE) {
            int selStart = txtEditableNotes.getSelectionStart();
            int selEnd = txtEditableNotes.getSelectionEnd();

            if (!TextUtils.isEmpty(shortcut)) {
                if (A2DOApplication.getInstance().isProFeatureLocked()) {
                    Toast.makeText(getActivity(), R.string.v2_markdown_pro_feature, Toast.LENGTH_LONG).show();
                    return;
                }

                if (selStart != selEnd) {
                    if (wrapSelection) {
                        // Wrapping inserts the second half of the shortcut on both sides. Example:
                        // "****" gives "**"; with selection 3 to 7, inserting at 3 shifts the end
                        // to 9 and the second insert at 9 yields "**" + text + "**". The cursor
                        // offset is then ignored.
                        String stringToDuplicate = shortcut.substring(shortcut.length() / 2);

                        txtEditableNotes.setSelection(selStart, selStart);
                        txtEditableNotes.getText().insert(selStart, stringToDuplicate);
                        txtEditableNotes.setSelection(selEnd + stringToDuplicate.length(), selEnd + stringToDuplicate.length());
                        txtEditableNotes.getText().insert(selEnd + stringToDuplicate.length(), stringToDuplicate);
                        cursorOffset = 0;
                    } else if (insertedDateTime)
                        txtEditableNotes.getText().replace(selStart, selEnd, shortcut);
                    else
                        txtEditableNotes.getText().insert(selStart, shortcut);
                } else {
                    txtEditableNotes.getText().insert(selStart, shortcut);
                }
                // Turned on after the insertion so the next user edit becomes a separate undo
                // step.
                recordingEnabled = true;
            }
            if (cursorOffset != 0) {
                // With a selection, a negative offset collapses the cursor to the original start
                // and a positive one to the original end.
                if (selStart != selEnd) {
                    if (cursorOffset < 0)
                        txtEditableNotes.setSelection(selStart);
                    else
                        txtEditableNotes.setSelection(selEnd);
                } else {
                    // Without a selection the cursor moves by the offset, e.g. from 4 by -2 to 2;
                    // at the start or end of the text in the blocked direction it returns early,
                    // which also skips updating lastEditPosition.
                    int currentPosition = txtEditableNotes.getSelectionStart();
                    if ((currentPosition == 0) && (cursorOffset <= 0))
                        return;
                    if ((currentPosition == txtEditableNotes.getText().length()) && (cursorOffset >= 0))
                        return;

                    txtEditableNotes.setSelection(currentPosition + cursorOffset);
                }
            }
            if (!TextUtils.isEmpty(shortcut))
                lastEditPosition = txtEditableNotes.getSelectionStart();
        }
    }

    /**
     * Shows the text with clickable links, then pads it. Each link that ends the text or is
     * followed by "\n" gets a non-breaking space after it, and offset shifts later link ends by
     * the spaces already inserted. A link on the same layout line as the end of the text also gets
     * a "\n" appended. Example: a link ending at 10 in a 10-character text gets a space at 10,
     * then offset is 1. When getLayout returns null, no line break is added.
     */
    private void setNonEditableText(CharSequence text) {
        // Set the text
        txtNonEditableNotes.setText(text);
        txtNonEditableNotes.setMovementMethod(LinkMovementMethod.getInstance());

        Layout layoutTmp = txtNonEditableNotes.getLayout();
        StringBuilder viewString = new StringBuilder(text);

        // For each link ending the text or a line, append a non-breaking space;
        // if the link is on the last line, append a line break.
        URLSpan[] arr = txtNonEditableNotes.getUrls();
        int offset = 0;

        for (URLSpan span : arr) {
            int currentSpanEnd = offset + txtNonEditableNotes.getText().getSpanEnd(span);

            if (currentSpanEnd == viewString.length() ||
                    viewString.substring(currentSpanEnd, currentSpanEnd + 1).endsWith("\n")) {
                viewString.insert(currentSpanEnd, "\u00a0");
                offset++;
            }

            if (layoutTmp != null) {
                int linkLineStart = layoutTmp.getLineForOffset(currentSpanEnd);
                int linkLineEnd = layoutTmp.getLineForOffset(viewString.length());
                if (linkLineStart == linkLineEnd)
                    viewString.append("\n");
            }
        }

        // The padded text replaces the one set above, which is why read-only offsets can exceed
        // the editor's text length.
        txtNonEditableNotes.setText(viewString);
    }

    /**
     * Receives the notes from saveNotesIfChanged, with whitespace-only text reduced to "".
     */
    public interface NotesEditorListener {
        void onNotesChanged(String notes);
    }
}
