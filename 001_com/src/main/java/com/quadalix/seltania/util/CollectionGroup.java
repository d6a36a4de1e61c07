/*
 * Abstract base for items keyed by a primary and a secondary key. Equality uses both keys and
 * hashing uses the primary key alone, while compareTo is left to subclasses.
 */
package com.quadalix.seltania.util;

/**
 *
 * Base class for items that are grouped by a primary and a secondary key.
 *
 */

public abstract class CollectionGroup implements Comparable {

    public abstract String getPrimaryKey();
    public abstract String getSecondaryKey();

    public boolean equals(Object obj) {
        boolean result = true;
        if (this != obj) {
            if (!(obj instanceof CollectionGroup))
                result = false;
            else {
                CollectionGroup c = (CollectionGroup)obj;
                // Both keys must be non-null, because equals is called directly on this object's
                // keys.
                if (!this.getPrimaryKey().equals(c.getPrimaryKey())) {
                    result = false;
                } else {
                    if (!this.getSecondaryKey().equals(c.getSecondaryKey()))
                        result = false;
                }
            }
        }
        return result;
    }

    /**
     * Hashing only the primary key stays consistent with equals, since equal groups share it.
     */
    public int hashCode() {
        return this.getPrimaryKey().hashCode();
    }
}
