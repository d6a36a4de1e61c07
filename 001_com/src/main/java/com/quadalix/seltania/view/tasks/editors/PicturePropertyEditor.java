/*
 * Shows, adds and removes a task's picture. refreshView decodes the image bytes into the
 * create-mode or edit-mode ImageView, or hides the image when there are none. What a tap does
 * depends on both mode and picture. In create mode, a tap clears an existing picture or calls
 * notifyReady() to add one. In edit mode, a tap opens PictureViewActivity for an existing picture
 * or calls notifyReady() when there is none.
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.view.tasks.PictureViewActivity;

public class PicturePropertyEditor extends AbstractPropertyEditor implements View.OnClickListener{

    private ImageView createPictureImage;
    private TextView addPictureText;

    private ImageView viewPictureImage;
    private TextView viewPlaceholderText;

    private View editButton;

    public PicturePropertyEditor(Context context) {
        super(context);
    }

    @Override
    public void refreshView() {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            // Null and empty arrays both count as no picture. The label switches between delete
            // and add to match what onClick will do.
            if (getTask().getImage() != null && getTask().getImage().length > 0) {
                addPictureText.setText(R.string.delete_picture);
                createPictureImage.setVisibility(View.VISIBLE);
                createPictureImage.setImageBitmap(BitmapFactory.decodeByteArray(getTask().getImage(), 0, getTask().getImage().length));
            } else {
                addPictureText.setText(R.string.add_picture);
                createPictureImage.setVisibility(View.GONE);
            }
        }
        else {
            if (getTask().getImage() != null && getTask().getImage().length > 0) {
                viewPlaceholderText.setVisibility(View.GONE);
                viewPictureImage.setVisibility(View.VISIBLE);
                viewPictureImage.setImageBitmap(BitmapFactory.decodeByteArray(getTask().getImage(), 0, getTask().getImage().length));
            }
            else {
                // Without a picture in edit mode the placeholder is shown instead.
                viewPlaceholderText.setVisibility(View.VISIBLE);
                viewPictureImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.layout_edit_picture_edit_mode);
        editButton = findViewById(R.id.detailActionButton);
        viewPictureImage = (ImageView) findViewById(R.id.detailAsEditColumn2);
        viewPlaceholderText = (TextView) findViewById(R.id.detailAsEditColumn0);
        editButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(R.layout.layout_edit_picture_create_mode);
        addPictureText = (TextView) findViewById(R.id.detailAsEditColumn0);
        createPictureImage = (ImageView) findViewById(R.id.detailAsEditColumn2);
        editButton = findViewById(R.id.detailActionButton);
        editButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            if (getTask().getImage() != null && getTask().getImage().length > 0) {
                // Clearing stores an empty array rather than null, which the checks above also
                // read as no picture. refreshView then redraws at once, and no notifyUpdated() is
                // sent.
                getTask().setImage(new byte[0]);
                refreshView();
            } else {
                notifyReady();
            }
        }
        else {
            if (getTask().getImage() != null && getTask().getImage().length > 0) {
                // Only the task id goes in the "task.ID" extra, not the image bytes.
                getContext().startActivity(new Intent(getContext(), PictureViewActivity.class).putExtra("task.ID", getTask().getId()));
            }
            else {
                notifyReady();
            }
        }
    }

}
