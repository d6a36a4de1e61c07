package com.quadalix.SORM;

import android.database.Cursor;
import android.util.SparseIntArray;

import com.quadalix.SORM.core.meta.EntityMetadata;

/**
 * Implemented by entities that read their own row instead of the reflective default.
 */
public interface CustomInflatable {

	/**
	 * @param columnIndexes the cursor's column index keyed by the hashCode of its column name
	 * @return false to drop the row from the result
	 */
	boolean inflateEntity(Cursor cursor, SparseIntArray columnIndexes, EntityMetadata metadata, boolean excludeLazyColumns);

	/**
	 * Takes the primary key the database assigned on insert.
	 */
	boolean inflatePrimaryKeyAfterCreation(long pk);
}
