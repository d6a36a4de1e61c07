package com.quadalix.SORM.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a class to a table. inheritance maps the annotated fields of its superclasses too;
 * fulltextSupport adds the table FTS_&lt;table&gt; over its FulltextIndexed fields;
 * requiresIncrementalSaveOnly tells that the entity builds its own UPDATEs of the modified columns.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
	String table();
	boolean inheritance() default false;
	boolean fulltextSupport() default false;
	boolean requiresIncrementalSaveOnly() default false;
}
