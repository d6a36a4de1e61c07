/*
 * Backs an expandable, draggable tag list in which each group row is a tag group and each child
 * row is a tag. reloadTags loads the groups and tags from the DAO on a background task and puts
 * ungrouped tags into a built-in default group at index 0. When the load succeeds, it filters and
 * sorts them into tags and copies the raw load into unfilteredTags. Every view callback reads the
 * filtered tags list, and updateTagUsage re-runs the filtering over unfilteredTags with usage
 * counts taken from the task result provider. Row actions from the view holders open dialogs,
 * start background deletes or move items, and manual sort mode decides whether dragging can start.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.adapters;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventTagSelection;
import com.quadalix.seltania.v2.screens.sidepanel.tags.editors.NewTagDialog;
import com.quadalix.seltania.v2.screens.sidepanel.tags.editors.NewTagGroupDialog;
import com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders.ITagGroupViewHolderActions;
import com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders.ITagViewHolderActions;
import com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders.TagGroupViewHolder;
import com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders.TagViewHolder;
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

public class TagsRecyclerAdapter extends AbstractExpandableItemAdapter<TagGroupViewHolder, TagViewHolder>
        implements ExpandableDraggableItemAdapter<TagGroupViewHolder, TagViewHolder>,
                   ITaskResultConsumer, ITagViewHolderActions,
                   ITagGroupViewHolderActions {
   private final static String LOG_TAG = "TagsPanelAdapter";

   /**
    * Used for dialogs and strings, and also cast to the task result provider in the constructor.
    */
   private final Context              context;
   /**
    * Bound to the main looper so that onDataChanged, which fires listener callbacks, runs on the
    * main thread even when the load task's error path calls applyTags.
    */
   private Handler                    mainHandler;
   private ITaskResultProvider        taskResultProvider;
   /**
    * Passed to every bind call so rows can show or hide their drag handles, and required before
    * any drag can start.
    */
   private boolean                    sortingManually;
   /**
    * Set to true when reloadTags starts and cleared by onDataChanged.
    */
   private boolean                    loading;
   private Tag                        selectedTag;
   /**
    * Set by onContextMenuOpened and consumed by the next expand or collapse check, so the tap that
    * opened a context menu does not also toggle the group.
    */
   private boolean                    ignoreNextDrag;

   /**
    * Unfiltered result of the last load, with every group and tag; updateTagUsage filters from
    * this list.
    */
   private FetchedResultList<Tag>     unfilteredTags = new FetchedResultList<Tag>();
   /**
    * Filtered and possibly sorted view of unfilteredTags that all adapter positions refer to; its
    * contents are replaced by filterAndSortTags.
    */
   private FetchedResultList<Tag>     tags = new FetchedResultList<Tag>();

   private TagRecyclerAdapterListener listener;

   /**
    * The context must implement ITaskResultProvider, or the cast throws ClassCastException at
    * construction.
    */
   public TagsRecyclerAdapter(Context context) {
      super();
      this.context = context;
      this.mainHandler = new Handler(Looper.getMainLooper());

      setTaskResultProvider((ITaskResultProvider)context);
   }

   @Override
   public long getChildId(int groupPosition, int childPosition) {
      // A position outside the list gives a null tag, which yields id 0.
      Tag item = getTag(groupPosition, childPosition);

      if (item != null)
         return item.getPk();
      else
         return 0;
   }

   @Override
   public int getGroupCount() {
      return getTags().getAllFetchedSections().size();
   }

   @Nullable
   public Tag getTag(int groupPosition, int childPosition) {
      // Only upper bounds are checked, so positions past the end return null instead of throwing.
      if (groupPosition < getTags().getAllFetchedSectionItems().size()) {
         if (childPosition < getTags().getAllFetchedSectionItems().get(groupPosition).size())
            return getTags().getAllFetchedSectionItems().get(groupPosition).getFetchedItem(childPosition);
      }

      return null;
   }

   @Nullable
   public TagGroup getTagGroup(int groupPosition) {
      if (getTags().getAllFetchedSections().size() > groupPosition) {
         // Every section in this list is created as a TagGroupSection by reloadTags, so the cast
         // holds.
         TagGroupSection section = (TagGroupSection) getTags().getAllFetchedSections().get(groupPosition);
         if (section != null)
            return section.getTagGroup();
      }

      return null;
   }

   public FetchedResultList<Tag> getTags() {
      return tags;
   }

   public FetchedResultList<Tag> getUnfilteredTags() {
      return unfilteredTags;
   }

   public TagRecyclerAdapterListener getListener() {
      return listener;
   }

   public ITaskResultProvider getTaskResultProvider() {
      return taskResultProvider;
   }

   public boolean isLoading() {
      return loading;
   }

   public boolean isSortingManually() {
      return sortingManually;
   }

   @Override
   public void setTaskResultProvider(ITaskResultProvider provider) {
      this.taskResultProvider = provider;
   }

   @DebugLog
   public void onDataChanged() {
      loading = false;
      if (listener != null)
         listener.onDataChanged(TagListRefreshReason.DATA_CHANGED);
   }

   /**
    * Flips manual sort mode and returns the new state.
    */
   public boolean toggleManualSort() {
      sortingManually = !sortingManually;

      // Rebinds every row so each holder is bound again with the new sortingManually flag; with an
      // empty list, a full data set change is sent instead of a zero-length range.
      if (getTags().sizeIncludingSections() == 0)
         notifyDataSetChanged();
      else
         notifyItemRangeChanged(0, getTags().sizeIncludingSections());

      // The begin and end calls use the same label, so each toggle into manual sort is matched by
      // the next toggle out of it.
      if (sortingManually) {
         A2DOApplication.getInstance().beginOperation("Manually sorting Tags");
      } else
         A2DOApplication.getInstance().endOperation("Manually sorting Tags");

      return sortingManually;
   }

   @Override
   public void onContextMenuOpened() {
      ignoreNextDrag = true;
   }

   @Override
   public long getGroupId(int groupPosition) {
      TagGroup item = getTagGroup(groupPosition);

      if (item != null)
         return item.getPk();
      else
         return 0;
   }

   @Override
   public int getChildCount(int groupPosition) {
      // Unlike getTag, this has no bounds check, so groupPosition must be below getGroupCount.
      return getTags().getAllFetchedSectionItems().get(groupPosition).size();
   }

   @Override
   @DebugLog
   public TagViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
      return new TagViewHolder(viewGroup, viewType);
   }

   @Override
   public void onBindGroupViewHolder(TagGroupViewHolder viewHolder, int groupPosition, int viewType) {
      viewHolder.setActions(this);
      viewHolder.bind(getTagGroup(groupPosition), sortingManually);

      final int expandStateFlags = viewHolder.getExpandStateFlags();

      // only recolour the background once the state flags were updated
      if ((expandStateFlags & Expandable.STATE_FLAG_IS_UPDATED) != 0) {
         boolean isExpanded = (expandStateFlags & Expandable.STATE_FLAG_IS_EXPANDED) != 0;
         int resIdBg = isExpanded ? R.color.v2_tagslist_bg : R.color.color_transparent;
         viewHolder.groupContainer.setBackgroundResource(resIdBg);
      }
   }

   @Override
   public void renameGroup(TagGroup tagGroup) {
      NewTagGroupDialog dialog = new NewTagGroupDialog(context, tagGroup);
      dialog.show();
   }

   @Override
   public void onBindChildViewHolder(TagViewHolder viewHolder, int groupPosition, int childPosition, int viewType) {
      viewHolder.setActions(this);
      viewHolder.bind(getTag(groupPosition, childPosition), sortingManually);

      final int dragStateFlags = viewHolder.getDragStateFlags();

      // only recolour the background once the state flags were updated
      if ((dragStateFlags & Draggable.STATE_FLAG_IS_UPDATED) != 0) {
         boolean isActive = (dragStateFlags & Draggable.STATE_FLAG_IS_ACTIVE) != 0;
         int resIdBg = isActive ? R.color.v2_tagslist_bg : R.color.color_transparent;
         viewHolder.container.setBackgroundResource(resIdBg);
      }
   }

   @Override
   public void onTagRename(Tag tag) {
      NewTagDialog dialog = new NewTagDialog(context, tag);
      dialog.show();
   }

   @Override
   public boolean onCheckCanExpandOrCollapseGroup(TagGroupViewHolder holder, int position, int x, int y, boolean expand) {
      // Consumes the flag set by onContextMenuOpened, so exactly one expand or collapse request is
      // refused after a context menu opens.
      if (ignoreNextDrag) {
         ignoreNextDrag = false;
         return false;
      }

      if (holder instanceof TagGroupViewHolder) {
         // Taps that land inside the group's add button hit rectangle go to the button and do not
         // toggle the group.
         Rect r = new Rect();
         holder.addListButton.getHitRect(r);
         if (r.contains(x, y))
            return false;
      }

      return true;
   }

   @Override
   public ItemDraggableRange onGetGroupItemDraggableRange(TagGroupViewHolder holder, int groupPosition) {
      return null;
   }

   @Override
   public void onMoveGroupItem(int from, int to) {
      // A group drag reorders the sections of the filtered list only; nothing is saved here.
      getTags().moveSection(from, to);
   }

   @Override
   public ItemDraggableRange onGetChildItemDraggableRange(TagViewHolder holder, int groupPosition, int childPosition) {
      return null;
   }

   @Override
   public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
      // With alphabetical sort, a child can only be dropped at its own position within the same
      // group, so reordering inside a group is blocked. Moving to another group is always allowed.
      // For example, dragging from (1,2) to (1,0) is refused, while dragging to (2,0) is allowed.
      if (A2DOApplication.getSettings().isTagsUsingAlphaSort() && draggingGroupPosition == dropGroupPosition)
         return (draggingChildPosition == dropChildPosition);
      else
         return true;
   }


   @Override
   public TagGroupViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
      return new TagGroupViewHolder(viewGroup, viewType);
   }

   @Override
   public int getGroupItemViewType(int groupPosition) {
      return 0;
   }

   @Override
   public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
      // No other group can be dropped at position 0, where the default group sits.
      if (draggingGroupPosition != 0 && dropGroupPosition == 0)
         return false;
      else
         return true;
   }

   @Override
   public int getChildItemViewType(int groupPosition, int childPosition) {
      return 0;
   }

   @Override
   public boolean onCheckChildCanStartDrag(TagViewHolder holder, int groupPosition, int childPosition, int x, int y) {
      // A drag starts only in manual sort mode, when the drag handle is visible and the touch
      // point lies inside it.
      return sortingManually &&
             (holder.dragHandle.getVisibility() == View.VISIBLE) &&
             (ViewUtils.containsPoint(holder.dragHandle, x, y));
   }

   @Override
   public boolean onCheckGroupCanStartDrag(TagGroupViewHolder holder, int position, int x, int y) {
      // The group at position 0, where reloadTags places the default group, can never be dragged.
      if (position == 0)
         return false;

      return sortingManually &&
             (holder.dragHandle.getVisibility() == View.VISIBLE) &&
             (ViewUtils.containsPoint(holder.dragHandle, x, y));
   }

   /**
    * Loads groups and tags in the background, then filters them into tags and replaces
    * unfilteredTags; the listener receives onRefreshRequested with the given reason from
    * onFinished.
    */
   @DebugLog
   public void reloadTags(final TagListRefreshReason reason) {
      loading = true;

      (new RTAsyncTask() {
         private FetchedResultList<Tag> loadedTags = null;

         @Override
         protected void onError(Throwable th) {
            Log.error(LOG_TAG, th.getMessage());
            tags = new FetchedResultList<Tag>();
            applyTags(new FetchedResultList<Tag>());

         }

         @Override
         protected void doInBackground() throws Throwable {
            Log.info("TAGS PANEL", "IN BG reloading tags...");
            loadedTags = new FetchedResultList<Tag>();

            List<TagGroup> tagGroups = A2DOApplication.getTodoDAO().getTagGroups(false);

            // Builds the default group for tags that have no group or whose group is not loaded.
            // Its initializing and skip-tracking flags are set before its fields, so those setters
            // run while the flags are on.
            TagGroup defaultGroup = new TagGroup(true);
            defaultGroup.setInitializing(true);
            defaultGroup.setSkipTrackingDeltaChanges(true);

            defaultGroup.setId("TAGS_WITHOUT_A_GROUP");
            defaultGroup.setTitle(context.getString(R.string.tags));
            defaultGroup.setDefaultGroup(true);
            defaultGroup.setCollapsed(A2DOApplication.getSettings().isTagsDefaultGroupCollapsed());

            defaultGroup.setInitializing(false);

            // The default section is added first, so it is always group 0 of the loaded list.
            loadedTags.getAllFetchedSections().add(new TagGroupSection(defaultGroup));

            for(TagGroup tagGroup : tagGroups) {
               TagGroupSection newSection = new TagGroupSection(tagGroup);
               // A group is skipped when its section equals one already added, per
               // TagGroupSection.equals.
               if (!loadedTags.getAllFetchedSections().contains(newSection))
                  loadedTags.getAllFetchedSections().add(newSection);
            }

            // Collects the group ids present, with an empty id mapped to the default id, so that
            // tags pointing at an unknown group can be detected below.
            List<String> tagGroupIDsWeHave = new ArrayList<>();

            for(AbstractFetchedSection section : loadedTags.getAllFetchedSections()) {
               String groupID = ((TagGroupSection) section).getTagGroup().getId();
               if (TextUtils.isEmpty(groupID))
                  groupID = "TAGS_WITHOUT_A_GROUP";

               tagGroupIDsWeHave.add(groupID);
            }

            Collection<Tag>    tags = A2DOApplication.getTodoDAO().getAllTags(false, null);

            if (Log.debugEnabled) Log.debug("TAGS PANEL", "........ got tags: " + tags.size());

            // Builds one section item list per section, in section order, so section i and section
            // items i stay aligned.
            for(AbstractFetchedSection section : loadedTags.getAllFetchedSections()) {
               String groupID = ((TagGroupSection) section).getTagGroup().getId();
               if (TextUtils.isEmpty(groupID))
                  groupID = "TAGS_WITHOUT_A_GROUP";

                FetchedSectionItems<Tag> fetchedSectionItems = new FetchedSectionItems<Tag>();

               for(Tag tag : tags) {
                  // A tag with no group id, or an id not in tagGroupIDsWeHave, is moved into the
                  // default group. This happens on the first pass, which is the default section.
                  // For example, a tag with group id "X" and no group "X" becomes
                  // "TAGS_WITHOUT_A_GROUP" and is collected into section 0; on later passes its id
                  // is known, so it is not touched again.
                  if (TextUtils.isEmpty(tag.getTagGroupID()) || !tagGroupIDsWeHave.contains((tag.getTagGroupID()))) {
                     tag.setInitializing(true);
                     tag.setSkipTrackingDeltaChanges(true);

                     // The dirty state is saved before the id change and restored after it, so the
                     // reassignment does not by itself mark the tag dirty.
                     boolean isDirty = tag.isDirty();

                     tag.setTagGroupID("TAGS_WITHOUT_A_GROUP");

                     if (isDirty)
                        tag.setDirty();
                     else
                        tag.setNotDirty();

                     tag.setSkipTrackingDeltaChanges(false);
                     tag.setInitializing(false);
                  }


                  if (tag.getTagGroupID().equals(groupID)) {
                     // Usage data is reset at load time; filterAndSortTags recomputes it in
                     // onSuccess.
                     tag.setUsedByTaskList(false);
                     tag.setTagUsedCount(0);
                     fetchedSectionItems.addFetchedItem(tag);
                  }
               }

               // The flat item list gets each section's tags in section order.
               loadedTags.getAllFetchedItems().addAll(fetchedSectionItems.getFetchedItems());

               loadedTags.getAllFetchedSectionItems().add(fetchedSectionItems);
            }

            // When the only section is the empty default group, all sections are cleared, so the
            // panel shows no groups at all.
            if ((loadedTags.getAllFetchedItems().size() == 0) &&
                  (loadedTags.getAllFetchedSections().size() == 1)) {
               loadedTags.getAllFetchedSections().clear();
               loadedTags.getAllFetchedSectionItems().clear();
            }

            // The shared tags list is filled, with usage counts computed, on the main thread from
            // onSuccess(). The unfiltered list is replaced there too, and listeners are notified by
            // a post to the main thread.
         }

         @Override
         protected void onSuccess() {
            // Usage is recomputed with no task set passed in, so filterAndSortTags asks the
            // provider for tasks; markDirty is false because applyTags triggers onDataChanged
            // right after.
            replaceTags(loadedTags, true, null, false);
            applyTags(loadedTags);
         }

         @Override
         protected void onFinished() {
            if (listener != null)
               listener.onRefreshRequested(reason);
         }

         // The parameter shadows the adapter's tags field, so only unfilteredTags is changed here.
         private void applyTags(FetchedResultList<Tag> tags) {
            Log.info(LOG_TAG, "Replacing dataset");
            unfilteredTags.replaceWith(tags);
            mainHandler.post(new Runnable() {
               @Override
               public void run() {
                  onDataChanged();
               }
            });

         }
      }).execute();
   }

   public void setListener(TagRecyclerAdapterListener listener) {
      this.listener = listener;
   }

   /**
    * Counts the incomplete tasks that use the tag. For a task whose type is not 0 and that has
    * dynamic children, it also adds the per-task count of children using the tag. For example, one
    * open task with the tag plus a non-zero-type task whose children give 2 yields 3.
    */
   private
   int countTasksUsingTag(Tag aTag, FetchedResultList<Task> sourceSet) {
      int result = 0;

      for (Task task : sourceSet.getAllFetchedItems()) {

         // Completed tasks count nothing, including anything from their children.
         if (task.isCompleted()) continue;

         if (task.getTagsCount() > 0) {
            if (task.doesUseTag(aTag))
               result++;
         }


         if (task.getTaskType() != 0) {
            if (task.getDynChildTaskCount() > 0) {
               result += task.getDynTagsCountOfChildTasksUsingTag(aTag);
            }
         }
      }

      return result;
   }


   /**
    * Re-filters from unfilteredTags; the boolean decides whether usage counts are recomputed from
    * sourceTasks, and listeners are always notified afterwards.
    */
   public synchronized void updateTagUsage(boolean sortAfterUpdate, FetchedResultList<Task> sourceTasks) {
      replaceTags(unfilteredTags, sortAfterUpdate, sourceTasks, true);
   }

   @DebugLog
   public synchronized void replaceTags(FetchedResultList<Tag> sourceTags, boolean updateUsage, FetchedResultList<Task> sourceSet, boolean markDirty) {
      filterAndSortTags(sourceTags, updateUsage, sourceSet);
      if (markDirty) onDataChanged();
   }

   @DebugLog
   public synchronized void filterAndSortTags(FetchedResultList<Tag> sourceTags, boolean updateUsage, FetchedResultList<Task> sourceSet) {
      boolean showOnlyUsed = A2DOApplication.getSettings().isTagsShowInUseOnly();

      // Without an explicit task set, one is built from the provider's current results, but only
      // when usage is to be updated.
      if (sourceSet == null) {
         if (updateUsage && (getTaskResultProvider() != null))
            sourceSet = new FetchedResultList<Task>(getTaskResultProvider().getTaskResults());
      }

      FetchedResultList<Tag> destTags = new FetchedResultList<Tag>();

      int i = 0;
      for (FetchedSectionItems<Tag> sourceSectionItems : sourceTags.getAllFetchedSectionItems()) {
         FetchedSectionItems<Tag> destSectionItems = new FetchedSectionItems<Tag>();
         // When only used tags are shown, a section starts unwanted and is kept only if at least
         // one of its tags is in use.
         boolean tagsInSection = !showOnlyUsed;

         if (showOnlyUsed || updateUsage) {
            for (Tag tag : sourceSectionItems.getFetchedItems()) {
               if (updateUsage) {
                  // With no task set available, every tag is marked unused, so a show-in-use
                  // filter then drops all of them.
                  if (sourceSet != null) {
                     int ct = countTasksUsingTag(tag, sourceSet);

                     if (ct != 0) {
                        tag.setUsedByTaskList(true);
                        tag.setTagUsedCount(ct);
                     } else {
                        tag.setUsedByTaskList(false);
                        tag.setTagUsedCount(0);
                     }
                  } else {
                     tag.setUsedByTaskList(false);
                     tag.setTagUsedCount(0);
                  }
               }

               if (showOnlyUsed) {
                  if (tag.isUsedByTaskList()) {
                     destSectionItems.addFetchedItem(tag);
                     tagsInSection = true;
                  }
               } else {
                  destSectionItems.addFetchedItem(tag);
                  tagsInSection = true;
               }
            }
         } else {
            // With no filtering and no usage update, the source section items object itself is
            // reused instead of being copied.
            destSectionItems = sourceSectionItems;
         }

         if (tagsInSection) {
            // We want it.
            destTags.getAllFetchedItems().addAll(destSectionItems.getFetchedItems());

            // Index i ties each kept items list to its section, since dropped sections must not
            // shift the pairing.
            destTags.getAllFetchedSections().add(sourceTags.getAllFetchedSections().get(i));
            destTags.getAllFetchedSectionItems().add(destSectionItems);
         }

         i++;
      }

      if (A2DOApplication.getSettings().isTagsUsingAlphaSort()) {
         FetchedResultList<Tag> sortedTags = new FetchedResultList<Tag>();
         sortedTags.getAllFetchedItems().addAll(destTags.getAllFetchedItems());
         sortedTags.getAllFetchedSections().addAll(destTags.getAllFetchedSections());
         sortedTags.getExtraFetchedStorage().addAll(destTags.getExtraFetchedStorage());
         sortedTags.setTimeOfFetch(destTags.getTimeOfFetch());
         sortedTags.getExtraFetchedMetaData().putAll(destTags.getExtraFetchedMetaData());

         // Each section's tags are copied into a new items list and sorted case-insensitively by
         // title, so "beta", "Alpha" becomes "Alpha", "beta". The flat fetched item list keeps the
         // unsorted order.
         for(FetchedSectionItems<Tag> destSectionItems : destTags.getAllFetchedSectionItems()) {
            FetchedSectionItems<Tag> fetchedSectionItems = new FetchedSectionItems<Tag>();
            fetchedSectionItems.getFetchedItems().addAll(destSectionItems.getFetchedItems());

            Collections.sort(fetchedSectionItems.getFetchedItems(), new Comparator<Tag>() {
               @Override
               public int compare(Tag t1, Tag t2) {
                  return t1.getTitle().compareToIgnoreCase(t2.getTitle());
               }
            });

            sortedTags.getAllFetchedSectionItems().add(fetchedSectionItems);
         }

         tags.replaceWith(sortedTags);
      } else
         tags.replaceWith(destTags);

   }

   @Override
   public void deleteGroup(final TagGroup tagGroup) {
      // Asks for confirmation first. Only the positive button deletes the group through the DAO
      // off the main thread, and any failure message is shown in an error dialog.
      new MaterialDialog.Builder(context)
               .content(R.string.v2_ask_delete_tag_group, tagGroup.getTitle())
               .positiveText(R.string.delete)
               .negativeText(R.string.cancel)
               .onAny(new MaterialDialog.SingleButtonCallback() {
                  @Override
                  public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                     if (which == DialogAction.POSITIVE) {
                        AppTools.runInBackground(context, new AppTools.BackgroundUIOPeration() {
                           @Override
                           public String getMessage() {
                              return context.getString(R.string.please_wait_dots);
                           }

                           @Override
                           public String getTitle() {
                              return context.getString(R.string.deleting_tag_group, tagGroup.getTitle());
                           }

                           @Override
                           public Object run() throws Throwable {
                              A2DOApplication.getTodoDAO().deleteTagGroup(tagGroup, false, true);
                              Thread.sleep(300);

                              return null;
                           }

                           @Override
                           public void onError(Throwable e) {
                              AppTools.showErrorDialog(context, e.getMessage());
                           }

                           @Override
                           public void onSuccess(Object result) {

                           }
                        });
                     }
                  }
               })
               .show();
   }

   @Override
   public void onTagSelectionChanged(Tag tag) {
      // Records that a tag has been tapped, then posts the tag together with its current selection
      // state on the bus.
      A2DOApplication.getSettings().setTappedTagOnce(true);

      RxBus.instance.post(new EventTagSelection(tag, tag.isSelected()));
   }

   @Override
   public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
      // For a move between real groups, the tag takes the target group's id and title. It is saved
      // right away only under alphabetical sort, and the list is then updated in every case.
      if (fromGroupPosition != toGroupPosition) {
         if ((fromGroupPosition != -1) &&
             (toGroupPosition != -1)) {
            TagGroup tagGroup = getTagGroup(toGroupPosition);
            Tag tag = getTag(fromGroupPosition, fromChildPosition);

            if (tag != null) {

               tag.setTagGroupID(tagGroup.getId());
               tag.setTagGroupName(tagGroup.getTitle());

               if (A2DOApplication.getSettings().isTagsUsingAlphaSort())
                  tag.save(A2DOApplication.getTodoDAO().getEntityManager());
            }
         }
      }

      getTags().moveFetchedItem(fromGroupPosition, toGroupPosition, fromChildPosition, toChildPosition);
   }

   @Override
   public void onTagDelete(final Tag tag) {
      // Same confirm-then-delete flow as deleteGroup, applied to one tag.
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
                           public String getMessage() {
                              return context.getString(R.string.please_wait_dots);
                           }

                           @Override
                           public String getTitle() {
                              return context.getString(R.string.deleting_tag, tag.getTitle());
                           }

                           @Override
                           public Object run() throws Throwable {
                              A2DOApplication.getTodoDAO().deleteTag(tag, true, false, true);
                              Thread.sleep(300);

                              return null;
                           }

                           @Override
                           public void onError(Throwable e) {
                              AppTools.showErrorDialog(context, e.getMessage());
                           }

                           @Override
                           public void onSuccess(Object result) {

                           }
                        });
                     }
                  }
               })
               .show();
   }

   @Override
   public void onTagHeldToggled(Tag tag, int position) {
      // Flips the held flag, saves the tag and broadcasts the update for this single tag.
      tag.setHeld(!tag.isHeld());
      tag.save(A2DOApplication.getTodoDAO().getEntityManager());
      BroadcastManager.notifyTagUpdated(Arrays.asList(tag));
   }

   @Override
   public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {

   }

   @Override
   public void onGroupDragFinished(int fromSectionPosition, int toSectionPosition, boolean hasGroupChanged) {

   }

   @Override
   public void onChildDragStarted(int groupPosition, int childPosition) {

   }

   @Override
   public void onGroupDragStarted(int groupPosition) {

   }

   /**
    * Empty interfaces that inherit the library's state flag constants, so bind code can refer to
    * them as Draggable.* and Expandable.*.
    */
   private interface Draggable extends DraggableItemConstants {
   }

   private interface Expandable extends ExpandableItemConstants {
   }

   /**
    * Notified with DATA_CHANGED whenever onDataChanged runs, and with the reload reason when a
    * reload finishes.
    */
   public interface TagRecyclerAdapterListener {
      void onRefreshRequested(TagListRefreshReason reason);
      void onDataChanged(TagListRefreshReason reason);
   }

   public enum TagListRefreshReason {
      DATA_CHANGED
   }
}
