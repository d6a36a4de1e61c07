/*
 * Shows tag groups and their tags in an expandable RecyclerView list where rows can be dragged.
 * reloadTags reads groups and tags on a background pool and puts a synthetic "ungrouped" section
 * first. Tags with no valid group are moved into that section. On the main thread the result is
 * filtered into displayedTags, and the unfiltered list is kept as sourceTags. Every count, id,
 * bind, drag and move callback reads displayedTags, so reapplyTags can refilter sourceTags against
 * a new task list without reloading. Row actions open rename dialogs, confirm deletes that run in
 * the background, post tag selections on the bus, and save hold toggles.
 */
package com.quadalix.seltania.v2.screens.tags.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.loading.AbstractFetchedSection;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.TagGroupSection;
import com.quadalix.seltania.model.types.TaskType;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventTagSelection;
import com.quadalix.seltania.v2.screens.tags.editors.NewTagDialog;
import com.quadalix.seltania.v2.screens.tags.editors.NewTagGroupDialog;
import com.quadalix.seltania.v2.screens.tags.viewholders.ITagGroupViewHolderActions;
import com.quadalix.seltania.v2.screens.tags.viewholders.ITagViewHolderActions;
import com.quadalix.seltania.v2.screens.tags.viewholders.TagGroupViewHolder;
import com.quadalix.seltania.v2.screens.tags.viewholders.TagViewHolder;
import com.quadalix.seltania.v2.screens.tasks.adapters.ITaskResultConsumer;
import com.quadalix.seltania.v2.screens.tasks.adapters.ITaskResultProvider;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("Duplicates")
public class TagsRecyclerAdapter extends
        AbstractExpandableItemAdapter<TagGroupViewHolder, TagViewHolder>
        implements ITagGroupViewHolderActions, ITagViewHolderActions, ITaskResultConsumer, ExpandableDraggableItemAdapter<TagGroupViewHolder, TagViewHolder> {

    private static final String logTag = "TagsPanelAdapter";
    /**
     * The unfiltered result of the last reload, kept so reapplyTags can filter again. It starts
     * empty, so the list reports zero groups before the first load.
     */
    private       FetchedResultList<Tag> sourceTags = new FetchedResultList<>();
    /**
     * What the list actually shows. filterTags replaces it with a new object, while drag moves
     * edit it in place. The tags inside are the same objects held by sourceTags.
     */
    private       FetchedResultList<Tag> displayedTags = new FetchedResultList<>();
    /**
     * Set to true as soon as reloadTags is called, and cleared only by notifyReloadFinished, on
     * both the success and the error path.
     */
    private       boolean                reloading = false;
    private final Context                context;
    private       Handler mainHandler;

    private TagRecyclerAdapterListener listener;
    private ITaskResultProvider        taskResultProvider;
    private Tag                        tag;
    /**
     * Drag starts are allowed only while this is true. It is also passed to each holder's bind, so
     * toggling it requires a rebind of every row.
     */
    private boolean                    manualSort;
    /**
     * One-shot flag set when a row's context menu opens. The next expand or collapse check returns
     * false and clears it.
     */
    private boolean                    skipNextExpand;

    /**
     * Empty subinterfaces that let the library's drag and expand state constants be written as
     * Draggable.X and Expandable.X.
     */
    private interface Draggable extends DraggableItemConstants {
    }

    private interface Expandable extends ExpandableItemConstants {
    }

    /**
     * The context is used for string lookups and as the parent of every dialog this adapter opens.
     */
    public TagsRecyclerAdapter(Context context) {
        super();
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @DebugLog
    public void reloadTags(final TagListRefreshReason reason) {
        // Set before the task is queued, so isReloading already returns true while the load is
        // pending.
        reloading = true;

        new RTAsyncTask() {

            FetchedResultList<Tag> result = null;

            @Override
            protected void onPreExecute() {
                // Runs before the background work, so the listener hears that a refresh started
                // before any data changes.
                if (listener != null)
                    listener.onRefresh(reason);
            }

            @Override
            protected void doInBackground() throws Throwable {
                Log.d("TAGS PANEL", "IN BG reloading tags...");
                // Built only on the background thread and read in onPostExecute. It stays null if
                // getTagGroups or getTags throws, and onError then publishes an empty list
                // instead.
                result = new FetchedResultList<>();

                List<TagGroup> tagGroups = A2DOApplication.getDataManager().getTagGroups(false);

                // The synthetic section for tags without a usable group is always added first,
                // which is why group position 0 is treated as fixed by the drag checks. Its
                // setters run between the initializing and skip-tracking flags, the same pattern
                // used when tags are reparented below.
                TagGroup nonGroupedTags = new TagGroup(true);
                nonGroupedTags.setIsInitializing(true);
                nonGroupedTags.setSkipTrackingDeltaChanges(true);
                nonGroupedTags.setId("TAGS_WITHOUT_A_GROUP");
                nonGroupedTags.setGroupName(context.getString(R.string.tags));
                nonGroupedTags.setIsDefaultGroup(true);
                // The collapsed state of the synthetic group comes from settings, not from stored
                // group data.
                nonGroupedTags.setIsCollapsed(A2DOApplication.getSettings().isDefaultTagGroupCollapsed());
                nonGroupedTags.setIsInitializing(false);

                result.getAllFetchedSections().add(new TagGroupSection(nonGroupedTags));

                for (TagGroup tagGroup : tagGroups) {
                    TagGroupSection tagGroupSection = new TagGroupSection(tagGroup);

                    // Skips a group whose section is already present. Whether two sections match
                    // depends on TagGroupSection's equals.
                    if (!result.getAllFetchedSections().contains(tagGroupSection)) {
                        result.getAllFetchedSections().add(tagGroupSection);
                    }
                }

                // Collects the id of every section, with an empty id counted as the ungrouped id.
                // Any tag whose parent id is not in this list is treated as an orphan.
                List<String> tagGroupIDs = new ArrayList<>();

                for (AbstractFetchedSection section : result.getAllFetchedSections()) {
                    String tagGroupID = ((TagGroupSection) section).getTagGroup().getId();

                    if (TextUtils.isEmpty(tagGroupID))
                        tagGroupID = "TAGS_WITHOUT_A_GROUP";

                    tagGroupIDs.add(tagGroupID);
                }

                Collection<Tag> tags = A2DOApplication.getDataManager().getTags(false, null);
                Log.d("TAGS PANEL", "........ got tags: " + tags.size());

                // For each section, the tags whose parent id matches are gathered. The sections
                // list and the section-items list are filled in the same order, so index i of one
                // matches index i of the other.
                for (AbstractFetchedSection section : result.getAllFetchedSections()) {
                    String tagGroupID = ((TagGroupSection) section).getTagGroup().getId();

                    if (TextUtils.isEmpty(tagGroupID))
                        tagGroupID = "TAGS_WITHOUT_A_GROUP";

                    FetchedSectionItems<Tag> tagsOfGroup = new FetchedSectionItems<Tag>();

                    for (Tag tag : tags) {
                        // An orphan (empty parent id, or a parent not among the loaded groups) is
                        // reparented to the ungrouped section. Its dirty state is saved before the
                        // change and restored after, so the reparenting alone does not change
                        // whether the tag counts as dirty.
                        if (TextUtils.isEmpty(tag.getParentGroupID()) || !tagGroupIDs.contains(tag.getParentGroupID())) {
                            tag.setIsInitializing(true);
                            tag.setSkipTrackingDeltaChanges(true);
                            boolean isDirty = tag.isDirty();
                            tag.setParentGroupID("TAGS_WITHOUT_A_GROUP");
                            if (isDirty)
                                tag.setDirty();
                            else
                                tag.setNotDirty();
                            tag.setSkipTrackingDeltaChanges(false);
                            tag.setIsInitializing(false);
                        }

                        // Orphans are fixed during the first pass, which is the ungrouped section,
                        // so they match there. Example: groups [ungrouped, g1], tag A with parent
                        // "g1", tag B with parent "". Pass 1 moves B to ungrouped and collects it;
                        // pass 2 collects A for g1. Usage flags are reset here, and filterTags
                        // recomputes them.
                        if (tag.getParentGroupID().equals(tagGroupID)) {
                            tag.setUsedByTaskList(false);
                            tag.setTagUsedCount(0);
                            tagsOfGroup.addFetchedItem(tag);
                        }
                    }

                    // The flat item list follows section order, matching the per-section lists
                    // added next.
                    result.getAllFetchedItems().addAll(tagsOfGroup.getFetchedItems());
                    result.getAllFetchedSectionItems().add(tagsOfGroup);
                }

                // With no tags and no real groups (only the synthetic section), the sections are
                // cleared so the list shows nothing. With one real group and no tags, the size is
                // 2 and both empty sections are kept.
                if (result.getAllFetchedItems().size() == 0 && result.getAllFetchedSections().size() == 1) {
                    result.getAllFetchedSections().clear();
                    result.getAllFetchedSectionItems().clear();
                }
            }

            @Override
            protected void onPostExecute() {
                // displayedTags is replaced here on the main thread; notifyFinished is false
                // because publish stores sourceTags and reports completion.
                applyTags(result, true, null, false);
                // displayedTags must be set before publish, because publish notifies the listener,
                // which may read the adapter at once.
                publish(result);
            }

            @Override
            protected void onError(Throwable error) {
                Log.e(logTag, error.getMessage());
                displayedTags = new FetchedResultList<>();

                publish(new FetchedResultList<Tag>());
            }

            private void publish(FetchedResultList<Tag> taskList) {
                sourceTags = taskList;
                notifyReloadFinished();
            }
        }.execPool();
    }

    @Override
    public int getGroupCount() {
        // Group and child counts come from displayedTags, not sourceTags, so filtering and drag
        // moves show up right away.
        return getDisplayedTags().getAllFetchedSections().size();
    }

    @Override
    public int getChildCount(int groupPos) {
        // Unlike getChild there is no bounds check here; groupPos must be below the section-items
        // size.
        return getDisplayedTags().getAllFetchedSectionItems().get(groupPos).size();
    }

    @Override
    public long getGroupId(int groupPos) {
        return getGroup(groupPos).getPk();
    }

    @Override
    public long getChildId(int groupPos, int childPos) {
        Tag tag = getChild(groupPos, childPos);
        // A position outside displayedTags yields a null tag, reported as id 0.
        return tag != null ? tag.getPk() : 0;
    }

    @Override
    public int getGroupItemViewType(int groupPos) {
        // Groups and children each use a single view type, 0.
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPos, int childPos) {
        return 0;
    }

    @Override
    public TagGroupViewHolder onCreateGroupViewHolder(ViewGroup group, int viewType) {
        // The library's create, bind and drag callbacks in this block forward to public methods
        // with the same arguments.
        return createGroupHolder(group, viewType);
    }

    @Override
    public TagViewHolder onCreateChildViewHolder(ViewGroup group, int viewType) {
        return createChildHolder(group, viewType);
    }

    @Override
    public void onBindGroupViewHolder(TagGroupViewHolder holder, int groupPos, int flatPos) {
        bindGroupHolder(holder, groupPos, flatPos);
    }

    @Override
    public void onBindChildViewHolder(TagViewHolder holder, int groupPos, int childPos, int flatPos) {
        bindChildHolder(holder, groupPos, childPos, flatPos);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(TagGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return canExpandOrCollapseGroup(holder, groupPosition, x, y, expand);
    }

    @Override
    public boolean onCheckGroupCanStartDrag(TagGroupViewHolder holder, int groupPosition, int x, int y) {
        return canStartGroupDrag(holder, groupPosition, x, y);
    }

    @Override
    public boolean onCheckChildCanStartDrag(TagViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return canStartChildDrag(holder, groupPosition, childPosition, x, y);
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(TagGroupViewHolder holder, int groupPosition) {
        return groupDraggableRange(holder, groupPosition);
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(TagViewHolder holder, int groupPosition, int childPosition) {
        return childDraggableRange(holder, groupPosition, childPosition);
    }

    public TagGroupViewHolder createGroupHolder(ViewGroup group, int viewType) {
        return new TagGroupViewHolder(group, viewType);
    }

    public TagViewHolder createChildHolder(ViewGroup group, int viewType) {
        return new TagViewHolder(group, viewType);
    }

    public void bindGroupHolder(TagGroupViewHolder holder, int groupPos, int flatPos) {
        // Actions are set on every bind, so a recycled holder always sends its row events to this
        // adapter.
        holder.setActions(this);
        holder.bind(getGroup(groupPos), manualSort);

        // The background is changed only when the library marks the drag state as updated. The row
        // being dragged gets the list background, and every other row turns transparent again.
        if ((holder.getDragStateFlags() & Draggable.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId;

            if ((holder.getDragStateFlags() & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.color.v2_tagslist_bg;
            } else {
                bgResId = R.color.color_transparent;
            }

            holder.groupContainer.setBackgroundResource(bgResId);
        }
    }

    public void bindChildHolder(TagViewHolder holder, int groupPos, int childPos, int flatPos) {
        holder.setActions(this);
        holder.bind(getChild(groupPos, childPos), manualSort);

        if ((holder.getDragStateFlags() & Draggable.STATE_FLAG_IS_UPDATED) != 0) {
            int bgResId;

            if ((holder.getDragStateFlags() & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                bgResId = R.color.v2_tagslist_bg;
            } else {
                bgResId = R.color.color_transparent;
            }

            // Same drag-state background logic as the group holder, applied to the child row's
            // container.
            holder.container.setBackgroundResource(bgResId);
        }
    }

    public boolean canExpandOrCollapseGroup(TagGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Swallows the expand or collapse that follows a context-menu open (see
        // onContextMenuOpened), and clears the flag so only that one toggle is skipped.
        if (skipNextExpand) {
            skipNextExpand = false;
            return false;
        }

        if (holder instanceof TagGroupViewHolder) {
            Rect rect = new Rect();
            TagGroupViewHolder tagGroupViewHolder = (TagGroupViewHolder) holder;
            // A tap inside the add-list button's hit rectangle is left to the button instead of
            // toggling the group.
            tagGroupViewHolder.addListButton.getHitRect(rect);

            if (rect.contains(x, y))
                return false;

            return true;
        }

        return true;
    }

    public boolean canStartGroupDrag(TagGroupViewHolder holder, int groupPosition, int x, int y) {
        boolean canStartDrag = false;

        // Don't ever let default tag change group
        if ((groupPosition == 0 || !manualSort)
                || (holder.dragHandle.getVisibility() != View.VISIBLE)
                || (!ViewUtils.isPointInsideView(holder.dragHandle, x, y))) {

            // Drag also needs manual sort, a visible drag handle and a touch point inside that
            // handle.
            canStartDrag = false;
        } else {

            canStartDrag = true;
        }

        return canStartDrag;
    }

    public ItemDraggableRange groupDraggableRange(TagGroupViewHolder holder, int groupPosition) {
        return null;
    }

    @Override
    public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
        // Group 0 cannot start a drag, so it is never the one being dragged. Other groups may not
        // drop onto position 0, which keeps the ungrouped section first. Example: dragging group 2
        // to 0 returns false; dragging it to 1 returns true.
        if (draggingGroupPosition == 0)
            return true;
        else if (dropGroupPosition == 0)
            return false;

        return true;
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
        // Only displayedTags is reordered; nothing in this adapter persists the new group order.
        getDisplayedTags().moveSection(fromGroupPosition, toGroupPosition);
    }

    public boolean canStartChildDrag(TagViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // The same handle-and-manual-sort rule as for groups, but any group's children may be
        // dragged, including children of group 0.
        if ((!manualSort)
                || (holder.dragHandle.getVisibility() != View.VISIBLE)
                || (!ViewUtils.isPointInsideView(holder.dragHandle, x, y)))
            return false;

        return true;
    }

    public ItemDraggableRange childDraggableRange(TagViewHolder holder, int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        // When tags are sorted by title, a child may not change position inside its own group,
        // since the next filterTags would sort it back. Moving it to another group is still
        // allowed.
        if (A2DOApplication.getSettings().shouldSortTagsByTitle() && draggingGroupPosition == dropGroupPosition) {
            return draggingChildPosition == dropChildPosition;
        } else
            return true;
    }

    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // On a move across groups with valid positions (-1 is excluded), the tag takes the target
        // group's id and name. It is saved to the database only when sorting by title is on; the
        // displayed list is updated in every case.
        if (fromGroupPosition != toGroupPosition && (fromGroupPosition != -1 && toGroupPosition != -1)) {
            TagGroup toGroup = getGroup(toGroupPosition);

            Tag movedTag = getChild(fromGroupPosition, fromChildPosition);

            if (movedTag != null) {
                movedTag.setParentGroupID(toGroup.getId());
                movedTag.setParentGroupName(toGroup.getGroupName());

                if (A2DOApplication.getSettings().shouldSortTagsByTitle())
                    movedTag.save(A2DOApplication.getDataManager().getDatabase());
            }
        }

        getDisplayedTags().moveFetchedItem(fromGroupPosition, toGroupPosition, fromChildPosition, toChildPosition);
    }

    public boolean isManualSort() {
        return manualSort;
    }

    public boolean toggleManualSort() {
        manualSort = !manualSort;

        // Every visible row is rebound so holders redraw their drag handles for the new mode. An
        // empty list falls back to a full refresh.
        if (getDisplayedTags().sizeIncludingSections() == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(0, getDisplayedTags().sizeIncludingSections());
        }

        // A status message is shown while manual sort is on and hidden when it is turned off.
        if (manualSort)
            A2DOApplication.getStatusNotifier().showStatus("Manually sorting Tags");
        else
            A2DOApplication.getStatusNotifier().hideStatus(false);

        return manualSort;
    }

    public FetchedResultList<Tag> getSourceTags() {
        return sourceTags;
    }

    public FetchedResultList<Tag> getDisplayedTags() {
        return displayedTags;
    }

    public TagGroup getGroup(int groupPosition) {
        // Throws if groupPosition is outside displayedTags' sections; the cast assumes every
        // section is a TagGroupSection.
        return ((TagGroupSection) getDisplayedTags().getAllFetchedSections().get(groupPosition)).getTagGroup();
    }

    public Tag getChild(int groupPositon, int childPosition) {
        // Returns null when either index is past the end. Negative indexes are not checked.
        return (groupPositon < getDisplayedTags().getAllFetchedSectionItems().size() && childPosition < getDisplayedTags().getAllFetchedSectionItems().get(groupPositon).size()) ? getDisplayedTags().getAllFetchedSectionItems().get(groupPositon).getFetchedItem(childPosition) : null;
    }

    public TagRecyclerAdapterListener getListener() {
        return listener;
    }

    public void setListener(TagRecyclerAdapterListener listener) {
        this.listener = listener;
    }

    public boolean isReloading() {
        return reloading;
    }

    public interface TagRecyclerAdapterListener {
        void onRefresh(TagListRefreshReason reason);

        void onDataChanged(TagListRefreshReason reason);
    }

    private int countTagUsage(Tag tag, FetchedResultList<Task> displayedTasks) {
        int usageCount = 0;

        for (Task task : displayedTasks.getAllFetchedItems()) {
            if (task.getTagsCount() > 0)
                if (task.doesUseTag(tag))
                    usageCount++;

            if (task.getTaskType() != TaskType.TODO)
                if (task.getDynChildTaskCount() > 0)
                    usageCount += task.getDynTagsCountOfChildTasksUsingTag(tag);
        }

        return usageCount;
    }

    /**
     * Filters the last loaded tags again against a new task list, then notifies the listener.
     */
    public synchronized void reapplyTags(boolean filterOncountTasks, FetchedResultList<Task> displayedTasks) {
        applyTags(sourceTags, filterOncountTasks, displayedTasks, true);
    }

    @DebugLog
    public synchronized void applyTags(FetchedResultList<Tag> tags, boolean filterOnCountTasks, FetchedResultList<Task> displayedTasks, boolean notifyFinished) {
        // Synchronized with filterTags and reapplyTags, so only one filter pass at a time writes
        // displayedTags.
        filterTags(tags, filterOnCountTasks, displayedTasks);

        if (notifyFinished)
            notifyReloadFinished();
    }

    @DebugLog
    public void notifyReloadFinished() {
        // Clears reloading before calling the listener, so the listener sees isReloading() as
        // false.
        reloading = false;
        if (listener != null)
            listener.onDataChanged(TagListRefreshReason.DATA_CHANGED);
    }

    @DebugLog
    public synchronized void filterTags(FetchedResultList<Tag> tags, boolean filterOnCountTasks, FetchedResultList<Task> displayedTasks) {
        boolean showOnlyUsedTags = A2DOApplication.getSettings().shouldShowOnlyUsedTags();

        // With no task list passed in, the provider's current results are used. If there is no
        // provider either, every tag's usage is reset to zero below.
        if (displayedTasks == null && filterOnCountTasks && getTaskResultProvider() != null) {
            displayedTasks = new FetchedResultList<>(getTaskResultProvider().getTaskResults());
        }

        FetchedResultList<Tag> newList = new FetchedResultList<Tag>();
        int index = 0;

        for (FetchedSectionItems<Tag> section : tags.getAllFetchedSectionItems()) {
            FetchedSectionItems<Tag> newFolders = new FetchedSectionItems<Tag>();
            // When used-only filtering is off, every section is kept, even an empty one. When it
            // is on, a section survives only if at least one of its tags is used. Example: a group
            // whose tags all have count 0 is dropped completely.
            boolean foundTasks = !showOnlyUsedTags;

            if (showOnlyUsedTags || filterOnCountTasks) {
                // The usage flags are written onto tag objects shared with sourceTags, so
                // sourceTags carries the latest counts too.
                for (Tag tag : section.getFetchedItems()) {
                    if (filterOnCountTasks) {
                        if (displayedTasks != null) {
                            int count = countTagUsage(tag, displayedTasks);

                            if (count != 0) {
                                tag.setUsedByTaskList(true);
                                tag.setTagUsedCount(count);
                            } else {
                                tag.setUsedByTaskList(false);
                                tag.setTagUsedCount(0);
                            }
                        } else {
                            tag.setUsedByTaskList(false);
                            tag.setTagUsedCount(0);
                        }
                    }

                    if (showOnlyUsedTags && !tag.isUsedByTaskList())
                        continue;

                    newFolders.addFetchedItem(tag);
                    foundTasks = true;
                }

                // replace with the filtered list
                section = newFolders;
            }

            if (foundTasks) {
                newList.getAllFetchedItems().addAll(section.getFetchedItems());
                // index moves in step with the section items, so the header taken from the input's
                // sections matches the items just added.
                newList.getAllFetchedSections().add(tags.getAllFetchedSections().get(index));
                newList.getAllFetchedSectionItems().add(
                        section);
            }

            index++;
        }

        // Each section's items are copied and sorted by title, ignoring case, while the section
        // order stays the same. The flat item list and the metadata are copied without sorting.
        if (A2DOApplication.getSettings().shouldSortTagsByTitle()) {
            // Resort and re-arrange
            FetchedResultList<Tag> newLlistArranged = new FetchedResultList<Tag>();
            newLlistArranged.getAllFetchedItems().addAll(newList.getAllFetchedItems());
            newLlistArranged.getAllFetchedSections().addAll(newList.getAllFetchedSections());
            newLlistArranged.getExtraFetchedStorage().addAll(newList.getExtraFetchedStorage());
            newLlistArranged.setTimeOfFetch(newList.getTimeOfFetch());
            newLlistArranged.getExtraFetchedMetaData().putAll(newList.getExtraFetchedMetaData());

            for (FetchedSectionItems<Tag> t : newList.getAllFetchedSectionItems()) {
                FetchedSectionItems<Tag> newTs = new FetchedSectionItems<Tag>();
                newTs.getFetchedItems().addAll(t.getFetchedItems());

                Collections.sort(newTs.getFetchedItems(), new Comparator<Tag>() {
                    @Override
                    public int compare(Tag tagA, Tag tagB) {
                        return compareTitles(tagA, tagB);
                    }

                    public int compareTitles(Tag tagA, Tag tagB) {
                        return tagA.getTitle().compareToIgnoreCase(tagB.getTitle());
                    }
                });

                newLlistArranged.getAllFetchedSectionItems().add(newTs);
            }

            // displayedTags is always replaced by a new list object, never cleared in place.
            displayedTags = newLlistArranged;
        } else {
            displayedTags = newList;
        }
    }

    public enum TagListRefreshReason {
        DATA_CHANGED
    }

    @Override
    public void setTaskResultProvider(ITaskResultProvider taskResultProvider) {
        this.taskResultProvider = taskResultProvider;
    }

    public ITaskResultProvider getTaskResultProvider() {
        return this.taskResultProvider;
    }

    @Override
    public void onContextMenuOpened() {
        // Opening a context menu on a row triggers the expand check too; this flag makes that
        // check return false once.
        skipNextExpand = true;
    }

    @Override
    public void onGroupRename(final TagGroup group) {
        // The rename dialog for a group asks for focus on its name field when it is shown.
        NewTagGroupDialog tagGroupDialog = new NewTagGroupDialog(context, group);
        View mEditText = tagGroupDialog.getMaterialDialog().getCustomView().findViewById(R.id.txtTagGroupName);
        ViewUtils.requestFocusOnShow(tagGroupDialog.getMaterialDialog(), mEditText);
        tagGroupDialog.show();
    }

    @Override
    public void onGroupDelete(final TagGroup group) {
        // Only the positive button does anything; cancel and dismiss just close the dialog.
        new MaterialDialog.Builder(context)
                .content(R.string.v2_ask_delete_tag_group, group.getGroupName())
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            AppTools.runInBackground(context, new AppTools.BackgroundUIOPeration() {
                                @Override
                                public String getTitle() {
                                    return context.getString(R.string.deleting_tag_group, group.getGroupName());
                                }

                                @Override
                                public String getMessage() {
                                    return context.getString(R.string.please_wait_dots);
                                }

                                @Override
                                public Object doInBackground() throws Throwable {
                                    // The delete runs off the UI thread under AppTools' progress
                                    // title and message, then waits one second before completing.
                                    // This adapter does not reload itself here.
                                    A2DOApplication.getDataManager().deleteTagGroup(group, false, true);
                                    Thread.sleep(1000);
                                    return null;
                                }

                                @Override
                                public void onSuccess(Object result) {

                                }

                                @Override
                                public void onError(Throwable error) {
                                    // A failed delete shows the error's message in a dialog.
                                    AppTools.showError(context, error.getMessage());
                                }
                            });

                        } else if (which == DialogAction.NEGATIVE) {

                        }
                    }
                })
                .show();
    }

    @Override
    public void onTagRename(Tag tag) {
        NewTagDialog tagDialog = new NewTagDialog(context, tag);
        // The keyboard is shown as soon as the tag rename dialog opens, and the window pans
        // instead of resizing.
        tagDialog.getMaterialDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        tagDialog.show();
    }

    @Override
    public void onTagDelete(final Tag tag) {
        new MaterialDialog.Builder(context)
                .content(R.string.v2_ask_delete_tag, tag.getTitle())
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.POSITIVE) {
                            AppTools.runInBackground(context, new AppTools.BackgroundUIOPeration() {
                                @Override
                                public String getTitle() {
                                    return context.getString(R.string.deleting_tag, tag.getTitle());
                                }

                                @Override
                                public String getMessage() {
                                    return context.getString(R.string.please_wait_dots);
                                }

                                @Override
                                public Object doInBackground() throws Throwable {
                                    // The same background pattern as the group delete: the delete
                                    // runs, then a one-second wait, and errors are shown with
                                    // their message.
                                    A2DOApplication.getDataManager().deleteTag(tag, true, false, true);
                                    Thread.sleep(1000);
                                    return null;
                                }

                                @Override
                                public void onSuccess(Object result) {

                                }

                                @Override
                                public void onError(final Throwable error) {
                                    AppTools.showError(context, error.getMessage());
                                }
                            });

                        } else if (which == DialogAction.NEGATIVE) {

                        }
                    }
                })
                .show();
    }

    @Override
    public void onTagClicked(Tag tag) {
        // Marks tag selection as active in settings, then posts the tag with its current selected
        // state on RxBus.
        A2DOApplication.getSettings().setTagSelectionActive(true);
        RxBus.instance.post(new EventTagSelection(tag, tag.isSelected()));
    }

    @Override
    public void onTagHoldToggled(Tag tag, int pos) {
        // The hold flag is flipped, saved at once, and broadcast as a one-element list of changed
        // tags.
        tag.setHeld(!tag.isHeld());
        tag.save(A2DOApplication.getDataManager().getDatabase());
        BroadcastManager.broadcastTagsChanged(Arrays.asList(tag));
    }
}
