/*
 * Backs a property-list array with an ArrayList; getValue exposes that live list, which
 * PropertyListWriter walks, while getArray returns a separate array of the same items.
 */
package com.quadalix.PLISTParser.type;

import java.util.ArrayList;
import java.util.List;

/** An ordered list of values. */
public class NSMutableArray extends NSObject {

    private final List<NSObject> items = new ArrayList<>();

    public void add(NSObject item) {
        items.add(item);
    }

    /** Appends every item of the other array, in order. */
    public void addAll(NSMutableArray other) {
        // Reads the other array's list directly, so both arrays then hold the same item objects.
        items.addAll(other.items);
    }

    public int count() {
        return items.size();
    }

    public NSObject objectAtIndex(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to count() - 1.
        return items.get(index);
    }

    public NSObject[] getArray() {
        return items.toArray(new NSObject[0]);
    }

    @Override
    public List<NSObject> getValue() {
        return items;
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
