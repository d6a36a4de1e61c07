/*
 * Robolectric tests for filtering from the main screen's side panel and for the lists panel.
 * start() seeds five tasks into the Home list, three of them tagged, stores the tags and shows
 * Home. Tests slide the panel in and find rows by forcing layout on recycler views. Because the
 * panels debounce their bus events, the tests poll with waitFor rather than a single settle. One
 * test drives TagsRecyclerAdapter directly to check tag counts and the in-use filter. The waits
 * and list choice come from TasksListJobsTest, and layout and row lookup from ListEditorsJobsTest.
 */
package com.quadalix.seltania.v2.screens.sidepanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quadalix.seltania.v2.screens.lists.editors.lists.ListEditorsJobsTest.layOut;
import static com.quadalix.seltania.v2.screens.lists.editors.lists.ListEditorsJobsTest.rowShowing;
import static com.quadalix.seltania.v2.screens.tasks.TasksListJobsTest.choose;
import static com.quadalix.seltania.v2.screens.tasks.TasksListJobsTest.settle;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.StartedActivities;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.components.slidingpanels.MainSliderFrameLayout;
import com.quadalix.seltania.v2.components.slidingpanels.util.SliderState;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.screens.privacy.editors.PrivacyListsManagerActivity;
import com.quadalix.seltania.v2.screens.privacy.editors.PrivacyListsManagerFragment;
import com.quadalix.seltania.v2.screens.sidepanel.locations.LocationsPanelRelativeLayout;
import com.quadalix.seltania.v2.screens.sidepanel.locations.viewholders.LocationViewHolder;
import com.quadalix.seltania.v2.screens.sidepanel.tags.TagsPanelRelativeLayout;
import com.quadalix.seltania.v2.screens.sidepanel.tags.adapters.TagsRecyclerAdapter;
import com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders.TagGroupViewHolder;
import com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders.TagViewHolder;
import com.quadalix.seltania.v2.screens.tasks.TasksListFragment;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;

import in.workarounds.bundler.Bundler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Filters as a user does it on the main screen: the program starts (Application from the manifest,
 * then MainAppActivity), the side panel is slid in, and a tap on a tag or a location there narrows
 * the tasks to the ones that use it. The lists panel (the start panel) renames a group from its
 * title's long tap and leaves out the lists checked on the hidden-lists screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SidePanelJobsTest {
    @Rule
    public final StartedActivities activities = new StartedActivities();

    private MainAppActivity activity;
    private TodoDAO dao;
    /**
     * The Home list, which holds the seeded tasks and is the list shown.
     */
    private TaskList home;

    @Before
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = activities.buildActivity(MainAppActivity.class, launcher).setup().get();
        settle();
        dao = A2DOApplication.getTodoDAO();

        // the user's tasks in the Home list, two of them tagged "office", one "email"
        home = dao.getTaskListByTitle(activity.getString(R.string.home), false);
        // Five tasks: two tagged office, one tagged email and two untagged. The location test
        // counts on exactly five being shown.
        addTask("Order printer ink", "office");
        addTask("Order stationery", "office");
        addTask("Send the weekly report", "email");
        addTask("Call the plumber", null);
        addTask("Water the plants", null);
        // The tasks hold only serialized tag text; this call adds office and email to the stored
        // tags so the tags panel can list them.
        dao.addMissingTags(TagsUtil.resolveTags("tags: office, email", null, ","), true, true);
        // Shows Home, so every test starts from these five tasks.
        choose(activity, home);
    }

    // region helpers

    private void addTask(String title, String tag) {
        Task task = new Task(true);
        task.setTitle(title);
        task.setTaskList(home);
        if (tag != null)
            task.setTags(TagsUtil.serializeTags(TagsUtil.resolveTags("tags: " + tag, null, ",")));
        // Saved through the entity manager directly.
        task.save(dao.getEntityManager());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    /** The panels debounce their bus events (up to 1.5 s): waits until the condition holds. */
    private static void waitFor(String what, Callable<Boolean> condition) {
        // Up to 100 rounds of idle, check and a 50 ms sleep, about 5 s of wall time, well past the
        // 1.5 s debounce. idle() runs only tasks already due, so the real sleeps give the delayed
        // work time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // An exception from the condition counts as not yet, for example while a page is
                // not yet instantiated.
                if (condition.call())
                    return;
            } catch (Exception ignored) {
            }
            sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private TasksListFragment tasks() {
        return activity.getActiveTaskFragment();
    }

    private static SidePanelFragment sidePanel(MainAppActivity activity) {
        return (SidePanelFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sliderPanelEnd);
    }

    /** The user slides the side panel in (the end panel of the main slider). */
    public static void openSidePanel(MainAppActivity activity) {
        ((MainSliderFrameLayout) activity.findViewById(R.id.v2_main_slider)).setSliderState(SliderState.PHONE_SHOWING_END, true);
        settle();
    }

    private static TagsPanelRelativeLayout tagsPage(MainAppActivity activity) {
        // The view pager's current page is cast to the tags page, so this only works while the
        // tags page is showing.
        return (TagsPanelRelativeLayout) sidePanel(activity).viewPager.getCurrentInstantiatedPage();
    }

    public static TagViewHolder tagRow(MainAppActivity activity, String title) {
        RecyclerView rows = tagsPage(activity).findViewById(R.id.tagsRecyclerView);
        // Waits first for any row at all, such as the group header.
        waitFor("the tags group in the tags panel", () -> {
            layOut(rows);
            return rows.getChildCount() > 0;
        });
        if (findTagRow(activity, title) == null) {
            // the group starts collapsed: the user taps its header to open it
            View header = null;
            // If several group headers are laid out, the last one in child order is kept.
            for (int i = 0; i < rows.getChildCount(); i++)
                if (rows.getChildViewHolder(rows.getChildAt(i)) instanceof TagGroupViewHolder)
                    header = rows.getChildAt(i);
            assertNotNull("a tags group is shown", header);
            // Taps at a third of the header's width and half its height, a point inside the
            // header, with real touch events.
            tap(rows, header.getLeft() + header.getWidth() / 3f, header.getTop() + header.getHeight() / 2f);
        }
        waitFor("the tag " + title + " in the tags panel", () -> findTagRow(activity, title) != null);
        return findTagRow(activity, title);
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, a tap rather than a long press. Both events
        // are recycled after dispatch because obtain() takes them from a pool.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    private static TagViewHolder findTagRow(MainAppActivity activity, String title) {
        RecyclerView rows = tagsPage(activity).findViewById(R.id.tagsRecyclerView);
        layOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rows.getChildViewHolder(rows.getChildAt(i));
            // Rows without a tag are skipped, and titles match without regard to case.
            if (holder instanceof TagViewHolder && ((TagViewHolder) holder).tag != null
                    && title.equalsIgnoreCase(((TagViewHolder) holder).tag.getTitle()))
                return (TagViewHolder) holder;
        }
        return null;
    }

    private LocationViewHolder findLocationRow(String title) {
        // The locations page is read as a plain View, the current page of the same pager.
        RecyclerView rows = ((View) sidePanel(activity).viewPager.getCurrentInstantiatedPage()).findViewById(R.id.locationsRecyclerView);
        layOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = rows.getChildViewHolder(rows.getChildAt(i));
            if (holder instanceof LocationViewHolder) {
                android.widget.TextView titleView = holder.itemView.findViewById(R.id.locationTitle);
                // Location titles must match exactly, case included.
                if (title.contentEquals(titleView.getText()))
                    return (LocationViewHolder) holder;
            }
        }
        return null;
    }

    private List<String> resultTitles() {
        List<String> titles = new ArrayList<>();
        for (Task task : tasks().getTaskResults())
            titles.add(task.getTitle());
        // Sorted so that comparisons do not depend on the shown order.
        Collections.sort(titles);
        return titles;
    }

    /** The tasks shown that carry the tag. */
    private List<Task> tasksTagged(String title) {
        List<Task> tagged = new ArrayList<>();
        for (Task task : tasks().getTaskResults())
            if (task.getTagsLower() != null && task.getTagsLower().contains(title.toLowerCase()))
                tagged.add(task);
        return tagged;
    }

    /** The lists panel (the main slider's start panel) shows a row whose view with the given id shows the text. */
    private boolean listsPanelShows(int textViewId, String text) {
        RecyclerView rows = activity.findViewById(R.id.sliderPanelStart).findViewById(R.id.listRecyclerView);
        layOut(rows);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView label = rows.getChildAt(i).findViewById(textViewId);
            // Only visible labels count, so a hidden title view is not taken as shown.
            if (label != null && label.getVisibility() == View.VISIBLE && text.contentEquals(label.getText()))
                return true;
        }
        return false;
    }

    // endregion

    @Test
    public void aGroupRenamedFromTheListsPanelKeepsItsIdAndShowsTheNewTitle() {
        // The default group's title and the group count before the rename.
        String oldTitle = dao.getTaskListGroupById(SystemListUtils.listsGroupId).getTitle();
        int groups = dao.getTaskListGroups(true, false).size();
        RecyclerView rows = activity.findViewById(R.id.sliderPanelStart).findViewById(R.id.listRecyclerView);
        View title = rowShowing(rows, R.id.groupTitle, oldTitle).findViewById(R.id.groupTitle);
        ContextMenuBuilder menu = new ContextMenuBuilder(title.getContext());
        // The title view fills the menu as a long tap would.
        title.createContextMenu(menu); // the long tap on the group's title
        ((MenuItemImpl) menu.getItem(0)).invoke(); // "Rename"
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(dialog).getView();
        // The rename dialog starts with the current title.
        assertEquals(oldTitle, name.getText().toString());
        name.setText("HOUSEHOLD");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        // The same id holds the new title, and the count is unchanged: the group was renamed, not
        // replaced.
        assertEquals("HOUSEHOLD", dao.getTaskListGroupById(SystemListUtils.listsGroupId).getTitle());
        assertEquals(groups, dao.getTaskListGroups(true, false).size());
        // The panel shows the change only after its debounced reload.
        waitFor("the new title in the lists panel", () -> listsPanelShows(R.id.groupTitle, "HOUSEHOLD"));
        assertFalse(listsPanelShows(R.id.groupTitle, oldTitle));
    }

    @Test
    public void aListCheckedOnTheHiddenListsScreenIsGoneFromTheListsPanel() {
        // Work is shown before it is hidden.
        assertTrue(listsPanelShows(R.id.listTitle, "Work"));
        ActivityController<PrivacyListsManagerActivity> hiddenLists = activities.buildActivity(PrivacyListsManagerActivity.class,
                Bundler.privacyListsManagerActivity(PrivacyListsManagerFragment.MODE_HIDDEN_LISTS).intent(activity)).setup();
        settle();
        RecyclerView rows = (RecyclerView) hiddenLists.get().findViewById(R.id.listsResultsRecyclerView);
        // Checking a list's box marks it hidden.
        rowShowing(rows, R.id.listTitle, "Work").findViewById(R.id.listCheckbox).performClick();
        hiddenLists.pause(); // the user leaves the screen
        settle();

        // The hidden state is stored once the screen is left.
        assertTrue(dao.getTaskListByTitle("Work", false).isHidden());
        waitFor("Work gone from the lists panel", () -> !listsPanelShows(R.id.listTitle, "Work"));
        // Only the checked list goes; Home stays.
        assertTrue(listsPanelShows(R.id.listTitle, home.getTitle()));
    }

    @Test
    public void choosingATagInTheSidePanelShowsOnlyTheTasksThatUseIt() {
        List<Task> office = tasksTagged("office");
        // Two office tasks out of five seeded, so filtering must show fewer.
        assertEquals(2, office.size());
        int allCount = tasks().getTaskResults().size();
        assertTrue(allCount > office.size());

        openSidePanel(activity);
        // The tap goes to the tag row's container.
        tagRow(activity, "office").container.performClick();
        settle();

        // Choosing a tag runs a search over the tasks instead of showing the plain list.
        assertTrue(tasks().isSearching());
        List<String> shown = resultTitles();
        assertFalse(shown.isEmpty());
        // Every shown task uses the tag, and every office task is shown.
        for (Task task : tasks().getTaskResults())
            assertTrue(task.getTitle() + " uses the tag office", task.getTagsLower().contains("office"));
        for (Task task : office)
            assertTrue(task.getTitle() + " is shown", shown.contains(task.getTitle()));
    }

    @Test
    public void twoChosenTagsShowTheTasksOfEitherAndUnchoosingThemBringsTheListBack() {
        int allCount = tasks().getTaskResults().size();
        List<Task> either = new ArrayList<>(tasksTagged("office"));
        either.addAll(tasksTagged("email"));

        openSidePanel(activity);
        tagRow(activity, "office").container.performClick();
        settle();
        tagRow(activity, "email").container.performClick();
        settle();

        // Two chosen tags are joined with " or " in the search string.
        assertTrue(tasks().getActiveSearchMetaData().getSearchString().toLowerCase().contains(" or "));
        List<String> shown = resultTitles();
        for (Task task : either)
            assertTrue(task.getTitle() + " is shown", shown.contains(task.getTitle()));
        for (Task task : tasks().getTaskResults())
            assertTrue(task.getTitle() + " uses office or email",
                    task.getTagsLower().contains("office") || task.getTagsLower().contains("email"));

        // A second tap on office unchooses it, leaving only email.
        tagRow(activity, "office").container.performClick();
        settle();
        for (Task task : tasks().getTaskResults())
            assertTrue(task.getTitle() + " uses email", task.getTagsLower().contains("email"));

        tagRow(activity, "email").container.performClick();
        settle();
        // With no tag chosen, the full count is back.
        assertEquals(allCount, tasks().getTaskResults().size());
    }

    @Test
    public void choosingALocationInTheSidePanelShowsOnlyTheTasksThatUseIt() {
        List<Task> all = new ArrayList<>(tasks().getTaskResults());
        // Exactly the five seeded tasks are shown.
        assertEquals(5, all.size());
        Location office = new Location();
        office.setTitle("Head Office");
        // addMissingLocations returns the stored locations, and the first one is used.
        office = dao.addMissingLocations(Collections.singletonList(office), true, true).get(0);
        Task atOffice = all.get(0);
        // The location is stored on the task as the text formatLocations builds.
        atOffice.setLocations(LocationsUtil.formatLocations(Collections.singletonList(office)));
        dao.saveTask(atOffice, true);
        settle();

        openSidePanel(activity);
        // the user picks "Locations" in the panel's switcher
        sidePanel(activity).spinner.getOnItemSelectedListener().onItemSelected(sidePanel(activity).spinner, null, 1, 1);
        settle();
        // The pager now shows the locations page.
        assertTrue(sidePanel(activity).viewPager.getCurrentInstantiatedPage() instanceof LocationsPanelRelativeLayout);
        waitFor("the location in the locations panel", () -> findLocationRow("Head Office") != null);

        findLocationRow("Head Office").groupContainer.performClick();
        settle();

        List<String> shown = resultTitles();
        // Only the one task given the location is shown.
        assertEquals(Collections.singletonList(atOffice.getTitle()), shown);
    }

    @Test
    public void tagCountsLeaveOutCompletedTasksAndUnusedTagsHideWhenAsked() {
        // A stand-alone adapter that is not attached to any view.
        TagsRecyclerAdapter adapter = new TagsRecyclerAdapter(activity);
        adapter.reloadTags(TagsRecyclerAdapter.TagListRefreshReason.DATA_CHANGED);
        // Tags load in the background, so the test waits until loading is done and tags exist.
        waitFor("the tags loaded", () -> !adapter.isLoading() && adapter.getUnfilteredTags().size() > 0);
        FetchedResultList<Tag> source = new FetchedResultList<>();
        // A copy of the loaded tags, used as the source to filter.
        source.replaceWith(adapter.getUnfilteredTags());

        List<Task> office = tasksTagged("office");
        assertEquals(2, office.size());
        FetchedResultList<Task> officeTasks = new FetchedResultList<>();
        // The two office tasks stand in for the shown tasks.
        officeTasks.getAllFetchedItems().addAll(office);

        // a completed task does not count
        office.get(0).setCompleted(true);
        A2DOApplication.getSettings().setTagsShowInUseOnly(false);
        // The completion is only set in memory, and the filter sees it through the task list it is
        // given.
        adapter.filterAndSortTags(source, true, officeTasks);
        Tag officeTag = null;
        for (Tag tag : adapter.getTags().getAllFetchedItems())
            if ("office".equalsIgnoreCase(tag.getTitle()))
                officeTag = tag;
        assertNotNull(officeTag);
        // Two office tasks less one completed task gives a count of 1.
        assertEquals(office.size() - 1, officeTag.getTagUsedCount());
        // The number of tags with unused tags included.
        int allTags = adapter.getTags().getAllFetchedItems().size();

        // with "only used tags" on, the tags no shown task uses are left out
        A2DOApplication.getSettings().setTagsShowInUseOnly(true);
        adapter.filterAndSortTags(source, true, officeTasks);
        assertTrue(adapter.getTags().getAllFetchedItems().contains(officeTag));
        // email is used by neither office task, so it drops out and the list shrinks.
        assertTrue(adapter.getTags().getAllFetchedItems().size() < allTags);
        for (Tag tag : adapter.getTags().getAllFetchedItems())
            assertTrue(tag.getTitle() + " is used", tag.isUsedByTaskList());
    }
}
