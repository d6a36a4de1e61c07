/*
 * Backs a list of the seven weekdays, Monday through Sunday, with a check mark beside each chosen
 * day. The selection lives in a map from day to flag, kept apart from the fixed day list, so reset
 * rebuilds the rows and clears the selection in one step. Every selection change calls
 * notifyDataSetChanged so visible rows redraw. getView reuses rows through a holder stored in each
 * view's tag.
 */
package com.quadalix.seltania.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.DayOfWeek;
import com.quadalix.seltania.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaysOfWeekListAdapter extends BaseAdapter {

    public class DayOfWeekViewHolder {
        public TextView label;
        public ImageView checkMark;
    }

    private Context context = null;
    private List<DayOfWeek> days = new ArrayList<DayOfWeek>();
    /**
     * Days missing from the map count as unselected. deselectDay stores false instead of removing
     * the key, so lookups must check the value, not just whether the key is present.
     */
    private Map<DayOfWeek, Boolean> selectedByDay = new HashMap<DayOfWeek, Boolean>();

    public DaysOfWeekListAdapter(Context context) {
        this.context = context;
        reset();
    }

    public void reset() {
        days.clear();
        days.addAll(Arrays.asList(DayOfWeek.MON, DayOfWeek.TUE, DayOfWeek.WED, DayOfWeek.THU, DayOfWeek.FRI, DayOfWeek.SAT, DayOfWeek.SUN));
        // Called with no arguments, so the varargs array is empty and every selection is cleared.
        setSelectedDays();
    }

    public void selectDay(DayOfWeek day) {
        selectedByDay.put(day, true);
        notifyDataSetChanged();
    }

    public void selectDays(List<DayOfWeek> daysList) {
        setSelectedDays(daysList.toArray(new DayOfWeek[] {}));
    }

    public void setSelectedDays(DayOfWeek... selectedDays) {
        selectedByDay.clear();
        // Both a null array and an empty array leave the map empty, which means no day is
        // selected.
        if (selectedDays != null) {
            if (selectedDays.length > 0) {
                for (DayOfWeek dayOfWeek : selectedDays)
                    selectedByDay.put(dayOfWeek, true);
            }
        }

        notifyDataSetChanged();
    }

    public List<DayOfWeek> getSelectedDays() {
        List<DayOfWeek> result = new ArrayList<DayOfWeek>();
        // Order follows the HashMap's iteration, not Monday first. Days stored as false are
        // skipped.
        for (DayOfWeek dayOfWeek : selectedByDay.keySet())
            if (selectedByDay.get(dayOfWeek))
                result.add(dayOfWeek);

        return result;
    }

    public void deselectDay(DayOfWeek day) {
        selectedByDay.put(day, false);
        notifyDataSetChanged();
    }

    /**
     * Unboxes the stored Boolean; a day that was never touched returns false.
     */
    public boolean isDaySelected(DayOfWeek day) {
        if (selectedByDay.containsKey(day))
            return selectedByDay.get(day);
        return false;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int i) {
        return days.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // The context must be an Activity, since any other Context fails this cast.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.list_dayofweek, null);
            DayOfWeekViewHolder holder = new DayOfWeekViewHolder();
            holder.label = (TextView) view.findViewById(R.id.TVDayOfWeek);
            holder.checkMark = (ImageView) view.findViewById(R.id.IVDayOfWeek);
            view.setTag(holder);
        }

        DayOfWeek data = (DayOfWeek) getItem(i);
        // A recycled row's tag still holds the holder made when it was inflated, so rebinding
        // skips findViewById.
        DayOfWeekViewHolder holder = (DayOfWeekViewHolder) view.getTag();
        holder.label.setText(DateUtils.getDayResourceId(data, false));
        // INVISIBLE keeps the check mark's layout space, unlike GONE.
        holder.checkMark.setVisibility(isDaySelected(data) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

}
