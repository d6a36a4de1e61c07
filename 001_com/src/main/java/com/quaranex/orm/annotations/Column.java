package com.quaranex.orm.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is use to mark your class property as a table column.
 * @hide
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	String name() default "";
	String type() default ""; 
	long size() default 0;
	boolean nullable() default true;
	boolean unique() default false;
	boolean lazy() default false;
	String defaultValue() default "";
}
