/*
 * Expandable list adapter for picking tags, grouped by tag group, with a text filter and a row for
 * creating a tag from the filter text. loadTags reads the groups and tags in a background task
 * into allTags, applies the initial selection once, then re-runs the filter. applyFilter copies
 * the matching tags into visibleTags, sorting them by title when the alpha-sort setting is on.
 * While hasExactMatch is false and no load is running, a synthetic group 0 with one new-tag child
 * comes first, so every position method shifts the real groups by one. Selection is kept as flags
 * on the Tag objects in allTags and is reported to the listener as a serialized string.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.adapters;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.model.loading.AbstractFetchedSection;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.TagGroupSection;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders.ITagPickerHolderActions;
import com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders.TagPickerGroupViewHolder;
import com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders.TagPickerViewHolder;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagsPickerAdapter extends AbstractExpandableItemAdapter<TagPickerGroupViewHolder, TagPickerViewHolder> implements ITagPickerHolderActions {
	/**
	 * Stable ids returned in place of a pk for the synthetic new-tag group and its single row.
	 */
	private static final long NEW_GROUP_ID = -1;
	private static final long NEW_TAG_ID = -2;

	/**
	 * isEnterKey is true only when onCreateNewTag reports the change. Checking or unchecking a tag
	 * passes false.
	 */
	public interface ITagsPickerSelectionChanged {
		public void onSelectionChanged(String newTagSelection, boolean isEnterKey);
	}

	public interface ITagsPickerLoadingListener {
		public void onLoadingStarted();
		public void onLoadingFinished();
	}

	/**
	 * allTags holds every loaded tag and their selection flags. visibleTags is the filtered copy
	 * that all group and child positions index into.
	 */
	private FetchedResultList<Tag> allTags;
	private FetchedResultList<Tag> visibleTags;
	/**
	 * Stays null until the first applyFilter call. After that it holds the trimmed, cleaned
	 * filter.
	 */
	private String filterText;
	private boolean hasExactMatch = false;
	private Handler uiHandler;
	private ITagsPickerSelectionChanged selectionListener;
	private ITagsPickerLoadingListener  loadingListener;

	/**
	 * Applied to the first load that returns tags, then cleared so later reloads keep the user's
	 * selection.
	 */
	private String initialSelection;
	/**
	 * While true, getGroupCount adds no new-tag group and getChildCount returns 0.
	 */
	private boolean isLoading;

	public TagsPickerAdapter(ITagsPickerLoadingListener lListener, ITagsPickerSelectionChanged sListener, String currentTagSelection) {
		super();
		allTags = new FetchedResultList<>();
		visibleTags = new FetchedResultList();
		// Stable ids are served by getGroupId and getChildId, including the two negative sentinel
		// ids.
		setHasStableIds(true);
		uiHandler =  new Handler(Looper.getMainLooper());
		selectionListener = sListener;
		initialSelection = currentTagSelection;
		loadingListener = lListener;

		// The load starts during construction, so the loading listener passed in gets
		// onLoadingStarted right away.
		loadTags(null);
	}

	/**
	 * Reads allTags, not visibleTags, so selected tags hidden by the filter are still included.
	 */
	private List<Tag> getSelectedTags() {
		final List<Tag> selectedTags = new ArrayList<>();
		for (Tag tag : allTags.getAllFetchedItems()) {
			if (tag.isSelected())
				selectedTags.add(tag);
		}
		return selectedTags;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Example: with no exact match, groupPosition 2 maps to section 1 of visibleTags.
		if (hasExactMatch)
			return ((TagGroupSection) visibleTags.getAllFetchedSections().get(groupPosition)).getTagGroup().getPk();

		// without an exact match the first group holds the row for creating a new tag
		if (groupPosition == 0)
			return NEW_GROUP_ID;
		else
			return ((TagGroupSection) visibleTags.getAllFetchedSections().get(groupPosition - 1)).getTagGroup().getPk();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		if (hasExactMatch)
			return visibleTags.getAllFetchedSectionItems().get(groupPosition).getFetchedItem(childPosition).getPk();

		if ((groupPosition == 0) && (childPosition == 0))
			return NEW_TAG_ID;
		else
			return visibleTags.getAllFetchedSectionItems().get(groupPosition - 1).getFetchedItem(childPosition).getPk();
	}

	@Override
	public int getGroupCount() {
		int plus = 0;

		// Example: with 3 sections, a filter of "foo" and no exact match, this returns 4.
		if ((!hasExactMatch) && (!isLoading))
			plus = 1;

		return plus + (visibleTags.getAllFetchedSections().size());
	}

	@Override
	public void onCreateNewTag() {
		// An empty or null filter text does nothing.
		if (!TextUtils.isEmpty(filterText)) {
			if (!hasExactMatch) {
				// The selection is captured before the reload and reapplied in the callback,
				// because the reload replaces the contents of allTags.
				final List<Tag> selected = getSelectedTags();
				Tag newTag = new Tag();
				newTag.setTitle(filterText);
				newTag.setSyncStatus(1);
				newTag.save(A2DOApplication.getTodoDAO().getEntityManager());
				newTag.setSelected(true);
				selected.add(newTag);
				BroadcastManager.notifyTagAdded(newTag);
				loadTags(new Runnable() {
					@Override
					public void run() {
						setSelectedTags(selected);
						notifySelectionChanged(true);

					}
				});
			} else {
				// With an exact match no tag is created. The filter is re-run and the current
				// selection is reported as an Enter-key change.
				applyFilter(filterText);
				notifySelectionChanged(true);
			}
		}
	}

	@Override
	public void onTagSelected(Tag tag) {
		// The tag argument is not used. The reported selection is rebuilt from the flags of all
		// tags.
		notifySelectionChanged(false);
	}

	@Override
	public int getChildCount(int groupPosition) {
		if (isLoading)
			return 0;

		if (hasExactMatch)
			return visibleTags.getAllFetchedSectionItems().get(groupPosition).getFetchedItems().size();

		if (groupPosition == 0)
			return 1;
		else
			return visibleTags.getAllFetchedSectionItems().get(groupPosition - 1).getFetchedItems().size();
	}

	@Override
	public void onTagDeselected(Tag tag) {
		notifySelectionChanged(false);
	}

	/**
	 * Tags not in the list are deselected, and a null list clears every selection.
	 */
	private void setSelectedTags(List<Tag> selected) {
		for (Tag tag : allTags.getAllFetchedItems()) {
			if ((selected!=null) && (selected.contains(tag)))
				tag.setSelected(true);
			else
				tag.setSelected(false);
		}
	}

	@Override
	public TagPickerGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
		return new TagPickerGroupViewHolder(parent);
	}

	private void loadTags(final Runnable callback) {
		notifyDataSetChanged();
		isLoading = true;

		if (loadingListener!=null)
			loadingListener.onLoadingStarted();

		new RTAsyncTask() {
			// Filled in the background and read by onSuccess or onCancelled. On cancel it may
			// still be null or only partly built.
			FetchedResultList<Tag> result = null;

			@Override
			protected void onError(Throwable exception) {
				// On failure the current tags are kept, and the picker still leaves the loading
				// state and notifies listeners.
				Log.e("TagsPickerAdapter", "Loading tags failed", exception);
				// Passing null keeps the current allTags, and loading still ends normally.
				onTagsLoaded(null);
			}

			@Override
			protected void doInBackground() throws Throwable {
				result = new FetchedResultList();
				List<TagGroup> allTagsGroups = A2DOApplication.getTodoDAO().getTagGroups(false);
				// A synthetic default group, added first so it is always section 0. It collects
				// tags that have no group or an unknown group.
				TagGroup allTagsGroup = new TagGroup(true);
				allTagsGroup.setInitializing(true);
				allTagsGroup.setSkipTrackingDeltaChanges(true);
				allTagsGroup.setId("TAGS_WITHOUT_A_GROUP");
				allTagsGroup.setTitle("TAGS");
				allTagsGroup.setDefaultGroup(true);
				allTagsGroup.setCollapsed(A2DOApplication.getSettings().isTagsDefaultGroupCollapsed());
				allTagsGroup.setInitializing(false);
				result.getAllFetchedSections().add(new TagGroupSection(allTagsGroup));
				for (TagGroup tagGroup : allTagsGroups) {
					TagGroupSection sectionObj = new TagGroupSection(tagGroup);
					// Duplicate sections, as judged by TagGroupSection equality, are skipped.
					if (result.getAllFetchedSections().contains(sectionObj))
						continue;
					result.getAllFetchedSections().add(sectionObj);
				}

				// Ids of all sections, with an empty id mapped to the default group, used to spot
				// tags whose group is unknown.
				List<String> groupList = new ArrayList<>();
				for (AbstractFetchedSection item : result.getAllFetchedSections()) {
					String id = ((TagGroupSection) item).getTagGroup().getId();

					if (TextUtils.isEmpty(id))
						id = "TAGS_WITHOUT_A_GROUP";

					groupList.add(id);
				}

				Collection<Tag> allTags = A2DOApplication.getTodoDAO().getAllTags(false, null);
				for (AbstractFetchedSection item : result.getAllFetchedSections()) {
					String sectionId = ((TagGroupSection) item).getTagGroup().getId();
					if (TextUtils.isEmpty(sectionId))
						sectionId = "TAGS_WITHOUT_A_GROUP";

					FetchedSectionItems section = new FetchedSectionItems();
					for (Tag t : allTags) {
						// tags without a known group are moved into the default group
						if ((TextUtils.isEmpty(t.getTagGroupID())) || (!groupList.contains(t.getTagGroupID()))) {
							t.setInitializing(true);
							t.setSkipTrackingDeltaChanges(true);
							// The dirty flag is saved and restored, so moving a tag into the
							// default group does not change whether it counts as modified.
							boolean dirty = t.isDirty();
							t.setTagGroupID("TAGS_WITHOUT_A_GROUP");
							if (dirty)
								t.setDirty();
							else
								t.setNotDirty();
							t.setSkipTrackingDeltaChanges(false);
							t.setInitializing(false);
						}

						// Each tag goes only into the section whose id it matches. A section with
						// no tags still gets an empty item list, which keeps sections and item
						// lists index-aligned.
						if (t.getTagGroupID().equals(sectionId)) {
							t.setUsedByTaskList(false);
							t.setTagUsedCount(0);
							section.addFetchedItem(t);
						}

					}

					result.getAllFetchedItems().addAll(section.getFetchedItems());
					result.getAllFetchedSectionItems().add(section);
				}

				// When there are no tags and only the default group exists, everything is cleared
				// so the picker shows no groups at all.
				if ((result.getAllFetchedItems().size() == 0) && (result.getAllFetchedSections().size() == 1)) {
					result.getAllFetchedSections().clear();
					result.getAllFetchedSectionItems().clear();
				}

			}

			@Override
			protected void onSuccess() {
				onTagsLoaded(result);
			}

			@Override
			protected void onCancelled() {
				onTagsLoaded(result);
			}

			void onTagsLoaded(FetchedResultList<Tag> tags) {

				if (tags!=null) {
					allTags.replaceWith(tags);
					// The initial selection string is parsed and applied only once.
					if (initialSelection != null) {
						setSelectedTags(TagsUtil.parseTags(initialSelection));
						initialSelection = null;
					}
				}

				isLoading = false;

				// With a null filterText, visibleTags is not updated, so nothing shows until
				// applyFilter has been called at least once.
				if (filterText != null)
					applyFilter(filterText);

				// The callback runs after the filter is re-run and before onLoadingFinished.
				if (callback != null)
					callback.run();

				if (loadingListener!=null) {
					loadingListener.onLoadingFinished();
				}
			}

			@Override
			protected void onPreExecute() {
			}

		}.execute();
	}

	public void applyFilter(@NonNull String filterString) {
		filterString = filterString.trim();
		filterText = TagsUtil.cleanTitle(filterString);

		// During a load only the text is stored. onTagsLoaded applies it once the data arrives.
		if (isLoading)
			return;

		FetchedResultList<Tag> filteredTags = new FetchedResultList<Tag>();

		hasExactMatch = false;
		if (!TextUtils.isEmpty(filterText)) {
			// Matching is a case-insensitive substring test. A title exactly equal to the
			// lowercase filter also sets hasExactMatch. For example, the filter "work" matches
			// "Homework" and counts "Work" as an exact match.
			String lowerFilterText = filterText.toLowerCase();
			int i = 0;
			for (FetchedSectionItems items : allTags.getAllFetchedSectionItems()) {
				FetchedSectionItems<Tag> newSection = new FetchedSectionItems<Tag>();
				boolean addTheSection = false;
				for (Tag t : (List<Tag>) items.getFetchedItems()) {
					if (t.getTitleLower().contains(lowerFilterText)) {
						filteredTags.getAllFetchedItems().add(t);
						newSection.addFetchedItem(t);
						addTheSection = true;
					}
					if (t.getTitleLower().compareTo(lowerFilterText) == 0)
						hasExactMatch = true;
				}
				if (addTheSection) {
					// The counter i keeps each section header paired with its item list from
					// allTags.
					filteredTags.getAllFetchedSections().add(allTags.getAllFetchedSections().get(i));
					filteredTags.getAllFetchedSectionItems().add(newSection);
				}
				i++;
			}
		} else {
			// An empty filter shows all tags and hides the new-tag group.
			hasExactMatch = true;
			filteredTags = allTags;
		}

		// Each section's items are copied before sorting, so the order in allTags is never
		// changed.
		if (A2DOApplication.getSettings().isTagsUsingAlphaSort()) {
			FetchedResultList<Tag> sortedTags = new FetchedResultList<Tag>();
			sortedTags.getAllFetchedItems().addAll(filteredTags.getAllFetchedItems());
			sortedTags.getAllFetchedSections().addAll(filteredTags.getAllFetchedSections());
			sortedTags.getExtraFetchedStorage().addAll(filteredTags.getExtraFetchedStorage());
			sortedTags.setTimeOfFetch(filteredTags.getTimeOfFetch());
			sortedTags.getExtraFetchedMetaData().putAll(filteredTags.getExtraFetchedMetaData());

			for (FetchedSectionItems section : filteredTags.getAllFetchedSectionItems()) {
				FetchedSectionItems<Tag> newSection = new FetchedSectionItems<Tag>();
				newSection.getFetchedItems().addAll(section.getFetchedItems());
				Collections.sort(newSection.getFetchedItems(), new Comparator<Tag>() {
					@Override
					public int compare(Tag lhs, Tag rhs) {
						return lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
					}
				});
				sortedTags.getAllFetchedSectionItems().add(newSection);
			}
			visibleTags.replaceWith(sortedTags);
		} else {
			visibleTags.replaceWith(filteredTags);
		}

		notifyDataSetChanged();
	}

	@Override
	public void onBindGroupViewHolder(TagPickerGroupViewHolder holder, int groupPosition, int viewType) {
		TagGroup group = null;
		if (hasExactMatch) {
			group = ((TagGroupSection) visibleTags.getAllFetchedSections().get(groupPosition)).getTagGroup();
		} else if (groupPosition != 0) {
			group = ((TagGroupSection) visibleTags.getAllFetchedSections().get(groupPosition - 1)).getTagGroup();
		}

		// group is null for the new-tag group. The flag is false for position 0 in both layouts.
		holder.bind(group, groupPosition != 0);
	}

	@Override
	public TagPickerViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
		return new TagPickerViewHolder(parent);
	}

	@Override
	public void onBindChildViewHolder(TagPickerViewHolder holder, int groupPosition, int childPosition, int viewType) {
		// The actions object is set on every bind, so events from a recycled holder always reach
		// this adapter.
		holder.setActions(this);

		if ((!hasExactMatch) && (groupPosition == 0) && (childPosition == 0)) {
			// The new-tag row is bound with a null tag and the current filter text.
			holder.bind(null, (filterText != null) ? filterText : "");
		} else {
			Tag t = visibleTags.getAllFetchedSectionItems().get(hasExactMatch ? groupPosition : (groupPosition - 1)).getFetchedItem(childPosition);
			holder.bind(t, (filterText != null) ? filterText : "");
		}
	}

	private void notifySelectionChanged(boolean isEnterKey) {
		if (selectionListener != null)
			selectionListener.onSelectionChanged(TagsUtil.serializeTags(getSelectedTags()), isEnterKey);
	}

	public void setLoadingListener(ITagsPickerLoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	@Override
	public boolean onCheckCanExpandOrCollapseGroup(TagPickerGroupViewHolder groupViewHolder, int groupPosition, int x, int y, boolean expand) {
		if (expand) {
			return true;
		}
		return false;
	}
}
