/*
 * Row holder for an extra group slot: it inflates its own layout, ignores whatever group it is
 * bound to, and always reports its container as gone.
 */
package com.quadalix.seltania.v2.screens.lists.viewholders.listpanel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskListGroup;

public class ExtraListGroupViewHolder extends AbstractListGroupViewHolder  {


    public ExtraListGroupViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_extra_list_group, parent, false));
    }

    @Override
    public void bind(TaskListGroup group, int position) {

    }

    @Override
    public int getContainerVisibility() {
        return View.GONE;
    }

}
