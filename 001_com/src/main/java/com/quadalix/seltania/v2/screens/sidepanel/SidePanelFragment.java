/*
 * Hosts the side panel's two pages, tags at index 0 and locations at index 1, in a
 * SidePanelViewPager under a toolbar and a spinner that flips between them. onCreateView inflates
 * and binds the views, then onViewCreated sets up the toolbar, spinner and pager in that order.
 * The chosen page index is stored in AppSettings and read back on setup. Most public methods
 * forward to the page instantiated now, choosing its type by instanceof checks, so visibility,
 * refreshes, saved state and task results reach only that page. Creating tags, tag groups and
 * locations is not done here but posted as events on RxBus.
 */
package com.quadalix.seltania.v2.screens.sidepanel;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ScrollingView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvoto.android.commontools.app.design.RTMaterialDesignHelper;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.IRestorableState;
import com.quadalix.seltania.svc.broadcastevents.uievents.locations.EventCreateNewLocation;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventCreateNewTag;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventCreateNewTagGroup;
import com.quadalix.seltania.v2.components.slidingpanels.MainSliderFrameLayout;
import com.quadalix.seltania.v2.screens.sidepanel.locations.LocationsPanelRelativeLayout;
import com.quadalix.seltania.v2.screens.sidepanel.tags.TagsPanelRelativeLayout;
import com.quadalix.seltania.v2.screens.tasks.adapters.ITaskResultConsumer;
import com.quadalix.seltania.v2.screens.tasks.adapters.ITaskResultProvider;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.RxBus;

import hugo.weaving.DebugLog;

public class SidePanelFragment extends DialogFragment implements IRestorableState, ITaskResultConsumer, MainSliderFrameLayout.ISliderPanelChildAdjustableScollableListProvider, SidePanelViewPager.ISidePanelPagerListener {
    @BindView(R.id.rootView)
    View rootView;
    @BindView(R.id.v2_sidepanel_toolbar)
    Toolbar topBar;
    @BindView(R.id.v2_sidepanel_spinner)
    Spinner spinner;
    @BindView(R.id.v2_sidepanel_view_pager)
    SidePanelViewPager viewPager;

    private Unbinder unbinder;
    private Handler uiHandler;
    private View mainRootView;
    /**
     * Starts true, so a first setPanelVisible(true) does nothing; only a change of value is passed
     * on to the page.
     */
    private boolean panelVisible = true;
    /**
     * Read only in onSliderExpandedChanged, where it decides whether collapsing the slider
     * triggers a refresh.
     */
    private boolean refreshPending = false;
    private boolean sliderExpanded;

    private Bundle restorableState;

    private void setupSpinner() {
        // The stored page index picks the item order: index 0 uses the normal array and any other
        // value the reverted one, so the list order follows the page being shown.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), AppSettings.getIntSettingOrDefault(getActivity(), R.string.v2_prefs_sidepanel_page_index, 0) == 0 ? R.array.v2_sidepanel_drop_down_array : R.array.v2_sidepanel_drop_down_array_reverted, R.layout.v2_view_sidepanel_spinner);
        adapter.setDropDownViewResource(R.layout.v2_view_sidepanel_spinner_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stands for the page already shown, so selecting it, including the
                // selection reported after a new adapter is set, changes nothing; any other
                // position flips between the two pages.
                if (position != 0) {
                    // Switch to the other page, remember it and rebuild the spinner for the new order
                    int newPos = viewPager.getCurrentPage().getIndex() == 0 ? 1 : 0;
                    viewPager.switchPanelListener.onPageSwitch(newPos, true);
                    topBar.getMenu().findItem(R.id.v2_action_new_tag_or_location).setTitle(newPos == 0 ? R.string.v2_add_tag_or_group : R.string.v2_add_location);
                    AppSettings.setIntSetting(getActivity(), R.string.v2_prefs_sidepanel_page_index, newPos);
                    // Rebuilding the adapter picks the array for the new index and puts the
                    // selection back at position 0, so the next choice of the other item flips the
                    // pages again.
                    setupSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupToolbar() {
        topBar.setTitle("");
        topBar.setNavigationIcon(R.drawable.v2_vector_sort);
        topBar.inflateMenu(R.menu.v2_phone_sidepanel_appbar);
        // Every menu click is reported as handled, whatever handleMenuItemClick returns.
        topBar.setOnMenuItemClickListener(item -> {
            int id = item.getItemId();
            handleMenuItemClick(id);
            return true;
        });
        // The navigation icon toggles manual sorting on the current page; updateToolbarForPanel
        // also swaps the icon between sort and done.
        topBar.setNavigationOnClickListener(view -> updateToolbarForPanel());

        MenuItem menuItem = topBar.getMenu().findItem(R.id.v2_action_new_tag_or_location);
        // Page 0 is the tags page and page 1 the locations page; the add action's title follows
        // whichever is shown, and is updated again whenever the page changes.
        menuItem.setTitle(viewPager.getCurrentPage().getIndex() == 0 ? R.string.v2_add_tag_or_group : R.string.v2_add_location);

        RTMaterialDesignHelper.colorToolbar(topBar, getResources().getColor(R.color.v2_appbar_tags_top), Color.WHITE);
    }

    private void setupViewPager() {
        viewPager.getSidePanelViewPagerAdapter().setListener(this);
        int pageIndex = AppSettings.getIntSettingOrDefault(getActivity(), R.string.v2_prefs_sidepanel_page_index, 0);
        // setupToolbar ran before this switch and read the pager's page at that time, so the add
        // action's title is set again here from the stored index.
        viewPager.switchPanelListener.onPageSwitch(pageIndex, false);
        topBar.getMenu().findItem(R.id.v2_action_new_tag_or_location).setTitle(pageIndex == 0 ? R.string.v2_add_tag_or_group : R.string.v2_add_location);
    }

    /**
     * Toggles manual sort on the instantiated page and restyles the toolbar from the result: while
     * sorting it shows the done icon, a title and a dark background and hides the spinner, so
     * pages can't be switched from it; otherwise it restores the blank title, sort icon and
     * visible spinner.
     */
    private void updateToolbarForPanel() {
        boolean sortingManually = false;
        // The tags title is the default; on the locations page it is replaced only while a
        // sync-blocking operation runs, otherwise locations show it as well.
        int titlePrefix = R.string.manual_sort_tags;
        if (viewPager.getCurrentInstantiatedPage() instanceof TagsPanelRelativeLayout)
            sortingManually = ((TagsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).toggleManualSort();
        else if (viewPager.getCurrentInstantiatedPage() instanceof LocationsPanelRelativeLayout) {
            sortingManually = ((LocationsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).toggleManualSort();

            if (A2DOApplication.getInstance().isSyncBlockingOperationRunning()) {
                titlePrefix = R.string.batch_edit_title;
            }
        }

        if (sortingManually) {
            topBar.setNavigationIcon(R.drawable.vector_navicon_done);
            topBar.setTitle(titlePrefix);
            topBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.v2_color_theme_bluegrey_primarydarkerstroke));

            spinner.setVisibility(View.GONE);
        } else {
            topBar.setTitle("");
            topBar.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.v2_appbar_primary_bg_nosep));
            topBar.setNavigationIcon(R.drawable.v2_vector_sort);
            spinner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * On the tags page a dialog offers choices: choice 0 posts EventCreateNewTag with a null
     * argument and any other choice EventCreateNewTagGroup; on the locations page
     * EventCreateNewLocation is posted at once. The creation itself is left to whoever subscribes
     * on RxBus.
     */
    private boolean handleMenuItemClick(int id) {
        switch (id) {
            case R.id.v2_action_new_tag_or_location:
                if (viewPager.getCurrentPage().getIndex() == 0) {
                    new MaterialDialog.Builder(getActivity())
                            .title(R.string.new_any)
                            .items(R.array.new_tag_options)
                            .itemsCallback((dialog, view, which, text) -> {
                                if (which == 0)
                                    RxBus.instance.post(new EventCreateNewTag(null));
                                else
                                    RxBus.instance.post(new EventCreateNewTagGroup());
                            })
                            .show();
                } else
                    RxBus.instance.post(new EventCreateNewLocation());
                return true;
            default:
                return false;
        }
    }

    @Override
    public FragmentActivity getPanelActivity() {
        return getActivity();
    }

    @DebugLog
    public void setPanelVisible(boolean panelVisible) {
        // Only a change is forwarded, and only to the page that is instantiated now; the other
        // page is not told.
        if (this.panelVisible != panelVisible) {
            this.panelVisible = panelVisible;

            if (viewPager.getCurrentInstantiatedPage() instanceof TagsPanelRelativeLayout)
                ((TagsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).setPanelIsVisible(panelVisible);
            else if (viewPager.getCurrentInstantiatedPage() instanceof LocationsPanelRelativeLayout)
                ((LocationsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).setPanelIsVisible(panelVisible);
        }
    }

    public boolean canNavigateBack() {
        // Back is wanted when the tags page (index 0) has a busy adapter or the locations page
        // (index 1) has pending updates; the casts rely on each index holding that page type.
        return viewPager.getCurrentPage().getIndex() == 0 && ((TagsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).isAdapterBusy()
                || viewPager.getCurrentPage().getIndex() == 1 && ((LocationsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).hasPendingUpdates();
    }

    public void onSliderExpandedChanged(boolean sliderExpanded) {
        // Acts only on a change. When the slider collapses with a refresh pending, refreshPanel is
        // posted to the main looper to run after the current callback, and any exception it throws
        // is printed rather than left to reach the main thread.
        if (this.sliderExpanded != sliderExpanded) {
            this.sliderExpanded = sliderExpanded;

            if (!sliderExpanded && refreshPending)
                uiHandler.post(() -> {
                    try {
                        refreshPanel();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
        }
    }

    @Override
    public ScrollingView getChildScrollViewToAdjust() {
        // Both branches make the same call: whichever page is current must implement the provider
        // interface, and its scroll view is returned.
        if (viewPager.getCurrentPage().getIndex() == 0)
            return ((MainSliderFrameLayout.ISliderPanelChildAdjustableScollableListProvider) viewPager.getCurrentInstantiatedPage()).getChildScrollViewToAdjust();
        else
            return ((MainSliderFrameLayout.ISliderPanelChildAdjustableScollableListProvider) viewPager.getCurrentInstantiatedPage()).getChildScrollViewToAdjust();
    }

    @Override
    public Bundle getRestorableState(boolean onlyMandatory) {
        if (viewPager != null && viewPager.getCurrentPage() != null) {
            if (viewPager.getCurrentPage().getIndex() == 0 && viewPager.getCurrentInstantiatedPage() != null && viewPager.getCurrentInstantiatedPage() instanceof TagsPanelRelativeLayout)
                return ((TagsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).getRestorableState(onlyMandatory);
            else if (viewPager.getCurrentPage().getIndex() == 1 && viewPager.getCurrentInstantiatedPage() != null && viewPager.getCurrentInstantiatedPage() instanceof LocationsPanelRelativeLayout)
                return ((LocationsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).getRestorableState(onlyMandatory);
        }
        return null;
    }

    /**
     * When canNavigateBack holds, the back press is consumed by toggling manual sort, the same
     * path the navigation icon takes; false leaves back handling to the caller.
     */
    public boolean handleBackPressed() {
        if (canNavigateBack()) {
            updateToolbarForPanel();
            return true;
        } else
            return false;
    }

    @DebugLog
    public void refreshPanel() {
        // Index 0 with a tags page reloads the tag list; otherwise any locations page reloads its
        // list, and any other page is left alone.
        if (viewPager.getCurrentPage().getIndex() == 0 && viewPager.getCurrentInstantiatedPage() instanceof TagsPanelRelativeLayout)
            ((TagsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).refreshTagsList();
        else if (viewPager.getCurrentInstantiatedPage() instanceof LocationsPanelRelativeLayout)
            ((LocationsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).refreshList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Used by onSliderExpandedChanged to post refreshes onto the main thread.
        uiHandler = new Handler(Looper.getMainLooper());

        mainRootView = inflater.inflate(R.layout.v2_view_sidepanel_fragment, container, false);
        // Fills the @BindView fields through SidePanelFragment_ViewBinding; they stay null until
        // this runs, which is why toolbar, spinner and pager setup waits for onViewCreated.
        unbinder = ButterKnife.bind(this, mainRootView);
        return mainRootView;
    }

    @DebugLog
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // State is captured before unbind because unbind sets viewPager to null, after which
        // getRestorableState would only return null.
        restorableState = getRestorableState(true);
        try {
            // A failing unbind, such as a second call that finds the bindings already cleared, is
            // ignored.
            unbinder.unbind();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupToolbar goes first because it inflates the menu whose add item setupViewPager and
        // the spinner listener later retitle.
        setupToolbar();
        setupSpinner();
        setupViewPager();
    }

    @Override
    public void restoreRestorableState(Bundle restorableState) {
        // Same dispatch as refreshPanel: index 0 with a tags page gets the bundle, otherwise a
        // locations page does.
        if (viewPager.getCurrentPage().getIndex() == 0 && viewPager.getCurrentInstantiatedPage() instanceof TagsPanelRelativeLayout)
            ((TagsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).restoreRestorableState(restorableState);
        else if (viewPager.getCurrentInstantiatedPage() instanceof LocationsPanelRelativeLayout)
            ((LocationsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).restoreRestorableState(restorableState);
    }

    @Override
    public void setTaskResultProvider(ITaskResultProvider resultProvider) {
        // The inner if/else is the whole body of this if, so nothing is forwarded while the pager
        // or its page is missing; the else pairs with the inner if.
        if (viewPager != null && viewPager.getCurrentInstantiatedPage() != null)
            if (viewPager.getCurrentPage().getIndex() == 0 && viewPager.getCurrentInstantiatedPage() instanceof TagsPanelRelativeLayout)
                ((TagsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).setTaskResultProvider(resultProvider);
            else if (viewPager.getCurrentInstantiatedPage() instanceof LocationsPanelRelativeLayout)
                ((LocationsPanelRelativeLayout) viewPager.getCurrentInstantiatedPage()).setTaskResultProvider(resultProvider);
    }
}
