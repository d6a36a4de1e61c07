/*
 * Holds the items of one section in order, together with the section header they belong to, which
 * may be absent. FetchedResultList keeps one of these per section and reads, inserts and removes
 * items through the index methods here. Lookups and removal by item go through the items' equals.
 */
package com.quadalix.seltania.model.loading;

import java.util.ArrayList;
import java.util.List;

public class FetchedSectionItems<T> {

    private AbstractFetchedSection section;

    private ArrayList<T> fetchedItems = new ArrayList<>();

    public FetchedSectionItems() {

    }

    public FetchedSectionItems(List<? extends T> items) {
        this.addFetchedItems(items);
    }

    public FetchedSectionItems(AbstractFetchedSection aFetchedSection) {
        this.section = aFetchedSection;
    }

    public void addFetchedItem(T item) {
        fetchedItems.add(item);
    }

    public void addFetchedItems(List<? extends T> items) {
        fetchedItems.addAll(items);
    }

    public boolean contains(T item) {
        return fetchedItems.contains(item);
    }

    @Override
    public boolean equals(Object o) {
        // Apart from the same instance, only a section equal to this wrapper's section, by the
        // title rule, compares equal; two distinct wrappers are never equal.
        if (this == o) return true;

        if ((o != null) && (o instanceof AbstractFetchedSection))
            if (o.equals(getFetchedSection()))
                return true;

        if ((o != null) && (FetchedSectionItems.class == o.getClass())) {
        }

        return false;
    }

    public T getFetchedItem(int index) {
        return fetchedItems.get(index);
    }

    public ArrayList<T> getFetchedItems() {
        return fetchedItems;
    }

    public AbstractFetchedSection getFetchedSection() {
        return section;
    }

    @Override
    public int hashCode() {
        // The hash is the section's title hash, so the section must be set before hashing.
        return getFetchedSection().hashCode();
    }

    public int indexOfFetchedItem(T item) {
        return fetchedItems.indexOf(item);
    }

    public void insertFetchedItem(T item, int index) {
        fetchedItems.add(index, item);
    }

    public void removeFetchedItem(T item) {
        // Removes the first equal item only; removeFetchedItemAt removes by position instead.
        fetchedItems.remove(item);
    }

    public void removeFetchedItemAt(int index) {
        fetchedItems.remove(index);
    }

    public void setSection(AbstractFetchedSection aFetchedSection) {
        this.section = aFetchedSection;
    }

    public int size() {
        return fetchedItems.size();
    }

    @Override
    public String toString() {
        // Shows the section as "Title (index)" when one is set, otherwise the item list.
        if (section != null)
            return section.toString();

        if (fetchedItems != null)
            return fetchedItems.toString();

        return "";
    }


}
