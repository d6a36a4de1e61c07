/*
 * Composite button that inflates one of two layouts, picked by a compact flag read from XML
 * attributes, and shows a background image, an optional icon, a title and a subtitle. Clicks are
 * caught on the background image only and forwarded to a single registered listener, which
 * receives this frame rather than the inner image. The text and icon setters hide their views when
 * given zero or empty input. setEnabled pushes the enabled state down to the four inner views, so
 * the click check and the drawable states stay in step with this view.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;

public class PopupButton extends FrameLayout implements View.OnClickListener {

	public enum ButtonDisplayStyle {
		LEFT,
		RIGHT,
		MIDDLE,
		MIDDLE_ARROW,
		RIGHT_ARROW,
		RIGHT_ARROW_UP
	}
	
	public interface PopupButtonEventListener {
		void onPopupButtonClick(View button);
	}

	private TextView subTitleView;
	private TextView titleView;
	private ImageView iconView;
	private ImageView backgroundView;
	private PopupButtonEventListener eventListener;
	private View rootView;
	/**
	 * Set from the styleable array in the two attribute constructors before initViews runs. The
	 * plain Context constructor leaves it false, which gives the full-size layout.
	 */
	private boolean compact = false;

	public PopupButton(Context context) {
		super(context);
		initViews();
	}
	
	public PopupButton(Context context, AttributeSet attr) {
		super(context, attr);
		TypedArray a = getContext().obtainStyledAttributes(attr, R.styleable.PopupButton);
        // Index 0 of the PopupButton styleable array. It must be read before initViews, because
        // the layout choice depends on it.
        compact = a.getBoolean(0, false);
        a.recycle();
		initViews();
	}
	
	public PopupButton(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		TypedArray a = getContext().obtainStyledAttributes(attr, R.styleable.PopupButton);
        compact = a.getBoolean(0, false);
        a.recycle();
		initViews();
	}

	private void initViews() {		
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a parent and attachToRoot true, inflate returns this frame itself, so the lookups
		// below search the inflated children through it.
		rootView = inflater.inflate(compact ? R.layout.task_photo_popup_button_compact_layout : R.layout.task_photo_popup_button_layout, this, true);
        backgroundView = (ImageView)rootView.findViewById(R.id.popup_background);
        iconView = (ImageView)rootView.findViewById(R.id.popup_icon);
        titleView = (TextView)rootView.findViewById(R.id.popup_title);
        subTitleView = (TextView)rootView.findViewById(R.id.popup_subtitle);
		// The listener is set on the background alone, so onClick only ever receives that view.
		backgroundView.setOnClickListener(this);
		// The title starts invisible and the subtitle and icon start gone, until a caller supplies
		// content.
		setButtonTitle(0);
		setButtonSubTitle(0);
        setButtonIcon(0);
	}

	@Override
	public void onClick(View v) {
        // Clicks are ignored while disabled. setEnabled below keeps backgroundView's enabled flag
        // matched to this view.
        if ((v == backgroundView) && backgroundView.isEnabled())
        	if (eventListener != null)
        		eventListener.onPopupButtonClick(this);
	}

    public void setButtonIcon(int iconResId) {
        iconView.setImageResource(iconResId);
        // Resource id 0 clears the image and collapses the icon, so it takes no layout space.
        iconView.setVisibility(iconResId == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Only LEFT and MIDDLE have compact drawables; the other styles use the same drawable in both
     * modes.
     */
    public void setButtonStyle(ButtonDisplayStyle style) {
    	switch (style) {
    	case LEFT:
    		if (compact)
    			backgroundView.setBackgroundResource(R.drawable.compact_popup_selection_generic_left);
    		else
    			backgroundView.setBackgroundResource(R.drawable.popup_selection_generic_left);
    		break;
    	case RIGHT:
    		backgroundView.setBackgroundResource(R.drawable.popup_selection_generic_right);
    		break;
    	case MIDDLE:
    		if (compact)
    			backgroundView.setBackgroundResource(R.drawable.compact_popup_selection_generic_middle);
    		else
    			backgroundView.setBackgroundResource(R.drawable.popup_selection_generic_middle);
    		break;
    	case MIDDLE_ARROW:
			backgroundView.setBackgroundResource(R.drawable.popup_selection_generic_middle_arrow);
			break;
    	case RIGHT_ARROW_UP:
			backgroundView.setBackgroundResource(R.drawable.popup_selection_tag_right_up);
			break;
    	case RIGHT_ARROW:
			backgroundView.setBackgroundResource(R.drawable.popup_selection_generic_right_arrow);
			break;    		
    	}    	
    }
    
    public void setButtonSubTitle(int resId) {
    	// Only a positive id sets text, while the visibility check below tests for exactly 0.
    	if (resId > 0)
    		subTitleView.setText(resId);
    	subTitleView.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
	}	
    
    public void setButtonSubTitle(String title) {
    	// A null or empty string hides the subtitle and leaves its previous text in place.
    	if (!TextUtils.isEmpty(title)) {
    		subTitleView.setText(title);
    		subTitleView.setVisibility(View.VISIBLE);
    	} else
    		subTitleView.setVisibility(View.GONE);
	}	

    public void setButtonTitle(int resId) {
    	if (resId > 0)
    		titleView.setText(resId);
    	// Unlike the subtitle, a missing title is made INVISIBLE rather than GONE, so it keeps its
    	// space in the layout.
    	titleView.setVisibility(resId == 0 ? View.INVISIBLE : View.VISIBLE);
	}	
    
    public void setButtonTitle(String title) {
    	if (!TextUtils.isEmpty(title)) {
    		titleView.setText(title);
    		titleView.setVisibility(View.VISIBLE);
    	} else
    		titleView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Each inner view is updated too, so its state-based drawables and the isEnabled check in
		// onClick follow this view.
		super.setEnabled(enabled);
		subTitleView.setEnabled(enabled);
		titleView.setEnabled(enabled);
		iconView.setEnabled(enabled);
		backgroundView.setEnabled(enabled);
	}

	/**
	 * Only one listener is held: a later call replaces it, and null stops forwarding.
	 */
	public void setPopupButtonEventListener(PopupButtonEventListener eventListener) {
		this.eventListener = eventListener;
	}
}
