/*
 * Holds the result of one fetch both as a flat item collection and as a sectioned view for
 * display: a list of section headers and, at the same indexes, a list of per-section item lists.
 * The Collection methods act only on the flat collection, so add and remove leave the sectioned
 * lists unchanged, while the move methods change only the sectioned lists. Screen positions count
 * each section as a header row followed by its items, and the position methods convert between
 * that layout and the stored items. Extra storage, a metadata map and a fetch time ride along and
 * are copied by the copy constructor and replaceWith.
 */
package com.quadalix.seltania.model.loading;

import hugo.weaving.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FetchedResultList<T> implements Collection<T> {

    /**
     * Declared as a Collection but built as an ArrayList, which lets getAllFetchedItems cast it to
     * List.
     */
    protected Collection<T> allFetchedItems = new ArrayList<>();
    /**
     * Parallel to allFetchedSectionItems: the section at index i heads the items at index i, and
     * moveSection keeps both in step.
     */
    protected ArrayList<AbstractFetchedSection> allFetchedSections = new ArrayList<>();
    protected ArrayList<FetchedSectionItems<T>> allFetchedSectionItems = new ArrayList<>();
    protected ArrayList<Object> extraFetchedStorage = new ArrayList<>();
    protected HashMap<String, Object> extraFetchedMetaData = new HashMap<>();
    protected long timeOfFetch;

    public FetchedResultList() {

    }

    public FetchedResultList(List<T> fetchedItems) {
        if (fetchedItems != null)
            this.addAll(fetchedItems);
    }

    @DebugLog
    public FetchedResultList(FetchedResultList<T> fetchedResultList) {
        if (fetchedResultList != null) {
            // Items, sections, extras and metadata values are shared by reference; only the
            // per-section lists are copied, so moves in this copy do not reorder the source's
            // lists. Each new per-section wrapper is built without a section.
            this.getAllFetchedItems().addAll(fetchedResultList.getAllFetchedItems());
            this.getAllFetchedSections().addAll(fetchedResultList.getAllFetchedSections());
            this.getExtraFetchedStorage().addAll(fetchedResultList.getExtraFetchedStorage());
            this.setTimeOfFetch(fetchedResultList.getTimeOfFetch());
            this.getExtraFetchedMetaData().putAll(fetchedResultList.getExtraFetchedMetaData());

            for(FetchedSectionItems<T> tFetchedSectionItems : fetchedResultList.getAllFetchedSectionItems()) {
                FetchedSectionItems<T> sectionItems = new FetchedSectionItems<>();
                sectionItems.getFetchedItems().addAll(tFetchedSectionItems.getFetchedItems());
                this.getAllFetchedSectionItems().add(sectionItems);
            }
        }
    }

    @Override
    public boolean add(T item) {
        return allFetchedItems.add(item);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        return allFetchedItems.addAll(collection);
    }

    @Override
    public void clear() {
        // timeOfFetch keeps its value; every other store is emptied.
        getAllFetchedItems().clear();
        getAllFetchedSections().clear();
        getExtraFetchedStorage().clear();
        getExtraFetchedMetaData().clear();
        getAllFetchedSectionItems().clear();
    }

    @Override
    public boolean contains(Object o) {
        return allFetchedItems.contains(o);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return allFetchedItems.containsAll(collection);
    }

    public List<T> getAllFetchedItems() {
        return (List<T>) allFetchedItems;
    }

    public List<FetchedSectionItems<T>> getAllFetchedSectionItems() {
        return this.allFetchedSectionItems;
    }

    public List<AbstractFetchedSection> getAllFetchedSections() {
        return allFetchedSections;
    }

    public HashMap<String, Object> getExtraFetchedMetaData() {
        return extraFetchedMetaData;
    }

    public ArrayList<Object> getExtraFetchedStorage() {
        return extraFetchedStorage;
    }

    /**
     * Returns the stored instance equal to the given item, from the first section holding one, or
     * null; equality is by the items' equals.
     */
    public T getFetchedItem(T item) {

        for (FetchedSectionItems<T> fetchedSectionItems : allFetchedSectionItems) {
            int indexOfFetchedItem = fetchedSectionItems.indexOfFetchedItem(item);
            if (indexOfFetchedItem != -1) {
                return fetchedSectionItems.getFetchedItem(indexOfFetchedItem);
            }
        }

        return null;
    }

    /**
     * With section A holding two items and B one: position 0 is A's header, 1 and 2 are A's items,
     * 3 is B's header, 4 is B's item, and 5 or more gives null, as does any negative position.
     */
    public Object getItemAtScreenPosition(int screenPosition) {
        if (screenPosition < 0) return null;

        int computedPosition = 0;
        int section = 0;
        for (FetchedSectionItems<T> fetchedSectionItems : allFetchedSectionItems) {
            // computedPosition is the header row of the current section, and positions up to
            // header plus size fall in it. For position 4 above, A spans 0 to 2 so
            // computedPosition moves to 3; B spans 3 to 4, and 4 maps to B's item 4 - 3 - 1 = 0.
            if (screenPosition <= computedPosition + fetchedSectionItems.size()) {
                if (screenPosition == computedPosition)
                    return getAllFetchedSections().get(section);
                return fetchedSectionItems.getFetchedItem(screenPosition - computedPosition - 1);
            }

            // Skip this section's header row and all its items.
            computedPosition += (1 + fetchedSectionItems.size());
            section++;
        }

        return null;
    }

    /**
     * Inverse of getItemAtScreenPosition: B's first item above gives 3 + 0 + 1 = 4. The first
     * section holding an equal item wins, and -1 means none does.
     */
    public int getPositionForFetchedItem(T item) {
        int position = 0;

        for (FetchedSectionItems<T> fetchedSectionItems : allFetchedSectionItems) {
            int indexOfFetchedItem = fetchedSectionItems.indexOfFetchedItem(item);

            if (indexOfFetchedItem != -1) return position + indexOfFetchedItem + 1;

            position += (1 + fetchedSectionItems.size());
        }

        return -1;
    }

    /**
     * A section header gives its index among the sections by the title rule; any other object
     * gives the index of the first section whose items hold an equal object, or -1.
     */
    public int getSectionIndexForGivenItem(Object item) {
        int index = 0;
        if (item instanceof AbstractFetchedSection)
            return getAllFetchedSections().indexOf(item);

        for (FetchedSectionItems<T> fetchedSectionItems : allFetchedSectionItems) {
            // The cast to T is unchecked and erased; indexOf only calls equals, so an object of
            // another type finds no match.
            if (fetchedSectionItems.indexOfFetchedItem((T) item) != -1)
                return index;
            index++;
        }

        return -1;
    }

    public long getTimeOfFetch() {
        return timeOfFetch;
    }

    @Override
    public boolean isEmpty() {
        return allFetchedItems.isEmpty();
    }

    @Override
    public Iterator<T> iterator() {
        return allFetchedItems.iterator();
    }

    @DebugLog
    public void moveFetchedItem(int oldSectionIndex, int newSectionIndex, int oldIndexInSection, int newIndexInSection) {
        // Only the same slot in the same section is skipped.
        if (oldSectionIndex == newSectionIndex)
            if (oldIndexInSection == newIndexInSection)
                return;

        FetchedSectionItems<T> oldFetchedSectionItems = getAllFetchedSectionItems().get(oldSectionIndex);
        FetchedSectionItems<T> newFetchedSectionItems = getAllFetchedSectionItems().get(newSectionIndex);

        T item = oldFetchedSectionItems.getFetchedItem(oldIndexInSection);
        // Removal comes first, so within one section newIndexInSection counts positions after
        // removal: moving index 0 to 2 in [a, b, c] gives [b, c, a]. Out-of-range indexes throw
        // IndexOutOfBoundsException, and the flat collection is not touched.
        oldFetchedSectionItems.removeFetchedItemAt(oldIndexInSection);
        newFetchedSectionItems.insertFetchedItem(item, newIndexInSection);
    }

    public void moveSection(int oldSectionIndex, int newSectionIndex) {
        if (oldSectionIndex == newSectionIndex)
            return;

        AbstractFetchedSection oldFetchedSection = getAllFetchedSections().get(oldSectionIndex);
        FetchedSectionItems<T> oldFetchedSectionItem = getAllFetchedSectionItems().get(oldSectionIndex);
        // Both lists drop and reinsert at the same indexes to stay parallel; newSectionIndex is
        // read after removal, so moving 0 to 2 in [A, B, C] gives [B, C, A]. The sections' own
        // index values are not updated.
        getAllFetchedSections().remove(oldSectionIndex);
        getAllFetchedSectionItems().remove(oldSectionIndex);

        getAllFetchedSections().add(newSectionIndex, oldFetchedSection);
        getAllFetchedSectionItems().add(newSectionIndex, oldFetchedSectionItem);
    }

    @Override
    public boolean remove(Object o) {
        return allFetchedItems.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return allFetchedItems.removeAll(collection);
    }

    /**
     * Synchronized on this list. Replaces all contents with those of the given list, copied as in
     * the copy constructor; a null argument leaves this list as it was.
     */
    public synchronized void replaceWith(FetchedResultList<T> newResultList) {
        if (newResultList == null)
            return;

        clear();
        getAllFetchedItems().addAll(newResultList.getAllFetchedItems());
        getAllFetchedSections().addAll(newResultList.getAllFetchedSections());
        getExtraFetchedStorage().addAll(newResultList.getExtraFetchedStorage());
        this.setTimeOfFetch(newResultList.getTimeOfFetch());
        this.getExtraFetchedMetaData().putAll(newResultList.getExtraFetchedMetaData());

        for(FetchedSectionItems<T> tFetchedSectionItems : newResultList.getAllFetchedSectionItems()) {
            FetchedSectionItems<T> sectionItems = new FetchedSectionItems<>();
            sectionItems.getFetchedItems().addAll(tFetchedSectionItems.getFetchedItems());
            this.getAllFetchedSectionItems().add(sectionItems);
        }
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return allFetchedItems.retainAll(collection);
    }

    public void setTimeOfFetch(long timeOfFetch) {
        this.timeOfFetch = timeOfFetch;
    }

    @Override
    public int size() {
        return allFetchedItems.size();
    }

    /**
     * Counts one header row per section plus its items, matching the positions used by
     * getItemAtScreenPosition; size counts only the flat collection, which can differ.
     */
    public int sizeIncludingSections() {
        int actualSize = 0;

        for (FetchedSectionItems<T> fetchedSectionItems : getAllFetchedSectionItems()) {
            actualSize++;
            actualSize += fetchedSectionItems.size();
        }

        return actualSize;
    }

    @Override
    public Object[] toArray() {
        return allFetchedItems.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return allFetchedItems.toArray(array);
    }


}
