/*
 * Edits one task alert through a two-page pager with a presets page and a custom page, plus a tab
 * strip, a sound switch and a summary line describing when the alert fires. Both pages share the
 * same Alarm object, and this layout is their callback: a change on either page refreshes the
 * other and the summary. Date and time pick requests from the custom page are relayed to this
 * layout's own Callback, and the picked values come back through setCustomDate and setCustomTime.
 * setAlert pushes the alarm and the new, locked and restricted flags into any page already built,
 * and the adapter reads the same fields for pages it builds later. After the first layout pass in
 * which both pages exist, the views are refreshed once and the starting page is chosen.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.v2.components.pagers.NonSwipeableViewPager;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class AlertEditorFrameLayout extends RelativeLayout implements TabLayout.OnTabSelectedListener, AlertEditorTabCustom.Callback, AlertEditorTabPresets.Callback, ViewPager.OnPageChangeListener {
  public enum Tab {
    Presets,
    Custom,
  }

  public interface Callback extends AlertEditorTabCustom.Callback {
  }

  /**
   * Starts as a blank Alarm so the views have something to show before setAlert runs. setAlert may
   * replace it with null, and refreshViews then does nothing.
   */
  Alarm alert = new Alarm();
  private boolean isNewAlert = false;
  private boolean isLocked = false;
  private boolean isRestricted = false;
  /**
   * One-shot guard so the start-page choice in the global layout listener runs only once.
   */
  boolean layoutDone;
  private AlertPageInternalPagerAdapter pagerAdapter;
  private AlertEditorTabPresets presetsTab;
  private AlertEditorTabCustom customTab;

  Callback callback;

  @BindView(R.id.taskAlertExplain)
  TextView taskAlertExplain;

  @BindView(R.id.viewPager)
  NonSwipeableViewPager pager;

  @BindView(R.id.alertModesTabSelector)
  TabLayout tabs;

  @BindView(R.id.alertPlaySoundSwitch)
  Switch soundSwitch;

  public AlertEditorFrameLayout(Context context) {
    this(context, null);
  }

  public Alarm getAlert() {
    return alert;
  }

  public Callback getCallback() {
    return callback;
  }

  @Override
  public void onAlertUpdated() {
    // The custom page changed the alarm, so the preset list re-checks which preset, if any, now
    // matches it.
    if (presetsTab != null)
      presetsTab.updateSelection();

    updateAlertText();
  }

  @Override
  public void onDatePicked(LocalDate date) {
    if (callback != null)
      callback.onDatePicked(date);
  }

  @Override
  public void onTimePicked(LocalTime time, boolean isAbsTime) {
    if (callback != null)
      callback.onTimePicked(time, isAbsTime);
  }

  @Override
  public void onPresetChanged() {
    // Passing true re-evaluates the custom page's relative/fixed switch, since a preset can move
    // the alarm across the threshold that decides the mode.
    if (customTab != null)
      customTab.updateFields(true);

    updateAlertText();
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
    // Re-syncs the switch, the summary and both pages whenever the user lands on a page, so
    // neither page shows values that are out of date.
    refreshViews();
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPresetSelected(int preset) {
  }

  @Override
  public void onTabSelected(TabLayout.Tab tab) {
    // Relies on each tab's tag holding a Tab value.
    switchTab((Tab) tab.getTag());
  }

  @Override
  public void onTabUnselected(TabLayout.Tab tab) {
  }

  @Override
  public void onTabReselected(TabLayout.Tab tab) {

  }

  public void setCallback(Callback callback) {
    this.callback = callback;
  }

  public void setTabsEnabled(boolean enabled) {
    // A TabLayout keeps its tab views inside a single strip at child 0. Turning off clickability
    // on each tab view blocks tab taps without hiding the tabs.
    ViewGroup tabStrip = (ViewGroup) tabs.getChildAt(0);
    if(tabStrip != null) {
      tabStrip.setEnabled(enabled);
      for(int i = 0; i < tabStrip.getChildCount(); i++) {
        tabStrip.getChildAt(i).setClickable(enabled);
      }
    }
  }

  /**
   * Builds each page at most once and caches it in presetsTab or customTab. destroyItem only
   * detaches the view, so a page that is instantiated again is the same instance with its state
   * intact.
   */
  class AlertPageInternalPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return getContext().getString(R.string.v2_taskeditor_tab_preset);
        case 1:
          return getContext().getString(R.string.v2_taskeditor_tab_custom);
      }

      // Unreachable while getCount returns 2. It only guards positions past 1.
      return "Unknown Tab " + position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      switch (position) {
        case 0: {
          if (presetsTab == null) {
            presetsTab = new AlertEditorTabPresets(getContext());
            presetsTab.setCallback(AlertEditorFrameLayout.this);
            presetsTab.setAlarm(alert);
          }
          container.addView(presetsTab);
          return presetsTab;
        }

        case 1: {
          if (customTab == null) {
            customTab = new AlertEditorTabCustom(getContext());
            customTab.setCallback(AlertEditorFrameLayout.this);
            customTab.setAlarm(alert, isLocked, isRestricted);
          }
          container.addView(customTab);
          return customTab;
        }

        default:
          // Any position other than 0 or 1 fails fast rather than returning no page.
          throw new IllegalArgumentException("pager position is out of bounds [0..2]: " + position);
      }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }
  }

  public AlertEditorFrameLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AlertEditorFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public AlertEditorFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initViews();
  }

  private void initViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_propertypage_alerts_editor, this, true);

    ButterKnife.bind(this);

    pagerAdapter = new AlertPageInternalPagerAdapter();
    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(this);
    // A limit of 2 keeps both pages built and attached. The global layout listener below waits
    // until both page fields are non-null.
    pager.setOffscreenPageLimit(2);
    tabs.setupWithViewPager(pager);

    tabs.setTabTextColors(getContext().getResources().getColor(R.color.v2_editorbar_page_tab_title_normal), getContext().getResources().getColor(R.color.v2_editorbar_page_tab_title_selected));
    tabs.setSelectedTabIndicatorColor(getContext().getResources().getColor(R.color.v2_editorbar_page_tab_title_selected));

    // Alarm type 0 plays a sound, 1 is silent
    soundSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
      if (alert != null) {
        alert.setAlarmType(isChecked ? 0 : 1);
      }
    });


    // Fires after layout passes until both pages exist, then detaches itself so the refresh and
    // the page choice run once per layout instance.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if ((presetsTab == null) || (customTab == null))
          return;

        if (layoutDone)
          return;

        layoutDone = true;

        getViewTreeObserver().removeOnGlobalLayoutListener(this);

        refreshViews();

        // Posted so the page change runs after the current layout pass rather than inside it. The
        // rule is the same one setAlert uses, except that presetsTab is known to exist here.
        pager.post(() -> {
          if (((isNewAlert) || (presetsTab.hasMatchingPreset())) && (!isLocked) && (!isRestricted)) {
            pager.setCurrentItem(0, false);
          } else {
            pager.setCurrentItem(1, false);
          }
        });
      }
    });


  }

  private void updateAlertText() {
    // In the pattern, '' prints a literal apostrophe before the two-digit year and 'at' is literal
    // text. The clock part switches between a 24-hour and a 12-hour am/pm format.
    String alertTxt = TimeUtils.formatDate(alert.getTimeZone(), alert.getAlarmDateWithDueDateAndDueTime(alert.getDateToUseFromTask(), alert.getTimeToUseFromTask()), "EEE, dd MMM ''yy 'at' " + (A2DOApplication.is24HourFormat() ? "HH:mm" : "h:mm a"));

    // Shows the formatted time if a next alarm time is stored, or if the task has a date and the
    // alert is relative to the due time. In every other case it shows the "never" string.
    String strAlert = (
      (alert.getNextAlarmTime() != 0)
        ||
        (
          !TimeUtils.isUnset(alert.getDateToUseFromTask()) &&
            alert.isRelativeToDueTime()
        )
    ) ? alertTxt
      : getResources().getString(R.string.never);

    taskAlertExplain.setText(getResources().getString(R.string.v2_alert, strAlert));
  }

  /**
   * Pulls every visible control back in line with the current alarm. Nothing happens while the
   * alarm is null.
   */
  private void refreshViews() {
    if (alert != null) {
      soundSwitch.setChecked((alert.getAlarmType() == 0));
      updateAlertText();

      if (presetsTab != null) presetsTab.updateSelection();
      if (customTab != null) customTab.updateFields(true);
    }
  }

  public void setCustomDate(LocalDate newDate) {
    // Expects the adapter to have built the custom page already, because customTab is used without
    // a null check.
    customTab.pickDate(newDate);
  }

  public void setCustomTime(LocalTime newTime, boolean isAbsTime) {
    customTab.pickTime(newTime, isAbsTime);
  }

  /**
   * Each cross-fade hides the outgoing page with GONE, so it takes no layout space after the
   * animation.
   */
  private void switchTab(Tab newTab) {
    switch (newTab) {
      case Presets:
        ViewUtils.animateCrossFade(customTab, presetsTab, View.GONE);
        break;
      case Custom:
        ViewUtils.animateCrossFade(presetsTab, customTab, View.GONE);
        break;
    }
  }

  /**
   * The alarm may be null. The flags are stored before any page is touched, so pages the adapter
   * builds later get the same values.
   */
  public void setAlert(@Nullable Alarm alert, boolean isNewAlert, boolean isLocked, boolean isRestricted) {
    this.alert = alert;
    this.isNewAlert = isNewAlert;
    this.isLocked = isLocked;
    this.isRestricted = isRestricted;

    if (presetsTab != null) {
      presetsTab.setAlarm(alert);
    }

    if (customTab != null) {
      customTab.setAlarm(alert, isLocked, isRestricted);
    }

    // A null presetsTab counts as "open presets". Locked or restricted always forces page 1, even
    // for a new alert. For example, isNewAlert false with a matching preset opens page 0, but the
    // same alarm with isLocked true opens page 1.
    if (
      ((isNewAlert) || (presetsTab == null) || (presetsTab.hasMatchingPreset())) &&
        (!isLocked) &&
        (!isRestricted)
    ) {
      pager.setCurrentItem(0, false);
    } else {
      pager.setCurrentItem(1, false);
    }

    if (isLocked) {
      // Locking stops page changes both by tab tap and by swipe.
      setTabsEnabled(false);
      pager.setSwipingEnabled(false);
    }
  }
}
