package com.quaranex.orm;

import android.database.Cursor;

import com.quaranex.orm.core.meta.EntityMetadata;
import com.quaranex.orm.core.meta.ViewMetadata;

/**
 * Simple interface used to inflate entities not using the default inflator
 */
public interface CustomInflatable {
	/**
	 * Inflate a single entity
	 * 
	 * @param c
	 *            - {@link Cursor} of the row to inflate
	 * @param s
	 *            - entity meta data
	 * @param isStrict
	 *            - strict inflation flag
	 * @return - <code>true</code> if operation is successful
	 */
	public boolean inflateEntity(Cursor c, EntityMetadata s, boolean isStrict);

	/**
	 * Inflate a single view
	 * 
	 * @param c
	 *            - {@link Cursor} of the row to inflate
	 * @param s
	 *            - view meta data
	 * @return - <code>true</code> if operation is successful
	 */
	public boolean inflateView(Cursor c, ViewMetadata s);

	/**
	 * Inflate an entity using primary key
	 * 
	 * @param primaryKey
	 *            - entities primary key
	 * @return - <code>true</code> if operation is successful
	 */
	public boolean inflatePrimaryKeyOnly(long primaryKey);
}
