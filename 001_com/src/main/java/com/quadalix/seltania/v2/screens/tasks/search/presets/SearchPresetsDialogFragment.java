/*
 * Shows the search presets in a dialog and returns the built query to a listener. newInstance
 * stores the current search metadata, and onViewCreated passes it to a new SearchPresetsAdapter
 * wrapped by an expandable item manager whose groups start expanded. Scrolling toggles the top
 * line and bottom shadow, the switch sets the adapter's match mode, and Done passes
 * buildSearchQuery's result to the listener before dismissing.
 */
package com.quadalix.seltania.v2.screens.tasks.search.presets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.SearchMetaData;
import com.quadalix.seltania.v2.base.fragment.AbstractBase2DoDialogFragment;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

public class SearchPresetsDialogFragment extends AbstractBase2DoDialogFragment {
	@BindView(R.id.presetsRecyclerView)
	RecyclerView        presetsRecyclerView;
	@BindView(R.id.topLine)
	View                topLine;
	@BindView(R.id.bottomShadow)
	View                bottomLine;
	@BindView(R.id.matchAllFilters)
	Switch              switchMatchAll;
	@BindView(R.id.presets_done)
	AppCompatButton     btnDone;
	private LinearLayoutManager layoutManager;
	private SearchPresetsAdapter presetsAdapter;
	private RecyclerViewExpandableItemManager expandableManager;
	private RecyclerView.Adapter               wrappedAdapter;
	private ISearchPresetsDialogListener       listener;
	/**
	 * Read only in onViewCreated; the adapter replaces a null value with a fresh object.
	 */
	private SearchMetaData                     searchMeta;

	public SearchPresetsDialogFragment() {

	}

	/**
	 * The metadata goes in a field, not the arguments bundle, so it must be set through this
	 * factory before the view is created.
	 */
	public static SearchPresetsDialogFragment newInstance(SearchMetaData searchMetaData) {
		SearchPresetsDialogFragment fragment = new SearchPresetsDialogFragment();
		fragment.searchMeta = searchMetaData;
		return fragment;
	}

	public void setListener(ISearchPresetsDialogListener searchPresetsDialogListener) {
		this.listener = searchPresetsDialogListener;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View v = layoutInflater.inflate(R.layout.v2_fragment_dialog_searchpresets, viewGroup, false);
		ButterKnife.bind(this, v);

		// Window feature requests only take effect before the window's content is set, which has
		// not happened yet when onCreateView runs.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		return v;
	}

	private void applySearchAndDismiss() {
		// Without a listener the choice is dropped, but the dialog still closes.
		if (listener != null && presetsAdapter != null) {
			listener.onSearchQueryChosen(presetsAdapter.buildSearchQuery());
		}

		dismiss();
	}

	@Override
	public void onDestroyView() {
		// The scroll listener refers to the bound views and the layout manager, so it is removed
		// before the view is torn down.
		presetsRecyclerView.clearOnScrollListeners();

		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();

		resizeDialog(0.95f, 400);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Rebuilt by the system, the dialog has neither its metadata nor a listener to report the
		// choice to, so it closes instead of showing presets whose Done does nothing.
		if (listener == null) dismiss();

		// The list starts at the top, so the top line stays hidden until the list scrolls.
		topLine.setVisibility(View.INVISIBLE);

		presetsAdapter = new SearchPresetsAdapter(getActivity(), searchMeta);
		// No saved state is passed, so the groups always open expanded.
		expandableManager = new RecyclerViewExpandableItemManager(null);
		expandableManager.setDefaultGroupsExpandedState(true);

		layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
		presetsRecyclerView.setLayoutManager(layoutManager);

		RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();
		presetsRecyclerView.setItemAnimator(animator);

		// The RecyclerView gets the manager's wrapper, which flattens groups and children into one
		// list, so positions in the scroll listener count both.
		wrappedAdapter = expandableManager.createWrappedAdapter(presetsAdapter);
		presetsRecyclerView.setAdapter(wrappedAdapter);

		presetsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// The top line shows once the first row is not fully visible, and the bottom
				// shadow shows while the last row is not. For example, with 40 rows the shadow
				// hides when row 39 is fully shown.
				if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
					topLine.setVisibility(View.INVISIBLE);
				} else {
					topLine.setVisibility(View.VISIBLE);
				}

				if (layoutManager.findLastCompletelyVisibleItemPosition() == (layoutManager.getItemCount() - 1)) {
					bottomLine.setVisibility(View.INVISIBLE);
				} else {
					bottomLine.setVisibility(View.VISIBLE);
				}
			}
		});

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				applySearchAndDismiss();
			}
		});

		// Set before the change listener is attached, so this initial value does not call
		// setMatchAll.
		switchMatchAll.setChecked(presetsAdapter.isMatchAll());

		switchMatchAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
				presetsAdapter.setMatchAll(checked);
			}
		});
	}

	public interface ISearchPresetsDialogListener {
		/**
		 * Receives the built query, or an empty string when nothing is selected.
		 */
		void onSearchQueryChosen(String searchString);
	}
}
