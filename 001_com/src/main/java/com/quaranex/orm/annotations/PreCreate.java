package com.quaranex.orm.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is use to mark your class method to be called before creating the entity
 * into sql database but after creating the entity instance.
 * @hide
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PreCreate {
}
