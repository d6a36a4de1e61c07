/*
 * Tag entry field with suggestions. On the first completion with no adapter set, it creates a
 * TagsAutoCompletionAdapter. That adapter loads every tag from the DAO in a background task into
 * allTags. Its filter copies allTags under a lock, keeps titles that contain the typed text
 * case-insensitively, sorts them by title and swaps them into filteredTags, which backs the
 * dropdown. Typed text that is not matched becomes a new Tag through defaultObject.
 */
package com.quadalix.seltania.v2.components.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.v2.components.text.tokenautocomplete.TokenCompleteTextView;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TagsEditText extends TokenCompleteTextView<Tag> {
	public TagsEditText(Context context) {
		super(context);
		initDefaults();
	}

	public TagsEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDefaults();
	}

	public TagsEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDefaults();
	}

	private void initDefaults() {
		// Suggestions start after a single typed character.
		setThreshold(1);
		setSaveEnabled(false);
		performBestGuess(false);
		allowDuplicates(false);
	}

	public void setupAdapter() {
		setAdapter(new TagsAutoCompletionAdapter());
	}

	@Override
	public void performCompletion() {
		// Creating the adapter lazily defers the tag load until completion is first used, and
		// super.performCompletion always finds an adapter.
		if (getAdapter() == null) {
			setupAdapter();
		}

		super.performCompletion();
	}

	@Override
	protected Tag defaultObject(String text) {
		// The trimmed text is normalized with the search-term helper; sync status 1 matches what
		// the locations field sets.
		String title = text.trim();
		Tag tag = new Tag();
		tag.setTitle(TagsUtil.normalizeSearchTerm(title));
		tag.setSyncStatus(1);
		return tag;
	}

	@Override
	protected View getViewForObject(Tag tag) {
		TextView token = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.v2_tag_field_token, (ViewGroup) this.getParent(), false);
		token.setText(tag.getTitle());
		return token;
	}

	/**
	 * allTags is guarded by synchronizing on the list itself, because the load callback, addTag
	 * and the filter's worker all touch it. filteredTags is only ever replaced whole, so getCount
	 * stays zero until a filter pass publishes.
	 */
	public class TagsAutoCompletionAdapter extends BaseAdapter implements Filterable {
		private List<Tag> allTags = new ArrayList();
		private List<Tag> filteredTags = new ArrayList();
		private Filter filter = new TagsFilter();
		private boolean loaded = false;

		TagsAutoCompletionAdapter() {
			this.loadTags();
		}

		private void loadTags() {
			(new RTAsyncTask() {
		        Collection<Tag> tags = null;
		        
		        @Override
				protected void doInBackground() throws Throwable {
		        	tags = A2DOApplication.getTodoDAO().getAllTags(false, null);
				}

				@Override
				protected void onSuccess() {
					// The lock keeps a concurrent filter snapshot from copying a half-filled list.
					synchronized (allTags) {
						allTags.clear();
						allTags.addAll(tags);
					}
					// loaded is set only after the copy, so getLoadedTags returns null until the
					// tags are in place.
					loaded = true;
					TagsAutoCompletionAdapter.this.notifyDataSetChanged();
				}
		    }).execute();
		}

		@Override
		public int getCount() {
			return this.filteredTags.size();
		}

		@Override
		public Filter getFilter() {
			return this.filter;
		}

		@Override
		public Object getItem(int position) {
			return this.filteredTags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return this.filteredTags.get(position).getPk();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A passed convertView is reused; only new rows are inflated.
			if(convertView == null) {
				v = LayoutInflater.from(TagsEditText.this.getContext()).inflate(R.layout.v2_view_task_properties_viewer_tags_autocmpletetag, parent, false);
			}

			TextView titleView = (TextView)v.findViewById(R.id.tagAutocompleteSuggestTitle);
			if(titleView != null) {
				titleView.setText(this.filteredTags.get(position).getTitle());
				// Held tags get a separate icon; mutate limits the tint to this drawable instead
				// of every user of the shared resource.
				Drawable icon = TagsEditText.this.getResources().getDrawable(this.filteredTags.get(position).isHeld() ? R.drawable.vector_tagsviewtagicon_held_normal : R.drawable.vector_tagsviewtagicon_normal).mutate();
				DrawableCompat.setTint(icon, TagsEditText.this.getResources().getColor(R.color.v2_color_theme_bluegrey_primary));
				ViewUtils.setStartDrawable(titleView, icon);
			}

			return v;
		}

		@Nullable
		public List<Tag> getLoadedTags() {
			// Returns the live allTags list rather than a copy, so callers share the list the
			// filter locks on.
			return !this.loaded ? null : this.allTags;
		}

		public void addTag(Tag tag) {
			synchronized (this.allTags) {
				// Tags already present by equals are skipped, so only a real addition triggers a
				// refresh.
				if(!this.allTags.contains(tag)) {
					this.allTags.add(tag);
					this.notifyDataSetChanged();
				}
			}

		}

		class TagsFilter extends Filter {
			TagsFilter() {
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<Tag> filtered = new ArrayList();
				// A null constraint yields an empty result.
				if(constraint != null) {
					String search = constraint.toString().toLowerCase();

					List<Tag> snapshot;
					synchronized (TagsAutoCompletionAdapter.this.allTags) {
						// Copying under the lock lets the loop run without holding it while addTag
						// or the load callback change allTags.
						snapshot = new ArrayList<>(TagsAutoCompletionAdapter.this.allTags);
					}

					for (Tag tag : snapshot) {
						// Case-insensitive substring match: the search "wo" keeps "Work" and
						// "Homework", which then sort as Homework, Work.
						if(tag.getTitle().toLowerCase().contains(search) && !filtered.contains(tag)) {
							filtered.add(tag);
						}
					}

					Collections.sort(filtered, (o1, o2)
							-> o1.getTitle().compareToIgnoreCase(o2.getTitle()));
				}

				FilterResults result = new FilterResults();
				result.count = filtered.size();
				result.values = filtered;
				return result;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Filter publishes on the UI thread, and replacing the reference means getView
				// never sees a partly built list.
				TagsAutoCompletionAdapter.this.filteredTags = (List)results.values;
				TagsAutoCompletionAdapter.this.notifyDataSetChanged();
			}
		}
	}
}
