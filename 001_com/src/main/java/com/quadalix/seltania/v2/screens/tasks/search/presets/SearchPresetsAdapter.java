/*
 * Supplies an expandable list of fixed search filters in thirteen sections and turns the user's
 * picks into a type query. The constructor parses the existing search string into selectedPresets,
 * then populatePresets builds the sections and marks matching list entries as enabled. Each row
 * gets this adapter as its action callback, so taps reach addPreset, updatePreset and
 * removePreset, which edit selectedPresets. buildSearchQuery later reads selectedPresets and
 * matchAny to build the string the dialog returns.
 */
package com.quadalix.seltania.v2.screens.tasks.search.presets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.StringRes;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.SearchMetaData;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.SimpleGroupSection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchPresetsAdapter extends AbstractExpandableItemAdapter<SearchPresetsGroupViewHolder, SearchPresetsItemViewHolder> implements ISearchPresetPickerHolderActions {
	/**
	 * Chosen presets in the order they were parsed or added. Lookups use SearchPreset.equals, so
	 * only the value counts, and these methods keep each value at most once.
	 */
	ArrayList<SearchPreset> selectedPresets = new ArrayList<>();
	/**
	 * When true, buildSearchQuery joins terms with OR, otherwise with AND; isMatchAll and
	 * setMatchAll expose the inverse.
	 */
	boolean matchAny;
	private Context context;
	/**
	 * Holds three parallel views of the presets: section headers, per-section item lists at the
	 * same index, and one flat list of every item. The group and child counts read the first two,
	 * so those must stay in step.
	 */
	private FetchedResultList<SearchPreset> fetchedPresets = new FetchedResultList<>();
	private SearchMetaData searchMeta;
	/**
	 * Always this adapter; it is handed to each child holder as its actions.
	 */
	private ISearchPresetPickerHolderActions listener;
	private Handler mainHandler;

	public SearchPresetsAdapter(Context context, SearchMetaData searchMeta) {
		this.context = context;
		// Stable ids come from getGroupId and getChildId, which derive them from positions; this
		// works because the preset list is fixed once built.
		setHasStableIds(true);
		mainHandler = new Handler(Looper.getMainLooper());

		this.listener = this;
		this.searchMeta = searchMeta;

		// A missing metadata object is replaced by a fresh one, so the parse below has an object
		// to read from.
		if (this.searchMeta == null) this.searchMeta = new SearchMetaData();

		ArrayList<String>  queries  = new ArrayList<>();
		ArrayList<Boolean> matchAll = new ArrayList<>();

		// The whole search string is lowercased first, so every token reaching the loop is already
		// lowercase; the helper fills queries with tokens and matchAll with flags.
		TaskList.extractTypeSearchQuery(this.searchMeta.getSearchString().toLowerCase(), queries, matchAll);

		// Only the first flag is kept, and it is stored as is into matchAny; with no flags,
		// matchAny stays false and terms are joined with AND.
		if (matchAll.size() > 0) {
			this.matchAny = matchAll.get(0);
		}

		for (String query : queries) {
			// Every '!' is removed to get the bare token, so '!note' gives 'note'. Negation is
			// read from the leading '!' of the unstripped token.
			String stringQuery = query.toLowerCase().replace("!", "");
			// Connector words are skipped, and so is any token the built-in type check rejects, so
			// free text never becomes a preset.
			if (stringQuery.equals("and") || stringQuery.equals("or")) continue;
			if (!TaskList.isStringBuiltInSearchType(stringQuery)) continue;
			boolean negated = query.startsWith("!");

			// Label and value are both the token. These copies act only as keys, because equality
			// by value lets populatePresets match them to the labelled list entries.
			selectedPresets.add(new SearchPreset(stringQuery, stringQuery, true, negated));
		}

		populatePresets();
	}

	private String getStringById(@StringRes int stringID) {
		return this.context.getString(stringID);
	}

	/**
	 * Rebuilds the whole list from scratch on each call. Each block adds a section with its index,
	 * then adds its items to both the per-section list and the flat list, which keeps the three
	 * lists aligned. Some labels repeat across sections, such as today, tomorrow and this week,
	 * but every value is distinct, and equality relies on that.
	 */
	private void populatePresets() {
		fetchedPresets = new FetchedResultList<>();

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection(getStringById(R.string.show_only), 0));
		List<SearchPreset> onlyPresets = new ArrayList<SearchPreset>();
		onlyPresets.add(new SearchPreset(getStringById(R.string.preset_projects), "proj"));
		onlyPresets.add(new SearchPreset(getStringById(R.string.preset_checklists), "chck"));
		onlyPresets.add(new SearchPreset(getStringById(R.string.preset_normal_tasks), "task"));
		onlyPresets.add(new SearchPreset(getStringById(R.string.preset_sub_tasks), "subtasks"));
		onlyPresets.add(new SearchPreset(getStringById(R.string.preset_all_tasks), "alltasks"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(onlyPresets));
		fetchedPresets.getAllFetchedItems().addAll(onlyPresets);

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection("", 1));
		List<SearchPreset> emptyPresets = new ArrayList<SearchPreset>();
		emptyPresets.add(new SearchPreset(getStringById(R.string.preset_empty_projects), "emptyproj"));
		emptyPresets.add(new SearchPreset(getStringById(R.string.preset_empty_checklists), "emptychck"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(emptyPresets));
		fetchedPresets.getAllFetchedItems().addAll(emptyPresets);

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection("", 2));
		List<SearchPreset> notesPresets = new ArrayList<SearchPreset>();
		notesPresets.add(new SearchPreset(getStringById(R.string.preset_with_notes), "note"));
		notesPresets.add(new SearchPreset(getStringById(R.string.preset_repeating), "repeat"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(notesPresets));
		fetchedPresets.getAllFetchedItems().addAll(notesPresets);

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection(getStringById(R.string.due_date), 3));
		List<SearchPreset> dueDatePresets = new ArrayList<SearchPreset>();
		dueDatePresets.add(new SearchPreset(getStringById(R.string.preset_any_date), "due"));
		dueDatePresets.add(new SearchPreset(getStringById(R.string.preset_no_date), "nodue"));
		dueDatePresets.add(new SearchPreset(getStringById(R.string.preset_overdue), "overdue"));
		dueDatePresets.add(new SearchPreset(getStringById(R.string.preset_today), "duetoday"));
		dueDatePresets.add(new SearchPreset(getStringById(R.string.preset_tomorrow), "duetomorrow"));
		dueDatePresets.add(new SearchPreset(getStringById(R.string.preset_this_week), "duethisweek"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(dueDatePresets));
		fetchedPresets.getAllFetchedItems().addAll(dueDatePresets);

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection(getStringById(R.string.start_date), 4));
		List<SearchPreset> startDatePresets = new ArrayList<SearchPreset>();
		startDatePresets.add(new SearchPreset(getStringById(R.string.preset_any_date), "start"));
		startDatePresets.add(new SearchPreset(getStringById(R.string.preset_no_date), "nostart"));
		startDatePresets.add(new SearchPreset(getStringById(R.string.preset_today), "starttoday"));
		startDatePresets.add(new SearchPreset(getStringById(R.string.preset_tomorrow), "starttomorrow"));
		startDatePresets.add(new SearchPreset(getStringById(R.string.preset_this_week), "startthisweek"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(startDatePresets));
		fetchedPresets.getAllFetchedItems().addAll(startDatePresets);

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection(getStringById(R.string.any_date), 5));
		List<SearchPreset> anyDatePresets = new ArrayList<SearchPreset>();
		anyDatePresets.add(new SearchPreset(getStringById(R.string.preset_today), "anytoday"));
		anyDatePresets.add(new SearchPreset(getStringById(R.string.preset_tomorrow), "anytomorrow"));
		anyDatePresets.add(new SearchPreset(getStringById(R.string.preset_this_week), "anythisweek"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(anyDatePresets));
		fetchedPresets.getAllFetchedItems().addAll(anyDatePresets);

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection("", 6));
		List<SearchPreset> durationPresets = new ArrayList<SearchPreset>();
		durationPresets.add(new SearchPreset(getStringById(R.string.preset_with_duration), "duration"));
		durationPresets.add(new SearchPreset(getStringById(R.string.preset_in_progress), "inprogress"));
		durationPresets.add(new SearchPreset(getStringById(R.string.preset_paused), "paused"));
		durationPresets.add(new SearchPreset(getStringById(R.string.preset_scheduled), "scheduled"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(durationPresets));
		fetchedPresets.getAllFetchedItems().addAll(durationPresets);

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection("", 7));
		List<SearchPreset> priorityPresets = new ArrayList<SearchPreset>();
		priorityPresets.add(new SearchPreset(getStringById(R.string.preset_starred), "starred"));
		priorityPresets.add(new SearchPreset(getStringById(R.string.preset_any_priority), "prio"));
		priorityPresets.add(new SearchPreset(getStringById(R.string.preset_high_priority), "hiprio"));
		priorityPresets.add(new SearchPreset(getStringById(R.string.preset_medium_priority), "medprio"));
		priorityPresets.add(new SearchPreset(getStringById(R.string.preset_low_priority), "lowprio"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(priorityPresets));
		fetchedPresets.getAllFetchedItems().addAll(priorityPresets);

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection("", 8));
		List<SearchPreset> taggedPresets = new ArrayList<SearchPreset>();
		taggedPresets.add(new SearchPreset(getStringById(R.string.preset_with_tags), "anytag"));
		taggedPresets.add(new SearchPreset(getStringById(R.string.preset_without_tags), "notag"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(taggedPresets));
		fetchedPresets.getAllFetchedItems().addAll(taggedPresets);

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection("", 9));
		List<SearchPreset> locationPresets = new ArrayList<SearchPreset>();
		locationPresets.add(new SearchPreset(getStringById(R.string.preset_with_locations), "anylocation"));
		locationPresets.add(new SearchPreset(getStringById(R.string.preset_without_locations), "nolocation"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(locationPresets));
		fetchedPresets.getAllFetchedItems().addAll(locationPresets);

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection("", 10));
		List<SearchPreset> mediaPresets = new ArrayList<SearchPreset>();
		mediaPresets.add(new SearchPreset(getStringById(R.string.preset_with_pictures), "pict"));
		mediaPresets.add(new SearchPreset(getStringById(R.string.preset_with_audio), "audio"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(mediaPresets));
		fetchedPresets.getAllFetchedItems().addAll(mediaPresets);

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection("", 11));
		List<SearchPreset> actionPresets = new ArrayList<SearchPreset>();
		actionPresets.add(new SearchPreset(getStringById(R.string.preset_action_any), "action"));
		actionPresets.add(new SearchPreset(getStringById(R.string.preset_action_call), "call"));
		actionPresets.add(new SearchPreset(getStringById(R.string.preset_action_message), "sms"));
		actionPresets.add(new SearchPreset(getStringById(R.string.preset_action_email), "email"));
		actionPresets.add(new SearchPreset(getStringById(R.string.preset_action_visit), "visit"));
		actionPresets.add(new SearchPreset(getStringById(R.string.preset_action_google), "google"));
		actionPresets.add(new SearchPreset(getStringById(R.string.preset_action_url), "browse"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(actionPresets));
		fetchedPresets.getAllFetchedItems().addAll(actionPresets);

		fetchedPresets.getAllFetchedSections().add(new SimpleGroupSection("", 12));
		List<SearchPreset> freePresets = new ArrayList<SearchPreset>();
		freePresets.add(new SearchPreset(getStringById(R.string.preset_capturedfromemail), "capturedmail"));
		fetchedPresets.getAllFetchedSectionItems().add(new FetchedSectionItems(freePresets));
		fetchedPresets.getAllFetchedItems().addAll(freePresets);




		// Restores the checked state: a list entry whose value was parsed becomes enabled and
		// takes the parsed negation. For example, a parsed '!overdue' marks the overdue row
		// enabled and negated. The parsed copies stay in selectedPresets, separate from these list
		// objects.
		for (SearchPreset preset : fetchedPresets.getAllFetchedItems()) {
			if (selectedPresets.contains(preset)) {
				preset.negated = selectedPresets.get(selectedPresets.indexOf(preset)).negated;
				preset.enabled = true;
			}
		}

		notifyDataSetChanged();
	}

	@Override
	public void removePreset(SearchPreset preset) {
		// Removes the entry with the same value, whichever object is passed in; a preset that is
		// not present leaves the list unchanged.
		if (selectedPresets.contains(preset)) {
			selectedPresets.remove(preset);
		}
	}

	@Override
	public int getGroupCount() {
		return fetchedPresets.getAllFetchedSections().size();
	}

	/**
	 * Builds 'type: ' followed by the selected tokens, each prefixed with '!' when negated, joined
	 * with OR when matchAny is set and AND otherwise. If more than one of call, sms, email, visit
	 * and browse is selected, they are first combined into one bracketed OR term placed ahead of
	 * the rest. For example, call, sms, then negated note with matchAny false gives 'type: (call
	 * OR sms)  AND !note', with two spaces because the group ends in a space.
	 */
	public String buildSearchQuery() {
		StringBuilder builder = new StringBuilder();

		builder.append("type: ");
		// Several selected action types are grouped together with OR
		StringBuilder mutuallyExclusive = new StringBuilder();
		mutuallyExclusive.append("(");
		int typeCount = 0;
		for (SearchPreset preset : selectedPresets) {
			// Only these five values go into the group; 'action' and 'google' are joined like any
			// other term.
			if (preset.value.equals("call") || preset.value.equals("sms") || preset.value.equals("email") || preset.value.equals("visit") || preset.value.equals("browse")) {
				if (typeCount > 0) {
					mutuallyExclusive.append(" OR ");
				}
				typeCount++;
				if (preset.negated) {
					mutuallyExclusive.append("!" + preset.value);
				} else {
					mutuallyExclusive.append(preset.value);
				}
			}
		}
		mutuallyExclusive.append(") ");

		int count = 0;
		// A single action value is not wrapped in brackets and is instead joined in the loop below
		// like any other term.
		if (typeCount > 1) {
			builder.append(mutuallyExclusive);
			count++;
		}
		for (SearchPreset preset : selectedPresets) {
			// Skips the action values already written inside the bracketed group, but only when
			// that group was written.
			if (typeCount > 1 && (preset.value.equals("call") || preset.value.equals("sms") || preset.value.equals("email") || preset.value.equals("visit") || preset.value.equals("browse"))) {
				continue;
			}
			if (count > 0) {
				if (matchAny)
					builder.append(" OR ");
				else builder.append(" AND ");
			}

			if (preset.negated) {
				builder.append("!" + preset.value);
			} else {
				builder.append(preset.value);
			}

			count++;
		}

		// The builder always holds the 'type: ' prefix, so emptiness is judged by the selection
		// size, giving an empty string when nothing is chosen.
		if (selectedPresets.size() > 0) return builder.toString();

		return "";
	}

	public boolean isMatchAll() {
		return !matchAny;
	}

	@Override
	public int getChildCount(int groupPosition) {
		// Reads the item list at the same index as the section, relying on populatePresets keeping
		// the two aligned.
		return fetchedPresets.getAllFetchedSectionItems().get(groupPosition).getFetchedItems().size();
	}

	public void setMatchAll(boolean matchAll) {
		// The switch means match all, so its value is stored inverted; checked gives AND joins.
		matchAny = !matchAll;

	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids encode both positions, so group 3, child 2 gives 3002. They stay distinct
		// while every section has fewer than 1000 items, and the largest here has seven.
		return groupPosition * 1000 + childPosition;
	}

	@Override
	public void onBindGroupViewHolder(SearchPresetsGroupViewHolder holder, int groupPosition, int viewType) {
		// The first group passes false so no separator is drawn above it; a negative position
		// binds null, which the holder shows as blank.
		holder.bindSection(groupPosition >= 0 ? (SimpleGroupSection) fetchedPresets.getAllFetchedSections().get(groupPosition) : null, groupPosition != 0);
	}

	@Override
	public SearchPresetsGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
		return new SearchPresetsGroupViewHolder(parent);
	}

	@Override
	public void updatePreset(SearchPreset preset) {
		// If no entry has this value, the given object itself is stored; otherwise only its
		// negation is copied onto the stored entry, which keeps its own label.
		if (!selectedPresets.contains(preset)) {
			selectedPresets.add(preset);
		} else {
			selectedPresets.get(selectedPresets.indexOf(preset)).negated = preset.negated;
		}
	}

	@Override
	public SearchPresetsItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
		return new SearchPresetsItemViewHolder(parent);
	}

	@Override
	public void onBindChildViewHolder(SearchPresetsItemViewHolder holder, int groupPosition, int childPosition, int viewType) {
		// Every row reports taps back to this adapter through the action callbacks.
		holder.setActions(listener);
		// The second argument is false only for the last item of its section.
		holder.bindPreset(fetchedPresets.getAllFetchedSectionItems().get(groupPosition).getFetchedItem(childPosition), childPosition != fetchedPresets.getAllFetchedSectionItems().get(groupPosition).size() - 1);
	}

	@Override
	public void addPreset(SearchPreset preset) {
		// Adds by value without duplicates, then copies the negation onto the stored entry; when
		// the object was just added, that entry is the object itself.
		if (!selectedPresets.contains(preset)) {
			selectedPresets.add(preset);
		}
		selectedPresets.get(selectedPresets.indexOf(preset)).negated = preset.negated;
	}

	@Override
	public boolean onCheckCanExpandOrCollapseGroup(SearchPresetsGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
		// Expanding is always allowed and collapsing is always refused, so the groups, which the
		// dialog opens expanded, stay open.
		if (expand) return true; else return false;
	}
}
