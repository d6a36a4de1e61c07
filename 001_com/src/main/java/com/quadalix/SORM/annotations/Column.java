package com.quadalix.SORM.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a column; an empty name means the field name, an empty defaultValue means no DEFAULT.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
	String name() default "";
	String defaultValue() default "";
	boolean isNullable() default true;
	boolean isUnique() default false;
	boolean loadLazily() default false;
}
