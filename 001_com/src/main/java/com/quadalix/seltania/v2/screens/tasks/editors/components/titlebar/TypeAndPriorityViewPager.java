/*
 * Two-page pager hosting a type selector and a priority selector; it listens to both and forwards
 * their selections to an outside events listener. loadFromTask copies the task's type, priority,
 * star flag and subtask flag into fields. It then pushes those values, without notification, into
 * any pages already created. The adapter creates each page lazily, once, seeded from those fields,
 * and keeps it cached and attached. For subtasks, every position resolves to the priority page.
 * Save and update callbacks do nothing, so choices leave this view only through the events
 * listener.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.components.pagers.CustomScrollerViewPager;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;

import java.util.List;

public class TypeAndPriorityViewPager extends CustomScrollerViewPager implements PrioritySelectorFrameLayout.TaskPriorityListener, TypeSelectorFrameLayout.TaskTypeMiniPageListener, ITaskEditorDataViewer {
    /**
     * Type is index 0 and Priority index 1, both in getCurrentPage and in setPage.
     */
    public enum PageType {Type, Priority}

    public TypeAndPriorityViewPager(Context context) {
        this(context, null);
    }

    public TypeAndPriorityViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    /**
     * Subtasks always report Priority whatever the current item is. Any index other than 0 or 1
     * throws; getCount is 2, so only those two are expected.
     */
    public PageType getCurrentPage() {
        // sub tasks only show the priority page
        if (subTask)
            return PageType.Priority;

        switch (getCurrentItem()) {
            case 0:
                return PageType.Type;

            case 1:
                return PageType.Priority;

            default:
                throw new IllegalArgumentException("Unsupported page index " + getCurrentItem());
        }
    }

    /**
     * These fields mirror the last loaded task and seed each page when the adapter first creates
     * it, so late-created pages start in sync.
     */
    private int priority = 0;
    private boolean starred;
    private int taskType = 0;
    private boolean subTask;

    private void initPager() {
        pagerAdapter = new TaskTypePriorityPagerAdapter();

        setAdapter(pagerAdapter);
        setPagingEnabled(true);
    }

    TaskTypePriorityPagerAdapter pagerAdapter;

    TaskTypePriorityPagerEventsListener eventsListener;

    public TaskTypePriorityPagerEventsListener getTaskTypePriorityPagerEventsListener() {
        return eventsListener;
    }

    public void setTaskTypePriorityPagerEventsListener(TaskTypePriorityPagerEventsListener eventsListener) {
        this.eventsListener = eventsListener;
    }

    @Override
    public void resetData() {

    }

    @Override
    public boolean onCloseRequested(boolean forNewTask) {
        return false;
    }

    @Override
    public void saveToTask(Task task) {
    }

    @Override
    public void loadFromTask(Task task, boolean forNewTask) {
        // Does nothing for a null task or before the adapter exists.
        if ((pagerAdapter != null) && (task != null)) {
            subTask = task.isSubTask();
            taskType = task.getTaskType();
            priority = task.getPriority();
            starred = task.isStarred();

            // PagerAdapter's default getItemPosition keeps existing pages. Pages already created
            // are therefore not rebuilt, which is why the values are pushed into them explicitly
            // below.
            pagerAdapter.notifyDataSetChanged();

            // A page that does not exist yet will be seeded from the fields when it is created.
            // Passing false keeps loading from firing the listener.
            if (pagerAdapter.prioritySelector != null) {
                pagerAdapter.prioritySelector.setPriority(priority, false);
                pagerAdapter.prioritySelector.setStarred(starred, false);
            }

            if (pagerAdapter.typeSelector != null)
                pagerAdapter.typeSelector.setTaskType(taskType, false);
        }
    }

    @Override
    public void onTaskUpdated(Task task, List<Integer> changes, AbstractEventTaskType.EventTaskUpdateScope updateScope) {
    }

    @Override
    public void onViewerDestroyed() {

    }

    @Override
    public void onPriorityChanged(int newPriority, boolean starred) {
        if (eventsListener != null)
            eventsListener.onPrioritySelected(newPriority, starred);
    }

    @Override
    public void onTaskTypeChanged(int newTaskType) {
        if (eventsListener != null)
            eventsListener.onTaskTypeSelected(newTaskType);
    }

    class TaskTypePriorityPagerAdapter extends PagerAdapter {
        public TaskTypePriorityPagerAdapter() {
        }

        TypeSelectorFrameLayout typeSelector;
        PrioritySelectorFrameLayout prioritySelector;

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            View newView = null;
            // Position 0 maps to Type and the rest to Priority. Subtasks force Priority, so both
            // positions return the same priority view.
            PageType pageType = position == 0 ? PageType.Type : PageType.Priority;

            if (subTask)
                pageType = PageType.Priority;

            switch (pageType) {
                case Type:
                    // Created only once; later instantiations reuse the cached view and do not
                    // re-seed it.
                    if (typeSelector == null) {
                        typeSelector = new TypeSelectorFrameLayout(getContext());
                        typeSelector.setTaskTypeMiniPageListener(TypeAndPriorityViewPager.this);

                        typeSelector.setTaskType(taskType, false);
                    }

                    newView = typeSelector;
                    break;

                case Priority:
                    if (prioritySelector == null) {
                        prioritySelector = new PrioritySelectorFrameLayout(getContext());
                        prioritySelector.setTaskPriorityListener(TypeAndPriorityViewPager.this);

                        prioritySelector.setPriority(priority, false);
                        prioritySelector.setStarred(starred, false);
                    }

                    newView = prioritySelector;
                    break;

                default:
                    throw new IllegalArgumentException("Unsupported page index " + position);
            }

            // A cached page can still be attached, for example when the same view serves both
            // positions for a subtask. A view may have only one parent, so it is detached before
            // addView.
            if (newView.getParent() != null)
                try {
                    ((ViewGroup) newView.getParent()).removeView(newView);
                } catch (Exception e) {
                }
            viewGroup.addView(newView);

            return newView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key object that instantiateItem returns.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            // pages are cached and reused, so they stay attached
        }
    }

    public interface TaskTypePriorityPagerEventsListener {
        void onPrioritySelected(int newPriority, boolean starred);
        void onTaskTypeSelected(int newType);
    }

    /**
     * For subtasks both indexes show the priority page, so either choice ends on it.
     */
    public void setPage(PageType pageType, boolean smooth) {
        switch (pageType) {
            case Priority:
                setCurrentItem(1, smooth);
                break;

            case Type:
                setCurrentItem(0, smooth);
                break;

            default:
                throw new IllegalArgumentException("Unsupported page type: " + pageType.name());
        }
    }
}
