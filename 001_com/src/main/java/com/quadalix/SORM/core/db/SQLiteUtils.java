package com.quadalix.SORM.core.db;

/**
 * Helpers for building SQL text.
 */
public final class SQLiteUtils {

	private static final ThreadLocal<StringBuilder> BUILDER = new ThreadLocal<StringBuilder>() {
		@Override
		protected StringBuilder initialValue() {
			return new StringBuilder();
		}
	};

	private SQLiteUtils() {
	}

	/**
	 * A cleared builder reused by each thread, so queries built on two threads never share one.
	 */
	public static StringBuilder getStaticStringBuilder() {
		StringBuilder b = BUILDER.get();
		b.setLength(0);
		return b;
	}
}
