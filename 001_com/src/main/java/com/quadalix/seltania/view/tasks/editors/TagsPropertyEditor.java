/*
 * Shows a task's tags as bubbles in a flow layout. fillLayout parses the tag string with TagsUtil,
 * clears the target layout and adds one TagItemBubbleView per tag, passing whether the tag's type
 * is TagType.TEXT. refreshView calls it with the create-mode or edit-mode layout. In create mode
 * an empty tag string shows the empty label instead. Any tap on the row or the button calls
 * notifyReady().
 */
package com.quadalix.seltania.view.tasks.editors;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagType;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.TagsUtil;
import com.quadalix.seltania.widgets.layout.FlowLayout;
import com.quadalix.seltania.widgets.task.TagItemBubbleView;

import java.util.List;

public class TagsPropertyEditor extends AbstractPropertyEditor implements View.OnClickListener {

    /**
     * Kept for the dp-to-pixel conversions in fillLayout.
     */
    private Context context;

    private FlowLayout createTagsLayout;
    private FlowLayout viewTagsLayout;

    private View emptyTagsText;
    private View editButton;

    public TagsPropertyEditor(Context context) {
        super(context);
        this.context = context;
    }

    private void fillLayout(FlowLayout layout) {
        List<Tag> tags = TagsUtil.parseTags(getTask().getTags());
        // Clearing first stops repeated refreshes from stacking a second set of bubbles.
        layout.removeAllViews();
        for (Tag tag : tags) {
            // The third argument is true only for TEXT tags; its effect is up to
            // TagItemBubbleView.
            TagItemBubbleView viewTagBubble = new TagItemBubbleView(getContext(), tag, tag.getType() == TagType.TEXT);
            // The 2 and 3 dp spacings are converted with the stored context, so the gaps scale
            // with density.
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(AppTools.dpToPx(context, 2.0F), AppTools.dpToPx(context, 3.0F));
            viewTagBubble.setLayoutParams(lp);
            layout.addView(viewTagBubble);
        }
    }

    @Override
    public void refreshView() {
        if (getPropertyMode() == TaskPropertyEditorMode.CREATE) {
            // Emptiness is judged on the raw string, not on the parsed list.
            if (TextUtils.isEmpty(getTask().getTags())) {
                emptyTagsText.setVisibility(View.VISIBLE);
                createTagsLayout.setVisibility(View.GONE);
            }
            else {
                emptyTagsText.setVisibility(View.GONE);
                createTagsLayout.setVisibility(View.VISIBLE);
                fillLayout(createTagsLayout);
            }
        }
        else {
            // Edit mode has no empty label and rebuilds the layout on every refresh.
            fillLayout(viewTagsLayout);
        }
    }

    @Override
    protected void setupEditMode() {
        inflateLayout(R.layout.layout_edit_tags_edit_mode);
        viewTagsLayout = (FlowLayout) findViewById(R.id.detailAsEditColumn1);
        editButton = findViewById(R.id.detailActionButton);
        editButton.setOnClickListener(this);
        setOnClickListener(this);
    }

    @Override
    protected void setupCreateMode() {
        inflateLayout(R.layout.layout_edit_tags_create_mode);
        createTagsLayout = (FlowLayout) findViewById(R.id.detailAsEditColumn1);
        emptyTagsText = findViewById(R.id.detailAsEditColumn0);
        editButton = findViewById(R.id.detailActionButton);
        editButton.setOnClickListener(this);
        setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        notifyReady();
    }

}
