/*
 * Holds the index settings for one column, copied from its @Index annotation when the object is
 * built and read-only after that.
 */
package com.quaranex.orm.core.meta;

import android.text.TextUtils;

import com.quaranex.orm.annotations.Index;

/**
 * Mapped metadata for indexed database column
 *
 */
public class FieldIndexMetadata {
	
	private EntityColumnMetadata field;
	private String indexName;
	private boolean unique;
	private long size;
	
	public FieldIndexMetadata(EntityColumnMetadata entityColumnMetadata, Index anno) {
		field = entityColumnMetadata;
		// The default name is the column name plus "_IDX", so column "email" gets index
		// "email_IDX".
		if (TextUtils.isEmpty(anno.name()))
			indexName = field.getColumnName() + "_IDX";
		else
			indexName = anno.name();
		unique = anno.unique();
		// The annotation's length attribute is kept as the index size.
		size = anno.length();
	}

	public EntityColumnMetadata getField() {
		return field;
	}

	public String getIndexName() {
		return indexName;
	}

	public long getSize() {
		return size;
	}

	public boolean isUnique() {
		return unique;
	}

}
