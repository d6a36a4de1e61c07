package com.quadalix.seltania.view.tasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.ImageUtils;
import com.quadalix.seltania.util.StringUtils;
import com.quadalix.seltania.view.Abstract2DoActivity;
import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.CanvasView.OnHistoryChangeListener;
import com.samsung.sdraw.SDrawLibrary;
import com.samsung.sdraw.SettingView;

import java.util.LinkedList;

public class NoteEditorActivity extends Abstract2DoActivity implements View.OnClickListener, View.OnFocusChangeListener, OnHistoryChangeListener {
    /**
     * Key used both for the incoming text and for the edited text returned in the result intent.
     */
    public static final String TEXT_EXTRA = "note.TEXT";
    public static final String TITLE_EXTRA = "note.TITLE";
    public static final String TYPE_EXTRA = "note.TYPE";
    /**
     * Incoming task id; saveAndFinish puts it back in the result only when it is non-empty.
     */
    public static final String ID_EXTRA = "note.ID";
    public static final String CAL_VIEW_EXTRA = "note.CalView";
    public static final int REQUEST_CODE = 903;

    /**
     * True while the drawing canvas is shown instead of the text views. The draw menu item flips
     * it, and onResume forces it on when a stored drawing exists. showEditor and syncPreview do
     * nothing while it is true.
     */
    boolean viewMode;

    /**
     * Drawing bytes read by the background load; every path that hands them to the canvas sets the
     * field back to null straight afterwards.
     */
    byte[] canvasData;

    /**
     * Set on the first entry into drawing mode, so later entries skip the service read. The OK
     * handler saves a drawing only when this is true, so a stored drawing whose canvas was never
     * opened is left as it is.
     */
    private boolean canvasLoaded;

    /**
     * Set by the load success path from hasDrawingObjects(). It stays false after a failed load,
     * so the OK handler then always takes the background save.
     */
    boolean drawingEmpty;

    /**
     * Set by loadIntentData when the note text is blank and a stored drawing exists; it makes
     * onResume open the canvas instead of the text editor.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean hasDrawingDraft;

    /**
     * False when opened from the calendar view or below API level 9, otherwise what SDrawLibrary
     * reports. It gates the draw menu item, the setting view, the history listener and the saving
     * path on OK.
     */
    boolean drawingSupported;

    /**
     * Keeps the canvas history listener registration to a single call across repeated entries into
     * drawing mode.
     */
    private boolean historyListenerAttached;

    /**
     * Set when CAL_VIEW_EXTRA is present at all, whatever its value; it turns drawing support off.
     */
    private boolean fromCalendarView;

    /**
     * Set once the intent's text has been written into the editor and preview.
     */
    private boolean intentTextLoaded;

    private ImageView typeIcon;
    private View rootView;
    private FrameLayout titleContainer;
    private FrameLayout bottomContainer;
    private FrameLayout settingContainer;
    private FrameLayout canvasContainer;
    private LinearLayout toolbar;
    private FrameLayout previewContainer;
    private ImageView primaryToolButton;
    private ImageView secondaryToolButton;
    ImageView undoButton;
    ImageView redoButton;
    CanvasView canvasView;
    EditText textEditor;
    EditText previewText;
    private ScrollView editorScroll;
    private ScrollView previewScroll;
    private TextView titleView;
    /**
     * Task id from the intent. Null or empty means the drawing is the draft one and no slide
     * transition is played on exit.
     */
    String noteId;
    private SettingView settingView;

    /**
     * A null object list counts as empty, so this is true only when the canvas reports at least
     * one object.
     */
    final boolean hasDrawingObjects() {
        LinkedList<?> objectInfos = canvasView.getObjectInfos();
        return objectInfos != null && objectInfos.size() != 0;
    }

    /**
     * Returns RESULT_OK with the editor's current text, and adds the id only for a task note so
     * the caller can match it. Keyboard errors are swallowed so finishing is never blocked. The
     * slide transition is applied after finish() only for task notes.
     */
    final void saveAndFinish() {
        if (noteId != null && noteId.length() > 0) {
            setResult(Activity.RESULT_OK, new Intent().putExtra(TEXT_EXTRA, textEditor.getText().toString()).putExtra(ID_EXTRA, noteId));
        } else {
            setResult(Activity.RESULT_OK, new Intent().putExtra(TEXT_EXTRA, textEditor.getText().toString()));
        }
        try {
            hideKeyboard(textEditor);
        } catch (Exception ex) {
            // ignore
        }
        finish();
        if (noteId != null && noteId.length() > 0)
            overridePendingTransition(R.anim.a2do_slide_in_from_bottom, R.anim.a2do_slide_out_to_top);
    }

    /**
     * Called after viewMode has been set to false, which syncPreview needs or it returns early. It
     * shows the read-only preview, hides the canvas and closes whichever setting panel, 2 or 1, is
     * open.
     */
    private void leaveDrawingMode() {
        syncPreview();
        canvasContainer.setVisibility(View.GONE);
        canvasView.setVisibility(View.INVISIBLE);
        // settingView stays null until a tool button has been tapped, and always when drawing is
        // unsupported.
        if (settingView != null) {
            if (settingView.isShown(2))
                settingView.closeView();
            if (settingView.isShown(1))
                settingView.closeView();
        }
        showKeyboard(textEditor);
    }

    /**
     * Hides every text view and shows the canvas container. The first call reads the drawing off
     * the UI thread and applies it in the success or error callback. Later calls reapply
     * canvasData, which earlier paths have already set back to null, and refresh the undo and redo
     * buttons.
     */
    final void enterDrawingMode() {
        previewContainer.setVisibility(View.GONE);
        previewScroll.setVisibility(View.GONE);
        editorScroll.setVisibility(View.GONE);
        try {
            hideKeyboard(textEditor);
        } catch (Exception ex) {
            // ignore
        }
        canvasContainer.setVisibility(View.VISIBLE);
        if (!canvasLoaded) {
            // Set before the background read starts, so a second entry while loading takes the
            // reuse branch instead of reading again.
            canvasLoaded = true;
            canvasData = null;

            AppTools.runWithProgress(this, new AppTools.BackgroundUIOPeration() {
                @Override
                public String getLoadingMessage() {
                    return getString(R.string.msg_loading_drawing);
                }

                @Override
                public void onOperationSuccess(Object result) {
                    attachHistoryListener();
                    canvasView.setVisibility(View.VISIBLE);
                    // drawingEmpty is decided from the objects the canvas reports after the
                    // loaded bytes are passed to setData; a canvas reporting zero objects
                    // gives true.
                    canvasView.setData(canvasData);
                    drawingEmpty = true;
                    if (hasDrawingObjects()) {
                        drawingEmpty = false;
                    }

                    canvasView.invalidate();
                    canvasData = null;
                    undoButton.setEnabled(canvasView.isUndoable());
                    redoButton.setEnabled(canvasView.isRedoable());
                }

                @Override
                public void onOperationError(Throwable error) {
                    // On a failed read the canvas starts empty through setData(null), and
                    // drawingEmpty keeps its previous value.
                    if (error != null)
                        error.printStackTrace();
                    attachHistoryListener();
                    canvasView.setVisibility(View.VISIBLE);
                    canvasView.setData(null);
                    canvasData = null;
                    canvasView.invalidate();
                    undoButton.setEnabled(canvasView.isUndoable());
                    redoButton.setEnabled(canvasView.isRedoable());
                }

                @Override
                public String getErrorMessage() {
                    return getString(R.string.msg_error_drawing);
                }

                @Override
                public Object runInBackground() {
                    // A null or empty id reads the draft drawing, otherwise the task's own
                    // drawing; the success callback does not use the returned value.
                    if (TextUtils.isEmpty(noteId)) {
                        canvasData = A2DOApplication.getService().getDraftDrawing();
                    } else {
                        canvasData = A2DOApplication.getService().getTaskDrawing(noteId);
                    }
                    return true;
                }

            });
        } else {
            canvasLoaded = true;
            attachHistoryListener();
            canvasView.setVisibility(View.VISIBLE);
            canvasView.setData(canvasData);
            canvasView.invalidate();
            canvasData = null;
            undoButton.setEnabled(canvasView.isUndoable());
            redoButton.setEnabled(canvasView.isRedoable());
        }
    }

    /**
     * No-op when drawing is unsupported or the listener is already set. Otherwise it registers
     * this activity so onHistoryChanged keeps undo and redo in step, and syncs both buttons at
     * once.
     */
    final void attachHistoryListener() {
        if (drawingSupported && !historyListenerAttached) {
            historyListenerAttached = true;
            canvasView.setOnHistoryChangeListener(this);
            undoButton.setEnabled(canvasView.isUndoable());
            redoButton.setEnabled(canvasView.isRedoable());
        }
    }


    /**
     * Creates the SettingView at most once, adds it to settingContainer and links it to the
     * canvas. Callers null-check settingView because it stays null when drawing is unsupported.
     */
    private void ensureSettingView() {
        if (drawingSupported && settingView == null) {
            settingView = new SettingView(this);
            settingContainer.addView(settingView);

            canvasView.setSettingView(settingView);
        }
    }


    /**
     * Runs on every onResume; the intent's text is written into the views only on the first run,
     * the title each time. After filling the views it decides hasDrawingDraft. Without a stored drawing, it opens
     * the editor 250 ms later if the text is still empty.
     */
    private void loadIntentData() {
        if (!intentTextLoaded && getIntent().hasExtra(TEXT_EXTRA)) {
            intentTextLoaded = true;
            textEditor.setText(getIntent().getStringExtra(TEXT_EXTRA));
            previewText.setText(getIntent().getStringExtra(TEXT_EXTRA));
            // The same gravity goes to the editor and the preview, so both align right for text
            // that StringUtils.isRtl judges right-to-left.
            if (StringUtils.isRtl(getIntent().getStringExtra(TEXT_EXTRA))) {
                textEditor.setGravity(Gravity.RIGHT);
                previewText.setGravity(Gravity.RIGHT);
            } else {
                textEditor.setGravity(Gravity.LEFT);
                previewText.setGravity(Gravity.LEFT);
            }
        }

        previewText.setMovementMethod(LinkMovementMethod.getInstance());

        if (getIntent().hasExtra(ID_EXTRA)) {
            noteId = getIntent().getStringExtra(ID_EXTRA);
        }

        // Without TYPE_EXTRA the icon is hidden and the title view is left as it is.
        if (getIntent().hasExtra(TYPE_EXTRA)) {
            typeIcon.setVisibility(View.VISIBLE);
            TaskType t = (TaskType) getIntent().getSerializableExtra(TYPE_EXTRA);
            // A TaskType other than these three keeps the icon's current image.
            switch (t) {
                case CHECKLIST:
                    typeIcon.setImageResource(R.drawable.icon_checklist);
                    break;
                case PROJECT:
                    typeIcon.setImageResource(R.drawable.note_type_project);
                    break;
                case TODO:
                    typeIcon.setImageResource(R.drawable.note_type_todo);
                    break;
            }
            if (getIntent().hasExtra(TITLE_EXTRA)) {
                titleView.setText(getIntent().getStringExtra(TITLE_EXTRA));
            } else {
                titleView.setText("");
            }
        } else {
            typeIcon.setVisibility(View.GONE);
        }

        // Reset on each call so the previous resume's result does not carry over.
        hasDrawingDraft = false;

        // A stored drawing counts only when the text is blank after trimming. For example, text "
        // " on a task with a drawing opens on the canvas, while any real text opens on the text
        // views.
        if (drawingSupported) {
            if (textEditor.getText().toString().trim().length() == 0) {
                if (!TextUtils.isEmpty(noteId)) {
                    if (A2DOApplication.getService().findTask(noteId).hasDrawing())
                        hasDrawingDraft = true;
                } else {
                    // This local shadows the field, so the bytes are read only to test that they
                    // exist; enterDrawingMode reads them again.
                    byte[] canvasData = A2DOApplication.getService().getDraftDrawing();
                    if (canvasData != null && canvasData.length > 0)
                        hasDrawingDraft = true;
                }
            }
        }

        if (!hasDrawingDraft) {
            // The Handler is created on the thread running onResume and runs the check once after
            // 250 ms. When a drawing exists, onResume opens the canvas instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showEditorIfEmpty();
                }
            }, 250l);
        }

    }

    /**
     * Opens the editor only for empty text, so a note that already has text is not put into
     * editing on open.
     */
    final void showEditorIfEmpty() {
        if (TextUtils.isEmpty(textEditor.getText()))
            showEditor();
    }

    @SuppressWarnings("UnnecessaryLocalVariable")
    private void onReleaseViews() {

    }

    /**
     * Every container and text view shares this activity as click listener, so a tap anywhere
     * outside the tool buttons falls through to onClick's last branch. The canvas starts
     * invisible, and its container gone, until enterDrawingMode. Undo and redo stay disabled until
     * the canvas history is known.
     */
    private void bindViews() {

        rootView = findViewById(R.id.body);

        editorScroll = (ScrollView) findViewById(R.id.editorScroll);
        settingContainer = (FrameLayout) findViewById(R.id.settingswrap);
        previewContainer = (FrameLayout) findViewById(R.id.previewWrap);
        toolbar = (LinearLayout) findViewById(R.id.toolbar);
        canvasView = (CanvasView) findViewById(R.id.canvas_view);
        textEditor = (EditText) findViewById(R.id.editText);
        canvasContainer = (FrameLayout) findViewById(R.id.pnCanvasContainer);
        previewScroll = (ScrollView) findViewById(R.id.previewScroll);
        titleContainer = (FrameLayout) findViewById(R.id.pnEvernoteNoteTitleContainer);
        previewText = (EditText) findViewById(R.id.previewText);
        bottomContainer = (FrameLayout) findViewById(R.id.pnEvernoteNoteButtonsContainer);
        titleView = (TextView) findViewById(R.id.textview_title);
        typeIcon = (ImageView) findViewById(R.id.icon_typeicon);


        primaryToolButton = (ImageView) findViewById(R.id.primaryToolButton);
        secondaryToolButton = (ImageView) findViewById(R.id.secondaryToolButton);
        undoButton = (ImageView) findViewById(R.id.undoButton);
        redoButton = (ImageView) findViewById(R.id.redoButton);


        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        settingContainer.setOnClickListener(this);
        previewContainer.setOnClickListener(this);
        toolbar.setOnClickListener(this);
        primaryToolButton.setOnClickListener(this);
        secondaryToolButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        titleContainer.setOnClickListener(this);
        editorScroll.setOnClickListener(this);
        textEditor.setOnClickListener(this);
        previewScroll.setOnClickListener(this);
        previewText.setOnClickListener(this);
        rootView.setOnClickListener(this);
        bottomContainer.setOnClickListener(this);

        // Listeners
        textEditor.setOnFocusChangeListener(this);

        canvasView.setVisibility(View.INVISIBLE);
        canvasContainer.setVisibility(View.GONE);
    }

    @SuppressWarnings("ResourceType")
    private void showEditor() {
        if (viewMode)
            return;
        previewContainer.setVisibility(View.VISIBLE);
        previewScroll.setVisibility(View.GONE);
        editorScroll.setVisibility(View.VISIBLE);
        if (textEditor.hasFocus() == false)
            textEditor.requestFocus();
        showKeyboard(textEditor);
    }

    @SuppressWarnings("ResourceType")
    private void syncPreview() {
        if (viewMode)
            return;
        previewText.setText(textEditor.getText());
        previewText.setMovementMethod(LinkMovementMethod.getInstance());
        if (Build.VERSION.SDK_INT >= 14) {
        }
        hideKeyboard(textEditor);
        previewContainer.setVisibility(View.VISIBLE);
        previewScroll.setVisibility(View.VISIBLE);
        editorScroll.setVisibility(View.GONE);
    }

    @Override
    public void refreshUi() {
    }

    @Override
    public void onTodoServiceConnected(TodoService svc) {

    }

    @Override
    public void onMessageReceived(String message, Intent extra) {
    }

    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_CANCELED);
        finish();
        if (noteId != null && noteId.length() > 0)
            overridePendingTransition(R.anim.a2do_slide_in_from_bottom, R.anim.a2do_slide_out_to_top);
    }

    @Override
    public void onClick(View view) {
        if (view == primaryToolButton) {
            ensureSettingView();
            if (settingView != null && settingView.isShown(2)) {
                settingView.closeView();
            } else if (settingView != null) {
                settingView.showView(2);
            }
        } else if (view == secondaryToolButton) {
            ensureSettingView();
            if (settingView != null && settingView.isShown(1)) {
                settingView.closeView();
            } else if (settingView != null) {
                settingView.showView(1);
            }
        } else if (view == redoButton) {
            canvasView.redo();
            undoButton.setEnabled(canvasView.isUndoable());
            redoButton.setEnabled(canvasView.isRedoable());
        } else if (view == undoButton) {
            canvasView.undo();
            undoButton.setEnabled(canvasView.isUndoable());
            redoButton.setEnabled(canvasView.isRedoable());
        } else {
            if (!viewMode) {
                if (previewScroll.getVisibility() == View.VISIBLE) {
                    showEditor();
                } else {
                    showKeyboard(textEditor);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_editor);
        AppTools.applyActionBarBackground(this);
        // The default result is cancelled, so leaving by any path other than saveAndFinish returns
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        // drawingSupported is fixed here, before onResume's loadIntentData reads it. Opening from
        // the calendar view, or on API level below 9, turns drawing off without asking
        // SDrawLibrary.
        if (getIntent().hasExtra(CAL_VIEW_EXTRA))
            fromCalendarView = true;

        if ((!fromCalendarView) && Build.VERSION.SDK_INT >= 9) {
            drawingSupported = SDrawLibrary.isSupportedModel();
        } else {
            drawingSupported = false;
        }

        bindViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.activity_note_editor, menu);

        // The first menu item, whose icon onPrepareOptionsMenu swaps between draw and view, is
        // shown only when drawing is supported.
        if (drawingSupported) {
            MenuItem item = menu.getItem(0);
            item.setVisible(true);
        } else {
            MenuItem item = menu.getItem(0);
            item.setVisible(false);
        }

        return true;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The editor gaining focus, by a tap or by requestFocus, switches the text views to
        // editing.
        if ((view == textEditor) && (hasFocus == true))
            showEditor();
    }

    @Override
    public void onHistoryChanged(boolean undoable, boolean redoable) {
        undoButton.setEnabled(undoable);
        redoButton.setEnabled(redoable);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reset clears both editor and preview in text mode, or every canvas object in drawing
            // mode; the dialog message is picked to match the mode.
            case R.id.menu_reset:

                AppTools.showYesNoDialogRes(this,
                        R.string.dialog_title_confirmation,
                        !viewMode ? R.string.message_are_you_sure_reset_text : R.string.message_are_you_sure_reset_note_drawing,
                        new AppTools.YesNoMessageDialogResult() {
                            @Override
                            public void onResetConfirmed() {
                                if (!viewMode) {
                                    textEditor.getText().clear();
                                    previewText.getText().clear();
                                } else {
                                    if (drawingSupported)
                                        canvasView.clearAll();
                                }
                            }

                            @Override
                            public void onResetCancelled() {

                            }
                        });
                break;
            // Home hides the keyboard and then returns a cancelled result exactly like back.
            case android.R.id.home:
                try {
                    hideKeyboard(textEditor);
                } catch (Exception ex) {
                    // ignore
                }
                onBackPressed();
                break;
            case R.id.menu_draw:
                // viewMode is flipped before the mode change because leaveDrawingMode's
                // syncPreview returns early while it is still true. invalidateOptionsMenu reruns
                // onPrepareOptionsMenu to swap the item's icon.
                viewMode = !viewMode;
                invalidateOptionsMenu();

                if (viewMode) {
                    enterDrawingMode();
                } else {
                    leaveDrawingMode();
                }

                break;
            case R.id.ok:
                if (drawingSupported) {
                    canvasView.setVisibility(View.VISIBLE);
                }

                // Returns at once in three cases: drawing is unsupported, the canvas was never
                // loaded, or it was loaded empty and still has no objects. For example, a note
                // whose canvas was never opened returns only its text and leaves any stored
                // drawing untouched.
                if (!drawingSupported || (!hasDrawingObjects() && drawingEmpty) || !canvasLoaded) { // Return immediately if there's no drawing object
                    saveAndFinish();
                } else {
                    // save the drawing in the background before finishing
                    canvasView.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(textEditor.getText())) {
                        if (!viewMode) {
                            previewContainer.setVisibility(View.VISIBLE);
                            previewScroll.setVisibility(View.GONE);
                            editorScroll.setVisibility(View.VISIBLE);
                        }
                    }

                    // Both callbacks end in saveAndFinish, so a failed save still returns the text
                    // with RESULT_OK.
                    AppTools.runWithProgress(this, new AppTools.BackgroundUIOPeration() {
                        @Override
                        public String getLoadingMessage() {
                            return getString(R.string.msg_saving_drawing);
                        }

                        @Override
                        public void onOperationSuccess(Object result) {
                            saveAndFinish();
                        }

                        @Override
                        public void onOperationError(Throwable error) {
                            if (error != null)
                                error.printStackTrace();
                            saveAndFinish();
                        }

                        @Override
                        public String getErrorMessage() {
                            return getString(R.string.msg_error_drawing);
                        }

                        @Override
                        public Object runInBackground() {
                            // The bytes are captured before the background colour is set, and the
                            // bitmap is decoded from a second getData() call made after it. With
                            // no objects, both data and bitmap are null, and that is what gets
                            // saved.
                            byte[] data = canvasView.getData();

                            Bitmap bmp = null;

                            if (!hasDrawingObjects())
                                data = null;
                            else {
                                canvasView.setBackgroundColor(Color.rgb(0xFF, 0xFC, 0xB7));
                                bmp = ImageUtils.decodeBitmap(canvasView.getData());
                            }

                            // Same draft-or-task choice as the load in enterDrawingMode, keyed on
                            // noteId being empty.
                            if (TextUtils.isEmpty(noteId)) {
                                A2DOApplication.getService().saveDraftDrawing(data, bmp);
                            } else {
                                A2DOApplication.getService().saveTaskDrawing(noteId, data, bmp);
                            }
                            return true;
                        }

                    });
                }
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        // Copies the text into the preview and hides the keyboard before the activity is paused;
        // this does nothing in drawing mode.
        syncPreview();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs after each invalidateOptionsMenu; in drawing mode the item shows the view icon, in
        // text mode the draw icon.
        if (viewMode) {
            menu.getItem(0).setIcon(R.drawable.ic_menu_view);
        } else {
            menu.getItem(0).setIcon(R.drawable.ic_menu_draw);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadIntentData sets hasDrawingDraft, which the check below reads.
        loadIntentData();

        // viewMode is set at once, and enterDrawingMode runs 50 ms later through the Handler.
        // Because viewMode stays true, later resumes do not repeat the switch.
        if (hasDrawingDraft && !viewMode) {
            viewMode = true;
            invalidateOptionsMenu();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    enterDrawingMode();
                }
            }, 50l);
        }
    }

}
