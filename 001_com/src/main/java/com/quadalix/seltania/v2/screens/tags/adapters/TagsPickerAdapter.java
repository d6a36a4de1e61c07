/*
 * Feeds an expandable list of tag groups and their tags to a tag picker, with an optional leading
 * "create tag" row. reloadTags rebuilds allResults from the data store in a background task, one
 * section per tag group plus a default group, and finishLoading then reapplies any pending filter.
 * applyFilter builds visibleResults from allResults, and every count, id and bind method reads
 * only visibleResults, shifting group positions by one whenever exactMatch is false. Selection
 * lives in the Tag objects themselves and is reported to the selection listener as a tag string.
 */
package com.quadalix.seltania.v2.screens.tags.adapters;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.model.loading.AbstractFetchedSection;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.TagGroupSection;
import com.quadalix.seltania.model.types.SyncStatus;
import com.quadalix.seltania.model.types.TagType;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.v2.screens.tags.viewholders.ITagPickerHolderActions;
import com.quadalix.seltania.v2.screens.tags.viewholders.TagPickerGroupViewHolder;
import com.quadalix.seltania.v2.screens.tags.viewholders.TagPickerViewHolder;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Row mapping with exactMatch false and two visible sections: groups are [create row, section 0,
 * section 1], so group position 2 reads section index 1.
 */
public class TagsPickerAdapter extends AbstractExpandableItemAdapter<TagPickerGroupViewHolder, TagPickerViewHolder> implements ITagPickerHolderActions {
  /**
   * Stable id returned for the synthetic group that holds the create-tag row.
   */
  private static final long DEFAULT_GROUP_PK = -1L;
  /**
   * Stable id for the create-tag child row, kept apart from real tag keys.
   */
  private static final long NEW_TAG_PK     = -2L;
  /**
   * Full unfiltered load; replaced with a fresh list at the start of each reload.
   */
  private FetchedResultList<Tag> allResults = new FetchedResultList<>();
  /**
   * What the list shows; either allResults itself or a filtered or sorted copy built by
   * applyFilter.
   */
  private FetchedResultList<Tag> visibleResults = new FetchedResultList<>();
  private Handler mainHandler;
  /**
   * While true, child counts are zero and the create row is hidden, so half-built data is not
   * shown.
   */
  private boolean loading;
  /**
   * True when the filter is empty or equals some tag title; it decides whether position 0 is the
   * create row.
   */
  private boolean exactMatch = false;
  /**
   * Sanitized filter text, kept so it can be reapplied once a load finishes.
   */
  private String filterText;

  private ITagsPickerSelectionChanged selectionListener;

  /**
   * Tag string applied once after the first load, then cleared.
   */
  private String initialSelection;

  private ITagsPickerLoadingListener loadingListener;

  public interface ITagsPickerSelectionChanged {
    public void onSelectionChanged(String selection, boolean newTagCreated);
  }

  public interface ITagsPickerLoadingListener {
    public void onLoadingStarted();
    public void onLoadingFinished();
  }

  /**
   * Stable ids come from tag and group keys, and a load starts at once.
   */
  public TagsPickerAdapter(ITagsPickerLoadingListener listener, ITagsPickerSelectionChanged changeListener, String initialSelection) {
    super();

    setHasStableIds(true);

    this.mainHandler = new Handler(Looper.getMainLooper());

    this.selectionListener = changeListener;
    this.initialSelection = initialSelection;

    this.loadingListener = listener;

    reloadTags();
  }

  /**
   * allResults is replaced before the task starts, so the background work fills the new list while
   * readers see it empty.
   */
  private void reloadTags() {
    allResults = new FetchedResultList<>();
    notifyDataSetChanged();

    loading = true;

    if (loadingListener != null)
      loadingListener.onLoadingStarted();

    new RTAsyncTask() {
      @Override
      protected void onPreExecute() {}

      @Override
      protected void doInBackground() throws Throwable {
        List<TagGroup> groups = A2DOApplication.getDataStore().getAllTagGroups(false);

        {
          // Synthetic default group for tags whose group is empty or unknown; the initializing and
          // skip-tracking flags are set around its setup.
          TagGroup rootGroup = new TagGroup(true);
          rootGroup.setIsInitializing(true);
          rootGroup.setSkipTrackingDeltaChanges(true);
          rootGroup.setId("TAGS_WITHOUT_A_GROUP");
          rootGroup.setGroupName("TAGS");
          rootGroup.setIsDefaultGroup(true);
          // The collapsed state of this group comes from settings rather than from stored data.
          rootGroup.setIsCollapsed(A2DOApplication.getSettings().isDefaultTagGroupCollapsed());
          rootGroup.setIsInitializing(false);

          allResults.getAllFetchedSections().add(new TagGroupSection(rootGroup));
        }

        for (TagGroup group : groups) {
          final TagGroupSection groupSection = new TagGroupSection(group);
          // A group section equal to one already in the list is added only once.
          if (!allResults.getAllFetchedSections().contains(groupSection)) {
            allResults.getAllFetchedSections().add(groupSection);
          }
        }

        // Valid groups
        List<String> validGroups = new ArrayList<>();
        // Collects the ids of every section just added, so tags can be checked against them below.
        for (AbstractFetchedSection groupSection : allResults.getAllFetchedSections()) {
          String groupId = ((TagGroupSection) groupSection).getTagGroup().getId();
          if (TextUtils.isEmpty(groupId))
            groupId = "TAGS_WITHOUT_A_GROUP";

          validGroups.add(groupId);
        }

        Collection<Tag> tags = A2DOApplication.getDataStore().getAllTags(false, null);

        // Create Section items for each tag group section.
        for (AbstractFetchedSection tagGroupTagGroupSection : allResults.getAllFetchedSections()) {
          TagGroupSection groupSection = (TagGroupSection) tagGroupTagGroupSection;

          String groupId = groupSection.getTagGroup().getId();
          if (TextUtils.isEmpty(groupId))
            groupId = "TAGS_WITHOUT_A_GROUP";

          // For each tag, check if belongs section
          FetchedSectionItems<Tag> sectionItems = new FetchedSectionItems<>();

          for (Tag tag : tags) {
            // A tag with no group or a group id not in the list is moved to the default group, and
            // its dirty state is restored, so the reassignment does not mark it dirty.
            if (TextUtils.isEmpty(tag.getParentGroupID()) || !validGroups.contains(tag.getParentGroupID())) {
              // Do not track change
              tag.setIsInitializing(true);
              tag.setSkipTrackingDeltaChanges(true);
              boolean wasDirty = tag.isDirty();

              tag.setParentGroupID("TAGS_WITHOUT_A_GROUP");
              if (wasDirty)
                tag.setDirty();
              else
                tag.setNotDirty();
              tag.setSkipTrackingDeltaChanges(false);
              tag.setIsInitializing(false);
            }

            // Tags matching this section have their usage flag and count reset to false and zero
            // before being listed.
            if (tag.getParentGroupID().equals(groupId)) {
              tag.setUsedByTaskList(false);
              tag.setTagUsedCount(0);
              sectionItems.addFetchedItem(tag);
            }
          }

          // allFetchedItems holds every tag across sections in section order, and it is what
          // selection reads and writes.
          allResults.getAllFetchedItems().addAll(sectionItems.getFetchedItems());

          allResults.getAllFetchedSectionItems().add(sectionItems);
        }

        // With no tags and only the default group, sections are cleared, so only the create row
        // can show.
        if (allResults.getAllFetchedItems().size() == 0 && allResults.getAllFetchedSections().size() == 1) {
          allResults.getAllFetchedSections().clear();
          allResults.getAllFetchedSectionItems().clear();
        }

        if (initialSelection != null) {
          List<Tag> tagsFromStr = TagsUtil.parseTags(initialSelection);
          applySelection(tagsFromStr);
          // Cleared so later reloads do not override the user's changed selection.
          initialSelection = null;
        }
      }

      @Override
      protected void onPostExecute() {
        finishLoading();
      }

      @Override
      protected void onError(Throwable error) {
        finishLoading();
      }

      @Override
      protected void onCanceled() {
        finishLoading();
      }

      // Runs after success, error and cancel alike, so the loading flag is always cleared and the
      // listener always hears the end.
      void finishLoading() {
        loading = false;

        // A filter typed during the load was stored but not applied; it is applied here.
        if (filterText != null)
          applyFilter(filterText);

        if (loadingListener != null)
          loadingListener.onLoadingFinished();
      }
    }.execSerial();
  }

  @Override
  public int getGroupCount() {
    // Without an exact match, an extra first group holds the "create tag" row
    int count = 0;
    // Example: not loading, no exact match and three sections gives four groups.
    if (!exactMatch && !loading)
      count++;

    count += visibleResults.getAllFetchedSections().size();

    return count;
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Positions after the create group shift down by one to index visibleResults.
    if (!exactMatch && groupPosition == 0)
      return DEFAULT_GROUP_PK;

    if (!exactMatch)
      groupPosition--;

    TagGroupSection groupSection = (TagGroupSection) visibleResults.getAllFetchedSections().get(groupPosition);
    return groupSection.getTagGroup().getPk();
  }

  @Override
  public TagPickerGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
    return new TagPickerGroupViewHolder(parent);
  }

  @Override
  public void onBindGroupViewHolder(TagPickerGroupViewHolder holder, int groupPosition, int viewType) {
    // sectionIndex is -1 for the create group, which is bound with a null group.
    int sectionIndex = groupPosition;
    if (!exactMatch)
      sectionIndex--;

    TagGroup group = null;
    if (sectionIndex >= 0) {
      TagGroupSection groupSection = (TagGroupSection) visibleResults.getAllFetchedSections().get(sectionIndex);
      group = groupSection.getTagGroup();
    }

    holder.bind(group, groupPosition != 0);
  }

  @Override
  public boolean onCheckCanExpandOrCollapseGroup(TagPickerGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
    // Allows only expanding through the holder, never collapsing.
    return expand;
  }

  @Override
  public int getChildCount(int groupPosition) {
    int count = 0;

    if (loading)
      return count;

    // The create group always has exactly one child.
    if (!exactMatch && groupPosition == 0) {
      count++;
    } else {
      if (!exactMatch)
        groupPosition--;

      FetchedSectionItems<Tag> sectionItems = visibleResults.getAllFetchedSectionItems().get(groupPosition);
      count = sectionItems.getFetchedItems().size();
    }

    return count;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Any other child position is resolved after shifting the group position.
    if (!exactMatch && groupPosition == 0 && childPosition == 0) {
      return NEW_TAG_PK;
    }

    if (!exactMatch)
      groupPosition--;

    FetchedSectionItems<Tag> sectionItems = visibleResults.getAllFetchedSectionItems().get(groupPosition);
    Tag tag = sectionItems.getFetchedItem(childPosition);

    return tag.getPk();
  }

  @Override
  public TagPickerViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
    return new TagPickerViewHolder(parent);
  }

  @Override
  public void onBindChildViewHolder(TagPickerViewHolder holder, int groupPosition, int childPosition, int viewType) {
    holder.setActions(this);

    // The create row gets a null tag and the current filter text, which is an empty string when no
    // filter is set.
    if (!exactMatch && groupPosition == 0 && childPosition == 0) {
      holder.bind(null, filterText != null ? filterText : "");
    } else {
      if (!exactMatch)
        groupPosition--;

      FetchedSectionItems<Tag> sectionItems = visibleResults.getAllFetchedSectionItems().get(groupPosition);
      holder.bind(sectionItems.getFetchedItem(childPosition), filterText != null ? filterText : "");
    }
  }

  /**
   * Stores the sanitized filter even while loading, then returns; finishLoading reapplies it.
   */
  public void applyFilter(@NonNull String filterText) {
    this.filterText = TagsUtil.sanitizeTagName(filterText.trim());

    if (loading)
      return;

    this.exactMatch = false;

    FetchedResultList<Tag> tempResults = new FetchedResultList<>();

    int sectionIndex = 0;

    // Filter tags
    if (!TextUtils.isEmpty(this.filterText)) {
      String lowerFilter = this.filterText.toLowerCase();
      for (FetchedSectionItems<Tag> sectionItems : allResults.getAllFetchedSectionItems()) {
        FetchedSectionItems<Tag> filteredItems = new FetchedSectionItems<>();
        boolean hasItems = false;

        for (Tag tag : sectionItems.getFetchedItems()) {
          // Substring match on lowercase titles; a filter of "wo" keeps both "work" and
          // "homework".
          if (tag.getTitleLower().contains(lowerFilter)) {
            hasItems = true;
            tempResults.getAllFetchedItems().add(tag);
            filteredItems.addFetchedItem(tag);
          }

          // exactMatch is checked on every tag, so a full-title match anywhere removes the create
          // row.
          if (tag.getTitleLower().compareTo(lowerFilter) == 0)
            exactMatch = true;
        }

        if (hasItems) {
          // sectionIndex counts every section, matched or not, so it stays aligned with
          // allResults' sections.
          tempResults.getAllFetchedSections().add(allResults.getAllFetchedSections().get(sectionIndex));
          tempResults.getAllFetchedSectionItems().add(filteredItems);
        }

        sectionIndex++;
      }
    } else {
      // An empty filter shows all tags and no create row, and visibleResults shares allResults
      // rather than copying it.
      exactMatch = true;
      tempResults = allResults;
    }

    // Sort or not sort
    if (A2DOApplication.getSettings().isSortTagsAlphabetically()) {
      FetchedResultList<Tag> sortedResults = new FetchedResultList<>();

      sortedResults.getAllFetchedItems().addAll(tempResults.getAllFetchedItems());
      sortedResults.getAllFetchedSections().addAll(tempResults.getAllFetchedSections());
      sortedResults.getExtraFetchedStorage().addAll(tempResults.getExtraFetchedStorage());
      sortedResults.setTimeOfFetch(tempResults.getTimeOfFetch());
      sortedResults.getExtraFetchedMetaData().putAll(tempResults.getExtraFetchedMetaData());

      // Only the per-section tag lists are sorted, case-insensitively; allFetchedItems keeps its
      // load order.
      for (FetchedSectionItems<Tag> sectionItems : tempResults.getAllFetchedSectionItems()) {
        FetchedSectionItems<Tag> sortedSectionItems = new FetchedSectionItems<>();
        sortedSectionItems.getFetchedItems().addAll(sectionItems.getFetchedItems());

        Collections.sort(sortedSectionItems.getFetchedItems(), new Comparator<Tag>() {
          @Override
          public int compare(Tag lhs, Tag rhs) {
            return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
          }
        });

        sortedResults.getAllFetchedSectionItems().add(sortedSectionItems);
      }

      visibleResults = sortedResults;
    } else {
      visibleResults = tempResults;
    }

    // Notify changes
    notifyDataSetChanged();
  }


  @Override
  public void onTagSelected(Tag tag) {
    notifySelectionChanged(false);
  }

  @Override
  public void onTagDeselected(Tag tag) {
    notifySelectionChanged(false);
  }

  @Override
  public void onCreateNewTag() {
    // Nothing is created without filter text.
    if (TextUtils.isEmpty(filterText))
      return;

    Tag newTag = null;

    // With an exact match no tag is saved, but the filter is reapplied and the listener is still
    // told a tag was created.
    if (!exactMatch) {
      List<Tag> selectedTags = getSelectedTags();

      newTag = new Tag();
      newTag.setTitle(filterText);
      newTag.setType(TagType.TEXT);
      newTag.setSyncStatus(SyncStatus.ADDED);
      newTag.save(A2DOApplication.getDataStore().getDatabase());
      // The new tag is marked selected and added to the collected selection before the reload.
      newTag.setSelected(true);

      selectedTags.add(newTag);

      reloadTags();

      applySelection(selectedTags);
    }

    applyFilter(filterText);

    notifySelectionChanged(true);

    final Tag fTag = newTag;

    if (fTag != null)
      mainHandler.post(new Runnable() {
        @Override
        public void run() {
          // The tag-added broadcast is posted through the main-looper handler.
          BroadcastManager.broadcastTagAdded(fTag);
        }
      });
  }

  /**
   * Reads selection from allResults, so tags hidden by the filter still count.
   */
  private List<Tag> getSelectedTags() {
    List<Tag> selected = new ArrayList<>();
    for (Tag tag : allResults.getAllFetchedItems()) {
      if (tag.isSelected()) {
        selected.add(tag);
      }
    }

    return selected;
  }

  /**
   * A tag is selected only if the list contains it; a null list deselects every tag.
   */
  private void applySelection(List<Tag> selection) {
    for (Tag tag : allResults.getAllFetchedItems()) {
      if (selection != null && selection.contains(tag))
        tag.setSelected(true);
      else
        tag.setSelected(false);
    }
  }

  private void notifySelectionChanged(boolean newTagCreated) {
    if (selectionListener != null) {
      // The listener receives the selection converted back to a tag string.
      selectionListener.onSelectionChanged(TagsUtil.toTagsString(getSelectedTags()), newTagCreated);
    }
  }

  public void setLoadingListener(ITagsPickerLoadingListener loadingListener) {
    this.loadingListener = loadingListener;
  }
}
