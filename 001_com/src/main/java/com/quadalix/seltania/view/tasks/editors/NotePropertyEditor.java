/*
 * Shows a task's note text, and in edit mode also its drawing. refreshView fills either the
 * create-mode labels or the edit-mode text and image, depending on the mode. It aligns text right
 * or left according to StringUtils.isRtl and decodes the drawing bytes into a bitmap. Taps on the
 * row or the button only call notifyReady().
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.util.StringUtils;

public class NotePropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    private TextView emptyNoteText;
    private TextView noteText;
    private TextView viewNoteText;
    private View editButton;

    private ImageView drawingImage;

    public NotePropertyEditor(Context context) {
        super(context);
    }

    @Override
    public void refreshView() {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            // An empty note shows the empty label instead of noteText; otherwise the text is
            // copied in.
            if (TextUtils.isEmpty(getTask().getNotes())) {
                emptyNoteText.setVisibility(View.VISIBLE);
                noteText.setVisibility(View.GONE);
            }
            else {
                emptyNoteText.setVisibility(View.GONE);
                noteText.setVisibility(View.VISIBLE);
                noteText.setText(getTask().getNotes());
                // Gravity is reset on every refresh, so a note that switches between left-to-right
                // and right-to-left text is realigned.
                if (StringUtils.isRtl(getTask().getNotes()))
                    noteText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                else
                    noteText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
        }
        else {
            // Null and empty notes both display as an empty string.
            viewNoteText.setText(TextUtils.isEmpty(getTask().getNotes()) ? "" : getTask().getNotes());
            if (StringUtils.isRtl(getTask().getNotes()))
                viewNoteText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            else
                viewNoteText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            // A null or zero-length drawing hides the image. Otherwise the whole array goes to
            // BitmapFactory, which returns null for bytes it cannot decode, and that leaves the
            // image blank.
            if (getTask().getNoteDrawings() != null && getTask().getNoteDrawings().length > 0) {
                drawingImage.setVisibility(View.VISIBLE);
                drawingImage.setImageBitmap(BitmapFactory.decodeByteArray(getTask().getNoteDrawings(), 0, getTask().getNoteDrawings().length));
            }
            else {
                drawingImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.layout_edit_notes_edit_mode);
        // Edit mode has its own text view and the drawing image; create mode shows no drawing.
        viewNoteText = (TextView) findViewById(R.id.detailAsEditColumn1);
        drawingImage = (ImageView) findViewById(R.id.detailAsEditColumn2);
        editButton = findViewById(R.id.detailActionButton);
        editButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(R.layout.layout_edit_notes_create_mode);
        emptyNoteText = (TextView) findViewById(R.id.detailAsEditColumn0);
        noteText = (TextView) findViewById(R.id.detailAsEditColumn2);
        editButton = findViewById(R.id.detailActionButton);
        editButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        notifyReady();
    }

}
