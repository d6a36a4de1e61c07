/*
 * Provides the repeat-settings page of the task editor: a two-tab pager of presets and custom
 * settings, above shared controls for repeating after completion and for how the recurrence ends.
 * Both tabs and the controls write into the bound Task. Every change goes through applyRecurrence,
 * which redraws the controls and then, after a 150 ms delay on the main looper, reports the whole
 * recurrence state to the IRepeatPageListener. Most handlers ignore input until bindTask supplies
 * a task. The isUpdating flag and listener-free spinner selection keep a redraw from writing
 * values back into the task.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.repeat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.components.JustFitSpinner;
import com.quadalix.seltania.v2.components.pagers.NonSwipeableViewPager;
import com.quadalix.seltania.v2.dialogs.DatePickerDialog;
import com.quadalix.seltania.v2.screens.tasks.editors.components.TaskPropertiesViewPager;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.AbstractTaskPropertyPageRelativeLayout;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;

public class RepeatPageRelativeLayout extends AbstractTaskPropertyPageRelativeLayout implements CompoundButton.OnCheckedChangeListener,
    RepeatPageTabPresets.RepeatPresetsTabListener,
    ViewPager.OnPageChangeListener,
    RepeatPageTabCustom.RepeatCustomTabListener,
    MenuItem.OnMenuItemClickListener {

  /**
   * Receives the full recurrence state in one call; afterCompletion is true when the task's
   * recurrence-from value is 2.
   */
  public interface IRepeatPageListener extends TaskPropertiesViewPager.ITaskEditorClearMenuItemProvider {
    public void onRepeatSettingsChanged(boolean afterCompletion, int recurrenceType, int recurrenceValue, int recurrenceEnds, int recurrenceRepetitions, int recurrenceRepetitionsOrig, long recurenceEndDate);
  }

  @BindView(R.id.viewPager)
  NonSwipeableViewPager pager;

  @BindView(R.id.topTabSelector)
  TabLayout topTabLayout;

  @BindView(R.id.taskRepeatExplain)
  TextView taskRepeatExplain;

  @BindView(R.id.taskRepeatAfterCompletionSwitch)
  Switch taskRepeatAfterCompletionSwitch;

  @BindView(R.id.repeatEndTypeSpinner)
  JustFitSpinner repeatEndTypeSpinner;

  @BindView(R.id.repeatEndAfterSpinner)
  JustFitSpinner repeatEndAfterSpinner;

  @BindView(R.id.repeatEndDate)
  TextView repeatEndDate;

  @BindView(R.id.taskRepeatEndOptionsContainer)
  ViewGroup taskRepeatEndOptionsContainer;

  @BindView(R.id.bottomBar)
  ViewGroup bottomBar;

  /**
   * The pager adapter creates these tab views on first instantiation and reuses them after that.
   */
  private RepeatPageTabPresets presetsTab;
  private RepeatPageTabCustom customTab;
  private RepeatPageInternalPagerAdapter pagerAdapter;

  /**
   * The task being edited; the controls write into it directly.
   */
  private Task task;

  private IRepeatPageListener listener;
  /**
   * Created on the main looper in initViews; it carries the delayed listener notifications and the
   * clip-enable post.
   */
  private Handler handler;
  /**
   * True while updateViews pushes task values into the controls, so onCheckedChanged and
   * notifyListener ignore the events that this causes.
   */
  private boolean isUpdating;

  public RepeatPageRelativeLayout(@NonNull Context context) {
    this(context, null);
  }

  public RepeatPageRelativeLayout(@NonNull Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RepeatPageRelativeLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Pushes the task into whichever tab views exist; a tab that has not been instantiated yet
   * receives the task from the adapter when it is created.
   */
  private void applyTaskToTabs(Task task) {
    if (presetsTab != null) {
      presetsTab.showTask(task);
    }
    if (customTab != null) {
      customTab.setTask(task);
    }
  }

  @Override
  protected void initViews() {
    Log.debug("DEBUG", "REPEAT EDITOR CREATED");

    // Fills the @BindView fields, so it must run before any of them are used below.
    ButterKnife.bind(this);

    pagerAdapter = new RepeatPageInternalPagerAdapter();

    pager.setAdapter(pagerAdapter);

    pager.addOnPageChangeListener(this);

    // The tab titles come from the adapter's getPageTitle.
    topTabLayout.setupWithViewPager(pager);

    topTabLayout.setTabTextColors(getContext().getResources().getColor(R.color.v2_editorbar_page_tab_title_normal), getContext().getResources().getColor(R.color.v2_editorbar_page_tab_title_selected));
    topTabLayout.setSelectedTabIndicatorColor(getContext().getResources().getColor(R.color.v2_editorbar_page_tab_title_selected));

    taskRepeatAfterCompletionSwitch.setOnCheckedChangeListener(this);

    repeatEndTypeSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.v2_view_repeat_spinner_item, getResources().getStringArray(R.array.v2_repeat_ends_types)));
    repeatEndTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position is stored directly as the recurrence-ends value: 0 keeps neither
        // end date nor count, 1 uses an end date and 2 uses a count. Each branch clears the fields
        // that the other modes use.
        if (task != null) {
          task.setRecurrenceEnds(position);

          if (position == 0) {
            task.setRecurrenceEndDate(0);
            task.setRecurrenceRepetitions(0);
            task.setRecurrenceRepetitionsOrig(0);
          } else if (position == 1) {
            // END DATE
            if (task.getRecurrenceEndDate() == 0) {
              long date = 0;
              if (TimeUtils.isUnset(task.getDueDate())) {
                date = task.getStartDate();
              } else
                date = task.getDueDate();

              if (TimeUtils.isUnset(date))
                date = TimeUtils.todayStartMillis();

              task.setRecurrenceEndDate(date);
            }

            task.setRecurrenceRepetitions(0);
            task.setRecurrenceRepetitionsOrig(0);
          } else {
            // COUNT
            task.setRecurrenceEndDate(0);

            // A count of 0 is raised to 1 so that the count spinner has a valid entry to show.
            if (task.getRecurrenceRepetitions() == 0) {
              task.setRecurrenceRepetitions(1);
              task.setRecurrenceRepetitionsOrig(1);
            }
          }

          // Goes through the same path as tab changes, using the current type and value, so the
          // controls redraw and the listener is notified.
          onRecurrenceChanged(task.getRecurrenceType(), task.getRecurrenceValue());
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    // The entries are counts 1 to 99; spinner position p stands for p + 1 repetitions, so position
    // 4 means 5.
    List<String> times = new ArrayList<String>(100);
    for (int i = 1; i < 100; i++) {
      times.add(getResources().getQuantityString(R.plurals.v2_repeat_ends_after, i, i));
    }

    repeatEndAfterSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.v2_view_repeat_spinner_item, times));
    repeatEndAfterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (task != null) {
          // The current and the original repetition counts are both set to the selected count.
          task.setRecurrenceRepetitions(position + 1);
          task.setRecurrenceRepetitionsOrig(position + 1);

          onRecurrenceChanged(task.getRecurrenceType(), task.getRecurrenceValue());
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    repeatEndDate.setOnClickListener(v -> {
      // The stored end-date millis become a calendar date in the task's time zone for the picker,
      // and the picked date is converted back using the same zone.
      LocalDate recurrenceEndDate = new LocalDate(task.getRecurrenceEndDate(), DateTimeZone.forTimeZone(task.getDynTimeZone()));

      DatePickerDialog datePickerDialog = new DatePickerDialog();
      datePickerDialog.show(listener.getActivity(), recurrenceEndDate, date -> {
        if (task != null) {
          task.setRecurrenceEndDate(TimeUtils.dateToMillis(date, task.getDynTimeZone()));
          onRecurrenceChanged(task.getRecurrenceType(), task.getRecurrenceValue());
        }
      });
    });

    handler = new Handler(Looper.getMainLooper());

    // Posted so that it runs after initViews has returned rather than during it.
    handler.post(() -> ViewUtils.setParentsClipEnabled(RepeatPageRelativeLayout.this, true));

    updateClearMenuItem(true);
  }

  @Override
  protected int getContentView() {
    return R.layout.v2_view_task_propertypage_repeat;
  }

  @Override
  public void refresh() {

  }

  /**
   * Does nothing until a task is bound; after that it redraws the controls and updates the clear
   * menu item.
   */
  public void refreshControls() {
    if (task != null) {
      updateViews();
      updateClearMenuItem(false);
    }
  }

  /**
   * The flag stays raised for the whole method because setChecked fires onCheckedChanged, which
   * would otherwise write the value back and notify the listener.
   */
  private void updateViews() {
    isUpdating = true;

    taskRepeatExplain.setText(getContext().getString(R.string.v2_repeats) + " " + TimeUtils.describeRecurrence(getContext(), task));

    // A recurrence-from of 2 shows as the switch on; onCheckedChanged stores 2 for on and 1 for
    // off.
    taskRepeatAfterCompletionSwitch.setChecked(task.getRecurrenceFrom() == 2);

    // A recurrence type of 0 disables the switch and hides all end options.
    if (task.getRecurrenceType() == 0) {
      taskRepeatAfterCompletionSwitch.setTextColor(getResources().getColor(R.color.v2_editor_options_disabled_color));
      taskRepeatAfterCompletionSwitch.setEnabled(false);
      taskRepeatEndOptionsContainer.setVisibility(View.GONE);
    } else {
      taskRepeatAfterCompletionSwitch.setTextColor(getResources().getColor(R.color.v2_editor_shortcut_button));
      taskRepeatEndOptionsContainer.setVisibility(View.VISIBLE);
      taskRepeatAfterCompletionSwitch.setEnabled(true);
    }

    if (task.getRecurrenceEnds() == 0) {
      repeatEndTypeSpinner.setSelectionWithoutCallingListener(0);
    } else if (task.getRecurrenceEnds() == 1) {
      repeatEndDate.setText(task.getFormattedStringToDisplay(DateType.RECURRENCE_END_DATE, DateFormatType.LONG, 0));
      repeatEndTypeSpinner.setSelectionWithoutCallingListener(1);
    } else if (task.getRecurrenceEnds() == 2) {
      repeatEndTypeSpinner.setSelectionWithoutCallingListener(2);
      // Maps a count to its spinner position; counts 0 and 1 both land on position 0.
      repeatEndAfterSpinner.setSelectionWithoutCallingListener(task.getRecurrenceRepetitions() == 0 ? 0 : task.getRecurrenceRepetitions() - 1);
    }

    updateEndFieldVisibility();

    isUpdating = false;
  }

  /**
   * Shows at most one of the end-date field and the count spinner, matching the ends value; any
   * other ends value leaves visibility as it was.
   */
  private void updateEndFieldVisibility() {
    if (task.getRecurrenceEnds() == 0) {
      repeatEndAfterSpinner.setVisibility(View.GONE);
      repeatEndDate.setVisibility(View.GONE);
    } else if (task.getRecurrenceEnds() == 1) {
      repeatEndAfterSpinner.setVisibility(View.GONE);
      repeatEndDate.setVisibility(View.VISIBLE);
    } else if (task.getRecurrenceEnds() == 2) {
      repeatEndDate.setVisibility(View.GONE);
      repeatEndAfterSpinner.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    if (!isUpdating)
      if (task != null) {
        task.setRecurrenceFrom(isChecked ? 2 : 1);
        notifyListener();
      }
  }

  /**
   * Task fields are read when the delayed call runs, not when it is posted, so several changes
   * within 150 ms each post a call, and each call reports the latest state. The listener is
   * checked again because it may be cleared during the delay.
   */
  private void notifyListener() {
    if (!isUpdating)
      if (listener != null) {
        handler.postDelayed(() -> {
          if (listener != null)
            listener.onRepeatSettingsChanged(task.getRecurrenceFrom() == 2, task.getRecurrenceType(), task.getRecurrenceValue(), task.getRecurrenceEnds(), task.getRecurrenceRepetitions(), task.getRecurrenceRepetitionsOrig(), task.getRecurrenceEndDate());
        }, 150);
      }
  }

  /**
   * Switching tabs redraws the shared controls.
   */
  @Override
  public void onPageSelected(int position) {
    refreshControls();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  /**
   * Differs from onRepeatChanged only in passing setDirty as false.
   */
  @Override
  public void onRecurrenceChanged(int recurenceType, int recurenceValue) {
    if (task != null)
      applyRecurrence(recurenceType, recurenceValue, false);
  }

  @Override
  public void onRepeatChanged(int recurenceType, int recurenceValue) {
    if (task != null)
      applyRecurrence(recurenceType, recurenceValue, true);
  }

  /**
   * Expects a bound task. If a recurrence is set on a task with neither a due date nor a start
   * date, the task date is first set to the start of today through the DAO, and setDirty also
   * marks the task dirty. A type of 0 resets the from, ends, end date and both counts to their
   * defaults. The method then redraws the controls and notifies the listener.
   */
  public void applyRecurrence(int recurenceType, int recurenceValue, boolean setDirty) {
    if (recurenceType != 0 && TimeUtils.isUnset(task.getDueDate()) && TimeUtils.isUnset(task.getStartDate())) {
      A2DOApplication.getTodoDAO().updateTaskDate(task, TimeUtils.todayStartMillis(),
          false, true, true, true, AbstractEventTaskType.EventTaskUpdateScope.UPDATED_FROM_EDITOR, true);
      if (setDirty) task.setDirty();
    }
    task.setRecurrenceType(recurenceType);
    task.setRecurrenceValue(recurenceValue);

    // RESET OPTIONS WHEN NO RECURRENCE SET
    if (recurenceType == 0) {
      task.setRecurrenceFrom(1);
      task.setRecurrenceEnds(0);
      task.setRecurrenceEndDate(0);
      task.setRecurrenceRepetitions(0);
      task.setRecurrenceRepetitionsOrig(0);
    }

    refreshControls();

    notifyListener();
  }

  @Override
  public boolean bindTask(Task task) {
    this.task = task;

    // Scroll to correct tab
    if (task != null) {
      refreshControls();

      if (this.task.getRecurrenceType() == 0) {
        pager.setCurrentItem(0, false);
        applyTaskToTabs(this.task);
      } else
        if (this.task.getRecurrenceType() <= 127) {
          pager.setCurrentItem(1, false);
          applyTaskToTabs(this.task);
        }
        else if (this.task.getRecurrenceType() >= 260 && this.task.getRecurrenceType() <= 266) {
          pager.setCurrentItem(1, false);
        }
        else if (this.task.getRecurrenceType() >= 256 && this.task.getRecurrenceType() <= 259) {
          // Within types 256 to 259, five specific type and value pairs open the presets tab and
          // every other pair opens the custom tab; for example, type 257 with value 2 goes to
          // presets, but with value 3 goes to custom.
          if (this.task.getRecurrenceType() == 256 && this.task.getRecurrenceValue() == 0x1) {
            pager.setCurrentItem(0, false);
          } else if (this.task.getRecurrenceType() == 257 && this.task.getRecurrenceValue() == 0x1) {
            pager.setCurrentItem(0, false);
          } else if (this.task.getRecurrenceType() == 257 && this.task.getRecurrenceValue() == 0x2) {
            pager.setCurrentItem(0, false);
          } else if (this.task.getRecurrenceType() == 258 && this.task.getRecurrenceValue() == 0x1) {
            pager.setCurrentItem(0, false);
          } else if (this.task.getRecurrenceType() == 259 && this.task.getRecurrenceValue() == 0x1) {
            pager.setCurrentItem(0, false);
          } else
            pager.setCurrentItem(1, false);
        }

    }

    return true;
  }

  /**
   * Enables the item only when a recurrence is set and the task is editable. A disabled item gets
   * a faded icon (alpha 64 of 255) and no click handler.
   */
  private void updateClearMenuItem(boolean force2Hide) {
    if (listener != null) {
      MenuItem menuItem = listener.getClearMenuItem(force2Hide);
      if (menuItem != null) {
        boolean enabled = task.getRecurrenceType() != 0;

        // ONLY ALLOW CLEAR IF EDITABLE

        if (task == null || task.isEditable()) {
          enabled = enabled && true;
        } else {
          enabled = enabled && false;
        }

        menuItem.setEnabled(enabled);
        menuItem.getIcon().setAlpha(enabled ? 255 : 64);

        menuItem.setOnMenuItemClickListener(enabled ? this : null);
      }
    }
  }

  @Override
  public boolean bindTaskChanges(Task task, List<Integer> changedFields, AbstractEventTaskType.EventTaskUpdateScope scope) {
    // Replaces the task and updates the tabs, but does not redraw this page's own controls.
    this.task = task;

    applyTaskToTabs(this.task);

    return false;
  }

  /**
   * When the listener is removed, this page is first detached from the old listener's clear item;
   * a new listener's clear item gets this page as its click handler.
   */
  public void setRepeatPageListener(IRepeatPageListener listener) {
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

  public IRepeatPageListener getRepeatPageListener() {
    return listener;
  }

  @Override
  public boolean onMenuItemClick(MenuItem item) {
    // Asks for confirmation; confirming clears the recurrence through onRecurrenceChanged(0, 0),
    // which resets every repeat option. The click is consumed either way.
    new MaterialDialog.Builder(getContext())
        .content(R.string.v2_clear_recurrence)
        .positiveText(R.string.yes)
        .negativeText(R.string.no)
        .onAny((dialog, which) -> {
          if (which == DialogAction.POSITIVE) {
            onRecurrenceChanged(0, 0);
          } else if (which == DialogAction.NEGATIVE) {
          }
        })
        .show();
    return true;
  }

  /**
   * Serves two fixed pages: position 0 is the presets tab and position 1 is the custom tab.
   */
  class RepeatPageInternalPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
      // Each page object is its own view.
      return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return getContext().getString(R.string.v2_taskeditor_tab_preset);
        case 1:
          return getContext().getString(R.string.v2_taskeditor_tab_custom);
        default:
          return "Unknown Tab " + position;
      }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      // Removes the view but keeps the tab field, so a later instantiateItem re-adds the same
      // instance with its state intact.
      container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      switch (position) {
        case 0:
          // The task is passed in only when a tab is first created; later task updates reach it
          // through applyTaskToTabs.
          if (presetsTab == null) {
            presetsTab = new RepeatPageTabPresets(getContext());
            presetsTab.setPresetsTabListener(RepeatPageRelativeLayout.this);
            presetsTab.showTask(task);
          }
          container.addView(presetsTab);
          return presetsTab;

        case 1:
          if (customTab == null) {
            customTab = new RepeatPageTabCustom(getContext());
            customTab.setRepeatCustomTabListener(RepeatPageRelativeLayout.this);
            customTab.setTask(task);
          }
          container.addView(customTab);
          return customTab;

        default:
          throw new IllegalArgumentException("pager position is out of bounds [0..2]: " + position);
      }
    }
  }
}
