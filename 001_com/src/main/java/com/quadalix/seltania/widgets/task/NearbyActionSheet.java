/*
 * Bar of four buttons that turns taps into NearbyActionCommandListener calls: locate, a map
 * show/hide toggle, and an expand/collapse pair. After a tap on either button of the pair, only
 * one of the two is visible. The sheet keeps its own mapVisible flag, mirrored in the toggle
 * button's selected state. setMapVisible updates that flag from outside without notifying the
 * listener.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quadalix.seltania.R;

public class NearbyActionSheet extends FrameLayout implements View.OnClickListener
{
	private Button				collapseButton, expandButton, locateButton,
	    mapToggleButton;
	/**
	 * Starts false; each toggle tap flips it, and setMapVisible overwrites it.
	 */
	private boolean mapVisible;

	public interface NearbyActionCommandListener
	{
		public void onExpand();

		public void onCollapse();

		public void onMapShown();

		public void onMapHidden();

		public void onLocate();
	}

	private NearbyActionCommandListener commandListener;

	public NearbyActionSheet(Context context)
	{
		super(context);
		initViews();
	}

	public NearbyActionSheet(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initViews();
	}

	public NearbyActionSheet(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initViews();

	}

	private void initViews()
	{
		LayoutInflater inflater = (LayoutInflater) getContext()
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.view_nearby_actions_sheet, this, true);

		collapseButton = (Button) findViewById(R.id.chooseButton);
		expandButton = (Button) findViewById(R.id.showButton);
		locateButton = (Button) findViewById(R.id.locateButton);
		mapToggleButton = (Button) findViewById(R.id.mapToggleButton);

		mapToggleButton.setOnClickListener(this);
		locateButton.setOnClickListener(this);
		expandButton.setOnClickListener(this);
		collapseButton.setOnClickListener(this);
	}

	/**
	 * Reports this view's own visibility, not whether the map is shown.
	 */
	public boolean isSheetVisible()
	{
		return (getVisibility() == View.VISIBLE);
	}

	@Override
	public void onClick(View view)
	{
		if (view == locateButton && commandListener != null)
			commandListener.onLocate();

		// The flag and selected state change even when no listener is set; a listener, if present,
		// is told the new state.
		if (view == mapToggleButton)
		{
			mapVisible = !mapVisible;
			mapToggleButton.setSelected(mapVisible);

			if (commandListener != null)
			{
				if (mapVisible)
					commandListener.onMapShown();
				else
					commandListener.onMapHidden();
			}
		}

		// Expand hides itself and shows collapse, and collapse does the reverse, so exactly one of
		// the pair stays visible after either tap. The listener is called after the swap.
		if (view == expandButton)
		{
			collapseButton.setVisibility(View.VISIBLE);
			expandButton.setVisibility(View.GONE);

			if (commandListener != null)
				commandListener.onExpand();
		}

		if (view == collapseButton)
		{
			collapseButton.setVisibility(View.GONE);
			expandButton.setVisibility(View.VISIBLE);

			if (commandListener != null)
				commandListener.onCollapse();
		}

	}

	/**
	 * Brings the toggle in line with a map shown or hidden elsewhere; no callback fires here.
	 */
	public void setMapVisible(boolean mapVisible)
	{
		this.mapVisible = mapVisible;
		mapToggleButton.setSelected(mapVisible);
	}

	public void setNearbyActionListener(NearbyActionCommandListener commandListener)
	{
		this.commandListener = commandListener;
	}

}
