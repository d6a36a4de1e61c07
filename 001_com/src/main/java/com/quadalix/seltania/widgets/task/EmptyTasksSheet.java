/*
 * Placeholder panel shown when a task list has nothing to display, with one icon, a title and a
 * subtitle chosen by an EmptySheetType. Every constructor inflates the layout and immediately
 * renders the default CALENDAR type. setSheetType replaces the type and renders again. Each render
 * swaps the image and texts between an outgoing and an incoming icon animation.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;

public class EmptyTasksSheet extends FrameLayout
{
	public enum EmptySheetType
	{
		CALENDAR, CHECKLIST, DAY, DAYS, LOCKED, DONE, NEARBY, PROJECT, SCHEDULED, SEARCH, SMART, STARRED, TAGS, TODAY
	}

	/**
	 * Starts as CALENDAR so the first render during construction has a type to switch on.
	 */
	private EmptySheetType sheetType = EmptySheetType.CALENDAR;
	private TextView titleView, subtitleView;
	private ImageView iconView;

	public EmptyTasksSheet(Context context)
	{
		super(context);

		initViews();
	}

	public EmptyTasksSheet(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initViews();
	}

	public EmptyTasksSheet(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initViews();
	}

	public EmptyTasksSheet(Context context, Calendar calendar)
	{
		super(context);

		initViews();

	}

	/**
	 * Loads both animations from resources again on every call rather than keeping them in fields.
	 */
	private void updateSheet()
	{
		final Animation elastic_in = AnimationUtils.loadAnimation(getContext(),
		    R.anim.elastic_in);
		final Animation quick_out = AnimationUtils.loadAnimation(getContext(),
		    R.anim.quick_out);

		// The icon is hidden and animated out before its image changes, then made visible and
		// animated in at the end of the method.
		iconView.setVisibility(View.INVISIBLE);
		iconView.startAnimation(quick_out);

		// Every enum value has a case, and each case sets all three views. Switching on a null
		// sheetType throws NullPointerException, so setSheetType must not be given null.
		switch (sheetType)
		{
		case DAYS:
			iconView.setImageResource(R.drawable.empty_days);
			titleView.setText(R.string.empty_days_title);
			subtitleView.setText(R.string.empty_days_subtitle);
			break;
		case CALENDAR:
			iconView.setImageResource(R.drawable.empty_calendar);
			titleView.setText(R.string.empty_calendar_title);
			subtitleView.setText(R.string.empty_calendar_subtitle);
			break;
		case CHECKLIST:
			iconView.setImageResource(R.drawable.empty_checklist);
			titleView.setText(R.string.empty_checklist_title);
			subtitleView.setText(R.string.empty_checklist_subtitle);
			break;
		// DONE reuses the calendar drawable but has its own title and subtitle strings.
		case DONE:
			iconView.setImageResource(R.drawable.empty_calendar);
			titleView.setText(R.string.empty_done_title);
			subtitleView.setText(R.string.empty_done_subtitle);
			break;
		case LOCKED:
			iconView.setImageResource(R.drawable.empty_locked);
			titleView.setText(R.string.empty_locked_title);
			subtitleView.setText(R.string.empty_locked_subtitle);
			break;
		case NEARBY:
			iconView.setImageResource(R.drawable.empty_nearby);
			titleView.setText(R.string.empty_nearby_title);
			subtitleView.setText(R.string.empty_nearby_subtitle);
			break;
		case PROJECT:
			iconView.setImageResource(R.drawable.empty_project);
			titleView.setText(R.string.empty_project_title);
			subtitleView.setText(R.string.empty_project_subtitle);
			break;
		case SCHEDULED:
			iconView.setImageResource(R.drawable.empty_scheduled);
			titleView.setText(R.string.empty_scheduled_title);
			subtitleView.setText(R.string.empty_scheduled_subtitle);
			break;
		case SEARCH:
			iconView.setImageResource(R.drawable.empty_search);
			titleView.setText(R.string.empty_search_title);
			subtitleView.setText(R.string.empty_search_subtitle);
			break;
		case SMART:
			iconView.setImageResource(R.drawable.empty_smart);
			titleView.setText(R.string.empty_smart_title);
			subtitleView.setText(R.string.empty_smart_subtitle);
			break;
		case STARRED:
			// STARRED and TAGS set their images by literal resource ids instead of R.drawable
			// constants.
			iconView.setImageResource(2130838205);
			titleView.setText(R.string.empty_starred_title);
			subtitleView.setText(R.string.empty_starred_subtitle);
			break;
		case TAGS:
			iconView.setImageResource(2130838206);
			titleView.setText(R.string.empty_tags_title);
			subtitleView.setText(R.string.empty_tags_subtitle);
			break;
		case TODAY:
			iconView.setImageResource(R.drawable.empty_today);
			titleView.setText(R.string.empty_today_title);
			subtitleView.setText(R.string.empty_today_subtitle);
			break;
		case DAY:
			iconView.setImageResource(R.drawable.empty_day);
			titleView.setText(R.string.empty_day_title);
			subtitleView.setText(R.string.empty_day_subtitle);
			break;
		}

		iconView.setVisibility(View.VISIBLE);
		iconView.startAnimation(elastic_in);
	}

	private void initViews()
	{
		final LayoutInflater inflater = (LayoutInflater) getContext()
		    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.view_empty_tasks_sheet, this, true);

		titleView = (TextView) findViewById(R.id.empty_title);
		subtitleView = (TextView) findViewById(R.id.empty_subtitle);
		iconView = (ImageView) findViewById(R.id.empty_icon);

		// Runs after the three findViewById calls because updateSheet dereferences those fields.
		updateSheet();

	}

	/**
	 * @return the sheetType
	 */
	public EmptySheetType getSheetType()
	{
		return sheetType;
	}

	/**
	 * @param sheetType
	 *        the sheetType to set
	 */
	public void setSheetType(EmptySheetType sheetType)
	{
		// Renders again even when the new type equals the current one, which replays the
		// animations.
		this.sheetType = sheetType;
		updateSheet();
	}

}
