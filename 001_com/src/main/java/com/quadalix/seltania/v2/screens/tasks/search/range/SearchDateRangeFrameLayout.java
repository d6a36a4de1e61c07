/*
 * Hosts a two-page, non-swipeable pager for choosing a search date filter, with page 0 for an
 * absolute date range and page 1 for a dynamic period-and-unit range, plus a switch for including
 * scheduled tasks. It works on its own SearchMetaData object. The tabs call back through
 * onDateRangeChanged or onDynamicRangeChanged, which write dateFrom and dateTo, hand that same
 * object to both tabs and rerun refreshFromMetadata. The first refresh that finds metadata,
 * usually from onAttachedToWindow, picks the starting page once. Later refreshes only sync the
 * switch and the tabs' selections, and getSearchMetadata returns the edited object.
 */
package com.quadalix.seltania.v2.screens.tasks.search.range;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.SearchMetaData;
import com.quadalix.seltania.v2.components.pagers.NonSwipeableViewPager;

public class SearchDateRangeFrameLayout extends FrameLayout implements ViewPager.OnPageChangeListener, SearchDynamicRangeTab.DynamicTabListener, SearchDateRangeTab.RangeTabListener {
    NonSwipeableViewPager viewPager;

    private TabLayout tabLayout;

    private ViewGroup bottomBar;
    private SearchDateRangeInternalPagerAdapter pagerAdapter;
    private SearchDateRangeListener listener;
    private LinearLayout topOptionsContainer;

    SearchDateRangeTab dateRangeTab;
    SearchDynamicRangeTab dynamicRangeTab;
    /**
     * Set after the first refresh with metadata, so the starting page is chosen only once and
     * later updates never move the pager.
     */
    private boolean populated;

    private SearchMetaData searchMetaData;
    Switch excludeScheduledSwitch;

    public SearchDateRangeFrameLayout(Context context) {
        super(context);
        initViews();
    }

    public SearchDateRangeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchDateRangeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public SearchDateRangeFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_search_daterange, this, true);

        topOptionsContainer = (LinearLayout) findViewById(R.id.topOptionsContainer);
        tabLayout = (TabLayout)findViewById(R.id.topTabSelector);
        bottomBar = (ViewGroup)findViewById(R.id.bottomBar);
        // A checked switch means scheduled tasks are included, so both the listener and
        // refreshFromMetadata invert it against excludeScheduledTasks.
        excludeScheduledSwitch = (Switch) findViewById(R.id.switchIncludeScheduled);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new SearchDateRangeInternalPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabTextColors(getContext().getResources().getColor(R.color.v2_editorbar_page_tab_title_normal),
                getContext().getResources().getColor(R.color.v2_editorbar_page_tab_title_selected));

        tabLayout.setSelectedTabIndicatorColor(getContext().getResources().getColor(R.color.v2_editorbar_page_tab_title_selected));

        excludeScheduledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (searchMetaData != null)
                    searchMetaData.setExcludeScheduledTasks(!isChecked);
            }
        });

        // No metadata can be set yet during construction, so this call does nothing here.
        // onAttachedToWindow repeats it once setSearchMetaData has run.
        refreshFromMetadata();
    }

    private void refreshFromMetadata() {
        if (searchMetaData != null) {
            excludeScheduledSwitch.setChecked(!searchMetaData.isExcludeScheduledTasks());
            if (!populated) {
                // Picks the page from the stored values. 0/0 and -1/-1 open the date range page,
                // as do values above 99 at both ends. Anything else, such as dateFrom 5 and dateTo
                // 2 written by the dynamic tab, opens the dynamic page.
                if ((searchMetaData.getDateFrom() == 0) && (searchMetaData.getDateTo() == 0))
                    viewPager.setCurrentItem(0, false);
                else if ((searchMetaData.getDateFrom() == -1) && (searchMetaData.getDateTo() == -1))
                    viewPager.setCurrentItem(0, false);
                else if (searchMetaData.getDateFrom() > 99 && searchMetaData.getDateTo() > 99)
                    viewPager.setCurrentItem(0, false);
                else
                    viewPager.setCurrentItem(1, false);
            }
            // The tabs exist only after the pager has instantiated them, hence the null checks.
            if (dateRangeTab != null)
                dateRangeTab.updateViews();
            if (dynamicRangeTab != null)
                dynamicRangeTab.restoreSelection();

            populated = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    /**
     * Page changes alone leave the metadata untouched; only the tab callbacks write it.
     */
    @Override
    public void onPageSelected(int position) { }

    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onDynamicRangeChanged(long period, long unit) {
        // The dynamic range reuses dateFrom for the period and dateTo for the unit. Both tabs must
        // already be instantiated, since they are used here without null checks.
        searchMetaData.setDateFrom(period);
        searchMetaData.setDateTo(unit);

        dateRangeTab.setSearchMetaData(searchMetaData);
        dynamicRangeTab.setMetaData(searchMetaData);

        refreshFromMetadata();
    }

    /**
     * Clears both dates to 0, which a first refresh maps to the date range page, and turns
     * scheduled tasks back on, so the switch ends up checked. It needs metadata and both tabs to
     * be present.
     */
    public void resetDateRange() {
        searchMetaData.setDateFrom(0);
        searchMetaData.setDateTo(0);
        searchMetaData.setExcludeScheduledTasks(false);

        dateRangeTab.updateViews();
        dynamicRangeTab.restoreSelection();

        refreshFromMetadata();
    }

    public SearchMetaData getSearchMetadata() {
        return searchMetaData;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshFromMetadata();
    }

    /**
     * Serves the two tab views, creating each one lazily and keeping it in a field. A page the
     * pager destroys is later re-added as the same instance.
     */
    private class SearchDateRangeInternalPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getContext().getString(R.string.v2_date_range);
                case 1:
                    return getContext().getString(R.string.v2_dynamic_range);
                default:
                    // Not reached through the pager, since getCount always returns 2.
                    return "Unknown Tab " + position;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case 0:
                    if (dateRangeTab == null) {
                        dateRangeTab = new SearchDateRangeTab(getContext());
                        dateRangeTab.setRangeTabListener(SearchDateRangeFrameLayout.this);
                        dateRangeTab.setSearchMetaData(searchMetaData);
                    }
                    // Add the view to the container
                    container.addView(dateRangeTab);
                    return dateRangeTab;
                case 1:
                    if (dynamicRangeTab == null) {
                        dynamicRangeTab = new SearchDynamicRangeTab(getContext());
                        dynamicRangeTab.setDynamicTabListener(SearchDateRangeFrameLayout.this);
                        dynamicRangeTab.setMetaData(searchMetaData);
                    }
                    container.addView(dynamicRangeTab);
                    return dynamicRangeTab;
                default:
                    throw new IllegalArgumentException("pager position is out of bounds [0..2]: " + position);
            }
        }
    }

    public void setSearchDateRangeListener(SearchDateRangeListener actions) {
        this.listener = actions;
    }

    /**
     * Works on a new SearchMetaData filled by copyValuesFrom, so edits land on this object and not
     * on the caller's.
     */
    public void setSearchMetaData(SearchMetaData metadata) {
        this.searchMetaData = new SearchMetaData();
        searchMetaData.copyValuesFrom(metadata);
    }

    @Override
    public void onDateRangeChanged(long fromDate, long toDate) {
        // Same flow as onDynamicRangeChanged, but with the from and to values chosen on the date
        // range tab.
        searchMetaData.setDateFrom(fromDate);
        searchMetaData.setDateTo(toDate);

        dateRangeTab.setSearchMetaData(searchMetaData);
        dynamicRangeTab.setMetaData(searchMetaData);

        refreshFromMetadata();
    }


    @Override
    public AppCompatActivity getActivity() {
        // Supplies the activity the date range tab asks for through its listener. Returns null
        // until setSearchDateRangeListener is called.
        if (listener != null)
            return listener.getActivity();

        return null;
    }

    public interface SearchDateRangeListener {
        AppCompatActivity getActivity();
    }
}
