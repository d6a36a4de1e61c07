package com.quadalix.seltania.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagType;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.AppTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Holds the TEXT tags in dao order; nonTextTags holds every other type. Only one list is shown
     * at a time, chosen by tagType.
     */
    private List<Tag> textTags = new ArrayList<Tag>();
    private List<Tag> nonTextTags = new ArrayList<Tag>();
    /**
     * Both maps use lower-cased titles as keys, so titles that differ only in case count as the
     * same tag.
     */
    private Map<String, Tag> tagsByTitle = new HashMap<String, Tag>();
    /**
     * reload does not clear this map, so a selection survives a filter change as long as the
     * titles still match.
     */
    private Map<String, Tag> selectedTags = new HashMap<String, Tag>();
    /**
     * A null or empty filter means reload applies no filtering.
     */
    private String filter = null;
    private boolean selectionMode = false;

    private TagType tagType = TagType.TEXT;

    private Context context;
    private TodoDAO todoDao;

    public TagsAdapter(final Context context, final TodoDAO todoDao) {
        this.context = context;
        this.todoDao = todoDao;
        // Fills the lists at once, so the adapter has data before it is attached to a view.
        reload();
    }

    /**
     * Stores the current order of the shown tags as their vertical indexes.
     * Called before changing the selection mode.
     */
    private void saveVerticalIndexes() {
        try {
            List<Tag> itemsList = tagType == TagType.TEXT ? textTags : nonTextTags;
            // The starting vertical index:
            int verticalIndex = tagType == TagType.TEXT ? 0 : 100000;

            // Each tag's position in the shown list becomes its index and is saved at once. Text
            // tags are numbered from 0 and other tags from 100000, so the third non-text tag gets
            // 100002.
            for (Tag tag : itemsList) {
                tag.setVerticalIndex(verticalIndex);
                todoDao.saveTag(tag);
                verticalIndex ++;
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
    /**
     * Returns the existing Tag of title <code>title</code>, or creates one of type
     * <code>tagType</code> through the dao. A newly created tag is added to the shown list
     * and to the selected tags.
     * @param tagType Type of the tag
     * @param title Title of the tag.
     * @return The tag.
     */
    public Tag getOrCreateTag(TagType tagType, String title) {
        return getOrCreateTag(tagType, title, null);
    }

    public Tag getOrCreateTag(TagType tagType, String title, String notes) {
        Tag res;
        // The lookup ignores case: asking for "Work" when "work" exists returns the existing tag
        // and creates nothing.
        if (!tagsByTitle.containsKey(title.toLowerCase())) {
            // The new tag goes into the list of the type currently shown (this.tagType), while the
            // dao receives the tagType argument.
            List<Tag> itemsList = this.tagType == TagType.TEXT ? textTags : nonTextTags;
            res = todoDao.createTag(title, tagType, notes);
            itemsList.add(res);
            tagsByTitle.put(res.getTitle().toLowerCase(), res);
            // A newly created tag also starts out selected.
            selectedTags.put(res.getTitle().toLowerCase(), res);
            notifyDataSetChanged();
        } else {
            res = tagsByTitle.get(title.toLowerCase());
        }

        return res;
    }

    public void reload() {
        // Without a dao the lists stay as they were, but observers are still notified.
        if (todoDao != null) {
            textTags.clear();
            nonTextTags.clear();
            tagsByTitle.clear();

            // An empty or null filter loads all tags; otherwise the dao search decides which tags
            // match.
            Collection<Tag> tags = TextUtils.isEmpty(filter) ? todoDao.getAllTags() : todoDao.findTags(filter);
            for (Tag tag : tags) {
                // Titles that are equal once lower-cased share one map entry, with the later tag
                // winning, while both tags stay in the list.
                tagsByTitle.put(tag.getTitle().toLowerCase(), tag);
                if (tag.getType() == TagType.TEXT)
                    textTags.add(tag);
                else
                    nonTextTags.add(tag);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Together with insertIntoList this lets a caller move a tag: remove it, then insert it at the
     * target position. Neither method notifies, and the order is saved only by saveVerticalIndexes
     * when the selection mode changes.
     */
    public void removeFromList(Tag tag) {
        List<Tag> itemsList = tagType == TagType.TEXT ? textTags : nonTextTags;
        itemsList.remove(tag);
    }

    public void insertIntoList(Tag project, int targetPosition) {
        List<Tag> itemsList = this.tagType == TagType.TEXT ? textTags : nonTextTags;
        // targetPosition must lie between 0 and the list size, as List.add requires.
        itemsList.add(targetPosition, project);
    }

    public void setTagType(TagType tagType) {
        // Only switches which list is shown; nothing is reloaded.
        this.tagType = tagType;
        notifyDataSetChanged();
    }

    public void setFilter(String filter) {
        this.filter = filter;
        reload();
    }

    public void setSelectedTags(List<Tag> selectedTags) {
        // Replaces the whole selection; a null list leaves it empty.
        this.selectedTags.clear();
        if (selectedTags != null) {
            for (Tag tag : selectedTags)
                this.selectedTags.put(tag.getTitle().toLowerCase(), tag);
        }
        notifyDataSetChanged();
    }

    /***
     * Sets whether we're in selection mode or not.
     * @param selectionMode true, if we're in selection mode, false otherwise.
     */
    public void setSelectionMode(boolean selectionMode) {
        // The order is saved for the current type and list before the flag changes.
        saveVerticalIndexes();
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public TagType getTagType() {
        return tagType;
    }

    public void deleteTag(Tag tag) {
        List<Tag> itemsList = tagType == TagType.TEXT ? textTags : nonTextTags;
        // Removes the tag from the selection, the shown list and the lookup before the dao deletes
        // it.
        if (this.selectedTags.containsKey(tag.getTitle().toLowerCase())) {
            this.selectedTags.remove(tag.getTitle().toLowerCase());
        }
        itemsList.remove(tag);
        tagsByTitle.remove(tag.getTitle().toLowerCase());
        todoDao.deleteTag(tag, true, false);
        notifyDataSetChanged();
    }

    /**
     * Returns true if tag of matching title is available.
     * @param title The title of a tag.
     * @return True if tag with that title already exists, false otherwise.
     */
    public boolean hasTag(String title) {
        // A null title is looked up as an empty string instead of failing.
        String lowerTitle = title == null ? "" : title;
        return tagsByTitle.containsKey(lowerTitle.toLowerCase());
    }

    /**
     * Toggles the selected state of the tag.
     * @param tag The Tag to toggle the selection on.
     */
    public void toggleSelection(Tag tag) {
        // Tags missing from the loaded set are ignored, so toggling a tag that reload filtered out
        // does nothing.
        if (tagsByTitle.containsKey(tag.getTitle().toLowerCase())) {
            if (selectedTags.containsKey(tag.getTitle().toLowerCase()))
                selectedTags.remove(tag.getTitle().toLowerCase());
            else
                selectedTags.put(tag.getTitle().toLowerCase(), tag);
            notifyDataSetChanged();
        }
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void clearSelection() {
        selectedTags.clear();
        notifyDataSetChanged();
    }

    public void clearFilter() {
        this.filter = null;
        reload();
    }

    // Currently selected tags
    public Collection<Tag> getSelectedTags() {
        // Returns the map's live values view, so it follows later selection changes rather than
        // being a snapshot.
        return selectedTags.values();
    }

    @Override
    public int getCount() {
        return tagType == TagType.TEXT ? textTags.size() : nonTextTags.size();
    }

    @Override
    public Object getItem(int i) {
        return tagType == TagType.TEXT ? textTags.get(i) : nonTextTags.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change when tags are moved or filtered.
        return i;
    }

    /**
     * Caches the child views of one grid cell, so getView does not look them up again when a cell
     * is recycled.
     */
    public class TagViewHolder {
        public ImageView selectedIcon;
        public ImageView unselectedIcon;
        public ImageView selectedBackground;
        public ImageView editButton;
        public ImageView moveHandle;
        public TextView title;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder = null;
        if (convertView == null) {
            // The context must be an Activity, because its layout inflater is used.
            convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.grid_listview_item_tag, null);

            holder = new TagViewHolder();
            holder.selectedBackground = (ImageView) convertView.findViewById(R.id.imageView0);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.ok);
            holder.unselectedIcon = (ImageView) convertView.findViewById(R.id.ok1);
            holder.title = (TextView) convertView.findViewById(R.id.hiddenBadge);
            holder.editButton = (ImageView) convertView.findViewById(R.id.editButton);
            holder.moveHandle = (ImageView)convertView.findViewById(R.id.listMove);

            // The listener is set once per inflated cell; the tag it acts on is updated on each
            // bind below.
            holder.editButton.setOnClickListener(this);
            convertView.setTag(holder);
        }

        holder = (TagViewHolder) convertView.getTag();
        Tag tag = (Tag) getItem(position);
        // The button carries its tag, so onClick knows which tag to delete.
        holder.editButton.setTag(tag);

        holder.title.setText(tag.getTitle());
        // Selected cells show the check icon and the background. Unselected cells hide the check
        // icon, keep the background's space with INVISIBLE and show the empty icon.
        holder.selectedIcon.setVisibility(selectedTags.containsKey(tag.getTitle().toLowerCase()) ? View.VISIBLE : View.GONE);
        holder.selectedBackground.setVisibility(selectedTags.containsKey(tag.getTitle().toLowerCase()) ? View.VISIBLE : View.INVISIBLE);
        holder.unselectedIcon.setVisibility(selectedTags.containsKey(tag.getTitle().toLowerCase()) ? View.GONE : View.VISIBLE);
        // Editing and moving are offered only in selection mode.
        holder.editButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        holder.moveHandle.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        return convertView;
      }

    @Override
    public void onClick(final View view) {
        // The edit button asks for confirmation and deletes the tag on yes; cancelling does
        // nothing.
        if (view.getId() == R.id.editButton) {
            AppTools.showYesNoDialog(context, context.getString(R.string.warning_dialog_title), context.getString(R.string.warning_delete_tag, ((Tag) view.getTag()).getTitle()), new AppTools.YesNoMessageDialogResult() {
                @Override
                public void onResetConfirmed() {
                    deleteTag((Tag) view.getTag());
                    notifyDataSetChanged();
                }

                @Override
                public void onResetCancelled() {

                }
            });
        }
    }
}
