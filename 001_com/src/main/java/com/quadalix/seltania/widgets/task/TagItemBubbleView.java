/*
 * Bubble view that shows one name in a tag_title text view, built either from a Location or from a
 * Tag. The location constructor always uses the plain bubble layout. The tag constructor uses that
 * same layout when compact is true and the selected layout when it is false.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Tag;

public class TagItemBubbleView extends FrameLayout {

	public TagItemBubbleView(Context context, Location location) {
		super(context);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.task_info_tag_bubble_layout, this, true);
        TextView title = (TextView)findViewById(R.id.tag_title);
        title.setText(location.getName());		
	}
	
	public TagItemBubbleView(Context context, Tag tag, boolean compact) {
		super(context);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The selected layout must also contain tag_title, because the lookup below reads it
		// whichever layout was inflated.
		inflater.inflate(compact ? R.layout.task_info_tag_bubble_layout : R.layout.task_info_tag_bubble_layout_selected, this, true);
        TextView title = (TextView)findViewById(R.id.tag_title);
        title.setText(tag.getTitle());
	}

	private void init() {
		
	}
	
}
