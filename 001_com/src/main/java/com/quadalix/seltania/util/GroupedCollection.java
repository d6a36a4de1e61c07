/*
 * Holds a flat item collection plus a derived sectioned view of it. add, addAll, remove, removeAll
 * and retainAll each change items and then call regroup. regroup rebuilds groupedItems, where each
 * group's header precedes its items, and groupSizes, the item count of each group, by asking the
 * GroupResolver for every item's partition. Queries such as size, contains and iterator read items
 * alone, while getRowCount counts headers too.
 */
package com.quadalix.seltania.util;

import com.quadalix.seltania.widgets.task.TasksListAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class GroupedCollection implements Collection {

    private Collection items = new ArrayList();
    private List groupSizes = new ArrayList();
    private List groupedItems = new ArrayList();
    private GroupResolver resolver;

    public GroupedCollection(GroupResolver resolver) {
        this.resolver = resolver;
    }

    public List getGroupSizes() {
        return groupSizes;
    }

    @Override
    public boolean add(Object object) {
        boolean changed = items.add(object);
        regroup();
        return changed;
    }

    @Override
    public boolean addAll(Collection collection) {
        boolean changed = items.addAll(collection);
        regroup();
        return changed;
    }

    /**
     * Example: items A and B in partition X, then C in partition Y, give groupedItems [X, A, B, Y,
     * C] and groupSizes [2, 1]. A run of items without a partition as the first group gets "" as
     * its header.
     */
    public void regroup() {
        groupSizes.clear();
        groupedItems.clear();

        int grpCount = 0;
        int totCount = 0;
        String curGroup = null;

        TasksListAdapter.TaskPartition partition = null;

        for (Object i : items) {
            partition = resolver.resolvePartition(i);

            // A new group starts at the first item, or when a non-null partition's name differs
            // from the current one. An item whose partition is null after a named group stays in
            // that group.
            if (curGroup == null || partition != null && !curGroup.equals(partition.getName())) {
                if (partition != null) {
                    curGroup = partition.getName();
                    groupedItems.add(partition);
                } else {
                    curGroup = "";
                    groupedItems.add("");
                }

                // A group's size is written only when the next group starts; the last group's size
                // is added after the loop.
                if (grpCount != 0) {
                    groupSizes.add(new Integer(totCount));
                }
                grpCount++;
                totCount = 0;
            }

            groupedItems.add(i);
            totCount++;
        }

        // With no items, this leaves groupSizes as [0] while groupedItems stays empty.
        groupSizes.add(new Integer(totCount));
    }

    public List getGroupedItems() {
        return groupedItems;
    }

    /**
     * Clears groupSizes, groupedItems and items, so the row count drops to zero.
     */
    @Override
    public void clear() {
        groupSizes.clear();
        groupedItems.clear();
        items.clear();
    }

    @Override
    public boolean contains(Object object) {
        return items.contains(object);
    }

    @Override
    public boolean containsAll(Collection collection) {
        return items.containsAll(collection);
    }

    /**
     * Counts header rows as well as items, so it is at least size() whenever there are items.
     */
    public int getRowCount() {
        return groupedItems.size();
    }

    public List getItemsAsList() {
        // The cast holds because items is always the ArrayList it is initialised to.
        return (List) items;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator iterator() {
        // Removal through this iterator changes items only; groupedItems and groupSizes keep their
        // old contents until the next regroup.
        return items.iterator();
    }

    @Override
    public boolean remove(Object object) {
        boolean changed = items.remove(object);
        regroup();
        return changed;
    }

    @Override
    public boolean removeAll(Collection collection) {
        boolean changed = items.removeAll(collection);
        regroup();
        return changed;
    }

    @Override
    public boolean retainAll(Collection collection) {
        boolean changed = items.retainAll(collection);
        regroup();
        return changed;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public Object[] toArray(Object[] array) {
        return items.toArray(array);
    }
}
