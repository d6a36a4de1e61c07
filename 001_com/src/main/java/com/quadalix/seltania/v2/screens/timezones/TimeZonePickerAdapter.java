/*
 * Feeds the expandable time-zone list from an array of zone ids held in resources. A background
 * task builds allResults: an optional leading section holding only the default marker, then one
 * section of TimeZone objects. While loading, both counts report zero. When the task ends,
 * deliverResult stores the data and reapplies the last filter, which fills displayedResults, the
 * list that counts and binding read. A tapped child reaches the change listener through
 * onTimeZoneSelected.
 */
package com.quadalix.seltania.v2.screens.timezones;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.TimeZoneSection;
import com.quadalix.seltania.v2.utils.Log;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TimeZonePickerAdapter extends AbstractExpandableItemAdapter<TimeZoneGroupViewHolder, TimeZoneViewHolder> implements TimeZoneViewHolder.OnTimeZoneActionListener {

  public interface TimeZoneChangeListener {
    void onTimeZoneChanged(String timeZoneId);
  }

  public interface TimeZonesLoadingListener {
    void onLoadingStarted();

    void onLoadingFinished();
  }


  private Context context;

  private Handler mainHandler;

  /**
   * allResults holds every loaded section. displayedResults holds the filtered copy that counts
   * and binding read, and it stays empty until filter first runs.
   */
  private FetchedResultList<Object> allResults = new FetchedResultList<Object>();
  private FetchedResultList<Object> displayedResults = new FetchedResultList<Object>();

  /**
   * When true, section 0 is the default-marker section and the zone section sits at index 1.
   */
  private boolean hasDefaultItem;
  private TimeZonePickerAdapter.TimeZoneChangeListener changeListener;
  private boolean loading;
  private TimeZonePickerAdapter.TimeZonesLoadingListener loadingListener;

  /**
   * Last trimmed filter text. It is null until filter is first called, and deliverResult reapplies
   * it once loading ends.
   */
  private String filterText;

  TimeZonePickerAdapter(Context context, boolean hasDefaultItem) {
    super();
    this.context = context;
    this.hasDefaultItem = hasDefaultItem;

    this.mainHandler = new Handler(Looper.getMainLooper());

    // Ids are derived from positions; see getGroupId and getChildId.
    setHasStableIds(true);
    loadTimeZones();
  }


  private void loadTimeZones() {
    Log.info("TIMEZONE PICKER", "Loading time zones");
    // Set before the task starts so the list reports no groups until data is delivered.
    loading = true;
    // On the constructor path no listener has been set yet, so this call is skipped there.
    if (loadingListener != null) loadingListener.onLoadingStarted();

    new RTAsyncTask() {
      FetchedResultList<Object> result = null;

      @Override
      protected void doInBackground() throws Throwable {
        result = new FetchedResultList<Object>();


        // leading section with the single "use default" entry
        if (hasDefaultItem) {
          // Empty title, since the group binder hides the header of group 0 anyway.
          TimeZoneSection clearSection = new TimeZoneSection("");
          result.getAllFetchedSections().add(clearSection);

          FetchedSectionItems<Object> cleanItems = new FetchedSectionItems<Object>();
          cleanItems.addFetchedItem("TIMEZONE_USE_DEFAULT");
          result.getAllFetchedSectionItems().add(cleanItems);
        }


        FetchedSectionItems<Object> sectionItems = new FetchedSectionItems<Object>();
        List<Object> timeZoneItems = new ArrayList<Object>();
        // Each id from the resource array becomes a TimeZone object. TimeZone.getTimeZone returns
        // GMT for an id it does not recognise.
        String[] allTimeZones = A2DOApplication.getContext().getResources().getStringArray(R.array.v2_supported_timezones);
        for(String id : allTimeZones) {
          TimeZone t = TimeZone.getTimeZone(id);
          timeZoneItems.add(t);
        }

        // An empty array adds no zone section, which leaves at most the default section.
        if (timeZoneItems.size() != 0) {
          TimeZoneSection section = new TimeZoneSection(context.getString(R.string.timezones));
          result.getAllFetchedSections().add(section);

          sectionItems.addFetchedItems(timeZoneItems);
          result.getAllFetchedSectionItems().add(sectionItems);
        }

        Log.debug("MOVE TO", "Finished loading");
      }

      @Override
      protected void onSuccess() {
        deliverResult(result);
      }

      @Override
      protected void onFinished() {

      }

      @Override
      protected void onCancelled() {
        // Cancel and error both deliver an empty list in place of whatever the task had built.
        deliverResult(new FetchedResultList<Object>());
      }

      @Override
      protected void onError(Throwable exception) {
        deliverResult(new FetchedResultList<Object>());
      }

      void deliverResult(FetchedResultList<Object> result) {
        if (result != null) allResults.replaceWith(result);

        loading = false;

        // Re-filtering copies the new data into displayedResults and notifies the view. If filter
        // was never called, displayedResults stays empty.
        if (filterText != null) filter(filterText);

        if (loadingListener != null) loadingListener.onLoadingFinished();
      }
    }.execute();
  }

  @Override
  public int getGroupCount() {
    if (loading) {
      return 0;
    } else {
      return displayedResults.getAllFetchedSections().size();
    }
  }

  @Override
  public int getChildCount(int groupPosition) {
    if (loading) {
      return 0;
    } else {
      // groupPosition indexes the item lists, which run parallel to getAllFetchedSections.
      return displayedResults.getAllFetchedSectionItems().get(groupPosition).getFetchedItems().size();
    }
  }


  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Example: group 1, child 3 gives id 4.
    return groupPosition + childPosition;
  }


  @NonNull
  @Override
  public TimeZoneViewHolder onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new TimeZoneViewHolder(parent);
  }

  @Override
  public TimeZoneGroupViewHolder onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new TimeZoneGroupViewHolder(parent);
  }

  @Override
  public void onBindGroupViewHolder(@NonNull TimeZoneGroupViewHolder holder, int groupPosition, int viewType) {
    // Group 0 gets -1, so its header is hidden. Every later group shows the time zones title.
    holder.setTitle((groupPosition == 0 ? -1 : R.string.timezones));
  }

  public void filter(@NonNull String text) {
    // Example: "  Pacific " is stored as "Pacific" and matched as "pacific" against each zone's
    // lower-cased display name.
    filterText = text.trim();

    FetchedResultList<Object> filteredResult = new FetchedResultList<Object>();

    if (!TextUtils.isEmpty(filterText)) {
      String simplified = filterText.toLowerCase();

      List<Object> items = new ArrayList<Object>();

      // Only the zone section is searched, and the result holds just that one section, so the
      // default entry is absent while filtering. No match yields an empty list.
      if (allResults.getAllFetchedSectionItems().size() > (hasDefaultItem ? 1 : 0))
      for (Object o : allResults.getAllFetchedSectionItems().get((hasDefaultItem ? 1 : 0)).getFetchedItems()) {
        if (o instanceof TimeZone) {
          TimeZone t = (TimeZone) o;
          if (t.getDisplayName().toLowerCase().contains(simplified)) {
            items.add(t);
          }
        }
      }

      FetchedSectionItems<Object> sectionItems = new FetchedSectionItems<Object>();

      if (items.size() > 0) {
        TimeZoneSection section = new TimeZoneSection(context.getString(R.string.timezones));
        filteredResult.getAllFetchedSections().add(section);

        sectionItems.addFetchedItems(items);
        filteredResult.getAllFetchedSectionItems().add(sectionItems);
      }

    } else {
      // Empty text shows everything, including the default section.
      filteredResult = allResults;
    }


    displayedResults.replaceWith(filteredResult);
    notifyDataSetChanged();

    Log.info("TIME ZONES", "Filter: " + filterText);
  }

  @Override
  public void onBindChildViewHolder(@NonNull TimeZoneViewHolder holder, int groupPosition, int childPosition, int viewType) {
    Object item = displayedResults.getAllFetchedSectionItems().get(groupPosition).getFetchedItems().get(childPosition);
    // The default marker is a String, so its holder is bound with null.
    holder.bind((item instanceof TimeZone ? (TimeZone) item : null));
    holder.setActionListener(this);
  }

  @Override
  public boolean onCheckCanExpandOrCollapseGroup(TimeZoneGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
    // Touching a group never collapses or expands it.
    return false;
  }

  @Override
  public void onTimeZoneSelected(String timeZoneID) {
    if (changeListener != null) changeListener.onTimeZoneChanged(timeZoneID);
  }

  public void setLoadingListener(TimeZonesLoadingListener loadingListener) {
    this.loadingListener = loadingListener;
  }

  public void setChangeListener(TimeZoneChangeListener changeListener) {
    this.changeListener = changeListener;
  }
}
