/*
 * Assigns the dialog's view fields by resource id when binding, and nulls them again on unbind so
 * the fragment holds no views afterwards.
 */
package com.quadalix.seltania.v2.screens.tasks.search.presets;

import android.view.View;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class SearchPresetsDialogFragment_ViewBinding implements Unbinder {
	private SearchPresetsDialogFragment target;

	@UiThread
	public SearchPresetsDialogFragment_ViewBinding(SearchPresetsDialogFragment target, View source) {
		this.target = target;

		// Each lookup throws an exception naming the field if the view is missing or of the wrong
		// type; bottomLine is bound to the bottomShadow id.
		target.presetsRecyclerView = Utils.findRequiredViewAsType(source, R.id.presetsRecyclerView, "field 'presetsRecyclerView'", RecyclerView.class);
		target.topLine = Utils.findRequiredView(source, R.id.topLine, "field 'topLine'");
		target.bottomLine = Utils.findRequiredView(source, R.id.bottomShadow, "field 'bottomLine'");
		target.switchMatchAll = Utils.findRequiredViewAsType(source, R.id.matchAllFilters, "field 'switchMatchAll'", Switch.class);
		target.btnDone = Utils.findRequiredViewAsType(source, R.id.presets_done, "field 'btnDone'", AppCompatButton.class);
	}

	@Override
	@CallSuper public void unbind() {
		SearchPresetsDialogFragment target = this.target;
		// The target is cleared first, so a second unbind throws instead of clearing the fields
		// twice.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.presetsRecyclerView = null;
		target.topLine = null;
		target.bottomLine = null;
		target.switchMatchAll = null;
		target.btnDone = null;
	}
}
